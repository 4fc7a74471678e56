/*
 * Samples the delay to the Wi-Fi gateway a set number of times, then picks a text from a
 * '#'-separated spec by network level and loss rate.
 */
package qos;

import android.content.Context;

import com.tencent.mna.base.utils.PingTraceUtils;
import com.tencent.mna.base.utils.WifiUtil;

public abstract class WifiSpeedSampler {

    /**
     * flag 1 marks that a spec text replaced the default in speedIp; netType stays 0 unless the
     * spec had three parts and the level was positive.
     */
    public static class SampleResult {
        public String label;
        public int flag;
        public String speedIp;
        public String samples;
        public int netType;

        public SampleResult() {
            label = "";
            flag = 0;
            speedIp = "通畅";
            samples = "";
            netType = 0;
        }
    }

    public static SampleResult sample(Context context,
                                      String network,
                                      int pings,
                                      int delayThreshold,
                                      double lossRateThreshold,
                                      String speedSpec) {
        final SampleResult result = new SampleResult();
        try {
            // ping samples
            result.label = network;
            int lostCount = 0, delay = 0;
            final StringBuilder samplesStr = new StringBuilder();
            final String speedTestGateway = WifiUtil.getGatewayIp(context);
            // A delay above delayThreshold counts as lost; delays 30,120,40,200 with threshold 100
            // give samples "30,120,40,200" and 2 lost.
            for (int i = 0; i < pings; i ++) {
                delay = PingTraceUtils.sampleDelay(speedTestGateway, 1);
                if (delay > delayThreshold) {
                    lostCount ++;
                }

                samplesStr.append(delay);
                if (i < pings - 1) {
                    samplesStr.append(',');
                }
            }

            if (samplesStr.length() > 0) {
                result.samples = samplesStr.toString();
            }

            final int netType = WifiUtil.getNetworkLevel(context);
            // Zero pings give rate 0 and leave samples empty; 2 lost of 4 gives 0.5.
            final double lossRate = pings > 0 ? (double) lostCount / pings : 0d;

            // pick the result text by network level and loss rate
            do {
                final String[] speedSpecs = speedSpec.split("#");
                if (speedSpecs == null || speedSpecs.length < 3) {
                    break;
                }

                if (netType <= 0) {
                    break;
                }

                result.netType = netType;
                // Levels 1 and 2 always use part 0; levels 3 and 4 use parts 1 and 2 only when
                // lossRate exceeds the threshold, e.g. 0.5 against 0.3; higher levels pick
                // nothing.
                if (netType > 0 && netType <= 2) {
                    result.speedIp = speedSpecs[0];
                    result.flag = 1;
                } else if (netType == 3 && lossRate > lossRateThreshold) {
                    result.speedIp = speedSpecs[1];
                    result.flag = 1;
                } else if (netType == 4 && lossRate > lossRateThreshold) {
                    result.speedIp = speedSpecs[2];
                    result.flag = 1;
                }
            } while (false);
        } catch (Exception e) {
            // sampling failures keep the values gathered so far
        }
        return result;
    }
}
