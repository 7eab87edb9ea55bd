/*
 * Runs the SMS-code login screen: the phone and code fields drive which buttons are enabled, the
 * code button starts a 60-second countdown and posts a send-code request through the loader path
 * (action 1), and the login button hands phone and code to the login service. On success the user
 * goes either to identity selection or to the main activity, depending on the returned user type.
 * Keyboard visibility is inferred from resizes of the root layout and forwarded through a
 * main-thread handler, which shows or hides the top area and agreement link. The timer and handler
 * are torn down in onDestroyImpl.
 */
package com.cyvorio.fs.modules.login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.fs.MainActivity;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.UserItem;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.login.service.LoginListener;
import com.cyvorio.fs.modules.login.service.LoginService;
import com.cyvorio.fs.widgets.ResizeRelativeLayout;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;
import com.cyvorio.fs.xutils.TimerHelper;
import com.cyvorio.fs.xutils.ToastUtil;
import com.cyvorio.fs.xutils.ViewUtil;

public class LoginBySMSFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private static final String logTag = LoginBySMSFragment.class.getSimpleName();
    @AttachViewId(R.id.login_layout)
    private ResizeRelativeLayout loginLayout;
    @AttachViewId(R.id.view_top)
    private View topView;
    @AttachViewId(R.id.ed_phone)
    private EditText phoneEdit;
    @AttachViewId(R.id.ed_code)
    private EditText codeEdit;
    @AttachViewId(R.id.tv_code)
    private TextView getCodeView;
    @AttachViewId(R.id.tv_agreement)
    private TextView agreementView;
    @AttachViewId(R.id.tv_login)
    private TextView loginView;
    @AttachViewId(R.id.tv_time)
    private TextView timeView;
    @AttachViewId(R.id.iv_delete)
    private ImageView deleteView;
    @AttachViewId(R.id.tv_login_pwd)
    private TextView loginPwdView;
    @SystemService("login_srv")
    private LoginService loginService;

    private TimerHelper timerHelper;
    /**
     * Main-looper handler that toggles the top area and agreement link; what 0 means "keyboard
     * opened, hide them" and what 1 means "keyboard closed, show them", both posted from the
     * resize listener.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    topView.setVisibility(View.GONE);
                    agreementView.setVisibility(View.GONE);
                    break;
                case 1:
                    topView.setVisibility(View.VISIBLE);
                    agreementView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_login_sms, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        setupListeners();
    }

    private void setupListeners() {
        setAgreementText();
        // Returning true consumes every touch on the root layout, so tapping blank space only
        // dismisses the keyboard.
        loginLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                UIUtils.hideKeyboard(getActivity());
                return true;
            }
        });
        loginLayout.setOnResizeRelativeListener(new ResizeRelativeLayout.OnResizeRelativeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                LogUtil.d(logTag, "菜单高度 h = " + h + ",oldh = " + oldh);
                // Reset to 0 on every resize call, so it only holds a value within this one
                // callback.
                int MAX_HEIGHT = 0;
                if (h < oldh && oldh > 0) {
                    MAX_HEIGHT = h;
                }
                LogUtil.d(logTag, "菜单高度计算 h = " + h + ",oldh = " + oldh + ",mMenuOpenedHeight = " + MAX_HEIGHT);
                boolean isOpened;
                // A shrinking height is treated as the soft keyboard opening; growth or no change
                // counts as closed.
                if (h < oldh) {
                    isOpened = true;
                } else if ((h <= MAX_HEIGHT) && (MAX_HEIGHT != 0)) {
                    isOpened = true;
                } else {
                    isOpened = false;
                }
                // Only jumps of at least 50dp are acted on, which filters out small layout shifts.
                // Example: oldh 1800, h 1000 gives a difference of 800px, well over the threshold,
                // so message 0 is posted after 10 ms and the top view and agreement link are
                // hidden.
                if (Math.abs(h - oldh) >= ViewUtil.dpToPx(50.0F)) {
                    LogUtil.d(logTag, "是否打开软键盘  = " + isOpened);
                    if (isOpened) {
                        messageHandler.sendEmptyMessageDelayed(0, 10);
                    } else {
                        messageHandler.sendEmptyMessageDelayed(1, 10);
                    }
                }
            }
        });

        // Countdown callbacks swap the code button for the seconds label while running and swap
        // them back when it finishes. The button text is changed to the re-request label so it
        // reads that way when it reappears.
        timerHelper = new TimerHelper(new TimerHelper.TimerStateChangeListener() {
            @Override
            public void onStart(int total) {
                getCodeView.setVisibility(View.GONE);
                getCodeView.setTextColor(0xff8487a0);
                getCodeView.setText("重新获取");
                // Integer division by 1000 turns milliseconds into whole seconds, e.g. a total of
                // 60000 shows 60.
                timeView.setText(total / 1000 + "秒");
                timeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTick(int remaining, int total, boolean fromServer, boolean end) {
                // Remaining time is also truncated, so 59500 ms displays as 59.
                timeView.setText(remaining / 1000 + "秒");
            }

            @Override
            public void onFinish(int total) {
                getCodeView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
            }
        }, null);

        getCodeView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        loginPwdView.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every phone edit recomputes all three dependent views, because login,
                // code-request and clear-button states each depend on the phone text.
                updateLoginButtonState();
                updateGetCodeState();
                updateDeleteVisibility();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code field only affects the login button; the code-request button depends on
                // the phone number alone.
                updateLoginButtonState();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public BaseObject onProcess(int actionType, int loaderType, Object... params) {
        BaseObject object = null;
        if (actionType == 1) {
            Post post = OnlineServices.buildSendCodePost((String) params[0], "common");
            DataAcquirer<BaseObject> getter = new DataAcquirer<BaseObject>();
            object = getter.post(post.url, post.params, new BaseObject());
        } else {
            object = super.onProcess(actionType, loaderType, params);
        }
        return object;
    }

    @Override
    public void onGet(int action, int loadType, BaseObject object, Object... params) {
        super.onGet(action, loadType, object, params);
    }

    private void updateDeleteVisibility() {
        // Concatenating with an empty string turns the Editable into a String; the same pattern is
        // used for each field read below.
        String phone = phoneEdit.getText() + "";
        if (!TextUtils.isEmpty(phone)) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
    }

    private void updateLoginButtonState() {
        String phone = phoneEdit.getText() + "";
        String code = codeEdit.getText() + "";
        // Login is enabled only with at least 11 phone characters and at least 4 code characters;
        // no upper bound or digit check is applied here.
        if (phone.length() >= 11 && code.length() >= 4) {
            loginView.setEnabled(true);
        } else {
            loginView.setEnabled(false);
        }
    }

    private void updateGetCodeState() {
        String phone = phoneEdit.getText() + "";
        if (phone.length() < 11) {
            // Disabled and enabled text colours match the two colours used for the agreement text
            // spans.
            getCodeView.setTextColor(0xffd1d4e0);
            getCodeView.setEnabled(false);
        } else {
            getCodeView.setTextColor(0xff8487a0);
            getCodeView.setEnabled(true);
        }
    }

    /**
     * Shows a toast and returns false on an empty or too-short number, so both click paths stop
     * before any request or timer starts.
     */
    private boolean checkPhoneInput() {
        if (TextUtils.isEmpty(phoneEdit.getText() + "")) {
            ToastUtil.showShort(getActivity(), "请填写手机号");
            return false;
        } else if ((phoneEdit.getText() + "").length() < 11) {
            ToastUtil.showShort(getActivity(), "手机号格式不正确");
            return false;
        }
        return true;
    }

    /**
     * Always true here, so login proceeds whenever the phone check passes; subclasses may override
     * it to block the call.
     */
    protected boolean canLogin() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                ViewUtil.hideSoftKeyboard(getActivity());
                if (checkPhoneInput()) {
                    if (!canLogin()) {
                        return;
                    }
                    // The phone and the SMS code are passed as the two arguments of
                    // loginWithPassword; the listener shows a loading view on start and restores
                    // the content on success or failure.
                    loginService.loginWithPassword(phoneEdit.getText() + "", codeEdit.getText() + "", new LoginListener() {
                        @Override
                        public void onLoginStart() {
                            getLoadingView().showLoading("正在登录");
                        }

                        @Override
                        public void onLoginSuccess(UserItem user) {
                            showContent();
                            // A user type of 0 opens identity selection; any other value clears
                            // the fragment stack and asks the host, which must be MainActivity for
                            // this cast, to show page 3.
                            if (user.userType == 0) {
                                LoginChooseIdentityFragment fragment = newFragment(getActivity(), LoginChooseIdentityFragment.class);
                                showFragment(fragment);
                            } else {
                                removeAllFragment();
                                ((MainActivity) getActivity()).showPageAsync(3);
                            }
                        }

                        @Override
                        public void onLoginFailed(String msg, int errCode) {
                            ToastUtil.showShort(getActivity(), msg);
                            showContent();
                        }
                    });
                }
                break;
            case R.id.tv_code:
                if (checkPhoneInput()) {
                    // The countdown and the code request run only after the phone check passes.
                    timerHelper.start(60 * 1000, 0);
                    loadData(1, 2, phoneEdit.getText() + "");
                }
                break;
            case R.id.tv_agreement:
                getUIFragmentHelper().openWebPage("http://www.edu-platform.example/privacy-protocl.html", "用户协议", false);
                break;
            case R.id.iv_delete:
                phoneEdit.setText("");
                break;
            case R.id.tv_login_pwd:
                showFragment(newFragment(getActivity(), LoginByPwdFragment.class));
                break;
        }
    }

    @Override


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the whole activity rather than popping this fragment, and returns true to
        // consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
    }

    public void setAgreementText() {
        String agree = "登录即表示同意该";
        String pro = "《用户协议》";
        // Builds one string and colours its two parts separately: characters 0 to 8 (the
        // 8-character lead-in) in the light grey and 8 to 14 (the 6-character agreement title) in
        // the darker grey.
        String protocl = agree + pro;
        SpannableStringBuilder builder = new SpannableStringBuilder(protocl);
        ForegroundColorSpan agreeSpan = new ForegroundColorSpan(Color.parseColor("#d1d4e0"));
        builder.setSpan(agreeSpan, 0, agree.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan proSpan = new ForegroundColorSpan(Color.parseColor("#8487a0"));
        builder.setSpan(proSpan, agree.length(), protocl.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        agreementView.setText(builder);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Stopping the timer prevents later ticks from touching views after destruction.
        if (timerHelper != null) {
            timerHelper.stop();
        }
        if (messageHandler != null) {
            // Removes pending delayed show/hide messages so they are not delivered to this
            // fragment's views once it is gone.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }

}
