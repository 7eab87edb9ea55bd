/*
 * Shows the signed-in user's profile page. The header is first filled from the locally stored
 * login user, then the server profile is fetched and the page is redrawn from it. Requests are
 * keyed by action codes: onProcess builds and runs the request for each code, and onGet applies
 * the result, so every code passed to loadData needs a case in both. Teacher accounts chain
 * requests: a profile load triggers the rest-schedule load (1004), and a schedule edit posts 1005
 * and then reloads 1004. Automatic and manual version checks share one listener, which toggles the
 * new-version red dot.
 */
package com.cyvorio.fs.modules.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.CircleHintView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.fs.App;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.OnLineUserItemInfo;
import com.cyvorio.fs.beans.OnlineLoginInfo;
import com.cyvorio.fs.beans.OnlineRestInfo;
import com.cyvorio.fs.beans.OnlineVersion;
import com.cyvorio.fs.dialog.base.CyvoRioDialog;
import com.cyvorio.fs.dialog.base.CyvoRioEditDialog;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.login.service.LogoutListener;
import com.cyvorio.fs.modules.profile.FeedBackFragment;
import com.cyvorio.fs.modules.profile.SettingUserInfoFragment;
import com.cyvorio.fs.modules.profile.SettingWorkTimeFragment;
import com.cyvorio.fs.modules.profile.TeacherInviteCodeFragment;
import com.cyvorio.fs.services.redPoint.RedPointService;
import com.cyvorio.fs.services.upgrade.CheckVersionListener;
import com.cyvorio.fs.services.upgrade.UpdateService;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;
import com.cyvorio.fs.xutils.ToastUtil;
import com.cyvorio.fs.xutils.Utils;

/**
 * 个人中心
 */
