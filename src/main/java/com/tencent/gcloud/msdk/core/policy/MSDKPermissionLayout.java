/*
 * Inflates a permission notice into this RelativeLayout: a text view that can hold HTML links and
 * one confirm button whose clicks are logged and passed to a caller-supplied listener. The setters
 * change text and visibility through view references captured during inflation. onDestroy drops
 * those references and the listener, so later setter calls do nothing and clicks are only logged.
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

public class MSDKPermissionLayout extends RelativeLayout {

    public MSDKPermissionLayout(Context context) {
        super(context);
        initPermissionLayout(context);
    }

    public MSDKPermissionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPermissionLayout(context);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. Because inflate is
     * given this view as its root, the layout is attached here and the returned view is this
     * object, so mPermissionLayout refers to this view itself.
     */
    private void initPermissionLayout(final Context context) {
        this.mContext = (Activity) context;
        int layoutId = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_permission_layout");
        mPermissionLayout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, this);

        int contentTVId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_content_tv");
        mPermissionContentTV = (TextView) findViewById(contentTVId);
        // setMovementMethod turns clickability on for the TextView, so clickable is set back to
        // false after it; swapping the two lines would leave the text view clickable.
        mPermissionContentTV.setMovementMethod(LinkMovementMethod.getInstance());
        mPermissionContentTV.setClickable(false);

        int confirmBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_confirm_btn");
        mPermissionConfirmBtn = (Button) mPermissionLayout.findViewById(confirmBtnId);
        mPermissionConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MSDKPolicyLog.d(context, "MSDKPolicyActivity",
                        "PermissionLayout - Confirm Button Click");
                if (mListener != null) {
                    mListener.onConfirmBtnClick();
                }
            }
        });
    }

    public void onDestroy() {
        this.mContext = null;
        this.mListener = null;
        this.mPermissionLayout = null;
        this.mPermissionContentTV = null;
        this.mPermissionConfirmBtn = null;
    }

    public void setConfirmBtnVisible(int visibility) {
        if (mPermissionConfirmBtn != null) {
            mPermissionConfirmBtn.setVisibility(visibility);
        }
    }

    /**
     * Since mPermissionLayout is this view, this hides or shows the whole layout, including the
     * button.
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
        // The two-argument fromHtml exists from API level 24; compact mode separates block
        // elements with single line breaks.
        CharSequence content = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT);
        setPermissionContent(content);
    }

    /**
     * This overloads View.setOnClickListener rather than overriding it, because the parameter is
     * the nested interface. Passing null stops confirm clicks from being forwarded.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
    }

    public interface OnClickListener {
        void onConfirmBtnClick();
    }

    private Activity mContext;
    private RelativeLayout mPermissionLayout;
    private Button mPermissionConfirmBtn;
    private TextView mPermissionContentTV;
    private OnClickListener mListener;
}
