/*
 * Builds a second permission screen from its own layout: a text view that can show HTML, plus
 * quit, setting and confirm buttons. Each button click is logged with its own message and, if a
 * listener is set, sent to the matching method of the nested OnClickListener. The visibility and
 * enabled state of the buttons and the whole layout change through references captured during
 * inflation. onDestroy clears those references and the listener, after which the setters do
 * nothing.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MSDKPermissionLayoutSecond extends RelativeLayout {

    public MSDKPermissionLayoutSecond(Context context) {
        super(context);
        initPermissionLayout(context);
    }

    public MSDKPermissionLayoutSecond(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPermissionLayout(context);
    }

    /**
     * Requires an Activity context, or the cast throws. The inflated root is this view, since
     * inflate attaches to the given root and returns it. Each id looked up below must exist in
     * that layout, otherwise findViewById yields null and the next call on that view fails.
     */
    private void initPermissionLayout(final Context context) {
        this.mContext = (Activity) context;
        int layoutId = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_permission_layout_second");
        mPermissionLayout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, this);

        int contentTVId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_content_tv");
        mPermissionContentTV = (TextView) findViewById(contentTVId);
        mPermissionContentTV.setMovementMethod(LinkMovementMethod.getInstance());
        // This is set back to false after setMovementMethod, which turns clickability on for the
        // TextView.
        mPermissionContentTV.setClickable(false);

        int quitBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_quit_btn");
        mPermissionQuitBtn = (Button) mPermissionLayout.findViewById(quitBtnId);
        mPermissionQuitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MSDKPolicyLog.d(context, "MSDKPolicyActivity",
                        "PermissionLayoutSecond - Quit Button Click");
                // With no listener, either before setOnClickListener or after onDestroy, the click
                // is only logged; the same holds for the other two buttons.
                if (mListener != null) {
                    mListener.onQuitBtnClick();
                }
            }
        });

        int settingBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_setting_btn");
        mPermissionSettingBtn = (Button) mPermissionLayout.findViewById(settingBtnId);
        mPermissionSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MSDKPolicyLog.d(context, "MSDKPolicyActivity",
                        "PermissionLayoutSecond - Setting Button Click");
                if (mListener != null) {
                    mListener.onSettingBtnClick();
                }
            }
        });

        int confirmBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_confirm_btn");
        mPermissionConfirmBtn = (Button) mPermissionLayout.findViewById(confirmBtnId);
        mPermissionConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MSDKPolicyLog.d(context, "MSDKPolicyActivity",
                        "PermissionLayoutSecond - Confirm Button Click");
                if (mListener != null) {
                    mListener.onConfirmBtnClick();
                }
            }
        });
    }

    /**
     * Disabling keeps the confirm button visible but stops its clicks from reaching the listener;
     * the first layout has no such method.
     */
    public void enableConfirmButton(boolean enabled) {
        if (mPermissionConfirmBtn != null) {
            mPermissionConfirmBtn.setEnabled(enabled);
        }
    }

    /**
     * This only drops references. The views stay attached, so the buttons still respond to taps,
     * but with mListener null those taps are only logged.
     */
    public void onDestroy() {
        this.mContext = null;
        this.mListener = null;
        this.mPermissionLayout = null;
        this.mPermissionContentTV = null;
        this.mPermissionQuitBtn = null;
        this.mPermissionSettingBtn = null;
        this.mPermissionConfirmBtn = null;
    }

    public void setConfirmBtnVisible(int visibility) {
        if (mPermissionConfirmBtn != null) {
            mPermissionConfirmBtn.setVisibility(visibility);
        }
    }

    /**
     * mPermissionLayout is this view, so this hides or shows the whole screen.
     */
    public void setLayoutVisibility(int visibility) {
        if (mPermissionLayout != null) {
            mPermissionLayout.setVisibility(visibility);
        }
    }

    public void setPermissionContent(CharSequence text) {
        if (mPermissionContentTV != null) {
            mPermissionContentTV.setText(text);
        }
    }

    public void setPermissionContentWithHtml(String text) {
        // Uses compact mode, where block elements are split by single line breaks; this overload
        // needs API level 24.
        CharSequence content = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT);
        setPermissionContent(content);
    }

    public void setQuitBtnVisible(int visibility) {
        if (mPermissionQuitBtn != null) {
            mPermissionQuitBtn.setVisibility(visibility);
        }
    }

    public void setSettingBtnVisible(int visibility) {
        if (mPermissionSettingBtn != null) {
            mPermissionSettingBtn.setVisibility(visibility);
        }
    }

    /**
     * An overload of View.setOnClickListener that takes the nested interface; one listener
     * receives the events of all three buttons.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
    }

    public interface OnClickListener {
        void onQuitBtnClick();
        void onSettingBtnClick();
        void onConfirmBtnClick();
    }

    private Activity mContext;
    private RelativeLayout mPermissionLayout;
    private Button mPermissionQuitBtn;
    private Button mPermissionSettingBtn;
    private Button mPermissionConfirmBtn;
    private TextView mPermissionContentTV;
    private OnClickListener mListener;
}
