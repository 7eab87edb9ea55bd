/*
 * A prompt screen about publishing a notice, with skip and confirm buttons. Skip clears every
 * fragment and shows a new MainFragment. Confirm only calls the callback set through
 * setPushCallback and does nothing when none is set. Sliding is turned off, so the buttons are the
 * way to leave the screen.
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
import com.cyvorio.fs.modules.MainFragment;
import com.cyvorio.fs.modules.UIFragmentHelper;

/**
 * 提示发布通知
 */
public class ClassTryPushNoticeFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * The host implements this to act when the confirm button is pressed.
     */
    public interface OnClickPushCallback {
        void onConfirm();
    }

    /**
     * Stays null until setPushCallback is called; the confirm click checks for null first.
     */
    OnClickPushCallback pushCallback;

    @AttachViewId(R.id.tv_jump)
    TextView skipButton;

    @AttachViewId(R.id.tv_ok)
    TextView okButton;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_class_try_push_notice, null);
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
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {VdsAgent.onClick(this, view);
                // The fragment stack is cleared first, so back navigation cannot return to this
                // prompt.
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
                // With no callback set, a confirm click does nothing.
                if (pushCallback != null) {
                    pushCallback.onConfirm();
                }
            }
        });
    }

    public void setPushCallback(OnClickPushCallback callback) {
        pushCallback = callback;
    }
}
