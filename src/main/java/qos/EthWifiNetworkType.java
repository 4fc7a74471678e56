/*
 * Describes the TYPE_ETH_WIFI network type with id 1 and hands its tag lookup and net-type check
 * to FeatureSwitch. Callbacks register through the inherited register with that same id.
 * Usability, background, low-power and metered checks always allow, so only support and the
 * net-type check can reject this type.
 */
package qos;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.tencent.mna.base.utils.FeatureSwitch;

public class EthWifiNetworkType extends NetworkType {

    @Override // qos.NetworkType
    public int getTypeId() {
        return 1;
    }

    @Override // qos.NetworkType
    public String getTypeName() {
        return "TYPE_ETH_WIFI";
    }

    @Override // qos.NetworkType
    public String getNetworkTag(Context context) {
        return FeatureSwitch.getNetworkInfo(context).networkTag;
    }

    @Override // qos.NetworkType
    public boolean checkNetType(int netType) {
        return FeatureSwitch.isNetTypeSupported(netType);
    }

    @Override // qos.NetworkType
    public boolean isSupported(Context context) {
        // Support ignores the context and depends only on the shared ServerConfig.maxRetries being
        // zero or more; any negative value disables this type everywhere.
        return ServerConfig.maxRetries >= 0;
    }

    @Override // qos.NetworkType
    public boolean registerCallback(Context context, ConnectivityManager.NetworkCallback networkCallback) {
        // Passes 1, the same value getTypeId returns, so the registered callback and the type's
        // identity stay in step.
        return register(1, context, networkCallback);
    }

    @Override // qos.NetworkType
    public boolean isNetworkUsable(Context context, Network network) {
        return true;
    }

    @Override // qos.NetworkType
    public boolean isBackgroundAllowed(Context context) {
        return true;
    }

    @Override // qos.NetworkType
    public boolean isLowPowerAllowed(Context context) {
        return true;
    }

    @Override // qos.NetworkType
    public boolean isMeteredAllowed(Context context) {
        return true;
    }
}
