package com.cyvorio.fs.modules.base;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebView;

import com.solsabex.framework.app.fragment.BaseWebFragment;
import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.fs.modules.UIFragmentHelper;

import java.util.Hashtable;

/**
 * Base for web screens that adds an app tag to the user agent and turns on DOM storage, app cache
 * and file access.
 */
public class BaseWebViewFragment extends BaseWebFragment<UIFragmentHelper> {

    @Override
    public void setWebView(HybirdWebView webView){
        super.setWebView(webView);
        // The WebView debugging API exists only from API 19, so older devices skip it. It is
        // turned on only for debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        String userAgent = webView.getSettings().getUserAgentString();
        // The tag is appended to the default agent, for example "... AppOS/android AppFrom/cyvoRio
        // AppVersion/1.2".
        userAgent += " AppOS/android AppFrom/cyvoRio AppVersion/" +
                VersionUtils.getVersionName(getActivity());
        webView.getSettings().setUserAgentString(userAgent);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        // This is 8 MB, kept in the activity's cache directory.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getActivity().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
    }

    @Override
    public boolean onCallMethodImpl(String cmd, Hashtable<String, String> params) {
        // No native methods are handled, so every call from the page returns false.
        return false;
    }
}
