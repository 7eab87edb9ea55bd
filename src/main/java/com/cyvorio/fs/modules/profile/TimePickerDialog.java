/*
 * Bottom-anchored dialog with two number pickers for choosing a time as hours 00 to 23 and minutes
 * in five-minute steps. createContentView inflates the layout, wires the pickers and buttons, then
 * fills the pickers. The value-change listener copies each picker's index into selectedHourIndex
 * or selectedMinuteIndex, and tapping done turns those indices into an "HH:MM" string for the
 * DatePickerListener before dismissing. setTime and setTitleText touch the views, so they only
 * work after createContentView has run.
 */
package com.cyvorio.fs.modules.profile;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.numberpicker.BoxNumberPicker;

public class TimePickerDialog
extends FrameDialog {
    private BoxNumberPicker hourPicker;
    private BoxNumberPicker minutePicker;
    private View cancelView;
    private View doneView;
    private TextView titleView;
    /**
     * Display labels indexed by picker value: minuteValues holds 12 entries from "00" to "55", and
     * hourValues holds 24 from "00" to "23".
     */
    private String[] minuteValues;
    private String[] hourValues;
    /**
     * Picker indices, not clock values; the minute index is the minute divided by five.
     */
    private int selectedHourIndex;
    private int selectedMinuteIndex;
    private DatePickerListener pickerListener;
    private View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            switch (view.getId()) {
                case R.id.tv_cancel: {
                    TimePickerDialog.this.dismiss();
                    break;
                }
                case R.id.tv_done: {
                    if (pickerListener != null) {
                        // Builds the time from the labels, e.g. hour index 8 and minute index 7
                        // give "08:35".
                        pickerListener.onTimeSelected(new StringBuilder().append(hourValues[selectedHourIndex]).append(":").append(minuteValues[selectedMinuteIndex]).toString());
                    }
                    TimePickerDialog.this.dismiss();
                    break;
                }
            }
        }
    };
    private BoxNumberPicker.OnValueChangeListener valueChangeListener = new BoxNumberPicker.OnValueChangeListener(){

        @Override
        public void onValueChange(BoxNumberPicker numberPicker, int oldVal, int newVal) {
            // newVal is used straight as an array index, which works because both pickers start at
            // 0.
            switch (numberPicker.getId()) {
                case R.id.dialog_datepicker_datetime_hour: {
                    selectedHourIndex = newVal;
                    break;
                }
                case R.id.dialog_datepicker_datetime_minute: {
                    selectedMinuteIndex = newVal;
                    break;
                }
            }
        }
    };

    /**
     * Creates the dialog through FrameDialog.createDialog, passes
     * RelativeLayout.ALIGN_PARENT_BOTTOM as its layout flag, and uses the bottom animation style
     * with no fragment animation.
     */
    public static TimePickerDialog newInstance(Activity activity) {
        TimePickerDialog dialog = (TimePickerDialog)FrameDialog.createDialog(activity, TimePickerDialog.class, 0, null);
        dialog.setFlags(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialog.setAnimationType(AnimType.ANIM_NONE);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        return dialog;
    }

    @Override
    public View createContentView(Bundle savedInstanceState) {
        View rootView = View.inflate(this.getDialogContext(), R.layout.dialog_time_picker, null);
        this.hourPicker = (BoxNumberPicker)rootView.findViewById(R.id.dialog_datepicker_datetime_hour);
        this.minutePicker = (BoxNumberPicker)rootView.findViewById(R.id.dialog_datepicker_datetime_minute);
        this.cancelView = rootView.findViewById(R.id.tv_cancel);
        this.doneView = rootView.findViewById(R.id.tv_done);
        this.titleView = (TextView)rootView.findViewById(R.id.tv_title);
        this.hourPicker.setOnValueChangedListener(this.valueChangeListener);
        this.minutePicker.setOnValueChangedListener(this.valueChangeListener);
        this.cancelView.setOnClickListener(this.clickListener);
        this.doneView.setOnClickListener(this.clickListener);
        // Runs after the listeners are attached, so the initial setValue calls apply the current
        // indices, which are 0 on a new dialog.
        this.initPickers();
        return rootView;
    }

    public void setTitleText(String title) {
        this.titleView.setText(title);
    }

    /**
     * Expects "H:M" text: a non-numeric part throws NumberFormatException, and a missing colon
     * throws ArrayIndexOutOfBoundsException. Minutes round down to the five-minute step, so
     * "08:37" selects index 7 and later returns "08:35". Empty or null input resets both pickers
     * to 00:00.
     */
    public void setTime(String startTime) {
        if (TextUtils.isEmpty(startTime)) {
            this.selectedHourIndex = 0;
            this.selectedMinuteIndex = 0;
        } else {
            String[] startValues = startTime.split(":");
            this.selectedHourIndex = Integer.parseInt(startValues[0]);
            this.selectedMinuteIndex = Integer.parseInt(startValues[1]) / 5;
        }
        // The indices are stored directly as well as pushed to the pickers, so done reports this
        // time even if the user changes nothing.
        this.minutePicker.setValue(this.selectedMinuteIndex);
        this.hourPicker.setValue(this.selectedHourIndex);
    }

    private void initPickers() {
        this.minutePicker.setMinValue(0);
        this.minutePicker.setMaxValue(11);
        this.minuteValues = new String[12];
        for (int i = 0; i < 12; ++i) {
            // Values below 10 get a leading zero so every label is two digits, e.g. index 1 gives
            // "05".
            if (i * 5 < 10) {
                this.minuteValues[i] = new StringBuilder().append("0").append(i * 5).toString();
                continue;
            }
            this.minuteValues[i] = new StringBuilder().append("").append(i * 5).toString();
        }
        this.minutePicker.setDisplayedValues(this.minuteValues);
        this.minutePicker.setValue(this.selectedMinuteIndex);
        this.hourPicker.setMinValue(0);
        this.hourPicker.setMaxValue(23);
        this.hourValues = new String[24];
        for (int i = 0; i < 24; ++i) {
            if (i < 10) {
                this.hourValues[i] = new StringBuilder().append("0").append(i).toString();
                continue;
            }
            this.hourValues[i] = new StringBuilder().append("").append(i).toString();
        }
        this.hourPicker.setDisplayedValues(this.hourValues);
        this.hourPicker.setValue(this.selectedHourIndex);
    }

    public void setDatePickerListener(DatePickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    public static interface DatePickerListener {
        public void onTimeSelected(String time);
    }

}
