/*
 * Drives one embedded page at a time on top of PxEmbeddedMgr. PxStartUp brings the runtime up,
 * PxOpenPage opens a page either as a native PxView/PxViewHD or through the engine, and PxShutdown
 * tears it down. Events from either path go to the single PxCallBack held in mPxCallback, which is
 * cleared whenever the runtime is shut down. mIsRunning is a busy flag set while an open or
 * shutdown is under way, so overlapping calls return early instead of interleaving.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class PxMSDKMgr {
	/**
	 * Folder name forced onto every PxUrlInfo before a page is opened, overriding whatever the
	 * caller set.
	 */
	private static String  	    pxZipSavedPath = "PxApplication";
	private static Map<String, String> pxAppConfigMap = new HashMap<String, String>();
	private static boolean      mIsRunning = false;
	private static PxCallBack  	mPxCallback;
	/**
	 * Engine page handle returned by EngineOpenPage. A value of -1 means no engine page is open,
	 * and PxShutdown checks for this before closing.
	 */
	private static int pxCoreHandle = -1;

	/**
	 * Parses the cached JSON text on every call. A missing key yields an empty string, not null,
	 * and non-string values come back as text: {"isHD":true} gives "true". Returns null when there
	 * is no config or it is empty, when the key is null, or when parsing fails.
	 */
	public static String PxGetConfigByKey(String appName, String key) {
		String config = pxAppConfigMap.get(appName);
		if (config == null || config.isEmpty() || key == null) {
			return null;
		}

		try {
			JSONObject obj = new JSONObject(config);
			return obj.optString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean PxOpenPage(Activity activity, PxUrlInfo urlInfo, Rect frame, PxCallBack pxCallback) throws Exception {
		if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
			throw new Exception(String.format("PxOpenPage only call in MainThread: %d, but now %d", Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId()));
		}

		// Refuses a second open while another open or shutdown is in progress. The flag is cleared
		// again before each return below.
		if (mIsRunning) {
			return false;
		}

		mIsRunning = true;
		if (PxEmbeddedMgr.g_pxEmbeddedType == PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedNative) {
			if (!PxEmbeddedMgr.IsStartUp()) {
				mIsRunning = false;
				return false;
			}

			urlInfo.zipSavedPath = pxZipSavedPath;

			String config = PxEmbeddedMgr.LoadAppletConfig(urlInfo.zipSavedPath, urlInfo.appletName);
			pxAppConfigMap.put(urlInfo.appletName, config);
			String hd = PxGetConfigByKey(urlInfo.appletName, "isHD");
			// The match ignores case, so "TRUE" also selects the HD view. A missing key gives ""
			// and falls through to PxView.
			if (hd != null && hd.toLowerCase().equals("true")) {
				final PxViewHD hdView = PxEmbeddedMgr.CreatePxViewHD(activity, frame.width(), frame.height());
				mPxCallback = pxCallback;
				hdView.SetPxListener(mPxViewListener);
				pxCallback.onAddSubView(hdView);
				mIsRunning = false;
			} else {
				final PxView pxView = PxEmbeddedMgr.CreatePxView(activity, frame.width(), frame.height());
				mPxCallback = pxCallback;
				pxView.SetPxListener(mPxViewListener);
				pxCallback.onAddSubView(pxView);
				mIsRunning = false;
			}
			return true;
		} else if (PxEmbeddedMgr.g_pxEmbeddedType == PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedEngine) {
			mPxCallback = pxCallback;
			// Appends the frame size as query parameters. For an 800x600 frame, "index.html"
			// becomes "index.html?width=800&height=600" and "a?x=1" becomes
			// "a?x=1&width=800&height=600".
			if (urlInfo.entryName.contains("?")) {
				urlInfo.entryName = String.format("%s&width=%d&height=%d", urlInfo.entryName, frame.width(), frame.height());
			} else {
				urlInfo.entryName = String.format("%s?width=%d&height=%d", urlInfo.entryName, frame.width(), frame.height());
			}
			// Replaces any earlier engine delegate. On a close, or on a load with a non-zero code,
			// the caller is notified first. Then the callback is dropped, the runtime is shut down
			// and the handle is reset.
			PxEmbeddedMgr.SetOnEngineMessageDelegate(new PxEmbeddedMgr.EngineCallBack() {
				@Override
				public void onClose(int handle) {
					mPxCallback.onClose();
					try {
						mPxCallback = null;
						PxEmbeddedMgr.ShutDown();
						pxCoreHandle = -1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onLoadComplete(int handle, String url, final int errorCode) {
					mPxCallback.onLoadComplete(url, errorCode == 0);
					if (errorCode != 0) {
						try {
							mPxCallback = null;
							PxEmbeddedMgr.ShutDown();
							pxCoreHandle = -1;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onMessage(int handle, String strMsg) {
					mPxCallback.onMessage(strMsg);
				}
			});

			pxCoreHandle = PxEmbeddedMgr.EngineOpenPage(0, urlInfo.zipBundleUrl, (urlInfo.zipSavedPath = pxZipSavedPath), urlInfo.presetAssetsPath, urlInfo.entryName, urlInfo.appletName);
			mIsRunning = false;
			return true;
		}

		// Reached for any other embedded type, such as PxEmbeddedError: the runtime is shut down
		// and the open reports failure.
		PxEmbeddedMgr.ShutDown();
		mIsRunning = false;
		return false;
	}

	public static void PxShutdown() throws Exception {
		if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
			String.format("PxShutdown only call in MainThread: %d, but now %d", Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId());
		}

		if (mIsRunning) {
			return;
		}

		mIsRunning = true;
		// The type is left as PxEmbeddedError afterwards, which PxOpenPage treats as its failure
		// case. In engine mode, onClose is sent only when a page handle is held.
		if (PxEmbeddedMgr.g_pxEmbeddedType != PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedError) {
			if(PxEmbeddedMgr.g_pxEmbeddedType == PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedNative) {
				PxEmbeddedMgr.g_pxEmbeddedType = PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedError;
				if(mPxCallback != null) {
					mPxCallback.onClose();
				}
			}
			else if(PxEmbeddedMgr.g_pxEmbeddedType == PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedEngine) {
				PxEmbeddedMgr.g_pxEmbeddedType = PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedError;
				if (pxCoreHandle != -1) {
					PxEmbeddedMgr.EngineClosePage(pxCoreHandle);
					if (mPxCallback != null) {
						mPxCallback.onClose();
					}
					pxCoreHandle = -1;
				}
			}
		}

		// The callback is dropped in every mode, including when the type was already
		// PxEmbeddedError.
		mPxCallback = null;
		if (PxEmbeddedMgr.IsStartUp()) {
			PxEmbeddedMgr.ShutDown();
		}

		mIsRunning = false;
	}

	public static PxEmbeddedMgr.PxEmbeddedType PxStartUp(Activity activity) {
		// Reports PxEmbeddedError while an open or shutdown is in progress. If the runtime is
		// already up, it returns the existing type without restarting.
		if (mIsRunning) {
			return PxEmbeddedMgr.PxEmbeddedType.PxEmbeddedError;
		}
		else if(PxEmbeddedMgr.IsStartUp()) {
			return PxEmbeddedMgr.g_pxEmbeddedType;
		}
		PxEmbeddedMgr.StartUp(activity, 16, false);
		return PxEmbeddedMgr.g_pxEmbeddedType;
	}

	public interface PxCallBack {
		void onLoadComplete(String url, boolean success);
		void onAddSubView(View view);
		void onMessage(String msg);
		void onClose();
	}

	// 回调时也要主线程
	private static PxViewListener mPxViewListener = new PxViewListener() {
		@Override
		public String OnEventPrompt(String message, String defaultValue) {
			return null;
		}

		@Override
		public Boolean OnEventConfirm(String message) {
			return null;
		}

		@Override
		public void OnEventOpen(String url, String name, String features, Boolean replace) {

		}

		@Override
		public void OnEventAlert(String message) {

		}

		@Override
		public void OnEventClose() {
			// Posted to the main looper with a 1 ms delay, so onClose and the shutdown run on the
			// main thread. The null check covers a callback already cleared by PxShutdown or by an
			// earlier close.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mPxCallback != null) {
						mPxCallback.onClose();
					}
					try {
						mPxCallback = null;
						PxEmbeddedMgr.ShutDown();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1);
		}

		@Override
		public void OnEventTransform(EPxTransformType type, int x, int y) {

		}

		@Override
		public void OnViewLoaded(int errorCode, String url) {

		}

		@Override
		public void OnInternalError(int errorCode, String errorMessage) {

		}

		@Override
		public void OnActiveInput() {

		}

		@Override
		public void OnDeActiveInput() {

		}

		@Override
		public void OnViewDestroy() {

		}

		@Override
		public void onNeedUpdate(byte[] data, int start, int end) {

		}

		@Override
		public void OnMessage(final String strMsg) {
			// Messages that arrive after the callback has been cleared are dropped.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mPxCallback != null) {
						mPxCallback.onMessage(strMsg);
					}
				}
			}, 1);
		}

		@Override
		public void OnLoadComplete(final String pszUrl, final int nErrorCode) {
			// Mirrors the engine path. Code 0 reports success and nothing else happens; any other
			// code reports failure and then shuts the runtime down.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mPxCallback != null) {
						mPxCallback.onLoadComplete(pszUrl, nErrorCode == 0);
					}
					if (nErrorCode != 0) {
						try {
							mPxCallback = null;
							PxEmbeddedMgr.ShutDown();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, 1);
		}
	};
}
