/*
 * Wraps a system network service reached by reflection: authorize asks a system content provider
 * for access and learns the answer through a Messenger callback that sets the shared authorized
 * flag and lastResultCode. Each request method refuses with -4 until that flag is set, then looks
 * up the OlkManager class, its getInstance result and its request(Bundle) method afresh, sends a
 * Bundle naming the operation under "function" and reads an int under "result". Local failures use
 * negative codes (or 10 for the AB test gate), and each method that can fail catches Throwable, so
 * callers get codes rather than exceptions.
 */
package qos;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;

import com.tencent.mna.base.utils.DeviceInfo;
import com.tencent.mna.base.vendor.Vendor.VendorType;
import com.tencent.mna.base.vendor.VendorResolver;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * oppo socket优先级接口封装类
 * 通过反射调用OlkManager，捕获Throwable规避异常
 */
public abstract class SocketPriorityApi {

    /**
     * Written only through setLastResultCode, which authorize and its callback use; the request
     * methods return their codes directly and leave this untouched. -100 is both the initial value
     * and what a callback code of 0 is mapped to.
     */
    public static volatile int lastResultCode = -100;// 上次执行结果

    /**
     * Becomes true only when the auth callback reports 1001 or setAuthorized is called; nothing
     * here resets it, so after one success authorize returns 0 at once.
     */
    public static volatile boolean authorized;// oppo授权结果

    /**
     * 获取OlkManager类
     *
     * @return OlkManager类
     */
    public static Class getOlkManagerClass() {
        try {
          // Returns null when the class cannot be loaded; callers pass that on, and the null then
          // fails inside the next helper, which logs and returns null too.
          return Class.forName("com.oplus.network.OlkManager");
        } catch (Throwable tr) {
            TouchLogger.error("OppoOlkApi:::getOlkManagerClass exception:" + tr.getMessage());
        }
        return null;
    }

    /**
     * 获取OlkManager实例
     *
     * @param context    Context to use to get conn manager instance.
     * @param olkManager OlkManager类
     */
    public static Object getOlkManagerInstance(Context context, Class olkManager) {
        try {
            // getInstance is static, hence the null receiver in invoke; any lookup or invocation
            // error, including a null olkManager, yields null.
            Method method = olkManager.getMethod("getInstance", Context.class);
            method.setAccessible(true);
            return method.invoke(null, context);
        } catch (Throwable tr) {
            TouchLogger.error("OppoOlkApi:::getOlkManagerInstance exception:" + tr.getMessage());
        }
        return null;
    }

    /**
     * 获取OlkManagerRequest方法
     *
     * @param olkManager OlkManager类
     * @return OlkManagerRequest方法
     */
    public static Method getOlkManagerRequestMethod(Class olkManager) {
        try {
            Method method = olkManager.getMethod("request", Bundle.class);
            method.setAccessible(true);
            return method;
        } catch (Throwable tr) {
            TouchLogger.error("OppoOlkApi:::getOlkManagerRequestMethod exception:" + tr.getMessage());
        }
        return null;
    }

    /**
     * 设置socket优先级
     * 调用前需先授权
     *
     * @param context app上下文
     * @param dstIp   目标ip
     * @param dstPort 端口号
     * @param proto   协议
     * @return result
     */
    public static int setSocketPriority(Context context, String dstIp, int dstPort, int proto, boolean abTestNotAllow) {
        try {
            // Checks run in a fixed order, so an unauthorized call with a bad IP returns -4, not
            // -7; the AB test flag is reached only after both pass.
            if (!authorized) {
                TouchLogger.error("OppoOlkApi:::setSocketPriority failed not auth yet");
                return -4;
            }
            // IP validity is decided by IpUtil; of the port values only zero is rejected here.
            if (!IpUtil.isValidIp(dstIp) || dstPort == 0) {
                TouchLogger.error("OppoOlkApi:::setSocketPriority failed ip or port invalid");
                return -7;
            }
            if (abTestNotAllow) {
                TouchLogger.error("OppoOlkApi:::setSocketPriority failed for AB test not allow");
                return 10;
            }
            // If the class is missing, both helpers return null and requestMethod.invoke then
            // throws NullPointerException, which the catch below turns into -3.
            Class olkManagerClass = getOlkManagerClass();
            Object olkManager = getOlkManagerInstance(context, olkManagerClass);
            Method requestMethod = getOlkManagerRequestMethod(olkManagerClass);
            Bundle bundle = new Bundle();
            bundle.putString("function", "setSocketPriority");
            bundle.putString("dstip", dstIp);
            bundle.putInt("dstport", dstPort);
            bundle.putInt("protocol", proto);
            // A reply that is not a Bundle throws ClassCastException and also ends as -3.
            Bundle result = (Bundle) requestMethod.invoke(olkManager, bundle);
            if (result == null) {
                TouchLogger.info("OppoOlkApi:::result is null");
                return -1;
            }
            // With no default given, Bundle.getInt returns 0 when "result" is absent, so a reply
            // without that key reads as 0.
            int resultCode = result.getInt("result");
            TouchLogger.info(
                    "OppoOlkApi:::" +
                            "setSocketPriority dstIp:" + dstIp + ":" + dstPort + ", " +
                            "proto:" + proto + ", result: " + resultCode);
            return resultCode;
        } catch (Throwable tr) {
            TouchLogger.error("OppoOlkApi:::setSocketPriority exception:" + tr.getMessage());
            return -3;
        }
    }

