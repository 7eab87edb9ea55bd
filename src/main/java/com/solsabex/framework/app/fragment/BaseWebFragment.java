package com.solsabex.framework.app.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsabex.framework.app.widget.HybirdWebView;

import java.util.Hashtable;
import java.util.Locale;

/**
 * A page hosting a HybirdWebView. Links of the form hybird://method/ACT?k=v&... are the page's
 * calls into the app and go to onCallMethodImpl; runJs calls the page's JavaScript.
 */
public class BaseWebFragment<T extends BaseUIFragmentHelper> extends BaseUIFragment<T> {

    private static final String METHOD_PREFIX = "hybird://method/";

    private HybirdWebView webView;
    /**
     * Defaults to true. When false, page loads neither show the loading view nor call showContent.
     */
    private boolean showLoadingWhenLoadPage = true;

    public void setWebView(HybirdWebView webView) {
        this.webView = webView;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null || !url.startsWith(METHOD_PREFIX)) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                Hashtable<String, String> params = new Hashtable<String, String>();
                for (String name : uri.getQueryParameterNames()) {
                    params.put(name, uri.getQueryParameter(name));
                }
                String act = url.substring(METHOD_PREFIX.length());
                if (act.indexOf('?') >= 0) {
                    act = act.substring(0, act.indexOf('?'));
                }
                onCallMethodImpl(act, params);
                // Returns true whatever onCallMethodImpl answers, so the WebView never tries to
                // load a hybird link itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (showLoadingWhenLoadPage && getLoadingView() != null) {
                    getLoadingView().showLoading();
                }
                BaseWebFragment.this.onPageStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (showLoadingWhenLoadPage) {
                    showContent();
                }
                BaseWebFragment.this.onPageFinished();
            }
        });
    }

    /**
     * A call from the page; returns whether it was handled.
     */
    public boolean onCallMethodImpl(String act, Hashtable<String, String> params) {
        return false;
    }

    public void onPageStarted() {
    }

    public void onPageFinished() {
    }

    public void shouldShowLoadingWhenLoadPage(boolean show) {
        this.showLoadingWhenLoadPage = show;
    }

    /**
     * Calls fn('arg1','arg2',...) in the page.
     */
    public void runJs(String fn, String... args) {
        StringBuilder js = new StringBuilder("javascript:").append(fn).append('(');
        // A null varargs array gives fn() with no arguments.
        for (int i = 0; args != null && i < args.length; i++) {
            js.append(i == 0 ? "'" : ",'").append(escapeJsArg(args[i])).append('\'');
        }
        js.append(')');
        if (webView != null) {
            webView.loadUrl(js.toString());
        }
    }

    private static String escapeJsArg(String s) {
        if (s == null) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * BACK goes back in the page's history when it can.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is consumed only when the web view has history. Otherwise the fragment's normal
        // back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
