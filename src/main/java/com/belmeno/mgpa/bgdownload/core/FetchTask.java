/*
 * First step of the chain: it marks the current job as fetching with no end reason, then asks the
 * task fetcher for the job at url. It passes the shared executor and a callback that installs the
 * result and submits this step's successor.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.toolkit.util.LogUtil;

class FetchTask extends BaseTask.NamedTask {
    final CommonDownloadFunction outer;

    public FetchTask(CommonDownloadFunction commonDownloadFunction) {
        this.outer = commonDownloadFunction;
    }

    @Override
    public void run() {
        LogUtil.d("MGPA-CommonDownloadFunction", "[fetchPreDownloadTask]: execute fetchDownloadTask Hotfix");
        CommonDownloadFunction.getJob(outer).setStatus(PreDownloadJobStatus.INFO_FETCH_START);
        CommonDownloadFunction.getJob(outer).setEndReason(EndReason.NONE);

        CommonDownloadFunction.getTaskFetcher(outer).fetch(url, CommonDownloadFunction.getTaskScheduler(outer), new FetchCallback(this));
    }

}
