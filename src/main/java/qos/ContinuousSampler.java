/*
 * Runs two sampling loops in parallel when a comparison is requested, each feeding its own
 * DelayStats from sampleFirst or sampleSecond for durationMs. onCompare blocks the caller until
 * both loops end or the wait times out.
 */
package qos;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class ContinuousSampler implements ComparisonListener {

  public long durationMs = 0;

  public ContinuousSampler(long durationMs) {
    this.durationMs = durationMs;
  }

  @Override
  public void onCompare(DelayStats firstStats, DelayStats secondStats) {
    // Two threads let both sources be sampled over the same time window rather than one after the
    // other.
    ExecutorService service = Executors.newFixedThreadPool(2);
    service.execute(new ContinuousWorker(firstStats, durationMs) {
      @Override
      public int sample() {
        return sampleFirst();
      }
    });
    service.execute(new ContinuousWorker(secondStats, durationMs) {
      @Override
      public int sample() {
        return sampleSecond();
      }
    });
    service.shutdown();
    try {
      // The wait is the same length as the workers' loops, so a sample still in progress when time
      // runs out leads to shutdownNow interrupting the stragglers.
      boolean terminated = service.awaitTermination(durationMs, TimeUnit.MILLISECONDS);
      if (!terminated) {
        service.shutdownNow();
      }
    } catch (Exception e) {
      service.shutdownNow();
    }
  }

  /**
   * Worker to sample source
   */
  public static abstract class ContinuousWorker implements Runnable {

    public final DelayStats sink;

    public final long durationMs;



    public ContinuousWorker(DelayStats sink, long duration) {
      this.sink = sink;
      this.durationMs = duration;
    }

    @Override
    public void run() {
      try{
        Thread.currentThread().setName("mna-continuous-worker");
        long start = System.currentTimeMillis();
        // Keep sampling until the duration has elapsed.
        while (System.currentTimeMillis() - start < durationMs) {
          // With a null sink the loop still runs for the full duration but never calls sample.
          if (sink != null) {
            sink.addDelay(sample());
          }
        }
      }catch (Throwable t){
        // Any throwable from sample or addDelay ends this worker's loop early, and only its
        // message is logged.
        TouchLogger.debug("ContinuousWorker throwable:"+ t.getMessage());
      }
    }

    /**
     * Called back to back with no pause, and each result goes straight into sink.addDelay.
     */
    public abstract int sample();
  }

  /**
   * Get source first's sample.
   */
  public abstract int sampleFirst();

  /**
   * Get source second's sample.
   */
  public abstract int sampleSecond();
}
