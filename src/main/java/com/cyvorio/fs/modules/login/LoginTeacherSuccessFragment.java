/*
 * Shows the post-login screen for a teacher: join an existing class, create one from the name
 * typed in classNameEdit, or skip to MainFragment. setupListeners wires the clicks and the
 * keyboard handling also used on the student screen, where a large layout resize hides or shows
 * topView through topViewHandler. It also adds input rules that keep the class name to 10
 * characters without typed spaces or line breaks. Creating a class chains screens through
 * callbacks: name setup, class properties, a trial notice, then adding members, each started by
 * the previous step's success. The back key is swallowed.
 */
package com.cyvorio.fs.modules.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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
import com.cyvorio.fs.modules.IPushSuccessCallback;
import com.cyvorio.fs.modules.MainFragment;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.grade.ClassTryAddMemberFragment;
import com.cyvorio.fs.modules.grade.ClassTryPushNoticeFragment;
import com.cyvorio.fs.modules.grade.ICreateClassSuccessCallback;
import com.cyvorio.fs.modules.grade.IJoinClassSuccessCallback;
import com.cyvorio.fs.widgets.ResizeRelativeLayout;
import com.cyvorio.fs.xutils.ToastUtil;
import com.cyvorio.fs.xutils.ViewUtil;

public class LoginTeacherSuccessFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener{
    private static final String TAG = LoginTeacherSuccessFragment.class.getSimpleName();
    @AttachViewId(R.id.tv_join_class)
    TextView joinClassText;
    @AttachViewId(R.id.tv_create_class)
    TextView createClassText;
    @AttachViewId(R.id.ed_class)
    EditText classNameEdit;

    @AttachViewId(R.id.tv_jump)
    TextView jumpText;


    @AttachViewId(R.id.login_layout)
    private ResizeRelativeLayout loginLayout;
    @AttachViewId(R.id.view_top)
    private View topView;
    /**
     * Message what 0 hides topView and 1 shows it; only the resize listener in setupListeners
     * posts to it.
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
        setAnimationType(AnimType.RIGHT_TO_LEFT);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // any container here.
        return View.inflate(getActivity(), R.layout.layout_login_teacher_success, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        setupListeners();
    }

    /**
     * 初始化控件监听器
     */
    private void setupListeners(){
        // Touches no child consumes reach the layout, close the soft keyboard and are consumed by
        // returning true.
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
                // The layout counts as covered by the keyboard when it shrank; the second test
                // needs a non-zero mMenuOpenedHeight, which needs h < oldh.
                boolean isKeyboardOpen = false;
                if (h < oldh) {
                    isKeyboardOpen = true;
                } else if (h <= mMenuOpenedHeight && mMenuOpenedHeight != 0) {
                    isKeyboardOpen = true;
                }
                // Only a change of at least 50 dp in pixels toggles topView. For example, if oldh
                // is 1800 and h is 1000, the 800 px shrink posts 0 to hide it, and growing back to
                // 1800 posts 1 to show it; a 10 px change does nothing.
                if (Math.abs(h - oldh) >= ViewUtil.dpToPx(50)) {
                    LogUtil.d(TAG, "是否打开软键盘  = " + isKeyboardOpen);
                    if (isKeyboardOpen) {
                        topViewHandler.sendEmptyMessageDelayed(0,10);
                    } else {
                        topViewHandler.sendEmptyMessageDelayed(1,10);
                    }
                }
            }
        });
        jumpText.setOnClickListener(this);
        joinClassText.setOnClickListener(this);
        createClassText.setOnClickListener(this);
        // The first filter replaces an insertion with "" only when it is exactly one space or one
        // newline. Returning null keeps any other input as typed, so a longer insert is judged as
        // a whole. LengthFilter then trims input so the field never exceeds 10 characters.
        classNameEdit.setFilters(new InputFilter[] {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                if (source.equals(" ") || source.toString().contentEquals("\n"))
                    return "";
                return null;
            }
        },
                new InputFilter.LengthFilter(10)});//不能输入空格和回车，且最多输入10个字符
        classNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is read from the field itself. Because of the length cap, the warning
                // appears when the 10th character is typed and again whenever a change leaves the
                // field at 10.
                String strTemp = classNameEdit.getText().toString();
                if(strTemp.length()>=10){
                    ToastUtil.showShort(getActivity(), "最多输入10个字符");
                }
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()){
            case R.id.tv_join_class:
                // The join flow is opened and this returns at once; the callback runs only after a
                // class has been joined.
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
            case R.id.tv_create_class:
                // Appending "" turns the Editable into a String. It is final so the nested
                // callbacks below can capture it.
                final String className = classNameEdit.getText() + "";
                // An empty name only shows a prompt, and a name over 10 characters only shows the
                // limit warning; neither case opens anything.
                if (className.length()== 0) {
                    ToastUtil.showShort(getActivity(), "请填写班级名称");
                } else if(className.length()> 10){
                    ToastUtil.showShort(getActivity(), "最多输入10个字符");
                }else {
                    // Name setup is shown first and gets an empty Bundle; class creation starts
                    // only from its success callback.
                    LoginSetNameFragment fragment = newFragment(
                            getActivity(), LoginSetNameFragment.class);
                    fragment.setArguments(new Bundle());
                    // The callback is attached before showFragment, so it is in place by the time
                    // the name screen reports success.
                    fragment.setOnSetNameSuccessCallback(new LoginSetNameFragment.OnSetNameSuccessCallback() {
                        @Override
                        public void onSetNameSuccess(String name) {
                            // The class is created from the className captured at click time; on
                            // success the trial notice screen is opened.
                            getUIFragmentHelper().openClassProperty(className,  new ICreateClassSuccessCallback() {
                                @Override
                                public void onClassCreated(final ClassInfo classInfo) {
                                    ClassTryPushNoticeFragment fragment = newFragment(
                                            getActivity(), ClassTryPushNoticeFragment.class);
                                    // The push callback is set before the notice screen is shown,
                                    // so confirming there starts notice creation for the new
                                    // class.
                                    fragment.setPushCallback(new ClassTryPushNoticeFragment.OnClickPushCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // classInfo is final so this nested callback can pass
                                            // the created class on to notice creation.
                                            getUIFragmentHelper().openCreateNotice(classInfo, new IPushSuccessCallback() {
                                                @Override
                                                public void onPushSucceeded() {
                                                    ClassTryAddMemberFragment fragment =
                                                            newFragment(getActivity(), ClassTryAddMemberFragment.class);
                                                    Bundle bundle = new Bundle();
                                                    // The created class is handed to the add-member
                                                    // screen as a Serializable under the key
                                                    // "class_item".
                                                    bundle.putSerializable("class_item", classInfo);
                                                    fragment.setArguments(bundle);
                                                    showFragment(fragment);
                                                }
                                            });
                                        }
                                    });
                                    showFragment(fragment);
                                }
                            });
                            }
                    });
                    showFragment(fragment);
                }
                break;
            case R.id.tv_jump:
                // Skipping opens MainFragment on top with its default animation and keeps this
                // screen on the stack.
                MainFragment stafrg = newFragment(getActivity(), MainFragment.class);
                showFragment(stafrg);
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming back keeps the teacher on this screen; every other key goes to the base
            // class.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
