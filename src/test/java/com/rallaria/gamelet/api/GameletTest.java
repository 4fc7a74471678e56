/*
 * Robolectric tests drive the gamelet API and the embedded framework against GameletShadows, so no
 * native library runs. Each test calls the public Java entry points and also stands in for the
 * native side by invoking the callbacks it would make: private ViewManager delegates through
 * callNative, and the static PxNative_CallBack_ methods. Results are checked three ways: against
 * the shadow call list in exact order, against the delegate list filled by args, and against real
 * bitmap pixels. Setup starts the launcher activity, clears the call list and hands the activity
 * to the API. Teardown deinitializes the API after every test.
 */
package com.rallaria.gamelet.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelronix.embedded.PxCanvas;
import com.pelronix.embedded.PxCanvasMgr;
import com.pelronix.embedded.PxEbdNative;
import com.pelronix.embedded.PxEmbeddedMgr;
import com.pelronix.embedded.PxInputSystem;
import com.pelronix.embedded.PxMSDKMgr;
import com.pelronix.embedded.PxSoftInputDef;
import com.pelronix.embedded.PxUrlInfo;
import com.pelronix.embedded.PxView;
import com.sellerex.titan.StartTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Instrumenting both packages lets the shadows replace native methods declared there. Native
 * graphics mode makes drawing produce real pixel values for the bitmap checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.rallaria.gamelet.api", "com.pelronix.embedded"},
        shadows = {GameletShadows.Platform.class, GameletShadows.Embedded.class})
public class GameletTest {
    Activity game;
    // Each delegate callback the SDK makes is recorded here as a short string, e.g. "created shop"
    // when the window for app shop is created.
    final List<String> delegate = new ArrayList<>();
    final GameletInitArgs args = new GameletInitArgs() {
        public int OnSDKMessageDelegate(String message) { delegate.add("message " + message); return 0; }
        public int OnRefreshUserDataDelegate() { delegate.add("refresh"); return 0; }
        public int OnViewCreatedDelegate(String appId, String windowInfo) { delegate.add("created " + appId); return 0; }
        public int OnViewAboutToDestroyDelegate(String appId, String windowInfo) { delegate.add("destroy " + appId); return 0; }
    };

    @Before
    public void start() throws Exception {
        game = StartTest.startLauncher();
        // The call list is static, so records from earlier tests or from startup would otherwise
        // break the exact-list assertions.
        GameletShadows.calls.clear();
        GameletAPI.setActivity(game);
    }

    @After
    public void stop() {
        GameletAPI.deinitialize();
    }

