/*
 * Reduces the active network reported by ConnectivityManager to a small integer code.
 */
package com.tencent.msdk.webviewx.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network type told to web pages: 0 none, 1 Wi-Fi, 2 mobile, 3 other.
 */
public class NetWorkUtil {
	@SuppressWarnings("deprecation")
	public static int getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network instead of throwing.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return 1;
			case ConnectivityManager.TYPE_MOBILE:
				return 2;
			default:
				// Any other connected type, Ethernet for instance, is reported as 3.
				return 3;
		}
	}
}
