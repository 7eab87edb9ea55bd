/*
 * Collects the name a member will use to join a class, plus an optional form of address picked
 * from a list loaded from the server. On view creation the fragment starts a default load:
 * onProcess fetches the family list and onGet keeps it in familyInfo, which showPicker needs
 * before it can open the picker. Picking an option stores it in selectedName and shows it.
 * Pressing join reads the typed name and rejects an empty one with a toast; otherwise it hands
 * both values to the callback set through setCallback and closes the page.
 */
package com.cyvorio.fs.modules.grade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.OnlineFamilyInfo;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.profile.ChooseNameFragment;
import com.cyvorio.fs.modules.publish.dialog.SinglePickerDialog;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.ToastUtil;

public class ChooseParentFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.tv_join)
    private View joinButton;        //加入班群按钮
    /**
     * Read again from the text field on each join click; a name made only of spaces is not empty
     * and passes the check.
     */
    private String inputName;       //输入的名字
    /**
     * Stays null until an option is picked, and is passed to the callback as null in that case.
     */
    private String selectedName;    //选择的名字

    @AttachViewId(R.id.ed_name1)
    private EditText nameInput;

    @AttachViewId(R.id.ll_chooser)
    private LinearLayout chooserLayout;

    @AttachViewId(R.id.tv_name2)
    private TextView selectedNameView;

    private OnlineFamilyInfo familyInfo;

    private SinglePickerDialog pickerDialog;

    /**
     * Set by the caller before the user presses join. While it is null, a non-empty name is
     * accepted but nothing is delivered and the page stays open.
     */
    private ChooseNameFragment.OnChooseNameCallback callback;
    public void setCallback(ChooseNameFragment.OnChooseNameCallback callback) {
        this.callback = callback;
    }

    private SinglePickerDialog.SinglePickerListener pickerListener = new SinglePickerDialog.SinglePickerListener() {
        @Override
        public void onOptionSelected(int position, String item) {
            selectedName = item;
            selectedNameView.setText("" + selectedName);
            // Dismisses the dialog held in pickerDialog, which showPicker replaces each time it
            // opens a picker.
            pickerDialog.dismiss();
        }
    };

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_set_join_info_page, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("填写入班信息");
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prefixing with "" turns the Editable into a String before the emptiness check.
                inputName = "" + nameInput.getText();
                if (TextUtils.isEmpty(inputName)) {
                    ToastUtil.showShort(getActivity(), "名字不能为空");
                } else if (callback != null) {
                    callback.onNameChosen(inputName, selectedName);
                    ChooseParentFragment.this.finish();
                }
            }
        });
        chooserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPicker();
            }
        });
        // Starts the load whose result arrives in onGet; until then familyInfo is null.
        loadDefaultData(2);
    }

    @Override
    public BaseObject onProcess(int actionType, int loadType, Object... items) {
        String url = OnlineServices.getFamilyListUrl();

        return new DataAcquirer<OnlineFamilyInfo>().get(url, new OnlineFamilyInfo());
    }

    @Override
    public void onGet(int actionType, int loadType, BaseObject bb, Object... items) {
        super.onGet(actionType, loadType, bb, items);
        familyInfo = (OnlineFamilyInfo) bb;
    }

    /**
     * Does nothing until onGet has stored familyInfo, so taps on the chooser before that are
     * ignored. Otherwise it builds a fresh dialog on every call, with the appellations in list
     * order.
     */
    public void showPicker() {
        if (familyInfo != null) {
            String[] items = familyInfo.appellations.toArray(new String[familyInfo.appellations.size()]);
            pickerDialog = SinglePickerDialog.newInstance(getActivity());
            pickerDialog.setOptions("选择您在此班的称呼", items);
            pickerDialog.setListener(pickerListener);
            pickerDialog.setDismissListener(new FrameDialog.OnDialogDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            pickerDialog.show(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
