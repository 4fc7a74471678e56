/*
 * Hosts a natively rendered page inside an Android View. Attaching to a window builds a PxCanvas
 * and a PxViewCtrl, replays any URL queued before attachment and hooks layout and touch listeners.
 * The view is handed to the native side as its PxViewListener. onNeedUpdate passes drawing data to
 * PxCanvas and invalidates, and onDraw paints it; most other callbacks go on to the listener set
 * with SetPxListener. Visibility changes pause or resume the controller, and detaching destroys it
 * unless instance state was just saved; the Page* methods refuse calls off the main thread.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public class PxView  extends View implements PxViewListener {

    /**
     * True from the end of onCreate until onDestroy; PageLoadUrl uses it to choose between loading
     * now and queuing the URL.
     */
    private Boolean     mBeViewLoaded   = false;
    /**
     * Together with mPreLoadUrl, holds the URL that onCreate loads when it builds a new
     * controller.
     */
    private Boolean     mBePreUrl       = false;
    private String      mPreLoadUrl     = "";
    private boolean     mStrictMode     = false;
    private PxUrlInfo   mPreLoadUrlArg  = null;
    private PxViewListener mPxViewListener = null;
    private PxCanvas    mPxCanvas       = null;
    /**
     * Set by dispatchSaveInstanceState and cleared on restore, resume and screen-on;
     * onDetachedFromWindow reads it to decide whether to destroy the native view.
     */
    private Boolean     mBeSaveStatus   = false;
    /**
     * Disposed and cleared in OnViewDestroy.
     */
    private PxEditText  mEditText       = null;
    private PxViewCtrl mPxViewCtrl      = null;

    /**
     * Runs on every attach, but the null checks mean a controller that survived a detach is reused
     * as is, without a reload or a second set of listeners.
     */
    private void onCreate() {
        if (mPxCanvas == null){
            mPxCanvas = new PxCanvas();
        }

        if (mPxViewCtrl == null) {
            // The size may still be 0x0 before the first layout; PxViewCtrl then uses 10x10 until
            // onLayoutView or onSizeUpdate sends the real size.
            mPxViewCtrl = new PxViewCtrl(this, null, getWidth(), getHeight());

            if (mBePreUrl) {
                // A failed replay reaches the listener as OnLoadComplete with code -2.
                int ret = mPxViewCtrl.PxLoadUrl(mPreLoadUrl);

                if (0 != ret && mPxViewListener != null ) {
                    mPxViewListener.OnLoadComplete(mPreLoadUrl, -2);
                }
            }

            // Set after the replay so that later PageLoadUrl calls go straight to the controller
            // instead of being queued.
            mBeViewLoaded = true;
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    onLayoutView();
                }
            });

            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return PxView.this.onTouch(event);
                }
            });

            // Announced each time a new controller is built, including after a destroy and a
            // re-attach.
            if (mPxViewListener != null) {
                mPxViewListener.OnViewLoaded(0, "success");
            }
        }
    }

    /**
     * Drops the controller so that the next attach builds a fresh one and replays mPreLoadUrl. The
     * PxCanvas object is kept and only emptied.
     */
    private void onDestroy() {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxDestroy();
            mPxViewCtrl = null;
        }

        if (mPxCanvas != null) {
            mPxCanvas.FreeAll();
        }

        mBeViewLoaded = false;
        OnViewDestroy();
    }

    private void onPause() {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxPause();
        }
    }

    private void onResume() {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxResume();
            // The save flag is cleared only while a controller exists.
            mBeSaveStatus = false;
        }
    }

    private void onSizeUpdate(int w, int h, int ow, int oh) {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxUpdateSize(w, h);
            invalidate();
        }
    }

    private boolean onTouch(MotionEvent event) {
        if (mPxViewCtrl != null) {
            return mPxViewCtrl.PxTouchEvent(event);
        }

        // With no controller the event is still reported as consumed.
        return true;
    }

    /**
     * width and height are ignored; the controller is created lazily on attach.
     */
    public PxView(Context context, int width, int height) {
        super(context);
        mPxViewCtrl = null;
    }

    public PxView(Context context) {
        super(context);
        mPxViewCtrl = null;
    }

    public PxView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPxViewCtrl = null;
    }

    public PxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPxViewCtrl = null;
    }

    public PxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mPxViewCtrl = null;
    }

    public void SetPxListener(PxViewListener listen) {
        mPxViewListener = listen;
    }

    /**
     * Returns -2 off the main thread, 1 when queued before attach, -1 when loaded without a
     * controller, otherwise the native result (0 on success). For example, a call made before the
     * view is attached stores the URL and returns 1; onAttachedToWindow then loads it.
     */
    public int PageLoadUrl(String strUrl) {
        if (!PxEbdNative.IsInMainThread()) {
            PxLog.Error("PageLoadUrl must cal InMainThread");
            return -2;
        }

        int ret = -1;
        if (mBeViewLoaded && mPxViewCtrl != null) {
            // Recorded even when loading at once, so the same URL is reloaded if the view is later
            // destroyed and attached again.
            mBePreUrl = true;
            mPreLoadUrl = strUrl;
            mStrictMode = false;
            ret = mPxViewCtrl.PxLoadUrl(strUrl);

            if (ret != 0) {
                PxLog.Error("PxView LoadPage Error ret:" + ret);
            }
        } else if (mBeViewLoaded && mPxViewCtrl == null) {
            PxLog.Error("PxView LoadPage Error not init");
        } else {
            mBePreUrl = true;
            mPreLoadUrl = strUrl;
            mStrictMode = false;
            ret = 1;
        }

        return ret;
    }

    /**
     * Messages are not queued: before attach or after destroy this returns -1.
     */
    public int PageSendMsg(String strData) {
        if (!PxEbdNative.IsInMainThread()) {
            PxLog.Error("PageSendMsg must cal InMainThread");
            return -2;
        }

        if (mPxViewCtrl != null) {
            int ret = mPxViewCtrl.PxSendMsg(strData);

            if (ret != 0) {
                PxLog.Error("PxView PageSendMsg Error ret:" + ret);
            }

            return ret;
        } else {
            PxLog.Error("PxView PageSendMsg Error not init");
        }

        return -1;
    }

    public int PageClose() {
        if (!PxEbdNative.IsInMainThread()) {
            PxLog.Error("PageLoadUrl must cal InMainThread");
            return -2;
        }

        int ret = -1;
        // Cleared before closing, so a later re-attach does not reload the page even if the close
        // fails.
        mBePreUrl = false;
        mPreLoadUrl = "";
        mStrictMode = false;

        if (mPxViewCtrl != null) {
            ret = mPxViewCtrl.PxClose();

            if (ret != 0) {
                PxLog.Error("PxView PageClose Error ret:" + ret);
            } else {
                // On success the stored drawing data is freed and the view is redrawn blank.
                if (mPxCanvas != null) {
                    mPxCanvas.FreeAll();
                }

                invalidate();
            }
        } else {
            PxLog.Error("PxView PageClose Error not init");
        }

        return ret;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints whatever PxCanvas parsed last.
        if (mPxCanvas != null) {
            mPxCanvas.OnDraw(canvas);
        }
    }

    @Override
    public void onNeedUpdate(byte[] pByteData, int offset, int length) {
        if (mPxCanvas != null) {
            mPxCanvas.ParseCanvasData(pByteData, offset, length);
        }
        // Invalidates even without a canvas; the actual painting happens in onDraw.
        invalidate();
    }

    /**
     * Also runs on configuration changes and reads the current size rather than the layout
     * arguments.
     */
    public void onLayoutView() {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxUpdateSize(getWidth(), getHeight());
            invalidate();
        }
    }

    /**
     * Not forwarded; the listener instead receives OnViewLoaded from onCreate.
     */
    @Override
    public void OnViewLoaded(int nErrorCode, String strUrl) {
    }

    @Override
    public void OnMessage(String strData) {
        if (mPxViewListener != null) {
            mPxViewListener.OnMessage(strData);
        }
    }

    @Override
    public void OnLoadComplete(String strUrl, int nErrorCode) {
        if (mPxViewListener != null) {
            mPxViewListener.OnLoadComplete(strUrl, nErrorCode);
        }
    }

    @Override
    public void OnEventOpen(String strUrl, String strName, String strAttrs, Boolean bReplace) {
        if (mPxViewListener != null) {
            mPxViewListener.OnEventOpen(strUrl, strName, strAttrs, bReplace);
        }
    }

    @Override
    public void OnEventAlert(String strMsg) {
        if (mPxViewListener != null) {
            mPxViewListener.OnEventAlert(strMsg);
        }
    }

    @Override
    public Boolean OnEventConfirm(String strMsg) {
        if (mPxViewListener != null) {
            return mPxViewListener.OnEventConfirm(strMsg);
        }

        // Without a listener, a confirm counts as declined.
        return false;
    }

    @Override
    public String OnEventPrompt(String strMsg, String strDefVal) {
        if (mPxViewListener != null) {
            return mPxViewListener.OnEventPrompt(strMsg, strDefVal);
        }

        // Without a listener, a prompt answers with an empty string.
        return "";
    }

    @Override
    public void OnEventClose() {
        if (mPxViewListener != null) {
            mPxViewListener.OnEventClose();
        }
    }

    @Override
    public void OnEventTransform(EPxTransformType nType, int x, int y) {
        if (mPxViewListener != null) {
            mPxViewListener.OnEventTransform(nType, x, y);
        }
    }

    /**
     * Also reached from onDestroy, so the listener hears of every destruction of the native view.
     */
    @Override
    public void OnViewDestroy() {
        if (mPxViewListener != null) {
            mPxViewListener.OnViewDestroy();
        }

        if (mEditText != null) {
            mEditText.Dispose();
            mEditText = null;
        }
    }

    @Override
    public void OnInternalError(int nErrCode, String strErrMsg) {
        if (mPxViewListener != null) {
            mPxViewListener.OnInternalError(nErrCode, strErrMsg);
        }
    }

    /**
     * Input activation requests are ignored.
     */
    @Override
    public void OnActiveInput() {
    }

    @Override
    public void OnDeActiveInput() {
    }

    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
        mBeSaveStatus = false;
    }

    @Override
    public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
        // Marks that the next detach may be temporary, so the native view is kept.
        mBeSaveStatus = true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Creation must come first, because onResume does nothing without a controller.
        onCreate();
        onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PxLog.Log("PxView ConfigurationChanged...");
        // Only re-sends the current size to the native view.
        onLayoutView();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching right after instance state was saved keeps the native view alive. The flag is
        // cleared again on restore, on resume and on screen-on, so a later detach does destroy it.
        // A configuration change discards this view for a new one, so it destroys it too.
        if (!mBeSaveStatus || (getContext() instanceof Activity && ((Activity) getContext()).isChangingConfigurations())) {
            onDestroy();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);

        // 1 is View.SCREEN_STATE_ON.
        if (screenState == 1) {
            mBeSaveStatus = false;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // Only the new size is used; ow and oh are ignored.
        onSizeUpdate(w, h, ow, oh);
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        // This hook and onVisibilityChanged may both fire for one change; pause and resume keep no
        // state here and forward each call to the controller.
        super.onVisibilityAggregated(isVisible);
        if (isVisible) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
}
