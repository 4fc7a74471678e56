/*
 * Runs the launcher under Robolectric and checks what the MSDK, COS, GCloud, TDM, TGPA and Pandora
 * wrappers report, mostly as strings recorded in A.CALLS. Every test starts from a fresh launcher
 * with MSDK initialised and the main looper drained. This leaves the recorded calls empty and
 * means callbacks queued during start-up have already run. The wrappers post work to the main
 * thread, so each action is followed by idle() before anything is asserted. Static state, such as
 * WGPlatform.current and the upload slots, carries from one call to the next within a test, so the
 * order of the steps matters.
 */
package com.sellerex.titan.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.gcore.gcloud.plugin.GCloudAppLifecycle;
import com.pelronix.embedded.PxEmbeddedMgr;
import com.pelronix.embedded.PxView;
import com.rallaria.gamelet.api.GameletAPI;
import com.rallaria.gamelet.api.GameletShadows;
import com.rallaria.gamelet.api.GameletTest;
import com.sellerex.titan.GameApp;
import com.sellerex.titan.StartTest;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MSDKSensitive;
import com.tencent.msdk.api.MSDKSensitiveInterface;
import com.tencent.msdk.api.WGPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import ll.A;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The three packages are instrumented so that the listed shadows, including PandoraNative below,
 * can replace methods in their classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.sellerex.titan", "com.rallaria.gamelet.api", "com.pelronix.embedded"},
        shadows = {GameletShadows.Platform.class, GameletShadows.Embedded.class, TencentTest.PandoraNative.class})
public class TencentTest {
    // The launcher activity returned by StartTest.startLauncher. The cast makes set-up fail if the
    // launcher is any other subclass.
    GameAppTencentMidas game;

    @Before
    public void start() throws Exception {
        // WGPlatform.current is static. Clearing it keeps a login made by an earlier test from
        // leaking into this one.
        WGPlatform.current = null;
        game = (GameAppTencentMidas) StartTest.startLauncher();
        MSDKManager.initMSDK();
        // Drains the work posted during start-up before the list is cleared, so start-up calls
        // never show up in a test's assertions.
        idle();
        A.CALLS.clear();
    }

    // Runs every task queued on the main looper. Calls posted by the wrappers reach A.CALLS only
    // after this runs.
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLauncherStartsTheSdksAndCreatesTheMidasPurchaseManager() {
        assertTrue(game.finishOnCreateCalled);
        assertTrue(game.getPurchaseManager() instanceof PurchaseManagerMidas);
        assertEquals(game, GCloudVoiceEngine.getInstance().activity);
        assertEquals(game, Pandora.mainActivity);
        assertTrue(WGPlatform.observer instanceof MsdkCallback);
        // The QQ app id asserted here is also what getGameId returns after a QQ login, as the next
        // test checks.
        assertEquals("1100000001", WGPlatform.baseInfo.qqAppId);
        assertEquals("1450000001", game.getOfferId());
    }

