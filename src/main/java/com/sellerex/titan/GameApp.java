/*
 * Runs the game in one full-screen activity that builds a GL surface view and relays lifecycle,
 * input, surface, display and configuration events through thin static wrappers around A, keeping
 * itself in a static instance for the static helpers. onCreate leads into finishOnCreate, which
 * calls createGameMain only when TitanApplication reports native libraries loaded and otherwise
 * shows a reinstall dialog. Local notifications sit in the parallel pendingAlarms and
 * pendingAlarmTimes vectors while the game runs. onStop hands the future ones to AlarmManager and
 * saves them as JSON, and handleResume cancels those alarms again. Safe-area margins come from
 * cutout insets or vendor notch queries, scaled by the view.
 */
package com.sellerex.titan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.uqm.crashsight.crashreport.CrashReport;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import ll.A;

import org.fmod.FMOD;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses choose the alarm receiver and app name through the constructors and can override
 * hooks such as createPurchaseManager, checkDeviceIntegrity, useImmersiveMode and the empty
 * account methods near the end.
 */
public class GameApp extends Activity
{
    /**
     * Ten logout reason codes numbered 0 through 9 in declaration order. Nothing in this class
     * reads them; setTencentLoggedOut takes a plain int reason and passes it straight to A.l.
     */
    public static final int LOG_OUT_REASON_UNKNOWN = 0;
    public static final int LOG_OUT_REASON_USER = 1;
    public static final int LOG_OUT_REASON_AUTH_EXPIRED = 2;
    public static final int LOG_OUT_REASON_SWITCH_USER = 3;
    public static final int LOG_OUT_REASON_LOGIN_TIMEOUT = 4;
    public static final int LOG_OUT_REASON_NOT_IN_WHITE_LIST = 5;
    public static final int LOG_OUT_REASON_ANTI_ADDICTION = 6;
    public static final int LOG_OUT_REASON_CANCEL_QQ_AUTH = 7;
    public static final int LOG_OUT_REASON_CANCEL_WECHAT_AUTH = 8;
    public static final int LOG_OUT_REASON_DENY_WECHAT_AUTH = 9;

    /**
     * Captured from getRequestedOrientation during onCreate and used for the Android 6.0
     * orientation re-request just below that.
     */
    public int requestedOrientation;
    /**
     * Null until finishOnCreate builds the game view or showReinstallDialog builds a bare host
     * view. setSystemUiVisibility, runOnView and onNewIntent skip their work while it is null.
     */
    public GL2JNISurfaceView m_view;
    public DisplayManager.DisplayListener displayListener = null;
    /**
     * Filled from the launch intent at the end of onCreate, which leaves it null when the intent
     * carries no data URI. setDeepLinkURL can overwrite it.
     */
    public String m_deeplinkURL = "";
    /**
     * These four hold margins before the view's scale is applied. setScaledSafeMargins multiplies
     * them by the view's scale on every send, so they must stay unscaled here.
     */
    public int rawSafeMarginLeft = 0;
    public int rawSafeMarginRight = 0;
    public int rawSafeMarginTop = 0;
    public int rawSafeMarginBottom = 0;
    public String mGooglePlayClientID = "";
    /**
     * Set in onCreate. Most static helpers below read it without a null check, so they need an
     * activity to have been created first.
     */
    public static GameApp instance;
    public String appName = "this game";
    public Bundle bundle;
    /**
     * A value of -1 means no resource id was given, and onCreate then falls back to appName or the
     * "app_name" string resource.
     */
    public final int appNameResourceId;

    public static QuagoManager quago;

    /**
     * Seeded once per process with the current time in whole seconds. createNotification
     * pre-increments it, so a counter starting at 1,700,000,000 hands out 1,700,000,001 first.
     */
    public static int notificationIdCounter = (int) (System.currentTimeMillis() / 1000);
    /**
     * Created only below Android Q with WIFI_MODE_FULL. handleResume acquires it and onStop
     * releases it.
     */
    public WifiManager.WifiLock wifiLock;
    /**
     * Created only on Q and later. Only acquireWifiLock takes it; onStop and releaseWifiLock
     * release it.
     */
    public WifiManager.WifiLock lowLatencyWifiLock;
    /**
     * Comes from createPurchaseManager, which returns null in this class. Every use below checks
     * for null first.
     */
    public PurchaseManager purchaseManager;

    /**
     * Single-bit values, 1, 2, 4 and 8, so several orientations fit in one mask. For example,
     * portrait plus landscape-left is 0x05.
     */
    public static final int ScreenOrientation_Portrait             = 0x01;
    public static final int ScreenOrientation_PortraitUpsideDown   = 0x02;
    public static final int ScreenOrientation_LandscapeLeft        = 0x04;
    public static final int ScreenOrientation_LandscapeRight       = 0x08;

    /**
     * Parallel lists: index i of pendingAlarms (a PendingAlarm) matches index i of
     * pendingAlarmTimes (a Long epoch time in milliseconds). Every add, remove and clear below
     * changes both while holding the pendingAlarms monitor, which keeps the indexes aligned.
     */
    public static final Vector pendingAlarms = new Vector();
    public static final Vector pendingAlarmTimes = new Vector();
    public AlarmManager alarmManager;
    /**
     * Plain preferences file "localPrefs-plain", opened in finishOnCreate. Its
     * "localNotifications" key holds a JSON array of saved notifications and is removed when none
     * are pending.
     */
    public SharedPreferences preferencesTitan = null;
    /**
     * Set false in onStart and true in onStop. queuePushNotificationValueUpdate reads it through
     * isStopped.
     */
    public boolean stopped;
    public boolean paused;
    public boolean finishCalled;
    public boolean finishOnCreateCalled;
    /**
     * lostFocus mirrors the last window focus change. When onStart finds it true, it sets
     * doResumeWhenFocus instead of resuming, and handleFocusGained runs the deferred handleResume
     * later.
     */
    public boolean lostFocus;
    public boolean doResumeWhenFocus;
    public boolean firstStart = true;
    /**
     * Collects stack traces and warnings from debuggerException and debuggerWarning. Vector
     * methods are synchronized, so adds from several threads do not corrupt it.
     */
    public final Vector debuggerExceptions = new Vector();
    /**
     * Target class of every notification broadcast intent built in
     * createPendingAlarmForNotification.
     */
    public final Class timeAlarmClass;
    /**
     * Static, so InitCrashSight runs its setup at most once per process, not once per activity.
     */
    public static Boolean isInit = false;

    /**
     * securePreferencesOld is the "storage" store keyed by getGameDataKey and backs storeKeyValue
     * and getKeyValue. securePreferencesTitan is opened only while migrating notification data in
     * finishOnCreate.
     */
    public SecurePreferences securePreferencesOld;
    public SecurePreferences securePreferencesTitan;
    /**
     * Created lazily on the first addActivityEventListener; it stays null until then.
     */
    public Vector mActivityEventListeners;

    public static GameApp getInstance() { return instance; }

    /**
     * One local notification: the broadcast PendingIntent that shows it, plus the fields that
     * onStop writes back to JSON so the alarm can be rebuilt and cancelled later.
     */
    public static class PendingAlarm
    {
        public int color;
        public PendingIntent pendingIntent;
        public String userId = "";
        public String message = "";
        public String title = "";
        public String sound = "";
        public String imageURL = "";
        public int notifId;
        public String channelId = "";
        public String channelName = "";
        public String channelDescription = "";

        /**
         * The private constructor keeps creation inside this class, in
         * createPendingAlarmForNotification.
         */
        private PendingAlarm() {}
    }

    /**
     * Uses TimeAlarm as the receiver and no app-name resource id, so onCreate reads the "app_name"
     * string resource.
     */
    public GameApp() {
        this(TimeAlarm.class, null);
    }

    public GameApp(int appNameResourceId, Class timeAlarmClass) {
        this(appNameResourceId, timeAlarmClass, null);
    }

    public GameApp(int appNameResourceId, Class timeAlarmClass, Class nativeUtilsClass)
    {
        this.appNameResourceId = appNameResourceId;
        this.timeAlarmClass = timeAlarmClass;
    }

    public GameApp(Class timeAlarmClass, Class nativeUtilsClass) {
        this(-1, timeAlarmClass, nativeUtilsClass);
    }
    
    @Deprecated
    public GameApp(String appName, Class timeAlarmClass) {
        this(appName, timeAlarmClass, null);
    }

