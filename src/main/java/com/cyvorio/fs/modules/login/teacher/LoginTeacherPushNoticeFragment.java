/*
 * Fragment that turns off sliding with setSlideable(false) during creation and otherwise passes
 * each lifecycle step straight to the base UI fragment.
 */
package com.cyvorio.fs.modules.login.teacher;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.modules.UIFragmentHelper;

public class LoginTeacherPushNoticeFragment extends BaseUIFragment<UIFragmentHelper> {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Runs after the base onCreateImpl has finished its own setup.
        setSlideable(false);

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The view comes wholly from the base class; nothing is added here.
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }
}
