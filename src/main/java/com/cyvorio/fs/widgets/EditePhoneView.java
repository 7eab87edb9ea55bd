/*
 * Shows a horizontal row holding a phone-number input and a close control. Once the text reaches
 * 11 or more characters, each edit runs validatePhone, which shows a toast on failure. A click on
 * the close control is forwarded to the registered OnCloseListener, and getPhoneNum returns the
 * raw text.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditePhoneView extends LinearLayout {

    private EditText phoneInput;
    private View closeButton;

    private OnCloseListener closeListener;

    public EditePhoneView(Context context) {
        super(context);
        initViews();
    }

    public EditePhoneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EditePhoneView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated layout to this view, so the lookups below
        // search inside it.
        View root = inflate(getContext(), R.layout.layout_edit_phone, this);
        phoneInput = (EditText) root.findViewById(R.id.et_phone_num);
        closeButton = root.findViewById(R.id.iv_close);
        setOrientation(LinearLayout.HORIZONTAL);

        phoneInput.setMaxLines(1);
        phoneInput.setInputType(195);
        phoneInput.addTextChangedListener(textWatcher);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // With no listener set, clicking the close control does nothing.
                if (closeListener != null)
                    closeListener.onClose(EditePhoneView.this);
            }
        });
    }

    public boolean validatePhone() {
        String text = phoneInput.getText().toString();
        // The length check comes first, so a 10-character text only gets the length toast and the
        // pattern never runs.
        if (text.length() != 11) {
            ToastUtil.showShort(getContext(), "手机号码应为11位");
            return false;
        } else {
            // The whole string must be one of the listed three-digit prefixes followed by exactly
            // eight digits, e.g. 138 plus eight digits passes. The pattern is compiled again on
            // each call.
            Pattern p = Pattern
                    .compile("^((13[0-9])|(14[5,7,9])|(15([0-3]|[5-9]))|(166)|(17[0,1,3,5,6,7,8])|(18[0-9])|(19[8|9]))\\d{8}$");
            Matcher m = p.matcher(text);
            boolean result = m.matches();
            if (!result) {
                ToastUtil.showShort(getContext(), "请输入正确的手机号");
            }
            return result;
        }
    }

    public interface OnCloseListener {
        void onClose(EditePhoneView editePhoneView);
    }

    public void setListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every change once the text has 11 or more characters, so each keystroke on a
            // 12-character text shows the length toast again.
            if (phoneInput.getText().length() > 10) {
                validatePhone();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public String getPhoneNum() {
        return phoneInput.getText().toString();
    }

}
