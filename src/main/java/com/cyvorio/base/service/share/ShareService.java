package com.cyvorio.base.service.share;

import android.app.Activity;

import com.solsabex.framework.service.BaseService;

/**
 * 分享服务 (service "service_share"). Each share ends in one of the listener's callbacks.
 */
public interface ShareService extends BaseService {

    /** Shares a web page to a WeChat friend. */
    void shareToWechat(Activity activity, ShareContent content, ShareListener listener);

    /** Shares a web page to WeChat Moments. */
    void shareToWechatMoments(Activity activity, ShareContent content, ShareListener listener);

    /**
     * Shares a web page to a QQ friend. The title links to titleUrl, or else to the url.
     */
    void shareToQQ(Activity activity, ShareContent content, ShareListener listener);

    /**
     * Shares a web page to QZone. The title links to titleUrl, or else to the url.
     */
    void shareToQZone(Activity activity, ShareContent content, ShareListener listener);

    /** Shares a WeChat mini program page (the miniProgram fields) to a WeChat friend. */
    void share(Activity activity, ShareContent content, ShareListener listener);
}