    /**
     * 清空socket优先级
     *
     * @param context app上下文
     * @param dstIp   目标ip
     * @param dstPort 端口号
     * @param proto   协议
     * @return result
     */
    public static int clearSocketPriority(Context context, String dstIp, int dstPort, int proto) {
        try {
            // Unlike setSocketPriority, only authorization is checked; there is no IP, port or AB
            // test check before the request is sent.
            if (!authorized) {
                TouchLogger.error("OppoOlkApi:::clearSocketPriority not auth yet");
                return -4;
            }
            Class olkManagerClass = getOlkManagerClass();
            Object olkManager = getOlkManagerInstance(context, olkManagerClass);
            Method requestMethod = getOlkManagerRequestMethod(olkManagerClass);
            Bundle bundle = new Bundle();
            bundle.putString("function", "clearSocketPriority");
            bundle.putString("dstip", dstIp);
            bundle.putInt("dstport", dstPort);
            bundle.putInt("protocol", proto);
            Bundle result = (Bundle) requestMethod.invoke(olkManager, bundle);
            if (result == null) {
                TouchLogger.info("OppoOlkApi:::clearSocketPriority result is null");
                return -1;
            }
            int resultCode = result.getInt("result");
            TouchLogger.info(
                    "OppoOlkApi:::" +
                            "clearSocketPriority dstIp:" + dstIp + ":" + dstPort + ", " +
                            "proto:" + proto + ", result:" + resultCode);
            return resultCode;
        } catch (Throwable tr) {
            TouchLogger.error("OppoOlkApi:::clearSocketPriority exception:" + tr.getMessage());
            return -3;
        }
    }

    /**
     * 获取QoE L2参数
     */
    public static String getQoeL2Param(Context context, int netId) {
        try {
            // Results are strings of the form code_detail: -4_NotInitYet before authorization,
            // -5_NetIdEquals0 for netId 0, -1_NullResult, code_Error for any non-zero service code
            // (for example 5 gives "5_Error"), -6_NullParams, or on success "0_" followed by the
            // params text passed through NetUtils.trimToLimit.
            if (!authorized) {
                TouchLogger.error("OppoOlkApi:::getQOEL2Param not auth yet");
                return "-4_NotInitYet";
            }
            if (netId == 0) {
                return "-5_NetIdEquals0";
            }
            Class olkManagerClass = getOlkManagerClass();
            Object olkManager = getOlkManagerInstance(context, olkManagerClass);
            Method requestMethod = getOlkManagerRequestMethod(olkManagerClass);
            Bundle bundle = new Bundle();
            bundle.putString("function", "getL2Param");
            bundle.putInt("netid", netId);
            Bundle result = (Bundle) requestMethod.invoke(olkManager, bundle);
            if (result == null) {
                TouchLogger.info("OppoOlkApi:::getL2Param result is null");
                return "-1_NullResult";
            }
            int resultCode = result.getInt("result", -2);// -2表示bundle里没有该key的value
            if (resultCode != 0) {
                TouchLogger.info("OppoOlkApi:::getL2Param failed, netId:" + netId + ", result:" + resultCode);
                return resultCode + "_" + "Error";
            }
            Parcelable params = result.getParcelable("params");
            TouchLogger.info("OppoOlkApi:::getL2Param success netId:" + netId + ", result:" + resultCode + ", params:" + params);
            if (params == null) {
                return "-6_NullParams";
            }
            return String.valueOf(resultCode) + "_" + NetUtils.trimToLimit(params.toString());
        } catch (Throwable tr) {
            TouchLogger.error("OppoOlkApi:::getL2Param exception:" + tr.getMessage());
        }
        // Reached only when an exception was caught, since every path inside the try returns.
        return "-3_Exception";
    }

    /**
     * 开启或关闭QoE监控
     *
     * @return result
     */
    public static int updateQoeMonitorEnable(final Context context, boolean enable) {
        try {
            if (!authorized) {
                TouchLogger.error("OppoOlkApi:::updateQOEMonitorEnable not auth yet");
                return -4;
            }
            Class olkManagerClass = getOlkManagerClass();
            Object olkManager = getOlkManagerInstance(context, olkManagerClass);
            Method requestMethod = getOlkManagerRequestMethod(olkManagerClass);
            Bundle bundle = new Bundle();
            // One request serves both directions; the service code is returned without logging,
            // with -2 when the reply lacks "result".
            String functionName = enable ? "enableQoEMonitor" : "disableQoEMonitor";
            bundle.putString("function", functionName);// 对应不同的方法
            Bundle result = (Bundle) requestMethod.invoke(olkManager, bundle);
            if (result == null) {
                TouchLogger.info("OppoOlkApi:::" + functionName + " result is null");
                return -1;
            }
            int resultCode = result.getInt("result", -2);// -2表示bundle里没有该key的value
            return resultCode;
        } catch (Throwable tr) {
            TouchLogger.error("OppoOlkApi:::updateQOEMonitorEnable exception:" + tr.getMessage());
            return -3;
        }
    }

