/*
 * Screen for choosing how often a clock-in repeats: a radio group sets frequencyType to 1, 2 or 3,
 * and only type 3 shows the row of weekday checkboxes. Pressing OK collects the checked days. For
 * type 3 it refuses an empty set with a short toast; otherwise it sends the days and the type to
 * the friend fragment through ActionUtils and closes. Back closes without sending anything.
 */
package com.cyvorio.fs.modules.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.ActionUtils;
import com.cyvorio.fs.xutils.ToastUtil;

import java.util.ArrayList;

public class ClockInFrequencyTypeFragment extends BaseUIFragment {

    /**
     * Stays 1 until the radio group reports a change, so pressing OK without a change sends type
     * 1.
     */
    private int frequencyType = 1;
    private ArrayList<Integer> selectedDays;

    @AttachViewId(R.id.tv_ok)
    private TextView okButton;
    @AttachViewId(R.id.iv_back)
    private ImageView backButton;
    @AttachViewId(R.id.tv_day_type_group)
    private RadioGroup dayTypeGroup;
    @AttachViewId(R.id.ll_days)
    private LinearLayout daysLayout;


    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_clock_in_frequency_type, null);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        okButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        dayTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_day_one) {
                    frequencyType = 1;
                    // Types 1 and 2 hide the weekday row, but hidden boxes keep their checked
                    // state and are still read on OK.
                    setDaysVisible(false);
                } else if (checkedId == R.id.rb_day_two) {
                    frequencyType = 2;
                    setDaysVisible(false);
                } else if (checkedId == R.id.rb_day_custom) {
                    frequencyType = 3;
                    setDaysVisible(true);
                }
            }
        });
    }

    private void setDaysVisible(boolean visible) {
        daysLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_ok:
                    // Days are read for every type; only the custom type requires at least one.
                    selectedDays = getSelectedDays();
                    if (frequencyType == 3 && selectedDays.size() == 0) {
                        ToastUtil.showShort(getContext(), "请选择星期");
                    } else {
                        ActionUtils.notifyFrequencyDaysChange(ClockInFrequencyTypeFragment.this, selectedDays, frequencyType);
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * 获取已经选中的星期
     */

    public ArrayList<Integer> getSelectedDays() {
        ArrayList<Integer> selectedDays = new ArrayList<>();
        // Only CheckBox children count, and the day number comes from the child index: index 0
        // gives 1, index 2 gives 2 and index 4 gives 3.
        for (int i = 0; i < daysLayout.getChildCount(); i++) {
            if (daysLayout.getChildAt(i) instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) daysLayout.getChildAt(i);
                if (checkBox.isChecked()) selectedDays.add(i / 2 + 1);
            }
        }
        return selectedDays;
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle arguments) {
        return new Class[]{CreateClockInFragment.class};
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        // Only the matching action replaces selectedDays with the day list carried in the intent;
        // other actions leave it unchanged.
        String action = data.getStringExtra("friend_action");
        switch (action) {
            case "action_frequency_days_change ":
                selectedDays = (ArrayList<Integer>) data.getSerializableExtra("friend_params_frequency_days");
                break;
        }
    }
}
