/*
 * Runs a two-step SMS flow. The code button checks the phone, starts a 60 s countdown and asks the
 * server to send a code; the OK button checks phone, code and password and posts them. Both
 * requests go through loadData, are built in onProcess by action number and come back to onGet or
 * onFail. onGet closes the page once the password is set, and onFail brings the code button back
 * after a failed send and toasts the error. The from argument, read in onCreateImpl, picks the
 * title, whether the phone field is locked to the login user, and which password endpoint is
 * called.
 */
package com.cyvorio.fs.modules.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;
import com.cyvorio.fs.xutils.TimerHelper;
import com.cyvorio.fs.xutils.ToastUtil;
import com.cyvorio.fs.xutils.Utils;

/**
 * Sets a new password with an SMS code. Argument "from": 1 = opened from the password login page
 * (forgotten password, password-forget), 2 = from the settings page (change password of the
 * logged-in user, password-modify, phone fixed to the user's).
 */
public class LoginForgetPwdFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    /**
     * Action numbers that loadData hands back to onProcess, onGet and onFail to tell the two
     * requests apart.
     */
    private static final int ACTION_SEND_CODE = 1;
    private static final int ACTION_SET_PASSWORD = 2;

    @AttachViewId(R.id.ed_phone)
    private EditText phoneEdit;
    @AttachViewId(R.id.ed_code)
    private EditText codeEdit;
    @AttachViewId(R.id.tv_code)
    private TextView getCodeView;
    @AttachViewId(R.id.tv_time)
    private TextView timeView;
    @AttachViewId(R.id.ed_password)
    private EditText passwordEdit;
    @AttachViewId(R.id.tv_ok)
    private TextView okView;

    /**
     * Only the value 2 changes behaviour: the title, the locked phone, the modify endpoint and the
     * password flag set after success.
     */
    private int from;
    private TimerHelper timerHelper;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setAnimationType(AnimType.RIGHT_TO_LEFT);
        // Defaults to 1 when there are no arguments or no "from" key, and any value other than 2
        // is handled as the forgotten-password case.
        from = getArguments() != null ? getArguments().getInt("from", 1) : 1;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle(from == 2 ? "修改密码" : "忘记密码");
        return View.inflate(getActivity(), R.layout.layout_login_forget_pwd, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // For a password change the number comes from the logged-in user and cannot be edited;
        // with no login user the field stays free.
        if (from == 2 && Utils.getLoginUser() != null) {
            phoneEdit.setText(Utils.getLoginUser().mobile);
            phoneEdit.setEnabled(false);
        }
        // The same 60 s countdown as on the SMS login page.
        timerHelper = new TimerHelper(new TimerHelper.TimerStateChangeListener() {
            @Override
            public void onStart(int total) {
                getCodeView.setVisibility(View.GONE);
                // Set while the button is hidden, so it reads as a retry once onFinish shows it
                // again.
                getCodeView.setText("重新获取");
                // Integer seconds: a 60000 ms total shows "60秒", and onTick drops the fraction the
                // same way, so 59500 ms reads "59秒".
                timeView.setText(total / 1000 + "秒");
                timeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTick(int remaining, int total, boolean fromServer, boolean end) {
                timeView.setText(remaining / 1000 + "秒");
            }

            @Override
            public void onFinish(int total) {
                getCodeView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
            }
        }, null);
        getCodeView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    /**
     * Trimmed, and checkPhone and both requests read the number through here, so surrounding
     * spaces never reach the server.
     */
    private String phone() {
        return phoneEdit.getText().toString().trim();
    }

    /**
     * Only the length is checked, so any 11 characters pass; an empty field gets its own message
     * instead of the format one.
     */
    private boolean checkPhone() {
        if (phone().length() != 11) {
            ToastUtil.showShort(getActivity(), TextUtils.isEmpty(phone()) ? "请填写手机号" : "手机号格式不正确");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_code:
                if (checkPhone()) {
                    // The countdown starts before the request is sent, so the button is hidden at
                    // once; onFail undoes this if sending fails.
                    timerHelper.start(60 * 1000, 0);
                    loadData(ACTION_SEND_CODE, 2, phone());
                }
                break;
            case R.id.tv_ok:
                String code = codeEdit.getText().toString().trim();
                // Not trimmed: spaces count toward the 6–20 length and are sent as typed.
                String password = passwordEdit.getText().toString();
                if (!checkPhone()) {
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort(getActivity(), "请填写验证码");
                } else if (password.length() < 6 || password.length() > 20) {
                    ToastUtil.showShort(getActivity(), "请设置6-20位密码");
                } else {
                    UIUtils.hideKeyboard(getActivity());
                    // The order phone, code, password is what onProcess reads as params[0],
                    // params[1] and params[2].
                    loadData(ACTION_SET_PASSWORD, 1, phone(), code, password);
                }
                break;
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        Post post;
        if (action == ACTION_SEND_CODE) {
            // params[0] is the trimmed phone passed from onClick.
            post = OnlineServices.buildSendCodePost((String) params[0], "common");
        } else if (from == 2) {
            post = OnlineServices.buildPasswordModifyPost((String) params[0], (String) params[1], (String) params[2]);
        } else {
            post = OnlineServices.buildPasswordForgetPost((String) params[0], (String) params[1], (String) params[2]);
        }
        return new DataAcquirer<BaseObject>().post(post.url, post.params, new BaseObject());
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        if (action == ACTION_SET_PASSWORD) {
            // Records that the logged-in user now has a password; the forgotten-password case
            // leaves this flag alone.
            if (from == 2 && Utils.getLoginUser() != null) {
                Utils.setHasInitPassword(1);
            }
            ToastUtil.showShort(getActivity(), "密码设置成功");
            finish();
        }
    }

    @Override
    public void onFail(int action, int loadType, BaseObject result, Object... params) {
        super.onFail(action, loadType, result, params);
        showContent();
        if (action == ACTION_SEND_CODE) {
            // stop() does not call onFinish, so the code button is brought back here.
            timerHelper.stop();
            getCodeView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.GONE);
        }
        // Prefers the server's error text and falls back to a per-action message when there is no
        // result or it carries no description.
        ToastUtil.showShort(getActivity(), result == null || TextUtils.isEmpty(result.getErrorDescription())
                ? (action == ACTION_SEND_CODE ? "验证码发送失败" : "密码设置失败") : result.getErrorDescription());
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Null when the view was never created; stopping here ends the countdown together with the
        // page.
        if (timerHelper != null) {
            timerHelper.stop();
        }
    }
}
