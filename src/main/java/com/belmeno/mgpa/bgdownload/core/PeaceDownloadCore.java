/*
 * Drives a background pre-download through a downloader reached by reflection, turning its
 * callbacks into status changes on the shared job in taskManager and reporting each change. The
 * public commands fetch, restart, reset and stop only post runnables onto taskExecutor, so the
 * start, fetch and stop work runs there. fetch, restart and reset also start a 500 ms tick loop
 * that polls the downloader, and the polling is what delivers the DownloadCallback methods.
 * onDownloadInit rebuilds the job's packages from the reported names and sizes, progress and
 * return callbacks update each package's status and traces, and success or error end the job with
 * FOLLOW_END and stop ticking. Two maps keep each file's first and latest size, so the bytes
 * fetched in this session can be computed.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.bgdownload.strategy.peace.PreDownloadCallback;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PeaceDownloadCore extends PreDownloadCoreBase implements DownloadCore{

    /**
     * A static field, so the reflective lookup runs once for the class and every instance shares
     * it; each constructor call registers another callback on it.
     */
    static PeaceDownloaderProxy peaceProxy = new PeaceDownloaderProxy();
    /**
     * Set only by fetchRunner just before it starts a load. When onDownloadInit sees it set, the
     * load was started only to obtain file info, so the load and ticking are stopped once that
     * info arrives.
     */
    boolean fetchPending = false;
    /**
     * Holds the size seen in the first progress callback for each file, for the life of the core.
     * Subtracting it from currentSizes gives the bytes fetched after that point, not the file's
     * full size.
     */
    ConcurrentHashMap<String, Long> startSizes = new ConcurrentHashMap();
    /**
     * Holds the latest size per file, taken from progress callbacks or set to the full file size
     * on completion.
     */
    ConcurrentHashMap<String, Long> currentSizes = new ConcurrentHashMap();

    public PeaceDownloadCore()
    {
        super(TaskExecutor.getInstance());
        // If the proxy is unavailable, registerCallback returns without registering, so none of
        // these callbacks will ever fire.
        peaceProxy.registerCallback(new DownloadCallback());
    }

    @Override
    public boolean isAvailable()
    {
        return peaceProxy.isAvailable();
    }

    @Override
    public void restart() {
        // Clearing fetchPending means a restart made after a fetch keeps downloading past
        // onDownloadInit instead of stopping there.
        fetchPending = false;
        taskExecutor.post(startRunner);
        startTicking();
    }

    @Override
    public long getTotalSize() {
        // Returns the bytes fetched this session summed over all packages, not the sum of the
        // packages' file sizes.
        return this.getTotalDownloadSize();
    }

    @Override
    public void reset() {
        fetchPending = false;
        taskExecutor.post(startRunner);
        startTicking();
    }

    @Override
    public void destroy() {

    }

    @Override
    public DownloaderLibType getLibType() {
        return DownloaderLibType.PEACE;
    }

    @Override
    public void fetch() {
        // Ticking must run for the downloader to deliver onDownloadInit, which ends this
        // fetch-only run.
        taskExecutor.post(fetchRunner);
        startTicking();
    }

    @Override
    public void deletePreDownloadFiles(String[] fileNames) {}

    @Override
    public void onCreate(Service service) {
        peaceProxy.forwardOnCreate(service);
    }

    @Override
    public void onDestroy(Service service) {
        peaceProxy.forwardOnDestroy();
    }

    @Override
    public String queryTask(boolean b) {
        return taskManager.getTaskInfo();
    }

    @Override
    public void stop() {
        // Posts the stop and then removes the pending tick at once, so polling ends even before
        // stopRunner runs.
        taskExecutor.post(stopRunner);
        stopTicking();
    }

    private void startTicking() {
        taskExecutor.post(tickRunner);
    }

    private void stopTicking() {
        taskExecutor.removeCallbacks(tickRunner);
    }

    // Polls the downloader every 500 ms until ticking is stopped. The next poll is posted before
    // the tick, so a callback during the tick that stops ticking removes it.
    private final Runnable tickRunner =
            new Runnable() {
                @Override
                public void run() {
                    taskExecutor.postDelayed(this, 500L);
                    peaceProxy.tick();
                }
            };

    Runnable fetchRunner = new Runnable()
    {
        @Override
        public void run()
        {
            LogUtil.d("MGPA-AbsDownloadCore", "[mFetchRunner]");
            // If the service feature is off, the job ends immediately with NO_ALLOW and no load is
            // started.
            if (!PreDownloadService.isOpen())
            {
                LogUtil.d("MGPA-AbsDownloadCore", "[mFetchRunner]: BgPreDownload Service func is not open.");
                taskManager.setStatus(PreDownloadJobStatus.FOLLOW_END);
                taskManager.setEndReason(EndReason.NO_ALLOW);
                reportStatus(PreDownloadJobStatus.FOLLOW_END, taskManager);
                return;
            }
            taskManager.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
            reportStatus(PreDownloadJobStatus.INFO_FETCH_START, taskManager);
            // If a load is already running, neither fetchPending nor the load is touched, so
            // onDownloadInit will not stop that load.
            if (!loadStarted)
            {
                // Set before startLoad so that the info callback for this load treats the run as
                // fetch-only.
                PeaceDownloadCore.this.fetchPending = true;
                PeaceDownloadCore.this.loadStarted = PeaceDownloadCore.peaceProxy.startLoad();
                // A failed startLoad ends the job with DOWNLOAD_ERROR.
                if (!loadStarted)
                {
                    LogUtil.e("MGPA-AbsDownloadCore", "[mFetchRunner]: starLoad fail.");
                    taskManager.setEndReason(EndReason.DOWNLOAD_ERROR);
                    taskManager.setStatus(PreDownloadJobStatus.FOLLOW_END);
                    reportStatus(PreDownloadJobStatus.FOLLOW_END, taskManager);
                }
            }
        }
    };

    Runnable startRunner = new Runnable()
    {
        @Override
        public void run()
        {
            LogUtil.d("MGPA-AbsDownloadCore", "[mStartRunner]");
            if (!PreDownloadService.isOpen())
            {
                LogUtil.d("MGPA-AbsDownloadCore", "[mStartRunner]: BgPreDownload Service func is not open.");
                taskManager.setStatus(PreDownloadJobStatus.FOLLOW_END);
                taskManager.setEndReason(EndReason.NO_ALLOW);
                reportStatus(PreDownloadJobStatus.FOLLOW_END, taskManager);
                return;
            }
            // The job moves to INFO_FETCH_START only from JOB_CREATE, so restarting a job that is
            // already past that stage keeps its current status.
            if (taskManager.getStatus() == PreDownloadJobStatus.JOB_CREATE)
            {
                taskManager.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
                reportStatus(PreDownloadJobStatus.INFO_FETCH_START, taskManager);
            }
            if (!loadStarted)
            {
                // Unlike fetchRunner, this leaves fetchPending unset, so the load keeps going
                // after onDownloadInit.
                PeaceDownloadCore.this.loadStarted = PeaceDownloadCore.peaceProxy.startLoad();
                if (!loadStarted)
                {
                    LogUtil.e("MGPA-AbsDownloadCore", "[mStartRunner]: starLoad fail.");
                    taskManager.setEndReason(EndReason.DOWNLOAD_ERROR);
                    taskManager.setStatus(PreDownloadJobStatus.FOLLOW_END);
                    reportStatus(PreDownloadJobStatus.FOLLOW_END, taskManager);
                }
            }
        }
    };

    Runnable stopRunner = new Runnable()
    {
        @Override
        public void run()
        {
            LogUtil.d("MGPA-AbsDownloadCore", "[mStopRunner]");
            // loadStarted is cleared first so that a later start or fetch calls startLoad again.
            PeaceDownloadCore.this.loadStarted = false;
            peaceProxy.stopLoad();
            pauseDownloads();
            // Reports the DOWNLOAD_PAUSE status that pauseDownloads has just set.
            reportStatus(taskManager.getStatus(), taskManager);
        }
    };

    /**
     * Marks every package in START or PROGRESS as PAUSE and leaves the others untouched. The job
     * is set to DOWNLOAD_PAUSE once iteration ends, even when the map is empty.
     */
    private void pauseDownloads()
    {
        Iterator iterator = taskManager.getPkgMap().entrySet().iterator();
        for (;;)
        {
            if (!iterator.hasNext())
            {
                taskManager.setStatus(PreDownloadJobStatus.DOWNLOAD_PAUSE);
                return;
            }
            PreDownloadPkg pkg = (PreDownloadPkg)((Map.Entry)iterator.next()).getValue();
            if ((pkg.getStatus() != PreDownloadPkg.DownloadStatus.PROGRESS) && (pkg.getStatus() != PreDownloadPkg.DownloadStatus.START)) {
                continue;
            }
            pkg.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
        }
    }

    /**
     * Reuses the current job object if there is one and resets its validity and progress. It then
     * adds one package per index up to the shorter array, so extra names or sizes are dropped; for
     * example, 3 names and 2 sizes add 2 packages.
     */
    private PreDownloadJob createTaskManager(String[] fileNames, long[] fileSizes)
    {
        PreDownloadJob tm = taskManager;
        if (tm == null) {
            tm = new PreDownloadJob();
        }
        taskManager = tm;
        taskManager.setValid(true);
        taskManager.setProgress(0);
        int length = Math.min(fileNames.length, fileSizes.length);

        for (int i = 0; i < length; i++) {
            String fileName = fileNames[i];
            PreDownloadPkg pkg = new PreDownloadPkg(fileName, "", fileName, fileSizes[i], "", false);
            taskManager.addPkg(pkg);
        }

        // Sets end reason NONE, which clears any reason left over from an earlier run.
        taskManager.setStatus(PreDownloadJobStatus.INFO_FETCH_END);
        taskManager.setEndReason(EndReason.NONE);

        return taskManager;
    }

    /**
     * Receives the downloader's callbacks. Its constructor is private, so only the core creates
     * instances.
     */
    public class DownloadCallback implements PreDownloadCallback
    {
        private DownloadCallback() {}

        @Override
        public void onDownloadSuccess()
        {
            LogUtil.debug("MGPA-AbsDownloadCore[onDownloadSuccess]");

            // Clearing loadStarted and stopping the load makes the next start begin a new load.
            loadStarted = false;
            peaceProxy.stopLoad();


            String reportDetail = "";
            // An empty job ends with NO_TASKS and the detail "no task", and any other job ends
            // with DOWNLOAD_COMPLETE. In both cases the reported size is this session's bytes.
            if (!taskManager.hasTasks())
            {
                taskManager.setEndReason(EndReason.NO_TASKS);
                reportDetail = "no task";
            }
            else
            {
                taskManager.setEndReason(EndReason.DOWNLOAD_COMPLETE);
            }
            ReportUtil.report("0", null, "totalTAG", 0L, "1", "", reportDetail, getTotalDownloadSize());


            taskManager.setStatus(PreDownloadJobStatus.FOLLOW_END);
            reportStatus(PreDownloadJobStatus.FOLLOW_END, taskManager);
            stopTicking();
        }

        @Override
        public void onDownloadInit(String[] fileNames, long[] fileSizes, int errorCode)
        {
            LogUtil.debug("MGPA-AbsDownloadCore[onDownloadInit] filenames: %s fileSize: %s errorCode: %s", Arrays.toString(fileNames), Arrays.toString(fileSizes), Integer.valueOf(errorCode));

            // On a fetch-only run, the load and ticking stop once file info arrives. The job is
            // still rebuilt and INFO_FETCH_END reported in either case.
            if (fetchPending) {
                fetchPending = false;
                loadStarted = false;
                peaceProxy.stopLoad();
                stopTicking();
            }
            taskManager = createTaskManager(fileNames, fileSizes);
            reportStatus(PreDownloadJobStatus.INFO_FETCH_END, taskManager);
        }

        @Override
        public void onDownloadReturn(String fileName, int nowErrorCode)
        {
            LogUtil.debug("MGPA-AbsDownloadCore[onDownloadReturn]: fileName: %s, errorCode: %d", fileName, Integer.valueOf(nowErrorCode));

            // Error code 0 marks the file complete, and any other code marks it failed.
            if (nowErrorCode == 0) {
                markFileComplete(fileName);
            } else {
                markFileFailed(fileName, nowErrorCode);
            }
        }

        @Override
        public void onDownloadProgress(String fileName, long nowSize, long totalSize)
        {
            LogUtil.debug("MGPA-AbsDownloadCore[onDownloadProgress]: fileName: %s, nowSize: %d, totalSize: %d", fileName, Long.valueOf(nowSize), Long.valueOf(totalSize));

            // The size is recorded before any branching, so the first progress callback for each
            // file fixes its start size.
            recordFileSize(fileName, nowSize);
            // While some package is in PROGRESS, a job in DOWNLOAD_START gets markDownloadStart,
            // any other job gets updateProgress, and the status is then reported. With no package
            // in PROGRESS only updateProgress runs and nothing is reported; because updateProgress
            // sets PROGRESS, later callbacks do report.
            if (taskManager.hasPkgInStatus(PreDownloadPkg.DownloadStatus.PROGRESS)) {
                if (taskManager.getStatus() == PreDownloadJobStatus.DOWNLOAD_START) {
                    markDownloadStart(fileName, nowSize, totalSize);
                } else {
                    updateProgress(fileName, nowSize, totalSize);
                }
                reportStatus(taskManager.getStatus(), taskManager);
            } else {
                updateProgress(fileName, nowSize, totalSize);
            }
        }


        @Override
        public void onDownloadError(int errorCode)
        {
            LogUtil.debug("MGPA-AbsDownloadCore[onDownloadError]: errorCode: %d", Integer.valueOf(errorCode));

            // loadStarted is cleared and the load stopped whatever the code is, so a later start
            // issues a fresh startLoad.
            loadStarted = false;
            peaceProxy.stopLoad();

            // This one error code is treated as having nothing to download: it ends with NO_TASKS
            // and is reported with "1". Every other code ends with DOWNLOAD_ERROR and is reported
            // with "0".
            if (errorCode == 70254641) {
                taskManager.setStatus(PreDownloadJobStatus.FOLLOW_END);
                taskManager.setEndReason(EndReason.NO_TASKS);
                ReportUtil.report("0", null, "totalTAG", 0L, "1", String.valueOf(errorCode), "no task", 0L);
            } else {
                ReportUtil.report("0", null, "totalTAG", 0L, "0", String.valueOf(errorCode), "", 0L);
                taskManager.setStatus(PreDownloadJobStatus.FOLLOW_END);
                taskManager.setEndReason(EndReason.DOWNLOAD_ERROR);
            }

            reportStatus(PreDownloadJobStatus.FOLLOW_END, taskManager);
            stopTicking();
        }
    }

    private void recordFileSize(String fileName, long size)
    {
        // An empty name is skipped, so no sizes are tracked for it and its session bytes stay 0.
        if (StringUtil.isEmpty(fileName)) {
            return;
        }
        startSizes.putIfAbsent(fileName, size);  // only record the first time
        currentSizes.put(fileName, size);
    }

    /**
     * Computes the percentage by float division, leaving 0 when totalSize is 0 or less; 250 of
     * 1000 gives 25. It appends the percentage and an "s" to the traces, moves the package to
     * START and reports it, but does not set pkg.progress.
     */
    private void markDownloadStart(String fileName, long nowSize, long totalSize) {
        int progress = 0;
        if (totalSize > 0) {
            progress = (int) ((nowSize * 1.0f / totalSize) * 100);
        }
        if (taskManager.getStatus() != PreDownloadJobStatus.DOWNLOAD_START) {
            return;
        }
        PreDownloadPkg pkg = taskManager.getPkg(fileName);
        if (pkg == null) {
            return;
        }
        pkg.progressTrace.append("_").append(progress);
        pkg.statusTrace.append("_").append("s");
        pkg.downloadedSize = nowSize;
        pkg.setStatus(PreDownloadPkg.DownloadStatus.START);
        ReportUtil.report("0", pkg, "", 0L, "1", "", "", 0L);
    }

    /**
     * Computes the percentage the same way, for example 450 of 1000 gives 45, then stores it with
     * the size and moves the package to PROGRESS. Progress callbacks for unknown file names are
     * ignored.
     */
    private void updateProgress(String fileName, long nowSize, long totalSize) {
        int progress = 0;
        if (totalSize > 0) {
            progress = (int) ((nowSize * 1.0f / totalSize) * 100);
        }
        PreDownloadPkg pkg = taskManager.getPkg(fileName);
        if (pkg == null) {
            return;
        }
        pkg.progress = progress;
        pkg.downloadedSize = nowSize;
        pkg.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
        // For example, with lastReportedProgress at 30, a value of 38 adds nothing and 41 appends
        // "_41" and "_d", moving the baseline to 41.
        int current = pkg.progress;
        // trace progress only in steps of at least 10 percent
        if (current - pkg.lastReportedProgress >= 10) {
            pkg.lastReportedProgress = current;
            pkg.progressTrace.append("_").append(pkg.progress);
            pkg.statusTrace.append("_").append("d");
        }
    }

    private void markFileComplete(String fileName) {
        PreDownloadPkg pkg = taskManager.getPkg(fileName);
        if (pkg == null) {
            return;
        }
        // The current size is set to the full file size so session bytes include the tail that
        // progress callbacks never reported; a start of 300 and a file size of 1000 count 700. If
        // no progress was ever recorded, the start size is absent and 0 is counted.
        currentSizes.put(fileName, pkg.getFileSize());
        long downloadSize = calculateFileDownloadSize(pkg);
        pkg.progress = 100;
        pkg.downloadedSize = pkg.getFileSize();
        pkg.progressTrace.append("_").append(pkg.progress);
        pkg.statusTrace.append("_").append("c");
        pkg.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
        ReportUtil.report("0", pkg, "", 0L, "1", "", "", downloadSize);
    }

    /**
     * The failed package's traces keep its last progress value followed by "f", and the error code
     * is reported with "0".
     */
    private void markFileFailed(String fileName, int errorCode) {
        PreDownloadPkg pkg = taskManager.getPkg(fileName);
        if (pkg == null) {
            return;
        }
        pkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
        pkg.progressTrace.append("_").append(pkg.progress);
        pkg.statusTrace.append("_").append("f");
        ReportUtil.report("0", pkg, "", 0L, "0", String.valueOf(errorCode), "", 0L);
    }

    /**
     * Adds up calculateFileDownloadSize over every package. Any exception while walking the map
     * returns 0 rather than a partial sum.
     */
    private long getTotalDownloadSize()
    {
        long totalDownloadSize = 0L;
        try
        {
            Map<String, PreDownloadPkg> pkgMap = taskManager.getPkgMap();
            for (Map.Entry<String, PreDownloadPkg> entry : pkgMap.entrySet()) {
                PreDownloadPkg pkg = entry.getValue();
                totalDownloadSize += calculateFileDownloadSize(pkg);
            }
            return totalDownloadSize;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0L;
    }
    /**
     * Written by the runners and the callbacks; volatile makes a write on one thread visible to
     * reads on another.
     */
    private volatile boolean loadStarted = false;

    /**
     * Returns the current size minus the start size, or 0 when pkg is null or either size was
     * never recorded.
     */
    private long calculateFileDownloadSize(PreDownloadPkg pkg) {
        long downloadSize = 0;
        if (pkg == null) {
            LogUtil.d("MGPA-AbsDownloadCore", "[calculateFileDownloadSize]: pkg is null");
            return downloadSize;
        }

        String fileName = pkg.getFileName();
        Long start = startSizes.get(fileName);
        Long current = currentSizes.get(fileName);
        if (null != start && null != current) {
            downloadSize = current - start;
        }
        return downloadSize;
    }
}
