/*
 * Exercises SDK-side Android components directly against a plain Robolectric activity. These are
 * the permission request screen, the two policy layouts, the page-to-app JS bridge, the manifest
 * checkers, the QIMEI provider and the message classes. Each test builds its own objects on the
 * activity created in start(), so static singletons such as WebViewX and TDMQimei are all the
 * tests share. Views are found by resource name at run time. Permissions, network state, installed
 * components and the clock are set through Robolectric's shadows.
 */
package com.tencent.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minomex.qimei.TDMQimei;
import com.tencent.gcloud.msdk.core.policy.MSDKPermissionLayout;
import com.tencent.gcloud.msdk.core.policy.MSDKPermissionLayoutSecond;
import com.tencent.msdk.api.LocalMessage;
import com.tencent.msdk.doctor.checklist.Myapp;
import com.tencent.msdk.doctor.checklist.Notice;
import com.tencent.msdk.doctor.checklist.Push;
import com.tencent.msdk.sdkwrapper.realname.RealNameWrapper;
import com.tencent.msdk.webviewx.core.JsBridge;
import com.tencent.msdk.webviewx.core.WebViewX;
import com.tencent.msdk.weixin.MsgBase;
import com.tencent.smtt.sdk.WebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.minomex")
public class SdkSideTest {
    /**
     * A fresh, resumed activity for each test. It hosts the views and receives every intent the
     * code under test starts.
     */
    Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void thePermissionScreenAsksThenFinishesOnTheResult() {
        // The screen reads the permission, request code and extra from its intent and requests the
        // permission at creation with that same code, 7 here.
        Intent ask = new Intent().putExtra("permission", Manifest.permission.ACCESS_FINE_LOCATION).putExtra("requestCode", 7).putExtra("extra", "lbs");
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        assertEquals(7, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertFalse(screen.isFinishing());
        // A granted result (0 is PERMISSION_GRANTED) for the same code finishes the screen.
        screen.onRequestPermissionsResult(7, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});
        assertTrue(screen.isFinishing());

        // With no permission extra, or an empty one, the screen finishes at once instead of
        // asking.
        assertTrue(Robolectric.buildActivity(PermissionActivity.class, new Intent()).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(PermissionActivity.class, new Intent().putExtra("permission", "")).setup().get().isFinishing());
    }

    @Test
    public void policyLayoutsShowTheirTextAndButtons() {
        List<String> clicks = new ArrayList<>();
        MSDKPermissionLayout first = new MSDKPermissionLayout(activity);
        // The HTML is shown as Spanned text. The tag is stripped from the visible text and kept as
        // a URLSpan carrying the href.
        first.setPermissionContentWithHtml("Read the <a href=\"https://example.org/policy\">policy</a>.");
        first.setOnClickListener(() -> clicks.add("confirm"));
        TextView text = first.findViewById(activity.getResources().getIdentifier("msdk_permission_content_tv", "id", activity.getPackageName()));
        assertEquals("Read the policy.", text.getText().toString());
        assertEquals("https://example.org/policy", ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].getURL());
        button(first, "msdk_permission_confirm_btn").performClick();

