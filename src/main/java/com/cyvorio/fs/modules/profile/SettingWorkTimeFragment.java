/*
 * Edits the do-not-disturb rest settings: a work-time switch, a holiday switch and a start/end
 * time pair. Stored rest info, or the 22:00–06:00 defaults when there is none, is shown when the
 * view is created; clicks and time-picker callbacks change local fields and set restInfoChanged.
 * Nothing is saved here: when the fragment is destroyed, a changed state is handed to the listener
 * set through setChangeListener, and that caller decides what to do with it.
 */
package com.cyvorio.fs.modules.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.OnlineRestInfo;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.xutils.DateUtils;
import com.cyvorio.fs.xutils.Utils;

public class SettingWorkTimeFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private static final String TAG = SettingWorkTimeFragment.class.getSimpleName();
    @AttachViewId(R.id.iv_switch_set)
    private ImageView workTimeSwitch;
    @AttachViewId(R.id.iv_switch_holiday)
    private ImageView holidaySwitch;
    @AttachViewId(R.id.tv_start_time)
    private TextView startTimeText;
    @AttachViewId(R.id.tv_end_time)
    private TextView endTimeText;
    @AttachViewId(R.id.rl_set_start_time)
    private View startTimeLayout;
    @AttachViewId(R.id.rl_set_end_time)
    private View endTimeLayout;
    /**
     * Defaults that are shown only when Utils.getRestInfo() returns null; otherwise they are
     * replaced by the stored times.
     */
    private String startTime = "22:00";
    private String endTime = "06:00";
    private OnlineRestInfo restInfo;
    private OnRestInfoChangeListener changeListener;
    /**
     * Set by any toggle or time pick, even one that picks the same time again; it alone decides
     * whether onDestroyImpl reports anything.
     */
    private boolean restInfoChanged;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_setting_work_time, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("休息时间免打扰");
        bindClickListeners();
        showRestInfo();
    }

    private void bindClickListeners() {
        workTimeSwitch.setOnClickListener(this);
        holidaySwitch.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
    }

    private void showRestInfo() {
        restInfo = Utils.getRestInfo();
        if (restInfo != null) {
            // Only a stored value of 1 counts as on; any other value shows the switch off.
            workTimeSwitch.setSelected(restInfo.restSet == 1);
            holidaySwitch.setSelected(restInfo.holidayRest == 1);
            startTime = restInfo.beginTime;
            endTime = restInfo.endTime;
        }
        startTimeText.setText(startTime);
        // The end text is built from both times, so every change to startTime must also rebuild
        // it, as pickStartTime does.
        endTimeText.setText(DateUtils.formatWithNextDayPrefix(startTime, endTime));
        // Time texts use the darker color only while the work-time switch is on, and the grey
        // color otherwise.
        boolean workTimeOn = restInfo != null && restInfo.restSet == 1;
        startTimeText.setTextColor(workTimeOn ? getResources().getColor(R.color.color_414757) : getResources().getColor(R.color.color_b0b2c0));
        endTimeText.setTextColor(workTimeOn ? getResources().getColor(R.color.color_414757) : getResources().getColor(R.color.color_b0b2c0));
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_switch_set:
                // The switch state lives only in the view's selected flag; onDestroyImpl reads it
                // from there.
                workTimeSwitch.setSelected(!workTimeSwitch.isSelected());
                startTimeText.setTextColor(workTimeSwitch.isSelected() ? getResources().getColor(R.color.color_414757) : getResources().getColor(R.color.color_b0b2c0));
                endTimeText.setTextColor(workTimeSwitch.isSelected() ? getResources().getColor(R.color.color_414757) : getResources().getColor(R.color.color_b0b2c0));
                restInfoChanged = true;
                break;
            case R.id.rl_set_start_time:
                pickStartTime();
                break;
            case R.id.rl_set_end_time:
                pickEndTime();
                break;
            case R.id.iv_switch_holiday:
                holidaySwitch.setSelected(!holidaySwitch.isSelected());
                restInfoChanged = true;
                break;
        }
    }


    /**
     * The listener updates startTime, its text and the end text, because the end text's format
     * depends on the start time.
     */
    public void pickStartTime() {
        TimePickerDialog dlg = TimePickerDialog.newInstance(getActivity());
        dlg.setDatePickerListener(new TimePickerDialog.DatePickerListener() {
            @Override
            public void onTimeSelected(String time) {
                startTime = time;
                startTimeText.setText(startTime);
                endTimeText.setText(DateUtils.formatWithNextDayPrefix(startTime, endTime));
                restInfoChanged = true;
            }
        });
        dlg.show(this);
        dlg.setTitleText("设置开始时间");
        // Pre-selects the current start time in the picker.
        dlg.setTime(startTime);
    }

    public void pickEndTime() {
        TimePickerDialog dlg = TimePickerDialog.newInstance(getActivity());
        dlg.setDatePickerListener(new TimePickerDialog.DatePickerListener() {
            @Override
            public void onTimeSelected(String time) {
                endTime = time;
                endTimeText.setText(DateUtils.formatWithNextDayPrefix(startTime, endTime));
                restInfoChanged = true;
            }
        });
        dlg.show(this);
        dlg.setTitleText("设置结束时间");
        dlg.setTime(endTime);
    }

    public void setChangeListener(OnRestInfoChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public void onDestroyImpl() {
        // Reports only when something changed and a listener exists, using 1 for on and 2 for off.
        // Example: work time on, holiday off, defaults kept gives (1, 2, "22:00", "06:00").
        if (restInfoChanged && changeListener != null) {
            changeListener.onRestInfoChanged(workTimeSwitch.isSelected() ? 1 : 2, holidaySwitch.isSelected() ? 1 : 2, startTime, endTime);
        }
        super.onDestroyImpl();
    }

    /**
     * Callback for the screen that opened this fragment; it receives the final state once, when
     * this fragment is destroyed.
     */
    public interface OnRestInfoChangeListener {
        public void onRestInfoChanged(int workTime, int holiday, String startTime, String endTime);
    }
}
