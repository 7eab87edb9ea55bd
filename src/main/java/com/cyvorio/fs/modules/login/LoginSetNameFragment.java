/*
 * Collects a name, rejects a blank one and posts it through loadDefaultData to onProcess. On
 * success onGet stores the name for the login user, tells listeners the user info changed, closes
 * the page and then hands the name to the callback set by setOnSetNameSuccessCallback. On failure
 * onFail shows the form again with an error toast.
 */
package com.cyvorio.fs.modules.login;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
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
import com.cyvorio.fs.modules.main.MainProfileFragment;
import com.cyvorio.fs.xutils.ActionUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;
import com.cyvorio.fs.xutils.ToastUtil;
import com.cyvorio.fs.xutils.Utils;

/**
 * Asks a user who has no name yet for one before a class is created or joined. The name is saved
 * on the server (nick-set) and in the login user; then the page closes and the callback goes on.
 */
public class LoginSetNameFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    public interface OnSetNameSuccessCallback {
        void onSetNameSuccess(String name);
    }

    @AttachViewId(R.id.ed_name)
    private EditText nameEdit;
    @AttachViewId(R.id.tv_ok)
    private TextView okView;

    /**
     * Optional; when none is set a successful save only closes the page.
     */
    private OnSetNameSuccessCallback setNameSuccessCallback;

    public void setOnSetNameSuccessCallback(OnSetNameSuccessCallback callback) {
        this.setNameSuccessCallback = callback;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setAnimationType(AnimType.RIGHT_TO_LEFT);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("设置姓名");
        return View.inflate(getActivity(), R.layout.layout_login_set_name, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Same input rule as the nickname page: no single space or newline, at most 10 characters.
        nameEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rejects an input event whose text is exactly one space or one newline, which
                // covers typing them; pasted text that contains them among other characters still
                // passes.
                if (source.equals(" ") || source.toString().contentEquals("\n")) {
                    return "";
                }
                return null;
            }
        }, new InputFilter.LengthFilter(10)});
        okView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so a name of only spaces counts as empty.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showShort(getActivity(), "请填写姓名");
            return;
        }
        UIUtils.hideKeyboard(getActivity());
        // The name becomes params[0], read by both onProcess and onGet.
        loadDefaultData(1, name);
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        Post post = OnlineServices.buildNickSetPost((String) params[0]);
        return new DataAcquirer<BaseObject>().post(post.url, post.params, new BaseObject());
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        // Taken from the request params rather than the result, so the stored name is exactly the
        // one that was sent.
        String name = (String) params[0];
        Utils.setUserName(name);
        ActionUtils.notifyUserInfoChange(this);
        finish();
        // Runs after finish, so the callback carries on with this page already closing.
        if (setNameSuccessCallback != null) {
            setNameSuccessCallback.onSetNameSuccess(name);
        }
    }

    @Override
    public void onFail(int action, int loadType, BaseObject result, Object... params) {
        super.onFail(action, loadType, result, params);
        showContent();
        // 10002 is the server's "name not usable", as on the nickname page.
        if (result != null && "10002".equals(result.getRawResult())) {
            ToastUtil.showShort(getActivity(), "姓名不可用");
        } else {
            ToastUtil.showShort(getActivity(), result == null || TextUtils.isEmpty(result.getErrorDescription())
                    ? "设置失败" : result.getErrorDescription());
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Names MainProfileFragment as a friend page of this one.
        return new Class[]{MainProfileFragment.class};
    }
}
