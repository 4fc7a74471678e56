/*
 * Runs a three-step QoS request against a register endpoint and keeps all progress in static
 * fields shared by callers and worker threads. requestQos checks a running flag, a first-time
 * flag, session age, network type and a request budget, then starts a worker. The worker fetches
 * the server config (step 1), may query the phone number (step 2) and opens a session (step 3).
 * endQos closes an open session on its own thread. errCode holds the last outcome as a signed
 * code, and resetState puts the request state back to its start values.
 */
package qos;

import java.util.List;

import com.tencent.mna.base.utils.FeatureSwitch;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class QosManager {
    public static String appId;
    /**
     * -1 until a worker accepts a config; it then holds jumpValues.forceQos rather than a measured
     * delay.
     */
    public static int curDelay = -1;
    public static int errCode = 0;
    /**
     * -1 until a worker copies the config's judgeResult into it.
     */
    public static int netState = -1;
    public static String openId;
    /**
     * Busy flag for endQos, set while one end request runs and cleared afterwards; it does not
     * record that a session was ended.
     */
    public static volatile boolean qosEnded = false;
    public static QosListener qosListener;
    public static volatile boolean qosRunning;
    /**
     * -1 means no budget has been loaded yet. While qosConfig is null it is not consulted; once
     * any config exists, a value of 0 or less stops requests and clears firstTimeAllowed.
     */
    public static int remainingReqs = -1;
    public static String sdkVersion;
    public static QosResponse phoneInfo = null;
    public static QosSession session = null;
    public static QosServerConfig qosConfig = null;
    /**
     * "-2" at start, "-1" when the remote switch is off, otherwise phoneNumFlag or "0" as chosen
     * by the worker.
     */
    public static String phoneNumState = "-2";
    /**
     * Takes the session id after step 3 succeeds; "-1" before that.
     */
    public static String phoneNumMsg = "-1";
    public static String lastIp = "0";
    /**
     * Set to 0 when shouldAdjustDelay rejects the retest delay; resetState leaves it as it is.
     */
    public static int adjustMode = 2;
    /**
     * Cleared on a non-4G/5G network or an exhausted budget, and only resetState sets it back, so
     * requests stay blocked until then.
     */
    public static boolean firstTimeAllowed = true;
    public static String registerUrl = "https://register.example:8080/qos/register/?version=100";

    public static void setIds(String appid, String version) {
        appId = appid;
        sdkVersion = version;
    }

    public static void logQos(String message) {
        TouchLogger.debug("4G_QOS:" + message);
        // The listener is read into a local once, so a concurrent change to null between the check
        // and the call cannot reach notifyListener.
        QosListener listener = qosListener;
        if (listener != null) {
            listener.notifyListener(message);
        }
    }

    public static void logMessage(String message) {
        logQos(message);
    }

    /**
     * Step 1 posts a type-1 DelayReport built from jumpValues and replaces qosConfig with the
     * parsed reply even when that reply reports failure. It returns true only for errorCode 0 with
     * qosEnabled 1. Otherwise errCode becomes -4 for a server error, -3 for the switch off
     * (phoneNumState also becomes "-1"), or -5 for any exception while parsing.
     */
    public static boolean requestPhoneNumUrl(JumpValuesInfo jumpValues) {
        logQos("Step.1 start req getPhoneNum url");
        if (jumpValues == null) {
            logQos("Step.1 req getPhoneNum url failed, for input jumpValues is null");
            errCode = -100;
            return false;
        }
        String body = new DelayReport(appId, sdkVersion, 1, openId, jumpValues.reTestDelay, jumpValues.stage, jumpValues.signalLevel, jumpValues.latitude, jumpValues.longitude, jumpValues.bssOrCellId, jumpValues.dbm, jumpValues.sinr, jumpValues.rsrp, jumpValues.rsrq, jumpValues.delays, jumpValues.timestamp, jumpValues.measureCode, jumpValues.forceQos).toJson();
        String response = HttpUtil.post(registerUrl, body);
        logQos("Step.1 req getPhoneNum url server:" + registerUrl + ", isInPvp:" + jumpValues.inPvp + ", forceqos:" + jumpValues.forceQos + ", res:::" + response);
        try {
            qosConfig = QosServerConfig.fromJson(new JSONObject(response));
            if (qosConfig.errorCode != 0) {
                logQos("Step.1 req getPhoneNum url failed，errno: " + qosConfig.errorCode + ", errmsg: " + qosConfig.errorMessage);
                errCode = -4;
                return false;
            } else if (qosConfig.qosEnabled != 1) {
                logQos("Step.1 req getPhoneNum url failed，for remote switch isQos:" + qosConfig.qosEnabled);
                errCode = -3;
                phoneNumState = "-1";
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            logQos("Step.1 req getPhoneNum url failed，for json parse error:" + response);
            errCode = -5;
            return false;
        }
    }

    /**
     * Step 2 needs a qosConfig with a non-empty phoneNumUrl. Once the GET returns, it reports true
     * whether or not the reply parsed or carried a result. phoneInfo changes only on a successful
     * parse, and errCode is never touched here.
     */
    public static boolean queryPhoneNum() {
        logQos("Step.2 req phoneNum...");
        if (qosConfig == null) {
            logQos("Step.2 req phoneNum failed, rsp is null");
            return false;
        } else if (qosConfig.phoneNumUrl == null || qosConfig.phoneNumUrl.length() == 0) {
            logQos("Step.2 req phoneNum failed, the getPhoneNum url is null");
            return false;
        } else {
            String response = HttpUtil.get(qosConfig.phoneNumUrl);
            logQos("Step.2 req phoneNum res:" + response);
            try {
                phoneInfo = QosResponse.fromJson(new JSONObject(response));
                if (phoneInfo.result.length() != 0) {
                    logQos("Step.2 req phoneNum success, result:" + phoneInfo.result);
                } else {
                    logQos("Step.2 req phoneNum failed, error: " + phoneInfo.errorCode + ", errmsg: " + phoneInfo.message);
                }
            } catch (JSONException e) {
                logQos("Step.2 req phoneNum failed, for json parse error:" + response);
            }
            return true;
        }
    }

    public static boolean startQosSession(List vipCities, boolean isInPvp) {
        logQos("Step.3 start qos...");
        StringBuilder vips = new StringBuilder();
        // At most the first three entries are sent
        for (int i = 0; i < 3 && i < vipCities.size(); i++) {
            String vipCity = (String) vipCities.get(i);
            // A comma goes only before the second and later entries, so [a, b, c, d] gives "a,b,c"
            // and an empty list gives "".
            if (vips.length() > 0) {
                vips.append(',').append(vipCity);
            } else {
                vips.append(vipCity);
            }
        }
        logQos("[N]Step.3 start qos vip: " + vips.toString());
        String phoneNum = phoneInfo == null ? "" : phoneInfo.result;
        // Uses the server-reported privateIp when it is non-empty and passes HttpUtil.isValidIp,
        // otherwise the device's local IP. Either way the result must still pass IpUtil.isValid.
        String ip = (phoneInfo == null || phoneInfo.privateIp == null || phoneInfo.privateIp.length() <= 0 || !HttpUtil.isValidIp(phoneInfo.privateIp)) ? HttpUtil.getLocalIp() : phoneInfo.privateIp;
        if (!IpUtil.isValid(ip)) {
            logQos("Step.3 start qos failed, for get local ip failed");
            errCode = -6;
            return false;
        }
        // Recorded before the request goes out, so it keeps the address even when the session then
        // fails.
        lastIp = ip;
        String response = HttpUtil.post(registerUrl, new QosStartRequest(appId, sdkVersion, 2, ip, openId, phoneNum, vips.toString()).toJson());
        logQos("Step.3 start qos res:" + response);
        try {
            session = QosSession.fromJson(new JSONObject(response));
            if (session.errorCode == 0) {
                // 3 when isInPvp is true, 2 otherwise; both mark a successful step 3, unlike the
                // negative failure codes.
                errCode = isInPvp ? 3 : 2;
                phoneNumMsg = session.sessionId;
                logQos("Step.3 start qos success");
                return true;
            }
            logQos("Step.3 start qos failed errno:" + session.errorCode + ", errmsg" + session.message);
            // The parsed session stays stored even with a non-zero errorCode, so endQos will skip
            // it rather than post a close. A parse failure gives -8 instead.
            errCode = -7;
            return false;
        } catch (JSONException e) {
            errCode = -8;
            logQos("Step.3 start qos failed, for json parse failed, res:" + response);
            return false;
        }
    }

    public static boolean isQosRunning() {
        return qosRunning;
    }

    /**
     * Returns the value passed, so callers can set and test in one expression.
     */
    public static boolean setQosRunning(boolean running) {
        qosRunning = running;
        return running;
    }

    public static boolean isQosEnded() {
        return qosEnded;
    }

    public static boolean setQosEnded(boolean ended) {
        qosEnded = ended;
        return ended;
    }

    public static String getRegisterUrl() {
        return registerUrl;
    }

    public static QosServerConfig getQosConfig() {
        return qosConfig;
    }

    public static QosSession setSession(QosSession sess) {
        session = sess;
        return sess;
    }

    public static QosSession getSession() {
        return session;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static String getOpenId() {
        return openId;
    }

    public static void setOpenId(String id) {
        openId = id;
    }

    public static boolean fetchPhoneNumUrl(JumpValuesInfo jumpValues) {
        return requestPhoneNumUrl(jumpValues);
    }

    public static boolean isDelayOutOfRange(QosServerConfig config, int delay, int signalLevel) {
        return shouldAdjustDelay(config, delay, signalLevel);
    }

    /**
     * Synchronized on QosManager.class, the same lock the worker uses for its running check, so
     * another caller cannot interleave with the gate checks and the budget decrement. A new
     * session is sought only when none exists or the current one has reached its timeout in whole
     * seconds. For example, with timeout 300 and startTime 301 s ago, 300 <= 301 lets the request
     * proceed.
     */
    public static synchronized void requestQos(final JumpValuesInfo jumpValues, final List entries) {
        if (isQosRunning()) {
            logQos("req skip, for doing qos");
        } else if (!firstTimeAllowed) {
            logQos("req skip, for first time not 4G/5G or exceed limit");
        } else if (session == null || session.timeout <= (System.currentTimeMillis() - session.startTime) / 1000) {
            if (!FeatureSwitch.is4Or5gNetwork(AppContextHolder.getContext())) {
                logQos("req failed, for not 4G or 5G network");
                errCode = -1;
                // A network that is not 4G/5G at request time also disables all later requests
                // until resetState.
                firstTimeAllowed = false;
            } else if (jumpValues == null) {
                logQos("req failed, for input jumpValues is null");
                errCode = -100;
            } else {
                if (qosConfig != null) {
                    // A config that loaded cleanly but has the switch off rejects without using
                    // budget. A config whose errorCode is non-zero falls through to the budget
                    // check.
                    if (qosConfig.errorCode == 0 && qosConfig.qosEnabled != 1) {
                        logQos("req failed, qosServer isQos not open");
                        errCode = -3;
                        return;
                    }
                    if (remainingReqs <= 0) {
                        logQos("req failed, for larger than max req times");
                        firstTimeAllowed = false;
                        return;
                    }
                    // Budget is spent here, before the worker starts, so a worker that later stops
                    // early still uses one request.
                    remainingReqs--;
                }
                new Thread(new Runnable() {
                    // Becomes true only when a usable config is in hand; it gates the budget fill,
                    // the verdict checks and steps 2 and 3.
                    boolean shouldUpdCityInfo = false;

                    @Override // java.lang.Runnable
                    public void run() {
                        // Checked and set under one lock, so of two workers started together only
                        // one runs.
                        synchronized (QosManager.class) {
                            if (QosManager.isQosRunning()) {
                                return;
                            }
                            QosManager.setQosRunning(true);
                        }
                        try {
                            // A cached config that already judged positively skips the remote request
                            if (QosManager.getQosConfig() != null && QosManager.getQosConfig().judgeResult == 1) {
                                this.shouldUpdCityInfo = true;
                                QosManager.curDelay = jumpValues.forceQos;
                                QosManager.netState = QosManager.getQosConfig().judgeResult;
                            } else if (QosManager.fetchPhoneNumUrl(jumpValues)) {
                                this.shouldUpdCityInfo = true;
                                QosManager.curDelay = jumpValues.forceQos;
                                QosManager.netState = QosManager.getQosConfig().judgeResult;
                            }
                            if (this.shouldUpdCityInfo) {
                                // Filled from reqLimit only while still -1, so the first accepted
                                // config sets the budget and later configs do not refill it.
                                if (QosManager.remainingReqs < 0) {
                                    QosManager.remainingReqs = QosManager.getQosConfig().reqLimit;
                                }
                                if (QosManager.getQosConfig().adjustEnabled == 1) {
                                    QosManager.phoneNumState = QosManager.getQosConfig().phoneNumFlag;
                                } else {
                                    QosManager.phoneNumState = "0";
                                }
                                // A non-negative judgeResult is a server verdict and must be
                                // exactly 1, else errCode -9. A negative one leaves the decision
                                // to shouldAdjustDelay on the retest delay and signal level.
                                if (QosManager.getQosConfig().judgeResult >= 0) {
                                    if (QosManager.getQosConfig().judgeResult != 1) {
                                        QosManager.errCode = -9;
                                        QosManager.logMessage("req failed, for remote QosModel judge not equal to 1，res:" + QosManager.getQosConfig().judgeResult);
                                        return;
                                    }
                                } else if (QosManager.isDelayOutOfRange(QosManager.getQosConfig(), jumpValues.reTestDelay, jumpValues.signalLevel)) {
                                    QosManager.adjustMode = 0;
                                    QosManager.errCode = -2;
                                    QosManager.logMessage("req failed, for curDelay[" + jumpValues.reTestDelay + "] less than ensureAdj1[" + QosManager.getQosConfig().minDelay + "], or larger than ensureAdj2[" + QosManager.getQosConfig().maxDelay + "]");
                                    return;
                                }
                                // Step 2 runs only when the phone-number URL is non-empty, and its
                                // outcome never stops step 3.
                                if (QosManager.getQosConfig().phoneNumUrl.length() > 0) {
                                    QosManager.fetchPhoneNum();
                                }
                                QosManager.startQosSession(entries, jumpValues.inPvp);
                                QosManager.logMessage("[N]4G_QOS errCode:" + QosManager.errCode);
                            }
                        } catch (Throwable th) {
                            // Any throwable ends the attempt with errCode -10. The finally block
                            // always clears the running flag, so later requests are not left
                            // blocked.
                            QosManager.errCode = -10;
                            QosManager.logMessage("req failed, for unexpected error: " + th);
                        } finally {
                            QosManager.setQosRunning(false);
                        }
                    }
                }).start();
            }
        } else {
            logQos("session already exist and not timeout, not req again");
        }
    }

    /**
     * Starts a new thread on each call. Only a stored session whose errorCode is 0 is closed, with
     * a type-3 JSON request naming its sessionId. Afterwards session is cleared, even when
     * building the request fails, so a second call finds nothing to close.
     */
    public static void endQos() {
        new Thread(new Runnable() {

            @Override // java.lang.Runnable
            public void run() {
                if (QosManager.isQosEnded()) {
                    return;
                }
                try {
                    QosManager.setQosEnded(true);
                    QosManager.logMessage("4G_QOS end qos...");
                    if (QosManager.getSession() != null && QosManager.getSession().errorCode == 0) {
                        JSONObject req = new JSONObject();
                        try {
                            req.put("appid", QosManager.getAppId());
                            req.put("sdkver", QosManager.getSdkVersion());
                            req.put("type", 3);
                            req.put("sessionId", QosManager.getSession().sessionId);
                            req.put("openid", QosManager.getOpenId());
                            QosManager.logMessage("4G_QOS end qos result:" + HttpUtil.post(QosManager.getRegisterUrl(), req.toString()));
                        } catch (JSONException e) {
                            TouchLogger.debug("4G_QOS doUnQos json exception");
                        }
                        QosManager.setSession(null);
                    } else {
                        QosManager.logMessage("[N]4G_QOS end qos failed: already ended or not opened before");
                    }
                } catch (Throwable th) {
                    QosManager.setSession(null);
                } finally {
                    // Cleared on every exit, so the flag only covers a call in progress.
                    QosManager.setQosEnded(false);
                }
            }
        }).start();
    }

    public static boolean fetchPhoneNum() {
        return queryPhoneNum();
    }

    /**
     * Puts the request state, budget and firstTimeAllowed back to their start values; appId,
     * sdkVersion, openId and adjustMode are kept. It is synchronized with requestQos, so a reset
     * cannot land between its gate checks.
     */
    public static synchronized void resetState() {
        phoneNumState = "-2";
        phoneNumMsg = "-1";
        lastIp = "0";
        errCode = 0;
        netState = -1;
        curDelay = -1;
        qosConfig = null;
        phoneInfo = null;
        session = null;
        firstTimeAllowed = true;
        remainingReqs = -1;
    }

    /**
     * True means out of range, which makes the worker fail the request. It returns true only when
     * adjustEnabled is 1 and signalLevel is at least 4. With minDelay 30 and maxDelay 200, delays
     * of 20 and 250 are out while 100 is in; with maxDelay 0 only the lower bound applies, so 250
     * is in.
     */
    public static boolean shouldAdjustDelay(QosServerConfig config, int delay, int signalLevel) {
        if (config.adjustEnabled != 1 || signalLevel < 4) {
            return false;
        }
        // With a valid upper bound the delay must lie within [minDelay, maxDelay]
        if (config.maxDelay > 0 && config.maxDelay > config.minDelay) {
            return delay < config.minDelay || delay > config.maxDelay;
        }
        return delay < config.minDelay;
    }
}
