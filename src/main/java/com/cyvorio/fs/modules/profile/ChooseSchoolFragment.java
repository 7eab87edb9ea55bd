/*
 * Runs a two-step school picker as a fragment: a city dialog first, then a school dialog for the
 * chosen city. A pinyin selection in the school dialog is forwarded to schoolCallback, both
 * dialogs are dismissed and the fragment finishes. A city selection in the school dialog instead
 * shows a tip dialog about a missing school. Dismissing the city dialog also finishes the
 * fragment.
 */
package com.cyvorio.fs.modules.profile;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.beans.CityModel;
import com.cyvorio.fs.beans.PinyinIndexModel;
import com.cyvorio.fs.dialog.ChooseCityDialog;
import com.cyvorio.fs.dialog.ChooseSchoolDialog;
import com.cyvorio.fs.widgets.CommonDialog;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.DialogUtils;

public class ChooseSchoolFragment extends BaseUIFragment {

	private ChooseCityDialog cityDialog;
	private ChooseSchoolDialog schoolDialog;
	private CommonDialog tipDialog;
	private DialogUtils.ChooseSchoolCallback schoolCallback;

	/**
	 * Moves the flow from the city dialog to the school dialog for the chosen city.
	 */
	private DialogUtils.ChooseCityCallback cityCallback = new DialogUtils.ChooseCityCallback() {

		@Override
		public void onCitySelected(CityModel city) {
			showSchoolDialog(city);
		}
	};
	
	private DialogUtils.ChooseSchoolCallback dialogSchoolCallback = new DialogUtils.ChooseSchoolCallback() {

		@Override
		public void onPinyinSelected(PinyinIndexModel model) {
			if (model != null) {
				model.getName();
			}
			
			// schoolCallback may be unset; the dialogs are still closed and the fragment still
			// finishes.
			if (schoolCallback != null) {
				schoolCallback.onPinyinSelected(model);
			}
			if (cityDialog != null) {
				// The city dialog counts as open if either isShown or isVisible is true.
				if (cityDialog.isShown() || cityDialog.isVisible()) {
					cityDialog.dismiss();
				}
			}
			if (schoolDialog != null) {
				if (schoolDialog.isShown()) {
					schoolDialog.dismiss();
				}
			}
			finish();
		}

		@Override
		public void onCitySelected(CityModel city) {
			showNoSchoolDialog(city);
		}
	};

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return super.onCreateViewImpl(savedInstanceState);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		showCityDialog(null);
	}
	
	private void showCityDialog(CityModel model) {
		// A shown dialog is dismissed before it is replaced, so only one city dialog is up at a
		// time.
		if (cityDialog != null && cityDialog.isShown()) {
			cityDialog.dismiss();
		}
		cityDialog = DialogUtils.showChooseCityDialog(getActivity(), model, cityCallback);
		cityDialog.setDismissListener(new FrameDialog.OnDialogDismissListener() {
			
			@Override public void onDismiss() {
				finish();
			}
		});
		cityDialog.show(this);
	}
	
	private void showSchoolDialog(CityModel model) {
		// Picking a city again replaces any school dialog still shown.
		if (schoolDialog != null && schoolDialog.isShown()) {
			schoolDialog.dismiss();
		}
		schoolDialog = DialogUtils.showChooseSchoolDialog(getActivity(), model, dialogSchoolCallback);
		schoolDialog.show(this);
	}
	
	private void showNoSchoolDialog(CityModel model) {
		if (tipDialog != null && tipDialog.isShown()) {
			tipDialog.dismiss();
		}
		tipDialog = DialogUtils.showMessageDialog(getActivity(), "", "知道啦", null, "没找到您所属的学校？请拨打400-000-0000 我们会以最快速度给您审核和添加", new DialogUtils.OnDialogListener() {

			@Override
			public void onDialogButtonClick(FrameDialog dialog, int which) {
				// The button closes only the tip; nothing here dismisses the school dialog, so it
				// stays open for another choice.
				dialog.dismiss();	
			}
		});
		tipDialog.show(this);
	}

	public void setSchoolCallback(DialogUtils.ChooseSchoolCallback callback) {
		this.schoolCallback = callback;
	}
}