    /**
     * Sets appName after chaining. onCreate keeps this value unless it is null, empty or equal to
     * the default "this game".
     */
    @Deprecated
    public GameApp(String appName, Class timeAlarmClass, Class nativeUtilsClass) {
        this(-1, timeAlarmClass, nativeUtilsClass);
        this.appName = appName;
    }

    /**
     * mainHandler is created in onCreate, so this needs the activity created. The posted call then
     * runs on the main looper regardless of the calling thread.
     */
    public void runInUiThreadFromCpp(final long functionAsNumber) {
        mainHandler.post(new Runnable() {
            public void run() {
                nRunFromUiThread(functionAsNumber);
            }
        });
    }

    public Handler mainHandler;

    /**
     * Passes the storage paths, free space, screen size and densities gathered in finishOnCreate
     * to A.a. The returned string goes to createPurchaseManager.
     */
    public final String createGameMain(AssetManager assetManager, String dataDir, String cacheDir, String deviceId, long fsBytesFree, int screenWidth, int screenHeight, int dpi, float dpix, float dpiy, int finalAppStore, int additionalConfigFlags, Activity activity) {
        return A.a(assetManager, dataDir, cacheDir, deviceId, fsBytesFree, screenWidth, screenHeight, dpi, dpix, dpiy, finalAppStore, additionalConfigFlags, activity);
    }

    public static void logDebuggerException(String debuggerExceptionString) {
        A.b(debuggerExceptionString);
    }

    /**
     * Both go through A.d and differ only in the selector, 0 or 1. onBackPressed finishes the
     * activity when backButtonPressed returns false.
     */
    public final boolean backButtonPressed() {
        return A.d(0);
    }

    public boolean isScreenResizeSupported() {
        return A.d(1);
    }

    public static int getAllowedScreenRotations() {
        return A.e();
    }

    public static void deinit() {
        A.f();
    }

    public static void dialogDismissed(int dialogId, int buttonIndex) {
        A.g(dialogId, buttonIndex);
    }

    public static void nOnTouchEvent(int action, int pointerID, int pointX, int pointY) {
        A.h(action, pointerID, pointX, pointY);
    }

    // Keyboard key events forwarded to native code
    public static void nOnKeyDownEvent(int keyCode, int unicodeKey)  { A.ae(keyCode, unicodeKey); }
    public static void nOnKeyUpEvent(int keyCode, int unicodeKey)  { A.af(keyCode, unicodeKey); }

    public static void setPushNotificationValues(int errorCode, String id, String errorDescription) {
        A.i(errorCode, id, errorDescription);
    }

    public static void handleDeeplinkURL(String url) {
        A.j(url);
    }

    public static void setTencentLogin(String accessToken, String openId, int expirationTime) {
        A.k(accessToken, openId, expirationTime);
    }

    public static void setTencentLoggedOut(int reason) {
        A.l(reason);
    }

    public static void setTencentWaiting(boolean waiting) {
        A.m(waiting);
    }

    public static void setTencentDiffLogin() {
        A.n();
    }

    public static void setTencentUserInfo(String szResult) {
        A.o(szResult);
    }

    public static void setTencentShareResult(int err) { A.p(err); }

    public static void setTencentLaunchParameter(String type, int subtype, String launchParameter) {
        A.q(type, subtype, launchParameter);
    }

    public static void setSafeMargins(int insetBottom, int insetTop, int insetLeft, int insetRight) {
        A.r(insetBottom, insetTop, insetLeft, insetRight);
    }

    /**
     * Values are truncated toward zero after scaling. For example, a raw top margin of 100 with
     * scaleY 0.5 sends 50. Note the argument order: bottom, top, left, right.
     */
    public void setScaledSafeMargins() {
        float scaleX = getView().getScaleX();
        float scaleY = getView().getScaleY();
        setSafeMargins((int)(rawSafeMarginBottom * scaleY), (int)(rawSafeMarginTop * scaleY),
                (int)(rawSafeMarginLeft * scaleX), (int)(rawSafeMarginRight * scaleX));
    }

    public static void setDeviceVerificationResult(boolean isRooted, boolean isChecked, String info) {
        A.s(isRooted, isChecked, info);
    }

    // Activity lifecycle notifications forwarded to native code
    public void nOnCreate() { A.t(0); }
    public void nOnStart() { A.t(1); }
    public void nOnRestart() { A.t(2);}
    public void nOnResume() { A.t(3); }
    public final void nOnWindowFocusChanged(boolean hasFocus) { A.v(hasFocus); }
    public void nOnPause() { A.t(4); }
    public void nOnStop() { A.t(5); }
    public void nOnDestroy() { A.t(6); }

    public final void nOnActivityResult(int requestCode, int resultCode, Intent data) { A.w(requestCode, resultCode, data); }

    public final void nOnConfigurationChanged(Configuration config) { A.x(config); }

    /**
     * All three surface events share A.y. Creation passes a 0 by 0 size and destruction passes -1
     * by -1, which sets them apart from the sizes passed on change.
     */
    public static void nOnSurfaceCreated(Surface surface) { A.y(surface, 0, 0); }
    public static void nOnSurfaceChanged(Surface surface, int width, int height) { A.y(surface, width, height); }
    public static void nOnSurfaceDestroyed(Surface surface) { A.y(surface, -1, -1); }

    public final void nRunFromUiThread(long functionAsNumber) { A.c(functionAsNumber); }
    public static void nOnDisplayAdded(int id) { A.u(0, id); }
    public static void nOnDisplayRemoved(int id) { A.u(1, id); }
    public static void nOnDisplayChanged(int id) { A.u(2, id); }

    public static void nSetKunlunSwitchAccountRequested() { A.t(7); }

