/*
 * Bottom dialog that shows a class code and offers to invite members. Both invite options open the
 * same InventMemberShareDialog for that class. One closing button is shown, chosen by whether the
 * class was just created, and it only dismisses the dialog. Instances must come from newInstance,
 * because createContentView reads the class and the flag from the bundle that newInstance builds.
 * The host fragment is kept in a public field rather than the bundle and is passed on to the share
 * dialog.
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
import com.cyvorio.fs.widgets.FrameDialog;

/**
 * 类说明:邀请成员
 */
@SuppressLint("SimpleDateFormat")
public class ClassInventMemberDialog extends FrameDialog {

    /**
     * Host fragment set by newInstance. The share dialog is shown on it, and it must be non-null
     * because InventMemberShareDialog.newInstance calls its getActivity.
     */
    public BaseUIFragment fragment;
    /**
     * Read from the arguments in createContentView; true shows the direct button, false shows the
     * cancel button.
     */
    public boolean newCreate;

    private View inviteHomeView;

    private View inviteTeacherView;

    private View cancelView;

    private View directView;

    private TextView classCodeView;

    public ClassInfo classInfo;

    /**
     * The class info and the new-class flag go into the argument bundle for createContentView. The
     * dialog is pinned to the bottom of its parent and uses the bottom animation style.
     */
    public static ClassInventMemberDialog newInstance(Activity activity, ClassInfo classInfo, BaseUIFragment fragment, boolean isNewCreate) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("class_item", classInfo);
        bundle.putBoolean("class_is_new_create", isNewCreate);
        ClassInventMemberDialog dialog = (ClassInventMemberDialog) FrameDialog.createDialog(activity, ClassInventMemberDialog.class, 0,
                bundle);
        dialog.setFlags(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialog.setAnimationType(AnimType.ANIM_NONE);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        dialog.fragment = fragment;
        return dialog;
    }

    @Override
    public View createContentView(Bundle arguments) {
        View view = View.inflate(getHostActivity(), R.layout.dialog_class_invent_member_entry, null);

        // Relies on newInstance having stored class_item, since classCode is read from it right
        // away.
        classInfo = (ClassInfo) arguments.getSerializable("class_item");
        inviteHomeView = view.findViewById(R.id.tv_invent_home);
        inviteTeacherView = view.findViewById(R.id.tv_invent_teacher);
        cancelView = view.findViewById(R.id.tv_cancel);
        directView = view.findViewById(R.id.tv_direct);
        classCodeView = (TextView) view.findViewById(R.id.tv_class_code);
        classCodeView.setText("本班班级号：" + classInfo.classCode);
        newCreate = arguments.getBoolean("class_is_new_create");
        // Exactly one closing button is visible: a newly created class gets the direct button and
        // an existing one gets cancel.
        if (newCreate) {
            cancelView.setVisibility(View.GONE);
            directView.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.VISIBLE);
            directView.setVisibility(View.GONE);
        }
        inviteHomeView.setOnClickListener(clickListener);
        inviteTeacherView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
        directView.setOnClickListener(clickListener);
        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The teacher and home invites open the same share dialog with the same class. The
                // new dialog is shown on the host fragment first, and this one is dismissed after.
                case R.id.tv_invent_teacher:
                    InventMemberShareDialog.newInstance(getHostActivity(), classInfo, fragment).show(fragment);
                    ClassInventMemberDialog.this.dismiss();
                    break;
                case R.id.tv_invent_home:
                    InventMemberShareDialog.newInstance(getHostActivity(), classInfo, fragment).show(fragment);
                    ClassInventMemberDialog.this.dismiss();
                    break;
                case R.id.tv_cancel:
                    ClassInventMemberDialog.this.dismiss();
                    break;
                // Like cancel, the direct button only closes the dialog.
                case R.id.tv_direct:
                    ClassInventMemberDialog.this.dismiss();
                    break;
            }
        }
    };
}
