/*
 * Base screen for publishing a notice. It builds the class list from the fragment arguments or the
 * local class table, and keeps start, end and remind calendars that drive the pickers and the time
 * labels. It posts the subclass's request body to one endpoint per notice type through the
 * framework's loadData/onProcess/onGet cycle. After a successful post it remembers the remind hour
 * and minute for the current user and closes. Subclasses plug in their views, request body, create
 * type and publish checks by overriding the hook methods that return null, "" or true here; the
 * default hooks make every view update a no-op.
 */
package com.cyvorio.fs.modules.publish;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassInfo;
import com.cyvorio.fs.beans.OnlinePublishResultInfo;
import com.cyvorio.fs.database.tables.ClassTable;
import com.cyvorio.fs.dialog.base.CyvoRioDialog;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.grade.CreateClasseFragment;
import com.cyvorio.fs.modules.publish.dialog.DateEndPickerDialog;
import com.cyvorio.fs.widgets.DatePickerDialog;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.ImagePicker.ImagePicker;
import com.cyvorio.fs.widgets.PublishView;
import com.cyvorio.fs.xutils.ActionUtils;
import com.cyvorio.fs.xutils.BoxLogUtils;
import com.cyvorio.fs.xutils.DateUtils;
import com.cyvorio.fs.xutils.DirContext;
import com.cyvorio.fs.xutils.ImageUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 发布页面基类
 */

