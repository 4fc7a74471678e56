/*
 * Routes JSON messages from a web page to native handlers and sends results back by loading a
 * javascript: URL into the WebView. parseMessage reads the method name stored under MsdkMethod.
 * The name isAppInstalled goes to the other JsBridge class; any other name is looked up by
 * reflection as a private static (String, String) method of this class and called with the
 * ParamKey and Callback values. The static handlers reach the activity, context and reply channel
 * only through WebViewX.getInstance(), so that singleton must be ready before messages arrive.
 */
package com.tencent.msdk.webviewx.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.notice.eMSDK_SCREENDIR;
import com.tencent.msdk.realnameauth.tool.PluginUtil;
import com.tencent.msdk.sdkwrapper.realname.RealNameWrapper;
import com.tencent.msdk.tools.CommonUtil;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class JsBridge
{
	private Activity	mActivity;
	private WebView		mWebview;

	public final static String JS_FUNCNAME		= "msdkNativeCallback";	// client receive message method name, custom
	public final static String JS_METHOD		= "MsdkMethod";			// method key, custom
	public final static String JS_PARAMKEY		= "ParamKey";			// value key, custom
	public final static String JS_CALLBACK		= "Callback";			// callback method key, custom
	
	public static final String JS_METHOD_CLOSE		= "WebviewClosing";

	/**
	 * Only dotted identifier paths such as a.b_c pass, so a function name containing parentheses,
	 * quotes or semicolons can never add statements to the generated javascript: URL.
	 */
	private static final Pattern JS_FUNCNAME_PATTERN = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
	
	// -----------------------------client to invoke js listener------------------------------------------
	/**
	 * js prompt handler, currently always returns an empty result
	 * 
	 */
	public String onJsPrompt(String jsonStr)
	{
		// Always returns "" and ignores jsonStr.
		try
		{
			String result = "";
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public JsBridge(WebView _mWebview)
	{
		mWebview = _mWebview;
	}

	/**
	 * Returns "" when there is no WebView, the JSON is invalid, or the method is unknown;
	 * reflection gives null for void handlers, which also yields "".
	 */
	public String parseMessage(String msg)
	{
		if (mWebview == null)
			return "";

		try {
			JSONObject jsonObject = new JSONObject(msg);
			String strMethod = jsonObject.getString(JS_METHOD);
			if("isAppInstalled".equals(strMethod))
			{
				// Passes the whole raw message, not the ParamKey value.
				return String.valueOf(com.tencent.msdk.webview.JsBridge.isAppInstalled(mWebview.getContext(), msg));
			}
			else
			{
				String strParamKey = jsonObject.optString(JS_PARAMKEY, "");
				String strCalBack = jsonObject.optString(JS_CALLBACK, "");

				// dispatch to the private static handler named by the message
				Method method = JsBridge.class.getDeclaredMethod(strMethod,new Class[] { String.class, String.class });
				// The receiver argument is ignored because every handler is static; a missing or
				// wrongly typed method throws and falls to the catch.
				Object result = method.invoke(JsBridge.class, new Object[] {strParamKey, strCalBack });
				if(null != result)
					return result.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	//根据json数据判断是否包含要调用的方法名
	public boolean canResolved(String msg){
		if(TextUtils.isEmpty(msg))
			return false;
		try {
			JSONObject jsonObject = new JSONObject(msg);
			String strMethod = jsonObject.getString(JS_METHOD);
			if(TextUtils.isEmpty(strMethod))
				return false;
			else
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// -----------------------------js web------------------------------------------

	private static void OpenUrlInMSDKBrowser(String strParams, String strCallBack)
	{
		PluginUtil.logDebug("OpenUrlInMSDKBrowser " + strParams);
		try
		{
			JSONObject jsonObject = new JSONObject(strParams);
			String url = jsonObject.optString("url");
			
			// Sensor orientation is the default; a non-numeric orientation string throws in
			// parseInt, and the URL is then never opened.
			eMSDK_SCREENDIR screenDir = eMSDK_SCREENDIR.eMSDK_SCREENDIR_SENSOR;
			String tempStr = jsonObject.optString("orientation");
			if(!CommonUtil.ckIsEmpty(tempStr))
			{
				screenDir = eMSDK_SCREENDIR.getEnum(Integer.parseInt(tempStr));
			}
			boolean fullScreen = false;
			// Only the exact text "true" enables full screen; "TRUE" or "1" leave it false.
			tempStr = jsonObject.optString("isFullScreen");
			if(!CommonUtil.ckIsEmpty(tempStr))
			{
				if(tempStr.equals("true"))
					fullScreen = true;
			}
			
			WGPlatform.WGOpenUrl(url, screenDir, fullScreen, "v2");
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static void OpenUrlInSystemBrowser(String strParams, String strCallBack)
	{
		PluginUtil.logDebug("OpenUrlInSystemBrowser " + strParams);
		String schemeUrl = "";
		try 
		{
			JSONObject jsonObject = new JSONObject(strParams);
			String url = jsonObject.optString("url");
			schemeUrl = Uri.parse(url).toString();
			// Parsing the value as an intent URI accepts intent: scheme links as well as plain
			// URLs.
			Intent intent = Intent.parseUri(schemeUrl, Intent.URI_INTENT_SCHEME);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory("android.intent.category.BROWSABLE");
			// With the component and selector cleared, the intent resolves only through normal
			// BROWSABLE matching and cannot name a specific activity.
			intent.setComponent(null);
			intent.setSelector(null);
			WebViewX.getInstance().mActivity.startActivity(intent);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	private static void ReportRealNameData(String strParams, String strCallBack)
	{
		PluginUtil.logDebug("ReportRealNameData " + strParams);
		
		try
		{
			JSONObject jsonObject = new JSONObject(strParams);
			// optInt gives 0 when operate is absent or not numeric.
			int operate = jsonObject.optInt("operate");
			RealNameWrapper.reportData(operate);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	private static void OnWebRealNameAuthNotify(String strParams, String strCallBack)
	{
		PluginUtil.logDebug("OnWebRealNameAuthNotify " + strParams);
		// Stores the raw parameter string on WebViewX; nothing is sent back to the page.
		WebViewX.getInstance().setCloseMsg(strParams);
	}
	
	private static void GetNetworkType(String strParams, String strCallBack)
	{
		int ntype = NetWorkUtil.getNetworkType(WebViewX.getInstance().getContext());
		WebViewX.getInstance().sendToWebJs(strCallBack, "" + ntype);
	}
	
	private static void CloseWebview(String strParams, String strCallBack)
	{
		// The callback is sent first, while the page is still loaded.
		WebViewX.getInstance().sendToWebJs(strCallBack, "");
		WebViewX.getInstance().closeWeb();
	}
	
	
	public void sendToJs(String params)
	{
		sendToJs(JS_FUNCNAME, params);
	}

	public void sendToJs(String funcName, String params)
	{
		// Example: sendToJs("cb", "it's") loads javascript:cb('it\'s'); a null params becomes the
		// text null.
		if (mWebview == null || TextUtils.isEmpty(funcName) || !JS_FUNCNAME_PATTERN.matcher(funcName).matches())
		{
			return;
		}
		String url = String.format("javascript:%s('%s')", funcName, escapeJsString(String.valueOf(params)));
		mWebview.loadUrl(url);
	}

	private static String escapeJsString(String s)
	{
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '%': sb.append("\\u0025"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default:
					if (c < 0x20)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
			}
		}
		return sb.toString();
	}

	// web WebViewClient 's event
	public void onResume()
	{
		// Calls the page function OnEnterForeground with an empty string argument.
		sendToJs("OnEnterForeground", "");
	}

	public void onStop()
	{
		sendToJs("OnEnterBackground", "");
	}
}