public class MainProfileFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    private static final String TAG = MainProfileFragment.class.getSimpleName();

    // 顶部用户信息部分-start
    @AttachViewId(R.id.rl_top)
    private View topLayout;
    @AttachViewId(R.id.iv_user_face)
    private ImageView userFace;
    @AttachViewId(R.id.tv_user_name)
    private TextView userNameView;
    @AttachViewId(R.id.tv_user_role)
    private TextView userRoleView;
    @AttachViewId(R.id.tv_school_name)
    private TextView schoolNameView;
    // 顶部用户信息部分-end

    // 反馈意见
    @AttachViewId(R.id.rl_feed_back)
    private View feedBackView;

    // 版本信息
    @AttachViewId(R.id.tv_version_code)
    private TextView versionCodeView;

    // 日程设置
    @AttachViewId(R.id.rl_setting_work_time)
    private View settingWorkTimeView;
    /**
     * Set from the 1004 result: it shows the enabled label when daily rest or holiday rest is on,
     * and is empty otherwise.
     */
    @AttachViewId(R.id.tv_teacher_rest_status)
    private TextView teacherRestStatusView;

    // 我的邀请码
    @AttachViewId(R.id.rl_teacher_invite_code)
    private View teacherInviteCodeView;

    // 填写邀请码
    @AttachViewId(R.id.rl_invite_code_bd)
    private View inviteCodeBdView;
    /**
     * Toggled opposite to inviteCodeBdArrow in showUserInfo: the text shows the bound teacher code
     * once isInvited is true, and the arrow shows while it is false.
     */
    @AttachViewId(R.id.tv_invite_code_bd)
    private TextView inviteCodeBdText;
    @AttachViewId(R.id.iv_invite_code_bd_arrow)
    private View inviteCodeBdArrow;

    // 版本更新
    @AttachViewId(R.id.rl_updata_version)
    private View updateVersionView;

    // 退出登录
    @AttachViewId(R.id.rl_exit_login)
    private View exitLoginView;

    // 用户服务端信息
    private OnLineUserItemInfo userInfo;

    // 教师休息时间信息
    private OnlineRestInfo restInfo;

    // 立即更新-检查新版本
    @SystemService("cn.cyvorio.rc.parent_update")
    private UpdateService updateService;

    // 新版本提示小红点
    @AttachViewId(R.id.chv_new_version_redpoint)
    private CircleHintView newVersionRedPoint;

    // 红点服务
    @SystemService("com.cyvorio.redpoint")
    private RedPointService redPointService;

    // 是否是手动检查新版本
    private boolean isManualCheck;

    /**
     * Turns off sliding, picks title style 1 and drops the open animation before any view exists.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        setAnimationType(AnimType.ANIM_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflating with a null root means the root element's layout params are not resolved
        // against a parent here.
        return mInflater.inflate(R.layout.fragment_main_profile, null, false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        initView();
        // Fills the header from cached login data so the page is not blank while the 1001 request
        // is in flight; showUserInfo later overwrites the same views.
        showLocalUserInfo();
        loadData(1001, 2);
    }

    /**
     * Only the schedule update (1005) gets the base pre-action handling; profile loads, invite
     * binding, password setting and rest-info loads skip it.
     */
    @Override
    public void onPreAction(int action, int loadType) {
        if (action == 1005) {
            super.onPreAction(action, loadType);
        }
    }

    /**
     * Arguments arrive in objects in the order given to loadData, and each case casts them to
     * fixed types, so callers must pass matching values or the cast throws ClassCastException.
     */
    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        BaseObject baseObject;
        switch (action) {
            case 1001:
                String url = OnlineServices.getUserInfoUrl();
                baseObject = new DataAcquirer<OnLineUserItemInfo>().get(url,
                        new OnLineUserItemInfo());
                break;
            case 1002:
                // The invite code text, already trimmed by showInviteCodeDialog.
                String code = (String) objects[0];
                Post post = OnlineServices.buildBindInviteCodePost(code);
                baseObject = new DataAcquirer<BaseObject>().post(post.url, null, post.params,
                        new BaseObject());
                break;
            case 1003:
                // The new password; showSetPasswordDialog only sends values of 6 to 20 characters.
                String password = (String) objects[0];
                post = OnlineServices.buildPasswordSetPost(password);
                baseObject = new DataAcquirer<OnlineLoginInfo>().post(post.url, post.params,
                        new OnlineLoginInfo());
                break;
            case 1004:
                url = OnlineServices.getTeacherRestInfoUrl();
                baseObject = new DataAcquirer<OnlineRestInfo>().get(url, new OnlineRestInfo());
                break;
            case 1005:
                // Order must match the change listener in onClick: rest flag (int), holiday-rest
                // flag (int), rest date (String), rest time (String).
                post = OnlineServices.buildRestUpdatePost((int) objects[0],
                        (int) objects[1],
                        (String) objects[2],
                        (String) objects[3]);
                baseObject = new DataAcquirer<BaseObject>().post(post.url, post.params,
                        new BaseObject());
                break;
            default:
                // Codes not handled here fall through to the base fragment.
                baseObject = super.onProcess(action, type, objects);
                break;
        }
        return baseObject;
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... objects) {
        super.onGet(action, type, result, objects);
        switch (action) {
            case 1001:
                // Replaces the cached profile; the invite-code click handler reads this field, so
                // that row does nothing until the first result arrives.
                userInfo = (OnLineUserItemInfo) result;
                showUserInfo();

                // 用户信息获取成功-立即检查是否有新版本
                if (updateService != null) {
                    // Automatic check (first argument true) after each successful profile load;
                    // this path leaves isManualCheck unchanged.
                    updateService.checkVersion(true, versionCheckListener);
                }
                break;
            case 1002:
                // Reloads the profile so isInvited and teacherCode refresh the invite row.
                loadData(1001, 2);
                ToastUtil.showShort(getContext(), "填写成功");
                break;
            case 1003:
                OnlineLoginInfo loginInfo = (OnlineLoginInfo) result;
                // Stores the new token first and then marks the password as set, so the next exit
                // tap opens the logout dialog directly; the logout prompt follows at once.
                Utils.setToken(loginInfo.userItem.token);
                Utils.setHasInitPassword(1);
                showLogoutDialog();
                break;
            case 1004:
                restInfo = (OnlineRestInfo) result;
                if (!TextUtils.isEmpty(restInfo.data)) {
                    // Cached per user, e.g. user id 42 gives key "restInfoJson42"; an empty data
                    // field leaves any earlier cached value in place.
                    AppPreferences.setStringValue("restInfoJson" + Utils.getUserId(), restInfo.data);
                }

                // 1004 is only requested from the teacher branch of showUserInfo and after a 1005
                // success, so the row is shown again for those cases.
                settingWorkTimeView.setVisibility(View.VISIBLE);
                // Either flag at 1 counts, e.g. restSet 0 and holidayRest 1 still shows the
                // enabled label.
                if(restInfo.restSet == 1 || restInfo.holidayRest == 1) {
                    teacherRestStatusView.setText("已开启");
                } else {
                    teacherRestStatusView.setText("");
                }
                break;
            case 1005:
                // Refetches the rest info so the status label reflects the saved schedule.
                loadData(1004, 2);
                break;
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject result, Object... objects) {
        // A failed schedule update gets no base failure handling and no reload, so the status
        // label keeps its previous value.
        if (action != 1005) {
            super.onFail(action, type, result, objects);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        // Both a profile change and a role change trigger the same full reload, because userType
        // decides which branch showUserInfo takes.
        if ("friend_params_userinfo_change".equals(action)) {
            loadData(1001, 2);
        } else if ("friend_params_user_role_change".equals(action)) {
            loadData(1001, 2);
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Version label is "v" followed by the app's version name.
        versionCodeView.setText("v" + App.getVersionName());

        // 新版本监听
        updateService.getObserver().addListener(versionCheckListener);

        // 小红点
        newVersionRedPoint.setColor(getResources().getColor(R.color.color_fe6174));

        // 点击事件
        topLayout.setOnClickListener(this);
        userFace.setOnClickListener(this);
        feedBackView.setOnClickListener(this);
        teacherInviteCodeView.setOnClickListener(this);
        inviteCodeBdView.setOnClickListener(this);
        updateVersionView.setOnClickListener(this);
        // settingWorkTimeView is not wired here; it gets its listener only in the teacher branch
        // of showUserInfo.
        exitLoginView.setOnClickListener(this);
    }

    /**
     * 展示用户本地信息
     */
    private void showLocalUserInfo() {
        // With no stored login user the header keeps its layout defaults until the 1001 result
        // arrives.
        if(Utils.getLoginUser() == null) {
            return;
        }

        // Cleared because the school name is only filled from the server profile in showUserInfo.
        schoolNameView.setText("");
        if (TextUtils.isEmpty(Utils.getLoginUser().name)) {
            userNameView.setText("姓名未设置");
        } else {
            userNameView.setText(Utils.getLoginUser().name);
        }

        // Roles 0 to 3 each pick an avatar placeholder and a role label; any other value leaves
        // the avatar and visibilities untouched. Only the teacher (1) shows the school name and
        // both invite-code rows. Roles 2 and 3 hide the schedule row, while 0 and 1 leave it in
        // its layout state until server data arrives.
        switch (Utils.getLoginUser().userType) {
            case 0:
                ImageFetcher.getInstance().loadImage(Utils.getLoginUser().headUrl, new RoundDisplayer(userFace), R.drawable.user_default_student_icon);
                userRoleView.setText("");
                schoolNameView.setVisibility(View.GONE);

                teacherInviteCodeView.setVisibility(View.GONE);

                // 填写邀请码
                inviteCodeBdView.setVisibility(View.GONE);

                break;
            case 1:
                ImageFetcher.getInstance().loadImage(Utils.getLoginUser().headUrl, new RoundDisplayer(userFace), R.drawable.user_default_teacher_icon);
                userRoleView.setText(" ( 教师 )");
                schoolNameView.setVisibility(View.VISIBLE);

                teacherInviteCodeView.setVisibility(View.VISIBLE);

                // 填写邀请码
                inviteCodeBdView.setVisibility(View.VISIBLE);

                break;
            case 2:
                ImageFetcher.getInstance().loadImage(Utils.getLoginUser().headUrl, new RoundDisplayer(userFace), R.drawable.user_default_student_icon);
                userRoleView.setText(" ( 学生 )");
                schoolNameView.setVisibility(View.GONE);

                teacherInviteCodeView.setVisibility(View.GONE);

                // 填写邀请码
                inviteCodeBdView.setVisibility(View.GONE);

                settingWorkTimeView.setVisibility(View.GONE);
                break;
            case 3:
                ImageFetcher.getInstance().loadImage(Utils.getLoginUser().headUrl, new RoundDisplayer(userFace), R.drawable.user_default_parent_icon);
                userRoleView.setText(" (家长 )");
                schoolNameView.setVisibility(View.GONE);

                teacherInviteCodeView.setVisibility(View.GONE);

                // 填写邀请码
                inviteCodeBdView.setVisibility(View.GONE);

                settingWorkTimeView.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * 请求接口成功后, 展示个人信息
     */
    private void showUserInfo() {
        // Guards the call from onGet in case the result is null.
        if (userInfo == null) {
            return;
        }

        // The server userType wins over the local one. Only the teacher case wires and shows the
        // schedule row and requests 1004; every other role hides it. The invite rows are not
        // touched here, so they keep the visibility that showLocalUserInfo set from the local
        // role.
        switch (userInfo.userType) {
            case 0:
                ImageFetcher.getInstance().loadImage(userInfo.headUrl, new RoundDisplayer(userFace), R.drawable.user_default_student_icon);
                userRoleView.setText("");
                schoolNameView.setVisibility(View.GONE);

                // 日程设置
                settingWorkTimeView.setVisibility(View.GONE);
                break;
            case 1:
                ImageFetcher.getInstance().loadImage(userInfo.headUrl, new RoundDisplayer(userFace), R.drawable.user_default_teacher_icon);
                userRoleView.setText(" ( 教师 )");
                schoolNameView.setVisibility(View.VISIBLE);

                // 日程设置
                settingWorkTimeView.setVisibility(View.VISIBLE);
                settingWorkTimeView.setOnClickListener(this);
                // Each teacher profile load, including reloads after invite binding or a friends
                // change, refetches the rest info.
                loadData(1004, 2);
                break;
            case 2:
                ImageFetcher.getInstance().loadImage(userInfo.headUrl, new RoundDisplayer(userFace), R.drawable.user_default_student_icon);
                userRoleView.setText(" ( 学生 )");
                schoolNameView.setVisibility(View.GONE);

                // 日程设置
                settingWorkTimeView.setVisibility(View.GONE);

                break;
            case 3:
                ImageFetcher.getInstance().loadImage(userInfo.headUrl, new RoundDisplayer(userFace), R.drawable.user_default_parent_icon);
                userRoleView.setText(" ( 家长 )");
                schoolNameView.setVisibility(View.GONE);

                // 日程设置
                settingWorkTimeView.setVisibility(View.GONE);

                break;
        }

        // An empty school name shows a placeholder instead of a blank field.
        if (TextUtils.isEmpty(userInfo.schoolName)) {
            schoolNameView.setText("未选择学校");
        } else {
            schoolNameView.setText(userInfo.schoolName);
        }
        if (TextUtils.isEmpty(userInfo.name)) {
            userNameView.setText("姓名未设置");
        } else {
            userNameView.setText(userInfo.name);
        }

        // 填写邀请码
        if (userInfo.isInvited) {
            inviteCodeBdArrow.setVisibility(View.GONE);
            inviteCodeBdText.setVisibility(View.VISIBLE);
            inviteCodeBdText.setText(userInfo.teacherCode);
        } else {
            inviteCodeBdArrow.setVisibility(View.VISIBLE);
            inviteCodeBdText.setVisibility(View.GONE);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO SDK before handling it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_top:
            case R.id.iv_user_face:
                // 设置用户个人信息
                SettingUserInfoFragment settingUserInfoFragment = BaseUIFragment.newFragment(getContext(),
                        SettingUserInfoFragment.class);
                settingUserInfoFragment.setArguments(new Bundle());
                showFragment(settingUserInfoFragment);
                break;
            case R.id.rl_setting_work_time:
                // 日程设置
                SettingWorkTimeFragment settingWorkTimeFragment = BaseUIFragment.newFragment(getContext(),
                        SettingWorkTimeFragment.class);
                settingWorkTimeFragment.setArguments(new Bundle());
                // Edits made in the schedule page come back through this listener and are posted
                // as 1005; a success then reloads 1004.
                settingWorkTimeFragment.setChangeListener(new SettingWorkTimeFragment.OnRestInfoChangeListener() {
                    @Override
                    public void onRestInfoChanged(int rest, int holidayRest, String restDate, String
                            restTime) {
                        loadData(1005, 2, rest,
                                holidayRest, restDate, restTime
                        );
                    }
                });
                showFragment(settingWorkTimeFragment);
                break;
            case R.id.rl_teacher_invite_code:
                // 展示教师邀请码
                TeacherInviteCodeFragment teacherInviteCodeFragment = BaseUIFragment.newFragment(getContext(), TeacherInviteCodeFragment.class);
                teacherInviteCodeFragment.setArguments(new Bundle());
                showFragment(teacherInviteCodeFragment);
                break;
            case R.id.rl_feed_back:
                // 意见反馈
                FeedBackFragment feedBackFragment = BaseUIFragment.newFragment(getContext(),
                        FeedBackFragment.class);
                feedBackFragment.setArguments(new Bundle());
                showFragment(feedBackFragment);
                break;
            case R.id.rl_invite_code_bd:
                // 填写邀请码
                if (userInfo != null) {
                    if (userInfo.isInvited) {
                        ToastUtils.showLongToast(getContext(), "您已填写过培训师ID:" + userInfo.teacherCode);
                    } else {
                        showInviteCodeDialog();
                    }
                }
                break;
            case R.id.rl_updata_version:
                checkVersion();
                break;
            case R.id.rl_exit_login:
                // Accounts without a password must set one first; a successful 1003 then opens the
                // logout dialog.
                if (Utils.getLoginUser().hasInitPassword) {
                    showLogoutDialog();
                } else {
                    showSetPasswordDialog();
                }
                break;
        }
    }

    /**
     * 检查版本
     */
    private void checkVersion() {
        // Makes onCheckResult toast when no newer version is found.
        isManualCheck = true;
        // Fetched by the same key as the updateService field, and it shadows that field within
        // this method.
        UpdateService updateService = (UpdateService) getSystemService("cn.cyvorio.rc.parent_update");
        // The loading view is cleared by showContent in whichever listener callback fires.
        getLoadingView().showLoading("检查版本中...");
        updateService.checkVersion(false, versionCheckListener);
    }

    /**
     * 自定义退出dialog
     */
    public void showLogoutDialog() {
        final CyvoRioDialog dialog = (CyvoRioDialog) FrameDialog.newDialog(getActivity(), CyvoRioDialog.class, 25, null);
        dialog.setTitleText("退出当前账号?");
        dialog.setShowClose(false);
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        dialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Logs out with no listener and then dismisses the prompt.
                Utils.logout((LogoutListener) null);
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    /**
     * 设置密码dialog
     */
    public void showSetPasswordDialog() {
        final CyvoRioEditDialog dialog = (CyvoRioEditDialog) FrameDialog.newDialog(getActivity(), CyvoRioEditDialog.class, 25, null);
        dialog.setTitleText("给您的账号设置一个账号密码");
        dialog.setHint("设置账号密码");
        dialog.setMaxLength(20);
        dialog.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        dialog.setOkButton("设置", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The clicked view's tag is treated as the entered text; empty input does nothing
                // and the dialog stays open.
                String data = (String) v.getTag();
                if (!TextUtils.isEmpty(data)) {
                    // E.g. "abc12" (5 chars) shows the length toast and keeps the dialog open;
                    // "abc123" sends 1003 and dismisses it. The upper limit of 20 comes from
                    // setMaxLength.
                    if (data.length() < 6) {
                        ToastUtil.showShort(getActivity(), "密码长度限制为6-20位");
                    } else {
                        loadData(1003, 2, data);
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show(this);
    }

    /**
     * 输入培训师ID dialog
     */
    public void showInviteCodeDialog() {
        final CyvoRioEditDialog dialog = (CyvoRioEditDialog) FrameDialog.newDialog(getActivity(), CyvoRioEditDialog.class, 25, null);
        dialog.setTitleText("填写培训师ID");
        dialog.setHint("请输入培训师ID");
        dialog.setMaxLength(8);
        // Phone-style keypad with at most 8 characters.
        dialog.setInputType(InputType.TYPE_CLASS_PHONE);
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        dialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                String data = (String) v.getTag();
                if (!TextUtils.isEmpty(data)) {
                    // Non-empty input is trimmed and sent as 1002; empty input shows a toast and
                    // the dialog stays open.
                    loadData(1002, 2, data.trim());
                    dialog.dismiss();
                } else {
                    ToastUtil.showShort(getContext(), "输入为空, 请重新输入");
                }
            }
        });
        dialog.show(this);
    }

    /**
     * 检查新版本监听器
     */
    private CheckVersionListener versionCheckListener = new CheckVersionListener() {
        @Override
        public void onVersionFound(boolean success, OnlineVersion result) {
            // Both callbacks post to the UI thread through UiThreadHandler before touching views.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Clears the loading view shown by a manual checkVersion.
                    showContent();

                    // 有新版本展示小红点
                    newVersionRedPoint.setVisibility(View.VISIBLE);
                    // Adds red-point node 401, the same node that onCheckResult removes.
                    redPointService.addNode(401, 4);
                }
            });
        }

        @Override
        public void onCheckResult(boolean success, int code) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showContent();

                    // 无新版本隐藏小红点
                    newVersionRedPoint.setVisibility(View.GONE);
                    redPointService.removeNode(401);

                    // Only the manual check path reports "already latest"; an automatic check
                    // stays silent unless the flag was set.
                    if (isManualCheck) {
                        ToastUtils.showToast(getActivity(), "当前已是最新版本");
                    }
                }
            });
        }
    };
}
