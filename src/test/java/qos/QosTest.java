/*
 * Robolectric tests for the qos helpers: choosing one of two paths from sampled delays, capped
 * delay statistics, a sampler that stops at its maximum, work posted to handlers, MD5 digests and
 * JSON parsing. The runner supplies the main Looper and the org.json classes these need.
 */
package qos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QosTest {
    @Test
    public void aPathIsChosenFromSampledDelays() {
        DelayStats forward = new DelayStats(500);
        DelayStats direct = new DelayStats(500);
        AtomicInteger slow = new AtomicInteger();
        // sampleFirst always gives 30. sampleSecond alternates 100, 900, 100, and so on, because
        // the counter's first value, 1, is odd.
        ContinuousSampler sampler = new ContinuousSampler(50) {
            public int sampleFirst() { return 30; }
            public int sampleSecond() { return slow.incrementAndGet() % 2 == 0 ? 900 : 100; }
        };
        SpeedComparatorContext context = new SpeedComparatorContext(sampler, new DualTunnelSpeedComparator(200, 100));
        // compare fills both stats from the sampler: forward averages 30, and direct holds 900s
        // above its 500 cap.
        assertEquals(1, context.compare(forward, direct));
        assertTrue(forward.count() > 0 && direct.count() > 0);
        assertEquals(30.0, forward.average(), 0.0);
        assertTrue(direct.getCappedCount() > 0);

        DelayStats calm = new DelayStats(500);
        calm.addDelay(80);
        calm.addDelay(120);
        // Without a sampler the stats are compared as they stand: forward, still holding the 30s,
        // against calm at an average of 100 gives -1. Without a comparator the answer is 0.
        assertEquals(-1, new SpeedComparatorContext(null, new DualTunnelSpeedComparator(200, 100)).compare(forward, calm));
        assertEquals(0, new SpeedComparatorContext(null, null).compare(forward, calm));
    }

    @Test
    public void delayStatsCapAverageAndDeviation() {
        DelayStats stats = new DelayStats(100);
        stats.addDelay(40);
        stats.addDelay(60);
        stats.addDelay(-1);
        stats.addDelay(250);
        // Both -1 and 250 count as the cap 100: (40 + 60 + 100 + 100) / 4 = 75, with deviations
        // 35, 15, 25 and 25. joinDelays shows -1 stored as 100 but 250 stored as given.
        assertEquals(75.0, stats.average(), 1e-9);
        assertEquals(Math.sqrt((35 * 35 + 15 * 15 + 25 * 25 + 25 * 25) / 4.0), stats.stdDev(), 1e-9);
        assertEquals(2, stats.getCappedCount());
        assertEquals("40,60,100,250", stats.joinDelays(","));
        assertEquals(250, stats.last());
        stats.reset();
        assertEquals(-1, stats.last());
        assertEquals(0.0, stats.average(), 0.0);
    }

    @Test
    public void throttledSamplerKeepsAtMostItsMaximum() throws Exception {
        ThrottledSampler sampler = new ThrottledSampler(2, 0);
        // Before setEnabled(true) a timestamp is dropped. Afterwards only the first two of the
        // five are kept, as text.
        sampler.recordTimestamp(-1);
        assertTrue(sampler.items.isEmpty());
        sampler.setEnabled(true);
        for (int i = 0; i < 5; i++) {
            sampler.recordTimestamp(i);
        }
        assertEquals(java.util.List.of("0", "1"), sampler.items);
    }

    @Test
    public void postedWorkRunsOnItsHandlers() throws Exception {
        ThreadPools.init();
        // The latch counts only the two good tasks, so reaching zero shows that the throwing task
        // did not stop the third.
        CountDownLatch ran = new CountDownLatch(2);
        ThreadPools.postBg(ran::countDown);
        ThreadPools.postBg(() -> { throw new IllegalStateException("swallowed"); });
        ThreadPools.postBg(ran::countDown);
        AtomicInteger onMain = new AtomicInteger();
        ThreadPools.postMain(onMain::incrementAndGet);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // idle() runs what was posted to the main Looper, so the count is read after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, onMain.get());
    }

    @Test
    public void md5AndResponseParsing() throws Exception {
        // Bytes and a file with the same content give the same lowercase hex digest. A missing
        // file gives an empty string.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NetUtils.getMd5("abc".getBytes()));
        File file = File.createTempFile("qos", ".txt");
        Files.write(file.toPath(), "abc".getBytes());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NetUtils.getMd5(file.getPath()));
        assertEquals("", NetUtils.getMd5(file.getPath() + ".missing"));

        // An absent "result" comes back as an empty string. XmlConfig.parse gives null when "xml"
        // is absent.
        QosResponse response = QosResponse.fromJson(new JSONObject("{\"error\":3,\"message\":\"busy\",\"privateip\":\"10.0.0.2\"}"));
        assertEquals(3, response.errorCode);
        assertEquals("busy", response.message);
        assertEquals("", response.result);
        assertEquals("10.0.0.2", response.privateIp);
        assertEquals("<a/>", XmlConfig.parse(new JSONObject("{\"xml\":\"<a/>\"}")).xml);
        assertNull(XmlConfig.parse(new JSONObject("{}")));
    }
}
