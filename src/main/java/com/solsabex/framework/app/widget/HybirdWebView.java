package com.solsabex.framework.app.widget;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that hybrid pages run in; BaseWebFragment sets its clients and JS bridge.
 */
public class HybirdWebView extends WebView {

    public HybirdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
