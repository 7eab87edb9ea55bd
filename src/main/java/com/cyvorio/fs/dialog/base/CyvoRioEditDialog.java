/*
 * Queued single-line input dialog with a title, an EditText, optional OK and cancel buttons and,
 * for password input, a show/hide toggle. The setters store the configuration, which
 * onViewCreatedImpl applies through setupButtons and setupInput, so they must be called before the
 * view is created. Each text change writes the current text into the OK button's tag, where the OK
 * listener can read it from the view it receives. Showing opens the soft keyboard and queues the
 * dialog through DialogQueueFragment, and finish hides the keyboard again.
 */
package com.cyvorio.fs.dialog.base;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.ViewUtil;

public class CyvoRioEditDialog extends DialogQueueFragment implements View.OnClickListener {

    @AttachViewId(R.id.tv_title)
    private TextView titleView;
    @AttachViewId(R.id.et_change)
    private EditText editText;
    @AttachViewId(R.id.iv_set_password_icon)
    private ImageView passwordIcon;
    @AttachViewId(R.id.btn_cancel)
    private TextView cancelView;
    @AttachViewId(R.id.btn_ok)
    private TextView okView;


    private String hint;
    /**
     * Defaults to 1000 from the constructor and is applied once, as a LengthFilter, in setupInput.
     */
    private int maxLength;
    /**
     * A value of 0 keeps the layout's own input type.
     */
    private int inputType;
    private CharSequence titleText;
    private String okText;
    private String cancelText;
    protected View.OnClickListener okListener;
    protected View.OnClickListener cancelListener;
    private boolean cancelable = true;
    private boolean autoFocus = true;

    public CyvoRioEditDialog() {
        maxLength = 1000;
    }

    @Override
    public View createContentView(Bundle bundle) {
        return View.inflate(getDialogContext(), R.layout.dialog_cyvorio_edit, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle argument) {
        super.onViewCreatedImpl(contentView, argument);

        int bgResId = 0;
        if (getArguments() != null) {
            // Read as a color resource id; the default -1 and a value of 0 both keep the layout
            // background.
            bgResId = getArguments().getInt("rootViewBgColor", -1);
        }
        if (bgResId > 0) {
            rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), bgResId));
        }

        setupButtons();
        setupInput();
    }

    private void setupButtons() {
        // Unlike the buttons, the title is set even when it is empty.
        titleView.setText(titleText);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
            cancelView.setVisibility(View.VISIBLE);
            // A button with empty text keeps its layout visibility and gets no listener here.
            cancelView.setOnClickListener(cancelListener);
        }
        if (!TextUtils.isEmpty(okText)) {
            okView.setText(okText);
            okView.setVisibility(View.VISIBLE);
            // The OK listener is also attached again on every text change in setupInput, even when
            // okText is empty.
            okView.setOnClickListener(okListener);
        }
    }

    private void setupInput() {
        editText.setFocusable(true);
        editText.requestFocus();
        editText.setFocusableInTouchMode(true);
        editText.setHint(hint);
        if (inputType != 0) {
            editText.setInputType(inputType);
        }
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest
                    , int dstart, int dend) {
                // Returns "" to drop an insertion whose source equals a lone space or is a lone
                // newline; returning null keeps the input as typed. The check is on the whole
                // inserted text, so typing "a b" key by key loses the space, while pasting "a b"
                // keeps it.
                if (source.equals(" ")
                        || source.toString().contentEquals("\n"))
                    return "";
                return null;
            }
        };
        // The space filter runs before the length cap, and setFilters replaces any filters that
        // came from the layout.
        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(maxLength)});
        // Only a value exactly equal to the password variation takes this branch. A value that
        // also has TYPE_CLASS_TEXT set does not, and then gets no masking or toggle here.
        if (inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordIcon.setVisibility(View.VISIBLE);
            // An unselected icon means masked text; onClick flips the icon and the masking
            // together.
            passwordIcon.setSelected(false);
            passwordIcon.setOnClickListener(this);
        } else {
            passwordIcon.setVisibility(View.GONE);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String text = editText.getText().toString();
                // The OK listener can read the typed text from the button's tag. Before the first
                // edit the tag is unset, so it reads null.
                okView.setTag(text);
                okView.setOnClickListener(okListener);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }


    public void setTitle(String title) {
        if (title instanceof CharSequence) {
            setTitleText((CharSequence) title);
        } else {
            titleText = title;
        }
    }

    public void setOkButton(String text, View.OnClickListener okListener) {
        this.okText = text;
        this.okListener = okListener;
    }

    public void setCancelButton(String text, View.OnClickListener cancelListener) {
        this.cancelText = text;
        this.cancelListener = cancelListener;
    }

    public void setTitleText(CharSequence title) {
        titleText = title;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
            // Returning true consumes the back key while cancelable is false.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show(BaseUIFragment parent) {
        // The keyboard toggle runs before queueing, so it happens even when this dialog waits
        // behind another one.
        ViewUtil.toggleKeyboard(getActivity());
        super.show(parent);
    }

    @Override
    public void finish() {
        // Hides the keyboard opened in show before the dialog closes.
        ViewUtil.hideSoftKeyboard(getActivity());
        super.finish();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.iv_set_password_icon:
                // A selected icon means the text is shown in plain form; each tap flips the icon
                // and the transformation together.
                if (passwordIcon.isSelected()) {
                    passwordIcon.setSelected(false);
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordIcon.setSelected(true);
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Changing the transformation puts the cursor back at the start, so with any text
                // entered it is then moved to the end.
                if (editText.getText().length() > 0) {
                    editText.setSelection(editText.getText().length());
                }
                break;
            default:
                break;
        }
    }

}