    @Test
    public void signInReachesTheEngineAndFailuresSignOutWithTheirReason() {
        // With no stored login, auto-login is expected to record l(0) rather than a k(...) entry.
        MSDKManager.tryAutoLogin();
        idle();
        assertTrue(A.CALLS.contains("l(0)"));

        // loginQQ fills the stored record. Its open id and access token, with platform 2, are what
        // the k(...) entry must carry, and the pay token is the record's token of type 2.
        MSDKManager.loginQQ();
        idle();
        LoginRet record = new LoginRet();
        WGPlatform.WGGetLoginRecord(record);
        assertEquals(2, record.platform);
        assertTrue(A.CALLS.contains("k(" + record.open_id + ", " + record.getAccessToken() + ", 2)"));
        assertEquals("1100000001", MSDKManager.getGameId());
        assertEquals(record.getTokenByType(2), MSDKManager.getPayToken());
        assertFalse(MSDKManager.getPf().isEmpty() || MSDKManager.getPfKey().isEmpty());
        // The Midas init request is built from the logged-in open id, so logging in also prepares
        // payment.
        assertEquals(record.open_id, APMidasPayAPI.initRequest.openId);

        // A second auto-login, with a record now stored, repeats the k(...) entry, so it must
        // appear exactly twice for this open id.
        MSDKManager.tryAutoLogin();
        idle();
        assertEquals(2, A.CALLS.stream().filter(call -> call.startsWith("k(" + record.open_id)).count());

        // QR-code login replaces the record with platform 1 and switches the game id to the WeChat
        // app id.
        MSDKManager.loginWeChatQrCode();
        idle();
        WGPlatform.WGGetLoginRecord(record);
        assertEquals(1, record.platform);
        assertEquals("wx0000000000000001", MSDKManager.getGameId());

        // Clearing first turns the final assertion into an exact, ordered match.
        A.CALLS.clear();
        // One LoginRet is reused with only its flag changed. Each flag must yield m(false)
        // followed by its own l(n): 1001 gives l(7), 2003 gives l(9) and -3 gives l(5).
        LoginRet cancelled = new LoginRet();
        cancelled.flag = 1001;
        WGPlatform.observer.OnLoginNotify(cancelled);
        cancelled.flag = 2003;
        WGPlatform.observer.OnLoginNotify(cancelled);
        cancelled.flag = -3;
        WGPlatform.observer.OnLoginNotify(cancelled);
        idle();
        assertEquals(List.of("m(false)", "l(7)", "m(false)", "l(9)", "m(false)", "l(5)"), A.CALLS);
    }

    @Test
    public void wakeUpFromAnotherUserSwitchesWithTheLaunchParameter() {
        MSDKManager.loginQQ();
        idle();
        // The wake-up names another platform and open id. messageExt is URL-encoded and must
        // appear decoded, as room:7, in the q(...) entry.
        Intent wakeUp = new Intent(Intent.ACTION_VIEW).putExtra("platform", 1).putExtra("openid", "OTHER").putExtra("messageExt", "room%3A7");
        game.onNewIntent(wakeUp);
        idle();
        // A wake-up for a different open id only records n(). The switch to OTHER happens when
        // switchUser(true) is called.
        assertTrue(A.CALLS.contains("n()"));
        MSDKManager.switchUser(true);
        idle();
        assertTrue(A.CALLS.contains("k(OTHER, " + WGPlatform.current.getAccessToken() + ", 1)"));
        assertTrue(A.CALLS.contains("q(room:7, 1, OTHER)"));

        A.CALLS.clear();
        // A user log-out records l(1) and resets the stored record's flag to FLAG_NOT_LOGGED_IN.
        MSDKManager.logOut(GameApp.LOG_OUT_REASON_USER);
        idle();
        assertTrue(A.CALLS.contains("l(1)"));
        assertEquals(WGPlatform.FLAG_NOT_LOGGED_IN, recordFlag());
    }

    // Reads a fresh copy of the stored login record and returns only its flag.
    static int recordFlag() {
        LoginRet record = new LoginRet();
        WGPlatform.WGGetLoginRecord(record);
        return record.flag;
    }