    /**
     * Returns its argument so authorize can record and return a code in one statement.
     */
    public static int setLastResultCode(int lastResultCode) {
        SocketPriorityApi.lastResultCode = lastResultCode;
        return lastResultCode;
    }

    public static boolean isAuthorized() {
        return authorized;
    }

    public static boolean setAuthorized(boolean authorized) {
        SocketPriorityApi.authorized = authorized;
        return authorized;
    }

    public static int getLastResultCode() {
        return lastResultCode;
    }

    /**
     * 向系统申请授权，通过回调获取授权结果
     */
    public static int authorize(Context context, String loggerLabel, boolean abTestNotAllow) {
        try {
            // A repeat call after success returns 0 without touching lastResultCode.
            if (authorized) {
                TouchLogger.error("OppoOlkApi:::auth already done, return");
                return 0;
            }
            // Each early exit records its reason: -101 when the default vendor type differs, -102
            // when the shared probe disagrees, -103 below API level 18, 10 when the AB test
            // forbids it, -104 on any exception.
            if (VendorResolver.getDefaultType() != VendorType.OPPO) {
                TouchLogger.info("OppoOlkApi:::auth failed for not oppo : " + DeviceInfo.model);
                return setLastResultCode(-101);
            }

            // The gate is registered with the shared probe before the probe's vendor type is read.
            VendorVersionGate versionGate = new VendorVersionGate(loggerLabel);
            SharedProbe.getInstance().register(versionGate);
            if (SharedProbe.getInstance().getVendorType() != VendorType.OPPO) {
                TouchLogger.info("OppoOlkApi:::auth failed for not allow vendor:" + DeviceInfo.model + ";" + DeviceInfo.manufacturer);
                return setLastResultCode(-102);
            }

            TouchLogger.info("OppoOlkApi:::auth begin");
            if (DeviceInfo.VersionInfo.sdkInt < 18) {
                TouchLogger.error("OppoOlkApi:::auth failed for sdk int");
                return setLastResultCode(-103);
            }
            if (abTestNotAllow) {
                TouchLogger.error("OppoOlkApi:::auth failed for AB test not allow");
                return setLastResultCode(10);
            }

            // The request carries a callback binder; the provider answers by sending a Message to
            // this Messenger, whose handler runs on the main looper.
            final Bundle bundle = new Bundle();
            final CountDownLatch latch = new CountDownLatch(1);// 等待授权回调
            Messenger authMessenger = new Messenger(new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    try {
                        super.handleMessage(msg);
                        Bundle serviceBundle = msg.getData();
                        // Codes map as follows: 1001 sets authorized and stores 0, 0 stores -100,
                        // a missing key stores -2, and any other code is stored unchanged while
                        // authorized stays false.
                        int code = serviceBundle.getInt("result_code", -2);
                        setLastResultCode(code);
                        TouchLogger.info("OppoOlkApi:::authMessenger result_code:" + code);
                        if (code == 1001) {
                            setLastResultCode((0));// 将1001转换为0
                            setAuthorized(true);// 授权只认1001
                        } else if (code == 0) {
                            setLastResultCode(-100);
                        }
                        TouchLogger.info(
                                "OppoOlkApi:::authMessenger result_code:" + code + ", isSuccess:" + isAuthorized());
                    } catch (Throwable tr) {// 拦截异常，保证下面的countDown执行
                    }
                    latch.countDown();
                }
            });
            bundle.putBinder("callback", authMessenger.getBinder());
            // The provider method is "auth" with argument "OLK_CLIENT"; the answer comes only
            // through the callback, so the call's return value is not used.
            Uri uri = Uri.parse("content://com.oplus.ocs.out.OpenCapabilityThirdProvider/oplus");
            context.getContentResolver().call(uri, "auth", "OLK_CLIENT", bundle);
            // 等待回调结果，1秒超时
            latch.await(1000, TimeUnit.MILLISECONDS);
            // The wait has ended by callback or by the one-second timeout, and the two are not
            // told apart; since the handler runs on the main looper, it can be dispatched during
            // the wait only when authorize is called off the main thread.
            TouchLogger.info("OppoOlkApi:::auth call end");
        } catch (Throwable tr) {
            TouchLogger.error("OppoOlkApi:::auth error, urlStr:content://com.oplus.ocs.out.OpenCapabilityThirdProvider/oplus, " + tr);
            // Any Throwable, including a missing provider or an interrupted wait, records and
            // returns -104.
            return setLastResultCode(-104);
        }
        // 0 means the request was made, not that it was granted; callers read isAuthorized and
        // getLastResultCode for the outcome.
        return 0;
    }
}
