/*
 * Wraps one native view identified by an integer id from PxEbdNative. Each method forwards to a
 * PxNative_View* call with that id and is skipped when the id is not positive; the int-returning
 * methods then return -1. A failed creation leaves the id at or below zero, which turns every
 * later call into a no-op. Touch input reaches the native view either as per-pointer touch events
 * or as single-pointer mouse events, depending on mBeUseTouch.
 */
package com.pelronix.embedded;

import android.view.MotionEvent;
import android.view.Surface;

public class PxViewCtrl {
    /**
     * Positive while a native view exists; 0 or below means none.
     */
    private int mPxNativeViewId = 0;
    /**
     * Selects the touch branch of PxTouchEvent; it starts false, so the mouse branch applies.
     */
    private boolean mBeUseTouch = false;

    /**
     * Zero sizes are replaced by 10. For example, a view created before layout at 0x0 asks for
     * 10x10, and PxUpdateSize later sends the real size. PxView passes a null surface.
     */
    public PxViewCtrl(PxViewListener pxViewListener, Surface surface, int nWidth, int nHeight){
        mPxNativeViewId = PxEbdNative.PxNative_ViewCreate(pxViewListener, surface, 
                nWidth == 0 ? 10 : nWidth,
                nHeight == 0 ? 10 : nHeight, 0);
        // On failure, the bad id is kept and disables every other method.
        if (mPxNativeViewId <= 0) {
            PxLog.Error("PxViewCtrl PxEbdNative PxNative_ViewCreate error mPxNativeViewId:" + mPxNativeViewId);
            return;
        }
    }

    public int PxLoadUrl(String strUrl) {
        if (mPxNativeViewId > 0) {
            return PxEbdNative.PxNative_ViewLoadUrl(mPxNativeViewId, strUrl);
        }

        PxLog.Error("PxViewCtrl PxLoadUrl error mPxNativeViewId:" + mPxNativeViewId);
        return -1;
    }

    public int PxSendMsg(String strData) {
        if (mPxNativeViewId > 0) {
            return PxEbdNative.PxNative_ViewSendMessage(mPxNativeViewId, strData);
        }

        PxLog.Error("PxViewCtrl PxSendMsg error mPxNativeViewId:" + mPxNativeViewId);
        return -1;
    }

    public void PxPause() {
        if (mPxNativeViewId > 0) {
            PxEbdNative.PxNative_ViewPause(mPxNativeViewId);
        }
    }

    public void PxResume() {
        if (mPxNativeViewId > 0) {
            PxEbdNative.PxNative_ViewResume(mPxNativeViewId);
        }
    }

    /**
     * The id is cleared only on a 0 result, so after a failed destroy the native view can still be
     * addressed. PxView drops the controller regardless of the result.
     */
    public int PxDestroy() {
        if (mPxNativeViewId > 0) {
            int nResult = PxEbdNative.PxNative_ViewDestroy(mPxNativeViewId);
            if (nResult == 0) {
                mPxNativeViewId = 0;
            }

            return nResult;
        }

        PxLog.Error("PxViewCtrl PxDestroy error mPxNativeViewId:" + mPxNativeViewId);
        return -1;
    }

    /**
     * Unlike PxDestroy, this keeps the id, so the same native view can load another URL
     * afterwards.
     */
    public int PxClose() {
        if (mPxNativeViewId > 0) {
            return PxEbdNative.PxNative_ViewClose(mPxNativeViewId);
        }

        PxLog.Error("PxViewCtrl PxClose error mPxNativeViewId:" + mPxNativeViewId);
        return -1;
    }

    public void PxUpdateSize(int width, int height) {
        if (mPxNativeViewId > 0) {
            PxEbdNative.PxNative_ViewUpdateSize(mPxNativeViewId, width, height);
        } else {
            PxLog.Error("PxViewCtrl PxUpdateSize error mPxNativeViewId:" + mPxNativeViewId);
        }
    }

