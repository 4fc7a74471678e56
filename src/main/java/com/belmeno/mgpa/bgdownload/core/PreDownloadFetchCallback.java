/*
 * Completes a pre-download job's fetch step. PreDownloadFetchTask hands this listener to the
 * package cache, which calls back with the fetched job or a failure code. Both paths update the
 * owner's shared job, send listeners its new status and report the outcome.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.toolkit.util.LogUtil;

class PreDownloadFetchCallback implements TaskFetcher.FetchListener<PreDownloadJob> {
    final PreDownloadFetchTask task;
    public PreDownloadFetchCallback(PreDownloadFetchTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(PreDownloadJob result) {
        LogUtil.d("MGPA-PreDownloadCoreImp", "[onSuccess]: fetchPreDownloadJob: " + result);
        // A null result keeps the previous job and does not run the chained task.
        if (result == null) {
            // Listeners are then left at the INFO_FETCH_START status that the task announced, and
            // nothing is reported.
            return;
        }

        // The fetched job replaces the owner's job, so every later step works on it.
        task.owner.job = result;

        task.owner.job.setEndReason(EndReason.NONE);
        task.owner.job.setStatus(PreDownloadJobStatus.INFO_FETCH_END);
        // Stale downloader tasks are removed before listeners hear INFO_FETCH_END.
        task.owner.clearHistoryTasks(task.owner.job);
        task.owner.dispatchJobStatus(task.owner.job.getStatus(), task.owner.job);

        ReportUtil.reportFetch("1", "");
        // When no task is chained after the fetch, the fetch is the last step.
        if (null != task.next) {
            task.owner.taskExecutor.execute(task.next);
        }
    }

    @Override
    public void onFail(int code) {
        // On failure the chained task never runs, and the job ends as FOLLOW_END with the code.
        task.owner.job.setEndReason(EndReason.FETCH_TASKS_FAIL);
        task.owner.job.setStatus(PreDownloadJobStatus.FOLLOW_END);
        // The code is kept as text, e.g. 3 becomes "3", the same string that is reported below.
        task.owner.job.setErrorCode(String.valueOf(code));

        task.owner.dispatchJobStatus(task.owner.job.getStatus(), task.owner.job);
        ReportUtil.reportFetch("0", String.valueOf(code));
    }
}
