/*
 * Reports device location to native code: init stores a native pointer, and each GPS fix is kept
 * in lastLocation and passed with that pointer to the native locationChanged. Starting checks the
 * fine-location permission on the UI thread and, if it is missing, registers for activity events
 * and requests it; onRequestPermissionsResult then starts updates once it is granted. Stopping
 * removes the listener from both the location manager and the activity. The class can also tell
 * whether location is switched on and open the system location settings.
 */
package com.sellerex.titan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class LocationService implements LocationListener, GameApp.ActivityEventListener {
    /**
     * Most recent fix, shared statically; null until the first update arrives.
     */
    public static Location lastLocation;
    public void startUpdatingLocation() {

        // When the permission is not granted, this object registers for
        // activity events before the request, so the result with request code 1 reaches
        // onRequestPermissionsResult.
        final LocationService self = this;
        GameApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ContextCompat.checkSelfPermission(game, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    game.addActivityEventListener(self);
                    ActivityCompat.requestPermissions(game, permissions, 1);
                } else {
                    startLocationUpdates();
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
                try {
                    locationManager.removeUpdates(self);
                    game.removeActivityEventListener(self);
                } catch (SecurityException e) {
                }
            }
        });
    }

    /**
     * Runs the settings launch on the UI thread and blocks the caller until it has run, returning
     * true once the activity is started and false if launching or waiting throws. Called on the UI
     * thread itself, runOnUiThread runs the task at once, so get does not wait.
     */
    public boolean showSystemSettings() {

        try {
            FutureTask<Boolean> futureResult =
                    new FutureTask<Boolean>(new Callable() {
                        @Override
                        public Boolean call() {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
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
            // A missing setting also reports disabled.
            int locationMode = Settings.Secure.getInt(game.getContentResolver(), Settings.Secure.LOCATION_MODE);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    /**
     * The pointer is passed back unchanged with every location, so init must run before updates
     * begin.
     */
    public void init(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    @Override
    public void onLocationChanged(final Location location) {

        lastLocation = location;
        // The native call is made through runOnView rather than directly in this callback.
        game.runOnView(new Runnable() {
            @Override
            public void run() {
                LocationService.locationChanged(nativePtr, location.getLatitude(), location.getLongitude());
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
    public final void startLocationUpdates() {
        try {
            // A minimum time and distance of 0 ask for every GPS update. Security and argument
            // failures are ignored, leaving no updates running.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        } catch (SecurityException | IllegalArgumentException e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only code 1, the one used in startUpdatingLocation, is handled; the listener is removed
        // first so it gets no later results.
        if (requestCode == 1) {
            game.removeActivityEventListener(this);
            for (String permission : this.permissions) {
                // Look for a granted result for this permission.
                boolean found = false;
                for (int i = 0; (i < permissions.length) && !found; i++) {
                    // found is true only when this permission appears in the results as granted.
                    found = (permissions[i].equals(permission)) && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
                // With the single permission listed, updates start at most once.
                if (found) {
                    startLocationUpdates();
                }
            }
        }
    }

    public final void logMessage(String message) {
    }

    /**
     * Implemented in native code; receives the pointer given to init.
     */
    public native static void locationChanged(long nativePtr, double latitude, double longitude);

    public long nativePtr;
    /**
     * Element 0 is the permission checked before asking for it.
     */
    public final String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION };

    public final GameApp game;
    public final LocationManager locationManager;

    /**
     * GameApp's instance must already exist, since the game and location manager are taken from it
     * here.
     */
    public LocationService()
    {
        game = GameApp.getInstance();
        locationManager = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
    }
}
