/*
 * Receives the result of a task fetch for one FetchTask. On failure it marks the current job ended
 * with FETCH_TASKS_FAIL and FOLLOW_END, stores the error code and reports it. On success it
 * installs the fetched job, clears its end reason, marks the fetch finished, reports, then submits
 * the fetch step's successor to the same executor.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.toolkit.util.LogUtil;

class FetchCallback implements TaskFetcher.FetchListener<PreDownloadJob> {
    final FetchTask fetchTask;

    public FetchCallback(FetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void onFailure(int errorCode) {       //fetch失败
        CommonDownloadFunction.getJob(fetchTask.outer).setEndReason(EndReason.FETCH_TASKS_FAIL);
        CommonDownloadFunction.getJob(fetchTask.outer).setStatus(PreDownloadJobStatus.FOLLOW_END);
        CommonDownloadFunction.getJob(fetchTask.outer).setErrorCode(String.valueOf(errorCode));
        ReportUtil.reportFetch("0", String.valueOf(errorCode));
    }

    @Override
    public void onSuccess(PreDownloadJob result) {
        LogUtil.d("MGPA-CommonDownloadFunction", "[onSuccess]: fetch download task: " + result);
        // A null result is ignored: the old job stays, nothing is reported and the successor is
        // not submitted.
        if (result == null) {
            return;
        }
        CommonDownloadFunction.setJob(fetchTask.outer, result);
        CommonDownloadFunction.getJob(fetchTask.outer).setEndReason(EndReason.NONE);
        //下载文件列表已更新
        CommonDownloadFunction.getJob(fetchTask.outer).setStatus(PreDownloadJobStatus.INFO_FETCH_END);

        ReportUtil.reportFetch("1", "");
        if (fetchTask.next != null) {
            CommonDownloadFunction.getTaskScheduler(fetchTask.outer).submit(fetchTask.next);
        }
    }
}
