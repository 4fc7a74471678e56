/*
 * Holds one record of delay and radio measurements for a network jump point. Fields start at -1,
 * "-1" or "0_0_0_0" to mark values not yet measured. Each constructor fills only its own subset,
 * and fillFrom copies signal readings from FeatureSwitch.SignalInfo. toString gives a labelled
 * dump, and toKeyString gives a compact underscore-joined key.
 */
package qos;

import com.tencent.mna.base.utils.FeatureSwitch;

/**
 * 用于采集跳转点数据
 */
public class JumpValuesInfo {
  public boolean fromPrecise = false;
  public int infoType = 0;
  /**
   * Comma-joined delay list; the retry constructor repeats one value three times, so 35 becomes
   * "35,35,35".
   */
  public String delays="-1";
  public int measureCode=-1;
  public int measureMode=0;
  
  public long    timestamp=-1;
  public boolean inPvp;
  public int     netType=-1;
  public int     stage=-1;
  public int     modifiedDirectDelay=-1;
  public int     modifiedForwardDelay=-1;
  public int     routerDelay=-1;
  public int     dispatchMasterDelay=-1;
  public int     edgeDelay = -1;
  public int     reTestDelay=-1;
  public int     lastDelay=-1;
  public int     signalLevel=-1;
  public int     neighTerminalNum=-1;
  public int     wifiChannelId=-1;
  public int     currentApNum=-1;
  public int     neighApNum=-1;
  public int     searchApNum=-1;
  public int     linkSpeed=-1;
  public int     lastNetType=-1;
  public double  longitude=-1;
  public double  latitude=-1;
  public int     dbm=-1;
  public int     nexthop=-1;  //下一跳类型
  public int     sinr=-1;
  public String  bssOrCellId="0_0_0_0";  //Wifi/基站id
  public int     rsrp=-1;
  public int     rsrq=-1;
  public int     usePing=-1; //是否测ping
  public String  pingIp="-1";

  public JumpValuesInfo(boolean inPvp) {
    this.inPvp = inPvp;
  }

  @Override
  public String toString() {
    // The j1 to j28 labels follow the field order of toKeyString, while infoType, inPvp,
    // fromPrecise and delays appear only here.
    return "JumpValuesInfo(" + this.infoType + ") {" +
        "isInPvp=" + this.inPvp +
        ", isFromPrecise=" + this.fromPrecise +
        ", delays='" + this.delays + '\'' +
        ", j1_timestamp=" + this.timestamp +
        ", j2_curNetType=" + this.netType +
        ", j3_stage=" + this.stage +
        ", j4_modifiedDirectDelay=" + this.modifiedDirectDelay +
        ", j5_modifiedForwardDelay=" + this.modifiedForwardDelay +
        ", j6_routerDelay=" + this.routerDelay +
        ", j7_dispatchMasterDelay=" + this.dispatchMasterDelay +
        ", j8_edgeDelay=" + this.edgeDelay +
        ", j9_reTestDelay=" + this.reTestDelay +
        ", j10_lastDelay=" + this.lastDelay +
        ", j11_signalLevel=" + this.signalLevel +
        ", j12_c_neighTerminalNum=" + this.neighTerminalNum +
        ", j13_c_wifiChannelId=" + this.wifiChannelId +
        ", j14_c_currentApNum=" + this.currentApNum +
        ", j15_c_neighApNum=" + this.neighApNum +
        ", j16_c_searchApNum=" + this.searchApNum +
        ", j17_linkSpeed=" + this.linkSpeed +
        ", j18_lastNetType=" + this.lastNetType +
        ", j19_c_longitude=" + this.longitude +
        ", j20_c_latitude=" + this.latitude +
        ", j21_dbm=" + this.dbm +
        ", j22_nexthop=" + this.nexthop +
        ", j23_c_sinr=" + this.sinr +
        ", j24_bssOrCellId='" + this.bssOrCellId + '\'' +
        ", j25_rsrp=" + this.rsrp +
        ", j26_rsrq=" + this.rsrq +
        ", j27_useping=" + this.usePing +
        ", j28_pingip='" + this.pingIp + '\'' +
        '}';
  }

  public JumpValuesInfo(boolean inPvp, int retryDelay, FeatureSwitch.SignalInfo netTech) {
    this.inPvp = inPvp;

    this.reTestDelay =retryDelay;
    // Only this constructor stamps the time; the other two leave timestamp at -1.
    this.timestamp = System.currentTimeMillis();
    String netDelay = retryDelay+","+retryDelay +"," +retryDelay;
    this.delays = netDelay;
    // netTech is dereferenced, so it must not be null; its netType replaces the default.
    fillFrom(netTech);
  }

  /**
   * Sets only network type and retest delay, leaving delays as "-1" and every signal field at its
   * default.
   */
  public JumpValuesInfo(boolean inPvp, int netType, int delay) {
    this.inPvp = inPvp;

    this.netType = netType;
    this.reTestDelay = delay;
  }



  /**
   * Joins the 28 j-fields with "_" in a fixed order; the doubles render as "-1.0" when unset, and
   * the default bssOrCellId adds three underscores of its own, so splitting on "_" gives more than
   * 28 parts.
   */
  public String toKeyString() {
    return  timestamp+"_"+netType+"_"+stage+"_"
        +modifiedDirectDelay+"_"+modifiedForwardDelay+"_"+routerDelay+"_"+dispatchMasterDelay+"_"
        +edgeDelay+"_"+reTestDelay+"_"+lastDelay+"_"+signalLevel+"_"+neighTerminalNum+"_"
        +wifiChannelId+"_"+currentApNum+"_"+neighApNum+"_"+searchApNum+"_"+linkSpeed+"_"+lastNetType+"_"
        +longitude+"_"+latitude+"_" +dbm + "_" + nexthop +"_"+ sinr + "_"+bssOrCellId+"_"+rsrp+"_"+rsrq+"_"+usePing+"_"+pingIp;
  }
  
  /**
   * Copies eight values, including measureCode, which neither string form prints; location, access
   * point counts and delay fields are left untouched.
   */
  public void fillFrom(FeatureSwitch.SignalInfo netTech) {
    this.netType = netTech.netType;
    this.bssOrCellId = netTech.bssOrCellId;
    this.dbm = netTech.dbm;
    this.sinr = netTech.sinr;
    this.rsrp = netTech.rsrp;
    this.rsrq = netTech.rsrq;
    this.signalLevel = netTech.signalLevel;
    this.measureCode=netTech.measureCode;
  }
  
}