    @Test
    public void userInfoAndSharesReachTheEngine() throws Exception {
        MSDKManager.loginQQ();
        idle();
        A.CALLS.clear();
        MSDKManager.queryOwnInfo();
        MSDKManager.queryFriendsInfo();
        idle();
        // Own info yields one o(...) list whose first entry carries the current open id. The
        // friends query yields an empty list.
        assertTrue(A.CALLS.get(0).startsWith("o([{\"open_id\":\"" + WGPlatform.current.open_id + "\""));
        assertEquals("o([])", A.CALLS.get(1));

        A.CALLS.clear();
        // Each of the four share kinds must record p(0). Only the RGBA share with its last
        // argument true writes a PNG under share_qq in the external cache, so exactly one file
        // exists afterwards.
        MSDKManager.shareMessage("Title", "Come", "https://example.org/?a=1", "https://example.org/i.png", "tag", null, "x&y");
        MSDKManager.shareMessageWithUrl("Title", "Come", "https://example.org/", "", "tag", null, "");
        MSDKManager.shareMessageToGameFriend(1, "FRIEND", "Title", "Sum", "https://example.org/?a", "", null, 0, "", "tag", "k=v");
        // A 2 by 2 image at four bytes per pixel needs 2*2*4 = 16 bytes, and the same length is
        // passed as a separate argument.
        byte[] rgba = new byte[2 * 2 * 4];
        java.util.Arrays.fill(rgba, (byte) 0x7f);
        MSDKManager.shareMessageWithGLRGBAData("tag", 2, 2, rgba, rgba.length, true);
        idle();
        assertEquals(List.of("p(0)", "p(0)", "p(0)", "p(0)"), A.CALLS);
        File[] shared = new File(game.getExternalCacheDir(), "share_qq").listFiles();
        assertEquals(1, shared.length);
        assertTrue(shared[0].getName().endsWith(".png") && shared[0].length() > 0);

        // After switching to WeChat, the RGBA share with false still records a single p(0).
        MSDKManager.loginWeChat();
        idle();
        A.CALLS.clear();
        MSDKManager.shareMessageWithGLRGBAData("tag", 2, 2, rgba, rgba.length, false);
        idle();
        assertEquals(List.of("p(0)"), A.CALLS);
    }

