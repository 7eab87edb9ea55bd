/*
 * Bottom dialog offering to create or join a class; the create option is shown only to users whose
 * login userType is 1. Creating a class requires a user name, so a user without one first gets
 * LoginSetNameFragment, and a successful name save opens the same create flow. Both flows end in a
 * callback that opens the class detail page and only then dismisses this dialog. The dialog
 * therefore stays open while the user is in the create or join screen.
 */
package com.cyvorio.fs.modules.grade.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassInfo;
import com.cyvorio.fs.beans.HomeClassFeedInfo;
import com.cyvorio.fs.modules.grade.ClassDetailFragment;
import com.cyvorio.fs.modules.grade.ICreateClassSuccessCallback;
import com.cyvorio.fs.modules.grade.IJoinClassSuccessCallback;
import com.cyvorio.fs.modules.login.LoginSetNameFragment;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.Utils;

/**
 * 类说明: 创建或加入班级
 */
@SuppressLint("SimpleDateFormat")
public class JoinOrCreateClassDialog extends FrameDialog {
    public BaseUIFragment fragment;
    public HomeClassFeedInfo classFeed;

    private TextView createView;
    private TextView joinView;

    /**
     * Takes no argument bundle; the feed and the host fragment go straight into public fields.
     */
    public static JoinOrCreateClassDialog newInstance(Activity activity, HomeClassFeedInfo feed, BaseUIFragment fragment) {
        JoinOrCreateClassDialog dialog = (JoinOrCreateClassDialog) FrameDialog.createDialog(activity, JoinOrCreateClassDialog.class, 0,
                null);
        dialog.setFlags(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialog.setAnimationType(AnimType.ANIM_NONE);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        dialog.fragment = fragment;
        dialog.classFeed = feed;
        return dialog;
    }

    @Override
    public View createContentView(Bundle arguments) {
        View view = View.inflate(getHostActivity(), R.layout.dialog_join_class_entry, null);

        createView = (TextView) view.findViewById(R.id.tv_create_class);
        joinView = (TextView) view.findViewById(R.id.tv_join_class);
        // Visibility is decided once, when the content view is built, from the logged-in user's
        // type.
        if (Utils.getLoginUser().userType == 1)
            createView.setVisibility(View.VISIBLE);
        else
            createView.setVisibility(View.GONE);
        createView.setOnClickListener(clickListener);
        joinView.setOnClickListener(clickListener);
        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_create_class:
                    // With a user name already set, class creation opens directly; without one,
                    // the name screen comes first.
                    if (Utils.hasUserName()) {
                        getUIFragmentHelper().openCreateClass(new ICreateClassSuccessCallback() {
                            @Override
                            public void onClassCreated(ClassInfo classInfo) {
                                // Passes true for a newly created class, while the join path
                                // passes false.
                                ClassDetailFragment.startDetail(JoinOrCreateClassDialog.this, classInfo, true);
                                JoinOrCreateClassDialog.this.dismiss();
                            }
                        });

                    } else {
                        // This local named fragment is the name-setting screen, not the host
                        // fragment field.
                        LoginSetNameFragment fragment = BaseUIFragment.newFragment(getActivity(),
                                LoginSetNameFragment.class);
                        Bundle arguments = new Bundle();
                        // An empty argument bundle is set before the screen is shown.
                        fragment.setArguments(arguments);
                        fragment.setOnSetNameSuccessCallback(new LoginSetNameFragment.OnSetNameSuccessCallback() {
                            @Override
                            public void onSetNameSuccess(String name) {
                                // Once the name is saved, the flow goes straight into class
                                // creation, with the same success handling as the direct path.
                                getUIFragmentHelper().openCreateClass(new ICreateClassSuccessCallback() {
                                    @Override
                                    public void onClassCreated(ClassInfo classInfo) {
                                        ClassDetailFragment.startDetail(JoinOrCreateClassDialog.this, classInfo, true);
                                        JoinOrCreateClassDialog.this.dismiss();
                                    }
                                });
                            }
                        });
                        showFragment(fragment);
                    }
                    break;
                case R.id.tv_join_class:
                    // Joining needs no user name check. The joined class opens in detail with
                    // false, and the dialog then closes.
                    getUIFragmentHelper().openJoinClass(new IJoinClassSuccessCallback() {
                        @Override
                        public void onClassJoined(ClassInfo classInfo) {
                            ClassDetailFragment.startDetail(JoinOrCreateClassDialog.this, classInfo, false);
                            JoinOrCreateClassDialog.this.dismiss();
                        }
                    });
                    break;
            }
        }
    };
}
