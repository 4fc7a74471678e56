/*
 * Drives a background pre-download through a library reached only via DolphinDownloaderProxy, and
 * turns its callbacks into PreDownloadJob state and status dispatches. Public calls such as start,
 * resume, fetch and stop only queue runners on the shared taskExecutor. Start, resume and fetch
 * also start pollRunner, which calls pollCallback so that the DolphinCallback methods are
 * delivered. onGetNewVersion replaces the whole job with one built by createJobInfo, and later
 * onProgress, onError and onSuccess update its packages, write trace strings and ReportUtil
 * records, and dispatch the status. startPending and callFetch carry state from the runners into
 * those callbacks.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.bgdownload.strategy.dolphin.DolphinObserver4TGPA;
import com.belmeno.mgpa.toolkit.util.AppDataUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.Map;

public class DolphinDownloader extends PreDownloadCoreBase implements PreDownloadDownloader {
  private static final String TAG = "TGPA-DolphinDownloader";
  /**
   * Delay in milliseconds between two pollCallback calls while the library still asks to be
   * polled.
   */
  private static final long CALLBACK_POLL_PERIOD = 150;

  /**
   * Set true by fetchRunner and cleared by onError for one specific error code; nothing else in
   * this class reads it except that log line.
   */
  boolean callFetch = false;
  /**
   * Set by startRunner and consumed by onGetNewVersion, whose return value tells the library
   * whether this round came from a start request rather than a plain fetch.
   */
  boolean startPending = false;
  /**
   * Taken from the latest stage-95 progress callback times 1024, reset to 0 on each
   * onGetNewVersion, and passed to every report call.
   */
  private long downloadedBytes = 0;

  private final Runnable pollRunner = new Runnable() {
    @Override public void run() {
      // keep polling while the dolphin library still has callbacks to deliver
      boolean needPoll = DolphinDownloaderProxy.getInstance().pollCallback();
      // Reschedules itself every 150 ms until pollCallback returns false; the proxy also returns
      // false when init failed or the call threw, so the loop ends in those cases.
      if (needPoll) {
        taskExecutor.executeDelayed(this, CALLBACK_POLL_PERIOD);
      }
    }
  };

  @Override public void start() {
    // Queues the start work, then starts the poll loop through removePollCallback; despite that
    // name, the poll runner is executed, not removed.
    taskExecutor.execute(startRunner);
    removePollCallback();
  }

  @Override public void stop() {
    taskExecutor.execute(stopRunner);
  }

  @Override public void resume() {
    taskExecutor.execute(startRunner);
    removePollCallback();
  }

  @Override public void fetch() {
    taskExecutor.execute(fetchRunner);
    removePollCallback();
  }

  private final Runnable fetchRunner = new Runnable() {
    @Override public void run() {
      LogUtil.d(TAG, "[mFetchRunner]");
      if (!PreDownloadService.isOpen()) {
        LogUtil.d(TAG, "[mFetchRunner]: BgPreDownload Service func is not open.");
        // With the service closed the job ends at once with NO_ALLOW and the library is never
        // started.
        job.setStatus(PreDownloadJobStatus.FOLLOW_END);
        job.setEndReason(EndReason.NO_ALLOW);
        dispatchStatus(PreDownloadJobStatus.FOLLOW_END, job);
        return;
      }
      // Unlike startRunner, startPending is left false, so onGetNewVersion cancels polling and
      // returns false for this round.
      callFetch = true;
      job.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
      dispatchStatus(PreDownloadJobStatus.INFO_FETCH_START, job);
      DolphinDownloaderProxy.getInstance().startDolphin();
    }
  };

  private final Runnable startRunner = new Runnable() {
    @Override public void run() {
      LogUtil.d(TAG, "[mStartRunner]");

      if (!PreDownloadService.isOpen()) {
        LogUtil.d(TAG, "[mStartRunner]: BgPreDownload Service func is not open.");
        job.setStatus(PreDownloadJobStatus.FOLLOW_END);
        job.setEndReason(EndReason.NO_ALLOW);
        dispatchStatus(PreDownloadJobStatus.FOLLOW_END, job);
        return;
      }

      // The library is stopped before startDolphin so that a start or resume always begins a new
      // run rather than joining one in progress.
      DolphinDownloaderProxy.getInstance().stopDolphin();
      startPending = true;
      // INFO_FETCH_START is dispatched only for a fresh job; a resume from a paused job keeps its
      // current status until onGetNewVersion replaces the job.
      if (job.getStatus() == PreDownloadJobStatus.JOB_CREATE) {
        job.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
        dispatchStatus(PreDownloadJobStatus.INFO_FETCH_START, job);
      }

      DolphinDownloaderProxy.getInstance().startDolphin();
    }
  };

  private final Runnable stopRunner = new Runnable() {
    @Override public void run() {
      LogUtil.d(TAG, "[mStopRunner]");

      DolphinDownloaderProxy.getInstance().stopDolphin();
      // Stops the library first, then marks active packages paused and dispatches the job's new
      // DOWNLOAD_PAUSE status.
      pauseDownloads();
      dispatchStatus(job.getStatus(), job);
    }
  };

  @Override public void destroy() {

  }

  @Override public DownloaderLibType getType() {
    // Reports the KOG library type for this downloader.
    return DownloaderLibType.KOG;
  }

  @Override public boolean isReady() {
    // True only when the proxy found both library classes by reflection; every proxy call does
    // nothing until then.
    return DolphinDownloaderProxy.getInstance().isInitSuccess();
  }

  @Override public void onCreate(Service service) {
    DolphinDownloaderProxy.getInstance().notifyCreate(service);
  }

  @Override public String queryTask(boolean deleteOutDateTask) {
    return job.getTaskInfo();
  }

  @Override public void deletePreDownloadFiles(String[] psOldPreDownloadFiles) {

  }

  @Override public long getDownloadedBytes() {
    return downloadedBytes;
  }

  @Override public void onDestroy(Service service) {
    DolphinDownloaderProxy.getInstance().notifyDestroy();
  }

  public DolphinDownloader() {
    super(TaskExecutor.getInstance());

    // Log level 0 is set only in debug builds; otherwise the library keeps its own level.
    if (AppDataUtil.isDebugMode()) {
      DolphinDownloaderProxy.getInstance().setLogLevel(0);
    }

    // Registers a fresh callback on the shared proxy singleton; the proxy ignores it when
    // reflection init failed.
    DolphinDownloaderProxy.getInstance().setObserver(new DolphinCallback());

  }

  /**
   * Builds a new valid job already at INFO_FETCH_END. A package is added only when
   * needDownloadSize is positive, named after that size, so 4096 gives one package
   * "dolphinFile_4096"; zero or less gives a job with no packages, which onSuccess later ends as
   * NO_TASKS.
   */
  private PreDownloadJob createJobInfo(long totalFileSize, long needDownloadSize, String fileInfo) {
    PreDownloadJob cJob = new PreDownloadJob();
    cJob.setValid(true);
    cJob.setResultCode(0);
    cJob.setTotalSize(totalFileSize);
    if (needDownloadSize > 0) {
      String sName = "dolphinFile_" + needDownloadSize;
      PreDownloadPkg preDownloadPkg = new PreDownloadPkg(sName, "", sName, needDownloadSize, "", false);
      cJob.addPkg(preDownloadPkg);
    }
    cJob.setStatus(PreDownloadJobStatus.INFO_FETCH_END);
    cJob.setEndReason(EndReason.NONE);
    return cJob;
  }

  private void removePollCallback() {
    this.taskExecutor.execute(this.pollRunner);
  }

  /**
   * Only packages in PROGRESS or START become PAUSE; complete or failed ones keep their status,
   * while the job itself is always set to DOWNLOAD_PAUSE.
   */
  private void pauseDownloads() {
    for (Map.Entry<String, PreDownloadPkg> preDownloadPkgEntry : job.getPkgs().entrySet()) {
      PreDownloadPkg preDownloadPkg = preDownloadPkgEntry.getValue();
      if (preDownloadPkg.getStatus() == PreDownloadPkg.DownloadStatus.PROGRESS
          || preDownloadPkg.getStatus() == PreDownloadPkg.DownloadStatus.START) {
        preDownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
      }
    }
    job.setStatus(PreDownloadJobStatus.DOWNLOAD_PAUSE);
  }

  /**
   * Forces every package to 100 percent with downloadedSize equal to its size, appends a "c" stage
   * mark and sends a success report per package.
   */
  private void completeDownloads() {
    for (Map.Entry<String, PreDownloadPkg> entry : job.getPkgs().entrySet()) {
      PreDownloadPkg preDownloadPkg = entry.getValue();
      preDownloadPkg.progress = 100;
      preDownloadPkg.downloadedSize = preDownloadPkg.getSize();
      preDownloadPkg.progressTrace.append("_").append(preDownloadPkg.progress);
      preDownloadPkg.stageTrace.append("_").append("c");
      preDownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
      ReportUtil.report("0", preDownloadPkg, "", 0, "1", "", "", downloadedBytes);
    }

    // An empty package map ends the job as NO_TASKS instead of DOWNLOAD_COMPLETE, but the status
    // is FOLLOW_END either way.
    if (job.hasPkgs()) {
      job.setEndReason(EndReason.DOWNLOAD_COMPLETE);
    } else {
      job.setEndReason(EndReason.NO_TASKS);
    }
    job.setStatus(PreDownloadJobStatus.FOLLOW_END);
  }

  /**
   * Marks every package FAILED with an "f" stage mark and a failure report carrying the error
   * code, then ends the job.
   */
  private void reportFailure(long errorCode) {
    for (Map.Entry<String, PreDownloadPkg> entry : job.getPkgs().entrySet()) {
      PreDownloadPkg preDownloadPkg = entry.getValue();
      preDownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
      preDownloadPkg.progressTrace.append("_").append(preDownloadPkg.progress);
      preDownloadPkg.stageTrace.append("_").append("f");
      ReportUtil.report("0", preDownloadPkg, "", 0, "0", String.valueOf(errorCode), "", downloadedBytes);
    }
    job.setStatus(PreDownloadJobStatus.FOLLOW_END);
    // This one error code gets its own end reason, matching the "apk too old" text onError adds to
    // its total report; every other code becomes DOWNLOAD_ERROR.
    if (errorCode == 154140722L) {
      job.setEndReason(EndReason.APK_TOO_OLD);
    } else {
      job.setEndReason(EndReason.DOWNLOAD_ERROR);
    }
  }

  private void reportDownloadStartProgress(long totalFileSize, long preLoadProgressBytes) {
    int totalPkgCount = job.getPkgs().size();
    int iProcessBar = 0;
    if (totalFileSize > 0) {
      // Float percentage truncated to int, for example 500 of 2000 gives 0.25 times 100, so 25; a
      // zero or negative total leaves 0 and avoids dividing by zero.
      iProcessBar = (int) ((1.0f * preLoadProgressBytes / totalFileSize) * 100);
    }
    // Splits the byte count evenly over packages, for example 900 over 3 packages gives 300; with
    // no packages it stays 0.
    long iSpeed = totalPkgCount > 0 ? preLoadProgressBytes / totalPkgCount : 0;

    // Start marks and reports are written only while the job is still at DOWNLOAD_START; in any
    // other status this method changes nothing.
    if (job.getStatus() == PreDownloadJobStatus.DOWNLOAD_START) {
      for (Map.Entry<String, PreDownloadPkg> entry : job.getPkgs().entrySet()) {
        PreDownloadPkg preDownloadPkg = entry.getValue();
        preDownloadPkg.progressTrace.append("_").append(iProcessBar);
        preDownloadPkg.stageTrace.append("_").append("s");
        preDownloadPkg.downloadedSize = iSpeed;
        preDownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.START);
        ReportUtil.report("0", preDownloadPkg, "", 0, "1", "", "", preLoadProgressBytes);
      }
    }
  }

  /**
   * Sets every package to PROGRESS with the same percentage and an even share of the progress
   * value, for example 500 of 2000 over 2 packages gives 25 percent and 250 each.
   */
  private void reportProgressUpdate(long totalFileSize, long currentProgress) {
    int totalPkgCount = job.getPkgs().size();
    int currentProgressBar = 0;
    if (totalFileSize > 0) {
      currentProgressBar = (int) ((1.0f * currentProgress / totalFileSize) * 100);
    }

    long calculatedProgress = 0;
    if (totalPkgCount > 0) {
      calculatedProgress = currentProgress / totalPkgCount;
    }

    for (Map.Entry<String, PreDownloadPkg> entry : job.getPkgs().entrySet()) {
      PreDownloadPkg preDownloadPkg = entry.getValue();
      preDownloadPkg.progress = currentProgressBar;
      preDownloadPkg.downloadedSize = calculatedProgress;
      preDownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);

      // record the progress only every 10 percent
      if (preDownloadPkg.progress - preDownloadPkg.lastReportedProgress >= 10) {
        preDownloadPkg.lastReportedProgress = preDownloadPkg.progress;
        preDownloadPkg.progressTrace.append("_").append(preDownloadPkg.progress);
        preDownloadPkg.stageTrace.append("_").append("d");
      }
    }
  }

  public class DolphinCallback implements DolphinObserver4TGPA {

    private DolphinCallback() {
    }

    @Override public boolean onGetNewVersion(long needDownloadSize, long totalFileSize, String strOtherInfo) {
      LogUtil.debug("[onGetNewVersion]: remoteSize:%d needDownloadSize:%d fileInfo: %s", needDownloadSize, totalFileSize, strOtherInfo);
      // A pending start is consumed here so that the next onGetNewVersion, without a new start,
      // cancels polling and returns false.
      boolean bCallBackFetch = startPending;
      if (bCallBackFetch) {
        startPending = false;
      } else {
        taskExecutor.cancel(pollRunner);
      }

      downloadedBytes = 0;
      // The previous job and its packages are replaced whole; any pause or trace state on the old
      // packages is dropped.
      job = createJobInfo(needDownloadSize, totalFileSize, strOtherInfo);
      dispatchStatus(PreDownloadJobStatus.INFO_FETCH_END, job);
      return bCallBackFetch;
    }

    @Override public void onProgress(int cur_version_stage, long totalFileSize, long downloadProgress) {
      LogUtil.debug("TGPA-DolphinDownloader[onProgress]: curVersionStage:%d needDownloadSize:%d downloadedSize: %d",
          cur_version_stage, totalFileSize, downloadProgress);
      // Only stage 95 updates progress; callbacks for every other stage are logged and ignored.
      if (cur_version_stage != 95) {
        return;
      }
      // For example a progress value of 500 stores 512000.
      downloadedBytes = downloadProgress * 1024;

      // When updatePkgStatus returns true, a job at DOWNLOAD_START gets its start reports, any
      // other status gets a progress update, and the status is dispatched; when it returns false
      // the packages are updated without a dispatch.
      if (job.updatePkgStatus(PreDownloadPkg.DownloadStatus.PROGRESS)) {
        if (job.getStatus() == PreDownloadJobStatus.DOWNLOAD_START) {
          reportDownloadStartProgress(totalFileSize, downloadProgress);
        } else {
          reportProgressUpdate(totalFileSize, downloadProgress);
        }
        dispatchStatus(job.getStatus(), job);
      } else {
        reportProgressUpdate(totalFileSize, downloadProgress);
      }
    }

    @Override public void onError(long errorCode) {
      LogUtil.debug("TGPA-DolphinDownloader[onError]: " + errorCode);
      // This code only clears callFetch: no report, no status change and no dispatch, and polling
      // carries on.
      if (errorCode == 221249538L) {
        LogUtil.d(TAG, "[onError]: just do not continue download, callFetch: " + callFetch);
        callFetch = false;
        return;
      }

      String otherInfo = "";
      if (errorCode == 154140722L) {
        LogUtil.d(TAG, "[onError]: APK too old.");
        otherInfo = "apk too old";
      }

      // The job-level report is sent with a null package and the "totalTAG" label before the
      // per-package failure reports.
      ReportUtil.report("0", null, "totalTAG", 0, "0", String.valueOf(errorCode), otherInfo, downloadedBytes);

      reportFailure(errorCode);

      // Polling is cancelled before the terminal dispatch, so no further callbacks are drawn from
      // the library for this run.
      taskExecutor.cancel(pollRunner);
      dispatchStatus(PreDownloadJobStatus.FOLLOW_END, job);
    }

    @Override public void onSuccess() {
      LogUtil.debug("TGPA-DolphinDownloader[onSuccess]");
      // A job-level success record is sent first, then completeDownloads reports each package and
      // picks the end reason.
      ReportUtil.report("0", null, "totalTAG", 0, "1", "", "", downloadedBytes);
      completeDownloads();

      taskExecutor.cancel(pollRunner);
      dispatchStatus(PreDownloadJobStatus.FOLLOW_END, job);
    }
  }
}
