/*
 * Builds and submits a poem clock-in task (type 6) for selected classes. The task has a title, a
 * multi-media notice, a start time, a frequency, and a day count fixed to the number of poems
 * received in the arguments. onCreateImpl reads the templates and the poem list and restores draft
 * class selections, and onViewCreatedImpl wires the views through showNoClassDialog. Publishing
 * checks class selection, uploads the content's media through contentInput, then calls loadData
 * with action 1001. getRequestParams supplies the request body, and onPublishSuccess optionally
 * shares the task. beginCalendar, frequencyType and frequencyDays are shared by the on-screen
 * labels, the request and the draft JSON.
 */
package com.cyvorio.fs.modules.publish.poem;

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
import com.solsabex.framework.utils.AppPreferences;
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
import com.cyvorio.fs.modules.publish.ClockInTaskFragment;
import com.cyvorio.fs.modules.publish.CreateClockInFragment;
import com.cyvorio.fs.modules.publish.CreateSuperFragment;
import com.cyvorio.fs.modules.publish.MultiIputView;
import com.cyvorio.fs.modules.publish.adapter.PublishClassAdapter;
import com.cyvorio.fs.widgets.DatePickerDialog;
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

public class CreateClockInPoemFragment extends CreateSuperFragment {
    public static final String TAG = CreateClockInPoemFragment.class.getSimpleName();

    @AttachViewId(R.id.iv_back)
    private ImageView          backButton;
    @AttachViewId(R.id.publishView)
    private PublishView        publishView;

    // 标题
    @AttachViewId(R.id.et_title)
    private ExpressionEditeView titleEdit;
    @AttachViewId(R.id.rl_create_class)
    private RelativeLayout      createClassLayout;
    @AttachViewId(R.id.rl_class)
    private RelativeLayout      classLayout;
    @AttachViewId(R.id.rv_select_class)
    private RecyclerView        classRecyclerView;

    @AttachViewId(R.id.multi_input)
    private MultiIputView contentInput;
    @AttachViewId(R.id.tv_clock_in_frequency)
    private TextView      frequencyText;

    @AttachViewId(R.id.tv_begin_time)
    private TextView beginTimeText;
    @AttachViewId(R.id.tv_clock_in_days)
    private TextView dayCountText;
    @AttachViewId(R.id.tv_clock_in_poemlist_number)
    private TextView poemCountText;

    private DatePickerDialog datePickerDialog;

    private PublishClassAdapter classAdapter;
    /**
     * Carries the template text into contentInput, and is filled only when a non-empty template
     * arrives.
     */
    private MultiInputInfo      multiInfo                 = new MultiInputInfo();

