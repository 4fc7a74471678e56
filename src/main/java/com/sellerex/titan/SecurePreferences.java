/*
 * Stores strings encrypted with AES-CBC in a private SharedPreferences file. The constructor
 * hashes the secret with SHA-256 into the AES key. put encrypts each value with a fresh random
 * 16-byte IV and stores IV and ciphertext together as Base64; getString splits them apart again.
 * Reads, writes and removals all go through toKey, so an entry is reached only with the same
 * secret and encryptKeys setting it was written with.
 */
package com.sellerex.titan;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key-value store in a private preferences file whose values are AES encrypted with a key derived
 * from the given secret. With encryptKeys, the stored names are hashes of the keys.
 */
public class SecurePreferences {
    public final SharedPreferences preferences;
    public final SecretKeySpec secretKey;
    public final boolean encryptKeys;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // SHA-256 always yields 32 bytes, so a secret of any length gives a 256-bit AES key.
        this.secretKey = new SecretKeySpec(sha256(secureKey.getBytes(StandardCharsets.UTF_8)), "AES");
        this.encryptKeys = encryptKeys;
    }

    public static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String toKey(String key) {
        if (!encryptKeys) {
            return key;
        }
        // ISO-8859-1 maps each key byte to one char; the joined string is then encoded as UTF-8
        // and hashed.
        byte[] keyBytes = (key + new String(secretKey.getEncoded(), StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.UTF_8);
        // 32 hash bytes become a 44-character name; URL_SAFE uses - and _ in place of + and /.
        return Base64.encodeToString(sha256(keyBytes), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public void put(String key, String value) {
        // A null value deletes the entry instead of storing it.
        if (value == null) {
            removeValue(key);
            return;
        }
        try {
            byte[] iv = new byte[16];
            // A new IV on each write makes the same value stored twice give different ciphertext.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            // PKCS5 padding rounds up to whole 16-byte blocks: a 3-byte value becomes 16 bytes,
            // and a 16-byte value becomes 32.
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // getString relies on the first 16 bytes being the IV. For a 3-byte value, 16 + 16 =
            // 32 bytes, which Base64 turns into 44 characters.
            byte[] stored = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, iv.length);
            System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
            // apply writes in the background and reports no error to the caller.
            preferences.edit().putString(toKey(key), Base64.encodeToString(stored, Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            // On failure the error is only reported and nothing is written, so any older value
            // under the key stays.
            GameApp.debuggerException(e);
        }
    }

    /**
     * Returns "" when the key is absent or its value cannot be decrypted.
     */
    public String getString(String key) {
        String stored = preferences.getString(toKey(key), null);
        if (stored == null) {
            return "";
        }
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Data shorter than 16 bytes, a different secret or broken padding throws here or in
            // doFinal and ends in the catch.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            GameApp.debuggerException(e);
            return "";
        }
    }

    public void removeValue(String key) {
        preferences.edit().remove(toKey(key)).apply();
    }
}
