/*
 * Shows a bottom sheet for picking a future date and time on three wheels: a day list, hours 0–23,
 * and minutes in twelve 5-minute slots. initPickers rounds the current time up to the next
 * 5-minute slot and builds the day list from that day to the last day of the year. Each wheel
 * change writes its own field into selectedCalendar. Done rejects a time earlier than now with a
 * toast, and otherwise hands selectedCalendar to the listener and dismisses. selectedCalendar
 * keeps its construction time until a wheel fires or resetToNow rounds its minute.
 */
package com.cyvorio.fs.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.numberpicker.BoxNumberPicker;
import com.cyvorio.fs.xutils.DateUtils;
import com.cyvorio.fs.xutils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 选择日期对话框
 */

@SuppressLint("SimpleDateFormat")
public class DatePickerDialog extends FrameDialog {

    private BoxNumberPicker datePicker, hourPicker, minutePicker;

    private View cancelView, doneView;

    private TextView titleView;

    /**
     * Toast text shown by Done when the selected time is earlier than the moment of the click.
     */
    private String pastTimeMessage = "作业发布时间不能早于当前时间";

    /**
     * initPickers advances currentCalendar one day per list entry, so afterwards it lies past the
     * end of the range and no longer means now.
     */
    private Calendar currentCalendar, selectedCalendar;

    /**
     * dayFormat gives the month-day labels and is also used to spot today; yearFormat gives the
     * title text.
     */
    private SimpleDateFormat dayFormat, yearFormat;

    private DatePickerListener pickerListener;

    /**
     * Index i of the date wheel stands for dates.get(i), and each entry carries the rounded hour
     * and minute of the first day.
     */
    List<Date> dates;

    /**
     * createDialog already calls createContentView, so the pickers exist before the bottom
     * alignment and animation settings below are applied.
     */
    public static DatePickerDialog createInstance(Activity activity) {
        DatePickerDialog dialog = (DatePickerDialog) createDialog(activity, DatePickerDialog.class, 0, null);
        dialog.setFlags(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialog.setAnimationType(AnimType.ANIM_NONE);
        dialog.setAnimStyle(AnimStyle.STYLE_BOTTOM);
        return dialog;
    }

    public DatePickerDialog() {
        // Both calendars must exist here because initPickers, reached through createContentView,
        // reads currentCalendar immediately.
        currentCalendar = Calendar.getInstance(Locale.CHINESE);
        selectedCalendar = Calendar.getInstance(Locale.CHINESE);
        dayFormat = new SimpleDateFormat("MM月dd日");
        yearFormat = new SimpleDateFormat("yyyy年");
    }

    @Override
    public View createContentView(Bundle paramBundle) {
        View contentView = View.inflate(this.getHostActivity(), R.layout.dialog_datepicker_datetime, null);
        datePicker = (BoxNumberPicker) contentView.findViewById(R.id.dialog_datepicker_datetime_date);
        hourPicker = (BoxNumberPicker) contentView.findViewById(R.id.dialog_datepicker_datetime_hour);
        minutePicker = (BoxNumberPicker) contentView.findViewById(R.id.dialog_datepicker_datetime_minute);
        cancelView = contentView.findViewById(R.id.tv_cancel);
        doneView = contentView.findViewById(R.id.tv_done);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);

        // The listener fields are initialized at declaration, which Java runs before the
        // constructor body, so they are non-null by the time this runs.
        datePicker.setOnValueChangedListener(valueChangeListener);
        hourPicker.setOnValueChangedListener(valueChangeListener);
        minutePicker.setOnValueChangedListener(valueChangeListener);

        datePicker.setOnScrollListener(scrollListener);
        hourPicker.setOnScrollListener(scrollListener);
        minutePicker.setOnScrollListener(scrollListener);

        cancelView.setOnClickListener(clickListener);
        doneView.setOnClickListener(clickListener);

        initPickers();

        return contentView;
    }

