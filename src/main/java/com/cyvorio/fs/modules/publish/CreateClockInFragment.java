/*
 * Builds and submits a clock-in notice: the user picks classes, a title, rich content from
 * MultiIputView, a frequency, a start time and a length of 7 to 90 days. Publishing checks the
 * class selection, then the input view uploads media, and onUploadSuccess calls loadData(1001, 2,
 * flag); getRequestParams serialises the form for that request, and onPublishSuccess may pass the
 * result to a share call. The same form state is also saved as a draft through getCreateType and
 * buildDraftJson, and restoreSelectedClasses reads that draft on creation to reselect classes.
 * Frequency changes arrive as a broadcast handled in onFriendsDataChange, and the day count comes
 * from a SinglePickerDialog.
 */
package com.cyvorio.fs.modules.publish;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassInfo;
import com.cyvorio.fs.beans.OnlinePublishResultInfo;
import com.cyvorio.fs.beans.PoemItem;
import com.cyvorio.fs.database.tables.ClassTable;
import com.cyvorio.fs.modules.bean.MultiInputInfo;
import com.cyvorio.fs.modules.grade.ClassTryPushNoticeFragment;
import com.cyvorio.fs.modules.grade.CreateClasseFragment;
import com.cyvorio.fs.modules.main.MainMessageListFragment;
import com.cyvorio.fs.modules.publish.adapter.PublishClassAdapter;
import com.cyvorio.fs.modules.publish.dialog.SinglePickerDialog;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.PublishView;
import com.cyvorio.fs.widgets.expression.ExpressionEditeView;
import com.cyvorio.fs.wxapi.WXUtils;
import com.cyvorio.fs.xutils.DateUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class CreateClockInFragment extends CreateSuperFragment {

    public static final String TAG = CreateClockInFragment.class.getSimpleName();

    @AttachViewId(R.id.iv_back)
    private ImageView backButton;
    @AttachViewId(R.id.publishView)
    private PublishView publishView;
    @AttachViewId(R.id.et_title)
    private ExpressionEditeView titleEdit;
    @AttachViewId(R.id.rl_create_class)
    private RelativeLayout createClassLayout;
    @AttachViewId(R.id.rl_class)
    private RelativeLayout classLayout;
    @AttachViewId(R.id.rv_select_class)
    private RecyclerView selectClassList;
    @AttachViewId(R.id.multi_input)
    private MultiIputView multiInput;
    @AttachViewId(R.id.tv_clock_in_frequency)
    private TextView frequencyText;
    @AttachViewId(R.id.tv_begin_time)
    private TextView beginTimeText;
    @AttachViewId(R.id.tv_clock_in_days)
    private TextView daysText;
    private PublishClassAdapter classAdapter;
    /**
     * Used only to prefill the input view with template text.
     */
    private MultiInputInfo inputInfo = new MultiInputInfo();
    private List<PoemItem> poemItems;
    private String templateText;//模板内容
    private String templateTitle;//模板标题
    public static final String EXTRA_TEMPLATE_TEXT = "clock_in_template_text";
    public static final String EXTRA_TEMPLATE_TITLE = "clock_in_template_title";

    /**
     * Written unchanged into the request and the draft. Value 3 also needs customWeekDays to be
     * set, because updateFrequencyText and both JSON builders read it in that case.
     */
    private int frequencyType = 1;//打卡频率  1每天 2隔天 3自定义
    /**
     * This is an index into the days picker, not a day count: the real length is index + 7, so the
     * default 0 means 7 days.
     */
    private int selectedDaysIndex = 0;//已选择打卡天数的index
    /**
     * Weekday numbers as sent in the frequency broadcast; updateFrequencyText shows 7 with its own
     * label when it comes last. The list is set only in onFriendsDataChange.
     */
    private ArrayList<Integer> customWeekDays;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // The same type value 5 is used for setMode, the "type" JSON field and the share call.
        super.init(savedInstanceState, 5);
        // Without arguments, poemItems and both template strings stay null, and the template
        // prefill in showNoClassDialog is skipped.
        if (getArguments() != null) {
            poemItems = (List<PoemItem>) getArguments().getSerializable("poem_list");
            templateText = getArguments().getString(EXTRA_TEMPLATE_TEXT);
            templateTitle = getArguments().getString(EXTRA_TEMPLATE_TITLE);
        }
        // Reads the saved draft and marks matching entries in classList, so classList must already
        // be filled when this runs.
        restoreSelectedClasses();
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View view = View.inflate(getActivity(), R.layout.layout_create_clock_in, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // Despite its name, this call wires up the whole form, not only the empty-class case.
        showNoClassDialog();
    }

    private void showNoClassDialog() {
        //无班级
        if (classList == null || classList.size() == 0) {
            createClassLayout.setVisibility(View.VISIBLE);
            classLayout.setVisibility(View.GONE);
            createClassLayout.setOnClickListener(clickListener);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectClassList.setLayoutManager(layoutManager);
        classAdapter = new PublishClassAdapter(getContext());
        selectClassList.setAdapter(classAdapter);
        // The adapter gets the same list that restoreSelectedClasses marked, so restored
        // selections show immediately.
        classAdapter.setClasses(classList);
        multiInput.fragment = this;
        multiInput.setHint("请输入发给家长的通知内容，最长支持500字。");
        multiInput.setMode(5);//打卡模式
        // Allows at most 9 media items to be picked.
        multiInput.setMaxSelectCount(9);
        backButton.setOnClickListener(clickListener);
        publishView.setOnClickPublishListener(new PublishView.OnClickPublishListener() {
            @Override
            public void onPublish(boolean b) {
                // The publish button and the tv_publish click both follow this path: check the
                // class selection, then upload media before any request is sent.
                if (checkClassSelected()) {
                    multiInput.startUpload(uploadListener);
                }
            }
        });

        frequencyText.setOnClickListener(clickListener);
        daysText.setOnClickListener(clickListener);
        beginTimeText.setOnClickListener(clickListener);

        // Template text goes through inputInfo because the input view takes a MultiInputInfo
        // rather than a plain string.
        if (!TextUtils.isEmpty(templateText)) {
            inputInfo.text = templateText;
            multiInput.setInputInfo(inputInfo);
        }
        if (!TextUtils.isEmpty(templateTitle)) {
            titleEdit.setText(templateTitle);
        }
        // Shows the initial frequency; frequencyType is still 1 here unless a broadcast has
        // already changed it.
        updateFrequencyText();
        // The label uses index + 7, so the default index 0 shows 7 days.
        daysText.setText("共" + (selectedDaysIndex + 7) + "天");
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    handleExit();
                    Utils.hideKeyboard(getActivity());
                    break;
                // Opens class creation; a newly created class comes back as the
                // action_create_class broadcast, which reloads the list.
                case R.id.rl_create_class: {
                    CreateClasseFragment createClassFragment = BaseUIFragment.newFragment(getActivity(), CreateClasseFragment.class);
                    showFragment(createClassFragment);
                    break;
                }
                case R.id.tv_clock_in_frequency:
                    showFrequencyPicker();
                    Utils.hideKeyboard(getActivity());
                    break;
                case R.id.tv_begin_time:
                    showStartPicker();
                    Utils.hideKeyboard(getActivity());
                    break;
                case R.id.tv_clock_in_days:
                    showDaysPicker();
                    Utils.hideKeyboard(getActivity());
                    break;
                case R.id.tv_publish:
                    if (checkClassSelected()) {
                        multiInput.startUpload(uploadListener);
                    }
                    break;
            }
        }
    };


    private final MultiIputView.UploadImgsListener uploadListener = new MultiIputView.UploadImgsListener() {

        @Override
        public void onUploadStart() {
            // The loading view stays up until the publish load finishes or onUploadFailed hides
            // it.
            getLoadingView().showLoading("发布中...");
        }

        @Override
        public void onUploadSuccess() {
            // The third argument is the publish button's selected state, which onPublishSuccess
            // expects as objects[0] to decide on sharing.
            loadData(1001, 2, publishView.isSelected());
        }

        @Override
        public void onUploadFailed() {
            // Posted to the UI thread so the view and toast changes run there, whatever thread
            // reports the failure.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    getLoadingView().setVisibility(View.GONE);
                    ToastUtils.showToast(CreateClockInFragment.this.getContext(), "上传失败");
                }
            });
        }
    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Clears the selection flags so a later use of these ClassInfo objects starts with nothing
        // selected.
        if (classList != null) {
            for (int i = 0; i < classList.size(); i++) {
                classList.get(i).isSelected = false;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        // Only two actions are handled; the others fall through without effect.
        switch (action) {
            case "action_create_class":
                loadClassList();
                break;
            case "action_frequency_days_change ":
                // Defaults to 1 (every day) when the extra is absent.
                frequencyType = intent.getIntExtra("friend_params_frequency_type", 1);
                customWeekDays = (ArrayList<Integer>) intent.getSerializableExtra("friend_params_frequency_days");
                updateFrequencyText();
                break;
        }
    }

    private void loadClassList() {
        // Reloads the classes the user owns (type 99) from the local table; an empty result
        // leaves the create-class entry showing.
        classList = DataBaseManager.getInstance().getTable(ClassTable.class).query("type= ?", new String[]{"99"}, (String) null);
        if (classList != null && classList.size() > 0) {
            createClassLayout.setVisibility(View.GONE);
            classLayout.setVisibility(View.VISIBLE);
            classAdapter.setClasses(classList);
        }
    }

    private void updateFrequencyText() {
        switch (frequencyType) {
            case 1:
                frequencyText.setText("每天");
                break;
            case 2:
                frequencyText.setText("隔天");
                break;
            case 3:
                // Picking all seven days shows the same label as the every-day option.
                if (customWeekDays.size() == 7) {
                    frequencyText.setText("每天");
                } else {
                    String text = "";
                    for (int i = 0; i < customWeekDays.size(); i++) {
                        // The last day gets no trailing comma. The 7-as-Sunday case is checked
                        // only in this position; earlier entries always go through
                        // Utils.toChineseNumber. For example, [1, 3, 7] gives two converted
                        // numbers, each followed by a comma, and then the Sunday label.
                        if (i == customWeekDays.size() - 1) {
                            if (customWeekDays.get(i) == 7) {
                                text = text + "周日";
                            } else {
                                text = text + "周" + Utils.toChineseNumber("" + String.valueOf(customWeekDays.get(i)));
                            }
                        } else {
                            text = text + "周" + Utils.toChineseNumber("" + String.valueOf(customWeekDays.get(i))) + ",";
                        }
                    }
                    frequencyText.setText(text);
                    break;
                }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards picker results to the input view; it is null before the view has been attached.
        if (multiInput != null) {
            multiInput.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean canPublish() {
        // Checks run in this order: classes, then title, then text. The first one that fails shows
        // its toast and blocks publishing.
        if (getSelectedClassIds().length() == 0) {
            ToastUtils.showToast(getContext(), "请选择班级");
            return false;
        } else if (TextUtils.isEmpty(titleEdit.getText().toString())) {
            ToastUtils.showToast(getContext(), "请输打卡标题");
            return false;
        } else {
            // Of the content, only the text is required; audio and pictures are read but not
            // checked.
            JSONObject jsonObject = multiInput.getResultJsonObj();
            JSONObject recordObj = jsonObject.optJSONObject("audio");
            JSONArray picsArray = jsonObject.optJSONArray("pic");
            String text = jsonObject.optString("text");
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showToast(getContext(), "请输打卡内容");
                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean canExitDirectly() {
        // Any selected class blocks a direct exit. Otherwise, exiting is direct only when the
        // text, the audio url and the picture list are all empty.
        if (getSelectedClassIds().length() > 0) {
            return false;
        } else {
            JSONObject jsonObject = multiInput.getResultJsonObj();
            JSONObject recordObj = jsonObject.optJSONObject("audio");
            JSONArray picsArray = jsonObject.optJSONArray("pic");
            String text = jsonObject.optString("text");
            if (TextUtils.isEmpty(text) && TextUtils.isEmpty(recordObj.optString("url")) && picsArray.length() <= 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected String getCreateType() {
        // The draft JSON doubles as the create-type string stored by the superclass.
        return buildDraftJson();
    }

    @Override
    protected String getRequestParams() {
        String params = "";
        try {
            // Starts from the device-info object and adds the form fields to it.
            JSONObject jsonObject = OnlineServices.buildDeviceInfoJson();
            // The request uses the key "toClassId", while the draft uses "classId", which is the
            // key restoreSelectedClasses reads.
            jsonObject.put("toClassId", getSelectedClassIds());
            // Uses the result object from the upload, whereas the draft uses getCacheJsonObj.
            JSONObject cacheObj = multiInput.getResultJsonObj();
            cacheObj.put("title", titleEdit.getText().toString());
            jsonObject.put("content", cacheObj);
            jsonObject.put("type", 5);
            // startCalendar is inherited; its milliseconds are divided by 1000, so the server gets
            // epoch seconds.
            jsonObject.put("startTime", startCalendar.getTimeInMillis() / 1000);
            // Sends the real day count: picker index 0 sends 7, and index 83 sends 90.
            jsonObject.put("days", selectedDaysIndex + 7);
            jsonObject.put("frequencyType", frequencyType);
            if (frequencyType == 3) {
                // Joins the days into a comma string, for example [1, 3, 5] becomes "1,3,5"; the
                // draft stores a JSON array instead.
                String customWeekDay = "";
                for (int i = 0; i < customWeekDays.size(); i++) {
                    if (i == customWeekDays.size() - 1) {
                        customWeekDay = customWeekDay + String.valueOf(customWeekDays.get(i));
                    } else {
                        customWeekDay = customWeekDay + String.valueOf(customWeekDays.get(i)) + ",";
                    }
                }
                jsonObject.put("customWeekDay", customWeekDay);
            }
            params = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    private void restoreSelectedClasses() {
        // loadDraftType is inherited and returns what getCreateType produced; an empty draft
        // leaves all classes unselected.
        String infoString = loadDraftType();
        if (!TextUtils.isEmpty(infoString)) {
            try {
                JSONObject jsonObject = new JSONObject(infoString);
                JSONArray classIds = jsonObject.optJSONArray("classId");
                if (classIds == null) {
                    return;
                }
                // For each saved id, the first class with an equal classId is marked; ids with no
                // matching class are ignored.
                for (int i = 0; i < classIds.length(); i++) {
                    for (int j = 0; j < classList.size(); j++) {
                        if (classList.get(j).classId == classIds.optInt(i)) {
                            classList.get(j).isSelected = true;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String buildDraftJson() {
        String createType = "";
        try {
            JSONObject jsonObject = OnlineServices.buildDeviceInfoJson();
            jsonObject.put("classId", getSelectedClassIds());
            JSONObject cacheObj = multiInput.getCacheJsonObj();
            cacheObj.put("title", titleEdit.getText().toString());
            jsonObject.put("content", cacheObj);
            jsonObject.put("type", 5);
            jsonObject.put("startTime", startCalendar.getTimeInMillis() / 1000);
            jsonObject.put("days", selectedDaysIndex + 7);
            jsonObject.put("frequencyType", frequencyType);
            if (frequencyType == 3) {
                // The draft keeps the weekdays as a JSON array, unlike the comma string sent in
                // the request.
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < customWeekDays.size(); i++) {
                    jsonArray.put(customWeekDays.get(i));
                }
                jsonObject.put("customWeekDay", jsonArray);
            }

            createType = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createType;
    }

    @Override
    protected TextView getStartTimeView() {
        return beginTimeText;
    }

    @Override
    protected PublishView getPublishButton() {
        return publishView;
    }

    @Override
    protected void onPublishSuccess(int action, int loadType, BaseObject baseObject, Object... objects) {
        super.onPublishSuccess(action, loadType, baseObject, objects);
        boolean isShowShareDialog = (boolean) objects[0];
        if (isShowShareDialog) {
            // The share deadline is 23:59:00 on the start day; for example, a start at 08:00 gives
            // 23:59:00 of that same date.
            Calendar calendar = Calendar.getInstance(Locale.CHINESE);
            calendar.setTimeInMillis(startCalendar.getTimeInMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 0);
            // Both times are passed in seconds to build the deadline text relative to now.
            String timeStr = DateUtils.formatSessionTime(calendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000, false);
            OnlinePublishResultInfo publishResultInfo = (OnlinePublishResultInfo) baseObject;
            WXUtils.shareParentNotice(getActivity(), 5, publishResultInfo.noticeId, publishResultInfo.classId, timeStr);
        }
    }

    public JSONArray getSelectedClassIds() {
        // This local variable hides the inherited classList field and holds only the selected
        // classes.
        List<ClassInfo> classList = classAdapter.getSelectedClasses();
        JSONArray classIdsArray = new JSONArray();
        for (int i = 0; i < classList.size(); i++) {
            classIdsArray.put(classList.get(i).classId);
        }
        return classIdsArray;
    }

    /**
     * 显示打卡频率选择器
     */
    public void showFrequencyPicker() {
        ClockInFrequencyTypeFragment clockInPickerFragment = BaseUIFragment.newFragment(getContext(), ClockInFrequencyTypeFragment.class);
        showFragment(clockInPickerFragment);
    }

    /**
     * 显示打卡天数选择器
     */
    public void showDaysPicker() {
        // 84 options labelled 7 to 90 days; the chosen position is later turned back into a day
        // count with + 7.
        String[] options = new String[84];
        for (int i = 0; i < 84; i++) {
            options[i] = (i + 7) + "天";
        }
        SinglePickerDialog singlePickerDialog = SinglePickerDialog.newInstance(getActivity());
        singlePickerDialog.setOptions("打卡周期", options);
        singlePickerDialog.setListener(daysPickerListener);
        singlePickerDialog.setDismissListener(new FrameDialog.OnDialogDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        singlePickerDialog.show(this);
    }

    private SinglePickerDialog.SinglePickerListener daysPickerListener = new SinglePickerDialog.SinglePickerListener() {
        @Override
        public void onOptionSelected(int pos, String value) {
            // Stores the position rather than the label; the label is used only for the display
            // text.
            selectedDaysIndex = pos;
            daysText.setText("共" + value);
        }
    };

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Four entries; the last two are the same class.
        Class<? extends BaseUIFragment<?>>[] tags = new Class[4];
        tags[0] = ClassTryPushNoticeFragment.class;
        tags[1] = MainMessageListFragment.class;
        tags[2] = ClockInTaskFragment.class;
        tags[3] = ClockInTaskFragment.class;
        return tags;
    }

}
