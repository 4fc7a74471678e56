/*
 * Holds the web page's activity and WebView in one lazily created instance for the whole process.
 * Callers set mActivity and mWebView directly. sendToWebJs wraps the current view in a new
 * JsBridge on each call. closeWeb detaches the view and clears the field, after which sendToWebJs
 * hands JsBridge a null view.
 */
package com.tencent.msdk.webviewx.core;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;

/**
 * The SDK's web page host: the activity and web view that the page's bridge calls reach.
 */
public class WebViewX {
	private static WebViewX instance;

	public Activity mActivity;
	public WebView mWebView;
	/** What the page reported for the caller before it closes (the real-name result). */
	public String closeMsg = "";

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized WebViewX getInstance() {
		if (instance == null) {
			instance = new WebViewX();
		}
		return instance;
	}

	public Context getContext() {
		return mActivity;
	}

	public void setCloseMsg(String msg) {
		closeMsg = msg;
	}

	public void sendToWebJs(String callback, String params) {
		new JsBridge(mWebView).sendToJs(callback, params);
	}

	public void closeWeb() {
		// The view is detached only when its parent is a ViewGroup, but the field is cleared
		// either way.
		if (mWebView != null && mWebView.getParent() instanceof ViewGroup) {
			((ViewGroup) mWebView.getParent()).removeView(mWebView);
		}
		mWebView = null;
	}
}
