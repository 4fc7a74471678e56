/*
 * Implements the TYPE_WIFI_MOBILE binding as type 0. It reports itself enabled, ready and usable
 * with no checks, and takes its local IP from FeatureSwitch network info. It counts as available
 * only while RouterState.maxRetries is not negative.
 */
package qos;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import com.tencent.mna.base.utils.FeatureSwitch;

public class WifiMobileBinding extends ExtendedReporter {

    @Override
    public String getTypeName() {
        return "TYPE_WIFI_MOBILE";
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isEnabled(Context context) {
        return true;
    }

    @Override
    public boolean isSupported(int type) {
        return FeatureSwitch.isTypeEnabled(type);
    }

    @Override
    public String getLocalIp(Context context) {
        FeatureSwitch.NetInfo myInfo = FeatureSwitch.getNetInfo(context);
        TouchLogger.info("WifiMobileNetworkBinding getAuxLocalIp: " + myInfo.localIp);
        return myInfo.localIp;
    }

    @Override
    public boolean registerCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        // Registers with type 0, the same value getType returns.
        return register(0, context, callback);
    }

    @Override
    public boolean isAvailable(Context context) {
        // For example, maxRetries of -1 makes this false, and 0 or more makes it true.
        return RouterState.maxRetries >= 0;
    }

    @Override
    public boolean isReady(Context context) {
        return true;
    }

    @Override
    public boolean bindNetwork(Context context, Network network) {
        // Reports success without binding to the given network.
        return true;
    }

    @Override
    public boolean canUse(Context context) {
        return true;
    }
}
