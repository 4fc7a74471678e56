/*
 * Shows a small message box with optional text and an optional button over the current activity,
 * anchored at the bottom centre. The box fades in and can be dismissed by a swipe or by its
 * button. make or the constructor only stores the settings; show builds and attaches the view on
 * the UI thread, and dismiss detaches it there. All boxes share one transparent CoordinatorLayout
 * overlay found by a static id, which show creates on demand and removeBox removes once it holds
 * no boxes.
 */
package com.sellerex.titan;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.SwipeDismissBehavior;

public class ScInfoBox {
    /**
     * Shared by every instance. The first constructor call fills it with a generated view id, and
     * later boxes reuse it so they all find the same overlay.
     */
    public static int containerId = -1;
    /**
     * Null until the first show inflates it, then kept so later show and dismiss calls act on the
     * same view.
     */
    public LinearLayout boxView;
    public String text;
    public String buttonText;
    public int gravity;
    public View.OnClickListener buttonListener;

    public ScInfoBox(String text, int gravity, String buttonText, View.OnClickListener buttonListener) {
        if (containerId == -1) {
            containerId = View.generateViewId();
        }
        this.boxView = null;
        this.text = text;
        this.buttonText = buttonText;
        this.gravity = gravity;
        this.buttonListener = buttonListener;
    }

    /**
     * Runs on the UI thread. When the removed box was the last child, the overlay is removed too,
     * and the next show() recreates it. A box that is not attached, or was never shown, is left
     * alone, so repeated dismisses do nothing.
     */
    private void removeBox() {
        CoordinatorLayout layout = this.boxView == null ? null : (CoordinatorLayout) this.boxView.getParent();
        if (layout != null) {
            layout.removeView(this.boxView);
            if (layout.getChildCount() == 0) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
        }
    }

    public void dismiss() {
        final ScInfoBox scInfoBox = this;
        // Posts the removal to the UI thread, where view hierarchy changes must happen, so dismiss
        // can be called from any thread.
        GameApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scInfoBox.removeBox();
            }
        });
    }

    /**
     * Equivalent to the constructor; no view is created until show runs.
     */
    public static ScInfoBox make(String text, int gravity, String buttonText, View.OnClickListener buttonListener) {
        return new ScInfoBox(text, gravity, buttonText, buttonListener);
    }

    public void show() {
        final Activity activity = GameApp.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuse the overlay left by an earlier box. Otherwise add a transparent full-size
                // layer on top of the content.
                CoordinatorLayout layout = (CoordinatorLayout) activity.findViewById(getContainerId());
                if (layout == null) {
                    layout = new CoordinatorLayout(activity.getBaseContext());
                    layout.setId(getContainerId());
                    layout.setBackgroundColor(Color.TRANSPARENT);
                    CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    activity.addContentView(layout, layoutParams);
                }
                if (boxView == null) {
                    boxView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.sc_info_box, layout, false);
                }
                boxView.setId(View.generateViewId());
                TextView textView = (TextView) boxView.findViewById(R.id.infoBoxText);
                // isEmpty on a null text throws NullPointerException, so an empty string is how a
                // box hides its text.
                if (text.isEmpty()) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(text);
                }
                Button button = (Button) boxView.findViewById(R.id.infoBoxButton);
                if (buttonText.isEmpty()) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                    button.setText(buttonText);
                    // buttonListener must be non-null whenever buttonText is non-empty, since a
                    // click calls it before dismissing the box.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buttonListener.onClick(v);
                            dismiss();
                        }
                    });
                }
                // Converts 8 dp to whole pixels for the margins. At density 2.0 that is 16 px, and
                // the int cast drops any fraction.
                int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());
                CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                params.setMargins(padding, padding, padding, padding);
                SwipeDismissBehavior swipeDismissBehavior = new SwipeDismissBehavior();
                // A swipe in any direction fires onDismiss, which goes through dismiss so the
                // overlay is also removed when it becomes empty.
                swipeDismissBehavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_ANY);
                swipeDismissBehavior.setStartAlphaSwipeDistance(0.6f);
                swipeDismissBehavior.setEndAlphaSwipeDistance(0.6f);
                swipeDismissBehavior.setListener(new SwipeDismissBehavior.OnDismissListener() {
                    @Override
                    public void onDismiss(View view) {
                        dismiss();
                    }

                    @Override
                    public void onDragStateChanged(int state) {
                    }
                });
                params.setBehavior(swipeDismissBehavior);
                ObjectAnimator animator = ObjectAnimator.ofFloat(boxView, View.ALPHA, 0.0f, 1.0f);
                animator.setDuration(300L);
                // If the box is still attached from an earlier show, its text and button have
                // already been updated above, but it is not added again and the fade does not
                // replay.
                CoordinatorLayout parent = (CoordinatorLayout) boxView.getParent();
                if (parent != null) {
                    return;
                }
                // Alpha is set to zero before attaching so the box never appears at full opacity
                // before the 300 ms fade from 0 to 1 starts.
                boxView.setAlpha(0.0f);
                layout.addView(boxView, params);
                animator.start();
            }
        });
    }

    /**
     * Returns -1 until the first ScInfoBox is constructed.
     */
    public static int getContainerId() {
        return containerId;
    }
}