    /**
     * Looks the class up by name and calls its static methods; for a static method the receiver
     * passed to invoke is ignored. The result is true only when loadNativeModules returns
     * Boolean.TRUE. A missing class or method, or an exception thrown inside either call, gives
     * false.
     */
    public boolean initNovaSdk() {
        try {
            // Use Reflection to connect NovaNative initialize
            Class nova = Class.forName("com.linecorp.nova.android.NovaNative");
            nova.getMethod("setActivity", Activity.class).invoke(nova, this);
            Object isLoaded = nova.getMethod("loadNativeModules").invoke(nova);
            if (isLoaded == Boolean.TRUE) {
                return true;
            }
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (NoSuchMethodException e) {
        }
        return false;
    }

    /**
     * Guarded by its own monitor in add, remove and the snapshot taken in onActivityResult.
     */
    public final List activityResultListeners = new ArrayList();

    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public void addActivityResultListener(OnActivityResultListener listener) {
        synchronized (activityResultListeners) {
            activityResultListeners.add(listener);
        }
    }

    public void removeActivityResultListener(OnActivityResultListener listener) {
        synchronized (activityResultListeners) {
            activityResultListeners.remove(listener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List listeners;
        // The copy lets a listener remove itself during the loop, as the store page listener does,
        // without disturbing the iteration.
        synchronized (activityResultListeners) {
            listeners = new ArrayList(activityResultListeners);
        }

        for (Object listener : listeners) {
            ((OnActivityResultListener) listener).onActivityResult(requestCode, resultCode, data);
        }

        // Listeners always run, but the result goes on to nOnActivityResult only when native
        // libraries are loaded.
        if (isNativeLibraryLoaded()) {
            nOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Purchase and HTTP managers update first, then the keyboard height is polled.
     * updateKeyboardHeight relies on being called repeatedly to pace its measurements.
     */
    public void beforeLogicCallback() {
        PurchaseManager pm = getPurchaseManager();
        if (pm != null) {
            pm.updateBeforeFrame();
        }
        NativeHTTPClientManager.getInstance().updateBeforeFrame();
        updateKeyboardHeight();
    }

    /**
     * updateKeyboardSize is written on the main thread by keyboardHeightRunnable and read by
     * updateKeyboardHeight. prevKeyboardSize starts as NaN, and NaN never equals any float, so the
     * first measurement is always reported, even 0.
     */
    public float updateKeyboardSize;
    public float prevKeyboardSize = Float.NaN;
    public int keyboardUpdateCounter = 0;

    /**
     * Held only by keyboardHeightRunnable. tryLock makes a run skip its measurement instead of
     * waiting when the lock is taken.
     */
    public ReentrantLock lock = new ReentrantLock();

    public final Runnable keyboardHeightRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(lock.tryLock()) {
                updateKeyboardSize = VirtualKeyboardHandler.getKeyboardSize(m_view.getHeight());
                lock.unlock();
            }
        }
    };

    /**
     * While the keyboard shows, a measurement is posted only when the counter is 0. The counter
     * steps 0, 1, 2, 3 and wraps at 4, so one post goes out every fourth call. A size is reported
     * only when it differs from the last one reported. Once hidden, a single 0 is reported if the
     * last measured size was nonzero, and all state resets.
     */
    public final void updateKeyboardHeight()
    {
        if(VirtualKeyboardHandler.keyboardShowing) {
            if(keyboardUpdateCounter == 0) {
                new Handler(getMainLooper()).post(keyboardHeightRunnable);
            }

            keyboardUpdateCounter++;
            if(keyboardUpdateCounter == 4) {
                keyboardUpdateCounter = 0;
            }

            if(updateKeyboardSize != prevKeyboardSize) {
                prevKeyboardSize = updateKeyboardSize;
                VirtualKeyboardHandler.keyboardSizeChanged(updateKeyboardSize, 0);
            }
        } else {
            if(updateKeyboardSize != 0.0f) {
                VirtualKeyboardHandler.keyboardSizeChanged(0, 0);
            }
            prevKeyboardSize = updateKeyboardSize = 0;
            keyboardUpdateCounter = 0;
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (isNativeLibraryLoaded()) {
            nOnTrimMemory(level);
        }
    }

    public PurchaseManager getPurchaseManager()
    {
        return purchaseManager;
    }

    public Bundle getBundle()
    {
        return bundle;
    }

    /**
     * Locale.ENGLISH keeps the result the same whatever the device locale; for example,
     * "com.example.game" becomes "COM.EXAMPLE.GAME" even under a Turkish locale.
     */
    public static String getGameDataKey(Context context) {
        return context.getPackageName().toUpperCase(Locale.ENGLISH);
    }

    public boolean isStopped()
    {
        return stopped;
    }

    /**
     * Returns an empty string when no string resource has that name.
     */
    public String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        if (resId == 0) {
            return "";
        }
        return getString(resId);
    }

    /**
     * A missing resource gives 0, which callers cannot tell apart from a resource whose value is
     * 0.
     */
    public int getIntegerResourceByName(String aString) {
        String packageName = getPackageName();
        Resources resources = getResources();
        int resId = resources.getIdentifier(aString, "integer", packageName);
        if (resId == 0) {
            return 0;
        }
        return resources.getInteger(resId);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // Registered on the application, so the callbacks also see events from other activities of
        // the process. onDestroy unregisters them.
        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        super.onCreate(bundle);

        // instance and mainHandler are set right after super.onCreate, because the later steps and
        // every static helper depend on them.
        instance = this;
        mainHandler = new Handler(getMainLooper());
        quago = new QuagoManager(this);
        ApplicationUtil.requestAdvertiserInfoOnNewThread();

        mGooglePlayClientID = getStringResourceByName("googleplay_clientid");

        // A resource id wins. Otherwise a null, empty or default name is replaced by the
        // "app_name" string resource, with "this game" as the last fallback.
        if (appNameResourceId != -1) {
            appName = getResources().getString(appNameResourceId);
        } else if (appName == null || appName.isEmpty() || appName.equals("this game")) {
            appName = getStringResourceByName("app_name");
            if (appName.isEmpty()) {
                appName = "this game";
            }
        }

        // Fragments restored from a saved state exist once super.onCreate has run, so a restored
        // "NativeDialog" fragment is found here and told to dismiss itself.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag("NativeDialog");
            if (fragment instanceof NativeDialogManager) {
                ((NativeDialogManager)fragment).startupDismiss();
            }
        }
        this.bundle = bundle;

        final int SDK_INT = Build.VERSION.SDK_INT;
        // Below Q a full-mode lock is created (but not acquired) and a reconnect is attempted with
        // any error ignored. On Q and later only the low-latency lock is created.
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(SDK_INT < Build.VERSION_CODES.Q) {
            if(wm != null) {
                wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, getPackageName());
                try {
                    wm.reconnect();
                } catch (Exception ignored) {
                }
            }
        }
        else {
            if (wm != null) {
                lowLatencyWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, getPackageName());
            }
        }
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On P and later, short-edges cutout mode lets the window draw into the cutout area.
        // applySafeMargins then reports the covered edges.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        requestedOrientation = getRequestedOrientation();

        // On Android 6.0 with a requested sensor-portrait orientation, the orientation is switched
        // to sensor landscape and then back. This makes the original request apply again.
        if("6.0".equals(Build.VERSION.RELEASE) && (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)) {
            // re-apply the requested orientation on Android 6.0
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setRequestedOrientation(requestedOrientation);
        }
        // finishOnCreate builds the game or the reinstall dialog. Without native libraries,
        // onCreate stops here, so backgroundObserver is never registered and no deep link is read.
        finishOnCreate();
        if( !isNativeLibraryLoaded() ) {
            return;
        }
        getApplication().registerActivityLifecycleCallbacks(backgroundObserver);
        // The launch deep link is stored for getDeepLinkURL(); handleDeeplinkURL is called only
        // for later intents, in onNewIntent.
        m_deeplinkURL = getDeepLinkURL(getIntent());
    }

    /**
     * Checks whether a feature is listed in BuildConfig.EnabledFeatures.
     *
     * @param feature name of the feature
     * @return true if the feature is listed, false otherwise or if the field is missing
     */
    public static boolean isFeatureEnabled(String feature) {
        // getField throws when the field is absent. That exception, a null value and a value that
        // is not a list all land in the catch and give false.
        try {
            BuildConfig.class.getField("EnabledFeatures"); // Check if EnabledFeatures exists in BuildConfig
            // Get values from BuildConfig
            ArrayList<String> features = (ArrayList<String>) ReflectionUtils.getStaticFieldValue("com.sellerex.titan.BuildConfig", "EnabledFeatures");
            return features.contains(feature);
        } catch (Exception e) { // EnabledFeatures does not exist
            return false;
        }
    }

    /**
     * requestFinish does nothing when this instance has already asked to finish, but the relaunch
     * with the current intent is still started.
     */
    public static void reloadApp(){
        GameApp app = getInstance();
        app.requestFinish();
        app.startActivity(app.getIntent());
    }

    public static void testDeviceIntegrity(byte[] nonceBuffer) {
        if (getInstance() != null) {
            getInstance().checkDeviceIntegrity(nonceBuffer);
        }
    }

    /**
     * Empty here; testDeviceIntegrity calls it on the live instance, and subclasses can override
     * it.
     */
    public void checkDeviceIntegrity(byte[] nonceBuffer) {
    }

