/*
 * Bottom-sheet dialog that lets the user share a ShareInfo to WeChat, WeChat Moments, QQ or QQ
 * Zone. newInstance packs the ShareInfo into the argument bundle and sets bottom alignment.
 * createContentView reads it back, looks up the share service and binds one click listener to all
 * five buttons. A tap on a share button passes a destination code to shareToPlatform, which copies
 * the matching set of ShareInfo fields into an FSShareContent and hands it to that platform's
 * ShareService method; the dialog is then dismissed.
 */
package com.cyvorio.fs.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.FSShareContent;
import com.cyvorio.fs.beans.ShareInfo;
import com.cyvorio.fs.services.config.OnlineConfigService;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.ToastUtil;

import java.util.HashMap;

/**
 * 分享至应用的弹出框界面，目前支持QQ、QQ空间、微信、微信朋友圈
 */

@SuppressLint("SimpleDateFormat")
public class ShareBottomDialog extends FrameDialog {

    /**
     * Looked up in createContentView, so it is null until the content view has been built.
     */
    public ShareService shareService;

    /**
     * Restored from the "shareInfo" argument. It stays null when newInstance was given null, and
     * then every share button only shows a toast.
     */
    public ShareInfo shareInfo;

    public BaseUIFragment parentFragment;

    private OnlineConfigService configService;

    /**
     * The ShareInfo goes through the argument bundle and is read back in createContentView, while
     * parentfragment is set directly on the field.
     */
    public static ShareBottomDialog newInstance(Activity context, ShareInfo shareInfo, BaseUIFragment parentfragment) {
        Bundle bundle = new Bundle();
        // A null shareInfo is left out of the bundle, so createContentView finds no value under
        // the key and keeps the field null.
        if (shareInfo != null) {
            bundle.putSerializable("shareInfo", shareInfo);
        }
        ShareBottomDialog frameDialog = (ShareBottomDialog) FrameDialog.createDialog(context, ShareBottomDialog.class, 0, bundle);

        // Anchors the dialog to the bottom of its container, using no animation type but the
        // bottom anim style.
        frameDialog.setFlags(RelativeLayout.ALIGN_PARENT_BOTTOM);
        frameDialog.setAnimationType(AnimType.ANIM_NONE);
        frameDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);

        frameDialog.parentFragment = parentfragment;

        return frameDialog;
    }

    @Override
    public View createContentView(Bundle bundle) {
        // Uses the same key that newInstance writes; when it is absent the field keeps whatever it
        // held.
        if (bundle.getSerializable("shareInfo") != null) {
            shareInfo = (ShareInfo) bundle.getSerializable("shareInfo");
        }
        View contentView = View.inflate(getDialogContext(), R.layout.dialog_share_bottom, null);
        // Both services are fetched from the dialog context by name, and shareToPlatform relies on
        // shareService being set here.
        shareService = (ShareService) getDialogContext().getSystemService("service_share");
        configService = (OnlineConfigService) getDialogContext().getSystemService("service_config");

        // The four share buttons and tv_cancel all use this listener.
        contentView.findViewById(R.id.ll_wechat).setOnClickListener(clickListener);
        contentView.findViewById(R.id.ll_friends_circle).setOnClickListener(clickListener);
        contentView.findViewById(R.id.share_qq_btn).setOnClickListener(clickListener);
        contentView.findViewById(R.id.share_qq_zone_btn).setOnClickListener(clickListener);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);

        return contentView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            // Each share button passes its destination code (1 WeChat, 2 Moments, 3 QQ, 4 QQ Zone)
            // and then dismisses at once, without waiting for the share result; tv_cancel only
            // dismisses.
            switch (view.getId()) {
                case R.id.ll_wechat:
                    shareToPlatform(1);
                    dismiss();

                    break;
                case R.id.ll_friends_circle:
                    shareToPlatform(2);
                    dismiss();

                    break;
                case R.id.share_qq_btn:
                    shareToPlatform(3);
                    dismiss();

                    break;
                case R.id.share_qq_zone_btn:
                    shareToPlatform(4);
                    dismiss();

                    break;
                case R.id.tv_cancel:
                    dismiss();

                    break;
            }
        }
    };


    /**
     * shareDest: 1 微信, 2 微信朋友圈, 3 QQ, 4 QQ空间
     */
    private void shareToPlatform(int shareDest) {
        // Without share data nothing is sent, and the user only sees a short toast asking them to
        // share again later.
        if (shareInfo == null) {
            ToastUtil.showShort(getActivity(), "获取分享信息失败，请稍后再分享！");

        } else {
            FSShareContent shareContent = new FSShareContent();
            // Codes 1 and 2 use the plain share fields, while 3, 4 and any other code use the
            // exceptWechat fields. url and linkUrl get the same value, as do description and
            // summary. For example, code 3 copies exceptWechatShareUrl into both url fields and
            // then reaches shareToQQ.
            if (shareDest == 1 || shareDest == 2) {
                shareContent.linkUrl = shareInfo.shareUrl;
                shareContent.url = shareInfo.shareUrl;
                shareContent.title = shareInfo.shareTitle;
                shareContent.description = shareInfo.shareDescription;
                shareContent.summary = shareInfo.shareDescription;

            } else {
                shareContent.linkUrl = shareInfo.exceptWechatShareUrl;
                shareContent.url = shareInfo.exceptWechatShareUrl;
                shareContent.title = shareInfo.exceptWechatShareTitle;
                shareContent.description = shareInfo.exceptWechatShareDescription;
                shareContent.summary = shareInfo.exceptWechatShareDescription;
            }

            // A code outside 1 to 4 builds the content but calls no share method.
            if (shareDest == 1) {
                shareService.shareToWechat(getActivity(), shareContent, shareListener);

            } else if (shareDest == 2) {
                shareService.shareToWechatMoments(getActivity(), shareContent, shareListener);

            } else if (shareDest == 3) {
                shareService.shareToQQ(getActivity(), shareContent, shareListener);

            } else if (shareDest == 4) {
                shareService.shareToQZone(getActivity(), shareContent, shareListener);
            }
        }
    }


    /**
     * Passed as the callback to each of the four ShareService calls.
     */
    public ShareListener shareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {

        }

        @Override
        public void onError(Platform platform, int action, Throwable error) {


        }

        @Override
        public void onCancel(Platform platform, int action) {

        }
    };
}
