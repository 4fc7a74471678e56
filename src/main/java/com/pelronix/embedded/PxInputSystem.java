/*
 * Routes soft-keyboard requests from native views and sends typed text and key events back to the
 * view that asked. Init attaches one PxEditText to the activity's decor view and builds a
 * PxSoftInputDef; ResetActivity moves both to a new activity, and UnInit detaches them.
 * OnActivateInput records the requesting view id and shows input through an app delegate if one is
 * set, otherwise through the system input method (NoCover) or PxSoftInputDef (Cover).
 * OnKeyboardInput and OnKeyEvent then forward to that id, and the clipboard helpers use the
 * application context held by PxEmbeddedMgr.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class PxInputSystem {

    /**
     * Keyboard kinds passed as type to OnActivateInput; in Cover mode they become soft input modes
     * 1, 2 and 3.
     */
    public static final int EPxInputKeyBoard_Default = 0;
    public static final int EPxInputKeyBoard_Number = 1;
    public static final int EPxInputKeyBoard_Password = 2;



    /**
     * Set only by the first Init; later Init calls, ResetActivity and UnInit leave it unchanged.
     */
    public static PxKeyboardType gInputType = PxKeyboardType.NoCover;
    private static WeakReference<Activity> gActivity = null;
    private static boolean gIsInited = false;
    private static PxEditText gInputEditText;
    private static PxEmbdKeyBoardInputDelegate mPxEmbdKeyBoardInputDelegate;


    public static PxSoftInputDef g_SoftInputDef;

    /**
     * View that receives typed text and key events; it is 0 when no input is active on the
     * built-in path.
     */
    private static int mCurrentViewId = 0;
    /**
     * Runs once until UnInit, and later calls with another activity or type are ignored, so
     * ResetActivity is the way to switch activities. The decor view must be a FrameLayout for the
     * cast and addView to work.
     */
    public static void Init(Activity activity, PxKeyboardType type) {
        if (!gIsInited) {

            gInputType = type;

            gActivity = new WeakReference<>(activity);
            g_SoftInputDef = new PxSoftInputDef(activity);
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();

            if (gInputEditText == null) {
                gInputEditText = new PxEditText(activity);
                decorView.addView(gInputEditText);
            }

            gIsInited = true;
        }
    }

    /**
     * Disposes the edit text and removes it from the old decor view if that activity can still be
     * reached, then attaches a new edit text and soft-input helper to the given activity. Does
     * nothing before Init.
     */
    public static void ResetActivity(Activity activity) {

        if (gIsInited) {
            gInputEditText.Dispose();

            Activity resetActivity = null == gActivity ? null : gActivity.get();
            if (null != resetActivity) {
                Window window = resetActivity.getWindow();
                if (null != window) {
                    FrameLayout decorView = (FrameLayout) window.getDecorView();
                    if (null != decorView) {
                        decorView.removeView(gInputEditText);
                    }
                }
            }

            gActivity = new WeakReference<>(activity);
            g_SoftInputDef = new PxSoftInputDef(activity);
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            gInputEditText = new PxEditText(activity);
            decorView.addView(gInputEditText);
        }
    }

    /**
     * g_SoftInputDef and gInputType are kept after UnInit.
     */
    public static void UnInit() {
        if (gIsInited) {

            if (null != gInputEditText) {
                gInputEditText.Dispose();
            }
            Activity lastActivity = null == gActivity ? null : gActivity.get();
            if (null != lastActivity) {
                Window window = lastActivity.getWindow();
                if (null != window) {
                    FrameLayout decorView = (FrameLayout) window.getDecorView();
                    if (null != decorView) {
                        decorView.removeView(gInputEditText);
                    }
                }
            }
            // Cleared only after it is detached from the last activity.
            gInputEditText = null;
            gActivity = null;
            gIsInited = false;
        }
    }
    public static PxSoftInputDef GetInputManager() {
        return g_SoftInputDef;
    }

    /**
     * Records viewId before choosing a path, so key input targets this view even when the delegate
     * handles the display. Returns the delegate's result, or true on the built-in paths; text is
     * used only in Cover mode, and hint is used only by the delegate.
     */
    public static boolean OnActivateInput(int viewId, int type, String text, String hint) {

        mCurrentViewId = viewId;

        if(null != mPxEmbdKeyBoardInputDelegate) {
            return mPxEmbdKeyBoardInputDelegate.OnActivateInput(type, text, hint);
        } else {
            if (gInputType == PxKeyboardType.NoCover) {
                gInputEditText.requestFocus();
                Context context = PxEmbeddedMgr.GetApplicationContext();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imm) {
                    imm.showSoftInput(gInputEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            } else {
                // map the keyboard type to the soft input mode
                int inputType = 1;
                // Example: Number (1) gives mode 2, Password (2) gives 3, and Default or any other
                // value keeps 1.
                if (type == EPxInputKeyBoard_Number) {
                    inputType = 2;
                } else if (type == EPxInputKeyBoard_Password) {
                    inputType = 3;
                }
                if (null != g_SoftInputDef) {
                    g_SoftInputDef.showInput(inputType, text);
                }
            }
            return true;
        }
    }

    /**
     * Hides input through the same path that showed it. The current view id is reset to 0 only on
     * the built-in path; with a delegate it keeps the last id.
     */
    public static boolean OnDeativateInput(int viewId) {

        if(null != mPxEmbdKeyBoardInputDelegate) {
            return mPxEmbdKeyBoardInputDelegate.OnDeativateInput();
        } else {
            if (gInputType == PxKeyboardType.NoCover) {
                Context context = PxEmbeddedMgr.GetApplicationContext();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imm) {
                    // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown explicitly.
                    imm.hideSoftInputFromWindow(gInputEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            } else {
                if (null != g_SoftInputDef) {
                    g_SoftInputDef.hideInput();
                }
            }
            mCurrentViewId = 0;
            return true;
        }
    }

    /**
     * Forwards to native using the stored view id, which is 0 after a built-in deactivation;
     * OnKeyEvent below does the same.
     */
    public static void OnKeyboardInput(String inputText, boolean apply, boolean actived, boolean cancel) {
        PxEbdNative.PxNative_ViewKeyBoardInput(mCurrentViewId, inputText, apply, actived, cancel);
    }

    public static void OnKeyEvent(int keyCode) {
        PxEbdNative.PxNative_ViewKeyEvent(mCurrentViewId, keyCode);
    }

    public static void SetClipboard(String text) {
        Context context = PxEmbeddedMgr.GetApplicationContext();
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            ClipData mClipData = ClipData.newPlainText(null, text);
            cm.setPrimaryClip(mClipData);
        }
    }

    /**
     * Returns the text of the first clip item, or an empty string when there is no clip, no item,
     * or an item without text.
     */
    public static String GetClipboard() {
        Context context = PxEmbeddedMgr.GetApplicationContext();
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null && cm.hasPrimaryClip()) {
            ClipData clipData = cm.getPrimaryClip();
            if (clipData.getItemCount() > 0) {
                ClipData.Item lastItem = clipData.getItemAt(0);
                CharSequence itemText = lastItem.getText();
                if (itemText == null) {
                    return "";
                }
                String inputText = itemText.toString();
                return inputText;
            }
        }
        return "";
    }

    /**
     * Passing null restores the built-in keyboard handling.
     */
    public static void SetInputDelegate(PxEmbdKeyBoardInputDelegate delegate) {
        mPxEmbdKeyBoardInputDelegate = delegate;
    }
}
