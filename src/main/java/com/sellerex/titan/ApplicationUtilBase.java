/*
 * Static helpers that give the game access to Android services through the single GameApp returned
 * by GameApp.getInstance(): opening and checking URLs, the clipboard, locale, memory and device
 * details, key-value storage, the screen and its orientation. Work on the clipboard, the view and
 * the orientation is posted to the UI thread with runOnUiThread. pasteString also blocks its
 * caller on a FutureTask until the posted work finishes. Three static fields keep results between
 * calls: the total memory behind a sentinel, one reused Debug.MemoryInfo, and the Android ID.
 * Several methods return a fixed empty string or false, or do nothing.
 */
package com.sellerex.titan;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplicationUtilBase {
    // Sentinel meaning "not yet read from /proc/meminfo"
    public static int totalMemory = 0xF00DF00D;
    /**
     * One instance is created on first use and refilled by each getResidentMemoryInMB call.
     */
    public static Debug.MemoryInfo memInfo;
    public static final String PREFERENCES_OLD = "storage";
    public static final String PREFERENCES_NEW = "storage_new";
    /**
     * Stays null until getAndroidID reads it.
     */
    public static String m_cachedAndroidId;

    public static boolean canOpenURL(String address) {
        boolean result = false;
        PackageManager pm = GameApp.getInstance().getPackageManager();

        if (address.startsWith("fb://")) {
            PackageInfo info;
            try {
                info = pm.getPackageInfo("com.facebook.katana", 0);

                if(info.versionCode >= 3002850) {
                    result = true;
                }
                else {
                    result = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                result = false;
            }
        }
        else {
            // Other addresses count as openable when at least one activity resolves a VIEW intent
            // for them.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));

            if(pm.queryIntentActivities(intent,0).size() > 0)
                result = true;
        }
        return result;
    }

    public static void openURL(String address) {
        Context context = GameApp.getInstance();
        if(address.startsWith("https://") || address.startsWith("http://") || address.startsWith("hockeyapp://")
            || address.startsWith("line://")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException anfe) {
                GameApp.debuggerException(anfe);
            }
        }
        else if(address.startsWith("mailto:")) {
            try {
                Uri uri = Uri.parse(address);
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            catch (ActivityNotFoundException anfe) {
                // If no activity handles VIEW for the mailto URI, it retries as SENDTO through a
                // chooser. An exception from this retry is not caught here.
                Uri uri = Uri.parse(address);
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(uri);
                context.startActivity(Intent.createChooser(intent, "Send email"));
            }
        }
        else if(address.startsWith("settings://")) {
            try {
                int pos = address.indexOf("settings://");
                String action = address.substring(pos + 11);
                context.startActivity(new Intent(action));
            }
            catch (ActivityNotFoundException anfe) {
                GameApp.debuggerException(anfe);
            }
        }
        else if(address.startsWith("fb://")) {
            // Unlike the other branches, this has no catch, so an ActivityNotFoundException
            // reaches the caller.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));

            context.startActivity(intent);
        }
        else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + address));
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException anfe) {
                GameApp.debuggerException(anfe);
            }
        }
    }

    public static void copyString(final String text) {
        final GameApp gameApp = GameApp.getInstance();

        // Posted rather than run directly, so the method returns before the clipboard is set, and
        // any failure is only reported through debuggerException.
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager clipboardManager = (ClipboardManager)gameApp.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("text", text);
                    clipboardManager.setPrimaryClip(clipData);
                } catch(Exception e) {
                    GameApp.debuggerException(e);
                }
            }
        });
    }

    public static String pasteString() {
        String result = "";

        final Activity activity = GameApp.getInstance();

        // The callable returns "", so the result is "" on success and also when get() throws.
        FutureTask<String> futureTask = new FutureTask<String>(
            new Callable<String>() {
                public String call() {
                            String result = "";
                            return result;
                        }
                    });

        // runOnUiThread runs the task at once when already on the UI thread, so get() below does
        // not wait on itself there. From another thread, get() blocks until the UI thread has run
        // it.
        activity.runOnUiThread(futureTask);

        try {
            result = (String) futureTask.get();
        }
        catch (Exception e) {
        }

        return result;
    }

    public static void openMarketURL() {
        GameApp.getInstance();
    }

    public static String getPreferredLanguage() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry();

        // Locale en_US gives "en-US". A locale with no country gives just "en".
        if(!country.isEmpty()) {
            return lang + "-" + country;
        }

        return lang;
    }

    @NonNull
    public static String getLocaleCountry() {
        Locale locale = Locale.getDefault();
        String code = locale.getCountry();

        // Only a two-letter region is kept. A numeric region such as "419" or an empty one gives
        // "". "us" would come back as "US".
        Pattern pattern = Pattern.compile("[A-Z]{2}", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(code);
        if (!matcher.matches()) {
            return "";
        }

        return code.toUpperCase(Locale.ROOT);
    }

    public static String getBundleID() {
        return GameApp.getInstance().getPackageName();
    }

    public static int getTotalMemory() {
        // Reads /proc/meminfo once. On failure it stores 0, which differs from the sentinel, so
        // later calls return 0 without retrying.
        if(totalMemory == 0xF00DF00D) {
            try {
                FileReader fileReader = new FileReader("/proc/meminfo");
                BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
                String line = bufferedReader.readLine();
                // The first line looks like "MemTotal: 3882240 kB". parts[1] is the kB figure, and
                // shifting by 10 gives 3791 MB.
                String[] parts = line.split("\\s+");
                totalMemory = Integer.parseInt(parts[1]);
                totalMemory >>= 10; //to be in megabytes
                bufferedReader.close();
            } catch (Exception e) {
                totalMemory = 0;
                GameApp.debuggerException(e);
            }
        }

        return totalMemory;
    }

    public static int getResidentMemoryInMB()  {
        if(memInfo == null) {
            memInfo = new Debug.MemoryInfo();
        }
        Debug.getMemoryInfo( memInfo );
        // getTotalPss reports kilobytes, so dividing by 1024 gives whole megabytes.
        return memInfo.getTotalPss() / 1024;
    }

    public static String getKeyValue(String key) {
        return GameApp.getInstance().getKeyValue(key);
    }

    public static void removeKeyValue(String key) {
        // Removal writes an empty value; it does not delete the key.
        storeKeyValue(key, "");
    }

    public static void storeKeyValue(String key, String value) {
        // A null value is stored as "". A null key, or no GameApp instance, makes the call do
        // nothing.
        if(value == null){
            value = "";
        }

        GameApp activity = GameApp.getInstance();

        if(key == null) {
            return;
        }

        if(activity == null) {
            return;
        }

        activity.storeKeyValue(key, value);
    }

    public static String getOpenUDID() {
        return "";
    }

    public static String getAndroidID() {
        // Cached after the first non-null read. A null result is queried again on the next call.
        if (m_cachedAndroidId == null) {
            m_cachedAndroidId = Settings.Secure.getString(GameApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return m_cachedAndroidId;
    }

    public static void setKeepScreenOn(final boolean screenOn) {
        final GameApp activity = GameApp.getInstance();
        // The view is read on the calling thread. If it is null, nothing is posted.
        final GL2JNISurfaceView view = activity.getView();
        if(view == null)
            return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                view.setKeepScreenOn(screenOn);
            }
        });
    }

    public static void setRequestedOrientation(){
        final Activity activity = GameApp.getInstance();

        activity.runOnUiThread(new Runnable() {
            public void run() {
            int orientation = GameApp.getAllowedScreenRotations();
            // Bits 1 and 2 count as portrait, bits 4 and 8 as landscape. A mask of 3 locks sensor
            // portrait. A mask of 5 allows both, and 0 allows neither; in those cases the current
            // orientation is left unchanged.
            boolean portrait_allowed = (orientation & 1) != 0 || (orientation & 2) != 0;
            boolean landscape_allowed = (orientation & 4) != 0 || (orientation & 8) != 0;


            if (portrait_allowed && !landscape_allowed){

                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if (landscape_allowed && !portrait_allowed){

                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
           }
        });
    }

    public static String getAppVersion() {
        Context context = GameApp.getInstance();
        String version = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            // Only versionName is read. If the package lookup fails, the result stays "".
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            GameApp.debuggerException(e);
        }
        return version;
    }

    public static String getKunlunSSO() {
        return "";
    }

    public static void setKunlunPlayerInfo(String uid, int level, int arena, String body_id, boolean guestAccount, boolean androidAccount, boolean facebookAccount) { return; }

    public static void changeKunlunAccount() { return; }

    public static void showKunlunExitScreen() { return; }

    public static String getKunlunUID() { return ""; }

    public static String getKunlunPI() { return ""; }

    public static String getKunlunUname() { return ""; }

    public static String getPlatformDetail(int id) {
        GameApp game_app = GameApp.getInstance();
        String value = null;
        DisplayMetrics dm;

        // ids 256–275 select a Build field, display metric or memory figure. Any other id, and a
        // null Build field, give "".
        switch (id) {
            case 256: value = android.os.Build.BOARD;
                break;
            case 257: value = android.os.Build.BOOTLOADER;
                break;
            case 258: value = android.os.Build.BRAND;
                break;
            case 259: value = android.os.Build.CPU_ABI;
                break;
            case 260: {
                value = android.os.Build.CPU_ABI2;
                break;
            }
            case 261: value = android.os.Build.DEVICE;
                break;
            case 262: value = android.os.Build.DISPLAY;
                break;
            case 263: {
                value = android.os.Build.FINGERPRINT;

                break;
            }
            case 264: {
                value = android.os.Build.HARDWARE;

                break;
            }
            case 265: {
                value = android.os.Build.MANUFACTURER;

                break;
            }
            case 266: {
                value = android.os.Build.MODEL;

                break;
            }
            case 267: {
                value = android.os.Build.PRODUCT;

                break;
            }
            case 268: {
                value = android.os.Build.TAGS;

                break;
            }
            case 269: {
                value = android.os.Build.TYPE;

                break;
            }
            case 270: {
                value = android.os.Build.VERSION.RELEASE;

                break;
            }
            case 271: {
                dm = new DisplayMetrics();

                game_app.getWindowManager().getDefaultDisplay().getMetrics(dm);
                value = String.valueOf(dm.xdpi);

                break;
            }
            case 272: {
                dm = new DisplayMetrics();

                game_app.getWindowManager().getDefaultDisplay().getMetrics(dm);
                value = String.valueOf(dm.ydpi);

                break;
            }
            case 273: {
                dm = new DisplayMetrics();

                game_app.getWindowManager().getDefaultDisplay().getMetrics(dm);
                value = String.valueOf(dm.density);

                break;
            }
            case 274: {
                // The megabyte count is widened to long before scaling to bytes. For example, 3791
                // MB gives 3975151616, which would overflow an int. If the memory read failed, the
                // result is "0".
                value = String.valueOf(getTotalMemory() * 1048576L);

                break;
            }
            case 275: {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) (game_app.getSystemService(Context.ACTIVITY_SERVICE));
                activityManager.getMemoryInfo(mi);

                // availMem is reported in bytes.
                value = String.valueOf(mi.availMem);

                break;
            }
        }

        return (value != null) ? value : "";
    }

    public static String getIMEI() {
        return "";
    }

    public static boolean isLowLatencyDevice() {
        boolean isLowLatencyDevice = false;
        GameApp game_app = GameApp.getInstance();
        // Without a GameApp instance, the device is reported as not low-latency.
        if (game_app != null) {
            isLowLatencyDevice = GameApp.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY) ||
                    GameApp.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);
        }

        return isLowLatencyDevice;
    }

    public static String getServerEnvironment() {
        // "" is returned only when there is no GameApp instance. Otherwise the looked-up value is
        // returned as it is.
        if(GameApp.getInstance() != null) {
            String server_env = (String) GameApp.getInstance().getBuildConfigFromGame("SERVER_ENVIRONMENT");
            return server_env;
        }
        return "";
    }

    public static boolean isAmazonDeviceMessagingSupported() { return false; }
}
