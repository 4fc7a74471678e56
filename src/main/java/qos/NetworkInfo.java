/*
 * Snapshot of device and network details for the quality-of-service code. create gathers values
 * from the emulator detector, the feature switches, the Wi-Fi utility and the server and QoS
 * config. It feeds them to NetworkInfoBuilder's chained setters, and build copies the builder into
 * a NetworkInfo with final fields. The getters only return those fields, so an instance never
 * changes after construction.
 */
package qos;

import android.content.Context;

import com.tencent.mna.base.utils.EmulatorDetector;
import com.tencent.mna.base.utils.FeatureSwitch;
import com.tencent.mna.base.utils.WifiUtil;

/**
 * 网络状况数据对象
 */
public class NetworkInfo {
    /**
     * All fields are final and copied once from the builder, so later changes to the builder do
     * not affect an instance already built.
     */
    public final String clientVersion;// 客户端版本号
    public final int clientType;// 客户端类型
    public final String deviceId;// 设备ID
    public final String localIp;// 本地IP
    public final String carrier;// 运营商ID
    public final String wifiName;// wifi名称
    public final String macAddress;// wifi的mac地址
    public final int rssi;// wifi信号强度
    /**
     * In create this comes from ServerConfig.primaryTag, not from the running system.
     */
    public final String osVersion;
    /**
     * The id from FeatureSwitch.getNetworkId in create; it is also the input that getIpType uses.
     */
    public final int networkId;
    /**
     * Derived from networkId by FeatureSwitch.getIpType.
     */
    public final int ipType;
    /**
     * No setter call in create fills this.
     */
    public final String tag;
    public final String packageName;// 包名

    /**
     * A null builder throws NullPointerException at the first field read.
     */
    public NetworkInfo(NetworkInfoBuilder networkInfoBuilder) {
        this.clientType = networkInfoBuilder.clientType;
        this.clientVersion = networkInfoBuilder.clientVersion;
        this.packageName = networkInfoBuilder.packageName;
        this.deviceId = networkInfoBuilder.deviceId;
        this.localIp = networkInfoBuilder.localIp;
        this.carrier = networkInfoBuilder.carrier;
        this.wifiName = networkInfoBuilder.wifiName;
        this.macAddress = networkInfoBuilder.macAddress;
        this.rssi = networkInfoBuilder.rssi;
        this.osVersion = networkInfoBuilder.osVersion;
        this.networkId = networkInfoBuilder.networkId;
        this.ipType = networkInfoBuilder.ipType;
        this.tag = networkInfoBuilder.tag;
    }

    /**
     * Reads the current device and network state on every call, so each result is a new snapshot.
     */
    public static NetworkInfo create(Context context) {
        // The network id is read once and reused for the IP type, so both values describe the same
        // network.
        int networkId = FeatureSwitch.getNetworkId(context);
        // The version name comes from QosConfig, not from the package manager.
        String clientVersion = QosConfig.getVersionName();
        // In this path carrier is always "0" and wifiName is always "". setTag is not called, so
        // tag is null.
        NetworkInfoBuilder networkInfoBuilder = new NetworkInfoBuilder()
            .setClientType(ServerConfig.vipGeneration)
            .setClientVersion(clientVersion)
            .setPackageName(ServerConfig.secondaryTag)
            .setDeviceId(EmulatorDetector.buildDeviceId(AppContext.getApplicationContext(), SwitchConfig.getDeviceIdMode()))
            .setLocalIp(EmulatorDetector.getLocalIp())
            .setCarrier("0")
            .setWifiName("")
            .setMacAddress(EmulatorDetector.getMacAddress(context))
            .setRssi(WifiUtil.d(context))
            .setOsVersion(ServerConfig.primaryTag)
            .setNetworkId(networkId)
            .setIpType(FeatureSwitch.getIpType(context, networkId));

        // Field sources worth knowing: clientType comes from ServerConfig.vipGeneration and
        // packageName from ServerConfig.secondaryTag. deviceId is built with the application
        // context, not the context passed in.
        return networkInfoBuilder.build();
    }

    /**
     * 构建器
     */
    public static final class NetworkInfoBuilder {
        /**
         * Fields that are never set keep Java defaults: null for strings and 0 for ints. These
         * values pass unchanged into NetworkInfo.
         */
        public String clientVersion;// 客户端版本号
        public int clientType;// 客户端类型
        public String deviceId;// 设备ID
        public String localIp;// 本地IP
        public String carrier;// 运营商ID
        public String wifiName;// wifi名称
        public String macAddress;// wifi的mac地址
        public int rssi;// wifi信号强度
        public String osVersion;// 运行系统版本号
        public int networkId;
        public int ipType;
        public String tag;
        public String packageName;// 包名

        /**
         * Every setter stores its argument without any check and returns this, so calls chain and
         * a later call for the same field overwrites an earlier one.
         */
        public NetworkInfoBuilder setClientType(int clientType) {
            this.clientType = clientType;
            return this;
        }

        public NetworkInfoBuilder setClientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }

        public NetworkInfoBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public NetworkInfoBuilder setLocalIp(String localIp) {
            this.localIp = localIp;
            return this;
        }

        public NetworkInfoBuilder setCarrier(String carrier) {
            this.carrier = carrier;
            return this;
        }

        public NetworkInfoBuilder setWifiName(String wifiName) {
            this.wifiName = wifiName;
            return this;
        }

        public NetworkInfoBuilder setMacAddress(String macAddress) {
            this.macAddress = macAddress;
            return this;
        }

        /**
         * No range check: the value from WifiUtil.d in create is stored as given.
         */
        public NetworkInfoBuilder setRssi(int rssi) {
            this.rssi = rssi;
            return this;
        }

        public NetworkInfoBuilder setOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public NetworkInfoBuilder setNetworkId(int networkId) {
            this.networkId = networkId;
            return this;
        }

        public NetworkInfoBuilder setIpType(int ipType) {
            this.ipType = ipType;
            return this;
        }

        public NetworkInfoBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public NetworkInfoBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Each call creates a separate instance from the builder's current values. The builder can
         * be changed and built again.
         */
        public NetworkInfo build() {
            // The builder itself is passed, and the constructor copies each field out of it.
            return new NetworkInfo(this);
        }
    }

    /**
     * The getters return the stored fields directly; string getters give null for any builder
     * field that was never set.
     */
    public int getClientType() {
        return clientType;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLocalIp() {
        return localIp;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getRssi() {
        return rssi;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getIpType() {
        return ipType;
    }

    public String getTag() {
        return tag;
    }

    public String getPackageName() {
        return packageName;
    }
}
