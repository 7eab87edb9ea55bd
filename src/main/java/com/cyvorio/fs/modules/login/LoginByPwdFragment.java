/*
 * Phone-and-password login screen. bindListeners wires all views. Text watchers enable the login
 * button only when both fields hold text, and show the clear button only while the phone field has
 * text. A resize listener decides whether the soft keyboard opened and, through keyboardHandler,
 * hides or shows the top view. The login click checks both fields, calls the login service and
 * chooses the next screen from the returned user type. The eye icon switches password masking, and
 * the forget link opens the reset screen.
 */
package com.cyvorio.fs.modules.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.UserItem;
import com.cyvorio.fs.modules.MainFragment;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.login.service.LoginListener;
import com.cyvorio.fs.modules.login.service.LoginService;
import com.cyvorio.fs.widgets.ResizeRelativeLayout;
import com.cyvorio.fs.xutils.ToastUtil;
import com.cyvorio.fs.xutils.ViewUtil;

public class LoginByPwdFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener{

	private static final String logTag = LoginByPwdFragment.class.getSimpleName();
	@AttachViewId(R.id.login_layout)
	private ResizeRelativeLayout loginLayout;
	@AttachViewId(R.id.view_top)
	private View topView;
	@AttachViewId(R.id.ed_phone)
	private EditText phoneEdit;
	@AttachViewId(R.id.ed_password)
	private EditText passwordEdit;
	@AttachViewId(R.id.iv_eye)
	private ImageView eyeView;
	@AttachViewId(R.id.tv_login)
	private TextView loginButton;
	@AttachViewId(R.id.iv_delete)
	private ImageView deleteView;
	@AttachViewId(R.id.tv_forget)
	private TextView forgetView;

