/*
 * Fetches the user's class data and lets them pick what they want to be called in the class,
 * reporting the pick through OnChooseNameCallback. After the view is created it calls
 * loadDefaultData(2); onGet stores the reply as classInfo, and showNameChooser builds the option
 * list in names. It then either opens a picker dialog or goes straight to ChooseParentFragment.
 * pickerListener maps the picked index back using the same order showNameChooser used. A failed
 * load, a dismissed picker, or a closed ChooseParentFragment panel finishes this fragment.
 */
package com.cyvorio.fs.modules.profile;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.fs.beans.HomeClassFeedInfo;
import com.cyvorio.fs.modules.grade.ChooseParentFragment;
import com.cyvorio.fs.modules.publish.dialog.SinglePickerDialog;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class ChooseNameFragment extends BaseUIFragment {

	/**
	 * Must be set before a name is picked; the picker branches call it directly and also hand it
	 * to ChooseParentFragment.
	 */
	private OnChooseNameCallback callback;
	
	public interface OnChooseNameCallback {
		public void onNameChosen(String name, String family);
	}

	private HomeClassFeedInfo classInfo;
	/**
	 * Picker labels in display order: the current name if set, then the remaining history names,
	 * then the change-name option unless userType is 2.
	 */
	ArrayList<String> names = new ArrayList<String>();
	private SinglePickerDialog.SinglePickerListener pickerListener = new SinglePickerDialog.SinglePickerListener() {

		@Override
		public void onOptionSelected(int index, String name) {
			// The last entry is the change-name option only when userType is not 2, so that
			// condition is checked again here. Example: with name "A", history [B, C] and userType
			// 1, names is [A, B, C, other]. Index 3 opens ChooseParentFragment, index 0 returns
			// "A" with an empty family, and index 2 returns history entry 1 (C). With no current
			// name, index i maps to history entry i.
			if (index == names.size() - 1 && Utils.getLoginUser().userType != 2) {
				Bundle args = new Bundle();
				ChooseParentFragment changeNameFragment = BaseUIFragment.newFragment(getActivity(), ChooseParentFragment.class);
				changeNameFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {

					@Override
					public void onPanelSlide(View view, float v) {

					}

					@Override
					public void onPanelOpened(View view) {

					}

					@Override
					public void onPanelClosed(View view) {
						// Finishes this fragment 500 ms after the pushed fragment's panel closes,
						// unless it is already finishing.
						if (!isFinishing()) {
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									finish();
								}
							}, 500);
						}
					}
				});
				changeNameFragment.setArguments(args);
				changeNameFragment.setCallback(callback);
				showFragment(changeNameFragment);
			} else if (TextUtils.isEmpty(Utils.getLoginUser().name)) {
				callback.onNameChosen(classInfo.historyNames.get(index).userName, classInfo.historyNames.get(index).family);
			} else if(index == 0 && !TextUtils.isEmpty(Utils.getLoginUser().name)) {
				callback.onNameChosen(Utils.getLoginUser().name, "");
			} else {
                // Shifted by one because the current name takes slot 0.
                callback.onNameChosen(classInfo.historyNames.get(index-1).userName, classInfo.historyNames.get(index - 1).family);
            }
			// Runs after every branch, including the one that just showed ChooseParentFragment.
			finish();
		}
	};

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return super.onCreateViewImpl(savedInstanceState);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		loadDefaultData(2);
	}

	@Override
	public BaseObject onProcess(int action, int loadType, Object... args) {
		String url = OnlineServices.getUrlWithParams("/common/class/class-list", new KeyValuePair[0]);
		return new DataAcquirer<HomeClassFeedInfo>().get(url, new HomeClassFeedInfo());
	}

	@Override
	public void onGet(int action, int loadType, BaseObject result, Object... args) {
		super.onGet(action, loadType, result, args);
		// The cast relies on onProcess having built its DataAcquirer with a HomeClassFeedInfo.
		classInfo = (HomeClassFeedInfo)result;
		showNameChooser();
	}

	@Override
	public void onFail(int action, int loadType, BaseObject result, Object... args) {
		super.onFail(action, loadType, result, args);
		finish();
	}
	
	public void showNameChooser() {
		names.clear();
        if (!TextUtils.isEmpty(Utils.getLoginUser().name)) {
            names.add(Utils.getLoginUser().name);
        }
        if (classInfo.historyNames != null) {
            // Removes history entries whose userName plus family equals the current name, so that
            // name is not listed twice. The removal edits classInfo.historyNames in place, and the
            // picker's index mapping reads that same list.
            for (Iterator<HomeClassFeedInfo.NameInfo> iterator = classInfo.historyNames.iterator(); iterator.hasNext(); ) {
                HomeClassFeedInfo.NameInfo info = iterator.next();
                if (info != null && (info.userName + info.family).equals(Utils.getLoginUser().name)) {
                    iterator.remove();
                }
            }
        }
		for (int i = 0; i < classInfo.historyNames.size(); i++) {
			HomeClassFeedInfo.NameInfo name = classInfo.historyNames.get(i);
			names.add(name.userName + name.family);
		}
		
		if (Utils.getLoginUser().userType != 2) {
			names.add("更换其他称呼");
		}
		// With no current name, no history and a user type other than 2, the only option would be
		// change-name, so the picker is skipped and ChooseParentFragment opens directly.
		if (TextUtils.isEmpty(Utils.getLoginUser().name) && classInfo.historyNames.size() == 0 && Utils.getLoginUser().userType != 2) {
			Bundle args = new Bundle();
			ChooseParentFragment changeNameFragment = BaseUIFragment.newFragment(getActivity(), ChooseParentFragment.class);
			changeNameFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {

				@Override
				public void onPanelSlide(View view, float v) {

				}

				@Override
				public void onPanelOpened(View view) {

				}

				@Override
				public void onPanelClosed(View view) {
					if (!isFinishing()) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								finish();
							}
						}, 500);
					}
				}
			});
			changeNameFragment.setArguments(args);
			changeNameFragment.setCallback(callback);
			showFragment(changeNameFragment);
		} else {
			String[] optionItems = names.toArray(new String[names.size()]);

			SinglePickerDialog dialog = SinglePickerDialog.newInstance(getActivity());
			dialog.setOptions("选择您在此班的称呼", optionItems);
			dialog.setListener(pickerListener);
			dialog.setDismissListener(new FrameDialog.OnDialogDismissListener() {

				@Override
				public void onDismiss() {
					finish();
				}
			});
			dialog.show(ChooseNameFragment.this);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	public void setCallback(OnChooseNameCallback callback) {
		this.callback = callback;
	}

}
