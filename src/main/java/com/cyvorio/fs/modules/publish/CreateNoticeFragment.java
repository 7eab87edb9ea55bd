/*
 * Builds the screen for publishing a class notice on top of CreateSuperFragment, which supplies
 * classList, the calendars and the start flag. The screen has a class picker, a text-and-media
 * input, start and reminder time fields and a publish button. Publishing runs from the publish
 * button through checkClassSelected to multiInputView.startUpload. When the upload succeeds,
 * uploadListener calls loadData, whose body comes from getRequestParams, and onPublishSuccess may
 * share the notice, calls pushSuccessCallback and closes the screen. Class selection lives in the
 * isSelected flags of the ClassInfo objects in classList: restoreSelectedClasses sets them from
 * the draft string and onDestroyImpl clears them.
 */
package com.cyvorio.fs.modules.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.cyvorio.fs.modules.IPushSuccessCallback;
import com.cyvorio.fs.modules.bean.MultiInputInfo;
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

public class CreateNoticeFragment extends CreateSuperFragment {
    public static final String TAG = CreateNoticeFragment.class.getSimpleName();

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

    @AttachViewId(R.id.tv_sms_time)
    private TextView smsTimeView;

    /**
     * Sent as isAutoCallParent, 1 or 0, by getRequestParams and getCreateType. It stays false
     * until view setup in showNoClassDialog sets it to true.
     */
    private boolean autoCallParent = false;


    /**
     * Created in showNoClassDialog. getSelectedClassIds, loadClassList and the exit and publish
     * checks all dereference it, so they need view setup to have run first.
     */
    private PublishClassAdapter classAdapter;

    /**
     * Handed to multiInputView during view setup as the state of its input.
     */
    private MultiInputInfo inputInfo = new MultiInputInfo();

    //推送成功的回调
    private IPushSuccessCallback pushSuccessCallback;

    /**
     * One listener serves the back, create-class and both time views and dispatches on view id. It
     * hides the soft keyboard after back and after opening either picker, but leaves it as is for
     * the create-class row.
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
                case R.id.rl_create_class:
                    // Opens class creation. A later "action_create_class" event reaching
                    // onFriendsDataChange reloads the class list.
                    CreateClasseFragment createClasseFragment = newFragment(getActivity(), CreateClasseFragment.class);
                    showFragment(createClasseFragment);
                    break;
                case R.id.tv_begin_time:
                    showStartPicker();
                    Utils.hideKeyboard(getActivity());
                    break;
                case R.id.tv_sms_time:
                    showRemindPicker();
                    Utils.hideKeyboard(getActivity());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the outcome of multiInputView.startUpload. It shows a loading overlay while
     * uploading, sends the publish request once the media is up, and shows an error toast on
     * failure.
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
            // Posted through UiThreadHandler so that hiding the overlay and showing the toast run
            // on the UI thread, even if the failure is reported from another thread.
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
    public void onCreateImpl(Bundle bundle) {
        // Type 3 goes to the base init and is also the type given to WXUtils.shareParentNotice.
        // restoreSelectedClasses comes after init and iterates classList, so classList must be
        // non-null by then.
        super.init(bundle, 3);
        restoreSelectedClasses();
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View view = View.inflate(getActivity(), R.layout.layout_create_notice, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // Despite its name, showNoClassDialog does all of the view wiring, not just the
        // empty-class prompt.
        showNoClassDialog();
    }

    private void showNoClassDialog() {
        // With no classes, the create-class row is shown in place of the class list. Otherwise
        // both layouts keep the visibility they were inflated with.
        if (classList == null || classList.size() == 0) {
            createClassLayout.setVisibility(View.VISIBLE);
            classLayout.setVisibility(View.GONE);
            createClassLayout.setOnClickListener(clickListener);
        }

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        classRecyclerView.setLayoutManager(manager);

        // The adapter is built even when classList is null or empty, so from here on
        // getSelectedClassIds has an adapter to query.
        classAdapter = new PublishClassAdapter(getContext());
        classRecyclerView.setAdapter(classAdapter);
        classAdapter.setClasses(classList);
        setClassClickListener();

        multiInputView.fragment = this;
        multiInputView.setHint("请输入要发布的通知内容，最长支持500字");
        // Mode 3 is the same value as the type passed to init. The input allows at most 9 images.
        multiInputView.setMode(3);
        multiInputView.setMaxSelectCount(9);
        multiInputView.setInputInfo(inputInfo);

        backView.setOnClickListener(clickListener);

        publishView.setOnClickPublishListener(new PublishView.OnClickPublishListener() {
            @Override
            public void onPublish(boolean isPublish) {
                // The upload starts only when checkClassSelected passes. The request itself is
                // sent later, from uploadListener.onUploadSuccess.
                if (checkClassSelected()) {
                    multiInputView.startUpload(uploadListener);
                }
            }
        });

        //自动推送
        autoCallParent = true;
        beginTimeView.setOnClickListener(clickListener);
        smsTimeView.setOnClickListener(clickListener);
    }


    @Override
    protected void onPublishSuccess(int action, int loadType, BaseObject baseObject, Object... otherArgs) {
        super.onPublishSuccess(action, loadType, baseObject, otherArgs);
        // otherArgs[0] is cast to boolean. When it is true, the notice is shared through WXUtils
        // with type 3, the result's noticeId and classId, and endCalendar's time formatted against
        // now, both in seconds.
        if ((boolean) otherArgs[0]) {
            String publishTime = DateUtils.formatSessionTime(
                    endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000, false);
            WXUtils.shareParentNotice(getActivity(), 3,
                    ((OnlinePublishResultInfo) baseObject).noticeId, ((OnlinePublishResultInfo) baseObject).classId, publishTime);
        }

        // This listener is optional and is set through setPushSuccessCallback. It runs before
        // finish() closes the screen.
        if (pushSuccessCallback != null) {
            pushSuccessCallback.onPushSucceeded();
        }
        finish();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Clears the selection flag on every loaded ClassInfo, including flags set by
        // restoreSelectedClasses, so no selection is left on those objects after this screen is
        // gone.
        if (classList != null) {
            for (int i = 0; i < classList.size(); i++) {
                classList.get(i).isSelected = false;
            }
        }
    }

    @Override
    public void onFriendsDataChange(Intent result) {
        super.onFriendsDataChange(result);
        String fridentAction = result.getStringExtra("friend_action");
        // Only the class-creation event triggers a reload. Any other friend_action, or a missing
        // one, is ignored.
        if ("action_create_class".equals(fridentAction)) {
            loadClassList();
        }
    }

    private void loadClassList(){
        ClassTable classTable = DataBaseManager.getInstance().getTable(ClassTable.class);
        // Loads only the classes the user owns (type 99).
        classList = classTable.query("type= ?", new String[]{"99"}, null);
        // An empty query result leaves the create-class prompt in place and the adapter unchanged.
        if (classList != null && classList.size() > 0) {
            createClassLayout.setVisibility(View.GONE);
            classLayout.setVisibility(View.VISIBLE);
            classAdapter.setClasses(classList);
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
     * Supplies this layout's views to the base class's start-time, reminder-time and
     * publish-button hooks.
     */
    @Override
    protected TextView getStartTimeView() {
        return beginTimeView;
    }