    /**
     * Returns true when the native side reports the event as handled. The event is always consumed
     * by PxView whenever a controller exists.
     */
    public boolean	PxTouchEvent(MotionEvent event) {
        boolean ret = false;
        try {
            if (mBeUseTouch) {
                switch(event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Only the pointer that went down is sent, with its pointer id so that the
                        // native side can track several fingers.
                        int iIndex = event.getActionIndex();
                        int iId = event.getPointerId(iIndex);
                        int iX = (int) event.getX(iIndex);
                        int iY = (int) event.getY(iIndex);
                        int nTouch = PxEbdNative.PxNative_ViewTouchEvent(mPxNativeViewId, iX, iY, iId, 0);
                        if (nTouch > 0) {
                            ret = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // the result of the last pointer decides the return value
                        for (int iMove = 0; iMove < event.getPointerCount(); iMove++) {
                            iId = event.getPointerId(iMove);
                            iX = (int) event.getX(iMove);
                            iY = (int) event.getY(iMove);
                            int nMove = PxEbdNative.PxNative_ViewTouchEvent(mPxNativeViewId, iX, iY, iId, 1);
                            if (nMove > 0) {
                                ret = true;
                            } else {
                                ret = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // As with a down event, only the pointer that was lifted is reported.
                        iIndex = event.getActionIndex();
                        iId = event.getPointerId(iIndex);

                        iX = (int) event.getX(iIndex);
                        iY = (int) event.getY(iIndex);

                        int nUp = PxEbdNative.PxNative_ViewTouchEvent(mPxNativeViewId, iX, iY, iId, 3);
                        if (nUp > 0) {
                            ret = true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // the result of the last pointer decides the return value
                        for (int iCancel = 0; iCancel < event.getPointerCount(); iCancel++) {
                            iId = event.getPointerId(iCancel);
                            iX = (int) event.getX(iCancel);
                            iY = (int) event.getY(iCancel);
                            int nCancel = PxEbdNative.PxNative_ViewTouchEvent(mPxNativeViewId, iX, iY, iId, 4);
                            if (nCancel > 0) {
                                ret = true;
                            } else {
                                ret = false;
                            }
                        }
                        break;
                    default:
                        if (mPxNativeViewId <= 0) {
                            PxLog.Error("PxViewCtrl PxTouchEvent error mPxNativeViewId:" + mPxNativeViewId);
                        }
                        break;
                }
            } else {
                // Only the first pointer is sent. getAction is not masked, so secondary-pointer
                // actions match none of the cases; they and ACTION_CANCEL leave bBeDown false and
                // report the pointer as released.
                int iId = event.getPointerId(0);
                int iX = (int) event.getX(0);
                int iY = (int) event.getY(0);
                boolean bBeDown = false;
                int nAction = event.getAction();
                if (nAction == MotionEvent.ACTION_DOWN) {
                    bBeDown = true;
                } else if (nAction == MotionEvent.ACTION_UP) {
                    bBeDown = false;
                } else if (nAction == MotionEvent.ACTION_MOVE){
                    bBeDown = true;
                }
                if (mPxNativeViewId > 0) {
                    int nTouch = PxEbdNative.PxNative_ViewMouseEvent(mPxNativeViewId, iX, iY, 0, 1, bBeDown);
                    // Any non-negative result counts as handled, whereas the touch branch requires
                    // a result above 0.
                    if (nTouch < 0) {
                        ret = false;
                    } else {
                        ret = true;
                    }
                } else {
                    ret = false;
                    PxLog.Error("PxViewCtrl PxTouchEvent error mPxNativeViewId:" + mPxNativeViewId);
                }
            }
        } catch (IllegalArgumentException ex) {
            // ret keeps whatever value it held when the exception was thrown, which may be true
            // from an earlier pointer in a loop.
            ex.printStackTrace();
        }
        return ret;
    }
}