    private void initPickers() {

        minutePicker.setMinValue(0);
        // Twelve slots, where slot n stands for minute n*5 (0 to 55).
        minutePicker.setMaxValue(11);
        int currentMinute = currentCalendar.get(Calendar.MINUTE);

        //获取当前分钟对应的position
        int pos = 0;
        // Rounds up to a slot. For example, minute 7 gives 7/5+1 = 2, so 10 minutes, and minute 10
        // gives exactly slot 2.
        if (currentMinute % 5 == 0) {
            pos = currentMinute / 5;
        } else {
            pos = currentMinute / 5 + 1;
        }

        // From minute 55 on, the time moves to the next full hour and the minute picker to slot 0,
        // e.g. 10:57 becomes 11:00.
        if(currentMinute < 55){
            // Only the minute field changes, e.g. 10:07 becomes 10:10, and seconds are left as
            // they are.
            currentCalendar.set(Calendar.MINUTE, pos * 5);
        }else{
            // Adding 60 minus the minute reaches :00 of the next hour and can roll the date, e.g.
            // 23:57 plus 3 is 00:00 the next day.
            currentCalendar.add(Calendar.MINUTE, 60-currentMinute);
            pos = 0;
        }
        minutePicker.setValue(pos);


        // Slots below 10 minutes get a leading zero, e.g. slot 1 becomes "05分" and slot 2 becomes
        // "10分".
        String[] minuteVals = new String[12];
        for (int i = 0; i < 12; i++) {
            if (i * 5 < 10) {
                minuteVals[i] = "0" + i * 5 + "分";
            } else {
                minuteVals[i] = i * 5 + "分";
            }

        }
        minutePicker.setDisplayedValues(minuteVals);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        // Read after the rounding so that 10:57 shows hour 11.
        hourPicker.setValue(currentCalendar.get(Calendar.HOUR_OF_DAY));
        String[] hourVals = new String[24];
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourVals[i] = "0" + i + "时";
            } else {
                hourVals[i] = i + "时";
            }
        }
        hourPicker.setDisplayedValues(hourVals);

        Calendar maxCalendar = Calendar.getInstance(Locale.CHINESE);
        // Gives 365 or 366, depending on whether the year is a leap year.
        int maxDay = maxCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        // The last selectable moment is 23:59 on the last day of the year.
        maxCalendar.set(Calendar.HOUR_OF_DAY, 23);
        maxCalendar.set(Calendar.MINUTE, 59);
        maxCalendar.set(Calendar.DAY_OF_YEAR, maxDay);
        // This is true only when rounding pushed currentCalendar into the next year, e.g. Dec 31
        // 23:58 becomes Jan 1 00:00. The end then moves to the last day of that next year,
        // measured with that year's own length.
        if (maxCalendar.before(currentCalendar)) {
            maxCalendar.add(Calendar.YEAR, 1);
            maxCalendar.set(Calendar.DAY_OF_YEAR, maxCalendar.getActualMaximum(Calendar.DAY_OF_YEAR));
        }

        dates = new ArrayList<>();
        // One entry per day from the rounded current time; when the rounded time lands past the
        // current year, the list runs through the last day of the next year.
        while (currentCalendar.getTimeInMillis() <= maxCalendar.getTimeInMillis()) {
            dates.add(currentCalendar.getTime());
            currentCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        datePicker.setMinValue(0);
        // The list has at least one entry, because the check above guarantees maxCalendar is not
        // before currentCalendar when the loop starts.
        datePicker.setMaxValue(dates.size() - 1);
        datePicker.setDisplayedValues(formatDates(dates));
        // Index 0 is the first day, holding the rounded current time.
        datePicker.setValue(0);


    }

    /**
     * Rounds only the minute of selectedCalendar to the next 5-minute slot, or rolls to the next
     * hour from minute 55 on; the pickers themselves are not moved.
     */
    public void resetToNow() {
        // The fresh calendar only supplies the current minute, and selectedCalendar keeps its own
        // date and hour.
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        int currentMinute = calendar.get(Calendar.MINUTE);
        int pos = 0;
        if (currentMinute % 5 == 0) {
            pos = currentMinute / 5;
        } else {
            pos = currentMinute / 5 + 1;
        }

        if(currentMinute < 55){
            selectedCalendar.set(Calendar.MINUTE, pos * 5);
        }else{
            // The offset is added to selectedCalendar's own minute field, not to the fresh
            // calendar's.
            selectedCalendar.add(Calendar.MINUTE, 60-currentMinute);
        }
    }

    private String[] formatDates(List<Date> dates) {
        String[] result = new String[dates.size()];
        Calendar todayCalendar = Calendar.getInstance(Locale.CHINESE);

        for (int i = 0; i < dates.size(); i++) {
            Date date = dates.get(i);
            // Only the month and day are compared, and a match is labelled "今天" instead of the
            // date.
            if (dayFormat.format(todayCalendar.getTime()).equals(dayFormat.format(date))) {
                result[i] = "今天";
            } else {
                // Other days get the month-day text followed by the weekday name from
                // DateUtils.weekdayName.
                result[i] = dayFormat.format(date) + DateUtils.weekdayName(date.getTime());
            }
        }

        return result;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.tv_cancel:
                    dismiss();
                    break;
                case R.id.tv_done:
                    Calendar calendar = Calendar.getInstance(Locale.CHINESE);
                    // Compared with a fresh now at click time, so a time that was in the future
                    // when picked but has since passed is rejected.
                    if (selectedCalendar.getTimeInMillis() < calendar.getTimeInMillis()) {
                        ToastUtil.showShort(getActivity(), pastTimeMessage);
                    } else {
                        if (pickerListener != null) {
                            pickerListener.onDateSelected(selectedCalendar);
                        }

                        // Reached only on success, so after the past-time toast the dialog stays
                        // open for another choice.
                        dismiss();
                    }
                    break;
            }
        }
    };

    public void setPickerListener(DatePickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    private BoxNumberPicker.OnValueChangeListener valueChangeListener = new BoxNumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(BoxNumberPicker picker, int oldVal, int newVal) {
            switch (picker.getId()) {
                case R.id.dialog_datepicker_datetime_date:
                    // The bounds check stops an out-of-range wheel value from indexing past the
                    // list.
                    if (newVal >= 0 && newVal < dates.size()) {
                        Date date = dates.get(newVal);
                        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
                        calendar.setTime(date);
                        // Only year, month and day are copied, so the hour and minute chosen on
                        // the other wheels survive a day change.
                        selectedCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                        selectedCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                        selectedCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                        titleView.setText(yearFormat.format(calendar.getTime()));
                    }
                    break;
                case R.id.dialog_datepicker_datetime_hour:
                    selectedCalendar.set(Calendar.HOUR_OF_DAY, newVal);
                    break;
                case R.id.dialog_datepicker_datetime_minute:
                    // Converts the slot back to minutes, e.g. slot 3 becomes 15.
                    selectedCalendar.set(Calendar.MINUTE, newVal * 5);
                    break;
            }
        }
    };

    private BoxNumberPicker.OnScrollListener scrollListener = new BoxNumberPicker.OnScrollListener() {
        @Override
        public void onScrollStateChange(BoxNumberPicker picker, int scrollState) {

        }
    };

    /**
     * Receives the dialog's own selectedCalendar object, not a copy.
     */
    public interface DatePickerListener {
        void onDateSelected(Calendar selectedCalendar);
    }

}
