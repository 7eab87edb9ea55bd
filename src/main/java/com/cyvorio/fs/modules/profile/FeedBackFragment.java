/*
 * Collects a text message from the user and posts it as feedback. On view creation the keyboard
 * opens on messageEdit. Its filters and watcher keep the submit button enabled only while text is
 * present and show the typed length. A click on submit re-checks the text, hides the keyboard and
 * calls loadDefaultData(1). onProcess posts the text via OnlineServices.buildFeedbackPost, onGet
 * thanks the user and finishes, and onFail calls showContent and shows a failure toast.
 */
package com.cyvorio.fs.modules.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;
import com.cyvorio.fs.xutils.ToastUtil;

public class FeedBackFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

	private static final String TAG = FeedBackFragment.class.getSimpleName();
	@AttachViewId(R.id.btn_submit)
	private TextView submitButton;
	@AttachViewId(R.id.feedback_message_edt)
	private EditText messageEdit;
	@AttachViewId(R.id.feedback_remain_text)
	private TextView remainText;
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
	}
	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getTitleBar().setTitle("意见反馈");
		return View.inflate(getActivity(), R.layout.fragment_feed_back, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		UIUtils.showKeyboard(getActivity());
		messageEdit.requestFocus();
		// Drops an insertion that is exactly one space or one newline, so typed spaces and line
		// breaks are lost while pasted text keeps its own; LengthFilter caps the message at 120
		// characters.
		messageEdit.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (source.equals(" ") || source.toString().contentEquals("\n")) {
					return "";
				}
				return null;
			}
		}, new InputFilter.LengthFilter(120)});
		messageEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(messageEdit.getText().toString())) {
					setSubmitEnabled(true);
				} else {
					setSubmitEnabled(false);
				}
				// Despite the name, this is the number of characters typed: "hi" shows 2, not the
				// 118 left.
				int remainCount = s.toString().length();
				remainText.setText(remainCount+"");
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shown on any change that leaves the text at the 120-character cap.
				if(messageEdit.getText().toString().length()>=120){
					ToastUtil.showShort(getActivity(),"最多输入120个字符");
				}
			}
		});
	}

	@Override
	public BaseObject onProcess(int action, int loadType, Object... objects) {
		Post post = OnlineServices.buildFeedbackPost(messageEdit.getText().toString());
		return new DataAcquirer<BaseObject>().post(post.url, null, post.params, new BaseObject());
	}

	@Override
	public void onGet(int action, int loadType, BaseObject result, Object... args) {
		super.onGet(action, loadType, result, args);
		ToastUtil.showShort(getContext(),"已收录您的宝贵意见，谢谢您的反馈");
		finish();
	}

	@Override
	public void onFail(int action, int loadType, BaseObject result, Object... args) {
		super.onFail(action, loadType, result, args);
		showContent();
		Toast toast = Toast.makeText(getActivity(),"反馈失败",Toast.LENGTH_SHORT);
		toast.show();
		VdsAgent.showToast(toast);
	}
	
	private boolean hasContent(){
		return !messageEdit.getText().toString().equals("");
	}
	
	private void setSubmitEnabled(boolean b){
		submitButton.setSelected(b);
		// The button is enabled by attaching this fragment as its click listener and disabled by
		// removing it; the selected state follows the same flag.
		submitButton.setOnClickListener(b?this:null);
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		switch(view.getId()){
			case R.id.btn_submit:
				// Guards against submitting an empty message even while the listener is attached.
				if(hasContent()){
					UIUtils.hideKeyboard(getActivity());
					loadDefaultData(1);
				}
				break;
		}
	}
}
