/*
 * Stand-in for the COS (cloud object storage) SDK, which cannot be had here: a small working
 * replacement whose bucket is a local folder. Only the members that the game code calls.
 */
package com.tencent.qcloud.core.auth;

public class ShortTimeCredentialProvider implements QCloudCredentialProvider {
    public final String secretId;
    public final String secretKey;
    public final long durationSeconds;

    public ShortTimeCredentialProvider(String secretId, String secretKey, long durationSeconds) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.durationSeconds = durationSeconds;
    }

    @Override
    public String secretId() {
        return secretId;
    }
}
