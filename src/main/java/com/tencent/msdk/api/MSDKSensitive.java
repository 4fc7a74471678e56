/*
 * Keeps process-wide static state for sensitive-data collection: boolean flags for five fixed
 * keys, a master could-collect flag and a raw JSON string. Setting the master flag or the JSON
 * string stores it and then pushes it to every registered MSDKSensitiveInterface observer.
 * Registration does not replay earlier values, so an observer added late must read them through
 * the getters. Registration and notification both lock the synchronized list, so they never
 * interleave.
 */
package com.tencent.msdk.api;

import android.text.TextUtils;

import com.tencent.msdk.tools.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Sensitive class
 */
//敏感数据的收集开关
public class MSDKSensitive
{

    private static List<MSDKSensitiveInterface> observerList = Collections.synchronizedList(new ArrayList<MSDKSensitiveInterface>());
    
    private static String MSDK_ANDORID_ID_KEY = "AndroidID";
    private static String MSDK_IMEI_KEY = "Imei";
    private static String MSDK_APN_KEY = "Apn";
    private static String MSDK_QIMEI_KEY = "QImei";
    private static String MSDK_QIMEI_36_KEY = "QImei36";

    public static final int defaultValue = 0;
    /**
     * Starts empty and is replaced by whatever setSensitiveInfo receives, null included.
     */
    private static String josnInfoCache = "";
    
    //需要收集字段的列表
    private static ArrayList<String> paramsList = new ArrayList<String>(Arrays.asList(MSDK_ANDORID_ID_KEY, MSDK_IMEI_KEY, MSDK_APN_KEY, MSDK_QIMEI_KEY, MSDK_QIMEI_36_KEY));
    /**
     * Holds only keys from paramsList, since setCollectSensitiveInfo writes no others; a key stays
     * absent until some JSON supplies a boolean for it.
     */
    private static ConcurrentHashMap<String, Boolean> collectSensitiveCache = new ConcurrentHashMap<String, Boolean>()
            {
            };
    

    // 收集信息前，需要设置是否收集敏感信息字段，是个总开关
    private static boolean couldCollectCache = false;

    /**
     * Duplicates are kept, so an observer registered twice is notified twice per set call.
     */
    public static void RegistSensitiveObserver(MSDKSensitiveInterface ob)
    {
        synchronized (observerList)
        {
            observerList.add(ob);
        }
    }

    /**
     * 传空则会获取已设置的收集敏感字段数据，特定字段则获取true或false字串
     */
    public static String getCollectSensitiveInfo(String name)
    {
        // Null or empty name returns a JSON object with only the flags set so far, for example
        // {"Imei":true} when Imei alone was set, or "{}" if building it throws.
        if (TextUtils.isEmpty(name)) {
            try {
                JSONObject jObj = new JSONObject();
                for (String key : paramsList) {
                    if (collectSensitiveCache.containsKey(key)) {
                        jObj.put(key, collectSensitiveCache.get(key));
                    }
                }
                return jObj.toString();
            } catch (Exception e) {
                e.getMessage();
                return "{}";
            }
        }
        // Returns "" for a flag never set, including any name outside paramsList, otherwise "true"
        // or "false".
        Boolean pValue = collectSensitiveCache.get(name);
        if (pValue == null)
            return "";
        else
            return pValue.toString();
    }

    /**
     * 设置收集的信息点
     */
    public static void setCollectSensitiveInfo(String info)
    {
        // Null or empty input is ignored; for each key, only a non-null result from
        // Tools.getJsonBoolean overwrites the cache, so keys absent from the JSON keep their
        // earlier flags.
        if (TextUtils.isEmpty(info))
            return;
        for (int i = 0; i < paramsList.size(); i++) {
            Boolean value = Tools.getJsonBoolean(info, paramsList.get(i));
            if (value != null) {
                collectSensitiveCache.put(paramsList.get(i), value);
            }
        }
    }
    

    public static void setCouldCollectSensitiveInfo(boolean couldCollectSensitive)
    {
        // Stored before notifying, so an observer that calls getCouldCollectSensitiveInfo during
        // the callback already sees the new value.
        couldCollectCache = couldCollectSensitive;
        synchronized (observerList)
        {
            for (MSDKSensitiveInterface observer : observerList)
            {
                observer.setCouldCollectSensitiveInfo(couldCollectCache);
            }
        }
    }

    public static void setSensitiveInfo(String josnInfo)
    {
        josnInfoCache = josnInfo;
        synchronized (observerList)
        {
            for (MSDKSensitiveInterface observer : observerList)
            {
                observer.setSensitiveInfo(josnInfoCache);
            }
        }
    }

    public static boolean getCouldCollectSensitiveInfo()
    {
        return couldCollectCache;
    }



    public static String getSensitiveInfo()
    {
        return josnInfoCache;
    }
}
