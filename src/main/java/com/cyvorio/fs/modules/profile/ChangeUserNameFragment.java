/*
 * Lets the signed-in user edit their nickname and save it to the server. initViews sets up the
 * text field's filters and a watcher that enables the title bar's save button only while the
 * trimmed text is non-empty. It also wires the save click, which hides the keyboard and calls
 * loadDefaultData(1). onProcess posts the field's current text through
 * OnlineServices.buildNickSetPost, and onGet or onFail report the outcome as a toast, with onGet
 * also closing the fragment. The field is read again in onGet, so the cached name is whatever the
 * field holds at that point.
 */
package com.cyvorio.fs.modules.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.main.MainProfileFragment;
import com.cyvorio.fs.xutils.ActionUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;
import com.cyvorio.fs.xutils.ToastUtil;
import com.cyvorio.fs.xutils.Utils;

public class ChangeUserNameFragment extends BaseUIFragment<UIFragmentHelper> {
    @AttachViewId(R.id.tv_hint)
    private TextView hintView;

    @AttachViewId(R.id.et_change_user_name)
    private EditText nameEdit;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("修改昵称");
        return View.inflate(getActivity(), R.layout.fragment_change_username, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Save starts disabled until the user types; initViews repeats this together with the
        // disabled colour.
        getUIFragmentHelper().getBoxTitleBar().setTitleMoreEnable(false);
        initViews();
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... objects) {
        // The name comes straight from the edit field; action and loadType are not used, so every
        // load posts a nickname change.
        Post post = OnlineServices.buildNickSetPost(nameEdit.getText().toString());
        return new DataAcquirer<BaseObject>().post(post.url, null, post.params, new BaseObject());
    }

    @Override
    public void onGet(int action, int loadType, BaseObject baseObject, Object... objects) {
        super.onGet(action, loadType, baseObject, objects);
        // The change notification, success toast and finish run on every call here; only the
        // locally cached name waits on isAvailable.
        ActionUtils.notifyUserInfoChange(this);
        if (baseObject.isAvailable()) {
            Utils.setUserName(nameEdit.getText().toString());
        }
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getActivity(), "用户名修改成功", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }
        });
        finish();
    }

    @Override
    public void onFail(int action, int loadType, BaseObject baseObject, Object... objects) {
        super.onFail(action, loadType, baseObject, objects);
        // Returns early when the fragment has lost its activity or the activity is closing, since
        // the toasts below need getActivity().
        if (getActivity() == null || getActivity().isFinishing()) return;
        showContent();
        // That one raw result code gets the name-unavailable message; any other failure gets the
        // generic failure message.
        if (baseObject.getRawResult().equals("10002")) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getActivity(), "姓名不可用", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
            });
        } else {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
            });
        }


    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{SettingUserInfoFragment.class, MainProfileFragment.class};
    }

    private void initViews() {
        setHintText();
        Utils.getLoginUser();
        nameEdit.setHint("如何称呼您");
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // The custom filter drops an insertion only when it is exactly one space or one newline,
        // so typing "a b" key by key loses the space while pasting "a b" keeps it; returning null
        // accepts the input unchanged. LengthFilter then caps the text at 10 characters.
        nameEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ") || source.toString().contentEquals("\n")) {
                    return "";
                }
                return null;
            }
        }, new InputFilter.LengthFilter(10)});
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because of the trim, text made only of spaces (for example pasted) keeps save
                // disabled; the right-text colour follows the enabled state.
                if (!TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    getUIFragmentHelper().getBoxTitleBar().setTitleMoreEnable(true);
                    getUIFragmentHelper().getBoxTitleBar().setRightTextColor(Color.parseColor("#6b6f86"));
                } else {
                    getUIFragmentHelper().getBoxTitleBar().setTitleMoreEnable(false);
                    getUIFragmentHelper().getBoxTitleBar().setRightTextColor(Color.parseColor("#d0d2df"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on any change that leaves the text at the 10-character cap set by
                // LengthFilter.
                if (nameEdit.getText().toString().length() >= 10) {
                    ToastUtil.showShort(getActivity(), "最多输入10个字符");
                }
            }
        });
        getUIFragmentHelper().getBoxTitleBar().setTitleMoreEnable(false);
        getUIFragmentHelper().getBoxTitleBar().setRightTextColor(Color.parseColor("#d0d2df"));
        getUIFragmentHelper().getBoxTitleBar().setRightText("保存", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The keyboard is hidden before the load with action 1 starts.
                UIUtils.hideKeyboard(getActivity());
                loadDefaultData(1);
            }
        });
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        UIUtils.hideKeyboard(getActivity());
    }

    public void setHintText() {
        String content = "一个真实的称呼，会更容易让老师允许您进入他的班级  如：王小明爸爸";
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // The prefix up to and including "如：" gets one colour and the example name after it
        // another. Both spans use the prefix's length as their boundary, so editing the sentence
        // means editing that literal in both calls as well as in content.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#9ea2ba")), 0, "一个真实的称呼，会更容易让老师允许您进入他的班级  如：".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#6b6f86")), "一个真实的称呼，会更容易让老师允许您进入他的班级  如：".length(), content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        hintView.setText(style);
    }

}
