/*
 * Builds the screen for publishing oral homework on top of CreateSuperFragment's classList and
 * calendars. The screen has a class picker, a homework-type radio group (picture, audio or none),
 * a text-and-media input, start and end time fields and a publish button. The publish button runs
 * checkClassSelected and then multiInputView.startUpload. When the upload succeeds, uploadListener
 * calls loadData, whose body comes from getRequestParams, and onPublishSuccess may share the
 * result. canPublish also requires a minimum gap between the start and end times. homeworkType is
 * shared state: the radio group sets it, and getRequestParams and getCreateType both write it out.
 */
package com.cyvorio.fs.modules.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassInfo;
import com.cyvorio.fs.beans.OnlinePublishResultInfo;
import com.cyvorio.fs.database.tables.ClassTable;
import com.cyvorio.fs.modules.bean.MultiInputInfo;
import com.cyvorio.fs.modules.grade.ClassTryPushNoticeFragment;
import com.cyvorio.fs.modules.grade.CreateClasseFragment;
import com.cyvorio.fs.modules.main.MainMessageListFragment;
import com.cyvorio.fs.modules.publish.adapter.PublishClassAdapter;
import com.cyvorio.fs.widgets.PublishView;
import com.cyvorio.fs.wxapi.WXUtils;
import com.cyvorio.fs.xutils.DateUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateOralWorkFragment extends CreateSuperFragment {
    public static final String TAG = CreateOralWorkFragment.class.getSimpleName();

    @AttachViewId(R.id.iv_back)
    private ImageView backView;

    @AttachViewId(R.id.publishView)
    private PublishView publishView;

    @AttachViewId(R.id.rl_create_class)
    private RelativeLayout createClassLayout;

    @AttachViewId(R.id.rl_class)
    private RelativeLayout classLayout;

    @AttachViewId(R.id.rv_select_class)
    private RecyclerView classRecyclerView;

    @AttachViewId(R.id.multi_input)
    private MultiIputView multiInputView;

    @AttachViewId(R.id.tv_begin_time)
    private TextView beginTimeView;

    @AttachViewId(R.id.tv_end_time)
    private TextView endTimeView;

    @AttachViewId(R.id.rb_img_type)
    private RadioButton imgTypeButton;

    @AttachViewId(R.id.rb_audio_type)
    private RadioButton audioTypeButton;

    @AttachViewId(R.id.rb_null_type)
    private RadioButton nullTypeButton;

    @AttachViewId(R.id.tv_homework_type_group)
    private RadioGroup homeworkTypeGroup;

    /**
     * When true, its initial value, the current time is used as startTime in canPublish,
     * getRequestParams and getCreateType. startCalendar is read only when it is false.
     */
    private boolean startNow = true;

    private PublishClassAdapter classAdapter;

    private MultiInputInfo inputInfo = new MultiInputInfo();

    /**
     * Sent as "type": 1 for picture, 2 for audio, 5 for none. It starts at 5, and the radio
     * listener registered in showNoClassDialog keeps it in step with the checked button.
     */
    private int homeworkType = 5;
    private boolean show = true;


    @Override
    public void onCreateImpl(Bundle bundle) {
        // Type 1 goes to the base init and is also the type given to WXUtils.shareParentNotice.
        // restoreSelectedClasses iterates classList, so it has to follow init.
        super.init(bundle, 1);
        restoreSelectedClasses();
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View view = View.inflate(getActivity(), R.layout.layout_create_oral_work, null);
        return view;
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // This call performs all of the view wiring, not only the empty-class prompt.
        showNoClassDialog();
    }

    private void showNoClassDialog() {

        // With no classes, the create-class row replaces the class list. Otherwise both layouts
        // keep the visibility they were inflated with.
        if (classList == null || classList.size() == 0) {
            createClassLayout.setVisibility(View.VISIBLE);
            classLayout.setVisibility(View.GONE);
            createClassLayout.setOnClickListener(clickListener);
        }


        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        classRecyclerView.setLayoutManager(manager);

        // The adapter is built even for a null or empty classList, so getSelectedClassIds and
        // loadClassList can use it from here on.
        classAdapter = new PublishClassAdapter(getContext());
        classRecyclerView.setAdapter(classAdapter);
        classAdapter.setClasses(classList);

        // The labels are HTML so that the type name and its limit hint get two different colours.
        // String.format has no arguments here, so the text passes through unchanged.
        String picTypeText = String.format("<font color=\"#333333\">图片</font><font color=\"#adadad\"> &nbsp;(最多9张)</font>");
        String audioTypeText = String.format("<font color=\"#333333\">语音</font><font color=\"#adadad\"> &nbsp;(最多10分钟)</font>");
        imgTypeButton.setText(Html.fromHtml(picTypeText));
        audioTypeButton.setText(Html.fromHtml(audioTypeText));
        // Maps the checked button id to homeworkType: picture gives 1, audio gives 2 and any other
        // id gives 5.
        homeworkTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                VdsAgent.onCheckedChanged(this, radioGroup, i);
                if (i == R.id.rb_img_type) {
                    homeworkType = 1;
                } else if (i == R.id.rb_audio_type) {
                    homeworkType = 2;
                } else {
                    homeworkType = 5;
                }

            }
        });

        // Runs after the listener is registered, so checking a button fires the listener, which
        // stores the same homeworkType again. For example, the default 5 checks the none button
        // and the listener writes 5 back.
        if (homeworkType == 1) {
            imgTypeButton.setChecked(true);
        } else if (homeworkType == 2) {
            audioTypeButton.setChecked(true);
        } else {
            nullTypeButton.setChecked(true);
        }

        backView.setOnClickListener(clickListener);

        publishView.setOnClickPublishListener(new PublishView.OnClickPublishListener() {
            @Override
            public void onPublish(boolean isPublish) {
                if (checkClassSelected()) {
                    multiInputView.startUpload(uploadListener);
                }
            }
        });

        beginTimeView.setOnClickListener(clickListener);
        endTimeView.setOnClickListener(clickListener);

        // Mode 1 is the same value as the type passed to init. At most 9 images can be picked.
        multiInputView.fragment = this;
        multiInputView.setMode(1);
        multiInputView.setMaxSelectCount(9);
        multiInputView.setHint("请输入要发布的作业内容，最长支持500字");
        multiInputView.setInputInfo(inputInfo);
    }

    /**
     * Dispatches on view id, with no default branch, so clicks from any other view do nothing. The
     * soft keyboard is hidden after back and after opening either picker.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            // Reports the click to the GrowingIO SDK before the click is handled.
            VdsAgent.onClick(this, view);
            switch (view.getId()) {
                case R.id.iv_back:
                    handleExit();
                    Utils.hideKeyboard(getActivity());
                    break;
                case R.id.tv_begin_time:
                    showStartPicker();
                    Utils.hideKeyboard(getActivity());
                    break;
                case R.id.tv_end_time:
                    showEndPicker();
                    Utils.hideKeyboard(getActivity());
                    break;
                case R.id.rl_create_class:
                    CreateClasseFragment createClasseFragment = newFragment(getActivity(), CreateClasseFragment.class);
                    showFragment(createClasseFragment);
                    break;
            }
        }
    };

    @Override
    public void onDestroyImpl() {
        // Clears every isSelected flag in classList, including flags set by
        // restoreSelectedClasses, so no selection is left on those ClassInfo objects after this
        // screen is gone.
        super.onDestroyImpl();
        if (classList != null) {
            for (int i = 0; i < classList.size(); i++) {
                classList.get(i).isSelected = false;
            }
        }
    }


    @Override
    protected void onPublishSuccess(int action, int loadType, BaseObject baseObject, Object... otherArgs) {
        // When otherArgs[0], cast to boolean, is true, the result is shared with type 1, its
        // noticeId and classId, and endCalendar's time formatted against now. This method calls
        // neither a push callback nor finish().
        super.onPublishSuccess(action, loadType, baseObject, otherArgs);
        if ((boolean) otherArgs[0]) {
            String publishTime = DateUtils.formatSessionTime(
                    endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000, false);
            WXUtils.shareParentNotice(getActivity(), 1,
                    ((OnlinePublishResultInfo) baseObject).noticeId, ((OnlinePublishResultInfo) baseObject).classId, publishTime);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards picker results to the media input. The null check covers a result that arrives
        // before the views are bound.
        if (multiInputView != null) {
            multiInputView.handleActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * 获取开始时间的textView
     */
    @Override
    protected TextView getStartTimeView() {
        return beginTimeView;
    }


    /**
     * Supplies the end-time view that the base class's end picker works with.
     */
    @Override
    protected TextView getEndTimeView() {
        return endTimeView;
    }

    @Override
    protected PublishView getPublishButton() {
        return publishView;
    }

    @Override
    protected boolean canPublish() {
        // Publishing needs a selected class, non-empty text and a long enough gap between start
        // and end. Audio or pictures without text are not enough.
        boolean canCommit = false;
        // getSelectedClassIds gives the selected class ids, so an empty array blocks publishing.
        if (getSelectedClassIds().length() == 0) {
            ToastUtils.showToast(getContext(), "请选择班级");
        } else {
            JSONObject textObj = multiInputView.getResultJsonObj();
            JSONObject audioObj = textObj.optJSONObject("audio");
            JSONArray imgArray = textObj.optJSONArray("pic");
            String message = textObj.optString("text");
            if (TextUtils.isEmpty(message)) {
                ToastUtils.showToast(getContext(), "请填写内容");
            } else {
                // start is the current time when startNow holds and startCalendar otherwise, and
                // end comes from endCalendar. Both are in Unix seconds.
                long start = startNow ? System.currentTimeMillis() / 1000 : startCalendar.getTimeInMillis() / 1000;
                long end = endCalendar.getTimeInMillis() / 1000;
                // 开始与结束时间之间的最小间隔
                if (end - start < 60 * 29) {
                    // Reached when end - start is under 1740 seconds (29 × 60). For example, start
                    // 1000 with end 2739 gives 1739 and is rejected, while end 2740 gives 1740 and
                    // passes.
                    ToastUtils.showToast(getContext(), "最小间隔30分钟");
                } else {
                    canCommit = true;
                }
            }
        }
        return canCommit;
    }

    @Override
    protected boolean canExitDirectly() {
        // Exit is direct only when nothing has been entered: no selected class, empty text, no
        // audio url and no pictures. For example, a recorded audio clip alone still returns false.
        boolean canExit = false;
        if (getSelectedClassIds().length() > 0) {
            canExit = false;
        } else {
            String textMessage = "";
            JSONObject textObj = multiInputView.getResultJsonObj();
            JSONObject audioObj = textObj.optJSONObject("audio");
            JSONArray imgArray = textObj.optJSONArray("pic");

            textMessage = textObj.optString("text");

            if (TextUtils.isEmpty(textMessage) && TextUtils.isEmpty(audioObj.optString("url")) && imgArray.length() <= 0) {
                canExit = true;
            } else {
                canExit = false;
            }
        }
        return canExit;
    }

    @Override
    protected String getRequestParams() {
        // Builds the publish body on top of the device-info JSON. It sends the selected ids, the
        // input result, type, show, and startTime and endTime in seconds. It has no remindTime and
        // no isAutoCallParent. Any exception is printed and leaves the empty string.
        String params = "";
        try {
            JSONObject object = OnlineServices.buildDeviceInfoJson();
            object.put("classId", getSelectedClassIds());
            object.put("message", multiInputView.getResultJsonObj());
            object.put("type", homeworkType);
            object.put("show", show ? 1 : 0);//1展示 0不展示
            object.put("startTime", startNow
                    ? System.currentTimeMillis() / 1000 : startCalendar.getTimeInMillis() / 1000);
            object.put("endTime", endCalendar.getTimeInMillis() / 1000);

            params = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    protected String getCreateType() {
        // Mirrors getRequestParams, with two differences: it starts from an empty object and uses
        // the cached input JSON. Its classId array is the key restoreSelectedClasses reads from
        // the draft string.
        String params = "";
        try {
            JSONObject object = new JSONObject();
            object.put("classId", getSelectedClassIds());
            object.put("message", multiInputView.getCacheJsonObj());
            object.put("type", homeworkType);
            object.put("show", show ? 1 : 0);//1展示 0不展示
            object.put("startTime", startNow
                    ? System.currentTimeMillis() / 1000 : startCalendar.getTimeInMillis() / 1000);
            object.put("endTime", endCalendar.getTimeInMillis() / 1000);


            params = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    private void restoreSelectedClasses() {
        String jsonDraft = loadDraftType();
        // An empty draft string skips restoring. Malformed JSON throws before any class is marked,
        // so nothing ends up selected.
        if (!TextUtils.isEmpty(jsonDraft)) {
            try {
                JSONObject local = new JSONObject(jsonDraft);
                JSONArray jsonArray = local.optJSONArray("classId");
                if (jsonArray != null) {
                    // Each draft id marks only the first classList entry with the same classId,
                    // and ids with no matching class are skipped. For example, draft [7, 7]
                    // against one class 7 marks it once.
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

    public JSONArray getSelectedClassIds() {
        // Ids follow the order returned by getSelectedClasses, and the array is empty when no
        // class is selected. This needs classAdapter, created in showNoClassDialog.
        List<ClassInfo> array = classAdapter.getSelectedClasses();
        JSONArray classIds = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            classIds.put(array.get(i).classId);
        }
        return classIds;
    }


    /**
     * Receives the outcome of multiInputView.startUpload. It shows a loading overlay while
     * uploading, sends the publish request after the media is uploaded, and shows an error toast
     * on failure.
     */
    private MultiIputView.UploadImgsListener uploadListener = new MultiIputView.UploadImgsListener() {
        @Override
        public void onUploadStart() {
            getLoadingView().showLoading("发布中...");
        }

        @Override
        public void onUploadSuccess() {
            // Requests action 1001 with load type 2 and passes the publish button's selected state
            // as an extra argument. onPublishSuccess reads its first extra argument as a boolean.
            loadData(1001, 2, publishView.isSelected());
        }

        @Override
        public void onUploadFailed() {
            // Posted through UiThreadHandler so that the overlay and the toast are updated on the
            // UI thread, even if the failure is reported from another thread.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    getLoadingView().setVisibility(View.GONE);
                    ToastUtils.showToast(getContext(), "上传失败");
                }
            });
        }
    };

    @Override
    public void onFriendsDataChange(Intent result) {
        super.onFriendsDataChange(result);
        String fridentAction = result.getStringExtra("friend_action");
        // Only "action_create_class" reloads the classes. Any other friend_action, or a missing
        // one, is ignored.
        if ("action_create_class".equals(fridentAction)) {
            loadClassList();
        }
    }

    private void loadClassList(){
        ClassTable classTable = DataBaseManager.getInstance().getTable(ClassTable.class);
        classList = classTable.query("type= ?", new String[]{"99"}, null);

        // An empty query result leaves the create-class prompt shown and the adapter unchanged.
        if (classList != null && classList.size() > 0) {
            createClassLayout.setVisibility(View.GONE);
            classLayout.setVisibility(View.VISIBLE);
            classAdapter.setClasses(classList);
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle arguments) {
        return new Class[]{ClassTryPushNoticeFragment.class, MainMessageListFragment.class};
    }
}
