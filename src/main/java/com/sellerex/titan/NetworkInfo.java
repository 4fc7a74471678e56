/*
 * Static helpers that read the device's network state through the Android system services.
 * getCurNetworkType sorts the active connection into small app-level codes, getSimCountryIso gives
 * the SIM's country in upper case, and getNetworkType returns the raw TelephonyManager
 * network-type constant. getSimCountryIso and the newer branch of getNetworkType obtain
 * TelephonyManager through getTelephonyManager.
 */
package com.sellerex.titan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public class NetworkInfo {
    @SuppressLint("MissingPermission")
    public static int getCurNetworkType(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Needs the network-state permission at runtime; the SuppressLint only silences the lint
        // check.
        android.net.NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Mobile connections are then split by the radio technology the telephony service
                // reports.
                int subType = telManager.getNetworkType();
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_CDMA: // IS95 -> 2G
                    case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
                    case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
                    case TelephonyManager.NETWORK_TYPE_1xRTT: // CDMA -> 2G
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return 2;

                    case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3G
                    case TelephonyManager.NETWORK_TYPE_HSDPA: // 3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3G
                    case TelephonyManager.NETWORK_TYPE_HSUPA: // 3G
                    case TelephonyManager.NETWORK_TYPE_HSPA: // 3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3G
                    case TelephonyManager.NETWORK_TYPE_EHRPD: // 3G
                    case TelephonyManager.NETWORK_TYPE_HSPAP: // 3G
                        return 3;

                    case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                        return 4;

                    case TelephonyManager.NETWORK_TYPE_NR: // 5G
                        return 5;
                    // Covers NETWORK_TYPE_UNKNOWN and any type not listed above, such as GSM or
                    // TD_SCDMA.
                    default:
                        return 6;
                }
            } else if (ni.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return 7;
            } else if (ni.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                return 8;
            } else {
                return 9;
            }
        } else {
            return 0;
        }
    }

    /**
     * getSystemService can return null, for example on devices without the service, so callers
     * must check.
     */
    @Nullable
    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @NonNull
    public static String getSimCountryIso(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        if (tm != null) {
            String simCountryIso = tm.getSimCountryIso();
            if (simCountryIso != null) {
                return simCountryIso.toUpperCase(Locale.ROOT);
            }
        }
        return "";
    }

    @SuppressLint("MissingPermission")
    public static int getNetworkType(Context context) {
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_DATA)) {
                return networkType;
            }

            TelephonyManager tm = getTelephonyManager(context);
            return tm != null ? tm.getDataNetworkType() : networkType;
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return networkType;
            }

            android.net.NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null ? info.getSubtype() : networkType;
        }
    }
}
