/*
 * Hosts an embedded page renderer on a TextureView surface, with a controller that exists only
 * while that surface exists. When the surface becomes available, onCreate wraps it in a Surface,
 * builds a PxViewCtrl at the view's current size and reloads any URL kept from PageLoadUrl. When
 * the surface is destroyed, onDestroy tears the controller down. Visibility changes pause and
 * resume the controller, size changes resize it and touches are routed to it. Most PxViewListener
 * callbacks are passed on to the listener given to SetPxListener. The Page* methods must run on
 * the main thread and return 0 or the controller's code on success and negative codes on failure.
 */
package com.pelronix.embedded;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public class PxViewHD extends TextureView implements TextureView.SurfaceTextureListener, PxViewListener {

  /**
   * Set when the surface becomes available and cleared when it is destroyed; if it is null when
   * onCreate runs, the controller is built with a null Surface.
   */
  private SurfaceTexture mSurfaceTexture = null;

  /**
   * While this is null, every forwarding step is skipped, onTouch consumes the event, and
   * PageClose and PageSendMsg return -1.
   */
  private PxViewCtrl mPxViewCtrl = null;

  private PxViewListener mPxViewListener = null;

  /**
   * Becomes true on attach to window and false on surface destruction; PageLoadUrl loads at once
   * only while it is true.
   */
  private Boolean mBeViewLoaded = false;

  /**
   * The last URL given to PageLoadUrl, reloaded by onCreate into each new controller until
   * PageClose clears it.
   */
  private Boolean mBePreUrl = false;
  private String mPreLoadUrl = "";
  private PxUrlInfo mPreLoadUrlArg = null;

  private Boolean mBeSaveStatus = false;

  /**
   * Every constructor calls this; a non-opaque TextureView lets views behind it show through
   * transparent pixels.
   */
  private void preCreate(){
    setOpaque(false);
  }

  public PxViewHD(@NonNull Context context, int width, int height) {
    super(context);
    setSurfaceTextureListener(this);

    // The width and height may be pixel sizes or ViewGroup.LayoutParams constants such as
    // MATCH_PARENT.
    setLayoutParams(new ViewGroup.LayoutParams(width, height));

    preCreate();
  }

  public PxViewHD(@NonNull Context context) {
    super(context);
    setSurfaceTextureListener(this);
    preCreate();
  }

  public PxViewHD(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    setSurfaceTextureListener(this);
    preCreate();
  }

  public PxViewHD(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setSurfaceTextureListener(this);
    preCreate();
  }

  public PxViewHD(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    setSurfaceTextureListener(this);
    preCreate();
  }

  /**
   * Events that arrive while no listener is set are dropped, and Confirm and Prompt then return
   * their defaults.
   */
  public void SetPxListener(PxViewListener listener) {
    mPxViewListener = listener;
  }

  private void onCreate() {
    if (mPxViewCtrl == null) {

      Surface surface = null;
      if (mSurfaceTexture != null) {
        surface = new Surface(mSurfaceTexture);
      }

      // Created once per surface: a surface-available call keeps a controller that exists, and the
      // size is the view's size at this moment.
      mPxViewCtrl = new PxViewCtrl(this, surface, getWidth(), getHeight());
      if (mBePreUrl) {
        // Only a failure is reported from here, as OnLoadComplete with -2, so a caller whose
        // earlier PageLoadUrl returned 1 still learns that the load failed.
        int ret = mPxViewCtrl.PxLoadUrl(mPreLoadUrl);
        if (ret != 0) {
          if (mPxViewListener != null) {
            mPxViewListener.OnLoadComplete(mPreLoadUrl, -2);
          }
        }
      }
    }

    // The listener is set again on every surface creation, replacing the previous one, and routes
    // events to the private onTouch below.
    PxViewHD view = this;
    this.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return view.onTouch(event);
      }
    });
  }

  private void onDestroy() {
    if (mPxViewCtrl != null) {
      mPxViewCtrl.PxDestroy();
      // The next surface-available call creates a new controller for the new surface.
      mPxViewCtrl = null;
    }
    mBeViewLoaded = false;
    // Goes through this class's own OnViewDestroy so the external listener is told.
    PxViewHD.this.OnViewDestroy();
  }

  /**
   * Only the new size reaches the controller; the old size is not used.
   */
  private void onSizeUpdate(int nwidth, int nheight, int owidth, int oheight) {
    if (mPxViewCtrl != null) {
      mPxViewCtrl.PxUpdateSize(nwidth, nheight);
    }
  }

  private void onResume() {
    if (mPxViewCtrl != null) {
      mPxViewCtrl.PxResume();
    }
  }

  private void onPause() {
    if (mPxViewCtrl != null) {
      mPxViewCtrl.PxPause();
    }
  }

  private boolean onTouch(MotionEvent arg) {
    // With no controller, true is returned so the touch is still consumed.
    boolean ret = true;
    if (mPxViewCtrl != null) {
      ret = mPxViewCtrl.PxTouchEvent(arg);
    }
    return ret;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    mBeViewLoaded = true;
    // TextureView draws only in a hardware-accelerated window, so this reports -1 to the listener;
    // mBeViewLoaded is set to true anyway.
    if (!isHardwareAccelerated()) {
      PxLog.Error("PxViewHD Create error do not open HardwareAccelerated,please check to open HardwareAccelerated");
      if (mPxViewListener != null) {
        mPxViewListener.OnViewLoaded(-1, "HardwareAccelerated not open");
      }
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override
  public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    super.dispatchRestoreInstanceState(container);
    mBeSaveStatus = false;
  }

  @Override
  public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
    super.dispatchSaveInstanceState(container);
    mBeSaveStatus = true;
  }

  @Override
  public void onVisibilityAggregated(boolean isVisible) {
    super.onVisibilityAggregated(isVisible);
    // This hook and onVisibilityChanged can both fire for one change, so the controller may be
    // paused or resumed twice.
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
  public void onScreenStateChanged(int screenState) {
    super.onScreenStateChanged(screenState);
    if (screenState == View.SCREEN_STATE_ON) {
      mBeSaveStatus = false;
    }
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    onSizeUpdate(w, h, oldw, oldh);
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    // The texture must be stored before onCreate, which wraps it in a Surface.
    mSurfaceTexture = surface;
    onCreate();
    if (PxViewHD.this.mPxViewListener != null) {
      // Success is reported whether or not the pending URL reload in onCreate worked.
      PxViewHD.this.mPxViewListener.OnViewLoaded(0, "success");
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    // The callback gives no previous size, so the new size fills both pairs; onSizeUpdate reads
    // only the first.
    onSizeUpdate(width, height, width, height);
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    onDestroy();
    // Returning true lets TextureView release the SurfaceTexture, which nothing else does.
    mSurfaceTexture = null;
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    // The texture reference is refreshed only while a controller exists.
    if (mPxViewCtrl != null) {
      mSurfaceTexture = surface;
    }
  }

  @Override
  public void OnDeActiveInput() {
  }

  @Override
  public void OnActiveInput() {
  }

  /**
   * OnViewLoaded from the controller is not passed on; the outside listener gets OnViewLoaded only
   * from onSurfaceTextureAvailable and onAttachedToWindow.
   */
  @Override
  public void OnViewLoaded(int ret, String msg) {
  }

  @Override
  public void OnMessage(String msg) {
    if (mPxViewListener != null) {
      mPxViewListener.OnMessage(msg);
    }
  }

  @Override
  public void OnEventClose() {
    if (mPxViewListener != null) {
      mPxViewListener.OnEventClose();
    }
  }

  @Override
  public void OnEventAlert(String msg) {
    if (mPxViewListener != null) {
      mPxViewListener.OnEventAlert(msg);
    }
  }

  @Override
  public Boolean OnEventConfirm(String msg) {
    // Without a listener, the confirm dialog counts as declined.
    if (mPxViewListener != null) {
      return mPxViewListener.OnEventConfirm(msg);
    }
    return false;
  }

  @Override
  public String OnEventPrompt(String text, String input) {
    // Without a listener, the prompt answer is an empty string.
    if (mPxViewListener != null) {
      return mPxViewListener.OnEventPrompt(text, input);
    }
    return "";
  }

  @Override
  public void OnEventOpen(String url, String windowname, String windowfeatures, Boolean modal) {
    if (mPxViewListener != null) {
      mPxViewListener.OnEventOpen(url, windowname, windowfeatures, modal);
    }
  }

  @Override
  public void OnEventTransform(EPxTransformType ttype, int ox, int oy) {
    if (mPxViewListener != null) {
      mPxViewListener.OnEventTransform(ttype, ox, oy);
    }
  }

  @Override
  public void OnInternalError(int err, String msg) {
    if (mPxViewListener != null) {
      mPxViewListener.OnInternalError(err, msg);
    }
  }

  @Override
  public void OnViewDestroy() {
    if (mPxViewListener != null) {
      mPxViewListener.OnViewDestroy();
    }
  }

  @Override
  public void OnLoadComplete(String url, int ret) {
    if (mPxViewListener != null) {
      mPxViewListener.OnLoadComplete(url, ret);
    }
  }

  @Override
  public void onNeedUpdate(byte[] image, int x, int y) {

  }

  /**
   * Returns -2 off the main thread. It clears the pending URL so that a later surface does not
   * reload it, then returns -1 without a controller or the controller's code otherwise.
   */
  public int PageClose() {
    if (!PxEbdNative.IsInMainThread()) {
      PxLog.Error("PageClose must cal InMainThread");
      return -2;
    }
    mBePreUrl = false;
    mPreLoadUrl = "";
    if (mPxViewCtrl != null) {
      int ret = mPxViewCtrl.PxClose();
      if (ret != 0) {
        PxLog.Error("PxView PageClose Error ret:" + ret);
      }
      return ret;
    }
    PxLog.Error("PxView PageClose Error not init");
    return -1;
  }


  /**
   * The URL is recorded before the state checks, so a call made before the view is attached or
   * before the surface exists returns 1, and onCreate loads the URL once the surface becomes
   * available.
   */
  public int PageLoadUrl(String url) {
    if (!PxEbdNative.IsInMainThread()) {
      PxLog.Error("PageLoadUrl must cal InMainThread");
      return -2;
    }
    mBePreUrl = true;
    mPreLoadUrl = url;
    if (mBeViewLoaded) {
      if (mPxViewCtrl != null) {
        int ret = mPxViewCtrl.PxLoadUrl(url);
        if (ret != 0) {
          PxLog.Error("PxView LoadUrl Error ret:" + ret);
        }
        return ret;
      }
      PxLog.Warn("PxView LoadUrl Error not init");
      return 1;
    }
    return 1;
  }

  /**
   * Messages are not queued: with no controller, the message is dropped and -1 is returned.
   */
  public int PageSendMsg(String msg) {
    if (!PxEbdNative.IsInMainThread()) {
      PxLog.Error("PageSendMsg must cal InMainThread");
      return -2;
    }
    if (mPxViewCtrl != null) {
      int ret = mPxViewCtrl.PxSendMsg(msg);
      if (ret != 0) {
        PxLog.Error("PxView PageSendMsg Error ret:" + ret);
      }
      return ret;
    }
    PxLog.Error("PxView PageSendMsg Error not init");
    return -1;
  }

}
