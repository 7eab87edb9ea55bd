/*
 * Bottom sheet for choosing a deadline after a base time the caller sets. There are two quick
 * options, 22:00 on the base day or on the next day, and a panel of day, hour and minute wheels.
 * createContentView calls refreshQuickOptions, which, once a base calendar is set, moves
 * startCalendar and selectedCalendar to base plus one hour; initPickers then builds the wheels
 * from startCalendar. Wheel changes write into selectedCalendar, which the done button checks
 * against now, the base and base plus 29 minutes. Accepted choices reach DatePickerListener with a
 * calendar, display text and option label.
 */
package com.cyvorio.fs.modules.publish.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.numberpicker.BoxNumberPicker;
import com.cyvorio.fs.xutils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The date formats below use the device default locale, and the lint warning about that is
 * suppressed.
 */
@SuppressLint("SimpleDateFormat")
public class DateEndPickerDialog extends FrameDialog {

    private View cancelView;
    private View doneView;
    private LinearLayout timePanel;
    private LinearLayout pickerPanel;
    private TextView titleView;
    private TextView todayView;
    private TextView tomorrowView;
    private TextView userSelectView;
    private BoxNumberPicker datePicker;
    private BoxNumberPicker hourPicker;
    private BoxNumberPicker minutePicker;

    /**
     * Label of the option to highlight. updateOptionColors switches on it, so it must be non-null
     * by the time refreshQuickOptions runs with a base calendar set.
     */
    private String selectedOption;
    /**
     * Set to true on every press of done, even one that is then refused, and to false by both
     * quick options.
     */
    private boolean customTimeChosen;
    /**
     * Publish time the deadline is measured from, kept as the caller's instance and only read. The
     * done button and both quick options read it without a null check, so it must be set before
     * they are used.
     */
    private Calendar baseCalendar;
    /**
     * Toast text shown when a deadline is not later than now and the base.
     */
    private String deadlinePassedMessage = "作业截止时间不能早于当前发布时间";
    private DatePickerListener listener;
    /**
     * Days offered by the date wheel; the wheel value is an index into this list. Each entry
     * carries the 22:00 time of day and the seconds that startCalendar had while the list was
     * built.
     */
    private List<Date> dateList;

    /**
     * First day offered by the date wheel. initPickers sets it to 22:00 and then walks it forward
     * past the last day while filling dateList.
     */
    private Calendar startCalendar = Calendar.getInstance(Locale.CHINESE);
    /**
     * Deadline being edited. It starts as base plus one hour, is rewritten by showCustomPicker and
     * the wheel listener, and is handed to the listener on done.
     */
    private Calendar selectedCalendar = Calendar.getInstance(Locale.CHINESE);
    /**
     * Month and day only, used both for labels and for same-day tests, so dates a year apart
     * compare equal.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日");
    /**
     * Title text shown after the date wheel moves.
     */
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy年");