    static void idle() {
        // Runs everything queued on the paused main looper. Tests call it after native-side
        // callbacks, before checking views, delegates or delivered messages.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Finds the first declared method with the given name and makes it accessible even if private.
    // It invokes that method with a null receiver, so it only fits static methods and cannot
    // choose between overloads. An exception thrown inside arrives wrapped in
    // InvocationTargetException, and an unknown name ends in NoSuchMethodException.
    public static Object callNative(Class<?> owner, String name, Object... arguments) throws Exception {
        for (Method method : owner.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(null, arguments);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void initializeRegistersFontsLoadsSettingsAndStartsTheFramework() throws Exception {
        // A settings file with logLevel 4, placed under the app's external files directory, must
        // make initialize switch to user settings.
        File settings = new File(GameletUtil.getExternalFilesDir(game) + "/gamelet/settings.txt");
        settings.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(settings)) {
            out.write("{\"logLevel\": 4}".getBytes());
        }
        // This font is added straight to the embedded manager before initialize. The name list
        // checked below holds only the two fonts added through GameletAPI.
        PxEmbeddedMgr.AddNativeFontByPath("early", "asset://font/fzlthjt.ttf", false);
        assertEquals(0, GameletAPI.initialize(args));
        assertTrue(UserSettings.isUsingUserSettings());
        assertTrue(PxEmbeddedMgr.IsStartUp());
        GameletAPI.addFont("fzlthjt", "font/fzlthjt.ttf");
        GameletAPI.addFont("LilitaOne-Regular", "font/LilitaOne-Regular.ttf");
        assertEquals(0, GameletAPI.setDefaultFont("fzlthjt"));
        assertEquals(List.of("fzlthjt", "LilitaOne-Regular"), GameletAPI.getFontNameList());
        assertEquals("asset://font/fzlthjt.ttf", PxEmbeddedMgr.GetDefaultFontPath());
        // The reply comes from the shadow VM, which answers every message with "ok".
        assertEquals("ok", PxEmbeddedMgr.HotUpdate("check", 10));

        GameletAPI.deinitialize();
        // The script VM created during initialize has the shadow id 3 and must be destroyed
        // exactly once.
        assertEquals(1, GameletShadows.calls.stream().filter("vm destroy 3"::equals).count());
        assertFalse(PxEmbeddedMgr.IsStartUp());
        assertTrue(GameletAPI.getFontNameList().isEmpty());
        // Once deinitialized, the JS SDK counts as closed, so messaging fails with JsSdkNotOpened.
        assertEquals(EGameletErrorCode.JsSdkNotOpened.getValue(), GameletAPI.sendMessageToApp("a", "m"));
    }

    @Test
    public void appsOpenInViewsThatTheNativeSideFillsAndCloses() throws Exception {
        GameletAPI.initialize(args);
        // An app can only be opened after open() has started the JS SDK.
        assertEquals(EGameletErrorCode.JsSdkNotOpened.getValue(), GameletAPI.openApp("shop", "{}", new ViewInfo(0, 0, 320, 200)));
        // The Test environment reaches the native side as type 1, as the first entry of the call
        // list checked below shows.
        GameletAPI.open(EGameletEnvironment.Test, "{\"user\":1}");
        assertTrue(GameletAPI.canCallJsSDK());
        assertEquals(0, GameletAPI.openApp("shop", "{\"appPage\":\"main\"}", new ViewInfo(10, 20, 320, 200)));
        assertTrue(ViewManager.isAppPageExist("shop", "main"));

        // Stands in for the native side asking for a window. The returned id is the shadow's view
        // id 7, and the given URL is loaded into that view.
        int viewId = (int) callNative(ViewManager.class, "createWindowWithUrlDelegate", "shop", "{\"appPage\":\"main\"}", "asset://shop/index.html");
        // An unknown app id, and window info that is not JSON, are each rejected with their own
        // error code.
        assertEquals(EGameletErrorCode.AppIdNotFound.getValue(), (int) callNative(ViewManager.class, "createWindowWithUrlDelegate", "none", "{}", "x"));
        assertEquals(EGameletErrorCode.InvalidArgs.getValue(), (int) callNative(ViewManager.class, "createWindowWithUrlDelegate", "shop", "not json", "x"));
        idle();
        PxView view = findView((ViewGroup) game.getWindow().getDecorView());
        assertNotNull(view);
        // The x of ViewInfo(10, 20, 320, 200) becomes the view's left margin inside a FrameLayout.
        assertEquals(10, ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin);
        assertTrue(delegate.contains("created shop"));

        // Hiding only makes the view invisible; the app id stays registered and still accepts
        // messages.
        assertEquals(0, GameletAPI.setAppVisibility("shop", false));
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertTrue(ViewManager.isAppIdExist("shop"));
        assertEquals(0, GameletAPI.sendMessageToApp("shop", "hello"));
        assertEquals(0, GameletAPI.refreshUserData("{\"level\":3}"));
        assertEquals(0, (int) callNative(ViewManager.class, "sendMsgToWindowDelegate", viewId, "to page"));
        // closeApp only informs the native side. The view is detached and the app id dropped after
        // the native side calls destroyWindowDelegate and the looper runs.
        assertEquals(0, GameletAPI.closeApp("shop"));
        assertEquals(0, (int) callNative(ViewManager.class, "destroyWindowDelegate", viewId, "{}"));
        idle();
        assertNull(view.getParent());
        assertFalse(ViewManager.isAppIdExist("shop"));
        assertTrue(delegate.contains("destroy shop"));

        GameletAPI.close();
        assertFalse(GameletAPI.canCallJsSDK());
        // This is the exact order of native calls for the whole cycle. Window creation is absent
        // because the shadow does not record it. The message to shop arrives wrapped as JSON with
        // cmd 1, toAppID and args.
        assertEquals(List.of("openJsSdk 1 {\"user\":1}", "openApp shop", "load 7 asset://shop/index.html",
                "send {\"cmd\":1,\"toAppID\":\"shop\",\"args\":\"hello\"}", "refresh {\"level\":3}", "post 7 to page",
                "closeApp shop", "destroy 7", "closeJsSdk"), GameletShadows.calls);

        // A second cycle checks that close() alone, without closeApp, leaves the still-open app
        // reported as not visible.
        GameletAPI.open(EGameletEnvironment.Test, "{}");
        GameletAPI.openApp("shop", "{\"appPage\":\"main\"}", new ViewInfo(0, 0, 320, 200));
        callNative(ViewManager.class, "createWindowWithUrlDelegate", "shop", "{\"appPage\":\"main\"}", "asset://shop/index.html");
        idle();
        assertTrue(ViewManager.isAppVisible("shop"));
        GameletAPI.close();
        assertFalse(ViewManager.isAppVisible("shop"));

        // A separate activity hosts a bare PxView. Recreating that activity must destroy the view
        // on the native side, again under the shadow id 7.
        org.robolectric.android.controller.ActivityController<Activity> host = org.robolectric.Robolectric.buildActivity(Activity.class).setup();
        host.get().addContentView(PxEmbeddedMgr.CreatePxView(host.get(), 200, 100), new ViewGroup.LayoutParams(200, 100));
        idle();
        // The list is cleared here so the destroy record can only come from the recreate.
        GameletShadows.calls.clear();
        host.recreate();
        assertTrue(GameletShadows.calls.contains("destroy 7"));
    }

    // A depth-first search that returns the first PxView in child order, or null when the tree has
    // none.
    public static PxView findView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof PxView) return (PxView) child;
            if (child instanceof ViewGroup && findView((ViewGroup) child) != null) return findView((ViewGroup) child);
        }
        return null;
    }

    /** The native side's draw data: a segment for the view, with its items after the view id. */
    static byte[] segment(int viewId, byte[] items) {
        // The layout is little-endian: a fixed four-byte marker, then an int length counting the
        // view id plus the items, then the view id, then the items. For 100 item bytes the buffer
        // is 112 bytes and the length field holds 104.
        ByteBuffer b = ByteBuffer.allocate(12 + items.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[] {0x56, 0x34, 0x12, (byte) 0xfe}).putInt(4 + items.length).putInt(viewId).put(items);
        return b.array();
    }

    // A builder for draw items in a 1024-byte little-endian buffer. A longer item list throws
    // BufferOverflowException, and bytes() returns only the written prefix.
    static class Items {
        final ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        /**
         * A single byte 1 separates the groups. The items after it are the ones checked again
         * after the extra redraws.
         */
        Items pop() { b.put((byte) 1); return this; }
        /**
         * Each item starts with its type byte and seven fixed floats, 29 bytes in all, before its
         * own fields.
         */
        Items item(int type) { b.put((byte) type); b.putFloat(1).putFloat(0).putFloat(0).putFloat(1).putFloat(0).putFloat(0).putFloat(0); return this; }
        Items rect(float x, float y, float w, float h) { b.putFloat(x).putFloat(y).putFloat(w).putFloat(h); return this; }
        /**
         * Colors are written as blue, green, red, alpha bytes, so Color.RED (0xFFFF0000) goes out
         * as 00 00 FF FF.
         */
        Items color(int argb) { b.put((byte) Color.blue(argb)).put((byte) Color.green(argb)).put((byte) Color.red(argb)).put((byte) Color.alpha(argb)); return this; }
        Items ints(int... values) { for (int v : values) b.putInt(v); return this; }
        Items floats(float... values) { for (float v : values) b.putFloat(v); return this; }
        byte[] bytes() { return java.util.Arrays.copyOf(b.array(), b.position()); }
    }

    @Test
    public void aViewPaintsTheDrawItemsThatTheNativeSideSends() throws Exception {
        GameletAPI.initialize(args);
        // The font and image are made through the same callbacks the native side uses. The text
        // and image items then refer to them by these ids.
        int font = PxEbdNative.PxNative_CallBack_CreateFont("fzlthjt", 20, 400, 0, 0);
        int image = PxEbdNative.PxNative_CallBack_CreateImage("logo");
        byte[] rgba = new byte[4 * 4 * 4];
        // Every pixel is the bytes ff 00 ff ff, read as red, green, blue and alpha, which is why
        // the image item paints magenta at (15, 65).
        for (int i = 0; i < rgba.length; i += 4) { rgba[i] = (byte) 0xff; rgba[i + 1] = 0; rgba[i + 2] = (byte) 0xff; rgba[i + 3] = (byte) 0xff; }
        PxEbdNative.PxNative_CallBack_InitImageByRawData(image, 4, 4, 0, 0, rgba);

        // The view gets the shadow id 7, which the segment below must name.
        PxView view = PxEmbeddedMgr.CreatePxView(game, 200, 100);
        game.addContentView(view, new ViewGroup.LayoutParams(200, 100));
        idle();
        byte[] hi = "Hi".getBytes(StandardCharsets.UTF_8);
        // The first group holds three items: a type 5 item filling the whole view red, a type 0
        // item over the whole view, and a type 2 item at (10, 10) in white. That last item names
        // the font and the byte length of its text.
        byte[] items = new Items()
                .item(5).rect(0, 0, 200, 100).color(Color.RED).floats(0, 0, 0, 0, 0, 0, 0, 0)
                .item(0).rect(0, 0, 200, 100)
                .item(2).floats(10, 10).color(Color.WHITE).ints(font, hi.length).bytes();
        // The text's UTF-8 bytes follow its item directly: two bytes for "Hi".
        ByteBuffer more = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN).put(items).put(hi);
        // After the pop marker come four items: green at (100, 50) sized 40x30, blue at (150, 10)
        // with four colors, the image drawn into (10, 60) sized 20x20, and a yellow line from (0,
        // 95) to (200, 95).
        more.put(new Items()
                .pop()
                .item(3).rect(100, 50, 40, 30).color(Color.GREEN).ints(4)
                .item(4).rect(150, 10, 40, 30).ints(2, 2, 2, 2, 0).color(Color.BLUE).color(Color.BLUE).color(Color.BLUE).color(Color.BLUE).floats(0, 0, 0, 0, 0, 0, 0, 0)
                .item(6).ints(image).rect(0, 0, 0, 0).rect(10, 60, 20, 20).ints(0, 0, 0, 0, 0, 0)
                .item(7).floats(0, 95, 200, 95).color(Color.YELLOW).ints(4, 0).bytes());
        byte[] data = segment(7, java.util.Arrays.copyOf(more.array(), more.position()));
        // The segment is handed to the framework as the native side would, with its full length.
        PxEbdNative.PxNative_CallBack_OnNeedUpdate(data, data.length);

        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/gamelet_view.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each probe lies inside exactly one item: (60, 30) only under the red fill, (101, 60) in
        // the green rect, (151, 25) in the blue one, (15, 65) in the image and (50, 95) on the
        // line.
        assertEquals(Color.RED, bitmap.getPixel(60, 30));
        assertEquals(Color.GREEN, bitmap.getPixel(101, 60));
        assertEquals(Color.BLUE, bitmap.getPixel(151, 25));
        assertEquals(Color.MAGENTA, bitmap.getPixel(15, 65));
        assertEquals(Color.YELLOW, bitmap.getPixel(50, 95));
        boolean text = false;
        // Exact text pixels depend on the font, so any white pixel in the 30 by 20 area from (10,
        // 10) counts as drawn text.
        for (int x = 10; x < 40 && !text; x++) for (int y = 10; y < 30 && !text; y++) text = bitmap.getPixel(x, y) == Color.WHITE;
        assertTrue(text);

        // The canvas is a private field, read by reflection so OnDraw can be called directly.
        java.lang.reflect.Field canvasField = PxView.class.getDeclaredField("mPxCanvas");
        canvasField.setAccessible(true);
        PxCanvas drawn = (PxCanvas) canvasField.get(view);
        // Two direct OnDraw calls on throwaway bitmaps come before a normal draw. The items after
        // the pop must still paint; the red fill is not checked again.
        drawn.OnDraw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)), 5, 0);
        drawn.OnDraw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)), 5, 0);
        Bitmap again = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(again));
        assertEquals(Color.GREEN, again.getPixel(101, 60));
        assertEquals(Color.BLUE, again.getPixel(151, 25));
        assertEquals(Color.MAGENTA, again.getPixel(15, 65));

        MotionEvent.PointerProperties second = new MotionEvent.PointerProperties();
        second.id = 1;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = 30;
        at.y = 40;
        // A move with one pointer of id 1 at (30, 40) must reach the native side as a mouse event
        // for view 7 at those coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {second},
                new MotionEvent.PointerCoords[] {at}, 0, 0, 1, 1, 0, 0, 0, 0));
        assertTrue(GameletShadows.calls.contains("mouse 7 30,40"));

        // PageLoadUrl, a surface, its destruction and a second surface must together produce
        // exactly two load records for the same URL.
        com.pelronix.embedded.PxViewHD textured = PxEmbeddedMgr.CreatePxViewHD(game, 200, 100);
        textured.PageLoadUrl("asset://hd/index.html");
        android.graphics.SurfaceTexture texture = new android.graphics.SurfaceTexture(0);
        textured.onSurfaceTextureAvailable(texture, 200, 100);
        assertTrue(textured.onSurfaceTextureDestroyed(texture));
        textured.onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 200, 100);
        assertEquals(2, GameletShadows.calls.stream().filter("load 7 asset://hd/index.html"::equals).count());
    }

    @Test
    public void fontsAndImagesAreMadeAndMeasuredForTheNativeSide() throws Exception {
        GameletAPI.initialize(args);
        int font = PxEbdNative.PxNative_CallBack_CreateFont("fzlthjt", 24, 400, 0, 0);
        assertTrue(PxEbdNative.PxNative_CallBack_GetFontHeight(font) > 0);
        // Integer division keeps the bound whole: for a height of 28, the x-height must be under
        // 28 * 3 / 4 = 21.
        assertTrue(PxEbdNative.PxNative_CallBack_GetFontXheight(font) < PxEbdNative.PxNative_CallBack_GetFontHeight(font) * 3 / 4);
        assertTrue(PxEbdNative.PxNative_CallBack_TextWidth(font, "WWW") > PxEbdNative.PxNative_CallBack_TextWidth(font, "W"));
        // A font id can be deleted once; the second delete reports false.
        assertTrue(PxEbdNative.PxNative_CallBack_DeleteFont(font));
        assertFalse(PxEbdNative.PxNative_CallBack_DeleteFont(font));

        int image = PxEbdNative.PxNative_CallBack_CreateImage("icon");
        // A 3x2 image takes 3 * 2 * 4 = 24 bytes of four-byte pixels, and success is reported as
        // 1.
        assertEquals(1, PxEbdNative.PxNative_CallBack_InitImageByRawData(image, 3, 2, 0, 0, new byte[3 * 2 * 4]));
        assertEquals(3, PxEbdNative.PxNative_CallBack_GetImageWidth(image));
        assertEquals(2, PxEbdNative.PxNative_CallBack_GetImageHeight(image));
        // The canvas manager keeps a bitmap of the same size under the image id.
        assertEquals(3, PxCanvasMgr.Ptr().GetImageById(image).GetBitmap().getWidth());
        assertTrue(PxEbdNative.PxNative_CallBack_DeleteImage(image));
    }

    @Test
    public void textInputReachesTheNativeSideThroughTheHiddenFieldOrTheEditor() throws Exception {
        GameletAPI.initialize(args);
        PxView view = PxEmbeddedMgr.CreatePxView(game, 200, 100);
        game.addContentView(view, new ViewGroup.LayoutParams(200, 100));
        idle();
        // Activation succeeds only for a view that exists; view 99 was never created.
        assertTrue(PxEbdNative.PxNative_CallBack_OnActivateInput(7, 0, "", ""));
        assertFalse(PxEbdNative.PxNative_CallBack_OnActivateInput(99, 0, "", ""));
        // Activation focuses a hidden EditText in the activity window. Text appended there must
        // reach the native side as "input 7 abc".
        android.widget.EditText hidden = (android.widget.EditText) game.getWindow().getDecorView().findFocus();
        hidden.append("abc");
        assertTrue(PxEbdNative.PxNative_CallBack_OnDeativateInput(7));
        // Deinitializing removes the hidden field from the window.
        GameletAPI.deinitialize();
        assertNull(hidden.getParent());

        // Here the framework is started directly. A password request then starts a separate editor
        // activity whose intent carries PX_INPUT_TYPE 3.
        PxEmbeddedMgr.StartUp(game, 4, true);
        PxInputSystem.OnActivateInput(7, PxInputSystem.EPxInputKeyBoard_Password, "secret", "");
        Intent editor = shadowOf(game).getNextStartedActivity();
        assertEquals(3, editor.getIntExtra("PX_INPUT_TYPE", 0));
        // The editor is built from the started intent. Setting its text and tearing the activity
        // down must yield "input 7 typed".
        org.robolectric.android.controller.ActivityController<PxSoftInputDef.PxFloatEditorActivity> floating =
                org.robolectric.Robolectric.buildActivity(PxSoftInputDef.PxFloatEditorActivity.class, editor).setup();
        floating.get().mET.setText("typed");
        floating.pause().stop().destroy();
        PxEmbeddedMgr.ShutDown();
        // Only the two input records are expected, so none of the other steps in this test add
        // anything to the shadow list.
        assertEquals(List.of("input 7 abc", "input 7 typed"), GameletShadows.calls);
    }

    @Test
    public void assetFilesLoadForTheNativeSideAndTheMsdkBridgeOpensAPage() throws Exception {
        GameletAPI.initialize(args);
        assertTrue(PxEbdNative.PxNative_CallBack_StartLoaderFile("asset://font/fzlthjt.ttf"));
        assertFalse(PxEbdNative.PxNative_CallBack_StartLoaderFile("asset://missing.bin"));
        assertEquals(List.of("file font/fzlthjt.ttf 343140"), GameletShadows.calls);

        List<String> engine = new ArrayList<>();
        PxEmbeddedMgr.SetOnEngineMessageDelegate(new PxEmbeddedMgr.EngineCallBack() {
            public void onMessage(int viewId, String message) { engine.add(viewId + " " + message); }
            public void onLoadComplete(int viewId, String code, int handle) { }
            public void onClose(int viewId) { }
        });
        // The engine message is sent from a worker thread and delivered only when the main looper
        // runs.
        Thread worker = new Thread(() -> PxEmbeddedMgr.OnEngineMessage(3, 0, 0, "hello"));
        worker.start();
        worker.join();
        // The delegate is cleared before the looper runs, yet the message still arrives. So the
        // delegate set when the message was sent is the one that gets called.
        PxEmbeddedMgr.SetOnEngineMessageDelegate(null);
        idle();
        assertEquals(List.of("3 hello"), engine);

        List<View> added = new ArrayList<>();
        PxUrlInfo url = new PxUrlInfo();
        url.appletName = "news";
        url.entryName = "index.html";
        // Opening an MSDK page for a named applet and entry must return true and hand a PxView to
        // onAddSubView.
        assertTrue(PxMSDKMgr.PxOpenPage(game, url, new Rect(0, 0, 300, 200), new PxMSDKMgr.PxCallBack() {
            public void onAddSubView(View view) { added.add(view); }
            public void onClose() { }
            public void onLoadComplete(String url, boolean success) { }
            public void onMessage(String message) { }
        }));
        assertTrue(added.get(0) instanceof PxView);
    }
}