    /**
     * Guarded by finishOnCreateCalled, so a second call returns at once.
     */
    public void finishOnCreate() {
        if (finishOnCreateCalled) {
            return;
        }
        finishOnCreateCalled = true;

        Context applicationContext = getApplicationContext();
        String pkgPath = applicationContext.getApplicationInfo().dataDir;

        String cachePath = applicationContext.getCacheDir().getAbsolutePath();
        String bestDeviceCacheDir = "";
        long fsBytesFree = 0;
        {
            String bestExtCacheDir = getBestCacheDir(this);
            if (bestExtCacheDir != null) {
                fsBytesFree = getAvailableFSBytes(bestExtCacheDir);
                if (fsBytesFree > 0) {
                    bestDeviceCacheDir = bestExtCacheDir;
                }
            }
        }

        String gameDataKey = getGameDataKey(this);
        securePreferencesOld = new SecurePreferences(this, "storage", gameDataKey, true);

        String titan = gameDataKey + "titan";

        // One-time migration: notification data moves from the encrypted "localPrefs" store, keyed
        // by the game data key plus "titan", into the plain file and is removed from the encrypted
        // store. Once the plain key holds data, the encrypted store is no longer opened.
        preferencesTitan = getSharedPreferences("localPrefs-plain", MODE_PRIVATE);
        if( preferencesTitan != null && preferencesTitan.getString("localNotifications", "").isEmpty() ) {
            securePreferencesTitan = new SecurePreferences(this, "localPrefs", titan, true);
            String pushNotificationData = securePreferencesTitan.getString("localNotifications");
            if( !pushNotificationData.isEmpty() ) {
                preferencesTitan.edit().putString("localNotifications", pushNotificationData).apply();
                securePreferencesTitan.removeValue("localNotifications");
            }
        }

        // Without native libraries, only the reinstall dialog is set up: no audio, game, view
        // setup or margins.
        if (!TitanApplication.nativeLibrariesLoaded) {
            showReinstallDialog(applicationContext);
            return;
        }

        // The audio and HTTP singletons are set up before createGameMain, and the view is built
        // after it.
        FMOD.init(this);
        NativeHTTPClientManager.getInstance(); // Initialise the http manager

        HelpshiftTitan.getNotificationCount();

        // densityDpi is the density bucket, while xdpi and ydpi are the physical pixels per inch;
        // both kinds are passed on.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int dpi = outMetrics.densityDpi;

        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        int finalAppStore = getFinalAppStore();

        // The game is created before any surface view exists. The purchase manager is built from
        // the string it returns.
        String awesomeString = createGameMain(applicationContext.getAssets(), pkgPath, cachePath, bestDeviceCacheDir, fsBytesFree, screenWidth, screenHeight, dpi, outMetrics.xdpi, outMetrics.ydpi, finalAppStore, 0, this);
        this.purchaseManager = createPurchaseManager(awesomeString);
        m_view = new GL2JNISurfaceView(applicationContext);
        m_view.setFocusable(true);
        m_view.setFocusableInTouchMode(true);
        // The view must be content before applySafeMargins, which installs an insets listener on
        // it and reads its scale.
        setContentView(m_view);
        setSystemUiVisibility();
        applySafeMargins();

        if( !isNativeLibraryLoaded() ) {
            return;
        }
        // Reached only on the full startup path, after the view and margins are in place.
        nOnCreate();
    }

    /**
     * The "sc_manifest_package_name" string resource, when non-empty, replaces the app package.
     * For example, "com.x.y" gives "com.x.y.BuildConfig".
     */
    public final String getBuildConfigClassName() {
        String scManifestPackageName = getStringResourceByName("sc_manifest_package_name");
        if (scManifestPackageName.isEmpty()) {
            return getPackageName() + ".BuildConfig";
        }

        return scManifestPackageName + ".BuildConfig";
    }