    @Override
    protected TextView getRemindTimeView() {
        return smsTimeView;
    }

    @Override
    protected PublishView getPublishButton() {
        return publishView;
    }

    @Override
    protected boolean canPublish() {
        // Publishing needs at least one selected class and non-empty text. Audio or pictures
        // without text do not satisfy it, so the user gets the fill-in-content toast.
        boolean canCommit = false;
        // getSelectedClassIds returns the ids of the selected classes, so a length of 0 means no
        // class is chosen.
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
                canCommit = true;
            }
        }
        return canCommit;
    }

    @Override
    protected boolean canExitDirectly() {
        // Exit is direct only when nothing has been entered: no selected class, empty text, no
        // audio url and an empty picture array. For example, a single picture with no text still
        // returns false.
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
        // Builds the publish body on top of the device-info JSON, with all times in Unix seconds.
        // startTime is the current time when startImmediately is set, and startCalendar otherwise.
        // Any exception is printed and leaves the result as the empty string.
        String params = "";
        try {
            JSONObject object = OnlineServices.buildDeviceInfoJson();
            object.put("classId", getSelectedClassIds());
            object.put("message", multiInputView.getResultJsonObj());
            object.put("startTime", startImmediately
                    ? System.currentTimeMillis() / 1000 : startCalendar.getTimeInMillis() / 1000);
            object.put("remindTime", remindCalendar.getTimeInMillis() / 1000);
            object.put("isAutoCallParent", autoCallParent ? 1 : 0);
            params = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    protected String getCreateType() {
        // Holds the same fields as getRequestParams, with four differences: it starts from an
        // empty object, uses the cached input JSON, sends endTime instead of remindTime, and
        // writes the classId key that restoreSelectedClasses reads. Any failure returns an empty
        // string.
        String params = "";
        try {
            JSONObject object = new JSONObject();
            object.put("classId", getSelectedClassIds());
            object.put("message", multiInputView.getCacheJsonObj());
            object.put("startTime", startImmediately
                    ? System.currentTimeMillis() / 1000 : startCalendar.getTimeInMillis() / 1000);
            object.put("endTime", endCalendar.getTimeInMillis() / 1000);
            object.put("isAutoCallParent", autoCallParent ? 1 : 0);
            params = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    private void restoreSelectedClasses() {
        String jsonDraft = loadDraftType();
        // An empty draft string skips restoring. Malformed JSON is caught before any class is
        // marked, so nothing ends up selected.
        if (!TextUtils.isEmpty(jsonDraft)) {
            try {
                JSONObject local = new JSONObject(jsonDraft);
                JSONArray jsonArray = local.optJSONArray("classId");
                if (jsonArray != null) {
                    // For each draft id, the first classList entry with a matching classId is
                    // marked selected, and ids with no match are skipped. For example, draft [12,
                    // 40] against classes 12 and 30 selects only class 12.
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
        // class is selected. This needs classAdapter, which exists only after showNoClassDialog
        // has run.
        List<ClassInfo> array = classAdapter.getSelectedClasses();
        JSONArray classIds = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            classIds.put(array.get(i).classId);
        }
        return classIds;
    }

    private void setClassClickListener(){
        classAdapter.setOnClickClassListener(new PublishClassAdapter.OnClickClassListener() {

        });
    }


    /**
     * Stores the listener that onPublishSuccess calls after a successful publish. Passing null
     * means nothing is called.
     */
    public void setPushSuccessCallback(IPushSuccessCallback callback) {
        this.pushSuccessCallback = callback;
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle arguments) {
        return new Class[]{MainMessageListFragment.class};
    }
}