	@SystemService("login_srv")
	private LoginService loginService;
	/**
	 * Starts false, so the first tap on the eye makes the password visible.
	 */
	private boolean passwordVisible;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.layout_login_by_password, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		bindListeners();
	}

	private void bindListeners() {
		loginLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so a tap on the background only hides the
				// keyboard.
				UIUtils.hideKeyboard(getActivity());
				return true;
			}
		});
		loginLayout.setOnResizeRelativeListener(new ResizeRelativeLayout.OnResizeRelativeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				LogUtil.d(logTag, "菜单高度 h = " + h + ",oldh = " + oldh);
				// This is a local reset to 0 on every resize, so it holds h only when the layout
				// shrank; for example, h=1200 and oldh=1800 give 1200.
				int mMenuOpenedHeight = 0;
				if (h < oldh && oldh > 0) {
					mMenuOpenedHeight = h;
				}
				LogUtil.d(logTag, "菜单高度计算 h = " + h + ",oldh = " + oldh + ",mMenuOpenedHeight = " + mMenuOpenedHeight);
				// The keyboard is judged open when the layout height shrank and judged closed
				// otherwise.
				boolean isKeyBoardOpen = false;
				if (h < oldh) {
					isKeyBoardOpen = true;
				}else if ( h <=  mMenuOpenedHeight && mMenuOpenedHeight != 0) { //键盘打开
					isKeyBoardOpen = true;
				}
				// Height changes under 50dp are ignored, so small layout shifts do not toggle the
				// top view; a change from 1800 to 1200 px passes this check and, being a shrink,
				// posts message 0.
				if (Math.abs(h - oldh) >= ViewUtil.dpToPx(50.0F)) {
					LogUtil.d(logTag, "是否打开软键盘  = " + isKeyBoardOpen);
					if (isKeyBoardOpen) {
						// The 10 ms delay moves the visibility change out of the resize callback
						// into a later pass of the main thread's message loop.
						keyboardHandler.sendEmptyMessageDelayed(0, 10);
					} else {
						keyboardHandler.sendEmptyMessageDelayed(1, 10);
					}
				}
			}
		});
		loginButton.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateLoginButton();
				updateDeleteButton();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateLoginButton();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		eyeView.setOnClickListener(this);
		forgetView.setOnClickListener(this);
	}

	private void updateLoginButton() {
		// Concatenating with "" turns each Editable into a String for TextUtils.isEmpty; the
		// button is enabled only when both strings are non-empty.
		if (TextUtils.isEmpty(passwordEdit.getText() + "") || TextUtils.isEmpty(phoneEdit.getText() + "")) {
			loginButton.setEnabled(false);
		} else {
			loginButton.setEnabled(true);
		}
	}

	private boolean checkPhone() {
		if (TextUtils.isEmpty(phoneEdit.getText() + "")) {
			ToastUtil.showShort(getActivity(), "请填写手机号");
			return false;
		} else if ((phoneEdit.getText() + "").length() < 11) {
			ToastUtil.showShort(getActivity(), "手机号格式不正确");
			return false;
		}
		return true;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.iv_eye:
				passwordVisible = !passwordVisible;
				if (passwordVisible) {
					eyeView.setImageResource(R.drawable.login_eye_open);
					// The plain text class shows the characters; adding the password variation
					// masks them again.
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					eyeView.setImageResource(R.drawable.login_eye_close);
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Puts the cursor at the end of the text after the input type changes.
				if(passwordEdit.getText() != null) {
					Selection.setSelection(passwordEdit.getText(), passwordEdit.getText().length());
				}
				break;
			case R.id.iv_delete:
				phoneEdit.setText("");
				break;
			case R.id.tv_login:
				// The checks short-circuit: the password is checked only once the phone passes, so
				// at most one toast appears.
				if (checkPhone() && checkPassword()) {
					ViewUtil.hideSoftKeyboard(getActivity());
					loginService.loginWithSms(phoneEdit.getText() + "", passwordEdit.getText() + "", new LoginListener() {

						@Override
						public void onLoginStart() {
							// The loading view stays until the success or failure callback calls
							// showContent.
							getLoadingView().showLoading("正在登录");
						}

						@Override
						public void onLoginSuccess(UserItem item) {
							showContent();
							// userType 0 opens the identity chooser on top of this screen. Any
							// other value clears the fragment stack and opens the main screen with
							// no animation.
							if (item.userType == 0) {
								LoginChooseIdentityFragment loginChooseFragment = LoginChooseIdentityFragment.newFragment(getActivity(), LoginChooseIdentityFragment.class);
								showFragment(loginChooseFragment);
							} else {
								removeAllFragment();
								MainFragment fragment = BaseUIFragment.newFragment(getActivity(), MainFragment.class);
								fragment.setAnimationType(AnimType.ANIM_NONE);
								showFragment(fragment);
							}
						}

						@Override
						public void onLoginFailed(String error, int result) {
							ToastUtil.showShort(getActivity(), error);
							showContent();
						}
					});
				}
				break;
			case R.id.tv_forget:
				LoginForgetPwdFragment fragment = BaseUIFragment.newFragment(getActivity(), LoginForgetPwdFragment.class);
				Bundle bundle = new Bundle();
				// Passes "from" = 1 in the arguments of the forgot-password screen.
				bundle.putInt("from",1);
				fragment.setArguments(bundle);
				showFragment(fragment);
				break;
		}
	}

	private void updateDeleteButton() {
		if (TextUtils.isEmpty(phoneEdit.getText() + "")) {
			deleteView.setVisibility(View.GONE);
		} else {
			deleteView.setVisibility(View.VISIBLE);
		}
	}

	private boolean checkPassword() {
		if (TextUtils.isEmpty(passwordEdit.getText() + "")) {
			ToastUtil.showShort(getActivity(), "请填写密码");
			return false;
		}
		return true;
	}

	/**
	 * What 0 opens: message 0 (keyboard open) hides the top view, message 1 shows it, and other
	 * values are ignored. The no-argument Handler uses the Looper of the thread that creates the
	 * fragment.
	 */
	private Handler keyboardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					topView.setVisibility(View.GONE);
					break;
				case 1:
					topView.setVisibility(View.VISIBLE);
					break;
			}
		}
	};
}
