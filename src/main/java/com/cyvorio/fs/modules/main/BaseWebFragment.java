package com.cyvorio.fs.modules.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.UiThreadHandler;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.fs.beans.FSShareContent;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.publish.ClockInTaskFragment;
import com.cyvorio.fs.xutils.ToastUtil;
import com.cyvorio.fs.xutils.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebFragment extends com.solsabex.framework.app.fragment.BaseWebFragment<UIFragmentHelper> {
    private ClipboardManager mClipboardManager;
    private ShareService mShareService;
    private HybirdWebView mWebView;
    /**
     * mJsHandleBack is set only by the "handleBack" command, and onKeyDown reads it.
     */
    private boolean mShowLoadingWhenLoadPage = true,
            mJsHandleBack = false;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        mShareService = (ShareService) getActivity().getSystemService("service_share");
        mClipboardManager = (ClipboardManager) getActivity()
                .getSystemService(getActivity().CLIPBOARD_SERVICE);
    }

    /**
     * Forwards clicks to onClickSSwebShare, which does nothing here, so subclasses supply the
     * behaviour.
     */
    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickSSwebShare(v);
        }
    };

    protected void onClickSSwebShare(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean success = false;
        // Once the page has asked to handle back, the key is consumed and the page's onBackPressed
        // function is called with no arguments, through "javascript:onBackPressed()".
        if(keyCode == KeyEvent.KEYCODE_BACK && mJsHandleBack) {
            runJs("onBackPressed");
            success = true;
        }else{
            success = super.onKeyDown(keyCode, event);
        }
        return success;
    }

    @Override
    public void onPageStarted() {
    }

    @Override
    public void onPageFinished() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setWebView(HybirdWebView webView) {
        mWebView = webView;
        // Remote WebView debugging needs API 19 or higher, and it is turned on only when the app
        // is built debuggable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        String userAgent = mWebView.getSettings().getUserAgentString();
        // The token is URL-encoded so that spaces or slashes in it cannot blend into the
        // neighbouring user-agent fields. The agent becomes, for example, "<default> AppOS/android
        // AppFrom/demoApp token/abc%2B1 AppVersion/2.0 APIVersion/3".
        String token = Utils.getToken();
        if (!TextUtils.isEmpty(token)) {
            try {
                token = URLEncoder.encode(token, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String newUserAgent = userAgent +
                " " + "AppOS/android AppFrom/demoApp token/" + token
                + " AppVersion/" + VersionUtils.getVersionName(this.getActivity()) + " APIVersion/3";
        webView.getSettings().setUserAgentString(newUserAgent);
        // The custom agent is set before the base class receives the view, so pages it loads are
        // requested with that agent.
        super.setWebView(webView);
    }

    @Override
    public void runJs(String jsMethodStr, String... args) {
        StringBuffer jsStrBuffer = new StringBuffer();
        jsStrBuffer.append("javascript:");
        jsStrBuffer.append(jsMethodStr);
        jsStrBuffer.append("(");
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                if (i == 0) {
                    jsStrBuffer.append("'" + args[i] + "'");
                } else {
                    jsStrBuffer.append(",'" + args[i] + "'");
                }
            }
        }
        jsStrBuffer.append(")");
        if (mWebView != null)
            mWebView.loadUrl(jsStrBuffer.toString());
    }

    @Override
    public void shouldShowLoadingWhenLoadPage(boolean isShow) {
        mShowLoadingWhenLoadPage = isShow;
    }

    public void handleUrlLoading(String url) {
        try {
            String urlStr = url.replace("hybird://method/", "");
            if (urlStr.indexOf("?") != -1) {
                String act = urlStr.substring(0, urlStr.indexOf("?"));
                String paramsStr = urlStr.replace(act + "?", "");
                String[] paramsArray = paramsStr.split("&");
                Hashtable<String, String> params = new Hashtable<String, String>();
                for (int i = 0; i < paramsArray.length; i++) {
                    String[] tmpArray = paramsArray[i].split("=");
                    params.put(URLDecoder.decode(tmpArray[0], "utf-8"),
                            URLDecoder.decode(tmpArray[1], "utf-8"));
                }
                onCallMethod(act, params);
            } else {
                onCallMethod(url.replace("hybird://method/", ""), null);
            }

        } catch (Exception e) {
        }
    }

    public void openNewFragment(String title, String url) {

    }

    @Override
    public boolean onCallMethodImpl(String act, Hashtable<String, String> params) {
        try {
            onCallMethod(act, params);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void onCallMethod(String act, Hashtable<String, String> params) {
        LogUtil.d("jdoe", "methodName:" + act);

        // A fresh inner JSInterface is made per call, and acts that match no branch are ignored.
        JSInterface jsInterface = new JSInterface();
        if ("exit".equals(act)) {
            if (params != null) {
                String refresh = params.get("refresh");
                // The fragment finishes first. With refresh="1" it then reloads the parent, but
                // only if that parent is a WebFragment.
                finish();
                if ("1".equals(refresh)) {
                    if (getParent() != null && getParent() instanceof WebFragment) {
                        WebFragment frg = (WebFragment) getParent();
                        frg.reload();
                    }
                }
            } else {
                finish();
            }
        } else if ("setTitle".equals(act)) {
            final String title = params.get("title");
            // A missing or empty title hides the title bar text instead of clearing it.
            if (!TextUtils.isEmpty(title)) {
                getUIFragmentHelper().getBoxTitleBar().setTitleVisible(true);
                getUIFragmentHelper().getBoxTitleBar().setTitle(title);
            }else{
                getUIFragmentHelper().getBoxTitleBar().setTitleVisible(false);
            }
        } else if ("showContent".equals(act)) {
            showContent();
        } else if ("showLoadingWhenLoadPage".equals(act)) {
            final String show = params.get("isShow");
            // Any value other than "1", including a missing one, turns the flag off. The same
            // holds for handleBack below.
            mShowLoadingWhenLoadPage = "1".equals(show);
        } else if ("handleBack".equals(act)){
            final String handleBack = params.get("handleBack");
            mJsHandleBack = "1".equals(handleBack);
        } else if ("copy2Clipboard".equals(act)){      //复制到剪切板
            final String content = params.get("content");
            final String toast = params.get("toast");
            if(!TextUtils.isEmpty(content)){
                mClipboardManager.setText(content);
                // The clipboard is set on the calling thread, but the toast is posted to the UI
                // thread. It uses a built-in default message when the page sends no toast text.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(getActivity(), TextUtils.isEmpty(toast)?"成功复制到粘贴板":toast);
                    }
                });
            }
        } else if ("showRightMenu".equals(act)) {
            // With no params the menu shows empty text and no callback. hideRightMenu uses that
            // same empty-text form.
            jsInterface.showRightMenu(params == null ? "" : params.get("txt"), params == null ? "" : params.get("jsCallBack"));
        } else if ("hideRightMenu".equals(act)) {
            jsInterface.showRightMenu("", null);
        } else if ("openNewWindow".equals(act)) {
            jsInterface.openNewWindow(params.get("title"),
                    params.get("url"), params.get("slidable"), params.get("refresh"));
        } else if ("doShare".equals(act)) {
            jsInterface.doShare(params.get("platform"), params.get("data"), params.get("jsCallBack"));
        } else if("openPublishClockIn".equals(act)){
            showFragment(BaseUIFragment.newFragment(getContext(), ClockInTaskFragment.class));
        } else if ("openJoinClockIn".equals(act)){
            String noticeId = params.get("noticeId");
            getUIFragmentHelper().openNoticeDetail(6, noticeId);
        }
    }

    private boolean isWeixinAvilible(Context context) {// 传入上下文

        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm"))
                    return true;
            }
        }

        return false;
    }

    public void openNewWindow(String title, String url, String slidable, String refresh) {
        Bundle bundle = new Bundle();
        bundle.putString(WebFragment.TITLE, title);
        bundle.putString(WebFragment.WEBURL, url);
        // The flag is inverted: slidable="1" stores false, and any other value or null stores
        // true.
        bundle.putBoolean(WebFragment.SLIDABLE, !"1".equals(slidable));
        WebFragment fragment = (WebFragment) Fragment.instantiate(getActivity(),
                WebFragment.class.getName(), bundle);
        showFragment(fragment);
        // Hook called after the new WebFragment is shown. It is empty here.
        openNewFragment(title, url);
    }

    // 将Base64编码转换为Bitmap图片
    public static Bitmap base64ToBitmap(String base64Data) {
        // Everything up to and including the first comma is dropped, so a data URI such as
        // "data:image/png;base64,AAAA" decodes only "AAAA". With no comma, indexOf gives -1 and
        // the whole string is decoded. decodeByteArray returns null for bytes that are not an
        // image.
        byte[] bytes = Base64.decode(base64Data.substring(base64Data.indexOf(",") + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static byte[] decodeBase64(String input)throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class clazz=Class.forName("com.sun.org.apache.xerces.internal.impl.dv.util.Base64");
        Method mainMethod= clazz.getMethod("decode", String.class);
        mainMethod.setAccessible(true);
        byte[]  result=(byte[])mainMethod.invoke(null, input);
        return  result;
    }


    /**
     * An inner class, so its methods act on the enclosing fragment's title bar, fragments and
     * runJs.
     */
    public class JSInterface {

        public void showRightMenu(final String text, final String jsCallBack) {
            // Clicking the right text calls the page's jsCallBack with no arguments.
            getUIFragmentHelper().getBoxTitleBar().setRightText(text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runJs(jsCallBack);
                }
            });
        }

        /**
         * Same steps as the outer openNewWindow, including the inverted slidable flag.
         */
        public void openNewWindow(String title, String url, String slidable, String refresh) {
            Bundle bundle = new Bundle();
            bundle.putString(WebFragment.TITLE, title);
            bundle.putString(WebFragment.WEBURL, url);
            bundle.putBoolean(WebFragment.SLIDABLE, !"1".equals(slidable));
            WebFragment fragment = (WebFragment) Fragment.instantiate(getActivity(),
                    WebFragment.class.getName(), bundle);
            showFragment(fragment);
            openNewFragment(title, url);
        }

        public void doShare(final String platform, final String params, final String jsCallBack) {
            try {
                // params is a JSON string. optString yields "" for any missing key, so absent
                // fields become empty strings rather than null.
                JSONObject dataJson = new JSONObject(params);
                FSShareContent shareContent = new FSShareContent();
                shareContent.text = dataJson.optString("text");
                shareContent.url = dataJson.optString("url");
                shareContent.description = dataJson.optString("description");
                Bitmap bitmap = base64ToBitmap(dataJson.optString("imgPath"));
                if (bitmap != null) {
                }
                shareContent.title = dataJson.optString("title");
                shareContent.titleUrl = dataJson.optString("titleUrl");
                // Each share outcome is reported to the page as "success", "fail" or "cancel", but
                // only if a callback name was given.
                ShareListener shareListener = new ShareListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        if (!TextUtils.isEmpty(jsCallBack))
                            runJs(jsCallBack, "success");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        if (!TextUtils.isEmpty(jsCallBack))
                            runJs(jsCallBack, "fail");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        if (!TextUtils.isEmpty(jsCallBack))
                            runJs(jsCallBack, "cancel");
                    }
                };
                // Platform names must match exactly. An unknown name shares nothing and never
                // calls the callback.
                if ("QQ".equals(platform)) {
                    // 分享到qq
                    mShareService.shareToQQ(getActivity(), shareContent, shareListener);
                } else if ("QQZone".equals(platform)) {
                    // 分享到qq空间
                    mShareService.shareToQZone(getActivity(), shareContent, shareListener);
                } else if ("WX".equals(platform)) {
                    // 分享到微信
                    mShareService.shareToWechat(getActivity(), shareContent, shareListener);

                } else if ("WXCircle".equals(platform)) {
                    // 分享到微信朋友圈
                    mShareService.shareToWechatMoments(getActivity(), shareContent, shareListener);
                }
            } catch (JSONException e) {
                // Invalid JSON ends the share before any service is called, and the page receives
                // no callback.
                e.printStackTrace();
            }

        }

    }
}
