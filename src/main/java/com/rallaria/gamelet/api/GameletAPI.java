/*
 * A static front for the SDK that holds state for the whole process: the activity reference,
 * whether initialize has finished, whether the JS SDK is open, and the registered font names.
 * Calls go in order: setActivity, initialize and open, then app calls such as openApp and
 * sendMessageToApp, then close and deinitialize. initialize and open set the flags that
 * canCallJsSDK checks, so app calls made before them return error codes and never reach
 * OpenPlatform.
 */
package com.rallaria.gamelet.api;

import android.app.Activity;

import com.pelronix.embedded.PxEmbeddedMgr;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's entry to the gamelet SDK: it starts the embedded UI framework and the SDK's native
 * side, opens the JS SDK, and opens, shows and closes the apps that run in it. Call it on the main
 * thread.
 */
public class GameletAPI {
    public static final String LIBRARY_NAME = "gamelet";
    public static final int MAX_VIEW_COUNT = 8;

    /**
     * A weak reference lets the activity be collected; initialize then fails with NotInitialized
     * until setActivity is called again.
     */
    private static WeakReference<Activity> gActivity;
    private static boolean gInitialized = false;
    private static boolean gJsSdkOpened = false;
    private static final List<String> gFontNameList = new ArrayList<>();

    public static void setActivity(Activity activity) {
        gActivity = new WeakReference<>(activity);
    }

    /**
     * Loads the native library, logging and the user settings file, then starts the framework.
     */
    public static int initialize(GameletInitArgs args) {
        // A second initialize does nothing and still reports success.
        if (gInitialized) {
            return EGameletErrorCode.Success.getValue();
        }
        Activity activity = gActivity == null ? null : gActivity.get();
        if (activity == null) {
            return EGameletErrorCode.NotInitialized.getValue();
        }
        try {
            System.loadLibrary(LIBRARY_NAME);
        } catch (UnsatisfiedLinkError e) {
            // The flag stays false after this failure, so a later call can try loading the library
            // again.
            return EGameletErrorCode.LibraryNotLoaded.getValue();
        }

        String filesDir = GameletUtil.getExternalFilesDir(activity) + "/gamelet";
        // Logger is set up before anything below that logs, such as the StartUp failure message.
        Logger.initialize(filesDir + "/log", 10, "gamelet");
        UserSettings.loadFromFile(filesDir + "/settings.txt");
        Logger.setLogLevel(Logger.LogLevel.Info);
        GameDelegate.initialize(args);
        ViewManager.initialize(activity);
        OpenPlatform.Initialize();
        OpenPlatform.SetCachePath(GameletUtil.getExternalCacheDir(activity) + "/gamelet");
        int ret = PxEmbeddedMgr.StartUp(activity, MAX_VIEW_COUNT);
        // Both 0 and 1 count as a start; any other result is only logged, and initialize still
        // finishes and returns Success.
        if (ret != 0 && ret != 1) {
            Logger.error("initialize, PxEmbeddedMgr.StartUp failed, ret: %d", ret);
        }
        gInitialized = true;
        return EGameletErrorCode.Success.getValue();
    }

    public static void deinitialize() {
        if (!gInitialized) {
            return;
        }
        // Apps and the JS SDK close first, while the framework they run on is still up; the rest
        // then shuts down in the reverse of initialize's order.
        close();
        PxEmbeddedMgr.ShutDown();
        OpenPlatform.Deinitialize();
        ViewManager.deinitialize();
        GameDelegate.deinitialize();
        Logger.deinitialize();
        gFontNameList.clear();
        gInitialized = false;
    }

    /**
     * Registers a font file of the app's assets under a name.
     */
    public static int addFont(String fontName, String assetPath) {
        if (!gInitialized) {
            return EGameletErrorCode.NotInitialized.getValue();
        }
        int ret = PxEmbeddedMgr.AddNativeFontByPath(fontName, "asset://" + assetPath, true);
        // The name is listed once whatever ret says; adding a name again registers the font again
        // without a duplicate entry.
        if (!gFontNameList.contains(fontName)) {
            gFontNameList.add(fontName);
        }
        return ret;
    }

