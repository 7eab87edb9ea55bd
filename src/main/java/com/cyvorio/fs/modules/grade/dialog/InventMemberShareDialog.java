/*
 * Bottom dialog that shares a class invitation to WeChat friends, WeChat Moments, QQ or QQ Zone.
 * onViewCreatedImpl starts a load, onProcess fetches the share settings from the server, and onGet
 * keeps them in shareInfo. Each platform button builds share content from those settings and the
 * class code, hands it to the share service and closes the dialog at once. If no settings are held
 * yet, a toast asks the user to try again later and nothing is shared.
 */
package com.cyvorio.fs.modules.grade.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassInfo;
import com.cyvorio.fs.beans.FSShareContent;
import com.cyvorio.fs.beans.ShareInfo;
import com.cyvorio.fs.services.config.OnlineConfigService;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.BoxLogUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.ToastUtil;

import java.util.HashMap;

/**
 * 类说明:邀请成员
 */
@SuppressLint("SimpleDateFormat")
public class InventMemberShareDialog extends FrameDialog {

    /**
     * Looked up by name from the host activity in createContentView; shareToPlatform sends every
     * share through it.
     */
    private ShareService shareService;
    private OnlineConfigService configService;
    /**
     * Null until onGet stores a result; shareToPlatform checks it before each share.
     */
    private ShareInfo shareInfo;
    public BaseUIFragment fragment;

    private TextView classCodeView;

    public ClassInfo classInfo;

    /**
     * Needs a non-null fragment, which is used both as the dialog's parent and as the source of
     * its activity. The class goes into the bundle for createContentView.
     */
    public static InventMemberShareDialog newInstance(Activity activity, ClassInfo classInfo, BaseUIFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("class_item", classInfo);
        InventMemberShareDialog dialog = (InventMemberShareDialog) FrameDialog.createDialog(activity, InventMemberShareDialog.class, 0, bundle);
        dialog.setFlags(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialog.setAnimationType(AnimType.ANIM_NONE);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        dialog.setParent(fragment.getActivity(), fragment);
        dialog.fragment = fragment;
        return dialog;
    }

    @Override
    public View createContentView(Bundle arguments) {
        classInfo = (ClassInfo) arguments.getSerializable("class_item");
        View view = View.inflate(getHostActivity(), R.layout.dialog_invent_member_share, null);
        // getSystemService is called with names defined by the app. The host activity must return
        // these service types for "service_share" and "service_config", or the casts fail.
        shareService = (ShareService) getHostActivity().getSystemService("service_share");
        configService = (OnlineConfigService) getHostActivity().getSystemService("service_config");

        view.findViewById(R.id.ll_wechat_invent).setOnClickListener(clickListener);
        view.findViewById(R.id.ll_wechat_circle).setOnClickListener(clickListener);
        view.findViewById(R.id.ll_qq).setOnClickListener(clickListener);
        view.findViewById(R.id.ll_qq_zone).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
        classCodeView = (TextView) view.findViewById(R.id.tv_class_code);
        classCodeView.setText("本班班级号：" + classInfo.classCode);

        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Starts loading the share settings as soon as the view exists.
        loadData(0, 2);
    }

    @Override
    public void onPreAction(int action, int type) {

    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        // Ignores action, type and the extra objects; it fetches the share-info URL, passing a new
        // ShareInfo built with null.
        String url = OnlineServices.getShareInfoUrl();
        DataAcquirer<ShareInfo> acquirer = new DataAcquirer<ShareInfo>();
        return acquirer.get(url, new ShareInfo(null));
    }

    @Override
    public void onGet(int action, int type, BaseObject baseObject, Object... objects) {
        super.onGet(action, type, baseObject, objects);
        // The cast assumes the load produced a ShareInfo; this is the only place shareInfo is set.
        shareInfo = (ShareInfo) baseObject;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_wechat_invent:
                    // Each platform button starts the share and then dismisses the dialog without
                    // waiting for a result.
                    shareToPlatform(1);
                    InventMemberShareDialog.this.dismiss();
                    break;
                case R.id.ll_wechat_circle:
                    shareToPlatform(2);
                    InventMemberShareDialog.this.dismiss();
                    break;
                case R.id.ll_qq:
                    shareToPlatform(3);
                    InventMemberShareDialog.this.dismiss();
                    break;
                case R.id.ll_qq_zone:
                    shareToPlatform(4);
                    InventMemberShareDialog.this.dismiss();
                    break;
                case R.id.tv_cancel:
                    InventMemberShareDialog.this.dismiss();
                    break;
            }
        }
    };

    /**
     * Types 1 to 4 stand for WeChat friend, WeChat Moments, QQ and QQ Zone, matching the click
     * handler. Types 1 and 2 use the WeChat fields of ShareInfo; the others use the exceptWechat
     * fields.
     */
    private void shareToPlatform(int type) {
        if (shareInfo == null) {
            ToastUtil.showShort(getActivity(), "获取分享信息失败，请稍后再分享！");
        } else {
            FSShareContent shareContent = new FSShareContent();

            if (type == 1 || type == 2) {
                // The class code is appended as a query parameter. For example, share URL U with
                // class code 123 becomes "U?classCode=123". titleUrl and url get the same value,
                // and so do text and description.
                shareContent.titleUrl = shareInfo.shareUrl + "?classCode=" + classInfo.classCode;
                shareContent.url = shareInfo.shareUrl + "?classCode=" + classInfo.classCode;
                shareContent.title = shareInfo.shareTitle;
                shareContent.text = shareInfo.shareDescription;
                shareContent.description = shareInfo.shareDescription;
            } else {
                shareContent.titleUrl = shareInfo.exceptWechatShareUrl + "?classCode=" + classInfo.classCode;
                shareContent.url = shareInfo.exceptWechatShareUrl + "?classCode=" + classInfo.classCode;
                shareContent.title = shareInfo.exceptWechatShareTitle;
                shareContent.text = shareInfo.exceptWechatShareDescription;
                shareContent.description = shareInfo.exceptWechatShareDescription;
            }
            if (type == 1) {
                // Only the two WeChat routes log an event before sharing.
                BoxLogUtils.logEvent("yq0001");
                shareService.shareToWechat(getActivity(), shareContent, shareListener);
            } else if (type == 2) {
                BoxLogUtils.logEvent("yq0002");
                shareService.shareToWechatMoments(getActivity(), shareContent, shareListener);
            } else if (type == 3) {
                shareService.shareToQQ(getActivity(), shareContent, shareListener);
            } else if (type == 4) {
                // A type outside 1 to 4 builds the content but shares nothing.
                shareService.shareToQZone(getActivity(), shareContent, shareListener);
            }
        }
    }

    public ShareListener shareListener = new ShareListener() {
        @Override
        public void onComplete(Platform plat, int action,
                               HashMap<String, Object> data) {
        }

        @Override
        public void onError(Platform plat, int action, Throwable t) {
        }

        @Override
        public void onCancel(Platform plat, int action) {
        }
    };
}
