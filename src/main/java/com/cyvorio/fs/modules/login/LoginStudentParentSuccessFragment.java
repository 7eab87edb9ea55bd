/*
 * Shows the post-login screen for a student or parent, offering to join a class or skip straight
 * to MainFragment. onViewCreatedImpl routes the two text buttons to onClick and watches the root
 * layout's size. When the size changes a lot, the listener posts a message, and topViewHandler
 * turns it into hiding or showing topView. The back key is swallowed, so leaving this screen goes
 * through one of the two buttons.
 */
package com.cyvorio.fs.modules.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassInfo;
import com.cyvorio.fs.modules.MainFragment;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.grade.IJoinClassSuccessCallback;
import com.cyvorio.fs.widgets.ResizeRelativeLayout;
import com.cyvorio.fs.xutils.ViewUtil;

public class LoginStudentParentSuccessFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener{

    private static final String TAG = LoginStudentParentSuccessFragment.class.getSimpleName();
    @AttachViewId(R.id.tv_join_class)
    TextView joinClassText;
    @AttachViewId(R.id.tv_jump)
    TextView jumpText;

    @AttachViewId(R.id.login_layout)
    private ResizeRelativeLayout loginLayout;
    @AttachViewId(R.id.view_top)
    private View topView;
    /**
     * Message what 0 hides topView and 1 shows it; any other code does nothing. Only the resize
     * listener below posts to this handler.
     */
    private Handler topViewHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    topView.setVisibility(View.GONE);
                    break;
                case 1:
                    topView.setVisibility(View.VISIBLE);
                    break;
            }

        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        // Sliding is turned off and the screen enters from right to left, as set through the base
        // fragment.
        setAnimationType(AnimType.RIGHT_TO_LEFT);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // any container here.
        return View.inflate(getActivity(), R.layout.layout_login_student_parent_success, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        jumpText.setOnClickListener(this);
        joinClassText.setOnClickListener(this);
        // Touches that no child consumes reach the layout, close the soft keyboard, and are
        // consumed by returning true.
        loginLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //关闭软键盘
                UIUtils.hideKeyboard(getActivity());
                return true;
            }
        });
        loginLayout.setOnResizeRelativeListener(new ResizeRelativeLayout.OnResizeRelativeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                LogUtil.d(TAG, "菜单高度 h = " + h + ",oldh = " + oldh);
                // 获取软件盘的高度
                int mMenuOpenedHeight = 0;
                if (h < oldh && oldh > 0) {
                    mMenuOpenedHeight = h;
                }
                LogUtil.d(TAG, "菜单高度计算 h = " + h + ",oldh = " + oldh + ",mMenuOpenedHeight = " + mMenuOpenedHeight);
                // The layout counts as covered by the keyboard when it got shorter; the second
                // test passes only if mMenuOpenedHeight is non-zero, which itself needs h < oldh.
                boolean isKeyboardOpen = false;
                if (h < oldh) {
                    isKeyboardOpen = true;
                } else if (h <= mMenuOpenedHeight && mMenuOpenedHeight != 0) {
                    isKeyboardOpen = true;
                }
                // Small changes are ignored: only a jump of at least 50 dp, converted to pixels,
                // toggles topView. For example, if oldh is 1800 and h is 1000, the layout shrinks
                // by 800 px and message 0 hides topView. The later return to 1800 posts 1 and
                // shows it again.
                if (Math.abs(h - oldh) >= ViewUtil.dpToPx(50)) {
                    LogUtil.d(TAG, "是否打开软键盘  = " + isKeyboardOpen);
                    if (isKeyboardOpen) {
                        // Posted with a 10 ms delay instead of changing visibility directly inside
                        // the resize callback.
                        topViewHandler.sendEmptyMessageDelayed(0,10);
                    } else {
                        topViewHandler.sendEmptyMessageDelayed(1,10);
                    }
                }
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()){
            case R.id.tv_jump:
                // Skipping opens MainFragment on top with its default animation; this screen is
                // not removed first.
                MainFragment stafrg = newFragment(getActivity(), MainFragment.class);
                showFragment(stafrg);
                break;
            case R.id.tv_join_class:
                // The join flow is opened and this method returns at once; the callback runs only
                // once a class has been joined.
                getUIFragmentHelper().openJoinClass(new IJoinClassSuccessCallback() {
                    @Override
                    public void onClassJoined(ClassInfo classItem) {
                        // Clearing every fragment first leaves the new MainFragment as the only
                        // screen, shown without animation.
                        removeAllFragment();
                        MainFragment mainFrg = newFragment(getActivity(), MainFragment.class);
                        mainFrg.setAnimationType(AnimType.ANIM_NONE);
                        showFragment(mainFrg);
                    }
                });
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming back keeps the user on this screen; every other key goes to the base
            // class.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