    /**
     * Builds the dialog through FrameDialog.createDialog and anchors it to the bottom of its
     * parent with the STYLE_BOTTOM style and the ANIM_NONE animation type.
     */
    public static DateEndPickerDialog newInstance(Activity activity) {
        DateEndPickerDialog dialog = (DateEndPickerDialog) FrameDialog.createDialog(activity, DateEndPickerDialog.class, 0, null);
        dialog.setFlags(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialog.setAnimationType(AnimType.ANIM_NONE);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        return dialog;
    }

    @Override
    public View createContentView(Bundle bundle) {
        View view = View.inflate(getDialogContext(), R.layout.dialog_end_picker_date_time, null);
        cancelView = view.findViewById(R.id.tv_cancel);
        doneView = view.findViewById(R.id.tv_done);
        timePanel = (LinearLayout) view.findViewById(R.id.ll_time_panel);
        pickerPanel = (LinearLayout) view.findViewById(R.id.ll_picker_panel);
        datePicker = (BoxNumberPicker) view.findViewById(R.id.dialog_datepicker_datetime_date);
        hourPicker = (BoxNumberPicker) view.findViewById(R.id.dialog_datepicker_datetime_hour);
        minutePicker = (BoxNumberPicker) view.findViewById(R.id.dialog_datepicker_datetime_minute);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        todayView = (TextView) view.findViewById(R.id.tv_today);
        tomorrowView = (TextView) view.findViewById(R.id.tv_tomorrow);
        userSelectView = (TextView) view.findViewById(R.id.tv_user_select);
        todayView.setOnClickListener(clickListener);
        tomorrowView.setOnClickListener(clickListener);
        userSelectView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
        doneView.setOnClickListener(clickListener);
        datePicker.setOnValueChangedListener(valueChangeListener);
        hourPicker.setOnValueChangedListener(valueChangeListener);
        minutePicker.setOnValueChangedListener(valueChangeListener);
        // refreshQuickOptions must run before initPickers because it resets startCalendar to base
        // plus one hour, the day the date list starts from. Without a base calendar, startCalendar
        // stays at the time the dialog object was created.
        refreshQuickOptions();
        initPickers();
        return view;
    }

    /**
     * Switches from the quick options to the wheel panel and shows cancel, done and the title.
     */
    private void showCustomPicker() {
        // selectedCalendar takes the day, hour and minute that the wheels currently show.
        this.selectedCalendar.setTime(this.dateList.get(this.datePicker.getValue()));
        this.selectedCalendar.set(Calendar.HOUR_OF_DAY, this.hourPicker.getValue());
        this.selectedCalendar.set(Calendar.MINUTE, this.minutePicker.getValue());
        cancelView.setVisibility(View.VISIBLE);
        doneView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        timePanel.setVisibility(View.GONE);
        pickerPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the date, hour and minute wheels; they open on the first listed day at 22:00.
     */
    private void initPickers() {
        int i = 0;
        titleView.setText("截止时间");
        // The first day is startCalendar's day if its 22:00 is still ahead of now, otherwise the
        // next day. Example: base 21:30 gives start 22:30, set back to 22:00 that day; at 21:40
        // now that day stays first, at 22:10 it moves one day on.
        startCalendar.set(Calendar.HOUR_OF_DAY, 22);
        startCalendar.set(Calendar.MINUTE, 0);
        if (Calendar.getInstance(Locale.CHINESE).after(startCalendar)) {
            startCalendar.add(Calendar.DATE, 1);
        }
        Calendar endCalendar = Calendar.getInstance(Locale.CHINESE);
        // 365 or 366, depending on whether the current year is a leap year.
        int maxDay = endCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        // The last selectable moment is 23:59 on the last day of the year.
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.DAY_OF_YEAR, maxDay);
        // If the start lies past the end of this year, the end moves to the last day of the next
        // year, whose length is read again because it may differ.
        if (endCalendar.before(startCalendar)) {
            endCalendar.add(Calendar.YEAR, 1);
            endCalendar.set(Calendar.DAY_OF_YEAR, endCalendar.getActualMaximum(Calendar.DAY_OF_YEAR));
        }
        this.dateList = new ArrayList();
        // One entry per day from the start day through the last day of the current year, e.g.
        // starting Dec 30 gives two entries. When no day of the current year is left, the list
        // runs through the last day of the next year.
        while (startCalendar.getTimeInMillis() <= endCalendar.getTimeInMillis()) {
            this.dateList.add(startCalendar.getTime());
            startCalendar.add(Calendar.DATE, 1);
        }
        this.datePicker.setMinValue(0);
        this.datePicker.setMaxValue(this.dateList.size() - 1);
        this.datePicker.setDisplayedValues(formatDayLabels(this.dateList));
        this.datePicker.setValue(0);
        this.hourPicker.setMinValue(0);
        this.hourPicker.setMaxValue(23);
        // startCalendar has been walked past the last day but still reads 22:00, so the hour wheel
        // opens on 22.
        this.hourPicker.setValue(startCalendar.get(Calendar.HOUR_OF_DAY));
        String[] hours = new String[24];
        // Hour labels are zero-padded to two digits plus a suffix, so 7 shows as 07 with the
        // suffix.
        for (int i2 = 0; i2 < 24; i2++) {
            if (i2 < 10) {
                hours[i2] = "0" + i2 + "时";
            } else {
                hours[i2] = i2 + "时";
            }
        }
        this.hourPicker.setDisplayedValues(hours);
        this.minutePicker.setMinValue(0);
        this.minutePicker.setMaxValue(59);
        int minute = startCalendar.get(Calendar.MINUTE);
        this.minutePicker.setValue(minute);
        startCalendar.set(Calendar.MINUTE, minute);
        String[] minutes = new String[60];
        // Same zero padding for minutes; the counter i is declared at the top of the method.
        while (i < 60) {
            if (i < 10) {
                minutes[i] = "0" + i + "分";
            } else {
                minutes[i] = i + "分";
            }
            i++;
        }
        this.minutePicker.setDisplayedValues(minutes);
    }

    /**
     * Changes only the hour and minute of selectedCalendar, keeping its day and seconds; the
     * wheels are not moved to match.
     */
    public void setSelectedTo2100() {
        this.selectedCalendar.set(Calendar.HOUR_OF_DAY, 21);
        this.selectedCalendar.set(Calendar.MINUTE, 0);
    }

    /**
     * Requires a base calendar. Both calendars take the base millis plus one hour, so base 14:20
     * gives 15:20; in createContentView, initPickers then resets startCalendar's time of day to
     * 22:00.
     */
    public void advanceBaseByOneHour() {
        this.startCalendar.setTimeInMillis(this.baseCalendar.getTimeInMillis());
        this.startCalendar.add(Calendar.HOUR_OF_DAY, 1);
        this.selectedCalendar.setTimeInMillis(this.baseCalendar.getTimeInMillis());
        this.selectedCalendar.add(Calendar.HOUR_OF_DAY, 1);
    }

    /**
     * Does nothing until a base calendar is set. It hides the today option when the base hour is
     * 21 or later, or when a default calendar at the same instant reads a different day of month.
     * It then advances both calendars and recolors the options.
     */
    public void refreshQuickOptions() {
        if (this.baseCalendar != null) {
            Calendar temp = Calendar.getInstance(Locale.CHINESE);
            temp.setTimeInMillis(this.baseCalendar.getTimeInMillis());
            if (this.baseCalendar.get(Calendar.HOUR_OF_DAY) >= 21 || temp.get(Calendar.DATE) != this.baseCalendar.get(Calendar.DATE)) {
                todayView.setVisibility(View.GONE);
            } else {
                todayView.setVisibility(View.VISIBLE);
            }
            advanceBaseByOneHour();
            updateOptionColors();
        }
    }

    /**
     * Resets all three option labels to the plain color, then highlights the one whose text equals
     * selectedOption; any other text leaves none highlighted. The case strings are the same labels
     * the listener receives as content.
     */
    private void updateOptionColors() {
        this.todayView.setTextColor(Color.parseColor("#333333"));
        this.tomorrowView.setTextColor(Color.parseColor("#333333"));
        this.userSelectView.setTextColor(Color.parseColor("#333333"));
        switch (this.selectedOption) {
            case "当日 22:00":
                this.todayView.setTextColor(Color.parseColor("#48c2ff"));
                return;
            case "次日 22:00":
                this.tomorrowView.setTextColor(Color.parseColor("#48c2ff"));
                return;
            case "自选时间":
                this.userSelectView.setTextColor(Color.parseColor("#48c2ff"));
                return;
            default:
                return;
        }
    }

    /**
     * Labels each date with the today or tomorrow word when its month and day match now or now
     * plus one day. Any other date gets month, day and the weekday name from DateUtils; the year
     * is never compared.
     */
    private String[] formatDayLabels(List<Date> dates) {
        String[] result = new String[dates.size()];
        Calendar today = Calendar.getInstance(Locale.CHINESE);
        for (int i = 0; i < dates.size(); i++) {
            Date date = dates.get(i);
            if (dayFormat.format(today.getTime()).equals(dayFormat.format(date))) {
                result[i] = "今天";
            } else if (dayFormat.format(getTomorrowCalendar().getTime())
                    .equals(dayFormat.format(date))) {
                result[i] = "明天";
            } else {
                result[i] = dayFormat.format(date) + " " + DateUtils.weekdayName(date.getTime());
            }
        }
        return result;
    }

    /**
     * Quick options dismiss the dialog whether or not their choice was accepted. The custom option
     * and cancel only switch panels, and done closes only after a pick passes its checks.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            // Reports the click to the GrowingIO agent first.
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.tv_today:
                    selectTodayDeadline();
                    dismiss();
                    return;
                case R.id.tv_tomorrow:
                    selectTomorrowDeadline();
                    dismiss();
                    return;
                case R.id.tv_user_select:
                    showCustomPicker();
                    return;
                case R.id.tv_cancel:
                    showTimePanel();
                    return;
                case R.id.tv_done:
                    DateEndPickerDialog.this.customTimeChosen = true;
                    Calendar now = Calendar.getInstance(Locale.CHINESE);
                    // earliest allowed deadline: base time plus the 30 minute gap
                    Calendar minCalendar = Calendar.getInstance(Locale.CHINESE);
                    // The whole base time is copied.
                    minCalendar.setTimeInMillis(DateEndPickerDialog.this.baseCalendar.getTimeInMillis());
                    // Adds 29 minutes, as the publish pages do: the wheels keep the seconds of the
                    // dialog's creation, so a pick of exactly 30 minutes may fall a few seconds short.
                    minCalendar.add(Calendar.MINUTE, 29);
                    Calendar maxCalendar = Calendar.getInstance(Locale.CHINESE);
                    maxCalendar.set(Calendar.DAY_OF_MONTH,
                            DateEndPickerDialog.this.baseCalendar.get(Calendar.DAY_OF_MONTH));
                    maxCalendar.set(Calendar.MINUTE,
                            DateEndPickerDialog.this.baseCalendar.get(Calendar.MINUTE));
                    maxCalendar.add(Calendar.DATE, 2);
                    // A pick must be later than both now and the base; otherwise the
                    // passed-deadline toast shows and the dialog stays open.
                    if (DateEndPickerDialog.this.selectedCalendar.getTimeInMillis() > now.getTimeInMillis() &&
                            DateEndPickerDialog.this.selectedCalendar.getTimeInMillis() > DateEndPickerDialog.this.baseCalendar
                                    .getTimeInMillis()) {
                        // With base 10:00:15 the minimum is 10:29:15. selectedCalendar carries the
                        // base's seconds, so a pick of 10:28 on that day (10:28:15) is refused,
                        // while 10:29 equals the minimum and passes.
                        if (DateEndPickerDialog.this.selectedCalendar.before(minCalendar)) {
                            ToastUtils.showToast(DateEndPickerDialog.this.getActivity(), "最小间隔30分钟");
                            return;
                        }
                        if (DateEndPickerDialog.this.listener != null) {
                            Calendar temp = Calendar.getInstance(Locale.CHINESE);
                            // Today's and tomorrow's picks get their text from
                            // DateUtils.formatSessionTime, given the pick and now in whole
                            // seconds. Any other day gets the full year, month, day, hour and
                            // minute text.
                            if (dayFormat.format(temp.getTime()).equals(
                                    dayFormat.format(DateEndPickerDialog.this.selectedCalendar.getTime()))) {
                                DateEndPickerDialog.this.listener.onDateSelected(DateEndPickerDialog.this.selectedCalendar,
                                        DateUtils.formatSessionTime(DateEndPickerDialog.this.selectedCalendar.getTimeInMillis() / 1000,
                                                System.currentTimeMillis() / 1000, true), "自选时间");
                            } else if (dayFormat.format(DateEndPickerDialog.this.getTomorrowCalendar().getTime())
                                    .equals(dayFormat.format(DateEndPickerDialog.this.selectedCalendar.getTime()))) {
                                DateEndPickerDialog.this.listener.onDateSelected(DateEndPickerDialog.this.selectedCalendar,
                                        DateUtils.formatSessionTime(DateEndPickerDialog.this.selectedCalendar.getTimeInMillis() / 1000,
                                                System.currentTimeMillis() / 1000, true), "自选时间");
                            } else {
                                SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                                DateEndPickerDialog.this.listener.onDateSelected(DateEndPickerDialog.this.selectedCalendar,
                                        simpleFormat.format(DateEndPickerDialog.this.selectedCalendar.getTime()), "自选时间");
                            }
                        }
                        // Reached after every accepted pick, even when no listener is set.
                        DateEndPickerDialog.this.dismiss();
                        return;
                    }
                    ToastUtils.showToast(DateEndPickerDialog.this.getActivity(), DateEndPickerDialog.this.deadlinePassedMessage);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Keeps selectedCalendar in step with the wheels one field at a time, so its seconds never
     * change here.
     */
    private BoxNumberPicker.OnValueChangeListener valueChangeListener = new BoxNumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(BoxNumberPicker picker, int oldVal, int newVal) {
            switch (picker.getId()) {
                case R.id.dialog_datepicker_datetime_minute:
                    DateEndPickerDialog.this.selectedCalendar.set(Calendar.MINUTE, newVal);
                    return;
                case R.id.dialog_datepicker_datetime_hour:
                    DateEndPickerDialog.this.selectedCalendar.set(Calendar.HOUR_OF_DAY, newVal);
                    return;
                case R.id.dialog_datepicker_datetime_date:
                    // Out-of-range indexes are ignored. Only year, month and day are copied, so
                    // the chosen hour and minute survive a day change, and the title switches to
                    // that day's year.
                    if (newVal >= 0 && newVal < DateEndPickerDialog.this.dateList.size()) {
                        Date newDate = DateEndPickerDialog.this.dateList.get(newVal);
                        Calendar temp = Calendar.getInstance(Locale.CHINESE);
                        temp.setTime(newDate);
                        DateEndPickerDialog.this.selectedCalendar.set(Calendar.YEAR, temp.get(Calendar.YEAR));
                        DateEndPickerDialog.this.selectedCalendar.set(Calendar.MONTH, temp.get(Calendar.MONTH));
                        DateEndPickerDialog.this.selectedCalendar.set(Calendar.DATE, temp.get(Calendar.DATE));
                        DateEndPickerDialog.this.titleView.setText(DateEndPickerDialog.this.yearFormat.format(temp.getTime()));
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Returns from the wheels to the quick options without dismissing. It restores the title text,
     * which the date wheel replaces with the year, and resets its color; selectedCalendar keeps
     * what the wheels set.
     */
    private void showTimePanel() {
        cancelView.setVisibility(View.GONE);
        doneView.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        timePanel.setVisibility(View.VISIBLE);
        pickerPanel.setVisibility(View.GONE);
        titleView.setText("截止时间");
        titleView.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * Now plus one calendar day, built fresh on each call.
     */
    private Calendar getTomorrowCalendar() {
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        calendar.add(Calendar.DATE, 1);
        return calendar;
    }

    private void selectTodayDeadline() {
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        // Built from the base time: refused from 21:00 on, as the toast says; otherwise the
        // deadline is 22:00 on that day, as the option label reads.
        calendar.setTimeInMillis(this.baseCalendar.getTimeInMillis());
        // Seconds and milliseconds stay those of the base. Base 20:59:30 is before 21:00:30, so
        // the deadline becomes 22:00:30 that day; base 21:00:10 equals its limit and gets the
        // refusal toast.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 21);
        if (this.baseCalendar.getTimeInMillis() < calendar.getTimeInMillis()) {
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 22);
            this.customTimeChosen = false;
            if (this.listener != null) {
                this.listener.onDateSelected(calendar, DateUtils.formatSessionTime(calendar.getTimeInMillis() / 1000,
                        System.currentTimeMillis() / 1000, true), "当日 22:00");
            }
        } else if (this.baseCalendar.get(Calendar.DATE) > calendar.get(Calendar.DATE)) {
            ToastUtils.showToast(getContext(), this.deadlinePassedMessage);
        } else {
            ToastUtils.showToast(getContext(), "超过九点不可选择");
        }
    }

    private void selectTomorrowDeadline() {
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        calendar.setTimeInMillis(this.baseCalendar.getTimeInMillis());
        // The base's seconds are kept here too, so base 21:30:05 gives 22:00:05 on the next day.
        calendar.set(Calendar.HOUR_OF_DAY, 22);
        calendar.set(Calendar.MINUTE, 0);
        // Deadline is 22:00 on the day after the base day, so it is always later than the base and
        // the toast branch cannot fire.
        calendar.add(Calendar.DATE, 1);
        this.customTimeChosen = false;
        if (this.baseCalendar.getTimeInMillis() >= calendar.getTimeInMillis()) {
            ToastUtils.showToast(getContext(), this.deadlinePassedMessage);
        } else if (this.listener != null) {
            this.listener.onDateSelected(calendar, DateUtils.formatSessionTime(calendar.getTimeInMillis() / 1000,
                    System.currentTimeMillis() / 1000, true), "次日 22:00");
        }
    }

    /**
     * Read by refreshQuickOptions, so it should be set before the content view is built, or
     * refreshQuickOptions called again afterwards.
     */
    public void setBaseCalendar(Calendar baseCalendar) {
        this.baseCalendar = baseCalendar;
    }

    /**
     * Affects the highlight only when refreshQuickOptions runs afterwards with a base calendar
     * set.
     */
    public void setSelectedOption(String selectedOption) {
        this.selectedOption = selectedOption;
    }

    public void setDatePickerListener(DatePickerListener listener) {
        this.listener = listener;
    }

    /**
     * For the quick options, calendar is a new instance. For a custom pick it is the dialog's own
     * selectedCalendar, which later wheel moves keep changing. deadline is display text, and
     * content is the option label.
     */
    public interface DatePickerListener {
        void onDateSelected(Calendar calendar, String deadline, String content);
    }
}
