/*
 * Stand-in for the X5 web view (com.tencent.smtt.sdk.WebView), which is not here: the system
 * WebView.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Unlike the X5 class, which is a FrameLayout that holds its engine's view, this one is itself the
 * system WebView.
 */
public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }
}