    public static int setDefaultFont(String fontName) {
        if (!gInitialized) {
            return EGameletErrorCode.NotInitialized.getValue();
        }
        return PxEmbeddedMgr.SetDefaultFont(fontName);
    }

    public static List<String> getFontNameList() {
        // A copy is returned, so callers cannot change the stored list.
        return new ArrayList<>(gFontNameList);
    }

    public static boolean canCallJsSDK() {
        return gInitialized && gJsSdkOpened;
    }

    public static void open(EGameletEnvironment environment, String userData) {
        if (!gInitialized) {
            return;
        }
        // The enum's number, 0 or 1, is what the native side receives.
        OpenPlatform.OpenJsSdk(environment.getValue(), userData);
        gJsSdkOpened = true;
    }

    /**
     * Closes every app's view, then the JS SDK.
     */
    public static void close() {
        if (!gJsSdkOpened) {
            return;
        }
        // Views close before the JS SDK and the flag is cleared last, so canCallJsSDK stays true
        // until both are done.
        ViewManager.closeAll();
        OpenPlatform.CloseJsSdk();
        gJsSdkOpened = false;
    }

    /**
     * Prepares the view of the app's page (named by "appPage" in windowInfo, "index" otherwise)
     * at the given place; the SDK then loads the page into it.
     */
    public static int openApp(String appId, String windowInfo, ViewInfo viewInfo) {
        if (!canCallJsSDK()) {
            return EGameletErrorCode.JsSdkNotOpened.getValue();
        }
        // Example: {"appPage":"shop"} opens "shop", while {} or text that is not JSON opens
        // "index".
        String appPage = "index";
        try {
            appPage = new JSONObject(windowInfo).optString("appPage", appPage);
        } catch (JSONException e) {
            // Not JSON: the default page.
        }
        // A view already made for this app and page is reused, and viewInfo is then ignored.
        if (!ViewManager.isAppPageExist(appId, appPage)) {
            ViewManager.generatePxViewWrapper(appId, appPage, viewInfo.x, viewInfo.y, viewInfo.width, viewInfo.height, true);
        }
        return OpenPlatform.OpenApp(appId, windowInfo);
    }

    public static int closeApp(String appId) {
        if (!canCallJsSDK()) {
            return EGameletErrorCode.JsSdkNotOpened.getValue();
        }
        return OpenPlatform.CloseApp(appId);
    }

    public static int setAppVisibility(String appId, boolean visible) {
        // This goes to ViewManager alone and is not gated on the JS SDK being open.
        return ViewManager.setAppVisibility(appId, visible);
    }

    public static int sendMessageToApp(String appId, String message) {
        if (!canCallJsSDK()) {
            return EGameletErrorCode.JsSdkNotOpened.getValue();
        }
        try {
            JSONObject jsonCall = new JSONObject();
            // The call becomes e.g. {"cmd":1,"toAppID":"a1","args":"hi"}; the message stays a
            // string even if it holds JSON.
            jsonCall.put("cmd", EGameletCMD.G_SEND_MESSAGE_TO_APP.getValue());
            jsonCall.put("toAppID", appId);
            jsonCall.put("args", message);
            OpenPlatform.SendMessageToApp(jsonCall.toString());
        } catch (JSONException e) {
            return EGameletErrorCode.InvalidArgs.getValue();
        }
        return EGameletErrorCode.Success.getValue();
    }

    public static int refreshUserData(String userData) {
        if (!canCallJsSDK()) {
            return EGameletErrorCode.JsSdkNotOpened.getValue();
        }
        OpenPlatform.RefreshUserData(userData);
        return EGameletErrorCode.Success.getValue();
    }
}
