/*
 * Runs a background pre-download: start queues a fetch step on the task executor, and when the
 * fetch callback installs a new job it submits the download step. That step checks for tasks, disk
 * space and an allowed network before handing each pending package to a lazily built downloader
 * that runs one download at a time. The same object listens to that downloader. It mirrors status,
 * progress and traces into the job's packages, verifies and moves finished files, reports events
 * and pushes throttled updates to the notifier. The job field is the shared state: the fetch
 * callback replaces it, and the download step and the listener callbacks read it at call time.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.CtrlRole;
import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.tencent.tkd.downloader.DownloadListener;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.DownloadTaskInfo;
import com.tencent.tkd.downloader.ITkdDownloader;
import com.tencent.tkd.downloader.TkdDownload;
import com.tencent.tkd.downloader.TkdDownloaderConfig;

import java.io.File;
import java.util.Map;

public class CommonDownloadFunction implements DownloadListener{
    private ITkdDownloader downloader;
    /**
     * Time of the last notifier push in milliseconds; starting at zero lets the first push through
     * unthrottled.
     */
    private long lastNotifyTime = 0l;
    /**
     * Placeholder job until a successful fetch swaps in the fetched one through setJob, so code
     * reads it through getJob at the moment of use.
     */
    private PreDownloadJob job = new PreDownloadJob();
    /**
     * One reused fetch step; start rewrites its url and successor before each submit.
     */
    private final BaseTask.NamedTask fetchTask = new FetchTask(this);
    /**
     * Second step, submitted by FetchCallback after a successful fetch. It checks in order that
     * the job has tasks, that disk space suffices and that the network is allowed, and records the
     * first failing check as the job's end reason; only when all pass does it start the downloads.
     */
    private final BaseTask downloadTask = new BaseTask() {
        @Override
        public void run() {
            LogUtil.d("MGPA-CommonDownloadFunction", "[DownloadTask]: execute downloadTask");
            try {
                if (!getJob(CommonDownloadFunction.this).hasTasks()) {
                    LogUtil.d("MGPA-CommonDownloadFunction", "[startDownload]: no tasks.");
                    getJob(CommonDownloadFunction.this).setEndReason(EndReason.NO_TASKS);
                    return;
                }
                if (!hasEnoughSpace(CommonDownloadFunction.this)) {
                    LogUtil.d("MGPA-CommonDownloadFunction", "[startDownload]: don't enough space");
                    getJob(CommonDownloadFunction.this).setEndReason(EndReason.NO_SPACE);
                    return;
                }
                // Passes when config permits mobile data or WiFi is connected, so it blocks only
                // mobile data without permission.
                if (!(BgPreDownloadManager.mConfig.isCanMobileNet() || DeviceUtil.isWifiConnect())) {
                    LogUtil.d("MGPA-CommonDownloadFunction", "[startDownload]: no allow download without WiFi.");
                    getJob(CommonDownloadFunction.this).setEndReason(EndReason.INCORRECT_NETWORK);
                    return;
                }
                startDownloadsOf(CommonDownloadFunction.this);
            }catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    };

    private final TaskExecutor scheduler = new TaskExecutor();
    private final TaskFetcher fetcher = new TaskFetcher();

    private CommonDownloadFunction() {

    }


    /**
     * The argument is ignored; SingletonHolder passes null, and the fetch step is built in the
     * field initializer instead.
     */
    public CommonDownloadFunction(FetchTask fetchTask) {
        this();
    }


    /**
     * Holder idiom: INSTANCE is created when this class is first initialized, for example by the
     * first getInstance call.
     */
    public static class SingletonHolder {
        private static final CommonDownloadFunction INSTANCE = new CommonDownloadFunction(null);

        public static CommonDownloadFunction getInstance(){
            return INSTANCE;
        }
    }


    public static CommonDownloadFunction  getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * These static accessors let FetchTask and FetchCallback, which hold only a reference to this
     * object, reach its private job, executor and fetcher.
     */
    public static PreDownloadJob getJob(CommonDownloadFunction commonDownloadFunction) {
        return commonDownloadFunction.job;
    }

    public static PreDownloadJob setJob(CommonDownloadFunction commonDownloadFunction, PreDownloadJob job) {
        commonDownloadFunction.job = job;
        return job;
    }

    /**
     * Returns false when the control role is NONE or building the downloader throws. Otherwise it
     * builds the downloader once and reuses it, so config values read here do not reach the
     * downloader if they change after the first build.
     */
    private boolean ensureTkdDownloader() {
        try {
            if (BgPreDownloadManager.mConfig.getCtrlRole() == CtrlRole.NONE) {
                LogUtil.d("MGPA-CommonDownloadFunction", "[ensureTkdDownloader]: fail by CtrlRole = NONE");
                return false;
            }

            if (downloader == null) {
                TkdDownloaderConfig.Builder configBuilder = new TkdDownloaderConfig.Builder()
                        .maxDownloadCountSameTime(1);                                                               //只能1个，所以实际效果是串行下载

                try {
                    // These three settings sit in their own try because the builder may throw an
                    // Error for them, as the log message says; the downloader is then still built
                    // with whatever was set before the Error. The speed limit is the configured
                    // value times 1024, e.g. 500 becomes 512000.
                    configBuilder.isSingleSlice(true)
                            .isAutoResumeByWiFi(BgPreDownloadManager.mConfig.isAutoResumeByWiFi())
                            .limitedSpeed(BgPreDownloadManager.mConfig.getLimitedSpeed() * 1024L);
                } catch (Error error) {
                    LogUtil.e("MGPA-CommonDownloadFunction",
                            "[PreDownloadPkg]: download sdk not support: single slice / auto resume by WiFi / limited speed config.");
                }

                downloader = TkdDownload.downloader(AppUtil.getAppContext(), configBuilder.build());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.e("MGPA-CommonDownloadFunction", "[Downloader]: get fail");
            return false;
        }
        return true;
    }

    public static TaskExecutor getTaskScheduler(CommonDownloadFunction commonDownloadFunction) {
        return commonDownloadFunction.scheduler;
    }

    public static TaskFetcher getTaskFetcher(CommonDownloadFunction commonDownloadFunction) {
        return commonDownloadFunction.fetcher;
    }

    /**
     * Requires twice the job's total size and counts the download directory's current size as if
     * it were free. For example, a 300 MB job needs 600 MB, which passes with 450 MB free plus 200
     * MB already in the directory.
     */
    private boolean checkEnoughSpace() {
        long needSpace = job.getTotalSize() * 2L; //两倍预估
        long freeSpace = SpeedUtil.getFreeSpace() + FileUtil.getFileSize(new File(SpeedUtil.getDownloadDir()));
        return needSpace <= freeSpace;
    }

    private void notifyTotalProgress() {
        BgDownloadNotifier.getInstance().onTotalProgressChange(job.getTotalProgress());
    }

    public static boolean hasEnoughSpace(CommonDownloadFunction commonDownloadFunction) {
        return commonDownloadFunction.checkEnoughSpace();
    }

    /**
     * Starts each package that is neither complete nor failed, marking it PROGRESS when the
     * downloader accepts it and FAILED on any nonzero start code, then reconciles with the
     * downloader's own list. If the downloader cannot be obtained it returns without touching any
     * package.
     */
    private void startDownloads() {
        Map<String, PreDownloadPkg> tasks;
        if (!ensureTkdDownloader()) {
            return;
        }
        // Registers this object so onDownloadStatusChanged receives the status events of the
        // downloads started below.
        downloader.addDownloadListener(this);
        tasks = job.getTasks();
        //开始任务
        for (Map.Entry<String, PreDownloadPkg> taskEntry : tasks.entrySet()) {
            PreDownloadPkg task = taskEntry.getValue();
            // Failed packages are skipped along with complete ones, so a package that failed
            // earlier in this job is not started again here.
            if (task.getStatus() == PreDownloadPkg.DownloadStatus.COMPLETE //完成
                    || task.getStatus() == PreDownloadPkg.DownloadStatus.FAILED) { //失败
                continue;
            }
            int startCode = downloader.startDownload(task.getTaskInfo());
            LogUtil.e("MGPA-CommonDownloadFunction", "[tkdStartDownload]: start code: " + startCode);
            if (startCode != 0) {
                task.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
            } else {
                task.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
            }
        }

        // A package the downloader lists as COMPLETE is set to complete at 100 percent only if its
        // file exists at folderPath/fileName, overriding the status set above. Entries whose url
        // is not in the job are ignored.
        for(DownloadTaskInfo downloadTaskInfo : downloader.getAllDownloadList()) {
            PreDownloadPkg task = job.getTasks().get(downloadTaskInfo.url);
            if (task == null) {
                continue;
            }
            if (downloadTaskInfo.downloadStatus == DownloadStatus.COMPLETE &&
                    FileUtil.checkFileExsits(downloadTaskInfo.folderPath + File.separator + downloadTaskInfo.fileName)) {
                LogUtil.d("MGPA-CommonDownloadFunction", "[tkdStartDownload]: " + downloadTaskInfo.fileName + " tkd download complete, and file exist");
                task.progress = 100;
                task.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
            }
        }
    }

    public static void startDownloadsOf(CommonDownloadFunction commonDownloadFunction) {
        commonDownloadFunction.startDownloads();
    }



    /**
     * Synchronized so concurrent callers cannot interleave the url and successor writes. The chain
     * is the fetch, then, on success, the download step.
     */
    public synchronized void start(final String url) {
        fetchTask.url = url;
        fetchTask.setNext(downloadTask);

        scheduler.submit(fetchTask);
    }


    /**
     * Mirrors each downloader event into the package found by the event's url. Events with a null
     * argument, events for urls not in the current job, and every event while the downloader
     * cannot be obtained (such as control role NONE) are dropped. Exceptions are printed and
     * swallowed.
     */
    @Override
    public void onDownloadStatusChanged(DownloadStatus status, DownloadTaskInfo fileTask) {
        if (fileTask == null || status == null) {
            return;
        }
        if (!ensureTkdDownloader()) {
            return;
        }
        try {
            // COMPLETE and FAILED leave this true so the download info is pushed at once; every
            // other case sets it false and goes through the one-second throttle.
            boolean shouldNotifyDownloadDirectly = true;
            PreDownloadPkg task = job.getTask(fileTask.url);
            if (task == null) {
                LogUtil.w("MGPA-CommonDownloadFunction", "[onDownloadStatusChanged]: task not in PreDownloadJob :" + fileTask.fileName + " deleted.");
                return;
            }
            LogUtil.debug("MGPA-CommonDownloadFunction" + "[onDownloadStatusChanged]: fileName: %s; status: %s; progress: %s; speed: %s",
                    fileTask.fileName, status, fileTask.progress, SpeedUtil.formatSpeed(fileTask.speed));
            // Stays empty when the event has no error detail; START, PAUSE and FAILED pass it to
            // the report.
            String errCode = "";
            if (fileTask.errorDetail != null) {
                errCode = String.valueOf(fileTask.errorDetail.errCode);
            }
            switch (status) {
                // Only mirrors progress and size: no trace, no total-progress push and no report.
                case CREATE:
                    shouldNotifyDownloadDirectly = false;
                    task.progress = fileTask.progress;
                    task.downloadedSize = fileTask.downloadedSize;
                    task.setStatus(PreDownloadPkg.DownloadStatus.CREATED);
                    break;
                case START:
                    // Traces grow as underscore-separated entries; e.g. a start at 0 then a pause
                    // at 40 append _0_40 to the progress trace and _s_p to the status trace.
                    task.progressTrace.append("_").append(fileTask.progress);
                    task.statusTrace.append("_").append("s");
                    task.setStatus(PreDownloadPkg.DownloadStatus.START);
                    task.progress = fileTask.progress;
                    task.downloadedSize = fileTask.downloadedSize;
                    notifyTotalProgress();
                    ReportUtil.reportDownload("0", task, "", fileTask.speed, "1", errCode, "");
                    shouldNotifyDownloadDirectly = false;
                    break;
                case PAUSE:
                    task.progressTrace.append("_").append(fileTask.progress);
                    task.statusTrace.append("_").append("p");
                    task.progress = fileTask.progress;
                    task.downloadedSize = fileTask.downloadedSize;
                    task.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
                    notifyTotalProgress();
                    ReportUtil.reportDownload("0", task, "", fileTask.speed, "1", errCode, "");
                    shouldNotifyDownloadDirectly = false;
                    break;
                // Accepts the file only when its MD5 matches the package's expected value ignoring
                // case; a null digest counts as a mismatch.
                case COMPLETE:
                    task.progressTrace.append("_").append(fileTask.progress);
                    task.progress = fileTask.progress;
                    task.downloadedSize = fileTask.downloadedSize;
                    task.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
                    String reason = "";
                    String success = "1";
                    File fileDownloaded = new File(task.getTaskInfo().folderPath, task.getTaskInfo().fileName);
                    String sMD5 = FileUtil.calcMD5(fileDownloaded);
                    if (sMD5== null || !sMD5.equalsIgnoreCase(task.getMd5())) {
                        LogUtil.d("MGPA-CommonDownloadFunction", "[onDownloadStatusChanged]: " + fileTask.fileName
                                + " download complete. but md5 is error,so delete.");
                        // On a mismatch the file is deleted and the package turns FAILED with
                        // reason -1002, even though the downloader reported completion.
                        fileDownloaded.delete();
                        task.setStatus(PreDownloadPkg.DownloadStatus.FAILED);   //失败
                        task.statusTrace.append("_").append("f");
                        success = "0";
                        reason = "-1002";
                    } else {
                        //移动hotfix下载文件到正式目录
                        task.statusTrace.append("_").append("c");

                        // The target is destDir under the app's external files dir, keeping the
                        // downloaded file name.
                        File downloadedFile = new File(AppUtil.getAppExFilesDir() + File.separator + task.destDir,
                                task.getTaskInfo().fileName);

                        LogUtil.d("MGPA-CommonDownloadFunction", "[onDownloadStatusChanged]: " + fileTask.fileName
                                + " download hotfix complete. now move to dest path: " + downloadedFile.getPath());
                        // Any file already at the target is removed first so the rename does not
                        // collide with it.
                        if (downloadedFile.exists()) {
                            downloadedFile.delete();
                        }
                        boolean re = fileDownloaded.renameTo(downloadedFile);
                        LogUtil.d("MGPA-CommonDownloadFunction", "[onDownloadStatusChanged]: rename file " + re);
                        // A failed rename only sets reason -1003: success stays 1 and the package
                        // stays COMPLETE.
                        if (!re) {
                            reason = "-1003";
                        }
                    }
                    notifyTotalProgress();
                    ReportUtil.reportDownload("0", task, "", fileTask.speed, success, reason, "");
                    break;
                // Stores the error code on the package and reports success 0 with that code.
                case FAILED:
                    LogUtil.e("MGPA-CommonDownloadFunction", fileTask.fileName + " download failed!!!  " + errCode);
                    task.progressTrace.append("_").append(fileTask.progress);
                    task.statusTrace.append("_").append("f");
                    task.progress = fileTask.progress;
                    task.downloadedSize = fileTask.downloadedSize;
                    task.errorCode = errCode;
                    task.setStatus(PreDownloadPkg.DownloadStatus.FAILED);   //失败
                    notifyTotalProgress();
                    ReportUtil.reportDownload("0", task, "", fileTask.speed, "0", errCode, "");
                    break;

                // Size is updated on every event, but total progress is pushed and traces grow
                // only when the percentage changes.
                case PROGRESS:
                    shouldNotifyDownloadDirectly = false;
                    task.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);   //下载中
                    task.downloadedSize = fileTask.downloadedSize;
                    if (task.progress != fileTask.progress) {
                        task.progress = fileTask.progress;
                        notifyTotalProgress();

                        // Traces every multiple of ten, or any value more than ten past the last
                        // traced one. For example, with 20 last traced, 27 is skipped and 30 is
                        // traced; with 25 last traced, 36 is traced though it is not a multiple of
                        // ten.
                        if (fileTask.progress % 10 == 0 || fileTask.progress > (task.lastTracedProgress + 10)) {
                            task.lastTracedProgress = fileTask.progress;
                            task.progressTrace.append("_").append(fileTask.progress);
                            task.statusTrace.append("_").append("d");
                        }
                    }
                    break;
                default:
                    shouldNotifyDownloadDirectly = false;
                    break;
            }
            notifyDownloadInfo(shouldNotifyDownloadDirectly);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Unless forced, pushes at most once per second: a call 400 ms after the last push returns
     * without sending, while one 1000 ms after sends and resets the timer.
     */
    private void notifyDownloadInfo(Boolean force) {
        if (!force && System.currentTimeMillis() - lastNotifyTime < 1 * 1000) {
            return;
        }
        lastNotifyTime = System.currentTimeMillis();
        BgDownloadNotifier.getInstance().notifyCurrentBgDownloadInfo(job.getDownloadInfo());
    }

}
