/*
 * Lets the user set one class member's permission to one of three rows: normal, teacher, or
 * transfer of the class to that member. launch puts the member in the arguments bundle under
 * "address_member_info" and stores the listener, and onViewCreatedImpl reads the member back and
 * marks the row that matches its roleType. Clicks set roleType, sometimes after a confirmation
 * dialog, and call loadData with TYPE_CHANGE_ROLE or TYPE_TRANSFER, the same constants that
 * onProcess and onGet branch on. onProcess posts the switch-role or turn-out request; onGet moves
 * the selection, writes roleType into memberInfo, tells the listener and sends a class-address
 * refresh, while onFail shows the error text.
 */
package com.cyvorio.fs.modules.grade;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassAddressInfo;
import com.cyvorio.fs.dialog.base.CyvoRioDialog;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.ActionUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;
import com.cyvorio.fs.xutils.Utils;

public class MemberLimitFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.rl_normal)
    private View normalContainer;

    @AttachViewId(R.id.iv_normal)
    private View normalIcon;

    @AttachViewId(R.id.rl_teacher)
    private View teacherContainer;

    @AttachViewId(R.id.iv_teacher)
    private View teacherIcon;

    @AttachViewId(R.id.rl_change)
    private View changeContainer;

    @AttachViewId(R.id.iv_change)
    private View changeIcon;

    /**
     * The member being edited, read from the arguments in onViewCreatedImpl; onGet overwrites its
     * roleType after each successful request.
     */
    private ClassAddressInfo.AddressMemberInfo memberInfo;

    public static int TYPE_CHANGE_ROLE = 1;
    public static int TYPE_TRANSFER = 2;

    /**
     * Role requested by the last confirmed click: 1 or 3 from the role rows, 99 from the transfer
     * dialog. It is set before loadData so that onProcess can send it and onGet can apply it.
     */
    private int roleType;

    private OnLimitChange limitChangeListener;

    /**
     * The screen relies on this path to open: it supplies the argument bundle that
     * onViewCreatedImpl reads without a null check, and the listener that onGet calls.
     */
    public static void launch(BaseUIFragment fragment, ClassAddressInfo.AddressMemberInfo memberInfo,
            OnLimitChange limitChange) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("address_member_info", memberInfo);
        MemberLimitFragment memberLimitFragment = newFragment(fragment.getActivity(),
                MemberLimitFragment.class);
        memberLimitFragment.setArguments(bundle);
        memberLimitFragment.setOnLimitChange(limitChange);
        fragment.showFragment(memberLimitFragment);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{ClasseAddressFragment.class, ClasseSettingFragment.class};
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_member_limit, null);
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getTitleBar().setTitle("班级内权限");
        memberInfo = (ClassAddressInfo.AddressMemberInfo) getArguments().getSerializable("address_member_info");

        // Exactly one icon starts marked: roleType 1 selects the normal row, 3 the teacher row,
        // and any other value, such as 99, the change row.
        if (memberInfo.roleType == 1) {
            normalIcon.setSelected(true);
        } else if (memberInfo.roleType == 3) {
            teacherIcon.setSelected(true);
        } else {
            changeIcon.setSelected(true);
        }

        normalContainer.setOnClickListener(clickListener);
        teacherContainer.setOnClickListener(clickListener);
        changeContainer.setOnClickListener(clickListener);
    }

    @Override
    public BaseObject onProcess(int type, int flag, Object... param) {
        if (type == TYPE_CHANGE_ROLE) {
            // classId becomes a string by concatenation; roleType carries the value the click set
            // just before loadData.
            Post post = OnlineServices.buildSwitchRoleTypePost(memberInfo.classId + "", memberInfo.userId, roleType);
            return new DataAcquirer<BaseObject>().post(post.url, post.params, new BaseObject());
        } else {
            Post post = OnlineServices.buildTurnOutClassPost(memberInfo.classId + "", memberInfo.userId);
            return new DataAcquirer<BaseObject>().post(post.url, post.params, new BaseObject());
        }
    }

    @Override
    public void onGet(int type, int flag, BaseObject data, Object... param) {
        super.onGet(type, flag, data, param);
        // The selection follows the local roleType, not anything in the response: 1 selects the
        // normal icon, any other value the teacher icon, and a transfer selects the change icon.
        if (type == TYPE_CHANGE_ROLE) {
            if (roleType == 1) {
                selectRole(normalIcon);
            } else {
                selectRole(teacherIcon);
            }
        } else {
            selectRole(changeIcon);
        }
        // After a transfer, roleType is the 99 set by the dialog, so the member is stored and
        // reported as the class's admin.
        memberInfo.roleType = roleType;
        // A listener must have been set by launch or setOnLimitChange; it receives the new role,
        // for example 3 after a promotion.
        limitChangeListener.onLimitChange(roleType);
        ActionUtils.notifyClassAddressRefresh(this);
    }

    @Override
    public void onFail(int type, int flag, BaseObject result, Object... param) {
        // showContent restores the content view before the dialog shows the server's error
        // description. Neither the selection nor memberInfo changes, so the previous role stays
        // marked.
        showContent();
        showErrorDialog(result.getErrorDescription());
    }

    /**
     * Clearing all three first keeps exactly one row marked, whatever was selected before.
     */
    private void selectRole(View selectView) {
        normalIcon.setSelected(false);
        teacherIcon.setSelected(false);
        changeIcon.setSelected(false);
        selectView.setSelected(true);
    }

    /**
     * 征对非教师或非任课老师的弹框
     */
    private void showErrorDialog(String message) {
        final CyvoRioDialog cyvoRioDialog = (CyvoRioDialog) FrameDialog.newDialog(getActivity(), CyvoRioDialog.class,
                25, null);
        cyvoRioDialog.setTitleText(message);
        cyvoRioDialog.setShowClose(false);
        cyvoRioDialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                cyvoRioDialog.dismiss();
            }
        });
        cyvoRioDialog.show((BaseUIFragment) null);
    }

    /**
     * 确认升级为任课老师弹框
     */
    private void showConfirmTeacherDialog() {
        final CyvoRioDialog cyvoRioDialog = (CyvoRioDialog) FrameDialog.newDialog(getActivity(), CyvoRioDialog.class,
                25, null);
        cyvoRioDialog.setTitleText("确认更改为任课老师吗？");
        cyvoRioDialog.setSubTitleText("适用于其他学科或搭班老师，更\n改后他将拥有与您相同的发言权限");
        cyvoRioDialog.setShowClose(false);
        cyvoRioDialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                cyvoRioDialog.dismiss();
            }
        });
        cyvoRioDialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // roleType is set before loadData, so onProcess sends 3 and onGet then selects the
                // teacher icon.
                roleType = 3;
                loadData(TYPE_CHANGE_ROLE, 2);
                cyvoRioDialog.dismiss();
            }
        });
        cyvoRioDialog.show((BaseUIFragment) null);
    }

    /**
     * 确认转让此班弹框
     */
    private void showTransferDialog() {
        final CyvoRioDialog cyvoRioDialog = (CyvoRioDialog) FrameDialog.newDialog(getActivity(), CyvoRioDialog.class,
                25, null);
        cyvoRioDialog.setTitleText("确定要转让此班吗？");
        cyvoRioDialog.setSubTitleText("转让后您的管理员权限将自动更改为“任课教师");
        cyvoRioDialog.setShowClose(false);
        cyvoRioDialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                cyvoRioDialog.dismiss();
            }
        });
        cyvoRioDialog.setOkButton("确认转让", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The member becomes the class's admin (99), which onGet then writes back and
                // reports to the listener.
                roleType = 99;
                loadData(TYPE_TRANSFER, 2);
                cyvoRioDialog.dismiss();
            }
        });
        cyvoRioDialog.show((BaseUIFragment) null);
    }

    public void setOnLimitChange(OnLimitChange limitChange) {
        limitChangeListener = limitChange;
    }

    public interface OnLimitChange {
        void onLimitChange(int limit);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Tapping the row that is already selected does nothing, so no repeat request is sent.
            switch (v.getId()) {
            case R.id.rl_normal:
                if (!normalIcon.isSelected()) {
                    // Moving a member to normal needs no confirmation and no userType check, so
                    // the request starts at once.
                    roleType = 1;
                    loadData(TYPE_CHANGE_ROLE, 2);
                }
                break;
            case R.id.rl_teacher:
                if (!teacherIcon.isSelected()) {
                    // Promotion to teacher and transfer both require the member's userType to pass
                    // Utils.isValueOne; otherwise only an error dialog is shown.
                    if (Utils.isValueOne(memberInfo.userType)) {
                        showConfirmTeacherDialog();
                    } else {
                        showErrorDialog("用户不是教师角色");
                    }
                }
                break;
            case R.id.rl_change:
                if (!changeIcon.isSelected()) {
                    if (Utils.isValueOne(memberInfo.userType)) {
                        showTransferDialog();
                    } else {
                        showErrorDialog("该用户不是任课教师，无法转让");
                    }
                }
                break;
            default:
                break;
            }
        }
    };
}
