/*
 * Lets a signed-in user pick a role (1 teacher, 2 student, 3 parent), pre-selecting the role
 * passed in the arguments, and posts the choice as a change-identity request through the loader.
 * When the request completes, the role is stored locally and the user either sees a role-specific
 * success screen or, when opened with the "result last" flag, a role-change notification is sent
 * instead; the fragment then finishes. Clicks update selectedRole and the highlight state, and the
 * confirm button reads selectedRole to decide what to do.
 */
package com.cyvorio.fs.modules.login;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.fs.R;
import com.cyvorio.fs.dialog.base.CyvoRioDialog;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.main.MainClassesFragment;
import com.cyvorio.fs.modules.main.MainMessageListFragment;
import com.cyvorio.fs.modules.main.MainProfileFragment;
import com.cyvorio.fs.modules.profile.SettingUserInfoFragment;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.ActionUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;
import com.cyvorio.fs.xutils.Utils;

public class LoginChooseIdentityFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    @AttachViewId(R.id.rl_teacher)
    RelativeLayout teacherLayout;
    @AttachViewId(R.id.rl_parent)
    RelativeLayout parentLayout;
    @AttachViewId(R.id.rl_student)
    RelativeLayout studentLayout;
    @AttachViewId(R.id.tv_ok)
    TextView okView;

    /**
     * Stays 0 until a role is chosen or pre-selected; with 0 the confirm button's inner switch
     * matches no case and does nothing.
     */
    private int selectedRole;
    private boolean isResultLast = false;
    /**
     * Role from the arguments, defaulting to 0, in which case nothing is pre-selected.
     */
    private int lastRole = 0; // 上次选择结果

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setAnimationType(AnimType.RIGHT_TO_LEFT);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("");
        return View.inflate(getActivity(), R.layout.layout_choose_id, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (getArguments() != null) {
            // When true, the screen is acting as a role switcher for an existing user rather than
            // part of first login, which changes both the confirm flow and what happens after the
            // request.
            isResultLast = getArguments().getBoolean("key_is_result_last");
            lastRole = getArguments().getInt("key_is_result_last_role", 0);
        }
        teacherLayout.setOnClickListener(this);
        parentLayout.setOnClickListener(this);
        studentLayout.setOnClickListener(this);
        okView.setOnClickListener(this);
        // 如果之前选过，默认选中身份
        switch (lastRole) {
            // Mirrors the matching click branch below so a preset role leaves the screen in the
            // same state as a tap would, including enabling the confirm button.
            case 1:
                selectedRole = 1;
                teacherLayout.setSelected(true);
                studentLayout.setSelected(false);
                parentLayout.setSelected(false);
                okView.setEnabled(true);
                okView.setBackgroundColor(0xffffc02b);
                break;
            case 2:
                selectedRole = 2;
                teacherLayout.setSelected(false);
                studentLayout.setSelected(true);
                parentLayout.setSelected(false);
                okView.setEnabled(true);
                okView.setBackgroundColor(0xffffc02b);
                break;
            case 3:
                selectedRole = 3;
                teacherLayout.setSelected(false);
                studentLayout.setSelected(false);
                parentLayout.setSelected(true);
                okView.setEnabled(true);
                okView.setBackgroundColor(0xffffc02b);
                break;
        }
    }

    @Override
    public BaseObject onProcess(int actionType, int loaderType, Object... params) {
        Post post = OnlineServices.buildChangeIdentityPost((int) params[0]);
        DataAcquirer<BaseObject> getter = new DataAcquirer<BaseObject>();
        BaseObject object = getter.post(post.url, post.params, new BaseObject());
        return object;
    }

    @Override
    public void onGet(int action, int loadType, BaseObject object, Object... params) {
        super.onGet(action, loadType, object, params);
        // Saves the role locally once the request returns; the same params[0] then chooses between
        // the teacher screen (1) and the shared student/parent screen (2 or 3).
        Utils.setUserType((int) params[0]);
        if (isResultLast) {
            ActionUtils.notifyUserRoleChange(this);
        } else {
            if ((int) params[0] == 1) {
                showFragment(newFragment(getActivity(), LoginTeacherSuccessFragment.class));
            } else {
                showFragment(newFragment(getActivity(), LoginStudentParentSuccessFragment.class));
            }
        }
        // Finishes in both branches, so this screen is closed after the success screen is shown or
        // the change is announced.
        finish();
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // The four main and profile screens listed here are returned to the framework as this
        // fragment's related fragments.
        return new Class[]{MainProfileFragment.class, SettingUserInfoFragment.class, MainMessageListFragment.class, MainClassesFragment.class};
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_teacher:
                selectedRole = 1;
                teacherLayout.setSelected(true);
                studentLayout.setSelected(false);
                parentLayout.setSelected(false);
                okView.setEnabled(true);
                okView.setBackgroundColor(0xffffc02b);
                break;
            case R.id.rl_student:
                selectedRole = 2;
                teacherLayout.setSelected(false);
                studentLayout.setSelected(true);
                parentLayout.setSelected(false);
                okView.setEnabled(true);
                okView.setBackgroundColor(0xffffc02b);
                break;
            case R.id.rl_parent:
                selectedRole = 3;
                teacherLayout.setSelected(false);
                studentLayout.setSelected(false);
                parentLayout.setSelected(true);
                okView.setEnabled(true);
                okView.setBackgroundColor(0xffffc02b);
                break;
            case R.id.tv_ok:
                switch (selectedRole) {
                    case 1:
                        // Switching an existing user to teacher asks for confirmation first; the
                        // request is sent only from the dialog's OK button, and cancel just
                        // dismisses it.
                        if (isResultLast) {
                            final CyvoRioDialog dialog = (CyvoRioDialog) FrameDialog.newDialog(getActivity(), CyvoRioDialog.class, 25, null);
                            dialog.setTitleText("切换教师身份将无法切换回家长/学生身份哦～");
                            dialog.setShowClose(false);
                            dialog.setCancelButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setOkButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadDefaultData(1, selectedRole);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show(LoginChooseIdentityFragment.this); // 显示dialog
                        } else {
                            loadDefaultData(1, selectedRole);
                        }
                        break;
                    case 2:
                    // Student and parent, like teacher on first login, are sent straight away with
                    // no confirmation.
                    case 3:
                        loadDefaultData(1, selectedRole);
                        break;
                }


                break;
        }
    }
}