public class CreateSuperFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Classes the notice is sent to. It holds a single preselected class when one is passed in,
     * otherwise rows from the class table whose type is not "1"; with no arguments it stays empty,
     * which makes checkClassSelected show the no-class dialog.
     */
    protected List<ClassInfo> classList = new ArrayList<ClassInfo>();
    protected ClassInfo classInfo;
    /**
     * 开始时间
     */
    protected Calendar startCalendar = Calendar.getInstance(Locale.CHINESE);
    /**
     * Created at construction time, so setDefaultEndTime compares the moment the fragment was
     * built with today's 22:00.
     */
    protected Calendar endCalendar = Calendar.getInstance(Locale.CHINESE);
    /**
     * Starts as the construction time, which setDefaultRemindTime uses only to choose today or
     * tomorrow before overwriting it.
     */
    protected Calendar remindCalendar = Calendar.getInstance(Locale.CHINESE);
    /**
     * Label passed to the end picker so it can preselect the default; it is set only by
     * setDefaultEndTime.
     */
    private String endTimeLabel;
    /**
     * 自定义开始时间选择对话框
     */
    protected DatePickerDialog startPicker;
    protected DateEndPickerDialog endPicker;
    protected DatePickerDialog remindPicker;
    /**
     * Becomes false once the chosen start time is not in the current minute.
     */
    protected boolean startImmediately = true;

    /**
     * Selects the endpoint in onProcess; it stays 3 (the normal-notice path) unless init is called
     * with another type.
     */
    private int noticeType = 3;

    /**
     * Must be called by subclasses from their create step, because it runs the framework's
     * onCreateImpl and sets noticeType before any publish request can be processed.
     */
    public void init(Bundle bundle, int type) {
        super.onCreateImpl(bundle);
        this.noticeType = type;
        if (getArguments() != null) {
            classInfo = (ClassInfo) this.getArguments().getSerializable("class_item");
            if (classInfo != null) {
                // The passed class is marked selected so the class picker shows it as chosen.
                classInfo.isSelected = true;
                classList.add(classInfo);
            } else {
                classList = DataBaseManager.getInstance().getTable(ClassTable.class).query("type!= ?", new String[]{"1"}, null);
            }
        }
        DirContext.getImageDir();
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Runs with startCalendar itself, so at first the start label normally reads as immediate
        // because the calendar was just created.
        onStartDateChanged(startCalendar);
        setDefaultEndTime();
        setDefaultRemindTime();
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... objects) {
        if (action == 1001) {
            switch (noticeType) {
                case 3:
                    String url = OnlineServices.getUrlWithParams("/notice/normal-notice/create");
                    return new DataAcquirer<OnlinePublishResultInfo>().post(url, getRequestParams(), new OnlinePublishResultInfo());
                case 1:
                    url = OnlineServices.getUrlWithParams("/notice/oral/create-oralwork");
                    return new DataAcquirer<OnlinePublishResultInfo>().post(url, getRequestParams(), new OnlinePublishResultInfo());
                case 2:
                    url = OnlineServices.getUrlWithParams("/notice/survey/create-survey");
                    return new DataAcquirer<OnlinePublishResultInfo>().post(url, getRequestParams(), new OnlinePublishResultInfo());
                case 5:
                    url = OnlineServices.getUrlWithParams("/notice/clock-in/create-clockin");
                    return new DataAcquirer<OnlinePublishResultInfo>().post(url, getRequestParams(), new OnlinePublishResultInfo());
                case 6:
                    url = OnlineServices.getUrlWithParams("/notice/clock-in-poem/create-clockin");
                    return new DataAcquirer<OnlinePublishResultInfo>().post(url, getRequestParams(), new OnlinePublishResultInfo());
                default:
                    break;
            }
        }
        return null;
    }

    @Override
    public void onGet(int action, int loadType, BaseObject baseObject, Object... objects) {
        super.onGet(action, loadType, baseObject, objects);
        if (action == 1001) {
            onPublishSuccess(action, loadType, baseObject, objects);

            // Stored as [hour, minute]; setDefaultRemindTime reads index 0 as the hour and index 1
            // as the minute.
            ArrayList<Integer> remindTime = new ArrayList<>(2);
            remindTime.add(remindCalendar.get(Calendar.HOUR_OF_DAY));
            remindTime.add(remindCalendar.get(Calendar.MINUTE));
            AppPreferences.putObject("sms_remind_time" + Utils.getUserId(), remindTime);
            finish();
        }
    }

    @Override
    public void onFail(int action, int loadType, BaseObject baseObject, Object... objects) {
        super.onFail(action, loadType, baseObject, objects);
        // Hides the loading view and makes the publish button clickable again so the user can
        // retry after a failed post.
        getLoadingView().setVisibility(View.GONE);
        if (getPublishButton() != null) {
            getPublishButton().setClickable(true);
        }
    }

    /**
     * Clears the image picker's selection so the next publish starts empty, announces the success
     * to other screens with notifyPublishSuccess and notifyNoticeRefreshMessageList, and records
     * the create type.
     */
    protected void onPublishSuccess(int action, int loadType, BaseObject baseObject, Object... objects) {
        getLoadingView().setVisibility(View.GONE);
        ImagePicker.getInstance().clearSelectedImages();
        if (classList.size() > 0) {
        }
        ToastUtils.showToast(getContext(), "发布成功");
        ActionUtils.notifyPublishSuccess(this, 3);
        ActionUtils.notifyNoticeRefreshMessageList(this);
        saveDraftType();
        BoxLogUtils.logEvent("tz0001");
    }

    /**
     * 显示开始时间选择器
     */
    protected void showStartPicker() {
        startPicker = DatePickerDialog.createInstance(getActivity());
        startPicker.setPickerListener(startListener);
        // The picker always opens at the current time, not at the last chosen start.
        startPicker.resetToNow();
        startPicker.setDismissListener(new FrameDialog.OnDialogDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        startPicker.show(this);
    }

    protected void showEndPicker() {
        endPicker = DateEndPickerDialog.newInstance(getActivity());
        endPicker.setSelectedOption(endTimeLabel);
        endPicker.setDatePickerListener(endListener);
        // Gives the end picker the current start so it can offer end choices relative to it.
        endPicker.setBaseCalendar(startCalendar);
        endPicker.setDismissListener(new FrameDialog.OnDialogDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        endPicker.show(this);
    }

    protected void showRemindPicker() {
        remindPicker = DatePickerDialog.createInstance(getActivity());
        remindPicker.setPickerListener(remindListener);
        remindPicker.resetToNow();
        remindPicker.setDismissListener(new FrameDialog.OnDialogDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        remindPicker.show(this);
    }

    /**
     * The end defaults to 22:00: today if the fragment was built before today's 22:00, otherwise
     * tomorrow. For example, built at 21:30 gives today 22:00 with the label "当日 22:00", and built
     * at 22:15 gives tomorrow 22:00 with "次日 22:00". Only the hour and minute are set, so the
     * seconds keep their construction-time value.
     */
    protected void setDefaultEndTime() {
        Calendar currentTime = Calendar.getInstance(Locale.CHINESE);
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.HOUR_OF_DAY, 22);
        if (endCalendar.getTimeInMillis() < currentTime.getTimeInMillis()) {
            endTimeLabel = "当日 22:00";
            endCalendar.set(Calendar.MINUTE, 0);
            endCalendar.set(Calendar.HOUR_OF_DAY, 22);
        } else {
            endTimeLabel = "次日 22:00";
            endCalendar.set(Calendar.MINUTE, 0);
            endCalendar.set(Calendar.HOUR_OF_DAY, 22);
            endCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The displayed text comes from formatSessionTime, which takes the end time and now in
        // seconds, and not from endTimeLabel.
        onEndDateChanged(endCalendar, DateUtils.formatSessionTime(endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000, true));
    }

    /**
     * With no saved time, or a saved list shorter than two, the remind time is 21:00 today, or
     * tomorrow if the fragment was built after 21:00. With a saved [hour, minute] it uses that
     * time of day and moves to tomorrow if it has already passed today. For example, saved [8, 30]
     * at 10:00 gives tomorrow 08:30, and [10, 5] at 10:20 also goes to tomorrow.
     */
    protected void setDefaultRemindTime() {
        Calendar currentTime = Calendar.getInstance(Locale.CHINESE);
        ArrayList<Integer> remindTime = (ArrayList<Integer>) AppPreferences.getObject("sms_remind_time" + Utils.getUserId());
        if (remindTime == null || remindTime.size() < 2) {
            currentTime.set(Calendar.MINUTE, 0);
            currentTime.set(Calendar.HOUR_OF_DAY, 21);
            if (remindCalendar.getTimeInMillis() > currentTime.getTimeInMillis()) {
                // The day is added before the result is used; the hour and minute set above stay
                // in place.
                currentTime.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            int hourOfDay = remindTime.get(0);
            int minute = remindTime.get(1);
            if(hourOfDay<currentTime.get(Calendar.HOUR_OF_DAY)){
                currentTime.add(Calendar.DAY_OF_MONTH, 1);
            }else if(hourOfDay == currentTime.get(Calendar.HOUR_OF_DAY) && minute < currentTime.get(Calendar.MINUTE)){
                currentTime.add(Calendar.DAY_OF_MONTH, 1);
            }
            // The day is moved first and the time of day set afterwards, so the result is always
            // the saved hour and minute on the chosen day.
            currentTime.set(Calendar.MINUTE, minute);
            currentTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        }
        if (getRemindTimeView() != null) {
            String strTime = DateUtils.formatSessionTime(currentTime.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000, true);
            getRemindTimeView().setText(strTime);
        }
        // The remind calendar is updated even when no view is supplied, so onGet still saves the
        // right hour and minute.
        remindCalendar.setTime(currentTime.getTime());
    }

    /**
     * Hook for the request body posted by onProcess; subclasses override it, and this default
     * returns null.
     */
    protected String getRequestParams() {
        return null;
    }

    private DatePickerDialog.DatePickerListener startListener = new DatePickerDialog.DatePickerListener() {
        @Override
        public void onDateSelected(Calendar calendar) {
            onStartDateChanged(calendar);
        }
    };

    private DatePickerDialog.DatePickerListener remindListener = new DatePickerDialog.DatePickerListener() {
        @Override
        public void onDateSelected(Calendar calendar) {
            onRemindDateChanged(calendar);
        }
    };

    /**
     * Copies the picked time into startCalendar instead of keeping the picker's Calendar, so later
     * changes in the dialog cannot alter the stored start.
     */
    private void onStartDateChanged(Calendar calendar) {
        if (DateUtils.isSameMinuteAsNow(calendar)) {
            startImmediately = true;
            if (getStartTimeView() != null) {
                getStartTimeView().setText("立即开始");
            }
        } else {
            startImmediately = false;
            if (getStartTimeView() != null) {
                String strTime = DateUtils.formatSessionTime(calendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000, true);
                getStartTimeView().setText(strTime);
            }
        }
        startCalendar.setTime(calendar.getTime());
    }

    private void onRemindDateChanged(Calendar calendar) {
        if (getRemindTimeView() != null) {
            String strTime = DateUtils.formatSessionTime(calendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000, true);
            getRemindTimeView().setText(strTime);
        }
        remindCalendar.setTime(calendar.getTime());
    }

    private DateEndPickerDialog.DatePickerListener endListener = new DateEndPickerDialog.DatePickerListener() {

        @Override
        public void onDateSelected(Calendar calendar, String date, String whatDay) {
            onEndDateChanged(calendar, date);
        }
    };

    /**
     * A null calendar from the end picker is ignored, which leaves both endCalendar and the label
     * unchanged.
     */
    private void onEndDateChanged(Calendar calendar, String date) {
        if (calendar != null) {
            endCalendar.setTime(calendar.getTime());
            if (getEndTimeView() != null) {
                // Concatenating with "" shows a null date string as the text "null" instead of
                // passing null to setText.
                getEndTimeView().setText("" + date);
            }
        }
    }

    /**
     * View hooks; while they return null, the label updates above are skipped but the calendars
     * are still kept.
     */
    protected TextView getStartTimeView() {
        return null;
    }

    protected TextView getEndTimeView() {
        return null;
    }

    protected TextView getRemindTimeView() {
        return null;
    }

    protected PublishView getPublishButton() {
        return null;
    }

    /**
     * Saved under the key "create" after every successful publish; loadDraftType reads back the
     * last saved value.
     */
    protected String getCreateType() {
        return "";
    }

    protected void saveDraftType() {
        AppPreferences.setStringValue("create", getCreateType());
    }

    protected String loadDraftType() {
        return AppPreferences.getString("create");
    }

    /**
     * 是否可以直接退出，无需确认
     */
    protected boolean canExitDirectly() {
        // Subclasses return false when leaving needs the user to confirm, for example when there
        // is unsaved input.
        return true;
    }

    protected void handleExit() {
        if (!canExitDirectly()) {
            showExitConfirm();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleExit();
            value = true;
        } else {
            value = super.onKeyDown(keyCode, event);
        }
        return value;
    }

    private void showExitConfirm() {
        final CyvoRioDialog dialog = (CyvoRioDialog) FrameDialog.newDialog(getActivity(), CyvoRioDialog.class, 25, null);
        dialog.setTitleText("提示");
        dialog.setSubTitleText(getResources().getString(R.string.home_school_exit));
        dialog.setShowClose(false);
        dialog.setCancelButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // finish runs before dismiss, so the dialog is closed after the fragment has
                // started to leave.
                finish();
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    /**
     * An empty class list stops publishing and offers to create a class; otherwise the subclass's
     * canPublish decides.
     */
    protected boolean checkClassSelected() {
        if (classList.size() == 0) {
            showNoClassDialog();
            return false;
        } else {
            return canPublish();
        }
    }

    protected boolean canPublish(){
        return true;
    }

    private void showNoClassDialog() {
        final CyvoRioDialog dialog = (CyvoRioDialog) FrameDialog.newDialog(getActivity(), CyvoRioDialog.class, 25, null);
        dialog.setTitleText("提示");
        dialog.setSubTitleText(getResources().getString(R.string.no_class));
        dialog.setShowClose(false);
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton("创建班级", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the class-creation screen on top; this screen stays open underneath.
                final CreateClasseFragment createClasseFragment = newFragment(getActivity(), CreateClasseFragment.class);
                showFragment(createClasseFragment);
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

}
