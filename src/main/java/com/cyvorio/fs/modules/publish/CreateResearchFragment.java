/*
 * A screen for composing a survey to parents: a question with text and media, a list of at least
 * two options, the target classes, a start and end time, a multiple-answer count and a visibility
 * flag. Publishing runs in a chain. The publish button checks the class selection and starts the
 * media upload in multiInputView. multiUploadListener then validates the options and registers
 * researchUploadListener, whose onUploadComplete sends the request built by getRequestParams
 * through loadData. getCreateType supplies the draft JSON, and onCreateImpl re-selects classes
 * from a stored draft. Selection flags live on the ClassInfo objects in classList and are cleared
 * in onDestroyImpl.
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
import com.cyvorio.fs.modules.bean.MultiInputInfo;
import com.cyvorio.fs.modules.bean.ResearchItem;
import com.cyvorio.fs.modules.grade.ClassTryPushNoticeFragment;
import com.cyvorio.fs.modules.grade.CreateClasseFragment;
import com.cyvorio.fs.modules.main.MainMessageListFragment;
import com.cyvorio.fs.modules.publish.adapter.PublishClassAdapter;
import com.cyvorio.fs.modules.publish.dialog.SinglePickerDialog;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.PublishView;
import com.cyvorio.fs.wxapi.WXUtils;
import com.cyvorio.fs.xutils.DateUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateResearchFragment extends CreateSuperFragment {
    public static final String TAG = CreateResearchFragment.class.getSimpleName();
    @AttachViewId(R.id.iv_back)
    private ImageView backButton;
    @AttachViewId(R.id.rl_create_class)
    private RelativeLayout createClassLayout;
    @AttachViewId(R.id.rl_class)
    private RelativeLayout classLayout;
    @AttachViewId(R.id.rv_select_class)
    private RecyclerView classRecyclerView;
    @AttachViewId(R.id.multi_input)
    private MultiIputView multiInputView;
    @AttachViewId(R.id.research_input)
    private ResearchIputView researchInputView;
    @AttachViewId(R.id.tv_delete_mode)
    private TextView deleteModeText;
    @AttachViewId(R.id.tv_begin_time)
    private TextView beginTimeText;
    @AttachViewId(R.id.tv_end_time)
    private TextView endTimeText;
    @AttachViewId(R.id.publishView)
    private PublishView publishView;
    @AttachViewId(R.id.tv_multi)
    private ImageView multiToggle;
    @AttachViewId(R.id.tv_is_visible)
    private ImageView visibleToggle;
    @AttachViewId(R.id.tv_multi_picker_count_title)
    private TextView multiCountTitle;
    @AttachViewId(R.id.tv_multi_picker_count)
    private TextView multiCountText;
    @AttachViewId(R.id.tv_multi_pikcer_line)
    private View multiCountLine;

    /**
     * Whether several options may be chosen; when false the request sends num 1 and the count row
     * is hidden.
     */
    private boolean multiEnabled = false;
    private int selectedCount = 1;
    private PublishClassAdapter classAdapter;
    /**
     * Not changed anywhere in this class; it is sent as type 1 when true and 0 otherwise.
     */
    private boolean singleType = false;
    /**
     * Toggled by tv_is_visible and sent as show 1 or 0; it is kept on the fragment so initViews
     * can restore the toggle when the view is rebuilt.
     */
    private boolean showPublic = false;

    /**
     * Held on the fragment rather than the view, so each view creation hands the same input state
     * back to multiInputView.
     */
    private MultiInputInfo multiInputInfo = new MultiInputInfo();
    /**
     * Options to restore into researchInputView; when this is empty, initViews adds two blank
     * items instead.
     */
    private List<ResearchItem> researchItems = new ArrayList<ResearchItem>();

    @Override
    public void onCreateImpl(Bundle bundle) {
        // restoreSelectedClasses walks classList without a null check, so it must run after
        // super.init, and a draft that holds a classId array needs classList to be non-null.
        super.init(bundle,2);
        restoreSelectedClasses();
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_create_research, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        // With no classes, the create-class entry replaces the class list. The adapter below is
        // still given classList, which may be null here.
        if(classList ==null||classList .size()==0){
            createClassLayout.setVisibility(View.VISIBLE);
            classLayout.setVisibility(View.GONE);
            createClassLayout.setOnClickListener(clickListener);
        }
        multiInputView.setMode(2);
        multiInputView.setHint("请输入给家长的调查问题，最长支持500字。");
        multiInputView.setMaxSelectCount(9);
        // Lays the class chips out in one horizontal row.
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        classRecyclerView.setLayoutManager(manager);
        classAdapter = new PublishClassAdapter(getContext());
        classRecyclerView.setAdapter(classAdapter);
        classAdapter.setClasses(classList);
        researchInputView.fragment = this;
        researchInputView.setOnViewChangeListener(viewChangeListener);

        backButton.setOnClickListener(clickListener);
        // Only the class check runs before upload; the rest of the validation and the request
        // happen in the upload listeners. The selected argument is unused here, and
        // publishView.isSelected() is read later in researchUploadListener instead.
        publishView.setOnClickPublishListener(new PublishView.OnClickPublishListener() {
            @Override
            public void onPublish(boolean selected) {
                if (checkClassSelected()) {
                    multiInputView.startUpload(multiUploadListener);
                }
            }
        });
        deleteModeText.setOnClickListener(clickListener);
        multiToggle.setOnClickListener(clickListener);
        visibleToggle.setOnClickListener(clickListener);
        beginTimeText.setOnClickListener(clickListener);
        endTimeText.setOnClickListener(clickListener);
        multiCountText.setOnClickListener(clickListener);
        // Tapping the content title starts the same upload chain, but skips checkClassSelected.
        view.findViewById(R.id.tv_content_title).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                multiInputView.startUpload(multiUploadListener);
            }
        });
        multiInputView.fragment = this;
        multiInputView.setInputInfo(multiInputInfo);
        // Two blank items are the minimum that checkOptionsValid accepts.
        if (researchItems.size() > 0) {
            researchInputView.setItems(researchItems);
        } else {
            researchInputView.addItem();
            researchInputView.addItem();
        }
        // When multi is on, this also resets the count text to the current number of options.
        updateMultiCountView();
        visibleToggle.setSelected(showPublic);
    }


    /**
     * A single handler serves every tappable control. Most branches hide the soft keyboard after
     * acting.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.tv_multi:
                    // Turning multi on overwrites any earlier picked count with the option count.
                    // For example, with 4 options the count becomes 4.
                    multiEnabled = !multiEnabled;
                    updateMultiCountView();
                    Utils.hideKeyboard(getActivity());
                    break;
                case R.id.tv_multi_picker_count:
                    showCountPicker();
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
                case R.id.tv_is_visible:
                    showPublic = !showPublic;
                    visibleToggle.setSelected(showPublic);
                    break;
                case R.id.tv_delete_mode:
                    // toggleDeleteMode returns the new state, and the label shows "完成" while
                    // delete mode is on.
                    if (researchInputView.toggleDeleteMode()) {
                        deleteModeText.setText("完成");
                    } else {
                        deleteModeText.setText("删除选项");
                    }
                    Utils.hideKeyboard(getActivity());
                    break;
                case R.id.iv_back:
                    handleExit();
                    Utils.hideKeyboard(getActivity());
                    break;
                // The new class reaches this screen through onFriendsDataChange, which calls
                // reloadClasses.
                case R.id.rl_create_class:
                    CreateClasseFragment fragment = newFragment(getActivity(), CreateClasseFragment.class);
                    showFragment(fragment);
                    break;
            }
        }
    };

    /**
     * The result is cast to OnlinePublishResultInfo. params[0] is cast to boolean, and its
     * position matches the publishView.isSelected() flag passed last to loadData. When it is true,
     * the notice is shared through WXUtils with the end time formatted against now, both in
     * seconds.
     */
    @Override
    protected void onPublishSuccess(int action, int loadType, BaseObject result, Object... params) {
        super.onPublishSuccess(action, loadType, result, params);
        if ((boolean) params[0]) {
            String timeStr = DateUtils.formatSessionTime(endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000, false);
            WXUtils.shareParentNotice(getActivity(), 2, ((OnlinePublishResultInfo) result).noticeId, ((OnlinePublishResultInfo) result).classId, timeStr);
        }
    }

    /**
     * The picked option text goes straight into multiCountText, which getRequestParams sends as
     * num.
     */
    private SinglePickerDialog.SinglePickerListener pickerListener = new SinglePickerDialog.SinglePickerListener() {
        @Override
        public void onOptionSelected(int position, String value) {
            multiCountText.setText(value);
        }
    };

    /**
     * Clears isSelected on every class in classList, so selections made on this screen do not stay
     * set on those ClassInfo objects after the fragment is gone.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (classList != null) {
            for (int i = 0; i < classList.size(); i++) {
                classList.get(i).isSelected = false;
            }
        }
    }

    /**
     * Settings are checked first. When they fail, the && short-circuit skips the option check, so
     * only one toast appears.
     */
    @Override
    protected boolean canPublish() {
        return checkSettingsValid() && checkOptionsValid();
    }

    /**
     * Checks run in order, and only the first failure shows a toast. The window must be at least
     * 30*60-60 = 1740 seconds. For example, 10:00 to 10:29 gives 1740 and passes, while 10:00 to
     * 10:28:59 gives 1739 and fails, even though the toast says 30 minutes.
     */
    private boolean checkSettingsValid() {
        boolean ret = true;
        if (getSelectedClassIds().length() == 0) {
            ToastUtils.showToast(getContext(), "请选择班级");
            ret = false;
        } else if (TextUtils.isEmpty(multiInputView.getResultJsonObj().optString("text"))) {
            ToastUtils.showToast(getContext(), "请填写内容");
            ret = false;
        } else {
            // An immediate start is measured from now; all times are compared in whole seconds.
            long btime = startImmediately ? System.currentTimeMillis() / 1000 : startCalendar.getTimeInMillis() / 1000;
            long etime = endCalendar.getTimeInMillis() / 1000;
            if (etime - btime < 30 * 60 - 60) {
                ToastUtils.showToast(getContext(), "最小间隔30分钟");
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Leaving without a prompt is allowed only when no class is selected, the question has no
     * text, audio or pictures, and no option has a title or image.
     */
    @Override
    protected boolean canExitDirectly() {
        return isContentEmpty() && checkOptionsEmpty();
    }

    /**
     * Returns false as soon as any class is selected, so the media checks run only when the
     * selection is empty.
     */
    private boolean isContentEmpty() {
        boolean ret = false;
        if (getSelectedClassIds().length() <= 0) {
            JSONObject messageObj = multiInputView.getResultJsonObj();
            JSONObject audioObj = messageObj.optJSONObject("audio");
            JSONArray picArray = messageObj.optJSONArray("pic");
            if (TextUtils.isEmpty(messageObj.optString("text"))
                    && TextUtils.isEmpty(audioObj.optString("url"))
                    && picArray.length() <= 0) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Needs at least two options, each with a non-empty title. It stops at the first missing title
     * and toasts its 1-based position; for example, an empty third option gives "第3项 请填写标题".
     */
    private boolean checkOptionsValid() {
        boolean ret = false;
        JSONArray array = researchInputView.getResultJson();
        if (array.length() >= 2) {
            //校验item
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (TextUtils.isEmpty(obj.optString("title"))) {
                    ToastUtils.showToast(getContext(), "第" + (i + 1) + "项 请填写标题");
                    return false;
                }
            }
            ret = true;
        } else {
            ToastUtils.showToast(getContext(), "至少2个选项");
        }
        return ret;
    }

    /**
     * Stops at the first option that has either a title or an img, and treats an empty array as
     * empty.
     */
    private boolean checkOptionsEmpty() {
        boolean isEmpty = true;
        JSONArray array = researchInputView.getResultJson();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (!TextUtils.isEmpty(obj.optString("title")) || !TextUtils.isEmpty(obj.optString("img"))) {
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }


    /**
     * Builds a JSON array of the classId of each class the adapter reports as selected. An empty
     * array means no class is chosen, which both the validity and the emptiness checks rely on.
     */
    public JSONArray getSelectedClassIds() {
        List<ClassInfo> selectedList = classAdapter.getSelectedClasses();
        JSONArray classIdArray = new JSONArray();
        for (int i = 0; i < selectedList.size(); i++) {
            classIdArray.put(selectedList.get(i).classId);
        }
        return classIdArray;
    }

    /**
     * The request body is the device info JSON with the survey fields added. Times are in seconds,
     * and startTime is now when startImmediately is set. num is the count text only when multi is
     * on, otherwise 1. Any exception is printed and an empty string is returned.
     */
    @Override
    protected String getRequestParams() {
        String body = "";
        try {
            JSONObject dataObj = OnlineServices.buildDeviceInfoJson();
            dataObj.put("classId", getSelectedClassIds());
            dataObj.put("message", multiInputView.getResultJsonObj());
            dataObj.put("type", singleType ? 1 : 0);
            dataObj.put("num", multiEnabled ? multiCountText.getText() : 1);
            dataObj.put("show", showPublic ? 1 : 0);
            dataObj.put("startTime", startImmediately ? (System.currentTimeMillis() / 1000) : startCalendar.getTimeInMillis() / 1000);
            dataObj.put("endTime", endCalendar.getTimeInMillis() / 1000);
            dataObj.put("details", researchInputView.getResultJson());
            body = dataObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * The same fields as getRequestParams, except that message comes from getCacheJsonObj;
     * getCreateType returns this as the draft.
     */
    private String getCacheJson() {
        String body = "";
        try {
            JSONObject dataObj = OnlineServices.buildDeviceInfoJson();
            dataObj.put("classId", getSelectedClassIds());
            dataObj.put("message", multiInputView.getCacheJsonObj());
            dataObj.put("type", singleType ? 1 : 0);
            dataObj.put("num", multiEnabled ? multiCountText.getText() : 1);
            dataObj.put("show", showPublic ? 1 : 0);
            dataObj.put("startTime", startImmediately ? (System.currentTimeMillis() / 1000) : startCalendar.getTimeInMillis() / 1000);
            dataObj.put("endTime", endCalendar.getTimeInMillis() / 1000);
            dataObj.put("details", researchInputView.getResultJson());
            body = dataObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Writes the classId key that restoreSelectedClasses later reads from the loadDraftType JSON.
     */
    @Override
    protected String getCreateType() {
        return getCacheJson();
    }

    /**
     * Matches the ids in the draft's classId array against classList by integer classId and sets
     * isSelected on the match. Without a draft, nothing changes. Malformed JSON is printed and
     * ignored.
     */
    private void restoreSelectedClasses() {
        String json = loadDraftType();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                JSONArray array = root.optJSONArray("classId");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        for (int j = 0; j < classList.size(); j++) {
                            if (classList.get(j).classId == array.optInt(i)) {
                                classList.get(j).isSelected = true;
                                return;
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
     * Shows or hides the count title, value and divider together. When it is shown, the value is
     * reset to the option count.
     */
    private void updateMultiCountView() {
        multiToggle.setSelected(multiEnabled);
        if (multiEnabled) {
            multiCountTitle.setVisibility(View.VISIBLE);
            multiCountText.setVisibility(View.VISIBLE);
            multiCountLine.setVisibility(View.VISIBLE);
            multiCountText.setText(researchInputView.getItemCount() + "");
        } else {
            multiCountTitle.setVisibility(View.GONE);
            multiCountText.setVisibility(View.GONE);
            multiCountLine.setVisibility(View.GONE);
        }
    }

    /**
     * Offers counts from 2 up to the option count. For example, 4 options give count 3 and the
     * choices "2", "3", "4". With 0 or 1 options, count falls back to 1, so "2" is the only
     * choice.
     */
    public void showCountPicker() {
        SinglePickerDialog dialog = SinglePickerDialog.newInstance(getActivity());
        dialog.setListener(pickerListener);
        int count = researchInputView.getItemCount() > 1 ? researchInputView.getItemCount() - 1 : 1;
        String[] options = new String[count];
        for (int i = 0; i < count; i++) {
            options[i] = (i + 2 + "");
        }
        dialog.setOptions("选择数量", options);
        dialog.setDismissListener(new FrameDialog.OnDialogDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        dialog.show(this);
    }

    /**
     * Keeps the count text in step with the options. After an add, a count below the option total
     * is raised to that total; after a remove, a count above it is lowered. For example, a count
     * of 3 with 2 options left becomes 2. A non-numeric count text throws inside parseInt, and the
     * exception is printed and ignored.
     */
    private ResearchIputView.OnViewChangeListener viewChangeListener = new ResearchIputView.OnViewChangeListener() {
        @Override
        public void onItemAdded() {
            try {
                if (Integer.parseInt(multiCountText.getText().toString()) < researchInputView.getItemCount()) {
                    multiCountText.setText(researchInputView.getItemCount() + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onItemRemoved() {
            try {
                if (Integer.parseInt(multiCountText.getText().toString()) > researchInputView.getItemCount()) {
                    multiCountText.setText(researchInputView.getItemCount() + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Passes results only to the option editor, and only while the view is bound.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (researchInputView != null) {
            researchInputView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * These three getters hand this layout's time fields and publish button to
     * CreateSuperFragment.
     */
    @Override
    protected TextView getStartTimeView() {
        return beginTimeText;
    }

    @Override
    protected TextView getEndTimeView() {
        return endTimeText;
    }

    @Override
    protected PublishView getPublishButton() {
        return publishView;
    }


    private MultiIputView.UploadImgsListener multiUploadListener = new MultiIputView.UploadImgsListener() {
        @Override
        public void onUploadStart() {
            // Failure paths in both upload listeners hide this loading view again.
            getLoadingView().showLoading("发布中...");
        }

        @Override
        public void onUploadSuccess() {
            // If the options fail the check, the chain stops after the toast, the loading view is
            // taken down, and the request is never sent. The loading view is shown through a post,
            // so it is taken down through one too.
            if (checkOptionsValid()) {
                // Registers the second stage, whose onUploadComplete sends the publish request.
                researchInputView.setUploadImgsListener(researchUploadListener);
            } else {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getLoadingView().setVisibility(View.GONE);
                    }
                });
            }
        }

        @Override
        public void onUploadFailed() {
            // Hidden directly here, unlike the posted hide used when the options fail the check.
            getLoadingView().setVisibility(View.GONE);
            ToastUtils.showToast(getContext(), "上传失败");
        }
    };

    private ResearchIputView.UploadImgsListener researchUploadListener = new ResearchIputView.UploadImgsListener() {
        @Override
        public void onUploadComplete() {
            // The trailing flag is publishView's selected state, which onPublishSuccess reads back
            // as params[0].
            loadData(1001, 2, publishView.isSelected());
        }

        @Override
        public void onUploadFailed() {
            getLoadingView().setVisibility(View.GONE);
            ToastUtils.showToast(getContext(), "上传失败");
        }
    };

    @Override
    public void onFriendsDataChange(Intent result) {
        super.onFriendsDataChange(result);
        // Calling equals on the literal keeps a missing friend_action extra from throwing.
        if ("action_create_class".equals(result.getStringExtra("friend_action"))) {
            reloadClasses();
        }
    }

    private void reloadClasses() {
        // Reloads only the classes the user owns (type 99); if none are found the create-class
        // entry stays visible.
        classList = DataBaseManager.getInstance().getTable(ClassTable.class).query("type= ?", new String[]{"99"}, (String) null);
        // The list replaces the create entry only when classes exist; the adapter is not updated
        // when the query returns none.
        if(classList !=null&& classList.size()>0){
            createClassLayout.setVisibility(View.GONE);
            classLayout.setVisibility(View.VISIBLE);
            classAdapter.setClasses(classList);
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{ClassTryPushNoticeFragment.class, MainMessageListFragment.class};
    }

    /**
     * Detaching the listener keeps the option editor from writing to multiCountText after this
     * view is destroyed.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        researchInputView.setOnViewChangeListener(null);
    }
}
