/*
 * Runs background pre-download jobs on a download library: it fetches the package list, checks
 * whether downloading may start, starts and pauses library tasks, and turns library status
 * callbacks back into package and job state. Public control calls (start, download, stop,
 * fetchTasks) only queue tasks on the shared task executor, so the checks and library calls run
 * off the caller's thread. The downloader is created lazily by ensureDownloader, which every path
 * calls before touching it. Package state lives in the inherited job, is saved through pkgCache,
 * and is pushed to listeners and the notifier on each library callback.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.CtrlRole;
import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.IPreDownloadJobListener;
import com.belmeno.mgpa.bgdownload.PreDownloadJobInfo;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.tencent.tkd.downloader.DownloadErrorDetail;
import com.tencent.tkd.downloader.DownloadListener;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.DownloadTaskInfo;
import com.tencent.tkd.downloader.ITkdDownloader;
import com.tencent.tkd.downloader.TkdDownload;
import com.tencent.tkd.downloader.TkdDownloaderConfig;

import java.io.File;
import java.util.List;
import java.util.Map;

public class PreDownloadCoreImp extends PreDownloadCoreBase  implements DownloadListener{


    @Override
    public long getDownloadedSize() {
        long downloadSize = 0;
        try {
            for (Map.Entry<String, PreDownloadPkg> entry : this.job.getPkgMap().entrySet()) {
                downloadSize += entry.getValue().downloadedSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return downloadSize;
    }

    /**
     * Private so the only instance is the one built by InstanceHolder, and it always runs its
     * tasks on the shared TaskExecutor.
     */
    private PreDownloadCoreImp() {
        super(TaskExecutor.getInstance());
    }

    public static PreDownloadCoreImp getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Holder idiom: the instance is built when InstanceHolder is first loaded, which happens on
     * the first getInstance call.
     */
    public static class InstanceHolder {
        private final static PreDownloadCoreImp instance = new PreDownloadCoreImp();

        public static PreDownloadCoreImp getInstance() {
            return instance;
        }
    }


    /**
     * Set by destroy and cleared by download; while set, getBgPreDownloadInfo reads the in-memory
     * job instead of the cache.
     */
    private boolean destroyed = false;
    private final BaseTask fetchTask = new PreDownloadFetchTask(this);
    /**
     * Checks run in a fixed order, and the first one that fails sets its end reason, dispatches
     * FOLLOW_END and stops; only if every check passes does startDownloads run.
     */
    private final BaseTask downloadTask = new BaseTask() {
        @Override
        public void run() {
            LogUtil.d("MGPA-PreDownloadCoreImp", "[DownloadTask]: execute downloadTask");
            try {

                // Relies on the enum order of PreDownloadJobStatus: any status declared before
                // INFO_FETCH_END means the fetch has not finished, so nothing is started and no
                // end status is sent.
                if (job.getStatus().ordinal() < PreDownloadJobStatus.INFO_FETCH_END.ordinal()) {
                    LogUtil.d("MGPA-PreDownloadCoreImp", "[startDownload]: not fetch download task.");
                    return;
                }

                if (!job.hasTasks()) {
                    LogUtil.d("MGPA-PreDownloadCoreImp", "[startDownload]: no tasks.");
                    job.setEndReason(EndReason.NO_TASKS);
                    dispatchJobStatus(PreDownloadJobStatus.FOLLOW_END, job);
                    return;
                }

                if (!job.isAllowDownload()) {
                    EndReason reason;
                    // A positive retry interval turns a refusal into DELAY_RETRY instead of
                    // NO_ALLOW.
                    if (job.getRetryInterval() > 0) {
                        LogUtil.d("MGPA-PreDownloadCoreImp", "[startDownload]: retry after while.");
                        reason = EndReason.DELAY_RETRY;
                    } else {
                        LogUtil.d("MGPA-PreDownloadCoreImp", "[startDownload]: don't allow download.");
                        reason = EndReason.NO_ALLOW;
                    }
                    job.setEndReason(reason);
                    dispatchJobStatus(PreDownloadJobStatus.FOLLOW_END, job);
                    return;
                }

                if (!hasEnoughSpace()) {
                    LogUtil.d("MGPA-PreDownloadCoreImp", "[startDownload]: don't enough space");
                    job.setEndReason(EndReason.NO_SPACE);
                    dispatchJobStatus(PreDownloadJobStatus.FOLLOW_END, job);
                    return;
                }

                // This check runs again after the space check, so a job that is allowed to
                // download but still has a retry interval ends as DELAY_RETRY.
                if ((job.getRetryInterval()) > 0) {
                    LogUtil.d("MGPA-PreDownloadCoreImp", "[startDownload]: retry after while.");
                    job.setEndReason(EndReason.DELAY_RETRY);
                    dispatchJobStatus(PreDownloadJobStatus.FOLLOW_END, job);
                    return;
                }

                // Mobile data is refused only when the config forbids it and WiFi is not
                // connected.
                if (!BgPreDownloadManager.mConfig.isCanMobileNet() && !DeviceUtil.isWifiConnect()) {
                    LogUtil.d("MGPA-PreDownloadCoreImp", "[startDownload]: no allow download without WiFi.");
                    job.setEndReason(EndReason.INCORRECT_NETWORK);
                    dispatchJobStatus(PreDownloadJobStatus.FOLLOW_END, job);
                    return;
                }

                startDownloads();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void fetchTasks() {
        if (!job.hasTasks()) {
            fetchTask.setNext(null);
            this.taskExecutor.execute(this.fetchTask);
        }
    }

    /**
     * Pauses each library task that belongs to the job and is neither paused nor complete, so
     * tasks from other jobs are left alone.
     */
    private final BaseTask pauseTask = new BaseTask() {
        @Override
        public void run() {
            try {
                if (!ensureDownloader()) {
                    return;
                }
                // The total progress value -1 is sent before any task is paused.
                BgDownloadNotifier.getInstance().onTotalProgressChange(-1);

                List<DownloadTaskInfo> downloadTaskInfos = downloader.getAllDownloadList();

                for (DownloadTaskInfo task : downloadTaskInfos) {
                    PreDownloadPkg predownloadPkg = job.getPkgByUrl(task.url);
                    if (predownloadPkg == null || task.downloadStatus.equals(DownloadStatus.PAUSE) || task.downloadStatus.equals(DownloadStatus.COMPLETE)) {
                        continue;
                    }

                    downloader.pauseDownload(task.url);
                    predownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
                    pkgCache.savePkg(predownloadPkg);
                    // Each paused package gets its current progress and the marker fp appended to
                    // its history records.
                    predownloadPkg.progressRecord.append("_").append(task.progress);
                    predownloadPkg.statusRecord.append("_").append("fp");
                }
                String info = job.getInfo();
                BgDownloadNotifier.getInstance().notifyCurrentBgDownloadInfo(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Persists package state on every status change and supplies the cached info string when no
     * download is running.
     */
    final TaskFetcher pkgCache = new TaskFetcher();


    /**
     * Created once by ensureDownloader and reused; stays null if creation fails or the control
     * role is NONE.
     */
    private ITkdDownloader downloader;


    /**
     * Time of the last sent progress notice, in milliseconds; 0 makes the first call always send.
     */
    private long lastNotifyTime = 0;

    // Throttles progress notifications to at most one per second unless forced
    private void notifyProgress(Boolean force) {
        // Example: with the last notice at 5000 ms, a call at 5600 ms is skipped and a call at
        // 6000 ms sends and moves the mark to 6000.
        if (force || (System.currentTimeMillis() - lastNotifyTime) >= 1000L) {
            lastNotifyTime = System.currentTimeMillis();
            BgDownloadNotifier.getInstance().notifyCurrentBgDownloadInfo(this.job.getProgressInfo());
        }
    }

    private void notifyTotalProgress() {
        int progress = this.job.getTotalProgress();
        BgDownloadNotifier.getInstance().onTotalProgressChange(progress);
    }

    /**
     * Gives every listener the package's new status with a PreDownloadPkgInfo copy; a null package
     * is ignored.
     */
    private void notifyPkgStatus(PreDownloadPkg.DownloadStatus downloadStatus, PreDownloadPkg predownloadPkg) {
        if (predownloadPkg == null) {
            return;
        }

        for (IPreDownloadJobListener listener : listeners) {
            listener.onPreDownloadFileStatusChange(downloadStatus, PreDownloadJobInfo.PreDownloadPkgInfo.convertFrom(predownloadPkg));
        }
    }

    /**
     * While a download runs or after destroy, the in-memory job is read so the answer is current;
     * otherwise the cached info is returned.
     */
    public String getBgPreDownloadInfo() {
        if (job.isDownloading() || destroyed) {
            LogUtil.d("MGPA-PreDownloadCoreImp", "[getBgPreDownloadFromCache]: turn to get from memory.");
            return getInfoSnapshot();
        } else {
            return pkgCache.getCachedInfo();
        }
    }

    public String getInfoSnapshot() {
        return this.job.getInfo();
    }

    // Requires free space for twice the total size of the job
    private boolean hasEnoughSpace() {
        File file = new File(SpeedUtil.getDownloadDir());
        // Space already used by the download folder counts as available, since it can be reused.
        // Example: a 500 MB job with 800 MB free and 300 MB in the folder gives 1000 MB available,
        // so 1000 is not more than 1000 and the check passes.
        final long availSize = SpeedUtil.getAvailableSize() + FileUtil.getFileSize(file);

        return (this.job.getTotalSize() * 2L) <= availSize;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public DownloaderLibType getLibType() {
        return DownloaderLibType.OWN;
    }

    /**
     * Adds this object as listener, starts every package that is not COMPLETE or FAILED, then
     * reconciles packages the library has already finished.
     */
    private void startDownloads() {
        if (!ensureDownloader()) {
            return;
        }

        downloader.addDownloadListener(this);

        boolean newTask = false;
        boolean startFail = false;
        for (Map.Entry<String, PreDownloadPkg> entry : this.job.getPkgMap().entrySet()) {
            PreDownloadPkg predownloadPkg = entry.getValue();

            if (predownloadPkg.getStatus() == PreDownloadPkg.DownloadStatus.COMPLETE || predownloadPkg.getStatus() == PreDownloadPkg.DownloadStatus.FAILED) {
                continue;
            }

            int code = downloader.startDownload(predownloadPkg.getTaskInfo());

            LogUtil.e("MGPA-PreDownloadCoreImp", "[tkdStartDownload]: start code: " + code);

            // A nonzero start code marks only that package FAILED; the loop goes on with the rest.
            if (code != 0) {
                startFail = true;
                predownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
                continue;
            }
            predownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
        }

        // Second pass: a library task that is COMPLETE and whose file still exists on disk marks
        // its package complete at 100 percent and saves it, even though no callback arrives for
        // it.
        List<DownloadTaskInfo> downloadList = downloader.getAllDownloadList();
        for (DownloadTaskInfo task : downloadList) {
            PreDownloadPkg predownloadPkg = (PreDownloadPkg) this.job.getPkgMap().get(task.url);
            if (predownloadPkg != null && task.downloadStatus == DownloadStatus.COMPLETE) {
                String filePath = task.folderPath + File.separator + task.fileName;
                if (FileUtil.checkFileExsits(filePath)) {
                    LogUtil.d("MGPA-PreDownloadCoreImp", task.fileName + " tkd down complete, and file exist");
                    predownloadPkg.progress = 100;
                    predownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
                    pkgCache.savePkg(predownloadPkg);
                    newTask = true;
                }
            }
        }

        // A forced notice is sent only when some package changed in either pass.
        if (startFail || newTask) {
            notifyProgress(true);
        }

        // The job ends here only if all packages failed after a start failure, or all are complete
        // after a reconcile; otherwise it ends through the callbacks.
        if ((startFail &&  this.job.isAllInStatus(PreDownloadPkg.DownloadStatus.FAILED)) ||
                (newTask && this.job.isAllInStatus(PreDownloadPkg.DownloadStatus.COMPLETE))) {
            this.dispatchJobStatus(PreDownloadJobStatus.FOLLOW_END, this.job);
        }
    }

    private boolean ensureDownloader() {
        try {

            // A NONE control role blocks every downloader use, including pause, delete and
            // callbacks, even when a downloader already exists.
            if (BgPreDownloadManager.mConfig.getCtrlRole() == CtrlRole.NONE) {
                LogUtil.d("MGPA-PreDownloadCoreImp", "[ensureTkdDownloader]: fail by CtrlRole = NONE");
                return false;
            }

            if (downloader == null) {
                TkdDownloaderConfig.Builder configBuilder = new TkdDownloaderConfig.Builder();
                // Only one file downloads at a time.
                configBuilder.maxDownloadCountSameTime(1);

                // Catching Error lets an older library without these builder methods still build a
                // downloader; those three options are then skipped, but the one-at-a-time limit
                // set above still holds.
                try {
                    configBuilder.isSingleSlice(true)
                            .isAutoResumeByWiFi(BgPreDownloadManager.mConfig.isAutoResumeByWiFi())
                            .limitedSpeed(BgPreDownloadManager.mConfig.getLimitedSpeed() * 1024L);
                } catch (Error e) {
                    LogUtil.e("MGPA-PreDownloadCoreImp", "[PreDownloadPkg]: download sdk not support: single slice / auto resume by WiFi / limited speed config.");
                }
                downloader = TkdDownload.downloader(AppUtil.getAppContext(), configBuilder.build());
            }

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("MGPA-PreDownloadCoreImp", "[Downloader]: get fail");
            return false;
        }
    }

    /**
     * Deletes library tasks whose URL is not in the given job, then removes temp files only when
     * that job is not downloading, so active partial files are kept.
     */
    void clearHistoryTasks(PreDownloadJob job) {
        if (ensureDownloader()) {
            List<DownloadTaskInfo> downloadList = downloader.getAllDownloadList();
            for (DownloadTaskInfo task : downloadList) {
                PreDownloadPkg predownloadPkg = job.getPkgByUrl(task.url);
                if (predownloadPkg == null) {
                    LogUtil.d("MGPA-PreDownloadCoreImp", "[clearHistoryTask]: " + task.fileName + " is no in native jobInfo, delete.");
                    downloader.deleteDownload(task.url);
                }
            }
        }

        if (!job.isDownloading()) {
            deleteTempFiles();
        }
    }

    private void deleteTempFiles() {
        // Only files ending in .tkddtmp directly in the configured download path are removed; each
        // attempt is reported with code 3 and its result.
        File dir = new File(BgPreDownloadManager.mConfig.getDownloadPath());
        File[] files = dir.listFiles();
        // listFiles returns null when the folder is missing or unreadable, which is treated like
        // an empty folder.
        if (files == null || files.length == 0) {
            return;
        } else {
            for (File f : files) {
                if (f.getName().endsWith(".tkddtmp")) {
                    boolean isDeleteSuc = f.delete();
                    ReportUtil.reportFileDelete(f, isDeleteSuc, "3");
                }
            }
        }
    }

    @Override
    public synchronized void download() {
        this.taskExecutor.execute(downloadTask);
        // The task is only queued, so the flag is cleared before it runs.
        destroyed = false;
    }

    @Override
    public synchronized void start() {
        if (!job.hasTasks()) {
            // With no tasks yet, start chains the download after the fetch.
            // PreDownloadFetchCallback runs it only on success.
            fetchTask.setNext(downloadTask);
            this.taskExecutor.execute(fetchTask);
        } else {
            this.taskExecutor.execute(downloadTask);
        }
    }

    @Override
    public synchronized void stop() {
        this.taskExecutor.execute(pauseTask);
    }

    @Override
    public synchronized void destroy() {
        this.job.clear();
        destroyed = true;
        stop();
        deleteTempFiles();

        if (!ensureDownloader()) {
            return;
        }
        downloader.removeDownloadListener(this);
    }

    @Override
    public synchronized void deletePreDownloadFiles(String[] params) {
        // A null or empty list means delete everything: the job is destroyed and every completed
        // file the library knows of is removed and reported with code 2.
        if (params == null || params.length <= 0) {
            destroy();
            // Without a downloader there are no completed download files to look up.
            if (!ensureDownloader()) {
                return;
            }
            List<DownloadTaskInfo> downloadTaskInfos = downloader.getAllDownloadList();
            for (DownloadTaskInfo task : downloadTaskInfos) {
                String filePath = task.folderPath + File.separator + task.fileName;
                if (task.downloadStatus == DownloadStatus.COMPLETE && FileUtil.isFileExsits(filePath)) {
                    boolean isDeleteSuc = FileUtil.deleteFile(filePath);
                    ReportUtil.reportFileDelete(new File(filePath), isDeleteSuc, "2");
                }
            }
            return;
        }

        // For each given id, a package not in the job or without task info is skipped with a log;
        // otherwise any completed file is deleted, and then the library task and the package are
        // removed.
        for (String item : params) {
            PreDownloadPkg predownloadPkg = this.job.getPkg(item);
            if (predownloadPkg == null || predownloadPkg.getTaskInfo() == null) {
                LogUtil.d("MGPA-PreDownloadCoreImp", "[deletePreDownloadFiles]: task is not in current list:" + item);
                continue;
            }

            String url = predownloadPkg.getTaskInfo().url;
            DownloadTaskInfo task = downloader.getDownload(url);

            if (task == null) {
                LogUtil.d("MGPA-PreDownloadCoreImp", "[deletePreDownloadFiles]: task is not in history: " + item);
                continue;
            }

            String filePath = task.folderPath + File.separator + task.fileName;
            // Only completed files that exist are deleted; the library task and the package are
            // removed in both cases.
            if (task.downloadStatus == DownloadStatus.COMPLETE && FileUtil.isFileExsits(filePath)) {

                boolean isDeleteSuc = FileUtil.deleteFile(filePath);
                ReportUtil.reportFileDelete(new File(filePath), isDeleteSuc, "2");
            }
            // 删除下载器内的任务
            downloader.deleteDownload(url);
            // 删除缓存内的任务
            this.job.removePkg(item);

        }
    }

    @Override
    public String queryTask(boolean useCache) {
        // With the cache flag set, reads through getBgPreDownloadInfo, which still uses memory
        // during a download; without it, always reads the in-memory job.
        return useCache ? PreDownloadCoreImp.getInstance().getBgPreDownloadInfo() : PreDownloadCoreImp.getInstance().getInfoSnapshot();
    }

    @Override
    public void onDownloadStatusChanged(DownloadStatus downloadStatus, DownloadTaskInfo downloadTaskInfo) {
        if (downloadTaskInfo == null || downloadStatus == null || !ensureDownloader()) {
            return;
        }
        try {
            PreDownloadPkg predownloadPkg = this.job.getPkgByUrl(downloadTaskInfo.url);
            // A callback for a URL not in the job deletes that task from the library, so stray
            // tasks do not keep running.
            if (predownloadPkg == null) {
                this.downloader.deleteDownload(downloadTaskInfo.url);
                LogUtil.w("MGPA-PreDownloadCoreImp", "[onDownloadStatusChanged]: task not in PreDownloadJob :" + downloadTaskInfo.fileName + " deleted.");
                return;
            }

            LogUtil.debug("MGPA-PreDownloadCoreImp[onDownloadStatusChanged]: fileName: %s; status: %s; progress: %s; speed: %s",
                    downloadTaskInfo.fileName, downloadStatus, downloadTaskInfo.progress, SpeedUtil.formatSpeed(downloadTaskInfo.speed));

            boolean needNotify = false;

            // Stays empty when the library gives no error detail; otherwise holds the error code
            // as text for the log, the package and the reports.
            String errorCode = "";

            DownloadErrorDetail errorDetail = downloadTaskInfo.errorDetail;
            if (errorDetail != null) {
                errorCode = String.valueOf(errorDetail.errCode);
            }

            switch (downloadStatus) {
                case COMPLETE:

                    predownloadPkg.progressRecord.append("_").append(downloadTaskInfo.progress);

                    predownloadPkg.progress = downloadTaskInfo.progress;
                    predownloadPkg.downloadedSize = downloadTaskInfo.downloadedSize;
                    predownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);

                    // 下载完成，重新走一遍md5校验，确保文件的有效性
                    File file = new File(predownloadPkg.getTaskInfo().folderPath, predownloadPkg.getTaskInfo().fileName);
                    String md5 = FileUtil.calcMD5(file);
                    boolean verifySuc = false;
                    String reportCode = "";
                    // The comparison ignores case; a null hash, for example when the file cannot
                    // be read, counts as a mismatch.
                    if (md5 != null && md5.equalsIgnoreCase(predownloadPkg.getMd5())) {
                        verifySuc = true;
                        predownloadPkg.statusRecord.append("_").append("c");
                        reportCode = "";
                    } else {
                        verifySuc = false;
                        // On a hash mismatch the file is deleted, the package turns from COMPLETE
                        // to FAILED, and the report carries -1002 with a verify flag of 0.
                        reportCode = "-1002";
                        LogUtil.d("MGPA-PreDownloadCoreImp", "[onDownloadStatusChanged]: " + downloadTaskInfo.fileName + " download complete. but md5 is error,so delete.");
                        file.delete();

                        predownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
                        predownloadPkg.statusRecord.append("_").append("f");

                    }

                    pkgCache.savePkg(predownloadPkg);
                    notifyTotalProgress();
                    needNotify = true;

                    ReportUtil.reportDownload("0", predownloadPkg, "", downloadTaskInfo.speed, verifySuc ? "1" : "0", reportCode, "", downloadTaskInfo.downloadedSize);

                    break;

                case PROGRESS:
                    predownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
                    predownloadPkg.downloadedSize = downloadTaskInfo.downloadedSize;

                    // Repeated callbacks with unchanged progress only update the size and status;
                    // they send no total progress and do not save.
                    if (predownloadPkg.progress != downloadTaskInfo.progress) {
                        predownloadPkg.progress = downloadTaskInfo.progress;
                        notifyTotalProgress();

                        int earlier = predownloadPkg.lastReportProgress;
                        int now = (int) downloadTaskInfo.progress;
                        // A history entry is added at each multiple of 10 or after a jump of more
                        // than 10 since the last entry. Example: last entry 20; a value of 30 or
                        // 31 records and moves the mark, 25 does not.
                        if ((now % 10 == 0) ||
                                (now > earlier + 10)) {
                            predownloadPkg.lastReportProgress = now;
                            predownloadPkg.progressRecord.append("_").append(downloadTaskInfo.progress);
                            predownloadPkg.statusRecord.append("_").append("d");
                        }

                        pkgCache.savePkg(predownloadPkg);
                    }
                    break;

                case FAILED:
                    LogUtil.e("MGPA-PreDownloadCoreImp", downloadTaskInfo.fileName + " download failed!!!  " + errorCode);

                    predownloadPkg.progressRecord.append("_").append(downloadTaskInfo.progress);
                    predownloadPkg.statusRecord.append("_").append("f");


                    predownloadPkg.progress = downloadTaskInfo.progress;
                    predownloadPkg.downloadedSize = downloadTaskInfo.downloadedSize;
                    predownloadPkg.errorCode = errorCode;
                    predownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);

                    pkgCache.savePkg(predownloadPkg);
                    notifyTotalProgress();
                    needNotify = true;

                    ReportUtil.reportDownload("0", predownloadPkg, "", downloadTaskInfo.speed, "0", errorCode, "", downloadTaskInfo.downloadedSize);

                    break;

                // CREATE only copies progress and size and sets CREATED, without saving, total
                // progress or a report.
                case CREATE:
                    predownloadPkg.progress = downloadTaskInfo.progress;
                    predownloadPkg.downloadedSize = downloadTaskInfo.downloadedSize;
                    predownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.CREATED);
                    break;
                // START and PAUSE are reported with a success flag of 1 and any error code; PAUSE
                // also saves the package, START does not.
                case START:
                    predownloadPkg.progressRecord.append("_").append(downloadTaskInfo.progress);
                    predownloadPkg.statusRecord.append("_").append("s");

                    predownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.START);
                    predownloadPkg.progress = downloadTaskInfo.progress;
                    predownloadPkg.downloadedSize = downloadTaskInfo.downloadedSize;

                    notifyTotalProgress();

                    ReportUtil.reportDownload("0", predownloadPkg, "", downloadTaskInfo.speed, "1",errorCode,"", downloadTaskInfo.downloadedSize);
                    break;
                case PAUSE:
                    predownloadPkg.progressRecord.append("_").append(downloadTaskInfo.progress);
                    predownloadPkg.statusRecord.append("_").append("p");


                    predownloadPkg.progress = downloadTaskInfo.progress;
                    predownloadPkg.downloadedSize = downloadTaskInfo.downloadedSize;

                    predownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
                    pkgCache.savePkg(predownloadPkg);

                    notifyTotalProgress();

                    ReportUtil.reportDownload("0", predownloadPkg, "", downloadTaskInfo.speed, "1",errorCode,"", downloadTaskInfo.downloadedSize);
                    break;
            }

            // COMPLETE and FAILED force a notice; the other statuses go through the one-second
            // throttle.
            notifyProgress(needNotify);
            notifyPkgStatus(predownloadPkg.getStatus(), predownloadPkg);

            // When every package is in the same status as this one, the job's own status is
            // dispatched.
            if (this.job.isAllInStatus(predownloadPkg.getStatus())) {
                this.dispatchJobStatus(this.job.getStatus(), this.job);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
