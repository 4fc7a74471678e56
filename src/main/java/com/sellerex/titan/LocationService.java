package com.sellerex.titan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import permissioncheck.PermissionHelper;
import permissionrequest.PermissionRequester;

/**
 * Bridges Android location callbacks to native code through the pointer passed to init. The last
 * location is also kept in a static field.
 */
public class LocationService implements LocationListener, GameApp.ActivityEventListener {
    public static Location lastLocation;
    public void startUpdatingLocation() {

        // When the permission is not granted (a non-zero check), this object registers for
        // activity events before the request, so the result with request code 1 reaches
        // onRequestPermissionsResult.
        final LocationService self = this;
        GameApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PermissionHelper.checkPermission(game, permissions[0]) != 0) {
                    game.addActivityEventListener(self);
                    PermissionRequester.requestPermissions(game, permissions, 1);
                } else {
                    LocationService.retryPermissionRequest(LocationService.this);
                }
            }
        });
    }

    @SuppressLint({"MissingPermission"})
    public void stopUpdatingLocation() {

        final LocationService self = this;
        GameApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A SecurityException is swallowed. If removeUpdates throws, the activity listener
                // stays registered.
                try {
                    locationManager.removeUpdates(self);
                    game.removeActivityEventListener(self);
                } catch (SecurityException e) {
                }
            }
        });
    }

    /**
     * Waits for the UI thread to start the settings screen. Called on the UI thread, runOnUiThread
     * runs the task inline, so get() returns at once. Any failure gives false.
     */
    public boolean showSystemSettings() {

        try {
            FutureTask<Boolean> futureResult =
                    new FutureTask<Boolean>(new Callable() {
                        @Override
                        public Boolean call() {
                            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                            game.startActivity(intent);
                            return true;
                        }
                    });
            game.runOnUiThread(futureResult);

            boolean result = false;
            try {
                result = futureResult.get();
            } catch (Exception e) {
                e.getCause();
            }

            return result;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isEnabled() {

        try {
            // A mode of 0 means location is off. A missing setting also reports disabled.
            int locationMode = Settings.Secure.getInt(game.getContentResolver(), "location_mode");
            return locationMode != 0;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    public void init(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    @Override
    public void onLocationChanged(final Location location) {

        // lastLocation is set on the calling thread. The native call runs later on the game view
        // thread with the captured location.
        lastLocation = location;
        game.runOnView(new Runnable() {
            @Override
            public void run() {
                LocationService.locationChanged(LocationService.getNativePtr(LocationService.this), location.getLatitude(), location.getLongitude());
            }
        });
    }

    @Override
    public void onProviderDisabled(String provider) {
        logMessage("onProviderDisabled = " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        logMessage("onProviderEnabled = " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle bundle) {
        logMessage("onStatusChanged provider = " + provider + "status = " + status);
    }

    // Runs once the permission is granted: location updates start here.
    @SuppressLint({"MissingPermission"})
    public final void onPermissionDenied() {
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        } catch (SecurityException | IllegalArgumentException e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        new StringBuilder().append("Permission results are in from settings ").append(requestCode);
        // Only request code 1 belongs to this class; the listener is removed once that result
        // arrives.
        if (requestCode == 1) {
            game.removeActivityEventListener(this);
            for (String str : this.permissions) {
                // Look for a granted result for this permission.
                boolean found = false;
                for (int i = 0; (i < permissions.length) && !found; i++) {
                    // found is true only when this permission appears in the results with value 0,
                    // which is the granted value.
                    found = (permissions[i].equals(str)) && (grantResults[i] == 0);
                }
                if (found) {
                    onPermissionDenied();
                }
            }
        }
    }

    public final void logMessage(String message) {
    }

    public native static void locationChanged(long nativePtr, double latitude, double longitude);

    public long nativePtr;
    public final String[] permissions = { "android.permission.ACCESS_FINE_LOCATION" };

    public final GameApp game;
    public final LocationManager locationManager;

    public static GameApp getGame(LocationService locationService) { return locationService.game; }

    public static String[] getPermissions(LocationService locationService) { return locationService.permissions; }

    public static void retryPermissionRequest(LocationService locationService) { locationService.onPermissionDenied(); }

    public static LocationManager getLocationManager(LocationService locationService) { return locationService.locationManager; }

    public static long getNativePtr(LocationService locationService) { return locationService.nativePtr; }

    public LocationService()
    {
        game = GameApp.getInstance();
        locationManager = ((LocationManager)game.getSystemService(game.LOCATION_SERVICE));
    }
}
