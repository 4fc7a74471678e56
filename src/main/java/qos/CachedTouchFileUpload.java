/*
 * Collects touch-data lines into a session file on disk. On pause or end, it zips that file,
 * uploads it through a native call, reports the outcome and keeps a list of failed uploads for
 * resending. The public entry points init, append2, resume, release and uploadInBackground post
 * their work to ThreadPools.postTouchUpload. Those tasks share the static stream, text buffer and
 * session fields with no locking of their own. Text is held in a StringBuilder and written to the
 * file once it passes bufferLimit characters, and again at resume, pause and end. Failed paths are
 * kept in preferences as one comma-terminated string, which drives the immediate and delayed
 * resends.
 */
package qos;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.mna.base.jni.MnaJniWrapper;
import com.tencent.mna.base.report.ReportType;
import com.tencent.mna.base.report.ReporterFactory;
import com.tencent.mna.base.utils.EmulatorDetector;
import com.tencent.mna.base.utils.FeatureSwitch;
import com.tencent.mna.base.utils.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public abstract class CachedTouchFileUpload {
    /**
     * Upload server host, set inside the init task. It is read by the native upload call and by
     * the report's upload_svr field.
     */
    public static String uploadIp = "";
    /**
     * Written on the caller's thread by init and on the worker by the release task. It is volatile
     * so both threads see the latest value.
     */
    public static volatile int uploadPort = 0;
    /**
     * Session value from EmulatorDetector.getSessionTime. It goes into the file name and the file
     * header, and is cast to int for the upload call.
     */
    public static long sessionTime = 0;
    public static String pvpId = "";
    /**
     * Path of the file currently being written, which finishAndUpload zips and uploads.
     */
    public static String filePath = "";

    /**
     * Pending touch lines, each ended by a newline. append2, resume and finishAndUpload drain it
     * to the file.
     */
    public static final StringBuilder buffer = new StringBuilder();
    /**
     * Flush threshold in characters. init replaces it with the configured kilobytes times 1024, so
     * a config of 4 gives 4096.
     */
    public static int bufferLimit = 4 * 1024;

    /**
     * Append stream to filePath, or null before init and after release. Every write path checks it
     * first.
     */
    public static FileOutputStream outputStream = null;
    /**
     * Time passed to init, sent unchanged as origtime in each report.
     */
    public static long originTime = 0;

    /**
     * init replaces this and uploadTimeout with config values: kilobytes times 1024 and seconds
     * times 1000. Both are handed to the native upload.
     */
    public static int maxFileSize = 200 * 1024 * 1024;
    public static int uploadTimeout = 3 * 60 * 1000;

    /**
     * @param ip ip
     * @param port 端口
     */
    public static void init(final String pvpIdArg, final String ip, final int port, final long time) {
        // Only the port is set at once on the caller's thread; every other field is set by the
        // queued task.
        uploadPort = port;
        ThreadPools.postTouchUpload(new Runnable() {
            @Override
            public void run() {
                try {
                    // A second init closes the previous stream and opens a new file. The old file
                    // gets no END marker and is not uploaded.
                    if (outputStream != null) {
                        outputStream.close();
                        outputStream = null;
                    }
                    pvpId = pvpIdArg;
                    sessionTime = EmulatorDetector.getSessionTime(AppContext.getContext(), true);
                    uploadIp = ip;
                    bufferLimit = SwitchConfig.getBufferKb() * 1024;
                    maxFileSize = SwitchConfig.getMaxFileSizeKb() * 1024;
                    uploadTimeout = SwitchConfig.getUploadTimeoutSec() * 1000;
                    originTime = time;
                    // Raw files live under QosConfig.matchPath in the app's private files dir.
                    // Cached zips later go to the same sub-path on external storage.
                    String baseDir = getBaseDirPath(AppContext.getContext(), false);
                    String currentTime = formatTimestamp(System.currentTimeMillis());
                    // The name joins timestamp, session, tag and pvp id with '.-.'. uploadFile
                    // later splits resent names on that separator to recover the tag and pvp id.
                    String fileName = buildFileName(currentTime, sessionTime, ServerConfig.secondaryTag, pvpId);
                    filePath = baseDir + FileUtil.sanitize(fileName);
                    outputStream = openFile(filePath, currentTime);
                    TouchLogger.debug("CachedTouchFileUpload init with ip:" + ip + ", port:" + port+ ", filePath:" + filePath);
                } catch (Exception e) {
                    TouchLogger.debug("CachedTouchFileUpload init failed:" + e);
                }
            }
        });
    }

    /**
     * @param touchData 数据
     */
    public static void append2(final String touchData) {
        // Empty or null input is dropped on the caller's thread before anything is queued.
        if (TextUtils.isEmpty(touchData)) {
            TouchLogger.debug("CachedTouchFileUpload append failed for touchData empty");
            return;
        }

        // Upload switch 0 turns recording off altogether.
        if(SwitchConfig.getUploadSwitch() == 0){
            TouchLogger.debug("CachedTouchFileUpload append failed for port 0");
            return;
        }

        ThreadPools.postTouchUpload(new Runnable() {
            @Override
            public void run() {
                buffer.append(touchData).append("\n");
                TouchLogger.debug("CachedTouchFileUpload append dataLen:" + touchData.length() + ", totalLen:" + buffer.length() + "/" + bufferLimit);
                // The flush happens only once the length passes the limit. With a 4096 limit, a
                // buffer at exactly 4096 waits for the next append. When no stream is open, the
                // buffered text is cleared without being written.
                if (buffer.length() > bufferLimit) {
                    writeString(outputStream, buffer.toString());
                    buffer.setLength(0);
                }
            }
        });

    }

    public static void resume() {
        if(SwitchConfig.getUploadSwitch() == 0){
            TouchLogger.debug("CachedTouchFileUpload resume failed for port 0");
            return;
        }
        ThreadPools.postTouchUpload(new Runnable() {
            @Override
            public void run() {
                // Pending lines are flushed first so they land before the RESUME marker.
                if (outputStream != null) {
                    writeString(outputStream, buffer.toString());
                    buffer.setLength(0);
                    writeHeader(outputStream, "RESUME");
                    TouchLogger.debug("CachedTouchFileUpload resume");
                }
            }
        });
    }

    public static void release(final boolean pause) {
        if(SwitchConfig.getUploadSwitch() == 0){
            TouchLogger.debug("CachedTouchFileUpload release failed for port 0");
            return;
        }
        ThreadPools.postTouchUpload(new Runnable() {
            @Override
            public void run() {
                try {
                    if (outputStream != null) {
                        // With pause true, the file is finished with an END marker and uploaded
                        // before closing. With pause false, the stream closes without a flush and
                        // buffered lines stay in the buffer.
                        if (pause) {
                            finishAndUpload(false);
                        }
                        outputStream.close();
                        outputStream = null;
                        uploadPort = 0;
                        TouchLogger.debug("CachedTouchFileUpload release");
                    }
                } catch (Exception ex) {
                    TouchLogger.debug("CachedTouchFileUpload release failed:" + ex);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread; the public callers reach it through the queued tasks of release
     * and uploadInBackground. The stream stays open afterwards, so later lines follow the marker
     * in the same file.
     */
    public static void finishAndUpload(final boolean pause) {
        if (outputStream != null) {
            writeString(outputStream, buffer.toString());
            buffer.setLength(0);
            // Sets the earliest time for exception lines: five minutes before now for a pause,
            // otherwise ServerConfig.vipExpireTime. If that is 0, thirty minutes before now is
            // used, so with now at 10,000,000 ms the bound is 8,200,000.
            long mills = pause ? System.currentTimeMillis() - 5 * 60 * 1000 : ServerConfig.vipExpireTime;
            if(mills == 0){
                mills = System.currentTimeMillis() - 30 * 60 * 1000;
                TouchLogger.debug("CachedTouchFileUpload mills is 0, then set to half hour ago");
            }
            // Exception text since that bound is appended after the touch lines. The PAUSE or END
            // marker then closes the section.
            String exceptions = TouchExceptionReader.readTouchExceptions(AppContext.getContext(), mills);
            writeString(outputStream, exceptions);
            String tag = pause ? "PAUSE" : "END";
            writeHeader(outputStream, tag);

            // The pause flag also becomes useMd5Port, which picks the upload mode and the zip
            // name's tag.
            UploadResult result = zipUploadAndReport(pause, filePath);
            //不成功的话，尝试在上传其他缓存文件
            if (result.errCode != 0) {
                // This task runs a minute later, separate from this call. It resends the newest
                // path in the failed list, which may be the zip that just failed if reportUpload
                // recorded it.
                ThreadPools.postTouchUploadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String lastFailedFile = getLatestFailedFile();
                        TouchLogger.info("CachedTouchFileUpload resend [AfterOneMinute] failedCount:" + countFailedFiles() + ",  latest file:" + lastFailedFile);
                        retryFile(pause, lastFailedFile);
                    }
                }, 60 * 1000);
            }

            //如果有不同的上个文件，则按日志尝试补发
            String firstFile = getFirstFailedFile();
            if (!TextUtils.isEmpty(firstFile) && !firstFile.equals(result.filePath)) {
                TouchLogger.info("CachedTouchFileUpload resend [Immediately], failedCount:" + getFailedCount() + ",  oldest file:" + firstFile);
                resendFile(pause, firstFile);
            }
        }
    }

    public static void uploadInBackground(final boolean pause) {
        if(SwitchConfig.getUploadSwitch() == 0){
            TouchLogger.debug("CachedTouchFileUpload upload failed for port 0");
            return;
        }
        ThreadPools.postTouchUpload(new Runnable() {
            @Override
            public void run() {
                finishAndUpload(pause);
            }
        });
    }


    /**
     * Uploads one file through the native call in at most two attempts. It returns an UploadResult
     * with the code, md5 and elapsed milliseconds.
     */
    public static UploadResult uploadFile(boolean useMd5Port, String filePath, boolean isResend) {
        String sTag = ServerConfig.secondaryTag;
        long sessionId = sessionTime;
        String pvp = pvpId;
        // For a resend, the tag and pvp id come from the file name, split on '.-.'. A name
        // T.-.S.-.O.-.P gives O and P from parts 2 and 3. Names with fewer than four parts keep
        // the current values, and the session value is always the current one.
        if (isResend) {
            String fileName = FileUtil.fileName(filePath);
            if (!TextUtils.isEmpty(fileName)) {
                String[] fileParts = fileName.split("\\.-\\.");
                if (fileParts.length > 3) {
                    sTag = fileParts[2];
                    pvp = fileParts[3];
                }
            }
        }

        // Only switch values 2 and 3 send. Switch 1 still reaches cacheFile through zipAndUpload
        // but gets -80005 here.
        if(SwitchConfig.getUploadSwitch() != 2 && SwitchConfig.getUploadSwitch() != 3){
            return new UploadResult(-80005, isResend, filePath, pvp);
        }

        if (TextUtils.isEmpty(filePath)) {
            TouchLogger.debug("CachedTouchFileUpload uploadFile isResend:" + isResend + ", file failed for path is empty");
            return new UploadResult(-80006, isResend, "", pvp);
        }

        if (!FileUtil.exists(filePath)) {
            TouchLogger.debug("CachedTouchFileUpload zipAndUpload file failed for zip file not exist:" + filePath);
            return new UploadResult(-80007, isResend, filePath, pvpId);
        }
        long useTime = System.currentTimeMillis();
        String fileMd5 = NetUtils.md5OfFile(filePath);
        int uploadRetry = 2;

        int errCode = -1;
        // The loop stops early once an attempt returns 0.
        while (uploadRetry-- > 0 && errCode != 0) {
            // In md5-port mode, each attempt needs AppState.isResumed. Otherwise it returns the
            // positive code 80008, which reportUpload records as a failed file for a later resend.
            if (useMd5Port && !AppState.isResumed) {
                TouchLogger.debug("CachedTouchFileUpload uploadFile isResend:" + isResend + ", file:" + filePath + " failed for pause resume 2");
                return new UploadResult(80008, isResend, filePath, pvp, fileMd5, -1);
            }
            // ServerConfig.region must parse as an int, or NumberFormatException is thrown to the
            // caller. The session value is narrowed to int.
            errCode = MnaJniWrapper.uploadFullFile(uploadIp, uploadPort, filePath, useMd5Port, Integer.parseInt(ServerConfig.region),
                        (int) sessionId, fileMd5, pvp, sTag, maxFileSize, uploadTimeout);
            TouchLogger.debug("CachedTouchFileUpload uploadFile[" + uploadRetry + "] pvpid:" + pvp + "/" + pvpId
                    + ", isResend:" + isResend +", maxFileSize:" + maxFileSize+ ", maxTimeoutMills :" + uploadTimeout
                    + ", file:" + filePath + ", md5:" + fileMd5 + ", errCode:" + errCode);
        }

        // Elapsed time covers the md5 pass and every attempt.
        useTime = System.currentTimeMillis() - useTime;
        return new UploadResult(errCode, isResend, filePath, pvp, fileMd5, (int) useTime);
    }

    /**
     * Zips the raw file beside itself and uploads the zip. It then hands the zip to cacheFile
     * whatever the upload returned.
     */
    public static UploadResult zipAndUpload(final boolean useMd5Port,  String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            TouchLogger.debug("CachedTouchFileUpload zipAndUpload file failed for path is empty");
            return new UploadResult(-80001, false, "", pvpId);
        }
        // The name is built before the existence check, so a -80002 result already carries the zip
        // path.
        String zipFile = buildZipName(filePath, useMd5Port);
        if (!FileUtil.exists(filePath)) {
            TouchLogger.debug("CachedTouchFileUpload zipAndUpload file failed for rawInput not exist:" + filePath);
            return new UploadResult(-80002, false, zipFile, pvpId);
        }

        if(!FileUtil.zipFiles(filePath, zipFile)){
            TouchLogger.debug("CachedTouchFileUpload zipAndUpload file:" + zipFile + " failed for zip error");
            return new UploadResult(-80003, false, zipFile, pvpId);
        }
        // The upload reads the zip where it was made; only then does switch 1 or 3 move it into
        // the cache directory.
        UploadResult result = uploadFile(useMd5Port, zipFile, false);
        cacheFile(zipFile);

        return result;
    }

    /**
     * The raw path comes first, so the zip's file name still has the tag and pvp id at split parts
     * 2 and 3. useMd5Port true gives a name ending in PAUSE.zip, false one ending in END.zip.
     */
    public static String buildZipName(String rawInput, boolean useMd5Port){
        String timeTag = useMd5Port ? "PAUSE" : "END";
        return rawInput + ".-." + formatDateTime(System.currentTimeMillis()) + ".-." + timeTag + ".zip";
    }

    public static UploadResult zipUploadAndReport(boolean pause, String filePath){
        UploadResult result = zipAndUpload(pause, filePath);
        reportUpload(result);
        return result;
    }

    /**
     * Updates the failed-file list from the result and sends one report. A result with an empty
     * path is neither tracked nor reported.
     */
    public static void reportUpload(UploadResult result) {

        if (TextUtils.isEmpty(result.filePath)) {
            return;
        }

        // upload_status bits: 0x1 means a copy exists in the cache dir, 0x2 means the upload
        // returned 0. A file both sent and cached reports 3.
        int uploadStatus = 0;
        if (hasCachedCopy(result.filePath)) {
            uploadStatus = uploadStatus | 0x1;
        }

        // Success and -80007 (file missing) drop the path from the failed list, and only positive
        // codes add it. Other negative codes leave the list unchanged.
        if (result.errCode == 0) {
            uploadStatus = uploadStatus | 0x2;
            removeFailedFile(result.filePath);
        } else if(result.errCode == -80007){
            removeFailedFile(result.filePath);
        } else if (result.errCode > 0) {
            recordFailedFile(result.filePath);
        }

        ReportBuilder builder = ReporterFactory.create(ReportType.CACHED_TOUCH_UPLOAD);
        String deviceId = EmulatorDetector.getDeviceId(AppContext.getContext(), SwitchConfig.getDeviceSeed());
        builder.add("devid", deviceId)
            .add("devkey", String.valueOf(EmulatorDetector.getDeviceKey(deviceId)))
            .add("ex_client_ip", String.valueOf(SwitchConfig.getExClientIp()))
            .add("net", String.valueOf(FeatureSwitch.getNetworkType(AppContext.getContext())))
            .add("mnaver", QosConfig.getVersionName())
            .add("gamever", String.valueOf(EmulatorDetector.getGameVersion(AppContext.getContext())))
            .add("openid", String.valueOf(ServerConfig.secondaryTag))
            .add("pvpid", String.valueOf(result.pvpId))
            .add("origtime", String.valueOf(originTime))
            .add("upload_svr", uploadIp + ":" + uploadPort)
            .add("upload_status", String.valueOf(uploadStatus))
            .add("upload_errcode", String.valueOf(result.errCode))
            .add("upload_resend", result.isResend ? "1" : "0")
            .add("upload_file", String.valueOf(result.filePath))
            .add("upload_use_time", String.valueOf(result.useTime))
            .add("upload_file_md5", String.valueOf(result.fileMd5))
            .add("upload_file_size", String.valueOf(FileUtil.fileSize(result.filePath)))
            .add("upload_switch", String.valueOf(SwitchConfig.getUploadSwitch()))
            .add("upload_failed_count", String.valueOf(getFailedCount()))
            .add("hardware_os", EmulatorDetector.getHardwareOs())
            .send();
    }

    /**
     * Opens in append mode, so a reused path gains another START section instead of being
     * truncated.
     */
    public static FileOutputStream openFile(String filePath, String currentTime) throws FileNotFoundException {
        File fileDir = new File(filePath).getParentFile();
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(new File(filePath), true);
        writeString(out, "============START : " + currentTime + "============\nOPENID : " + ServerConfig.secondaryTag + "\nDEVKEY : " + sessionTime + "\nPVPID : " + pvpId + "\n");
        return out;
    }

    public static void writeHeader(FileOutputStream out, String tag) {
        writeString(out, "============" + tag + " : " + formatTimestamp(System.currentTimeMillis()) + "============\n");
    }

    /**
     * Null or empty text and a null stream are skipped. Exceptions are logged, not thrown, so
     * callers carry on after a failed write.
     */
    public static void writeString(FileOutputStream out, String info) {
        try {
            if (TextUtils.isEmpty(info)) {
                return;
            }
            if (out == null) {
                TouchLogger.debug("CachedTouchFileUpload writeFile failed, channel is null");
                return;
            }
            FileChannel channel = out.getChannel();
            ByteBuffer buffer = ByteBuffer.wrap(info.getBytes("UTF-8"));
            // channel.write may write only part of the bytes, so the loop repeats until all are
            // written or a write returns 0 or less.
            while (buffer.hasRemaining()) {
                int count = channel.write(buffer);
                if (count <= 0) {
                    TouchLogger.debug("CachedTouchFileUpload writeFile channel interrupt");
                    break;
                }
            }
            TouchLogger.debug("CachedTouchFileUpload writeFile len:" + info.length());
        } catch (Exception e) {
            TouchLogger.debug("CachedTouchFileUpload writeFile failed:" + e);
        }
    }

    public static String buildFileName(String currentTime, long sessionId, String openId, String pvpId) {
        return currentTime + ".-." + sessionId + ".-." + openId + ".-." + pvpId;
    }

    public static String formatTimestamp(long millis) {
        return formatDateTime(millis);
    }

    public static String formatDateTime(long millis) {
        // The space in the pattern is replaced with 'T', so stamps used in file names contain no
        // spaces.
        return FileUtil.formatTime(millis, "yyyyMMdd HHmmss").replace(" ", "T");
    }

    /**
     * Calls trimOldFiles with 7 on both the source and cache directories. The zip is moved into
     * the cache dir only for switch 1 or 3.
     */
    public static void cacheFile(String rawFilePath) {
        File originFile = new File(rawFilePath);

        //删除老的缓存数据
        FileUtil.trimOldFiles(originFile.getParent(), System.currentTimeMillis(), 7);

        String form = getCachePath(rawFilePath);
        // An empty cache path, as when there is no network, stops before the cache dir is trimmed
        // or the file moved.
        if (TextUtils.isEmpty(form)) {
            return;
        }

        File toFile = new File(form);

        //删除老的缓存数据
        FileUtil.trimOldFiles(toFile.getParent(), System.currentTimeMillis(), 7);

        if (SwitchConfig.getUploadSwitch() != 1 && SwitchConfig.getUploadSwitch() != 3) {
            return;
        }

        FileUtil.moveFile(originFile, toFile);
    }

    /**
     * Returns false whenever getCachePath is empty, including when the network is unavailable.
     */
    public static boolean hasCachedCopy(String filePath) {
        String resentFile = getCachePath(filePath);
        if (TextUtils.isEmpty(resentFile)) {
            return false;
        }

        File file = new File(resentFile);
        return file.exists();
    }

    /**
     * Maps a path to the same file name under the external-storage base dir. It returns empty for
     * an empty path or when NetworkUtils reports no network.
     */
    public static String getCachePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        if (!NetworkUtils.isAvailable(AppContext.getContext())) {
            return "";
        }
        return getBaseDir(AppContext.getContext(), true) + FileUtil.fileName(filePath);
    }

    public static String getBaseDirPath(Context context, boolean isSdCcard) {
        String basePath = getBaseDir(context, isSdCcard);
        return basePath;
    }

    public static String getBaseDir(Context context, boolean isSdCard) {
        String path;
        if (isSdCard) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + QosConfig.matchPath;
        } else {
            path = context.getFilesDir().getAbsolutePath() + "/" + QosConfig.matchPath;
        }
        // The trailing slash lets callers append a file name directly.
        if (!path.endsWith("/")) {
            path += "/";
        }

        return path;
    }

    public static String getFilePath(){
        return filePath;
    }

    /**
     * The list is one string in which every entry ends with a comma, such as 'a.zip,b.zip,'.
     * replace removes each occurrence of path plus comma.
     */
    public static void removeFailedFile(String filePath){
        String json = PrefsStore.getString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", "");
        String targetFilePath = filePath + ",";
        json = json.replace(targetFilePath, "");
        PrefsStore.putString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", json);
    }


    /**
     * Appends path plus comma unless already present, keeping first-failure order. That way
     * getFirstFailedFile returns the oldest entry and getLastFailedFile the newest.
     */
    public static void recordFailedFile(String filePath){
        String json = PrefsStore.getString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", "");
        String targetFilePath = filePath + ",";
        if (json.contains(targetFilePath)) {
            return;
        }
        json += targetFilePath;
        PrefsStore.putString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", json);
    }

    public static int getFailedCount(){
        String json = PrefsStore.getString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", "");
        int count = 0;
        if(!TextUtils.isEmpty(json)){
            int index = 0;
            // Counts commas, one per entry, so 'a,b,' gives 2.
            while((index = json.indexOf(',', index)) >=0){
                index = index + 1;
                count++;
            }
        }
        return count;
    }

    public static int countFailedFiles(){
        return getFailedCount();
    }

    public static String getFirstFailedFile(){
        String json = PrefsStore.getString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", "");
        if(!TextUtils.isEmpty(json)){
            // Returns the text before the first comma, or the whole string if there is none.
            int commaIndex = json.indexOf(',');
            if(commaIndex >= 0){
                return json.substring(0, commaIndex);
            }else{
                return json;
            }
        }
        return "";
    }

    public static String getLastFailedFile(){
        String json = PrefsStore.getString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", "");
        if(!TextUtils.isEmpty(json)){
            // split drops trailing empty strings and the loop skips any others, so 'a,b,' yields
            // b.
            String[] fileArray = json.split(",");
            for(int i = fileArray.length - 1; i >= 0; i--){
                if(!TextUtils.isEmpty(fileArray[i])){
                    return fileArray[i];
                }
            }
        }
        return "";
    }

    public static String getLatestFailedFile(){
        return getLastFailedFile();
    }

    /**
     * Resends an already zipped path and reports it, so success or a missing file removes it from
     * the failed list.
     */
    public static void resendFile(boolean useMd5Port, String filePath){
        UploadResult result = uploadFile(useMd5Port, filePath, true);
        reportUpload(result);
    }

    public static void retryFile(boolean useMd5Port, String filePath){
        resendFile(useMd5Port, filePath);
    }

    /**
     * The checks in this class produce -80001 to -80007 and 80008, and 0 means success. Any other
     * value comes from the native upload.
     */
    public static class UploadResult {
        public int errCode;
        public boolean isResend;
        public String filePath;
        /**
         * These defaults stay for results built before any upload attempt.
         */
        public String fileMd5 = "";
        public int useTime = -1;
        public String pvpId;

        public UploadResult(int errCode, boolean isResend, String filePath, String pvpId){
            this.errCode = errCode;
            this.isResend = isResend;
            this.filePath = filePath;
            this.pvpId = pvpId;
        }

        public UploadResult(int errCode, boolean isResend, String filePath, String pvpId, String fileMd5, int useTime) {
            this.errCode = errCode;
            this.isResend = isResend;
            this.filePath = filePath;
            this.pvpId = pvpId;
            this.fileMd5 = fileMd5;
            this.useTime = useTime;
        }
    }
}
