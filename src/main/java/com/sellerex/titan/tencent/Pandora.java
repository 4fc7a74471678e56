/*
 * Wraps the GameletAPI mini-game container for the game. Static calls are posted to the UI thread
 * of the activity given to setActivity, and each runs only once initPandora has marked the
 * container as inited. Container callbacks come in through the args object and go straight to
 * native methods. deinitialize shuts the container down and clears the activity, after which each
 * call does nothing until setActivity and initPandora run again.
 */
package com.sellerex.titan.tencent;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.rallaria.gamelet.api.EGameletEnvironment;
import com.rallaria.gamelet.api.GameletAPI;
import com.rallaria.gamelet.api.GameletInitArgs;
import com.rallaria.gamelet.api.ViewInfo;

public class Pandora {

    public static final String TAG = "Pandora";

    /**
     * Read by every static method; while it is null, calls return before anything is posted.
     */
    public static Activity mainActivity = null;
    /**
     * initPandora sets it on the calling thread right after handing off the init task, so it can
     * be true before GameletAPI.initialize has run.
     */
    public static boolean isInited = false;

    /**
     * Each callback forwards to its native counterpart and returns 0; the native library must be
     * loaded before the container calls any of them.
     */
    public static GameletInitArgs args = new GameletInitArgs() {
        @Override
        public int OnSDKMessageDelegate(String message) {
            nOnSDKMessageDelegate(message);

            return 0;
        }

        @Override
        public int OnRefreshUserDataDelegate() {
            nOnRefreshUserDataDelegate();

            return 0;
        }

        @Override
        public int OnViewCreatedDelegate(String appId, String windowInfo) {
            nOnViewCreatedDelegate(appId, windowInfo);

            return 0;
        }

        @Override
        public int OnViewAboutToDestroyDelegate(String appId, String windowInfo) {
            nOnViewAboutToDestroyDelegate(appId, windowInfo);

            return 0;
        }
    };

    public static void setActivity(Activity activity) {
        mainActivity = activity;
    }

    /**
     * Does nothing without an activity or when already inited. runOnUiThread either runs the task
     * at once on the UI thread or queues it, so the init task runs before any task that a later
     * call queues.
     */
    public static void initPandora() {
        if ((null != mainActivity) && (!isInited)) {
            mainActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    GameletAPI.setActivity(mainActivity);
                    GameletAPI.initialize(args);
                    //小游戏容器不会自动加载默认字体, 游戏如果有多语言字体的需求, 需要通过接口提前添加
                    GameletAPI.addFont("fzlthjt","font/fzlthjt.ttf");
                    GameletAPI.addFont("LilitaOne-Regular","font/LilitaOne-Regular.ttf");

                    // 设置默认字体
                    GameletAPI.setDefaultFont("fzlthjt");
                }
            });

            isInited = true;
        }
    }

    /**
     * isRelease selects the Product environment and otherwise Test; isInited is checked when the
     * task runs, not when it is posted.
     */
    public static void open(final boolean isRelease, final String userData) {
        if (null != mainActivity) {
            mainActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isInited) {
                        if (isRelease) {
                            GameletAPI.open(EGameletEnvironment.Product, userData);
                        } else {
                            GameletAPI.open(EGameletEnvironment.Test, userData);
                        }
                    }
                }
            });
        }
    }

    public static void openApp(final String appId, final String openargs) {
        if (null != mainActivity) {
            mainActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // mainActivity is read once and checked again because deinitialize can clear
                    // it, on another thread, before or while this task runs.
                    final Activity activity = mainActivity;
                    if (isInited && null != activity) {
                        // A metrics object of its own, so the activity's resources keep theirs.
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
                        int outWidth = outMetrics.widthPixels;
                        int outHeight = outMetrics.heightPixels;
                        // The view gets the full real display size, system bars included, with
                        // both leading values 0; a 1080 by 2400 display gives ViewInfo(0, 0, 1080,
                        // 2400).
                        ViewInfo vinfo = new ViewInfo(0,0,outWidth, outHeight);
                        GameletAPI.openApp(appId, openargs, vinfo);

                    }
                }
            });
        }
    }

    /**
     * Like the other posting methods, checks isInited only when the task runs on the UI thread.
     */
    public static void close() {
        if (null != mainActivity) {
            mainActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isInited) {
                        GameletAPI.close();
                    }
                }
            });
        }
    }

    public static void closeApp(final String appId) {
        if (null != mainActivity) {
            mainActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isInited) {
                        GameletAPI.closeApp(appId);
                    }
                }
            });
        }
    }

    public static void sendMessageToApp(final String appId, final String msg) {
        if (null != mainActivity) {
            mainActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isInited) {
                        // The return code, non-zero on failure, is not checked, and the caller
                        // never sees it, since the call runs later on the UI thread.
                        GameletAPI.sendMessageToApp(appId, msg);
                    }
                }
            });
        }
    }

    public static void refreshUserData(final String userData) {
        if (null != mainActivity) {
            mainActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isInited) {
                        GameletAPI.refreshUserData(userData);
                    }
                }
            });
        }
    }

    /**
     * Runs on the calling thread, not the UI thread, and only while inited; clearing mainActivity
     * turns later calls into no-ops until setActivity runs again.
     */
    public static void deinitialize() {
        if (isInited) {
            GameletAPI.deinitialize();
            mainActivity = null;
            isInited = false;
        }
    }

    /**
     * Hides the app by setting its visibility to false; nothing in this class sets it back to
     * true.
     */
    public static void hideApp(final String appId) {
        if (null != mainActivity) {
            mainActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isInited) {
                        GameletAPI.setAppVisibility(appId, false);
                    }
                }
            });
        }
    }

    /**
     * Implemented in native code and called only from the args callbacks above.
     */
    public static native void nOnSDKMessageDelegate(String message);
    public static native void nOnRefreshUserDataDelegate();
    public static native void nOnViewCreatedDelegate(String appId, String windowInfo);
    public static native void nOnViewAboutToDestroyDelegate(String appId, String windowInfo);
}
