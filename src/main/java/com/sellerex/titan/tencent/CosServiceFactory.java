/*
 * Builds and caches Tencent COS XML service clients, one per region string, in a static map shared
 * by all callers. A cached client is returned as it is unless forceRefresh removes it first; in
 * that case a new client, with a fresh configuration and credential provider, replaces it. Clients
 * use HTTPS and short-lived credentials made from the given key pair.
 */
package com.sellerex.titan.tencent;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

import java.util.HashMap;
import java.util.Map;

public class CosServiceFactory {
    public static Map serviceCache = new HashMap();

    public static CosXmlServiceConfig createConfig(String region) {
        return new CosXmlServiceConfig.Builder().setRegion(region).setDebuggable(true).isHttps(true).builder();
    }

    public static CosXmlService getCosXmlService(Context context, String region, String secretId, String secretKey, boolean forceRefresh) {
        if (forceRefresh) {
            serviceCache.remove(region);
        }
        // The cache key is only the region, so on a hit the secretId and secretKey of this call
        // are not used; pass forceRefresh to build a client with new keys.
        CosXmlService service = (CosXmlService) serviceCache.get(region);
        if (service == null) {
            CosXmlServiceConfig config = createConfig(region);
            QCloudCredentialProvider credentialProvider = createCredentialProvider(secretId, secretKey);
            service = new CosXmlService(context, config, credentialProvider);
            serviceCache.put(region, service);
        }
        return service;
    }

    public static CosXmlService getCosXmlService(Context context, String secretId, String secretKey, boolean forceRefresh) {
        return getCosXmlService(context, "ap-shanghai", secretId, secretKey, forceRefresh);
    }

    public static QCloudCredentialProvider createCredentialProvider(String secretId, String secretKey) {
        // Lifetime of the signing credentials in seconds; 300 is five minutes.
        long durationSecond = 300;
        return new ShortTimeCredentialProvider(secretId, secretKey, durationSecond);
    }
}
