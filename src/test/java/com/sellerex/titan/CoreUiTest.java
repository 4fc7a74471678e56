/*
 * Drives the engine's Android UI helpers under Robolectric and checks what they report back: the
 * virtual keyboard dialog, the web view wrapper with its JavaScript bridge, queued native alert
 * dialogs, the info box, the movie surface, share sheets and the prompt shown when native
 * libraries are missing. The Keyboard and Web shadows replace the engine's native entry points, so
 * each test reads EngineShadows.calls or A.CALLS after draining the main looper with idle(). Every
 * test begins from a freshly launched game activity with the recorded calls cleared, and two tests
 * also save PNG screenshots under target.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewRootImpl;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ll.A;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Instrumenting the app package is what lets Robolectric swap in the listed shadows; only the
 * Keyboard and Web recorders apply here, so the other EngineShadows classes leave their methods
 * untouched in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.sellerex.titan", shadows = {EngineShadows.Keyboard.class, EngineShadows.Web.class})
public class CoreUiTest {
    // Launched anew before every test; it hosts the info box container and is the activity whose
    // started intents the share test inspects.
    GameApp game;

    @Before
    public void start() throws Exception {
        game = (GameApp) StartTest.startLauncher();
        // Cleared after the launch so calls made during startup never count, which matters for the
        // exact set compared at the end of the web view test.
        EngineShadows.calls.clear();
    }

    // Runs every task queued on the main looper; work posted from the tests' background threads or
    // by the UI classes only takes effect, and becomes visible to assertions, after this call.
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void screenshot(View root, String name) throws Exception {
        // Robolectric never lays out the window by itself, so the view is measured and laid out at
        // a fixed 480 by 320 before drawing; callers also rely on this for size checks made
        // afterwards.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 320);
        Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        // The dark gray fill shows through any part of the view that draws nothing, so empty areas
        // stand out in the saved PNG.
        bitmap.eraseColor(Color.DKGRAY);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void keyboardDialogReportsTypingOkAndDismiss() throws Exception {
        // With a limit of 5 and a second argument of 0, appending "cé" to "ab" is refused as a
        // whole, whereas the next test, using 1, accepts "héllo".
        VirtualKeyboardHandler.setMaxTextLength(5, 0);
        VirtualKeyboardHandler.showKeyboard(true, "Lilita");
        idle();
        KeyboardDialog dialog = VirtualKeyboardHandler.getDialog();
        assertTrue(dialog.isShowing());
        assertTrue(VirtualKeyboardHandler.keyboardShowing);
        assertEquals("✔", dialog.okButton.getText().toString());
        // Must come before the size checks that follow, since the screenshot's measure and layout
        // are what give the button a nonzero width and set the views' edges.
        screenshot(dialog.getWindow().getDecorView(), "keyboard");
        assertTrue(dialog.okButton.getWidth() > 0);
        assertTrue(dialog.editText.getRight() <= dialog.okButton.getLeft());
        assertEquals(dialog.editText.getHeight(), dialog.okButton.getHeight());

        // Text set from the engine side is decoded as UTF-8 and shown, but is not echoed back as a
        // "text" call.
        VirtualKeyboardHandler.setText("ab".getBytes("UTF-8"));
        idle();
        assertEquals("ab", dialog.editText.getText().toString());
        assertFalse(EngineShadows.calls.contains("text ab"));

        dialog.editText.getText().append("cé");
        assertEquals("ab", dialog.editText.getText().toString());
        // Worked limit: "ab" plus "cdefg" would be 7 characters, so only "cde" is kept, giving
        // "abcde"; this user edit reaches the engine along with a cursor at 5,5, the end of the
        // text.
        dialog.editText.getText().append("cdefg");
        assertEquals("abcde", dialog.editText.getText().toString());
        assertTrue(EngineShadows.calls.contains("text abcde"));
        assertTrue(EngineShadows.calls.contains("selection 5,5"));

        // Escape is fed through onKeyPreIme and the OK button is clicked, each expected to produce
        // its own engine call; updateUIFlags is then called while the dialog is still open.
        dialog.editText.onKeyPreIme(KeyEvent.KEYCODE_ESCAPE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE));
        dialog.okButton.performClick();
        idle();
        assertTrue(EngineShadows.calls.contains("esc"));
        assertTrue(EngineShadows.calls.contains("ok"));
        VirtualKeyboardHandler.updateUIFlags();

        // Back goes through the window's ViewRootImpl so it follows the dialog's real key
        // handling; both down and up are sent because the platform dialog cancels on the key up
        // that follows a tracked key down.
        ViewRootImpl window = dialog.getWindow().getDecorView().getViewRootImpl();
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(dialog.isShowing());
        assertNull(VirtualKeyboardHandler.getDialog());
        assertFalse(VirtualKeyboardHandler.keyboardShowing);
        // Counted rather than merely checked, so any second report of the same dismissal makes the
        // test fail.
        assertEquals(1, EngineShadows.calls.stream().filter("dismissed"::equals).count());
    }

    @Test
    public void hideKeyboardClosesWithoutReportingADismiss() throws Exception {
        // With these settings "héllo", accented letter included, is accepted in full.
        VirtualKeyboardHandler.setMaxTextLength(-1, 1);
        VirtualKeyboardHandler.showKeyboard(false, "");
        idle();
        KeyboardDialog dialog = VirtualKeyboardHandler.getDialog();
        dialog.editText.getText().append("héllo");
        assertEquals("héllo", dialog.editText.getText().toString());
        VirtualKeyboardHandler.hideKeyboard();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(EngineShadows.calls.contains("dismissed"));

        // A show immediately followed by a hide from a non-main thread must end, once the posted
        // work has run, with no dialog and keyboardShowing false, so the hide has to win over the
        // show.
        Thread engine = new Thread(() -> {
            VirtualKeyboardHandler.showKeyboard(false, "");
            VirtualKeyboardHandler.hideKeyboard();
        });
        engine.start();
        engine.join();
        idle();
        assertNull(VirtualKeyboardHandler.getDialog());
        assertFalse(VirtualKeyboardHandler.keyboardShowing);

        // Worked examples, following the InputFilter contract where null keeps the proposed text:
        // inserting "cd" (source 2 to 4) into 7 characters gives 9, within 10, so null; inserting
        // "abcd" into 8 characters would give 12, so only the first 2, "ab", are returned.
        VirtualKeyboardHandler.LengthLimitFilter limit = new VirtualKeyboardHandler.LengthLimitFilter(10);
        assertNull(limit.filter("abcdef", 2, 4, new android.text.SpannedString("1234567"), 7, 7));
        assertEquals("ab", limit.filter("abcd", 0, 4, new android.text.SpannedString("12345678"), 8, 8).toString());
    }

    @Test
    public void webViewLoadsRunsTheBridgeAndReportsPageEvents() {
        TitanWebView web = new TitanWebView();
        // m_webView is read after idle(), once anything init posted to the main thread has run.
        web.init(false, false);
        idle();
        WebView view = web.m_webView;
        web.loadURL("http://127.0.0.1/page.html");
        // The sample holds % and #, which break unencoded WebView data; the check below shows the
        // HTML is handed over Base64-encoded and decodes back unchanged.
        web.loadHTML("<p>100% #1</p>");
        web.registerBridgeFunction("buy");
        web.registerBridgeData("user", "'Ann'");
        web.eval("document.title");
        idle();
        assertEquals("http://127.0.0.1/page.html", shadowOf(view).getLastLoadedUrl());
        assertEquals("<p>100% #1</p>", new String(android.util.Base64.decode(shadowOf(view).getLastLoadData().data, 0)));
        assertEquals("document.title", shadowOf(view).getLastEvaluatedJavascript());

        // Page events are raised through the client the wrapper installed; the bridge script is
        // evaluated on page start, with a wrapper function per registered name and each data value
        // pasted in verbatim as a JavaScript expression, which is why the registered value carries
        // its own quotes.
        shadowOf(view).getWebViewClient().onPageStarted(view, "http://127.0.0.1/page.html", null);
        idle();
        String bridge = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(bridge.contains("buy: function(params = '') { return bridge.postMessage(\"buy\", params); }"));
        assertTrue(bridge.contains("user: 'Ann'"));
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://127.0.0.1/page.html");
        // A sub-resource failure through the legacy callback and a main-frame failure through the
        // request-based one: only the page produces an "error" call, exactly once, and the exact
        // set at the end rules out any call for the image.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "down", "http://127.0.0.1/img.png");
        shadowOf(view).getWebViewClient().onReceivedError(view, mainFrame("http://127.0.0.1/page.html"), new android.webkit.WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "down"; }
        });
        // The shadowed two-argument postMessage answers with text holding an apostrophe and double
        // quotes; the result handed to callback "7" keeps the apostrophe and escapes the double
        // quotes as a JSON string literal.
        web.postMessage("buy", "{\"id\":1}", "7");
        idle();
        assertEquals(1, EngineShadows.calls.stream().filter("error http://127.0.0.1/page.html"::equals).count());
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().startsWith("window.__bridgeCallbacks['7'](\"Ann's \\\"answer\\\"\");"));

        // The third argument becomes the WebView's layout width, as the check below reads back.
        web.show(10, 20, 200, 100, 1f);
        web.setAlpha(1f);
        idle();
        assertTrue(web.isVisible());
        assertEquals(200, view.getLayoutParams().width);
        // After a renderer loss with a null detail, m_webView must still report the alpha set just
        // before; view is then reread so the remaining calls act on whatever m_webView now holds.
        shadowOf(view).getWebViewClient().onRenderProcessGone(view, null);
        idle();
        assertEquals(1f, web.m_webView.getAlpha(), 0f);
        view = web.m_webView;
        web.show(10, 20, 200, 100, 1f);
        idle();
        web.moveView(0, 0, 0, 50, 1, 1, 0.1f, true);
        idle();
        // Asking the animation for its transformation at Long.MAX_VALUE drives it past its end
        // without waiting for frames, after which the view is expected GONE and a "hidden" call
        // recorded.
        view.getAnimation().getTransformation(Long.MAX_VALUE, new android.view.animation.Transformation());
        idle();
        assertEquals(View.GONE, view.getVisibility());
        web.deleteCookies();
        // canGoBack is forced true so goBack actually navigates; close is expected to leave
        // about:blank as the last loaded URL.
        shadowOf(view).setCanGoBack(true);
        web.goBack();
        web.reload();
        web.close();
        idle();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals(1, shadowOf(view).getReloadInvocations());
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        // An exact set: any extra engine call fails the test, though order and repeats are not
        // checked here.
        assertEquals(java.util.Set.of("started http://127.0.0.1/page.html", "finished http://127.0.0.1/page.html", "error http://127.0.0.1/page.html",
                "post buy {\"id\":1}", "hidden", "cookies deleted"), new java.util.HashSet<>(EngineShadows.calls));
    }

    @Test
    public void nativeDialogsShowOneAtATimeAndReportTheirButton() throws Exception {
        // ShowDialog is called from a non-main thread and returns its id before the main looper
        // runs; both dialogs are queued but only one shows at a time, the second appearing once
        // the first is answered.
        A.CALLS.clear();
        int[] ids = new int[2];
        Thread engine = new Thread(() -> {
            ids[0] = NativeDialogManager.ShowDialog("Title", "First", "OK", "", "");
            ids[1] = NativeDialogManager.ShowDialog("Title", "Second", "Later", "Yes", "No");
        });
        engine.start();
        engine.join();
        int first = ids[0];
        int second = ids[1];
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("First", shadowOf(dialog).getMessage().toString());
        // The first dialog's only label went to the neutral button; its click is reported with
        // that dialog's id and 0, and the positive click on the second with its id and 1, per the
        // entries checked.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(A.CALLS.contains("g(" + first + ", 0)"));

        AlertDialog next = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Second", shadowOf(next).getMessage().toString());
        // The last of the three labels is placed on the negative button.
        assertEquals("No", next.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        next.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(A.CALLS.contains("g(" + second + ", 1)"));

        NativeDialogManager.ShowDialog("Title", "Third", "OK", "", "");
        NativeDialogManager.ShowDialog("Title", "Fourth", "OK", "", "");
        idle();
        // startupDismiss on the shown dialog lets the queued "Fourth" appear; dismissAll then
        // closes everything, and neither adds a further "g(" entry, as the final count of 2 shows.
        NativeDialogManager.current.startupDismiss();
        idle();
        assertEquals("Fourth", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        NativeDialogManager.nativeDialogDismissAll();
        idle();
        assertFalse(NativeDialogManager.isDialogVisible());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, A.CALLS.stream().filter(call -> call.startsWith("g(")).count());
    }

    // Builds a request marked as main frame so the request-based onReceivedError treats it as a
    // failure of the page itself.
    static android.webkit.WebResourceRequest mainFrame(String url) {
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Map.of(); }
        };
    }

    @Test
    public void infoBoxShowsAtTheBottomAndItsButtonCallsTheListener() throws Exception {
        List<View> clicked = new ArrayList<>();
        // The box is added to a container in the activity with bottom, horizontally centred
        // gravity; a button click calls the listener once and removes both the box and its
        // container.
        ScInfoBox box = ScInfoBox.make("Saved", Gravity.BOTTOM, "Undo", clicked::add);
        box.show();
        idle();
        View boxView = box.boxView;
        assertEquals(game.findViewById(ScInfoBox.getContainerId()), boxView.getParent());
        assertEquals("Saved", ((TextView) boxView.findViewById(R.id.infoBoxText)).getText().toString());
        androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams params = (androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams) boxView.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        screenshot(game.getWindow().getDecorView(), "info_box");
        ((Button) boxView.findViewById(R.id.infoBoxButton)).performClick();
        idle();
        assertEquals(1, clicked.size());
        assertNull(boxView.getParent());
        assertNull(game.findViewById(ScInfoBox.getContainerId()));

        // Dismissing a box that was never shown must not throw.
        ScInfoBox.make("Never shown", Gravity.BOTTOM, "", null).dismiss();
        idle();

        ScInfoBox quiet = ScInfoBox.make("Only text", Gravity.BOTTOM, "", null);
        quiet.show();
        idle();
        // Empty button text hides the button; the lookup finds this box's button because the first
        // box and its container are already gone.
        assertEquals(View.GONE, game.findViewById(R.id.infoBoxButton).getVisibility());
        quiet.dismiss();
        idle();
        assertNull(game.findViewById(ScInfoBox.getContainerId()));
    }

    @Test
    public void movieSurfaceForwardsItsHolderEventsToTheCallback() {
        List<String> events = new ArrayList<>();
        MoviePlayerSurface movie = new MoviePlayerSurface();
        movie.show(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) { events.add("created"); }
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { events.add("changed " + width); }
            public void surfaceDestroyed(SurfaceHolder holder) { events.add("destroyed"); }
        });
        SurfaceHolder holder = movie.getSurfaceView().getHolder();
        // The test calls the surface callbacks on the player itself, which forwards each in order
        // to the supplied callback with its arguments; hide then detaches the SurfaceView.
        movie.surfaceCreated(holder);
        movie.surfaceChanged(holder, 0, 640, 480);
        assertEquals(List.of("created", "changed 640"), events);
        movie.hide();
        assertNull(movie.getSurfaceView().getParent());
    }

    @Test
    public void shareSheetsCarryTheTextAndUrl() {
        NativeDialogManager.ShowPostDialog("Come play", "Share");
        // The share goes out as a chooser wrapping the actual send intent in EXTRA_INTENT;
        // getNextStartedActivity consumes each started intent, so the second read below gets the
        // URL share.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Come play", shared.getStringExtra(Intent.EXTRA_TEXT));

        NativeDialogManager.ShowPostURLDialog("Club", "Share", "https://example.org/club");
        shared = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // For the URL variant the first argument becomes the subject and the URL the text.
        assertEquals("Club", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://example.org/club", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutTheNativeLibrariesTheReinstallPromptShows() throws Exception {
        // A second GameApp is built with the flag off to show the prompt; the flag is static, so
        // the finally block restores it for the tests that follow.
        TitanApplication.nativeLibrariesLoaded = false;
        try {
            GameApp missing = org.robolectric.Robolectric.buildActivity(GameApp.class).setup().get();
            idle();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(prompt).getMessage().toString().startsWith("Titan could not load"));
            assertEquals("OK", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            // The negative button opens the app's details settings and finishes the activity.
            prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(missing).getNextStartedActivity().getAction());
            assertTrue(missing.isFinishing());
        } finally {
            TitanApplication.nativeLibrariesLoaded = true;
        }
    }
}
