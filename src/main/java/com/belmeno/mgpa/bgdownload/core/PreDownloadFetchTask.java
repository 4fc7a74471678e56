/*
 * Starts a pre-download job's fetch. It marks the owner's job as fetching, tells listeners, and
 * asks the owner's package cache to fetch on the owner's executor, with PreDownloadFetchCallback
 * finishing the work.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.toolkit.util.LogUtil;

class PreDownloadFetchTask extends BaseTask {
    final PreDownloadCoreImp owner;

    public PreDownloadFetchTask(PreDownloadCoreImp owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LogUtil.d("MGPA-PreDownloadCoreImp", "[fetchPreDownloadTask]: execute fetchDownloadTask");
        // Resets the end reason and announces INFO_FETCH_START before the asynchronous fetch
        // begins.
        owner.job.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
        owner.job.setEndReason(EndReason.NONE);
        owner.dispatchJobStatus(owner.job.getStatus(), owner.job);
        // The callback keeps this task so it can reach the owner and run the task chained after
        // it.
        owner.pkgCache.fetch(owner.taskExecutor, new PreDownloadFetchCallback(this));
    }
}