    /**
     * Reads a public static field; the object argument is ignored for static fields. Any failure
     * returns null, which cannot be told apart from a field holding null.
     */
    public Object getBuildConfigFromGame(String key) {
        try {
            Class buildConfigObject = Class.forName(getBuildConfigClassName());
            Field field = buildConfigObject.getField(key);
            return field.get(buildConfigObject);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Judges orientation from the rotation relative to the device's natural orientation, not from
     * width and height.
     */
    public boolean isPortrait() {
       WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
       int rotation = wm.getDefaultDisplay().getRotation();
       return (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
    }
    /**
     * Loaded through the app class loader by the vendor class name in the string. Any Throwable
     * leaves the default {0, 0}. applySafeMargins reads index 1 as the notch breadth.
     */
    public static int[] getHuaweiNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * Any failure, including the class being absent, yields false.
     */
    public static boolean hasHuaweiNotchInScreen(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * Three paths: P and later rely on cutout insets; otherwise a vendor notch query or system
     * feature supplies one breadth. When neither matches, the margins keep their current values
     * and nothing is sent from here.
     */
    public final void applySafeMargins()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            applyAndroidPSafeMargins();
        } else if (hasHuaweiNotchInScreen(getApplicationContext())) {
            int[] huaweiNotchSize = getHuaweiNotchSize(getApplicationContext());
            // The breadth goes on both opposite edges. For example, 80 in portrait gives top 80
            // and bottom 80 with left and right 0, and in landscape it gives left 80 and right 80.
            int notchBreadth = huaweiNotchSize[1];
            rawSafeMarginTop = isPortrait() ? notchBreadth : 0;
            rawSafeMarginBottom = isPortrait() ? notchBreadth : 0;
            rawSafeMarginRight = isPortrait() ? 0 : notchBreadth;
            rawSafeMarginLeft = isPortrait() ? 0 : notchBreadth;
            setScaledSafeMargins();
        } else {
            // OPPO devices with a notch report it as a system feature
            PackageManager packageManager = getApplicationContext().getPackageManager();
            boolean hasOppoNotch = packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            if (hasOppoNotch) {
                // Fixed breadth of 100 raw pixels, placed on edges the same way as in the branch
                // above.
                int oppoNotchBreadth = 100;
                rawSafeMarginTop = isPortrait() ? oppoNotchBreadth : 0;
                rawSafeMarginBottom = isPortrait() ? oppoNotchBreadth : 0;
                rawSafeMarginRight = isPortrait() ? 0 : oppoNotchBreadth;
                rawSafeMarginLeft = isPortrait() ? 0 : oppoNotchBreadth;
                setScaledSafeMargins();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    public final void applyAndroidPSafeMargins() {
        // Called on each insets dispatch. The update is posted through runOnView, so it runs later
        // on the view's thread instead of inside the dispatch. The insets are returned unconsumed
        // so normal handling continues.
        m_view.setOnApplyWindowInsetsListener(
                (View view, WindowInsets insets) -> {
                    final DisplayCutout displayCutout = insets.getDisplayCutout();

                    runOnView(() -> {
                                if (displayCutout != null) {
                                    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                                    int rotation = wm.getDefaultDisplay().getRotation();
                                    // Cutout insets are remapped by rotation: at 90 or 270 they
                                    // are copied straight; at 180 each edge takes the
                                    // opposite-axis inset, so top gets left and left gets bottom.
                                    // At 0 they shift the other way: a 90-pixel top inset becomes
                                    // rawSafeMarginLeft 90.
                                    if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                                        rawSafeMarginBottom = displayCutout.getSafeInsetBottom();
                                        rawSafeMarginTop = displayCutout.getSafeInsetTop();
                                        rawSafeMarginLeft = displayCutout.getSafeInsetLeft();
                                        rawSafeMarginRight = displayCutout.getSafeInsetRight();
                                    } else if (rotation == Surface.ROTATION_180) {
                                        rawSafeMarginBottom = displayCutout.getSafeInsetRight();
                                        rawSafeMarginTop = displayCutout.getSafeInsetLeft();
                                        rawSafeMarginLeft = displayCutout.getSafeInsetBottom();
                                        rawSafeMarginRight = displayCutout.getSafeInsetTop();
                                    } else {
                                        rawSafeMarginLeft = displayCutout.getSafeInsetTop();
                                        rawSafeMarginBottom = displayCutout.getSafeInsetLeft();
                                        rawSafeMarginRight = displayCutout.getSafeInsetBottom();
                                        rawSafeMarginTop = displayCutout.getSafeInsetRight();
                                    }
                                }
                                // Runs even when there is no cutout, so the previous raw margins
                                // are sent again at the current scale.
                                setScaledSafeMargins();
                            }
                    );
                    return insets;
                });
    }

    public String getDeepLinkURL(Intent intent)
    {
        // Returns null for a null intent or one without a data URI.
        if ( intent != null && intent.getData() != null ) {
            return intent.getData().toString();
        }
        return null;
    }

    public void addViewOnTop()
    {
        // setContentView replaces whatever content was set, putting the game view back on top; the
        // system UI flags are then applied again.
        setContentView(m_view);
        setSystemUiVisibility();
    }

    /**
     * -1 means not yet computed. setSystemUiVisibility fills it once from useImmersiveMode and
     * reuses it, so later overrides of useImmersiveMode are not picked up.
     */
    public int systemUIVisibilityParameters = -1;
    public boolean useImmersiveMode() {
        return true;
    }

    public void setSystemUiVisibility() {
        if(m_view == null) {
            return;
        }

        if(systemUIVisibilityParameters == -1) {
            if(GameApp.this.useImmersiveMode()) {
                // With sticky immersive mode, the bars reappear on a swipe and hide again on their
                // own. onKeyUp and focus gain reapply these flags.
                systemUIVisibilityParameters =
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            } else {
                systemUIVisibilityParameters = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
        }
        m_view.setSystemUiVisibility(systemUIVisibilityParameters);
    }

    public final void showReinstallDialog(Context context)
    {
        // A bare view is made just so the dialog has content and a view to post through; post runs
        // the runnable once the view is attached.
        m_view = new GL2JNISurfaceView(context);

        GameApp.this.setContentView(m_view);

        // Set a runnable to display UI to user
        m_view.post(new Runnable()
        {
            @Override
            public void run()
            {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Both buttons end in finish(). The negative button first opens this app's
                        // system details page.
                        if (which == DialogInterface.BUTTON_NEGATIVE)
                        {
                            // Open the app details settings so the user can uninstall
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", GameApp.getInstance().getPackageName(), null);
                            intent.setData(uri);
                            GameApp.this.startActivity(intent);
                        }

                        // shutdown application when OK or Uninstall is clicked
                        GameApp.this.finish();
                    }
                };

                // Every "{GAME}" in the resource text becomes appName; for example, an appName of
                // "Foo" turns "Play {GAME}" into "Play Foo".
                String msgReinstall = GameApp.this.getResources().getString(R.string.UnsatisfiedLinkErrorReinstallPromptKunlun).replace("{GAME}", GameApp.this.appName);

                // Build dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(GameApp.this);
                builder.setMessage(msgReinstall);
                builder.setPositiveButton("OK", dialogClickListener);

                // Give user the option to uninstall
                builder.setNegativeButton("Uninstall", dialogClickListener);
                // Not cancelable, so back or an outside tap cannot dismiss the dialog without a
                // choice.
                builder.setCancelable(false);

                // Start UI
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    public String setDeepLinkURL(String deeplinkURL)
    {
        // Returns the value just stored.
        m_deeplinkURL = deeplinkURL;
        return m_deeplinkURL;
    }

    public String getDeepLinkURL()
    {
        return m_deeplinkURL;
    }

    public void handleDeepLink(String deeplinkURL)
    {
        if (deeplinkURL != null)
        {
            handleDeeplinkURL(deeplinkURL);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls, such as the relaunch in reloadApp, see the new
        // intent.
        setIntent(intent);

        // Deeplink received when the game is already open (singleTop or singleTask)
        if (m_view != null && intent != null) {
            String deeplinkURL = getDeepLinkURL(intent);
            handleDeepLink(deeplinkURL);
        }
    }

    public GL2JNISurfaceView getView()
    {
        return m_view;
    }

    /**
     * nOnRestart is called before super.onRestart, unlike onStart, which calls super first.
     */
    @Override
    public void onRestart()
    {
        if( isNativeLibraryLoaded() ) {
            nOnRestart();
        }
        super.onRestart();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // When getFinalAppStore returns 2, AppUpdater.checkUpdate is called by name through
        // reflection with this activity.
        if (getFinalAppStore() == 2) {
            ReflectionUtils.callStaticMethod("com.sellerex.titan.AppUpdater", "checkUpdate", GameApp.class, this);
        }

        if (!isNativeLibraryLoaded()) {
            return;
        }

        stopped = false;

        // When focus was lost, the resume waits for handleFocusGained; otherwise it happens now.
        if (lostFocus) {
            doResumeWhenFocus = true;
        } else {
            doResumeWhenFocus = false;
            lostFocus = false;
            handleResume(false);
        }

        // Registered once per activity on the main looper. Display add, remove and change events
        // map to codes 0, 1 and 2 of A.u, and onDestroy unregisters the listener.
        if (displayListener == null) {
            displayListener = new DisplayManager.DisplayListener() {
                @Override
                public void onDisplayAdded(int displayId) {
                    GameApp.nOnDisplayAdded(displayId);
                }

                @Override
                public void onDisplayRemoved(int displayId) {
                    GameApp.nOnDisplayRemoved(displayId);
                }

                @Override
                public void onDisplayChanged(int displayId) {
                    GameApp.nOnDisplayChanged(displayId);
                }
            };

            DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            dm.registerDisplayListener(displayListener, new Handler(Looper.getMainLooper()));
        }

        nOnStart();
    }

    /**
     * The empty check avoids reading the clock and taking the lock when nothing is pending.
     */
    public void removeOutOfDateNotifications() {
        if(pendingAlarms.isEmpty()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        removeOutOfDateNotifications(currentTime);
    }

    public void removeOutOfDateNotifications(long currentTime) {
        synchronized (pendingAlarms) {
            // Walks backwards so that removing index i does not shift entries not yet visited. An
            // alarm whose time equals currentTime counts as out of date.
            for (int i = pendingAlarms.size(); --i >= 0; ) {
                if (currentTime >= (Long) pendingAlarmTimes.get(i)) {
                    pendingAlarms.remove(i);
                    pendingAlarmTimes.remove(i);
                }
            }
        }
    }

    /**
     * Purchase handling pauses before the native pause, and only when native libraries are loaded.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isNativeLibraryLoaded()) {
            return;
        }
        isFinishing();
        paused = true;
        PurchaseManager pm = purchaseManager;
        if (pm != null) {
            pm.onPause();
        }
        nOnPause();
    }

    /**
     * Every caller in this class passes false, which takes the cancel branch. The pre-Q lock is
     * acquired only when not already held; on Q and later it is null, so only the reconnect runs.
     */
    public void handleResume(boolean hasPushNotification) {

        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            try {
                wm.reconnect();
                if (wifiLock != null && !wifiLock.isHeld()) {
                    wifiLock.acquire();
                }
            } catch (Exception e) {
            }
        }

        // Even when the handler believes the keyboard is hidden, hideKeyboard runs so that no
        // input method stays open after a resume.
        if(!VirtualKeyboardHandler.keyboardShowing) {
            VirtualKeyboardHandler.hideKeyboard();
        }

        // Shown notifications are cleared, and the AlarmManager entries set in onStop are
        // cancelled. The entries stay in pendingAlarms so the next onStop can schedule them again.
        if(!hasPushNotification) {
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nMgr != null) {
                try {
                    nMgr.cancelAll();
                } catch (Exception e) {
                }
            }

            AlarmManager alarmManager = GameApp.instance.alarmManager;
            synchronized (pendingAlarms) {
                for (int i = 0; i < pendingAlarms.size(); ++i) {
                    PendingIntent alarmIntent = ((PendingAlarm) pendingAlarms.get(i)).pendingIntent;
                    alarmManager.cancel(alarmIntent);
                }
            }
        }

        PurchaseManager pm = purchaseManager;
        if (pm != null) {
            pm.onResume();
        }

        HelpshiftTitan.onResume();

        // Calls nOnStart only when the game view exists.
        if (m_view != null) {
            nOnStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isNativeLibraryLoaded()) {
            return;
        }

        // Hide the keyboard when app resumes
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The content view's window token is used to close any soft keyboard left open when the
        // activity resumes.
        View focusedView = findViewById(android.R.id.content);
        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

        nOnResume();
    }

    @Override
    public void onStop() {
        // The native stop is sent before the locks are released and notifications are saved.
        if (isNativeLibraryLoaded()) {
            nOnStop();
        }

        stopped = true;

        // Both wifi locks are released whenever the activity stops, so acquireWifiLock must be
        // called again after a restart.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }

        if (lowLatencyWifiLock != null && lowLatencyWifiLock.isHeld()) {
            lowLatencyWifiLock.release();
        }

        if (preferencesTitan != null) {
            long currentTime = System.currentTimeMillis();
            // Expired entries are dropped first. Each remaining future alarm is then set with
            // RTC_WAKEUP, which uses wall-clock time and may wake the device, and is added to the
            // JSON written below.
            removeOutOfDateNotifications(currentTime);
            AlarmManager alarmManager = GameApp.instance.alarmManager;
            JSONArray pendingLocalNotifications = new JSONArray();

            boolean hasPendingNotifications = false;
            synchronized (pendingAlarms) {
                for(int i = 0; i < pendingAlarms.size(); ++i) {
                    long alarmTime = (Long)pendingAlarmTimes.get(i);
                    if(currentTime < alarmTime) {
                        PendingAlarm pendingAlarm = (PendingAlarm) pendingAlarms.get(i);
                        PendingIntent alarmIntent = pendingAlarm.pendingIntent;
                        try {
                            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, alarmIntent);
                        } catch(IllegalStateException e) {
                        }
                        JSONObject pushNotificationJson = new JSONObject();
                        try {
                            // putOpt skips null title or sound, and org.json's put with a null
                            // value removes the key. Channel fields and color are not saved, so
                            // the cancel paths read them back as "" and 0.
                            pushNotificationJson.putOpt("title", pendingAlarm.title);
                            pushNotificationJson.putOpt("sound", pendingAlarm.sound);
                            pushNotificationJson.put("msg", pendingAlarm.message);
                            pushNotificationJson.put("userId", pendingAlarm.userId);
                            pushNotificationJson.put("id", pendingAlarm.notifId);
                            pushNotificationJson.put("imageURL", pendingAlarm.imageURL);
                            pendingLocalNotifications.put(pushNotificationJson);
                            hasPendingNotifications = true;
                        } catch (Exception e) {
                            GameApp.debuggerException(e);
                        }
                    }
                }
            }
            // With nothing pending, the saved key is removed instead of storing an empty array.
            if( hasPendingNotifications ) {
                String pendingNotificationsString = pendingLocalNotifications.toString();
                preferencesTitan.edit().putString("localNotifications", pendingNotificationsString).apply();
            }else{
                preferencesTitan.edit().remove("localNotifications").apply();
            }
        }

        paused = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        getApplication().unregisterActivityLifecycleCallbacks(backgroundObserver);
        if (isNativeLibraryLoaded()) {
            nOnDestroy();
            // Clearing the handler drops runnables posted by runInUiThreadFromCpp that have not
            // run yet, so they do not reach native code after nOnDestroy.
            mainHandler.removeCallbacksAndMessages(null);
            FMOD.close();
        }
        PurchaseManager pm = purchaseManager;
        if (pm != null) {
            pm.onDestroy();
        }
        GoogleUtils.onDestroy(this);
        if (displayListener != null) {
            ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(displayListener);
        }
    }

    /**
     * A flag per activity instance makes repeated calls finish only once.
     */
    public void requestFinish() {
        if (finishCalled) {
            return;
        }
        finishCalled = true;
        GameApp.this.finish();
    }

    @Override
    public void onBackPressed() {

        // An open custom web view takes the back press first. super.onBackPressed is never called,
        // so finish() here is the only way back leaves the game.
        if( TitanWebView.isInCustomView() ){
            TitanWebView.hideCustomView();
            return;
        }

        if( m_view != null && !backButtonPressed()) {
            GameApp.this.finish();
        }
    }

    public static void killGame() {
        // The task is removed first, then the process exits with status 1.
        getInstance().finishAndRemoveTask();
        System.exit(1); // Ensure that process dies completely after finishing activity
    }

    public static boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(getInstance()).areNotificationsEnabled();
    }

    public static void openNotificationSettings() {
        Context context = getInstance();
        Intent intent = new Intent();

        // On O and later the package goes in EXTRA_APP_PACKAGE; earlier releases get it as
        // "app_package" and "app_uid" extras on the same action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }

        context.startActivity(intent);
    }

    public static int createNotification(String userId, String message, int secsFromNow, long unixTime, int color, String title, String imageURL, String channelId, String channelName, String channelDesc, String sound) {
        long alarmTime = 0;

        // unixTime is in seconds and wins when positive. Otherwise secsFromNow is added to now;
        // for example, 60 at now 1,000,000 ms gives 1,060,000. The 1000L keeps the product in long
        // arithmetic, so large offsets do not overflow int. With neither positive, the time stays
        // 0.
        if(unixTime > 0) {
            alarmTime = unixTime * 1000;
        } else if(secsFromNow > 0) {
            alarmTime = System.currentTimeMillis() + (secsFromNow * 1000L);
        }

        // The new id is cancelled first so no older entry with the same id survives.
        int notifId = ++GameApp.notificationIdCounter;
        cancelNotification(notifId);
        PendingAlarm pendingAlarm = createPendingAlarmForNotification(userId, message, title, sound, notifId, imageURL, channelId, channelName, channelDesc, color);

        long currentTime = System.currentTimeMillis();
        // A future alarm is only queued here and reaches AlarmManager in onStop. A past or zero
        // time is set for one second from now and returns 0, so the caller gets no id to cancel.
        if (alarmTime > currentTime) {
            synchronized (pendingAlarms) {
                pendingAlarms.add(pendingAlarm);
                pendingAlarmTimes.add(alarmTime);
            }
        } else {
            AlarmManager alarmManager = GameApp.instance.alarmManager;
            try {
                alarmManager.set(AlarmManager.RTC_WAKEUP, currentTime + 1000, pendingAlarm.pendingIntent);
            } catch (IllegalStateException e) {
            }
            return 0;
        }

        return notifId;
    }

    public static PendingAlarm createPendingAlarmForNotification(String userId, String message, String title, String sound, int notifId, String imageURL, String channelId, String channelName, String channelDesc, int color) {
        // Needs GameApp.instance set. Android matches PendingIntents by request code and the
        // intent's target and action, not its extras, so an alarm rebuilt later with the same
        // notifId matches the original for cancel.
        Intent intent = new Intent(GameApp.instance, GameApp.instance.timeAlarmClass);
        intent.putExtra("msg", message);
        intent.putExtra("id", notifId);
        intent.putExtra("title", title);
        intent.putExtra("sound", sound);
        intent.putExtra("userId", userId);
        intent.putExtra("imageURL", imageURL);
        intent.putExtra("channelId", channelId);
        intent.putExtra("channelName", channelName);
        intent.putExtra("channelDesc", channelDesc);
        intent.putExtra("color", color);

        PendingAlarm pendingAlarm = new PendingAlarm();
        pendingAlarm.notifId = notifId;
        pendingAlarm.message = message;
        pendingAlarm.title = title;
        pendingAlarm.userId = userId;
        pendingAlarm.sound = sound;
        pendingAlarm.channelId = channelId;
        pendingAlarm.channelName = channelName;
        pendingAlarm.channelDescription = channelDesc;
        pendingAlarm.color = color;
        // FLAG_ONE_SHOT lets the intent fire only once. FLAG_IMMUTABLE stops receivers from
        // changing its extras.
        pendingAlarm.pendingIntent = PendingIntent.getBroadcast(GameApp.instance, notifId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        return pendingAlarm;
    }

    public static void cancelAllNotifications() {
        String pendingLocalNotifications = "";
        AlarmManager am = GameApp.instance.alarmManager;
        // The in-memory queue is cleared. The saved JSON is then read and its key removed before
        // parsing, so even malformed data is dropped.
        synchronized (pendingAlarms) {
            pendingAlarms.clear();
            pendingAlarmTimes.clear();
        }
        pendingLocalNotifications = GameApp.instance.preferencesTitan.getString("localNotifications", "");
        if (!pendingLocalNotifications.isEmpty()) {
            GameApp.instance.preferencesTitan.edit().remove("localNotifications").apply();
            try {
                JSONArray pendingLocalNotificationsJson = new JSONArray(pendingLocalNotifications);
                for (int i = 0; i < pendingLocalNotificationsJson.length(); ++i) {
                    JSONObject notificationJson = pendingLocalNotificationsJson.getJSONObject(i);
                    // getString and getInt throw when userId, sound, msg or id is missing. That
                    // ends the loop, and the exception goes to debuggerException.
                    String userId = notificationJson.getString("userId");
                    String sound = notificationJson.getString("sound");
                    String title = notificationJson.optString("title");
                    String imageURL = notificationJson.optString("imageURL");
                    String channelId = notificationJson.optString("channelId");
                    String channelName = notificationJson.optString("channelName");
                    String channelDescription = notificationJson.optString("channelDesc");
                    int color = notificationJson.optInt("color");
                    String pushMessage = notificationJson.getString("msg");
                    int notifId = notificationJson.getInt("id");
                    PendingAlarm pendingAlarm = createPendingAlarmForNotification(userId, pushMessage, title, sound, notifId, imageURL, channelId, channelName, channelDescription, color);
                    am.cancel(pendingAlarm.pendingIntent);
                }
            } catch (Exception e) {
                GameApp.debuggerException(e);
            }
        }
    }

    public PurchaseManager createPurchaseManager(String awesomeString)
    {
        // Returns null here; a subclass override can build one from the string returned by
        // createGameMain.
        return null;
    }

    public String getGooglePlayClientID() {
        return this.mGooglePlayClientID;
    }

    public int getFinalAppStore() {
          return BuildConfig.storeCode;
    }

    public static void cancelNotification(int id) {
        synchronized (pendingAlarms) {
            // Walks backwards so removals do not skip entries. Every in-memory entry with the id
            // is removed.
            for (int i = pendingAlarms.size(); --i >= 0;) {
                if (((PendingAlarm)pendingAlarms.get(i)).notifId == id) {
                    pendingAlarms.remove(i);
                    pendingAlarmTimes.remove(i);
                }
            }
        }
        if (GameApp.instance == null) {
            return;
        }

        SharedPreferences preferencesTitan = GameApp.instance.preferencesTitan;
        if (preferencesTitan == null) {
            return;
        }
        String pendingLocalNotifications = preferencesTitan.getString("localNotifications", "");
        if (!pendingLocalNotifications.isEmpty()) {
            AlarmManager am = GameApp.instance.alarmManager;
            try {
                JSONArray pendingLocalNotificationsJson = new JSONArray(pendingLocalNotifications);
                JSONArray updatedJsonArray = new JSONArray();
                for (int i = 0; i < pendingLocalNotificationsJson.length(); ++i) {
                    JSONObject notificationJson = pendingLocalNotificationsJson.getJSONObject(i);
                    // Matching saved entries have their alarm rebuilt and cancelled, and the
                    // others are kept. For example, three saved with one match writes back two.
                    if( id == notificationJson.getInt("id") ){

                        String userId = notificationJson.getString("userId");
                        String sound = notificationJson.getString("sound");
                        String title = notificationJson.optString("title");
                        String imageURL = notificationJson.optString("imageURL");
                        String channelId = notificationJson.optString("channelId");
                        String channelName = notificationJson.optString("channelName");
                        String channelDescription = notificationJson.optString("channelDesc");
                        int color = notificationJson.optInt("color");
                        String pushMessage = notificationJson.getString("msg");
                        int notifId = notificationJson.getInt("id");

                        if( am != null ) {
                            PendingAlarm pendingAlarm = createPendingAlarmForNotification(userId, pushMessage, title, sound, notifId, imageURL, channelId, channelName, channelDescription, color);
                            am.cancel(pendingAlarm.pendingIntent);
                        }
                    }else{
                        updatedJsonArray.put(notificationJson);
                    }
                }
                int remainingCount = updatedJsonArray.length();
                int waitingCount = pendingLocalNotificationsJson.length();
                // Storage is written only when something was removed; an empty result removes the
                // key instead.
                if (remainingCount != waitingCount) {
                    if (remainingCount == 0) {
                        GameApp.instance.preferencesTitan.edit().remove("localNotifications").apply();
                    } else {
                        String updatedJson = updatedJsonArray.toString();
                        GameApp.instance.preferencesTitan.edit().putString("localNotifications", updatedJson).apply();
                    }
                }
            } catch (Exception e) {
                GameApp.debuggerException(e);
            }
        }
    }

    public SecurePreferences getSecurePreferences()
    {
        return securePreferencesOld;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Volume, mute and back keys reapply the immersive flags at once and again after 5000 ms.
        // Escape runs backButtonPressed with its result ignored. Every key is then forwarded with
        // its Unicode character, which is 0 for keys without one.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_BACK) {
            setSystemUiVisibility();
            setSystemUiVisibilityDelayed(5000);
        } else if(keyCode == KeyEvent.KEYCODE_ESCAPE) {
            backButtonPressed();
        }

        nOnKeyUpEvent(keyCode, event.getUnicodeChar());

        return super.onKeyUp(keyCode, event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        nOnKeyDownEvent(keyCode, event.getUnicodeChar());
        return super.onKeyDown(keyCode, event);
    }


    public void onConfigurationChanged(Configuration newConfig)
    {
        // The native side hears the change before super.onConfigurationChanged runs.
        if (isNativeLibraryLoaded()) {
            nOnConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // handleFocusGained runs before lostFocus is updated, so it still sees true from the
        // earlier loss. Swapping these steps would stop the deferred resume from running.
        if(hasFocus) {
            handleFocusGained();
            setSystemUiVisibility();
        }

        lostFocus = !hasFocus;
        if (isNativeLibraryLoaded()) {
            nOnWindowFocusChanged(hasFocus);
        }
    }

    public void setSystemUiVisibilityDelayed(long delay) {
        // new Handler() binds to the calling thread's looper, so this must be called from a looper
        // thread such as the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setSystemUiVisibility();
            }
        }, delay);
    }

    public void handleFocusGained() {
        if( lostFocus && doResumeWhenFocus ) {
            doResumeWhenFocus = false;
            // Called on the UI thread from onWindowFocusChanged, and runOnUiThread then runs the
            // resume at once rather than queueing it.
            runOnUiThread(
                new Runnable()
                {
                    public void run()
                    {
                        handleResume(false);
                    }
                }
            );
        }
    }

    public static void debuggerWarning(final String msg) {
        if( msg != null ) {
            // Unlike debuggerException, this does not check instance for null.
            GameApp.instance.debuggerExceptions.add(msg);
        }
    }

    public static void debuggerException(final Exception ex) {
        if( ex != null && GameApp.instance != null ) {
            // The full stack trace is stored as one string.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String sStackTrace = sw.toString();
            GameApp.instance.debuggerExceptions.add(sStackTrace);
        }
    }

    public Vector<String> getDebuggerExceptions(){
        return debuggerExceptions;
    }

    public void runOnView(Runnable action) {
        if(action == null) {
            return;
        }
        // Without a view the action is dropped. It is logged through logDebuggerException only
        // when native libraries are loaded.
        if(m_view == null) {
            if(isNativeLibraryLoaded()) {
                GameApp.logDebuggerException("runOnView when view = null, " + action.toString());
            }
            return;
        }
        m_view.post(action);
    }

    @SuppressLint("NewApi")
    public static long getAvailableFSBytes(String path) {
        // Any failure, such as a missing path, gives 0. getBestCacheDir and finishOnCreate treat 0
        // as unusable.
        try {
            StatFs fs = new StatFs(path);
            return fs.getAvailableBytes();
        } catch(Exception e) {
            return 0;
        }
    }

    public static String getBestCacheDir(Context context) {
        File best = null;
        long bestSize = 0;

        File internalCacheDir = context.getCacheDir();
        // The internal cache is taken first if it is writable and has free space.
        if (internalCacheDir != null && internalCacheDir.canWrite()) {
            long freeSpace = getAvailableFSBytes(internalCacheDir.toString());
            if (freeSpace > 0) {
                bestSize = freeSpace;
                best = internalCacheDir;
            }
        }

        // External caches are checked only when no internal choice exists or it has under 1 GiB
        // (1,073,741,824 bytes). An external cache replaces it only with strictly more free space;
        // for example, internal 500 MB versus external 4 GB picks the external one.
        if (best == null || bestSize < (1024L * 1024L * 1024L)) {
            try {
                for (File externalCacheDir : ContextCompat.getExternalCacheDirs(context)) {
                    if (externalCacheDir != null && externalCacheDir.canWrite()) {
                        long freeSpace = getAvailableFSBytes(externalCacheDir.toString());
                        if (freeSpace > bestSize) {
                            bestSize = freeSpace;
                            best = externalCacheDir;
                        }
                    }
                }
            } catch (Exception e) {}
        }

        return best == null ? null : best.toString();
    }

    /**
     * Empty defaults that subclasses can override.
     */
    public String getKLSSO() { return ""; }
    public String getKunlunServerId() { return "";}
    public String getKunlunUID() {
        return "";
    }
    public String getKunlunPI() { return "";}
    public String getKunlunUname() { return ""; }

    public void showKunlunExitScreen() {}
    public void setKunlunPlayerInfo(String accessToken, int svrid, int vip, String svr, boolean is_wechat, boolean is_qq, boolean is_guest) {}
    public void setKunlunPaused(boolean paused) {}
    public void tencentLoginDone() {}

    public void requestBackup() {}

    public void changeKunlunAccount() {}

    /**
     * Does nothing before finishOnCreate opens the store. requestBackup runs only when the stored
     * value actually changed.
     */
    public synchronized void storeKeyValue(String key, String value)
    {
        if(securePreferencesOld == null)
        {
            return;
        }

        if(storeKeyValue(key, value, securePreferencesOld))
        {
            requestBackup();
        }
    }

    /**
     * Returns false when the value is unchanged. An empty value removes the key instead of storing
     * "". value must be non-null, since isEmpty is called on it.
     */
    public final synchronized boolean storeKeyValue(String key, String value, SecurePreferences securePreferences)
    {
        if(securePreferences.getString(key).equals(value))
        {
            return false;
        }

        if(value.isEmpty())
        {
            securePreferences.removeValue(key);
        }
        else
        {
            securePreferences.put(key, value);
        }

        return true;
    }

    public synchronized String getKeyValue(String key)
    {
        // Needs securePreferencesOld, which finishOnCreate creates.
        return securePreferencesOld.getString(key);
    }

    @SuppressLint("MissingPermission")
    public static void vibrateDevice() {
        try {
            // Vibrates for 400 ms when the device has a vibrator. Any exception is swallowed.
            Vibrator v = (Vibrator) GameApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null && v.hasVibrator()) {
                v.vibrate(400);
            }
        } catch (Exception e) {

        }
    }

    public static boolean isEmulator() {
        return false;
    }

    /**
     * Duplicates are allowed, and remove drops only the first occurrence.
     */
    public void addActivityEventListener(ActivityEventListener listener) {
        if (mActivityEventListeners == null) {
            mActivityEventListeners = new Vector();
        }
        mActivityEventListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        if (mActivityEventListeners == null) {
            return;
        }

        if (listener != null) {
            mActivityEventListeners.remove(listener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mActivityEventListeners != null) {
            // Iterates a copy, so a listener may remove itself during the callback.
            for (ActivityEventListener listener : new Vector<ActivityEventListener>(mActivityEventListeners)) {
                listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public interface ActivityEventListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static boolean isPlayingUserMusic() {
        if (getInstance() != null) {
            AudioManager am = (AudioManager)getInstance().getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                // Reports whether any music stream is active on the device, false when no instance
                // exists.
                return am.isMusicActive();
            }
        }
        return false;
    }

    public static void queuePushNotificationValueUpdate(int errorCode, String id, String errorDescription) {
        // The stopped check runs both before posting and inside the runnable, since the activity
        // can stop or the libraries can differ by the time the view runs it.
        if(getInstance() == null || getInstance().isStopped()) {
            return;
        }
        getInstance().runOnView(new Runnable() {
            public void run() {
                if (getInstance() != null && GameApp.isNativeLibraryLoaded() && !getInstance().isStopped()) {
                    GameApp.setPushNotificationValues(errorCode, id, errorDescription);
                }
            }
        });
    }

    public static String getAPKPath() {
        return (GameApp.getInstance() != null) ? GameApp.getInstance().getApplicationInfo().sourceDir : null;
    }

    public static void hapticFeedback(final int feedbackType) {
        if(getInstance() != null) {
            getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    // FLAG_IGNORE_GLOBAL_SETTING asks for feedback even when the user's global
                    // haptic setting is off. The view must exist when the runnable runs.
                    GameApp.getInstance().getView().performHapticFeedback(feedbackType,
                            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                }
            });
        }
    }

    /**
     * Both read the default display of the live instance; the ids from these modes are what
     * setDisplayMode accepts.
     */
    public static Display.Mode[] getDisplayModes() {
        return getInstance().getWindowManager().getDefaultDisplay().getSupportedModes();
    }

    public static Display.Mode getCurrentDisplayMode() {
        return getInstance().getWindowManager().getDefaultDisplay().getMode();
    }

    /**
     * Used by showStorePage both to start the store and to recognise its result.
     */
    public static final int SHOW_STORE_PAGE_REQUEST_CODE = 990001;

    public static void JumpToSystemSetting(String permissionName) {
        Intent intent = new Intent();
        Context context = GameApp.getInstance();
        // NEW_TASK is added, and the caller's string becomes the intent action with this package
        // as the data URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(permissionName);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    public static void requestPermission(String perName,int requestCode)
    {
        String[] permissions = new String[]
        {
            perName,
        };
        // Asks for a single permission; the answer comes back through onRequestPermissionsResult.
        GameApp.getInstance().requestPermissions(permissions, requestCode);
    }

    public static boolean checkPermission(String permission)
    {
        int perApp = ContextCompat.checkSelfPermission(GameApp.getInstance(),permission);
        if(perApp == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /**
     * QuagoManager.onResume and onPause run for every activity of the application, not only this
     * one, because the callbacks are registered on the application.
     */
    public final QuagoActivityLifecycleCallbacks lifecycleCallbacks = new QuagoActivityLifecycleCallbacks();

    /**
     * Registered only when native libraries load, and unregistered in onDestroy. Foreground and
     * background changes map to nOnAppStart and nOnAppStop.
     */
    public final BackgroundObserver backgroundObserver = new BackgroundObserver(new BackgroundObserver.Listener() {
        @Override
        public void onForeground(Context context) {
            nOnAppStart();
        }

        @Override
        public void onBackground(Context context) {
            nOnAppStop();
        }
    });

    public static class QuagoActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            QuagoManager.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            QuagoManager.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    public static void nOnAppStart() {
        A.ac();
    }
    public static void nOnAppStop() {
        A.ad();
    }
    public static void nOnTrimMemory(int level) { A.ai(level); }

    public static void handleObservation(int observationType) {
        A.z(observationType);
    }

    public static boolean isNativeLibraryLoaded() {
        return TitanApplication.nativeLibrariesLoaded;
    }

    public void acquireWifiLock() {
        // Wifi locks are reference-counted by default, so the isHeld checks keep it at one acquire
        // per release.
        if(lowLatencyWifiLock != null && !lowLatencyWifiLock.isHeld()) {
            lowLatencyWifiLock.acquire();
        }
    }

    public void releaseWifiLock() {
        if(lowLatencyWifiLock != null && lowLatencyWifiLock.isHeld()) {
            lowLatencyWifiLock.release();
        }
    }

    public boolean holdingWifiLock() {
        if(lowLatencyWifiLock != null) {
            return lowLatencyWifiLock.isHeld();
        }
        return false;
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // m_view must exist, since the mode change is passed on to it without a check.
        this.m_view.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        this.m_view.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }

    
    /**
     * compareAndSet lets only one store request run at a time. A second call meanwhile gets
     * onCompletion(false) at once.
     */
    public final AtomicBoolean storePageOpen = new AtomicBoolean(false);

    public void showStorePage(final String packageName, String referrer, final ShowStorePageListener listener) {
        if (!storePageOpen.compareAndSet(false, true)) {
            listener.onCompletion(false);
            return;
        }

        final PackageManager pm = getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The store app's overlay page is used when it can handle the intent; otherwise the
        // regular details page is opened.
        intent.setPackage("com.android.vending");
        intent.setData(Uri.parse("https://play.google.com/d?id=" + packageName + "&referrer=" + referrer));

        if (intent.resolveActivity(pm) != null) {
            // if the Play Store can handle the intent, open the page as an overlay
            intent.putExtra("overlay", true);
            intent.putExtra("callerId", getPackageName()); // track which package is opening the store
        } else {
            // otherwise fall back to the regular store page URL
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer=" + referrer));
        }

        // Registered before the activity starts so its result cannot be missed. Any result with
        // the store code completes with true, whatever resultCode says.
        addActivityResultListener(new OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == SHOW_STORE_PAGE_REQUEST_CODE) {
                    removeActivityResultListener(this);
                    storePageOpen.set(false);
                    listener.onCompletion(true);
                }
            }
        });

        try {
            startActivityForResult(intent, SHOW_STORE_PAGE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            storePageOpen.set(false);
            listener.onCompletion(false);
        }
    }

    public interface ShowStorePageListener {
        void onCompletion(boolean opened);
    }
    public static void setDisplayMode(final int modeId) {
        getInstance().runOnUiThread(new Runnable() {
            public void run() {
                Window window = getInstance().getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // The mode id comes from the modes returned by getDisplayModes. The change is
                // applied on the UI thread through the window attributes.
                lp.preferredDisplayModeId = modeId;
                window.setAttributes(lp);
            }
        });
    }

    public void InitCrashSight(final String openId) {
        // The flag is set before posting, so repeat calls are ignored even while the setup waits
        // to run. If m_view is null at that moment, runOnView drops the setup and later calls
        // still skip it.
        if (!isInit) {
            isInit = true;
            getInstance().runOnView(new Runnable() {
                public void run() {
                    CrashReport.setServerUrl("https://android.crashsight.qq.com/pb/async");
                    CrashReport.initCrashReport(GameApp.getInstance(), "YOUR_CRASHSIGHT_APP_ID", false);
                    CrashReport.setUserId(openId);
                }
            });
        }
    }
}