        MSDKPermissionLayoutSecond second = new MSDKPermissionLayoutSecond(activity);
        second.setOnClickListener(new MSDKPermissionLayoutSecond.OnClickListener() {
            public void onQuitBtnClick() { clicks.add("quit"); }
            public void onSettingBtnClick() { clicks.add("setting"); }
            public void onConfirmBtnClick() { clicks.add("confirm2"); }
        });
        button(second, "msdk_permission_second_quit_btn").performClick();
        button(second, "msdk_permission_second_setting_btn").performClick();
        button(second, "msdk_permission_second_confirm_btn").performClick();
        // Disabling confirm and hiding quit act on the same buttons that were clicked above, found
        // again by name.
        second.enableConfirmButton(false);
        second.setQuitBtnVisible(View.GONE);
        assertFalse(button(second, "msdk_permission_second_confirm_btn").isEnabled());
        assertEquals(View.GONE, button(second, "msdk_permission_second_quit_btn").getVisibility());
        // Clicks are recorded in order: the first layout's confirm comes before the second
        // layout's three buttons.
        assertEquals(List.of("confirm", "quit", "setting", "confirm2"), clicks);
    }

    /**
     * Resolves the view id at run time from its resource name in the app package, then finds the
     * button under the given layout.
     */
    Button button(View layout, String name) {
        return layout.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    public void theJsBridgeAnswersPagesAndEscapesWhatItSends() {
        WebView web = new WebView(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(web);
        // The bridge acts through the WebViewX singleton, so its activity and web view are set by
        // hand before any message arrives.
        WebViewX.getInstance().mActivity = activity;
        WebViewX.getInstance().mWebView = web;
        JsBridge bridge = new JsBridge(web);
        // Each message is JSON whose ParamKey is itself a JSON string. isAppInstalled answers
        // synchronously with the text true or false.
        assertEquals("true", bridge.parseMessage("{\"MsdkMethod\":\"isAppInstalled\",\"ParamKey\":\"{\\\"packageName\\\":\\\"com.sellerex.brawlstars\\\"}\"}"));
        assertEquals("false", bridge.parseMessage("{\"MsdkMethod\":\"isAppInstalled\",\"ParamKey\":\"{\\\"packageName\\\":\\\"none.such\\\"}\"}"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network must report '1'. The answer goes to the named callback by
        // loading a javascript: URL into the web view.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        bridge.parseMessage("{\"MsdkMethod\":\"GetNetworkType\",\"Callback\":\"onNet\"}");
        assertEquals("javascript:onNet('1')", shadowOf(web).getLastLoadedUrl());
        // Real-name notify stores its parameter JSON as closeMsg on WebViewX. ReportRealNameData
        // passes the operate value, 2, on to RealNameWrapper.
        bridge.parseMessage("{\"MsdkMethod\":\"OnWebRealNameAuthNotify\",\"ParamKey\":\"{\\\"ok\\\":1}\"}");
        assertEquals("{\"ok\":1}", WebViewX.getInstance().closeMsg);
        bridge.parseMessage("{\"MsdkMethod\":\"ReportRealNameData\",\"ParamKey\":\"{\\\"operate\\\":2}\"}");
        assertEquals(List.of(2), RealNameWrapper.reported);
        bridge.parseMessage("{\"MsdkMethod\":\"OpenUrlInSystemBrowser\",\"ParamKey\":\"{\\\"url\\\":\\\"https://example.org/a\\\"}\"}");
        assertEquals("https://example.org/a", shadowOf(activity).getNextStartedActivity().getDataString());
        // CloseWebview still answers its callback with an empty string, then removes the web view
        // from its parent.
        bridge.parseMessage("{\"MsdkMethod\":\"CloseWebview\",\"Callback\":\"done\"}");
        assertEquals("javascript:done('')", shadowOf(web).getLastLoadedUrl());
        assertNull(web.getParent());
        assertFalse(bridge.canResolved("not json"));

        bridge.sendToJs("show", "it's \"<b>\"\n50%");
        assertEquals("javascript:show('it\\'s \\\"\\u003cb\\u003e\\\"\\n50\\u0025')", shadowOf(web).getLastLoadedUrl());
        // A callback name that is not a plain identifier is refused. Nothing is loaded, so the
        // last URL is still the previous one.
        bridge.sendToJs("alert(1);x", "p");
        assertEquals("javascript:show('it\\'s \\\"\\u003cb\\u003e\\\"\\n50\\u0025')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void doctorChecksReportWhatTheManifestLacks() {
        String pkg = activity.getPackageName();
        // With none of the components declared, each checker returns a single message naming what
        // it lacks.
        assertEquals(List.of("Lack of service: com.tencent.tmdownloader.TMAssistantDownloadService"), new Myapp(activity).check());
        assertEquals(List.of("Msdk: Lack of activity: com.tencent.msdk.notice.AlertMsgActivity"), new Notice(activity).check());
        assertEquals(List.of("Xg_sdk.jar is not contained in your library"), new Push(activity).check());

        // Once these three components are registered with these fields, both the Myapp and Notice
        // checks return empty lists.
        ServiceInfo download = new ServiceInfo();
        download.name = "com.tencent.tmdownloader.TMAssistantDownloadService";
        download.packageName = pkg;
        download.processName = pkg + ":TMAssistantDownloadSDKService";
        shadowOf(activity.getPackageManager()).addOrUpdateService(download);
        ActivityInfo alert = new ActivityInfo();
        alert.name = "com.tencent.msdk.notice.AlertMsgActivity";
        alert.packageName = pkg;
        alert.configChanges = ActivityInfo.CONFIG_KEYBOARD_HIDDEN | ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(alert);
        ServiceInfo roll = new ServiceInfo();
        roll.name = "com.tencent.msdk.notice.RollFloatService";
        roll.packageName = pkg;
        shadowOf(activity.getPackageManager()).addOrUpdateService(roll);
        assertTrue(new Myapp(activity).check().isEmpty());
        assertTrue(new Notice(activity).check().isEmpty());

        // Marking the download service exported brings back an error that names it.
        download.exported = true;
        shadowOf(activity.getPackageManager()).addOrUpdateService(download);
        assertEquals(List.of("Msdk: the exported of com.tencent.tmdownloader.TMAssistantDownloadService must be false"), new Myapp(activity).check());
    }

    @Test
    public void qimeiAnswersThroughTheCallbackWithinItsLimits() {
        List<String> ids = new ArrayList<>();
        // Before Init the callback is never called.
        TDMQimei.GetInstance().GetQimei(activity, ids::add);
        assertTrue(ids.isEmpty());
        Map<String, Object> config = new HashMap<>();
        config.put(TDMQimei.AppID, "0AND0001");
        TDMQimei.GetInstance().Init(config);
        // After ten minutes, two back-to-back calls yield one id, and three more calls spaced 61
        // seconds apart add only two, for a total of 3.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        TDMQimei.GetInstance().GetQimei(activity, ids::add);
        TDMQimei.GetInstance().GetQimei(activity, ids::add);
        assertEquals(1, ids.size());
        assertEquals(16, ids.get(0).length());
        for (int i = 0; i < 3; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
            TDMQimei.GetInstance().GetQimei(activity, ids::add);
        }
        assertEquals(3, ids.size());
        // The 36-character form must begin with the first 16-character id.
        TDMQimei.GetInstance().GetQimei36(activity, ids::add);
        assertEquals(36, ids.get(3).length());
        assertTrue(ids.get(3).startsWith(ids.get(0)));
    }

    @Test
    public void messagesCheckTheirTypeAndPrintTheirFields() {
        LocalMessage message = new LocalMessage();
        message.setTitle("Chest");
        message.setContent("Ready");
        // toString prints the fields as name:value lines. Type 1 is what a new message holds when
        // its type is never set.
        assertTrue(message.toString().contains("content:Ready\ntitle:Chest\ntype:1\n"));
        MsgBase empty = new MsgBase("") {
            public String getMsgKey() { return "k"; }
        };
        // An empty message type fails checkParam with this text, while a non-empty type returns an
        // empty string.
        assertEquals("mMsgType cann't be Empty;", empty.checkParam());
        assertEquals("", new MsgBase("text") {
            public String getMsgKey() { return "k"; }
        }.checkParam());
    }
}
