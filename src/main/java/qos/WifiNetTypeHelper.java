/*
 * Wi-Fi network type strategy identified by code 3 and the name "TYPE_WIFI_WIFI". Availability,
 * activity, network binding, callbacks and support checks all go to the NetworkMonitor singleton,
 * which the constructor registers with a VersionGate first. The on/off switch comes from
 * ServerConfig, and net-type support and network name come from FeatureSwitch.
 */
package qos;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import com.tencent.mna.base.utils.FeatureSwitch;

/**
 *  wifi 网络类型策略
 */
public class WifiNetTypeHelper extends ExtendedReporter {
  public WifiNetTypeHelper() {
    // Each new instance registers another VersionGate built from the current SwitchConfig.
    NetworkMonitor.getInstance().register(new VersionGate(SwitchConfig.current()));
  }
  
  @Override
  public boolean isSwitchOn(Context context) {
    // Both conditions must hold; a maxRetries of 0 still counts as on.
    return ServerConfig.enabled && ServerConfig.maxRetries >= 0;
  }
  
  @Override
  public boolean isAvailable(Context context) {
    return NetworkMonitor.getInstance().isAvailable(context);
  }
  
  @Override
  public boolean isActive(Context context) {
    return NetworkMonitor.getInstance().isActive(context);
  }

  @Override
  public boolean bindNetwork(Context context, Network network) {
    return NetworkMonitor.getInstance().bindNetwork(context, network);
  }
  
  @Override
  public boolean registerNetworkCallback(Context context, ConnectivityManager.NetworkCallback networkCallback) {
    return NetworkMonitor.getInstance().registerNetworkCallback(context, networkCallback);
  }
  
  @Override
  public boolean isSupported(Context context) {
    return NetworkMonitor.getInstance().isSupported(context);
  }
  
  @Override
  public int getTypeCode() {
    return 3;
  }
  
  /**
   * 网络类型检查
   */
  @Override
  public boolean isNetTypeSupported(int netType) {
    return FeatureSwitch.isSupportedType(netType);
  }
  
  @Override
  public String getNetworkName(Context c) {
    // The object returned by getInfo is dereferenced directly to read its name.
    return FeatureSwitch.getInfo(c).name;
  }
  
  /**
   * 获取策略名称
   */
  @Override
  public String getTypeName() {
    return "TYPE_WIFI_WIFI";
  }
  
}
