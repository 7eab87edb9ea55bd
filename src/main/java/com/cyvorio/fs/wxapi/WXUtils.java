/*
 * Builds a ShareContent that points a WeChat mini program at the parent-notice list page and hands
 * it to the app's share service. The listener passed along ignores every result.
 */
package com.cyvorio.fs.wxapi;

import android.app.Activity;

import cn.sharesdk.framework.Platform;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;

import java.util.HashMap;

public class WXUtils {

    /**
     * Shared listener with empty completion, error and cancel callbacks, so callers of
     * shareParentNotice get no result back from the share.
     */
    public static ShareListener emptyShareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int type,
                               HashMap<String, Object> data) {
        }

        @Override
        public void onError(Platform platform, int type, Throwable error) {

        }

        @Override
        public void onCancel(Platform platform, int type) {
        }
    };

    //分享家长通知小程序
    public static void shareParentNotice(Activity activity, final int type, String id, String classId, String createDate) {
        ShareContent shareContent = new ShareContent();

        // The query string is built by plain concatenation; for example, type 1, id "a" and class
        // "b" give parent_notice_list?type=1&id=a&class_id=b.
        shareContent.miniProgramPath = "pages/main/parent_notice_list/parent_notice_list?type="+type+"&id="+id+"&class_id="+classId;
        shareContent.miniProgramUserName = "gh_xxxxxxxxxxxx";
        shareContent.webPageUrl = "http://share.example/ss/";
        shareContent.imageUrl = "https://static.example/fabuicon/tata/fsMiniProgress_bg.png";
        // The creation date is appended to the title text exactly as the caller passes it.
        shareContent.title = "我发布了一条新通知,请家长们查看,截止时间"+createDate;
        shareContent.miniProgramType = 0;
        // The service is looked up by the name "service_share" on the application context, and the
        // cast expects that lookup to return a ShareService.
        ShareService shareService = (ShareService) BaseApp.getAppContext().getSystemService("service_share");
        shareService.share(activity,shareContent,emptyShareListener);
    }
}