    private List<PoemItem> poemList;
    /**
     * In updateFrequencyText, 1 shows the every-day label and 2 the every-other-day label. 3 means
     * the custom weekdays held in frequencyDays.
     */
    private int            frequencyType                 = 1;
    /**
     * Start moment of the task. onStartDateChanged copies picked times into this same instance,
     * and the request sends it in seconds.
     */
    private Calendar       beginCalendar                 = Calendar.getInstance(Locale.CHINESE);
    private boolean        beginImmediately              = true;
    /**
     * Set to the poem count, so the task lasts as many days as there are poems; it stays 0 when
     * there are no arguments.
     */
    private int            dayCount                      = 0;
    /**
     * Weekday numbers in which 7 is shown as Sunday. The list is set only from a frequency-change
     * intent and is read whenever frequencyType is 3.
     */
    private ArrayList<Integer> frequencyDays;
    private String templateTitle;
    private String templateText;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // The 6 matches the type sent in getRequestParams and in the share call.
        super.init(savedInstanceState, 6);
        if (getArguments() != null) {
            templateText = getArguments().getString(CreateClockInFragment.EXTRA_TEMPLATE_TEXT);
            templateTitle = getArguments().getString(CreateClockInFragment.EXTRA_TEMPLATE_TITLE);
            // The poem list must be present whenever arguments exist, because its size is read
            // right after.
            poemList = (List<PoemItem>) getArguments().getSerializable("poem_list");
            dayCount = poemList.size();
        }
        // Runs after super.init and iterates classList without a null check, so classList must
        // already be loaded at this point.
        restoreSelectedClasses();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(),
                R.layout.layout_create_clock_in_poem,
                null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Besides showing the create-class prompt when no class exists, this call sets up every
        // view of the form.
        showNoClassDialog();
    }

    private void showNoClassDialog() {
        // When classes exist, both layouts keep their layout-file visibility; reloadClasses flips
        // them later if a class gets created.
        if (classList == null || classList.size() == 0) {
            createClassLayout.setVisibility(View.VISIBLE);
            classLayout.setVisibility(View.GONE);
            createClassLayout.setOnClickListener(clickListener);
        }

        LinearLayoutManager layoutmanager = new LinearLayoutManager(getContext());
        layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);

        classRecyclerView.setLayoutManager(layoutmanager);
        classAdapter = new PublishClassAdapter(getContext());
        classRecyclerView.setAdapter(classAdapter);
        classAdapter.setClasses(classList);

        // Activity results that reach this fragment are handed to contentInput in
        // onActivityResult.
        contentInput.fragment = this;
        contentInput.setHint("请输入发给家长的通知内容，最长支持500字。");
        contentInput.setMode(5);
        contentInput.setMaxSelectCount(9);
        // Reads poemList unguarded, so the fragment needs its poem list argument before the view
        // is built.
        poemCountText.setText(poemList.size() + "首古诗");

        backButton.setOnClickListener(clickListener);
        // Only class selection is checked before the upload starts, and onUploadSuccess then
        // starts the publish request.
        publishView.setOnClickPublishListener(new PublishView.OnClickPublishListener() {
            @Override
            public void onPublish(boolean isPublish) {
                if (checkClassSelected()) {
                    contentInput.startUpload(uploadListener);
                }
            }

        });
        beginTimeText.setOnClickListener(clickListener);
        // A null or empty template leaves the input untouched.
        if (!TextUtils.isEmpty(templateText)) {
            multiInfo.text = templateText;
            contentInput.setInputInfo(multiInfo);
        }

        if (!TextUtils.isEmpty(templateTitle)) {
            titleEdit.setText(templateTitle);
        }
        // Initial display: the frequency label, the day count, and the start time. The start time
        // normally shows the immediate-start label, because beginCalendar holds the creation time.
        updateFrequencyText();
        dayCountText.setText("共" + dayCount + "天");
        onStartDateChanged(beginCalendar);
    }

    @Override
    protected void onPublishSuccess(int action, int loadType, BaseObject result, Object... objects) {
        super.onPublishSuccess(action, loadType, result, objects);
        // objects[0] must be a Boolean telling whether to share; result is the publish result,
        // with the notice and class ids.
        boolean isShowShare = (Boolean) objects[0];
        if (isShowShare) {
            // Builds the share deadline on a copy, so beginCalendar stays unchanged. The copy
            // keeps the start day but forces the time to 23:59:00. For example, a start at 09:30
            // becomes 23:59:00 that same day, which is then formatted relative to the current
            // time.
            Calendar time = Calendar.getInstance(Locale.CHINESE);
            time.setTimeInMillis(beginCalendar.getTimeInMillis());
            time.set(Calendar.HOUR_OF_DAY, 23);
            time.set(Calendar.MINUTE, 59);
            time.set(Calendar.SECOND, 0);
            String timeString = DateUtils.formatSessionTime(time.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000, false);
            // result must be an OnlinePublishResultInfo, or the cast throws.
            WXUtils.shareParentNotice(getActivity(), 6, ((OnlinePublishResultInfo) result).noticeId, ((OnlinePublishResultInfo) result).classId, timeString);

        }
        // Both flags are cleared after every successful publish, whether or not sharing ran.
        AppPreferences.setBoolean("sp_new_templete", false);
        AppPreferences.setBoolean("sp_new_templete_deep", false);
    }

    @Override
    public void onGet(int actionType, int loadType, BaseObject resultObj, Object... values) {

        super.onGet(actionType, loadType, resultObj, values);

    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Selection is stored as a flag on each ClassInfo, so it is cleared here when the form
        // goes away.
        if (classList != null) {
            for (int i = 0; i < classList.size(); i++) {
                classList.get(i).isSelected = false;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        // The intent must carry friend_action, because a switch on a null String throws
        // NullPointerException. Labels are matched by exact string equality.
        switch (data.getStringExtra("friend_action")) {
            case "action_frequency_days_change ":
                // Defaults to daily when the type extra is missing, and the days list is taken as
                // sent.
                frequencyType = data.getIntExtra("friend_params_frequency_type", 1);
                frequencyDays = (ArrayList<Integer>) data.getSerializableExtra("friend_params_frequency_days");
                updateFrequencyText();
                break;
            case "action_create_class":
                reloadClasses();
                break;

        }
    }

    private void reloadClasses() {
        // Only the classes the user owns (type 99) are listed; the views switch only when at least
        // one exists.
        classList = DataBaseManager.getInstance().getTable(ClassTable.class).query("type= ?", new String[]{"99"}, (String) null);
        if (classList != null && classList.size() > 0) {
            createClassLayout.setVisibility(View.GONE);
            classLayout.setVisibility(View.VISIBLE);
            classAdapter.setClasses(classList);
        }
    }

    /**
     * Types other than 1, 2 and 3 leave the label unchanged. For type 3 with frequencyDays [1, 3,
     * 7], the text is "周" + toChineseNumber("1") + "," + "周" + toChineseNumber("3") + "," + "周日".
     */
    private void updateFrequencyText() {
        switch (frequencyType) {
            case 1:
                frequencyText.setText("每天");
                break;
            case 2:
                frequencyText.setText("隔天");
                break;
            case 3:
                // Selecting all seven days shows the same label as daily.
                if (frequencyDays.size() == 7) {
                    frequencyText.setText("每天");
                } else {
                    String weekText = "";
                    for (int i = 0; i < frequencyDays.size(); i++) {
                        // The last entry gets no trailing comma, and only in that position is 7
                        // written directly as Sunday.
                        if (i == frequencyDays.size() - 1) {
                            if (frequencyDays.get(i) == 7) {
                                weekText += "周日";
                            } else {
                                weekText += "周" + Utils.toChineseNumber("" + String.valueOf(frequencyDays.get(i)));
                            }
                        } else {
                            weekText += "周" + Utils.toChineseNumber("" + String.valueOf(frequencyDays.get(i))) + ",";
                        }
                    }
                    frequencyText.setText(weekText);
                }

                break;
        }
    }

    /**
     * One listener serves several views and dispatches on view id; ids without a case are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    // The keyboard is hidden after handleExit runs.
                    handleExit();
                    Utils.hideKeyboard(getActivity());
                    break;
                case R.id.rl_create_class:
                    CreateClasseFragment createClasseFragment =
                            BaseUIFragment.newFragment(getActivity(), CreateClasseFragment.class);
                    showFragment(createClasseFragment);
                    break;
                case R.id.tv_begin_time:
                    showStartPicker();
                    Utils.hideKeyboard(getActivity());
                    break;
                case R.id.tv_publish:
                    if (checkClassSelected()) {
                        contentInput.startUpload(uploadListener);
                    }
                    break;

            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded whatever its request code. The null check covers results that
        // arrive before the view fields are attached.
        if (contentInput != null) {
            contentInput.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean canPublish() {
        if (this.getSelectedClassIds().length() == 0) {
            ToastUtils.showToast(getContext(), "请选择班级");
            return false;
        } else if (TextUtils.isEmpty(titleEdit.getText().toString())) {
            ToastUtils.showToast(getContext(), "请输打卡标题");
            return false;
        } else {
            JSONObject jsonObject = contentInput.getResultJsonObj();
            JSONObject oaudio = jsonObject.optJSONObject("audio");
            JSONArray pics = jsonObject.optJSONArray("pic");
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
        if (this.getSelectedClassIds().length() <= 0) {
            JSONObject jsonObject = contentInput.getResultJsonObj();
            JSONObject oaudio = jsonObject.optJSONObject("audio");
            JSONArray pics = jsonObject.optJSONArray("pic");
            String text = jsonObject.optString("text");
            if (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(oaudio.optString("url")) || pics.length() > 0) {
                return false;
            } else {
                return true;
            }
        }
        return false;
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
    protected String getRequestParams() {
        String result = "";
        try {

            JSONObject jsonObject = OnlineServices.buildDeviceInfoJson();
            jsonObject.put("toClassId", this.getSelectedClassIds());
            JSONObject content = contentInput.getResultJsonObj();
            content.put("title", titleEdit.getText().toString());
            jsonObject.put("content", content);
            jsonObject.put("type", 6);
            jsonObject.put("startTime", this.beginCalendar.getTimeInMillis() / 1000);
            jsonObject.put("days", dayCount);
            jsonObject.put("frequencyType", frequencyType);
            // Poem ids are sent in the order of poemList.
            JSONArray poemIds = new JSONArray();
            for (int i = 0; i < poemList.size(); i++) {
                poemIds.put(poemList.get(i).poemId);
            }
            jsonObject.put("poemList", poemIds);

            if (frequencyType == 3) {
                String day = "";
                for (int i = 0; i < frequencyDays.size(); i++) {
                    if (i == frequencyDays.size() - 1) {
                        day += String.valueOf(frequencyDays.get(i));
                    } else {
                        day += String.valueOf(frequencyDays.get(i)) + ",";
                    }

                }
                jsonObject.put("customWeekDay", day);
            }

            result = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private MultiIputView.UploadImgsListener uploadListener = new MultiIputView.UploadImgsListener() {
        @Override
        public void onUploadStart() {
            getLoadingView().showLoading("发布中...");
        }

        @Override
        public void onUploadSuccess() {
            // Sends action 1001 with load type 2, passing the publish button's selected state as
            // the extra value.
            loadData(1001, 2, publishView.isSelected());
        }

        @Override
        public void onUploadFailed() {
            // Posted through UiThreadHandler so the loading view and the toast are touched on the
            // UI thread.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    getLoadingView().setVisibility(View.GONE);
                    ToastUtils.showToast(getContext(), "上传失败");
                }
            });
        }
    };

    /**
     * Marks as selected each class whose id appears in the draft's classId array, the same key
     * buildCacheJson writes. Ids with no matching class are ignored, and the break stops the inner
     * scan at the first match. A malformed draft is only logged, which leaves any marks made so
     * far.
     */
    private void restoreSelectedClasses() {
        String json = loadDraftType();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.optJSONArray("classId");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        for (int j = 0; j < classList.size(); j++) {
                            if (classList.get(j).classId == jsonArray.optInt(i)) {
                                classList.get(j).isSelected = true;
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draft form of the task, returned by getCreateType. It holds the class ids under classId, the
     * input's cache JSON plus the title, and type 5. When frequencyType is 3 it also holds
     * customWeekDay as an array of ints. Errors are logged and yield an empty string.
     */
    private String buildCacheJson() {
        String result = "";
        try {

            JSONObject jsonObject = OnlineServices.buildDeviceInfoJson();
            jsonObject.put("classId", getSelectedClassIds());
            JSONObject content = contentInput.getCacheJsonObj();
            content.put("title", titleEdit.getText().toString());
            jsonObject.put("content", content);
            jsonObject.put("type", 5);
            jsonObject.put("startTime", this.beginCalendar.getTimeInMillis() / 1000);
            jsonObject.put("days", dayCount);
            jsonObject.put("frequencyType", frequencyType);
            if (frequencyType == 3) {
                JSONArray dayJsonArray = new JSONArray();
                for (int i = 0; i < frequencyDays.size(); i++) {

                    dayJsonArray.put(frequencyDays.get(i));
                }
                jsonObject.put("customWeekDay", dayJsonArray);
            }
            result = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected String getCreateType() {
        return buildCacheJson();
    }

    /**
     * Ids follow the adapter's selection order. An empty array means nothing is selected, which
     * canPublish and canExitDirectly test by length.
     */
    public JSONArray getSelectedClassIds() {
        List<ClassInfo> selectedClass = classAdapter.getSelectedClasses();
        JSONArray classArrays = new JSONArray();
        for (int i = 0; i < selectedClass.size(); i++) {
            classArrays.put(selectedClass.get(i).classId);
        }
        return classArrays;
    }

    @Override
    public void showStartPicker() {
        // Creates a new dialog each time and resets it to now, so an earlier pick is not
        // preselected.
        datePickerDialog = DatePickerDialog.createInstance(getActivity());
        datePickerDialog.setPickerListener(datePickerListener);
        datePickerDialog.resetToNow();
        datePickerDialog.show(this);
    }

    private DatePickerDialog.DatePickerListener datePickerListener = new DatePickerDialog.DatePickerListener() {
        @Override
        public void onDateSelected(Calendar calendar) {
            CreateClockInPoemFragment.this.onStartDateChanged(calendar);
        }
    };

    private void onStartDateChanged(Calendar calendar) {
        // A time within the current minute counts as an immediate start; any other time is
        // formatted relative to now.
        if (DateUtils.isSameMinuteAsNow(calendar)) {
            beginTimeText.setText("立即开始");
            beginImmediately = true;
        } else {
            String dateString
                    = DateUtils.formatSessionTime(
                    calendar.getTimeInMillis() / 1000,
                    System.currentTimeMillis() / 1000, true);
            beginTimeText.setText(dateString);
            beginImmediately = false;
        }
        // setTime copies into the existing beginCalendar instead of replacing it, so the field
        // keeps the same Calendar object.
        beginCalendar.setTime(calendar.getTime());
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle params) {
        return new Class[]{ClassTryPushNoticeFragment.class, MainMessageListFragment.class,
                ClockInTaskFragment.class, SearchPoemListFragment.class};
    }
}
