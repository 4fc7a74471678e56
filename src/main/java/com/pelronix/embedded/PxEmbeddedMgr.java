/*
 * Starts and shuts down the native embedded runtime and keeps its process-wide state in statics.
 * StartUp builds the file-loader and log listener, stores the application context, creates the
 * cache folder, initialises PxInputSystem and then calls native startup. A native return of 0
 * starts a main-thread tick loop and marks the manager started, while 1 means an engine already
 * owns rendering. Engine events come back through OnEngineMessage and reach the registered
 * EngineCallBack on the main thread. Fonts, applet config and a lazily created meta script VM sit
 * on top of this, and ShutDown destroys the VMs before native shutdown, then resets the rest only
 * if native shutdown succeeds.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@Keep
public class PxEmbeddedMgr {

    /**
     * Mode chosen by StartUp from the native startup result: Native for 0, Engine for 1, and Error
     * for any other value, before startup, and after a successful ShutDown.
     */
    public enum PxEmbeddedType {
        PxEmbeddedError,
        PxEmbeddedEngine,
        PxEmbeddedNative
    }

    private static EngineCallBack g_engineCallBack;

    public interface EngineCallBack {
        void onMessage(int nViewId, String strMsg);

        void onLoadComplete(int nViewId, String strCode, int pxviewHd);

        void onClose(int nViewId);
    };

    /**
     * Register the delegate before engine events arrive, because OnEngineMessage drops any message
     * that comes while it is null instead of queueing it.
     */
    public static void SetOnEngineMessageDelegate(EngineCallBack callBack) {
        g_engineCallBack = callBack;
    }

    /**
     * Type 0 delivers a message, 1 a load result (strMsg becomes strCode and nCode becomes
     * pxviewHd), and 2 a close; other types are dropped. Callbacks always run on the main thread:
     * directly if already there, otherwise posted. g_engineCallBack is read once, when the message
     * arrives, so a posted call still has it if the delegate is cleared before the call runs.
     */
    public static void OnEngineMessage(int nViewId, int nType, int nCode, String strMsg) {
        final EngineCallBack callBack = g_engineCallBack;
        if (null != callBack) {
            if (nType == 0) {
                if (PxEbdNative.IsInMainThread()) {
                    callBack.onMessage(nViewId, strMsg);
                } else {
                    PxEbdNative.CallInMainThread(new PxEbdNative.PxMainCall() {
                        @Override
                        public int CallInMainUI() {
                            callBack.onMessage(nViewId, strMsg);
                            return 0;
                        }
                    });
                }
            } else {
                if (nType == 1) {
                    if (PxEbdNative.IsInMainThread()) {
                        callBack.onLoadComplete(nViewId, strMsg, nCode);
                    } else {
                        PxEbdNative.CallInMainThread(new PxEbdNative.PxMainCall() {
                            @Override
                            public int CallInMainUI() {
                                callBack.onLoadComplete(nViewId, strMsg, nCode);
                                return 0;
                            }
                        });
                    }
                } else {
                    if (nType == 2) {
                        if (PxEbdNative.IsInMainThread()) {
                            callBack.onClose(nViewId);
                        } else {
                            PxEbdNative.CallInMainThread(new PxEbdNative.PxMainCall() {
                                @Override
                                public int CallInMainUI() {
                                    callBack.onClose(nViewId);
                                    return 0;
                                }
                            });
                        }
                    }
                }
            }
        }
    }


    /**
     * Public and writable, but in this class only StartUp and ShutDown assign it; callers can read
     * it to tell native rendering from engine rendering.
     */
    public static PxEmbeddedType g_pxEmbeddedType = PxEmbeddedType.PxEmbeddedError;
    /**
     * True only after native startup returned 0, and until ShutDown succeeds; engine mode leaves
     * it false, so Version and HotUpdate treat engine mode as not started.
     */
    private static boolean g_bStartUp = false;
    /**
     * Held weakly, so GetApplicationContext returns null before StartUp or once the context has
     * been collected.
     */
    private static WeakReference<Context> g_applicationContext = null;
    /**
     * Handler and runnable are created together on a native startup and dropped together by
     * ShutDown; RunTick stops reposting once the handler is null.
     */
    private static Handler g_tickTimer = null;
    private static Runnable g_runnable = null;
    /**
     * Delay in milliseconds between native ticks, which gives at most about 50 ticks a second.
     */
    private static int g_nInterval = 20;
    private static PxEbdNativeListener g_PxEbdNativeImp;
    private static String g_cachePath = null;
    private static int g_dpiRatio; // dpi / 72

    /**
     * Runs one native tick and posts the next one on the main looper, so the method keeps itself
     * going; once IsStartUp is false the runnable stops reposting, and ShutDown also removes any
     * pending post.
     */
    private static void RunTick() {
        if (IsStartUp()) {
            PxEbdNative.PxNative_Tick();
            if (g_tickTimer != null) {
                g_tickTimer.postDelayed(g_runnable, g_nInterval);
            }
        }
    }

    /**
     * Same as the three-argument form with coverKeyboard false, so the input system runs in
     * NoCover mode.
     */
    public static int StartUp(@NonNull Activity activity, int nMaxPixViewMaxCount) {
        return StartUp(activity, nMaxPixViewMaxCount, false);
    }

    /**
     * Returns the native startup result (0 native, 1 engine, any other value an error), or 0
     * without doing anything if already started. The context must be stored before the cache path
     * lookup and before the loader runs, since both read GetApplicationContext. coverKeyboard
     * selects Cover or NoCover for PxInputSystem, which is initialised before the native call and
     * honours only its first Init.
     */
    public static int StartUp(@NonNull Activity activity, int nMaxPixViewMaxCount, boolean coverKeyboard) {
        if (IsStartUp()) {
            PxLog.Warn("PxEmbeddedMgr StartUp error already startup@!!!!!!!!!!!!!!!!!!!!");
            return 0;
        }

        g_PxEbdNativeImp = new PxEbdNativeListener() {

            @Override
            public boolean StartLoaderFile(@NonNull String szFileName, PxEbdNativeFileLoaderListener pxEbdNativeFileLoadeListener) throws IOException {
                boolean bAlreadyCallLoader = false;
                Context context = PxEmbeddedMgr.GetApplicationContext();
                if (null != context) {
                    InputStream is = null;
                    try {
                        // Names that start with http are not loaded here and get false.
                        if (szFileName.startsWith("http")) {
                            // remote files are not loaded here
                            bAlreadyCallLoader = false;
                        } else {

                            // Names longer than 2048 characters are refused before the asset
                            // manager is touched.
                            if (szFileName.length() > 2048) {
                                return false;
                            }

                            String fileName = new String(szFileName);

                            if (szFileName.startsWith("asset://")) {
                                fileName = szFileName.substring(8);
                            }
                            is = context.getAssets().open(fileName);

                            if (null != is) {
                                // available() is taken as the full size; an asset of size 0 is not
                                // delivered, so the method returns false.
                                int fileSize = is.available();
                                if (fileSize > 0) {
                                    byte[] buffer = new byte[fileSize];
                                    new DataInputStream(is).readFully(buffer);
                                    pxEbdNativeFileLoadeListener.OnLoadedCall(fileName, buffer);

                                    // Set only after OnLoadedCall returns, so an exception thrown
                                    // by the listener still yields false.
                                    bAlreadyCallLoader = true;
                                    is.close();
                                }
                            }
                        }

                    } catch (Exception e) {

                    } finally {
                        // Closes the stream on every path; an IOException from this close sits
                        // outside the catch and can reach the native caller.
                        if (null != is) {
                            is.close();
                        }
                    }
                }

                return bAlreadyCallLoader;
            }

            @Override
            public boolean StopLoaderFile(String szFileName) {
                // StartLoaderFile finishes each load before returning, so there is nothing to
                // cancel and this returns false.
                return false;
            }

            @Override
            public void OnPixPluginLog(int topic, int level, String log) {
                // With logging switched off, the message reaches neither the local log nor the log
                // listeners.
                if (!PxLog.GetLogSwitch()) {
                    return;
                }
                // Levels 0 to 3 map to Log, Warn, Error and Debug; any other level writes no local
                // line but is still passed to the listeners.
                switch (level) {
                    case 0:
                        PxLog.Log(log);
                        break;
                    case 1:
                        PxLog.Warn(log);
                        break;
                    case 2:
                        PxLog.Error(log);
                        break;
                    case 3:
                        PxLog.Debug(log);
                        break;
                }
                PxLog.CallLogListener(topic, level, log);
            }
        };

        // Only the application context is kept, not the activity.
        g_applicationContext = new WeakReference<>(activity.getApplicationContext());


        // Cache folder is a pelronix subfolder of the app cache path; mkdir creates only that last
        // level.
        g_cachePath = PxUtil.getCachePath(GetApplicationContext()) + "/pelronix";
        File chacheFile = new File(g_cachePath);
        if (!chacheFile.exists()) {
            chacheFile.mkdir();
        }

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int nWidth = metrics.widthPixels;
        int nHeight = metrics.heightPixels;
        // Integer division truncates the ratio: a 480 dpi screen gives 480 / 72 = 6, and a 160 dpi
        // screen gives 2.
        g_dpiRatio = metrics.densityDpi / 72;

        PxInputSystem.Init(activity, coverKeyboard ? PxKeyboardType.Cover : PxKeyboardType.NoCover);
        // Native startup receives the loader and log listener, the canvas pointer, the cache path
        // and the full display size in pixels.
        int ret = PxEbdNative.PxNative_Startup(GetApplicationContext(), g_PxEbdNativeImp, PxCanvasMgr.Ptr(), g_cachePath, nWidth, nHeight);
        if (ret == 0) {
            // Ticks run on the main looper; the first tick is posted rather than run inline, so
            // StartUp returns before any tick happens.
            g_tickTimer = new Handler(Looper.getMainLooper());
            g_runnable = new Runnable() {
                @Override
                public void run() {
                    PxEmbeddedMgr.RunTick();
                }
            };

            g_tickTimer.post(g_runnable);

            g_bStartUp = true;
            g_pxEmbeddedType = PxEmbeddedType.PxEmbeddedNative;

            // Each native startup begins with an empty font map.
            g_customFontMap = new HashMap<>();
        } else if (ret == 1) {
            // Engine mode starts no tick loop and leaves g_bStartUp false, but ShutDown still
            // accepts this mode.
            g_pxEmbeddedType = PxEmbeddedType.PxEmbeddedEngine;
            PxLog.Debug("PxEmbeddedMgr has been StartUp by engine, Use Engine Render.");
        } else {
            g_pxEmbeddedType = PxEmbeddedType.PxEmbeddedError;
            PxLog.Error("PxEmbeddedMgr StartUp PxEbdNative.PxNative_Startup error ret:" + ret);
        }

        return ret;
    }

    public void OnPaused(Activity activity) {
        IsStartUp();
    }


    public void OnResumed(Activity activity) {
        IsStartUp();
    }

    public void OnStarted(Activity activity) {
        IsStartUp();
    }


    public void OnStopped(Activity activity) {
        IsStartUp();
    }

    /**
     * Returns the native version string, or an empty string with a warning when not started, which
     * includes engine mode.
     */
    public static String Version() {
        if (IsStartUp()) {
            return PxEbdNative.nativeVersion();
        } else {
            PxLog.Warn("PxEmbeddedMgr Get Version error not startup");
            return "";
        }
    }

    /**
     * Returns -3 when the manager is neither natively started nor in engine mode, and otherwise
     * the native shutdown result. Script VMs are cleared first, while native is still up. Local
     * state (tick loop, canvas, input, fonts, listener, logging hooks) is reset only when native
     * shutdown returns 0, so after a failure the manager stays started and a later call passes the
     * check again.
     */
    public static int ShutDown() {
        if (!IsStartUp() && g_pxEmbeddedType != PxEmbeddedType.PxEmbeddedEngine) {
            PxLog.Warn("PxEmbeddedMgr IsStartUp error not startup !!!!!!!!!!!!!!!!!!!!");
            return -3;
        }

        PxEmbdScriptVM.ClearVM();

        // The meta VM is destroyed and set to null so that getMetaVM builds a fresh one after a
        // restart.
        if(g_pxMetaVM != null) {
            g_pxMetaVM.Destroy();
            g_pxMetaVM = null;
        }

        int ret = PxEbdNative.PxNative_Shutdown();
        if (ret == 0) {
            if (g_tickTimer != null) {
                g_tickTimer.removeCallbacks(g_runnable);
                g_runnable = null;
                g_tickTimer = null;
            }
            PxCanvasMgr.Destroy();
            PxInputSystem.UnInit();
            g_customFontMap.clear();
            g_PxEbdNativeImp = null;
            g_bStartUp = false;
            g_pxEmbeddedType = PxEmbeddedType.PxEmbeddedError;
            PxLog.SetLogDelegate(null);
            PxLog.ClearListener();
        } else {
            PxLog.Error("PxEmbeddedMgr ShutDown PxEbdNative.PxNative_Startup error ret:" + ret);
        }
        return ret;
    }


    public static boolean IsStartUp() {
        return g_bStartUp;
    }

    /**
     * These factories only call the constructors and do not check IsStartUp.
     */
    public static PxEmbdScriptVM CreatePxVM(PxEbdScriptVMListener pxEbdScriptVMListener) {
        return new PxEmbdScriptVM(pxEbdScriptVMListener);
    }

    public static PxView CreatePxView(Context context, int x, int y) {
        return new PxView(context, x, y);
    }

    public static PxViewHD CreatePxViewHD(Context context, int x, int y) {
        return new PxViewHD(context, x, y);
    }

    public static Context GetApplicationContext() {
        return null == g_applicationContext ? null : g_applicationContext.get();
    }

    /**
     * Null until the first StartUp; ShutDown does not reset it.
     */
    public static String GetCachePath() {
        return g_cachePath;
    }

    public static void SetActivity(Activity activity) {
        PxInputSystem.ResetActivity(activity);
    }

    /**
     * Returns the truncated whole-number ratio computed in StartUp, widened to float, or 0 before
     * startup.
     */
    public static float GetDPIRatio() {
        return g_dpiRatio;
    }

    /**
     * The three Engine methods pass straight to native without an IsStartUp check and return its
     * result code.
     */
    public static int EngineClosePage(int nViewId) {
        return PxEbdNative.nativeEngineClosePage(nViewId);
    }

    public static int EnginePostMessage(int nViewId, String msg) {
        return PxEbdNative.nativeEnginePostMessage(nViewId, msg);
    }

    public static int EngineOpenPage(int nViewId, String appId, String webUrl, String param, String pageName, String query) {
        return PxEbdNative.nativeEngineOpenPage(nViewId, appId, webUrl, param, pageName, query);
    }

    /**
     * Alias-to-path record of fonts added by path, read by HasCustomFont and SetDefaultFont; fonts
     * added by buffer are not recorded. Writes come only from the main thread, because the add
     * methods return -2 on any other thread.
     */
    private static Map<String, String> g_customFontMap = new HashMap<>();

    /**
     * Works only on the main thread and returns -2 elsewhere. The alias is recorded before the
     * native call, so it stays in the map even if native rejects the font, and a repeated alias
     * overwrites the earlier path.
     */
    public static int AddFontByPath(int viewid, String alias, String szFontFilePath, boolean bAppletFont) {
        if (!PxEbdNative.IsInMainThread()) {
            PxLog.Error("AddFontByPath must cal InMainThread");
            return -2;
        }

        g_customFontMap.put(alias, szFontFilePath);
        return PxEbdNative.PxNative_AddFontByPath(viewid, alias, szFontFilePath, bAppletFont);
    }

    /**
     * Same as AddFontByPath with view id 0, which is also the id that SetDefaultFont(alias)
     * targets.
     */
    public static int AddNativeFontByPath(String alias, String szFontFilePath, boolean bAppletFont) {
        if (!PxEbdNative.IsInMainThread()) {
            PxLog.Error("AddNativeFontByPath must cal InMainThread");
            return -2;
        }

        g_customFontMap.put(alias, szFontFilePath);
        return PxEbdNative.PxNative_AddFontByPath(0, alias, szFontFilePath, bAppletFont);
    }

    public static boolean HasCustomFont(String alias) {
        if (g_customFontMap == null) {
            return false;
        }
        return g_customFontMap.containsKey(alias);
    }

    /**
     * Returns null for an alias that was never added by path.
     */
    public static String GetCustomFontPath(String alias) {
        return g_customFontMap.get(alias);
    }

    /**
     * Stays empty until SetDefaultFont(alias) names a font that was added by path.
     */
    private static String g_defaultFontPath = "";

    public static String GetDefaultFontPath() {
        return g_defaultFontPath;
    }

    /**
     * Works only on the main thread and returns -2 elsewhere. An alias that was not added by path
     * leaves g_defaultFontPath unchanged but is still sent to native for view 0. Example: after
     * AddNativeFontByPath("t", "/f/t.ttf", false), SetDefaultFont("t") sets the default path to
     * "/f/t.ttf".
     */
    public static int SetDefaultFont(String alias) {
        if (!PxEbdNative.IsInMainThread()) {
            PxLog.Error("SetDefautFont must cal InMainThread");
            return -2;
        }
        if (HasCustomFont(alias)) {
            g_defaultFontPath = g_customFontMap.get(alias);
        }
        return PxEbdNative.PxNative_SetDefaultFont(0, alias);
    }

    /**
     * Per-view variant that has no main-thread check and does not change g_defaultFontPath.
     */
    public static int SetDefaultFont(int viewid, String alias) {
        return PxEbdNative.PxNative_SetDefaultFont(viewid, alias);
    }

    /**
     * Works only on the main thread and returns -2 elsewhere; buffer fonts are not entered in
     * g_customFontMap, so HasCustomFont reports false for them.
     */
    public static int AddFontByBuffer(int viewid, String alias, byte[] fontBuffer) {
        if (!PxEbdNative.IsInMainThread()) {
            PxLog.Error("AddFontByBuffer must cal InMainThread");
            return -2;
        }

        return PxEbdNative.PxNative_AddFontByBuffer(viewid, alias, fontBuffer);
    }

    public static int AddNativeFontByBuffer(String alias, byte[] fontBuffer) {
        if (!PxEbdNative.IsInMainThread()) {
            PxLog.Error("AddNativeFontByBuffer must cal InMainThread");
            return -2;
        }

        PxLog.Error("AddNativeFontByPath to do");
        return -1;
    }

    /**
     * Works only on the main thread and returns null elsewhere; otherwise it returns the native
     * config string.
     */
    public static String LoadAppletConfig(String appid, String versionInfo) {
        if (!PxEbdNative.IsInMainThread()) {
            PxLog.Error("SetDefautFont must cal InMainThread");
            return null;
        }

        return PxEbdNative.PxNative_LoadAppletConfig(appid, versionInfo);
    }

    /**
     * Returns null when not natively started or when the meta VM cannot be created; otherwise it
     * returns the VM's reply to the message type within aTimeout. If the VM does not exist yet, it
     * is built here with a null listener.
     */
    public static String HotUpdate(String type,int aTimeout){
        String ret =null;
        if (IsStartUp()) {
            PxEmbdScriptVM pxEmbdScriptVM = getMetaVM(null);
            if (pxEmbdScriptVM != null) {
                ret = pxEmbdScriptVM.SendMessage(type, aTimeout);
            }
        } else {
            PxLog.Error("not startup!!!");
        }
        return ret;
    }

    /**
     * Created lazily, shared by all callers, and reset by ShutDown.
     */
    private static PxEmbdScriptVM g_pxMetaVM = null;
    /**
     * Builds the VM on first use: it runs the loader entry script from assets, then needs the
     * reply "ok" to a "ready" message within 5000. Any other reply destroys the VM and returns
     * null, so a later call tries again. The listener argument matters only on the call that
     * creates the VM.
     */
    public static PxEmbdScriptVM getMetaVM(PxEbdScriptVMListener pxEbdScriptVMListener){
        if(g_pxMetaVM == null){
            g_pxMetaVM = new PxEmbdScriptVM(pxEbdScriptVMListener);
            g_pxMetaVM.DoFile("asset://metaJs/applet_loader_entrance");
            String ret = g_pxMetaVM.SendMessage("ready", 5000);
            if(!ret.equals("ok")){
                g_pxMetaVM.Destroy();
                g_pxMetaVM = null;
                PxLog.Error("Create MetaVM failed " + ret);
            }
        }
        return g_pxMetaVM;
    }

}
