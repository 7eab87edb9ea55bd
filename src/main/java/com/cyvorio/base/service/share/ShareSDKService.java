/*
 * Turns a ShareContent into ShareSDK share parameters and hands them to one named platform. The
 * four web-page methods go through shareWebPage, which picks the first non-empty text and url
 * fields, and the mini-program method sets the WeChat mini program fields itself. Both paths end
 * in share, which attaches the caller's listener to the platform before sharing, so the outcome
 * reaches that listener.
 */
package com.cyvorio.base.service.share;

import android.app.Activity;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Shares through ShareSDK, one platform per call.
 */
public class ShareSDKService implements ShareService {

    @Override
    public void shareToWechat(Activity activity, ShareContent content, ShareListener listener) {
        shareWebPage("Wechat", content, listener);
    }

    @Override
    public void shareToWechatMoments(Activity activity, ShareContent content, ShareListener listener) {
        shareWebPage("WechatMoments", content, listener);
    }

    @Override
    public void shareToQQ(Activity activity, ShareContent content, ShareListener listener) {
        shareWebPage("QQ", content, listener);
    }

    @Override
    public void shareToQZone(Activity activity, ShareContent content, ShareListener listener) {
        shareWebPage("QZone", content, listener);
    }

    @Override
    public void share(Activity activity, ShareContent content, ShareListener listener) {
        Platform.ShareParams params = new Platform.ShareParams();
        // The mini program's page for old WeChat versions goes in as the url, and content.url is
        // not read on this path.
        params.setShareType(Platform.SHARE_WXMINIPROGRAM);
        params.setTitle(content.title);
        params.setImageUrl(content.imageUrl);
        params.setUrl(content.webPageUrl);
        params.setWxUserName(content.miniProgramUserName);
        params.setWxPath(content.miniProgramPath);
        params.setWxMiniProgramType(content.miniProgramType);
        share("Wechat", params, listener);
    }

    private static void shareWebPage(String platformName, ShareContent content, ShareListener listener) {
        // Resolved once, so the same address serves as the page link and as the fallback title
        // link.
        String url = firstFilled(content.url, content.linkUrl);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(content.title);
        // Example: text empty and description "Join us" gives "Join us"; with all three empty the
        // text is null.
        params.setText(firstFilled(content.text, content.description, content.summary));
        params.setUrl(url);
        // The title link is titleUrl when filled, else the page url.
        params.setTitleUrl(firstFilled(content.titleUrl, url));
        params.setImageUrl(content.imageUrl);
        share(platformName, params, listener);
    }

    private static void share(String platformName, Platform.ShareParams params, ShareListener listener) {
        Platform platform = ShareSDK.getPlatform(platformName);
        // Set before share, so the platform's completion, error or cancel callback reaches this
        // caller's listener.
        platform.setPlatformActionListener(listener);
        platform.share(params);
    }

    /**
     * Null and "" both count as unfilled, per TextUtils.isEmpty; the result is null when every
     * value is unfilled or none is given.
     */
    private static String firstFilled(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }
}
