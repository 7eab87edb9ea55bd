/*
 * A prompt screen that offers to invite members into a class. The ClassInfo comes from the
 * "class_item" argument, read once the view exists. The skip button clears every fragment and
 * shows a new MainFragment. The confirm button opens ClassInventMemberDialog for this class, with
 * this fragment passed as its host. Sliding is turned off, so the screen can be left only through
 * one of its two buttons.
 */
package com.cyvorio.fs.modules.grade;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassInfo;
import com.cyvorio.fs.modules.MainFragment;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.grade.dialog.ClassInventMemberDialog;

/**
 * 引导邀请班级成员
 */
public class ClassTryAddMemberFragment extends BaseUIFragment<UIFragmentHelper> {

    private ClassInfo classInfo;

    @AttachViewId(R.id.tv_jump)
    TextView skipButton;

    @AttachViewId(R.id.tv_ok)
    TextView okButton;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_class_try_add_members, null);
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // Turning sliding off stops a swipe from closing this screen.
        setSlideable(false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // Read before either click listener can run; the ok button hands this object to the
        // dialog.
        this.classInfo = (ClassInfo) getArguments().getSerializable("class_item");
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {VdsAgent.onClick(this, view);
                // The fragment stack is cleared before MainFragment is shown, so back navigation
                // cannot return to this prompt.
                removeAllFragment();
                MainFragment mainFragment = BaseUIFragment.newFragment(
                        getActivity(), MainFragment.class);
                showFragment(mainFragment);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {VdsAgent.onClick(this, view);
                // The trailing false and this fragment are passed to the dialog as they stand, and
                // the dialog is shown through this fragment.
                ClassInventMemberDialog classInventMemberDialog = ClassInventMemberDialog
                        .newInstance(getActivity(), classInfo, ClassTryAddMemberFragment.this, false);
                classInventMemberDialog.show(ClassTryAddMemberFragment.this);
            }
        });
    }
}
