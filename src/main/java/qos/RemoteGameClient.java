/*
 * Builds JSON game-status requests and sends them through a native wrapper to a fixed host and
 * port, keeping one native fd that is reopened when a send reports it broken. prepareRequest maps
 * a client type to the user-id list, message and tag to send, may refresh the server address, and
 * then calls sendGameStatus. requestAndRecord then folds the result into per-type bit masks and
 * the last error code in counters. userIds, extraTag, serverIp, fd and recvTimeout live on the
 * single lazily created instance and are shared by every caller without locking.
 */
package qos;

import com.tencent.mna.base.jni.MnaJniWrapper;
import com.tencent.mna.base.jni.entity.CloudRet;
import com.tencent.mna.base.utils.EmulatorDetector;
import com.tencent.mna.base.utils.FeatureSwitch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteGameClient {
  /**
   * Volatile so that the double-checked creation in getInstance publishes a fully built client.
   */
  public static volatile RemoteGameClient instance = null;
  public int fd = 0;
  public String serverIp = "";
  public int serverPort = 0;
  public List<String> userIds = null;
  /**
   * Passed to the native getFd; updateFdCount keeps it at 10 plus half the receive timeout.
   */
  public int fdCount = 10;
  public int recvTimeout = 0;
  public String extraTag = "";

  public String inoId = "";
  public String nip = "";

  // for statistics
  public final ReportCounters counters = new ReportCounters();

  public boolean needReset = false;

  public RemoteGameClient() {
    updateFdCount(); // must before getFd
    refreshNip();
    serverIp = ByteUtils.resolveHost("game-status.example");
    serverPort = 17005;
    // init fd
    fd = MnaJniWrapper.getFd(fdCount);
    inoId = EmulatorDetector.buildInoId(AppContextHolder.getContext(), GameConfig.getInoSeed());
  }

  public static RemoteGameClient getInstance() {
    if (null == instance) {
      synchronized (RemoteGameClient.class) {
        if (null == instance) {
          instance = new RemoteGameClient();
        }
      }
    }
    return instance;
  }

  public int requestAndRecord(int clientType, String userId, String tag) {
    final int errno = prepareRequest(clientType, userId, tag);
    recordResult(clientType, errno);
    return errno;
  }

  public final int sendGameStatus(String userId, String pvpId, List<String> userIdList, String tag,
      int clientType, String content) {
    String req = "";
    // The result is -400 when the native check refuses the type or content, and -4 when there is
    // no response or a local exception; any other value is the response errno.
    int ret = -1;
    try {
      // 参数检查
      if (0 != MnaJniWrapper
          .checkTypeAndMsgValid(clientType, GameConfig.getOneAssistMask(),
              GameConfig.getTwoPlusAssistMask(), content)) {
        TouchLogger
            .debug("requestGameStatus GamePlayer failed for switch, oneAssistHex: " + Long
                .toHexString(GameConfig.getOneAssistMask()).toUpperCase()
                + ", twoPlusAssistHex: " + Long.toHexString(GameConfig.getTwoPlusAssistMask())
                .toUpperCase()
                + ", clientType:" + clientType + ", msg:" + content);
        return -400;
      }
      // 更新超时及fd配置
      updateFdCount();

      JSONObject reqJson = new JSONObject();
      reqJson.put("userid", userId);
      reqJson.put("inoID", inoId);
      reqJson.put("vpnip", getVpnIp());
      reqJson.put("pvpid", pvpId);
      JSONArray userIdsArray = new JSONArray();
      // A null or empty list falls back to a one-item list holding userId.
      if (null != userIdList && !userIdList.isEmpty()) {
        for (String curVipSessionId : userIdList) {
          userIdsArray.put(curVipSessionId);
        }
      } else {
        userIdsArray.put(userId);
      }
      reqJson.put("useridList", userIdsArray);
      reqJson.put("tag", tag);
      reqJson.put("clientType", String.valueOf(clientType));
      reqJson.put("content", content);
      req = reqJson.toString();
      CloudRet rsp = MnaJniWrapper
          .requestGameStatus(this.fd, this.serverIp, this.serverPort,
              Integer.parseInt(RouterState.region), (int) EmulatorDetector
                  .getAccessFlag(AppContextHolder.getContext(), true),
              1002,
              req, recvTimeout);
      TouchLogger.debug(
          "requestGameStatus GamePlayer recvTimeout:" + recvTimeout + "\n, req: " + req
              + "\n, rsp: "
              + rsp);
      if (null != rsp) {
        // Called before ret is set, so a broken fd is replaced before the next request uses it.
        rebuildFdIfBroken(rsp.errno);
        ret = rsp.errno;
      } else {
        ret = -4;
      }
    } catch (Exception e) {
      TouchLogger.warn("requestGameStatus GamePlayer exception:" + e);
      ret = -4;
    }
    return ret;
  }

  /**
   * userid1:pvpid1|userid2:pvpid2
   */
  public final List<String> parseUserIds(String usersInfoStr) {
    List<String> ret = new ArrayList<>();
    try {
      // Example: "a:1|b:2|c" gives [a, b, c]. An item made only of colons splits to nothing and is
      // skipped by the length check. A null string throws inside the try, and the list built so
      // far (here empty) is returned.
      String[] items = usersInfoStr.split("\\|");
      for (String item : items) {
        String[] userVpnIpsArr = item.split(":");
        if (userVpnIpsArr.length >= 1) {
          ret.add(userVpnIpsArr[0]);
        }
      }
    } catch (Exception e) {
      TouchLogger.debug("requestGameStatus getUseridList exception:" + e);
    }
    return ret;
  }

  public final void rebuildFdIfBroken(int resultCode) {
    // Only -1 and -3 count as a broken fd; the new fd is opened with the current fdCount.
    if (resultCode == -1 || resultCode == -3) {
      TouchLogger.info("requestGameStatus checkIfRebuildReqFd fd broken, errCode:" + resultCode);
      MnaJniWrapper.closeFd(fd);
      fd = MnaJniWrapper.getFd(fdCount);
    }
  }

  public final void recordResult(int clientType, int ret) {
    // Types below 100 are never recorded.
    if (clientType < 100) {
      return;
    }
    try {
      // 1 重置计数器
      if (clientType == 208 || clientType == 209) {
        counters.reset();
      }

      // 0 计算位
      int bit = clientType % 100;
      if (bit > 63) {
        bit = 63;
      }

      // 3 按clientType区分两组统计
      if (clientType < 200) {
        // 不区分 操作是否成功, ret==-400 才跳过统计
        counters.callMask1 |= (1L << bit); // 标记期望value
        if (ret != -400) {
          counters.countedMask1 |= (1L << bit); // 标记被统计过
        }
        if (ret == 0) {
          counters.okMask1 |= (1L << bit); // 标记统计过, 并且结果为0, 成功
        }
      } else {
        // 不区分 操作是否成功, ret==-400 才跳过统计
        counters.callMask2 |= (1L << bit); // 标记期望value
        if (ret != -400) {
          counters.countedMask2 |= (1L << bit); // 标记被统计过
        }
        if (ret == 0) {
          counters.okMask2 |= (1L << bit); // 标记统计过, 并且结果为0, 成功
        }
      }

      // 4 错误码
      if (ret != 0 && ret != -400) {
        // ret为0或者-400, 不记为错误码
        counters.lastErrno = ret;
      }
    } catch (Throwable ignore) {
    }
  }

  public final int prepareRequest(int clientType, String msg, String tag) {
    List<String> userIds = null;
    boolean clearAfterSend = false;
    // Types 101, 104, 202, 204, 206 and 223 resend the stored list, and 208 and 209 parse a new
    // list from msg and store it. 102 and 210 clear the stored list and tag after sending. Any
    // other type sends with no list, so sendGameStatus falls back to a one-item list.
    switch (clientType) {
      // Type 101 also re-resolves the host and blanks the message on every call.
      case 101:
        serverIp = ByteUtils
            .resolveHost("game-status.example");
        userIds = this.userIds;
        msg = "";
        extraTag = RouterState.vipSessionId;
        break;
      case 102:
        msg = "";
        clearAfterSend = true;
        break;
      case 104:
        userIds = this.userIds;
        break;
      case 105:
        refreshNip();
        break;
      case 202:
        userIds = this.userIds;
        break;
      case 204:
        userIds = this.userIds;
        break;
      case 206:
        userIds = this.userIds;
        break;
      case 208:
        userIds = parseUserIds(msg);
        this.userIds = userIds;
        break;
      case 209:
        userIds = parseUserIds(msg);
        this.userIds = userIds;
        break;
      case 210:
        clearAfterSend = true;
        break;
      case 223:
        userIds = this.userIds;
        extraTag = RouterState.vipSessionId;
        break;
      default:
        break;
    }

    // An invalid address or a pending requestReset triggers one fresh lookup; if that lookup
    // fails, the old address is kept and needReset is still cleared.
    if (!ByteUtils.isValidIp(serverIp) || needReset) {
      refreshServerIp();
      needReset = false;
    }
    // The request's userid field carries RouterState.dnsServers and its pvpid field carries
    // extraTag.
    int errno = sendGameStatus(RouterState.dnsServers, extraTag, userIds, tag, clientType, msg);
    if (clearAfterSend) {
      this.userIds = null;
      extraTag = "";
    }
    return errno;
  }

  public void setAssistFilterConfig(String msdkSwitchConfigInfo) {
    MnaJniWrapper.setGameAssistFilterConfig(msdkSwitchConfigInfo);
    TouchLogger.debug("RemoteGame update assistFilterConfig finished");
  }

  public final String getVpnIp() {
    String localIp = "";
    // With local routing, the loopback address is reported only once the server has authenticated,
    // and an empty string before that; any other route reports nip.
    if (RouterSpeedTransport.getInstance().isLocalRoute()) {
      // 本地路由
      if (RouterSpeedTransport.getInstance().isServerAuthed()) {
        // 服务器鉴权成功, 上报时, 用127.0.0.1替代
        localIp = "127.0.0.1";
      }
    } else {
      localIp = nip;
    }
    return localIp;
  }

  // 刷新服务器ip
  public final void refreshServerIp() {
    String lastIp = this.serverIp;
    String newIp = ByteUtils.resolveHost("game-status.example");
    if (ByteUtils.isValidIp(newIp)) {
      this.serverIp = newIp;
    }
    TouchLogger.debug(
        "RemoteGame update serverIp finished, serverIp:[" + lastIp + "] -> [" + this.serverIp
            + "]");
  }

  public final void updateFdCount() {
    int recvTimeout = GameConfig.getRecvTimeout();
    // A zero or negative configured timeout becomes 100, which gives an fdCount of 10 + 100 / 2 =
    // 60.
    recvTimeout = (recvTimeout <= 0) ? 100 : recvTimeout;
    // fdCount changes only when the timeout changes, and the open fd keeps its old count until
    // rebuildFdIfBroken reopens it.
    if (recvTimeout != this.recvTimeout) {
      this.recvTimeout = recvTimeout;
      this.fdCount = 10 + this.recvTimeout / 2;
    }
  }

  public void refreshNip() {
    nip = FeatureSwitch.getSwitchConfig(AppContextHolder.getContext()).nip;
    TouchLogger.debug("RemoteGame update nip to:" + nip);
  }

  //========================================外部调用===========================================------------
  // 获取最后错误码
  public int getLastErrno() {
    try {
      return counters.lastErrno;
    } catch (Throwable ignore) {
    }
    return 0;
  }

  // 获取服务器地址
  public String getServerAddress() {
    try {
      return serverIp + ":" + serverPort;
    } catch (Throwable ignore) {
    }
    return "";
  }

  // 获取统计信息
  public String getStatsString() {
    try {
      return counters.toStatsString();
    } catch (Throwable ignore) {
    }
    return "";
  }

  // 请求下次发送前刷新服务器ip
  public void requestReset() {
    // Consumed by prepareRequest, which clears the flag after the next address refresh.
    this.needReset = true;
  }
}
