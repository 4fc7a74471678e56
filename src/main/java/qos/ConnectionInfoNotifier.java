/*
 * Fetches connection info in a task posted with ThreadPools.postKartin, then posts a second task
 * with ThreadPools.postMain that hands the result to the registered observer, to MnaJniWrapper and
 * to the debug log.
 */
package qos;

import android.content.Context;

import com.tencent.mna.ConnectionInfoObserver;
import com.tencent.mna.base.jni.MnaJniWrapper;
import com.tencent.mna.base.utils.FeatureSwitch;
import com.tencent.mna.base.utils.FeatureSwitch.ConnectionInfo;

/**
 * 连接信息回调通知器
 */
abstract public class ConnectionInfoNotifier {

    /**
     * 请求网络信息
     */
    public static void requestConnectionInfo(final Context context) {
        ThreadPools.postKartin(new Runnable() {
            @Override
            public void run() {
                try {

                    final ConnectionInfo info = FeatureSwitch.getConnectionInfo(context);
                    // The observer is read when the info is fetched, not when it is delivered, so
                    // an observer swapped in between is not the one notified.
                    final ConnectionInfoObserver observer = AppContext.getConnectionInfoObserver();
                    ThreadPools.postMain(new Runnable() {
                        @Override
                        public void run() {
                            // Delivery is dropped if the app context is inactive when the main
                            // task runs or no info was found; a null observer skips only the
                            // callback.
                            if (AppContext.isActive() && info != null) {
                                if (observer != null) {
                                    observer.OnConnectionInfoNotify(info);
                                }
                                MnaJniWrapper.sendToUnity("OnConnectionInfoNotify:" + info.toString());
                                TouchLogger.debug("OnConnectionInfoNotify:" + info.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    // Only failures while fetching or posting are caught here; the main-thread
                    // task runs later, outside this try.
                    TouchLogger.error("requestConnectionInfo exception:" + e);
                }
            }
        });
    }

}