    @Test
    public void platformQueriesAndPages() {
        // Platform 2 reports installed only after the com.tencent.mobileqq package is installed.
        // Platform 1 stays false.
        assertFalse(MSDKManager.isPlatformInstalled(2));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(game.getPackageManager()).installPackage(qq);
        assertTrue(MSDKManager.isPlatformInstalled(2));
        assertFalse(MSDKManager.isPlatformInstalled(1));
        assertEquals("1450000001", MSDKManager.getChannelId());
        assertEquals("1450000001", MSDKManager.getRegisterChannelId());

        // Each open-url variant, including the embedded one, is checked through the next intent
        // started from the game activity, whose data is the URL.
        MSDKManager.wGOpenUrl("https://example.org/notice");
        assertEquals("https://example.org/notice", shadowOf(game).getNextStartedActivity().getDataString());
        MSDKManager.wGOpenUrl("https://example.org/full", 2, true, "{}");
        assertEquals("https://example.org/full", shadowOf(game).getNextStartedActivity().getDataString());
        MSDKManager.wGOpenEmbeddedWebView("https://example.org/embedded");
        assertEquals("https://example.org/embedded", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void filesUploadThroughBothUploaders() throws Exception {
        // 200 * 1024 = 204800 zero bytes, which gives the uploaders real content to copy and
        // compare by length.
        File report = new File(game.getCacheDir(), "report.txt");
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write(new byte[200 * 1024]);
        }
        // The uploading flag is true right after the start, before idle runs the posted work.
        // Afterwards progress is 100 and the file sits under files/cos/<region>/<bucket>/<name>.
        MSDKManager.startUploadFile(report.getPath());
        assertTrue(MSDKManager.getIsUploading());
        idle();
        assertEquals(100, MSDKManager.getCurrentUploadPercentage());
        assertEquals(MSDKManager.RESULT_OK, MSDKManager.getUploadErrorCode());
        assertEquals("https://uploads.example.invalid/report.txt", MSDKManager.getUploadedFileUrl());
        assertEquals(report.length(), new File(game.getFilesDir(), "cos/ap-shanghai/titan-uploads/report.txt").length());
        MSDKManager.cleanCurrentUpload();
        // A missing file ends in RESULT_FAIL and the uploading flag drops back to false.
        MSDKManager.startUploadFile(new File(game.getCacheDir(), "missing.txt").getPath());
        idle();
        assertEquals(MSDKManager.RESULT_FAIL, MSDKManager.getUploadErrorCode());
        assertFalse(MSDKManager.getIsUploading());
        MSDKManager.cleanCurrentUpload();
        // Cleaning before idle runs the posted work leaves the code at RESULT_NONE, so a cancelled
        // upload reports nothing.
        MSDKManager.startUploadFile(new File(game.getCacheDir(), "missing.txt").getPath());
        MSDKManager.cleanCurrentUpload();
        idle();
        assertEquals(MSDKManager.RESULT_NONE, MSDKManager.getUploadErrorCode());
        // An empty path never starts an upload.
        MSDKManager.startUploadFile("");
        assertFalse(MSDKManager.getIsUploading());

        // COSManager keeps one slot per kind. COS_DEV gets its own bucket, base URL and region
        // here, and the uploaded URL is the base URL followed by the object key.
        COSManager.setTencentCosxml(COSManager.COS_DEV, "b", "id", "key", "dev-bucket", "https://dev.example.invalid/", "ap-guangzhou");
        COSManager.startUploadFile(COSManager.COS_DEV, report.getPath(), "logs/r.txt");
        idle();
        assertEquals(100, COSManager.getCurrentUploadPercentage(COSManager.COS_DEV));
        assertEquals(COSManager.RESULT_OK, COSManager.getUploadErrorCode(COSManager.COS_DEV));
        assertEquals("https://dev.example.invalid/logs/r.txt", COSManager.getUploadedFileUrl(COSManager.COS_DEV));
        assertTrue(new File(game.getFilesDir(), "cos/ap-guangzhou/dev-bucket/logs/r.txt").isFile());
        COSManager.cleanCurrentUpload(COSManager.COS_DEV);
        COSManager.startUploadFile(COSManager.COS_DEV, new File(game.getCacheDir(), "missing.txt").getPath(), "");
        COSManager.cleanCurrentUpload(COSManager.COS_DEV);
        idle();
        assertEquals(COSManager.RESULT_NONE, COSManager.getUploadErrorCode(COSManager.COS_DEV));
        COSManager.startUploadFile(COSManager.COS_DEV, "", "");
        assertFalse(COSManager.getIsUploading(COSManager.COS_DEV));
        // COS_REPORT was never used, so its code stays RESULT_NONE, which shows the slots keep
        // separate state.
        assertEquals(COSManager.RESULT_NONE, COSManager.getUploadErrorCode(COSManager.COS_REPORT));
    }

    @Test
    public void gcloudTdmTgpaAndTheSensitiveInfoSwitch() {
        // initGcloud registers the lifecycle listener. Pausing the activity must then add onPause
        // next to the earlier onCreate.
        GCloudManager.initGcloud();
        assertTrue(GCloudAppLifecycle.Instance.observers.contains("com.tencent.gcloud.GCloudAppLifecycleListener"));
        game.onPause();
        assertTrue(GCloudAppLifecycle.Instance.events.containsAll(List.of("onCreate", "onPause")));

        // Before their init, both readers return empty strings.
        assertEquals("", TDMManager.getTDMUID());
        assertEquals("", TGPAManager.GetDataFromTGPA("Model", ""));
        TDMManager.initTDM();
        TGPAManager.Init();
        idle();
        assertTrue(TDMManager.isEnabled());
        assertFalse(TDMManager.getTDMUID().isEmpty());
        assertTrue(TGPAManager.initialized);

        List<Boolean> seen = new ArrayList<>();
        // The observer records every value pushed to it. Setting the switch through MSDKManager
        // must notify it exactly once, with true.
        MSDKSensitive.RegistSensitiveObserver(new MSDKSensitiveInterface() {
            public void setCouldCollectSensitiveInfo(boolean couldCollect) { seen.add(couldCollect); }
            public void setSensitiveInfo(String jsonInfo) { }
        });
        MSDKManager.setCouldCollectSensitiveInfo(true);
        assertTrue(MSDKSensitive.getCouldCollectSensitiveInfo());
        assertEquals(List.of(true), seen);
        // The JSON is stored whole. A key returns its value as text, and an empty key returns the
        // whole JSON.
        MSDKSensitive.setCollectSensitiveInfo("{\"Imei\":false,\"QImei\":true}");
        assertEquals("false", MSDKSensitive.getCollectSensitiveInfo("Imei"));
        assertEquals("{\"Imei\":false,\"QImei\":true}", MSDKSensitive.getCollectSensitiveInfo(""));
    }

    @Test
    public void pandoraDrivesTheGameletApi() {
        // initPandora starts the embedded manager and registers two fonts. open(true, ...) allows
        // JS SDK calls, any log-out revokes that, and deinitialize stops the manager and clears
        // isInited.
        Pandora.initPandora();
        idle();
        assertTrue(PxEmbeddedMgr.IsStartUp());
        assertEquals(List.of("fzlthjt", "LilitaOne-Regular"), GameletAPI.getFontNameList());
        Pandora.open(true, "{\"user\":\"u\"}");
        idle();
        assertTrue(GameletAPI.canCallJsSDK());
        MSDKManager.logOut(0);
        idle();
        assertFalse(GameletAPI.canCallJsSDK());
        Pandora.deinitialize();
        assertFalse(PxEmbeddedMgr.IsStartUp());
        assertFalse(Pandora.isInited);
    }

    // Replaces Pandora's native view-destroy hook so that each call is recorded as the app id, a
    // space, and the window info.
    @Implements(Pandora.class)
    public static class PandoraNative {
        /**
         * Static and shared across tests, so any test that reads it clears it first.
         */
        static final List<String> destroyed = new ArrayList<>();
        @Implementation protected static void nOnViewAboutToDestroyDelegate(String appId, String windowInfo) { destroyed.add(appId + " " + windowInfo); }
    }

    /** The native side opens the app's window, as it does after Pandora.openApp. */
    static PxView openMail() throws Exception {
        // Opens without the JS SDK flag and then asks for the mail app. The native window creation
        // is invoked by reflection on ViewManager, and the created view is looked up under the
        // main activity's decor view.
        Pandora.open(false, "{\"openid\":\"u1\"}");
        Pandora.openApp("mail", "{}");
        idle();
        GameletTest.callNative(Class.forName("com.rallaria.gamelet.api.ViewManager"), "createWindowWithUrlDelegate",
                "mail", "{\"title\":\"Mail\"}", "asset://mail/index.html");
        idle();
        return GameletTest.findView((ViewGroup) Pandora.mainActivity.getWindow().getDecorView());
    }

    @Test
    public void pandoraAppsReachTheSdkAndTheirViewsEndWithTheirAppId() throws Exception {
        Pandora.initPandora();
        PandoraNative.destroyed.clear();
        GameletShadows.calls.clear();
        // A width set before opening must survive the app opening, so opening a window must leave
        // the display metrics unchanged.
        game.getResources().getDisplayMetrics().widthPixels = 123;
        PxView view = openMail();
        assertEquals(123, game.getResources().getDisplayMetrics().widthPixels);
        Pandora.hideApp("mail");
        Pandora.sendMessageToApp("mail", "hi");
        Pandora.refreshUserData("{\"level\":2}");
        Pandora.closeApp("mail");
        idle();
        assertEquals(View.INVISIBLE, view.getVisibility());
        // Order matters here. hideApp adds no entry of its own and only makes the view INVISIBLE,
        // while sendMessageToApp wraps the text as cmd 1 with the target app id.
        assertEquals(List.of("openJsSdk 1 {\"openid\":\"u1\"}", "openApp mail", "load 7 asset://mail/index.html",
                "send {\"cmd\":1,\"toAppID\":\"mail\",\"args\":\"hi\"}", "refresh {\"level\":2}", "closeApp mail"), GameletShadows.calls);

        // Closing Pandora detaches the view and calls the destroy hook once, with the window info
        // given at creation.
        Pandora.close();
        idle();
        assertNull(view.getParent());
        assertEquals(List.of("mail {\"title\":\"Mail\"}"), PandoraNative.destroyed);

        // A second window is destroyed by deinitialize as well, which appends a second identical
        // entry.
        openMail();
        Pandora.deinitialize();
        idle();
        assertEquals(List.of("mail {\"title\":\"Mail\"}", "mail {\"title\":\"Mail\"}"), PandoraNative.destroyed);
    }
}
