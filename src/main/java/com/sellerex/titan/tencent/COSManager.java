/*
 * Uploads local files to Tencent COS storage through two instances, keyed COS_REPORT and COS_DEV
 * in a static map, and each static method takes that key. Callers run constructInstance first,
 * then setTencentCosxml to store credentials and build the transfer service, then startUploadFile.
 * While the upload runs they poll getIsUploading, getCurrentUploadPercentage and
 * getUploadErrorCode, then read getUploadedFileUrl and call cleanCurrentUpload to reset. The SDK's
 * upload listeners write the progress, error code and busy flag that the polling methods read. A
 * key with no instance makes each static method do nothing or return a default.
 */
package com.sellerex.titan.tencent;

import android.text.TextUtils;

import com.sellerex.titan.GameApp;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class COSManager {
    /**
     * bucketName and serverURL stay empty until setTencentCosxml fills them; serverURL is the
     * prefix that getUploadedFileUrl puts before the object key.
     */
    public String bucketName = "";
    public String serverURL = "";
    public String region = "ap-shanghai";//地域
    public String qcloudSecretId = "";
    public String qcloudSecretKey = "";
    public CosXmlService cosXmlService;
    public TransferManager transferManager;

    /**
     * Non-null while an upload is running or paused; upload starts a new task only when this is
     * null, and the result listener or cleanCurrentUpload clears it.
     */
    public COSXMLUploadTask cosxmlTask;

    public String filePath;
    public String cosPath;
    /**
     * isUploadFile is the busy flag that getIsUploading reports, uploadFileProgress runs from 0 to
     * 100, and uploadErrorCode holds one of the RESULT_ codes below.
     */
    public boolean isUploadFile = false;
    public int uploadFileProgress = 0;
    public int uploadErrorCode = 0;
    /**
     * Set by the first setTencentCosxml call, after which that instance ignores further settings;
     * only a new instance from constructInstance takes different ones.
     */
    public boolean cosxmlInitialized = false;
    public static final int RESULT_NONE = 0;
    /**
     * Success and failure are negative so they differ from RESULT_NONE, the value before any
     * result and after cleanCurrentUpload.
     */
    public static final int RESULT_OK =  -1;
    public static final int RESULT_FAIL = -2;
    /**
     * Static, so each constructor call overwrites it and both instances share the activity passed
     * in last.
     */
    public static GameApp mainActivity;
    public static Map<Integer, COSManager> s_instanceMap = new HashMap<Integer, COSManager>();

    public static final int COS_REPORT = 0;
    public static final int COS_DEV = 1;
    public COSManager(GameApp activity) {
        mainActivity = activity;
    }
    /**
     * Calling this again replaces both instances, which drops their configuration and any task
     * reference.
     */
    public static void constructInstance(GameApp activity) {
        COSManager reportInstance = new COSManager(activity);
        COSManager devInstance = new COSManager(activity);
        s_instanceMap.put(COS_REPORT, reportInstance);
        s_instanceMap.put(COS_DEV, devInstance);
    }

    /**
     * Returns null for any key other than the two that constructInstance stored, and for every key
     * before it has run.
     */
    public static COSManager getInstance(int cosType) {
        if(s_instanceMap.containsKey(cosType)){
            return s_instanceMap.get(cosType);
        }
        return null;
    }
    
    /**
     * Must run before upload, which starts its task through the transferManager built here; it
     * reads the region and credentials that setTencentCosxml stored just before.
     */
    public final void setUpTencentCosxml() {
        cosXmlService = CosServiceFactory.getCosXmlService(mainActivity.getApplicationContext(), region, qcloudSecretId, qcloudSecretKey, true);
        TransferConfig transConfig = new TransferConfig.Builder().build();//设置高级配置参数类
        transferManager = new TransferManager(cosXmlService, transConfig);//上传流
    }

    /**
     * Starts one COS upload of filePath to the key cosPath_; when a task already exists it only
     * records the new key and leaves the running task alone. An empty key falls back to the file
     * name, so for /sdcard/logs/a.zip the object key becomes a.zip.
     */
    public final void upload(String cosPath_) {
        if (TextUtils.isEmpty(filePath)) {
            // Nothing to upload: the flag that startUploadFile raised stays up only for a running task.
            isUploadFile = cosxmlTask != null;
            return;
        }

        this.cosPath = cosPath_;
        if (cosxmlTask == null) {
            File uploadFile = new File (filePath);

            isUploadFile = true;
            if (cosPath.isEmpty()) {
                cosPath = uploadFile.getName();
            }
            cosxmlTask = transferManager.upload(bucketName, cosPath, filePath, null);//上传源为String filePath

            cosxmlTask.setTransferStateListener(new TransferStateListener() {
                @Override
                public void onStateChanged(TransferState state) {
                    //任务状态改变,WAITING、IN_PROGRESS、COMPLETED、FAILED、CANCELED、PAUSED、RESUMED
                }
            });

            cosxmlTask.setCosXmlProgressListener(new CosXmlProgressListener() {
                @Override
                public void onProgress(long complete, long target) {
                    refreshUploadProgress(complete, target);
                }
            });

            cosxmlTask.setCosXmlResultListener(new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    COSXMLUploadTask.COSXMLUploadTaskResult cOSXMLUploadTaskResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                    // Clearing the task lets the next upload call start a new one, while RESULT_OK
                    // and the lowered flag tell the pollers that it finished.
                    cosxmlTask = null;
                    uploadErrorCode = RESULT_OK;
                    isUploadFile = false;
                }
                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                    // A paused task keeps its reference and isUploadFile, so no new upload can
                    // start until it finishes or is cleared. A task already cleared changes nothing.
                    if (cosxmlTask != null && cosxmlTask.getTaskState() != TransferState.PAUSED) {
                        cosxmlTask = null;
                        uploadErrorCode = RESULT_FAIL;
                        isUploadFile = false;
                    }
                    if (exception != null) {
                        exception.printStackTrace();
                    }
                    if (serviceException != null) {
                        serviceException.printStackTrace();
                    }
                }
            });

        }
    }


    /**
     * Turns bytes sent into a whole percent by multiplying before the integer division, for
     * example 512 of 2048 gives 51200 / 2048 = 25. max must be non-zero, since long division by
     * zero throws ArithmeticException.
     */
    public final void refreshUploadProgress(long progress, long max) {
        uploadFileProgress = (int) (progress * 100 / max);
    }

    /**
     * Raises the busy flag before calling upload so a poller sees the upload as running at once;
     * upload lowers it again if filePath is empty and no task exists.
     */
    public static void startUploadFile(int cosInstance, String filePath_, String cosPath) {
        COSManager cosManager=s_instanceMap.get(cosInstance);
        if(cosManager!=null){
            //cosManager.cosPath is the destination dir and filename in the server
            cosManager.filePath = filePath_;
            cosManager.isUploadFile = true;
            cosManager.upload(cosPath);//上传源为String filePath
        }
    }

    /**
     * Builds the address as serverURL plus the object key. With an empty key it uses the text
     * after the last slash of filePath, the same name that upload would choose, so /data/a.zip
     * gives serverURL followed by a.zip.
     */
    public static String getUploadedFileUrl(int cosInstance) {
        COSManager cosManager=s_instanceMap.get(cosInstance);

        if(cosManager!=null){
            if (cosManager.cosPath.isEmpty()) {
                return cosManager.serverURL + cosManager.filePath.substring(cosManager.filePath.lastIndexOf("/") + 1);
            } else {
                return cosManager.serverURL + cosManager.cosPath;
            }
        }
        return "";
    }

    /**
     * Returns the instance to idle with RESULT_NONE and drops the task reference, so the next
     * startUploadFile begins a fresh task; cosPath is kept.
     */
    public static void cleanCurrentUpload(int cosInstance) {
        COSManager cosManager=s_instanceMap.get(cosInstance);

        if(cosManager!=null) {
            cosManager.filePath = "";
            cosManager.isUploadFile = false;
            cosManager.uploadFileProgress = 0;
            cosManager.uploadErrorCode = RESULT_NONE;
            cosManager.cosxmlTask = null;
        }
    }
    public static int getCurrentUploadPercentage(int cosInstance) {
        COSManager cosManager=s_instanceMap.get(cosInstance);

        if(cosManager!=null) {
            return cosManager.uploadFileProgress;
        }
        return 0;
    }
    public static int getUploadErrorCode(int cosInstance) {
        COSManager cosManager=s_instanceMap.get(cosInstance);
        if(cosManager!=null) {
            return cosManager.uploadErrorCode;
        }
        return RESULT_OK;
    }

    public static boolean getIsUploading(int cosInstance) {
        COSManager cosManager=s_instanceMap.get(cosInstance);
        if(cosManager!=null) {
            return cosManager.isUploadFile;
        }
        return false;
    }

    /**
     * Only the first call for each instance stores the settings and builds the service; every
     * later call returns at once.
     */
    public static void setTencentCosxml(int cosInstance, String bucketId_, String qcloudSecretId_, String qcloudSecretKey_, String bucketName_, String serverURL_, String region_) {
        COSManager cosManager=s_instanceMap.get(cosInstance);
        if(cosManager!=null) {
            if (cosManager.cosxmlInitialized) {
                return;
            }
            cosManager.cosxmlInitialized = true;

            cosManager.qcloudSecretId = qcloudSecretId_;
            cosManager.qcloudSecretKey = qcloudSecretKey_;
            cosManager.bucketName = bucketName_;
            cosManager.serverURL = serverURL_;
            cosManager.region = region_;
            cosManager.setUpTencentCosxml();
        }
    }

}
