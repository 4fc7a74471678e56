/*
 * Stand-in for the COS (cloud object storage) SDK, which cannot be had here: a small working
 * replacement whose bucket is a local folder. Only the members that the game code calls.
 */
package com.tencent.cos.xml.transfer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class COSXMLUploadTask {
    public static class COSXMLUploadTaskResult extends CosXmlResult {
        public String eTag = "";
    }

    final TransferManager manager;
    final CosXmlRequest request;
    final String srcPath;
    TransferState state = TransferState.WAITING;
    TransferStateListener stateListener;
    CosXmlProgressListener progressListener;
    CosXmlResultListener resultListener;

    COSXMLUploadTask(TransferManager manager, String bucket, String cosPath, String srcPath) {
        this.manager = manager;
        this.request = new CosXmlRequest(bucket, cosPath);
        this.srcPath = srcPath;
    }

    public void setTransferStateListener(TransferStateListener listener) {
        stateListener = listener;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        resultListener = listener;
    }

    public TransferState getTaskState() {
        return state;
    }

    void setState(TransferState value) {
        state = value;
        if (stateListener != null) {
            stateListener.onStateChanged(value);
        }
    }

    void start() {
        // The copy and every listener call run on the main thread here, while the COS SDK uploads
        // off it, since Android does not allow network calls on the main thread.
        new Handler(Looper.getMainLooper()).post(this::run);
    }

    void run() {
        File src = new File(srcPath);
        File target = new File(manager.service.bucketFolder(request.bucket), request.cosPath);
        setState(TransferState.IN_PROGRESS);
        try (FileInputStream in = new FileInputStream(src)) {
            target.getParentFile().mkdirs();
            long total = src.length();
            long done = 0;
            byte[] buffer = new byte[manager.config.sliceSize];
            try (FileOutputStream out = new FileOutputStream(target)) {
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (progressListener != null) {
                        progressListener.onProgress(done, total);
                    }
                }
            }
            COSXMLUploadTaskResult result = new COSXMLUploadTaskResult();
            result.httpCode = 200;
            result.accessUrl = target.toURI().toString();
            setState(TransferState.COMPLETED);
            if (resultListener != null) {
                resultListener.onSuccess(request, result);
            }
        } catch (IOException e) {
            setState(TransferState.FAILED);
            if (resultListener != null) {
                resultListener.onFail(request, new CosXmlClientException("upload of " + srcPath + " failed", e), null);
            }
        }
    }
}
