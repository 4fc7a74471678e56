/*
 * Stand-in for the Beacon device-id (Qimei) SDK, which is not rebuilt here: the ids are digests
 * of the configured app id and the device's Android id, answered through the callback.
 */
package com.minomex.qimei;

import android.content.Context;
import android.provider.Settings;

import com.minomex.callback.TDMBridgeCallback;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

public class BeaconQimei {
    public final String QimeiVersion = "1.0";
    public final Map<String, Object> configs;

    public BeaconQimei(Map<String, Object> configs) {
        this.configs = configs;
    }

    String digest(Context context) {
        String seed = configs.get(TDMQimei.AppID) + "/" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
            return String.format("%064x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void getQimei(Context context, TDMBridgeCallback callback) {
        callback.callback(digest(context).substring(0, 16));
    }

    public void getQimei36(Context context, TDMBridgeCallback callback) {
        callback.callback(digest(context).substring(0, 36));
    }
}
