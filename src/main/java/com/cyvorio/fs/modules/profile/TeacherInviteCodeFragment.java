/*
 * Fetches an invite code record from the server, shows its code, and shares its title, text and
 * link through ShareService to one of four social targets. Server work runs through the
 * framework's onProcess, onGet and onFail callbacks, which branch on shareRequestId: that flag
 * posts the code, and any other flag fetches the invite record. inviteCodeInfo is the shared
 * state: onGet fills it, and showInviteCode, shareInviteCode and the send request all read it, so
 * nothing can be shared or sent until a fetch has succeeded.
 */
package com.cyvorio.fs.modules.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.FSShareContent;
import com.cyvorio.fs.beans.OnLineTeachInviteCodeInfo;
import com.cyvorio.fs.dialog.base.CyvoRioEditDialog;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.services.config.OnlineConfigService;
import com.cyvorio.fs.widgets.BoxTitleBar;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;
import com.cyvorio.fs.xutils.ToastUtil;
import com.cyvorio.fs.xutils.ViewUtil;

import java.util.HashMap;

public class TeacherInviteCodeFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    private static final String TAG = TeacherInviteCodeFragment.class.getSimpleName();
    @AttachViewId(R.id.tv_invite_code)
    private TextView inviteCodeView;
    @AttachViewId(R.id.ll_top)
    private View topView;
    public ShareService shareService;
    private OnLineTeachInviteCodeInfo inviteCodeInfo;
    private OnlineConfigService configService;
    /**
     * Request flag for the send-invite-code post; onProcess, onGet and onFail treat every other
     * flag as the invite-record fetch.
     */
    int shareRequestId = 1001;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        configService = (OnlineConfigService) getActivity().getSystemService("service_config");
        setAnimationType(AnimType.RIGHT_TO_LEFT);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Sets the title, then restyles the bar; the casts on the following lines need getTitleBar
        // to return a BoxTitleBar, or they throw ClassCastException.
        getTitleBar().setTitle("教师邀请码");
        ((BoxTitleBar)getTitleBar()).setTitleColor(0xff7b4b20);
        ((BoxTitleBar)getTitleBar()).setTitleBackgroundColor(R.color.color_ffc02b);
        ((BoxTitleBar)getTitleBar()).setBackBtnResource(R.drawable.x_back_teacher_invite_code_icon);
        View view = mInflater.inflate(R.layout.fragment_teacher_invite_code, null, false);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Fetched before initViews wires the share buttons, so any click that reaches
        // shareInviteCode finds the service set.
        shareService = (ShareService) getActivity().getSystemService("service_share");
        initViews(view);
        initData();
        loadDefaultData(2);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public BaseObject onProcess(int requestFlag, int loadType, Object... objects) {
        BaseObject baseObject = null;
        if (requestFlag == shareRequestId) {
            Post post = OnlineServices.buildSendInviteCodePost((String) objects[0], "INVITECODE", "", inviteCodeInfo.myCode);
            baseObject = new DataAcquirer<BaseObject>().post(post.url, post.params, new BaseObject());
        } else {
            final String url = OnlineServices.getMyInviteCodeUrl();
            baseObject = new DataAcquirer<OnLineTeachInviteCodeInfo>().get(url, new OnLineTeachInviteCodeInfo());
        }
        return baseObject;
    }

    @Override
    public void onGet(int requestFlag, int loadType, BaseObject baseObject, Object... objects) {
        super.onGet(requestFlag, loadType, baseObject, objects);
        if (requestFlag == shareRequestId) {
            ToastUtil.showShort(getActivity(), "分享成功");
        } else {
            // Any non-send result is taken as the invite record; the cast relies on the fetch
            // branch of onProcess having produced it.
            inviteCodeInfo = (OnLineTeachInviteCodeInfo) baseObject;
            showInviteCode();
        }
    }

    @Override
    public void onFail(int requestFlag, int loadType, BaseObject baseObject, Object... objects) {
        super.onFail(requestFlag, loadType, baseObject, objects);

        // Only a failed send shows a toast; a failed fetch leaves inviteCodeInfo null, so later
        // share taps show the retry toast instead.
        if (requestFlag == shareRequestId) {
            ToastUtil.showShort(getActivity(), "短信发送太频繁");
        }
    }

    private void initViews(View view) {
        ViewUtil.setViewWidthRatio(topView, 664 / 750f, 33 / 37f);
        view.findViewById(R.id.tv_invite_wechat).setOnClickListener(this);
        view.findViewById(R.id.tv_invite_circle_friends).setOnClickListener(this);
        view.findViewById(R.id.tv_invite_qq).setOnClickListener(this);
        view.findViewById(R.id.tv_invite_qq_zone).setOnClickListener(this);

    }


    private void initData() {
    }

    private void showInviteCode() {
        inviteCodeView.setText(inviteCodeInfo.myCode);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Maps the four share buttons to styles 1 to 4 for shareInviteCode: WeChat, WeChat
        // Moments, QQ and QZone.
        switch (v.getId()) {
            case R.id.tv_invite_wechat:
                shareInviteCode(1);
                break;
            case R.id.tv_invite_circle_friends:
                shareInviteCode(2);
                break;
            case R.id.tv_invite_qq:
                shareInviteCode(3);
                break;
            case R.id.tv_invite_qq_zone:
                shareInviteCode(4);
                break;
        }
    }

    public ShareListener shareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
        }

        @Override
        public void onCancel(Platform platform, int action) {
        }
    };

    private void shareInviteCode(int shareStyle) {
        // inviteCodeInfo stays null until a fetch succeeds, so taps before that only show a toast.
        if (null == inviteCodeInfo) {
            ToastUtil.showShort(getActivity(), "获取分享信息失败，请稍后再分享！");
        } else {
            FSShareContent shareContent = new FSShareContent();

            shareContent.title = inviteCodeInfo.shareTitle;
            shareContent.text = inviteCodeInfo.shareContent;
            // Both link fields get the same shareUrl, and both text fields get the same
            // shareContent.
            shareContent.titleUrl = inviteCodeInfo.shareUrl;
            shareContent.url = inviteCodeInfo.shareUrl;
            shareContent.comment = inviteCodeInfo.shareContent;
            // Style values outside 1 to 4 fall through every branch and share nothing.
            if (shareStyle == 1) {
                shareService.shareToWechat(getActivity(), shareContent, shareListener);
            } else if (shareStyle == 2) {
                shareService.shareToWechatMoments(getActivity(), shareContent, shareListener);
            } else if (shareStyle == 3) {
                shareService.shareToQQ(getActivity(), shareContent, shareListener);
            } else if (shareStyle == 4) {
                shareService.shareToQZone(getActivity(), shareContent, shareListener);
            }
        }
    }

    static class CloseDialogClickListener
    implements View.OnClickListener {
        /**
         * Must be assigned before a click; the constructor leaves it null.
         */
        CyvoRioEditDialog dialog;

        CloseDialogClickListener() {
        }

        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            this.dialog.dismiss();
        }
    }

    static class SendInviteCodeClickListener
    implements View.OnClickListener {
        /**
         * Both fields must be set before a click, since the constructor leaves them null and
         * onClick dereferences each.
         */
        CyvoRioEditDialog dialog;
        TeacherInviteCodeFragment fragment;

        SendInviteCodeClickListener() {
        }

        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            // The clicked view's tag carries the value the send request posts; it becomes
            // objects[0] for the send branch of onProcess.
            String tag = (String)view.getTag();
            if (!TextUtils.isEmpty(tag)) {
                this.fragment.loadData(this.fragment.shareRequestId, 2, tag);
            }
            // Dismisses even when the tag is empty, so an empty tag closes the dialog without
            // sending.
            this.dialog.dismiss();
        }
    }
}
