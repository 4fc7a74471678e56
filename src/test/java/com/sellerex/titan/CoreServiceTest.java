/*
 * Robolectric tests for the game activity's platform services. They cover local notifications
 * through AlarmManager, the HTTP client against a local server, thermal monitoring and prediction,
 * and location. They also cover network and device queries, URL and store links, clipboard,
 * haptics, the Wi-Fi lock, permissions, the encrypted key-value store, and the paths from activity
 * events into the engine. Engine-side effects show up as strings in EngineShadows.calls and
 * A.CALLS, and both lists are cleared after each launch. Each test gets a fresh launcher activity,
 * resolved from the manifest.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.HapticFeedbackConstants;
import android.view.WindowInsets;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import ll.A;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Only the thermal and location shadows are installed. Their records in EngineShadows.calls are
 * what the prediction and location tests check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sellerex.titan", shadows = {EngineShadows.Thermal.class, EngineShadows.Location.class})
public class CoreServiceTest {
    Application app;
    ActivityController<? extends GameApp> controller;
    GameApp game;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartTest.startProviders();
        controller = launcher(new Intent(Intent.ACTION_MAIN));
        game = controller.get();
        // Launching can itself add records, so clearing afterwards limits each list to what the
        // test triggers.
        EngineShadows.calls.clear();
        A.CALLS.clear();
    }

    ActivityController<? extends GameApp> launcher(Intent intent) throws Exception {
        // The class name comes from the manifest's launcher intent, and asSubclass throws
        // ClassCastException if it is not a GameApp. setup() takes the activity through create,
        // start and resume.
        String name = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName();
        return Robolectric.buildActivity(Class.forName(name).asSubclass(GameApp.class), intent).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Polls up to 500 times with 10 ms sleeps, about five seconds in all, draining the main looper
    // each round so work posted from other threads gets delivered. The final assert fails the test
    // if the condition never held.
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void localNotificationsAreQueuedStoredCancelledAndPosted() throws Exception {
        // The pending lists are static and survive between tests, so they are emptied first.
        GameApp.pendingAlarms.clear();
        GameApp.pendingAlarmTimes.clear();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Delays of 60 and 120 give nonzero ids and are queued. A delay of 0 returns 0 and is not
        // queued, hence two pending entries.
        int later = GameApp.createNotification("u1", "Your chest is ready", 60, 0, 0, "Chest", "", "", "", "", "res/sfx/ding.wav");
        int other = GameApp.createNotification("u2", "Come back", 120, 0, 0, "Hi", "", "", "", "", "");
        assertNotEquals(0, later);
        assertEquals(0, GameApp.createNotification("u3", "Now", 0, 0, 0, "", "", "", "", "", ""));
        assertEquals(2, GameApp.pendingAlarms.size());
        // While the activity runs, one alarm is scheduled. Pausing and stopping saves both pending
        // notifications in the plain preferences and raises the count to three.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        controller.pause().stop();
        String stored = app.getSharedPreferences("localPrefs-plain", Context.MODE_PRIVATE).getString("localNotifications", "");
        assertTrue(stored.contains("Your chest is ready") && stored.contains("Come back"));
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());

        // Cancelling removes the entry from both the stored string and the pending list.
        GameApp.cancelNotification(other);
        stored = app.getSharedPreferences("localPrefs-plain", Context.MODE_PRIVATE).getString("localNotifications", "");
        assertFalse(stored.contains("Come back"));
        assertEquals(1, GameApp.pendingAlarms.size());

        // Finds the scheduled alarm whose saved intent carries the first notification's id, then
        // delivers that intent by hand.
        Intent fired = shadowOf(alarms).getScheduledAlarms().stream().map(alarm -> shadowOf(alarm.operation).getSavedIntent())
                .filter(intent -> intent.getIntExtra("id", 0) == later).findFirst().get();
        new TimeAlarm().onReceive(app, fired);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so the test waits for it.
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The sixth argument of createNotification becomes the title, and the second becomes the
        // text.
        assertEquals("Chest", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chest is ready", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(TimeAlarm.DEFAULT_CHANNEL_ID, posted.getChannelId());
        assertEquals(com.sellerex.brawlstars.R.drawable.ic_notification, posted.getSmallIcon().getResId());
        // The fired notification leaves the pending list; with the other one cancelled, the list
        // is empty.
        assertTrue(GameApp.pendingAlarms.isEmpty());
        assertTrue(GameApp.areNotificationsEnabled());

        // Back in the foreground a new notification is queued and saved on stop.
        // cancelAllNotifications must then clear both the pending list and the stored string.
        controller.restart().resume();
        GameApp.createNotification("u4", "Again", 60, 0, 0, "", "", "", "", "", "");
        controller.pause().stop();
        GameApp.cancelAllNotifications();
        assertTrue(GameApp.pendingAlarms.isEmpty());
        assertEquals("", app.getSharedPreferences("localPrefs-plain", Context.MODE_PRIVATE).getString("localNotifications", ""));
    }

    @Test
    public void httpRequestsRunOnWorkersAndComeBackInTheFrameUpdate() throws Exception {
        // Binding to port 0 picks a free port. The handler echoes a POST body and answers
        // everything else with "hello".
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestMethod().equals("POST") ? exchange.getRequestBody().readAllBytes() : "hello".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            NativeHTTPClientManager http = NativeHTTPClientManager.getInstance();
            File saved = new File(game.getCacheDir(), "saved.bin");
            // Each start call returns a key into http.requests. The file requests also pass a
            // checksum and a target path: the first checksum is accepted and the body saved, while
            // the second is rejected and its request fails.
            int get = http.startGet(base + "get", "1", "", "");
            int post = http.startPost(base + "post", "a=1".getBytes(), "2");
            int file = http.startGet(base + "file", "3", "aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d", saved.getPath());
            int badSha = http.startGet(base + "file", "4", "0000000000000000000000000000000000000000", new File(game.getCacheDir(), "bad.bin").getPath());
            int port;
            // The port comes from a socket that is then closed, so nothing listens there and the
            // request is refused.
            try (ServerSocket closed = new ServerSocket(0)) {
                port = closed.getLocalPort();
            }
            int refused = http.startGet("http://127.0.0.1:" + port + "/", "5", "", "");
            // Connections are fetched right away because beforeLogicCallback later empties the
            // maps.
            List<NativeHTTPConnection> connections = List.of(http.requests.get(get), http.requests.get(post), http.requests.get(file), http.requests.get(badSha), http.requests.get(refused));
            // All five requests, failures included, must end up in finished.
            await(() -> http.finished.size() == 5);
            assertEquals(NativeHTTPConnection.Status.OK, connections.get(0).getStatus());
            assertEquals(200, connections.get(0).getResponseCode());
            assertEquals("hello", new String(connections.get(0).getReceivedData()));
            assertEquals("a=1", new String(connections.get(1).getReceivedData()));
            assertEquals(NativeHTTPConnection.Status.OK, connections.get(2).getStatus());
            assertEquals("hello", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
            assertEquals(NativeHTTPConnection.Status.FAILED, connections.get(3).getStatus());
            assertEquals(NativeHTTPConnection.Status.FAILED, connections.get(4).getStatus());
            // The frame update takes the finished requests and empties both maps.
            game.beforeLogicCallback();
            assertTrue(http.requests.isEmpty() && http.finished.isEmpty());
            // A connection opened this way uses a read timeout of 15000 ms.
            assertEquals(15_000, NativeHTTPConnection.openConnection2(base).getReadTimeout());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void thermalMonitorStartsWithTheAppAndReportsPredictions() throws Exception {
        // The monitor is a singleton, and the assertion checks that app startup already gave it a
        // PowerManager.
        ThermalMonitor monitor = ThermalMonitor.getInstance();
        assertNotNull(monitor.powerManager);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_MODERATE);
        assertEquals("moderate", ThermalMonitor.thermalStatusToString(ThermalMonitor.getCurrentThermalStatus(app)));
        // androidx.startup runs init once per process, and this class's tests share one.
        monitor.init(app);
        // A named session tracks the highest status seen between its start and its end.
        monitor.startSession(app, "battle");
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        shadowOf(power).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_MODERATE);
        // The looper is drained so both status changes are seen before the session ends.
        idle();
        // The brief SEVERE status is both the session maximum and the launch-wide maximum. The
        // status at the end is the later MODERATE.
        ThermalMonitor.SessionResult result = monitor.endSession(app, "battle");
        assertTrue(result.success);
        assertEquals(PowerManager.THERMAL_STATUS_SEVERE, result.maxStatus);
        assertEquals(PowerManager.THERMAL_STATUS_SEVERE, monitor.maxThermalStatusSinceLaunched);
        assertEquals(PowerManager.THERMAL_STATUS_MODERATE, result.statusAtEnd);
        // A session can be ended only once; ending it again reports failure.
        assertFalse(monitor.endSession(app, "battle").success);

        assertEquals(ThermalMonitor.THERMAL_PREDICTION_NOT_INITIALIZED, monitor.getThermalPredictionStatus());
        // Even with no PowerManager, prediction must start and send a record starting with
        // "prediction ".
        monitor.powerManager = null;
        // A requested interval of 1 becomes a forecast interval of 10 seconds.
        monitor.initThermalPrediction(app, 1, 1);
        assertEquals(10, monitor.forecastIntervalSeconds);
        monitor.startPrediction();
        assertEquals(ThermalMonitor.THERMAL_PREDICTION_ONGOING, monitor.getThermalPredictionStatus());
        await(() -> EngineShadows.calls.stream().anyMatch(call -> call.startsWith("prediction ")));
        // The scheduler is captured before deinit so the test can check that deinit shut it down.
        java.util.concurrent.ScheduledExecutorService worker = monitor.scheduler;
        monitor.deinitThermalPrediction();
        assertEquals(ThermalMonitor.THERMAL_PREDICTION_NOT_INITIALIZED, monitor.getThermalPredictionStatus());
        assertTrue(worker.isShutdown());
    }

    @Test
    public void locationAsksForPermissionThenReportsUpdates() {
        // Without the permission, starting updates must ask for it with request code 1.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationService location = new LocationService();
        location.init(42);
        location.startUpdatingLocation();
        idle();
        assertEquals(1, shadowOf(game).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered by hand for the same code 1, with 0 being
        // PackageManager.PERMISSION_GRANTED.
        game.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        shadowOf(manager).simulateLocation(fix);
        idle();
        // A fix reaches the engine as the id given to init, followed by latitude and longitude.
        assertEquals(List.of("location 42 31.2 121.5"), EngineShadows.calls);

        // After stopping, a new fix adds nothing, so the list stays at one entry.
        location.stopUpdatingLocation();
        idle();
        shadowOf(manager).simulateLocation(fix);
        idle();
        assertEquals(1, EngineShadows.calls.size());
        // In Settings.Secure, location_mode 0 is LOCATION_MODE_OFF and 3 is
        // LOCATION_MODE_HIGH_ACCURACY. isEnabled follows that setting.
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 0);
        assertFalse(location.isEnabled());
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 3);
        assertTrue(location.isEnabled());
    }

    @Test
    public void networkAndDeviceInfo() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // Mobile with LTE reports 4, Wi-Fi reports 1, and no active network reports 0.
        assertEquals(4, NetworkInfo.getCurNetworkType(app));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        assertEquals(1, NetworkInfo.getCurNetworkType(app));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, NetworkInfo.getCurNetworkType(app));
        shadowOf(telephony).setSimCountryIso("cn");
        // The SIM country code comes back in upper case.
        assertEquals("CN", NetworkInfo.getSimCountryIso(app));

        // Detail 258 gives Build.BRAND, and detail 1 gives an empty string.
        assertEquals(Build.BRAND, ApplicationUtilBase.getPlatformDetail(258));
        assertEquals("", ApplicationUtilBase.getPlatformDetail(1));
        assertTrue(ApplicationUtilBase.getTotalMemory() > 0);
        assertEquals("com.sellerex.brawlstars", ApplicationUtilBase.getBundleID());
        assertEquals("en-US", ApplicationUtilBase.getPreferredLanguage());
        assertEquals("US", ApplicationUtilBase.getLocaleCountry());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // The Android id is cached, so the cache is cleared for the new value to be read.
        ApplicationUtilBase.m_cachedAndroidId = null;
        assertEquals("a1b2", ApplicationUtilBase.getAndroidID());
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.audio.low_latency", true);
        assertTrue(ApplicationUtilBase.isLowLatencyDevice());
        // With no server environment set, the method returns the four-letter string "null".
        assertEquals("null", ApplicationUtilBase.getServerEnvironment());
        assertNotNull(ApplicationUtilBase.getAppVersion());
    }

    @Test
    public void urlsClipboardHapticsWifiLocksAndPermissions() {
        // A web URL opens as a view intent with the URL as its data.
        ApplicationUtilBase.openURL("https://example.org/news");
        assertEquals("https://example.org/news", shadowOf(game).getNextStartedActivity().getDataString());
        ApplicationUtilBase.openURL("mailto:help@example.org");
        assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
        ApplicationUtilBase.openURL("settings://android.settings.WIFI_SETTINGS");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        ApplicationUtilBase.openURL("example.org");
        assertEquals("http://example.org", shadowOf(game).getNextStartedActivity().getDataString());
        assertFalse(ApplicationUtilBase.canOpenURL("fb://profile"));

        AtomicBoolean opened = new AtomicBoolean();
        // The store page is opened for a result through the Play Store package. A second request
        // made while the first is pending must never report true. Delivering result code 0 to the
        // first request still reports it as opened.
        game.showStorePage("com.example.game", "club", opened::set);
        Intent store = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("com.android.vending", store.getPackage());
        game.showStorePage("com.example.game", "club", ok -> assertFalse(ok));
        shadowOf(game).receiveResult(store, 0, null);
        assertTrue(opened.get());

        // Application details are opened for this package through a package: URI, started from the
        // application context.
        GameApp.JumpToSystemSetting(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("package:com.sellerex.brawlstars", shadowOf(app).getNextStartedActivity().getDataString());

        // The copy runs on the main thread, so the looper is drained before the clipboard is read.
        ApplicationUtilBase.copyString("club code 7");
        idle();
        assertEquals("club code 7", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // A plain vibration lasts 400 ms. Haptic feedback only has to run without throwing.
        GameApp.vibrateDevice();
        assertEquals(400, ((ShadowVibrator) shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE))).getMilliseconds());
        GameApp.hapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        idle();

        game.acquireWifiLock();
        assertTrue(game.holdingWifiLock());
        game.releaseWifiLock();
        assertFalse(game.holdingWifiLock());

        // With the permission denied, the check returns false, and the request passes its own code
        // 77 to the activity.
        shadowOf(app).denyPermissions(Manifest.permission.VIBRATE);
        assertFalse(GameApp.checkPermission(Manifest.permission.VIBRATE));
        GameApp.requestPermission(Manifest.permission.VIBRATE, 77);
        assertEquals(77, shadowOf(game).getLastRequestedPermission().requestCode);
    }

    @Test
    public void keyValuesAreStoredEncryptedAndSurviveARestart() throws Exception {
        // Neither the key nor the value may appear in the raw preferences stored under the name
        // storage.
        ApplicationUtilBase.storeKeyValue("player", "Ann the Bold");
        String raw = app.getSharedPreferences("storage", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(raw.contains("Ann the Bold") || raw.contains("player"));
        // Destroying and relaunching the activity must leave the stored value readable.
        controller.pause().stop().destroy();
        launcher(new Intent(Intent.ACTION_MAIN));
        assertEquals("Ann the Bold", ApplicationUtilBase.getKeyValue("player"));
        // The same preferences opened with another key cannot read the entry and yield "".
        assertEquals("", new SecurePreferences(app, "storage", "another key", true).getString("player"));
        ApplicationUtilBase.removeKeyValue("player");
        assertEquals("", ApplicationUtilBase.getKeyValue("player"));
    }

    @Test
    public void activityPlumbingReachesTheEngine() throws Exception {
        // The call with argument 5 is expected as "c(5)" after the frame callback runs and the
        // looper drains.
        game.runInUiThreadFromCpp(5);
        game.beforeLogicCallback();
        idle();
        assertTrue(A.CALLS.contains("c(5)"));

        // A deep link that arrives in a running activity is expected as "j(...)" with the URI. A
        // link used to launch the activity is returned by getDeepLinkURL.
        game.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://club/7")));
        assertTrue(A.CALLS.contains("j(game://club/7)"));
        ActivityController<? extends GameApp> linked = launcher(new Intent(Intent.ACTION_VIEW, Uri.parse("game://shop")));
        assertEquals("game://shop", linked.get().getDeepLinkURL());
        linked.pause().stop().destroy();

        // Adding a display must produce exactly one "u(0, id)" entry carrying the new display id.
        int display = org.robolectric.shadows.ShadowDisplayManager.addDisplay("w480dp-h320dp");
        idle();
        assertEquals(1, A.CALLS.stream().filter(("u(0, " + display + ")")::equals).count());

        // A cutout with a top inset of 90 is expected as "r(0, 0, 90, 0)": the 90 moves from
        // second place in Insets.of to third place.
        WindowInsets insets = new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 90, 0, 0), null, null, null, null)).build();
        game.getView().dispatchApplyWindowInsets(insets);
        idle();
        assertTrue(A.CALLS.contains("r(0, 0, 90, 0)"));


        // A touch down at (10, 20), key A, focus gain and a 480 by 320 surface change each need an
        // entry. In "ae(29, 97)", 29 is KEYCODE_A and 97 is the character code of lowercase a.
        game.getView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 20, 0));
        game.onKeyDown(android.view.KeyEvent.KEYCODE_A, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_A));
        game.onWindowFocusChanged(true);
        game.getView().surfaceChanged(game.getView().getHolder(), 0, 480, 320);
        assertTrue(A.CALLS.containsAll(List.of("h(0, 0, 10, 20)", "ae(29, 97)", "v(true)")));
        assertTrue(A.CALLS.stream().anyMatch(call -> call.startsWith("y(") && call.endsWith(", 480, 320)")));

        // A back press is expected as "d(0)" and finishes the activity.
        game.onBackPressed();
        assertTrue(A.CALLS.contains("d(0)"));
        assertTrue(game.isFinishing());
    }
}
