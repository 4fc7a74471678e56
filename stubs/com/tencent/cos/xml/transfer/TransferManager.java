/*
 * Stand-in for the COS (cloud object storage) SDK, which cannot be had here: a small working
 * replacement whose bucket is a local folder. Only the members that the game code calls.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;

public class TransferManager {
    public final CosXmlService service;
    public final TransferConfig config;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
        this.config = config;
    }

    /**
     * Starts copying srcPath into the bucket as cosPath once the caller's code has returned, so the
     * listeners it sets on the task are in place.
     */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        // uploadId is ignored here, whereas the COS SDK uses it to resume an earlier multipart
        // upload.
        COSXMLUploadTask task = new COSXMLUploadTask(this, bucket, cosPath, srcPath);
        task.start();
        return task;
    }
}
