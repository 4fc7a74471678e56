/*
 * Stand-in for the COS (cloud object storage) SDK, which cannot be had here: a small working
 * replacement whose bucket is a local folder. Only the members that the game code calls.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

import java.io.File;

public class CosXmlService {
    public final CosXmlServiceConfig config;
    public final QCloudCredentialProvider credentialProvider;
    /** Buckets are folders under the app's files folder, one folder a region. */
    public final File root;
    public boolean released;

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
        this.root = new File(context.getFilesDir(), "cos/" + config.region);
    }

    public File bucketFolder(String bucket) {
        return new File(root, bucket);
    }

    public void release() {
        released = true;
    }
}
