/*
 * Lets the user write a clock-in reply to a notice with text, audio and pictures in a
 * MultiIputView, then publish it. The noticeId and type arguments are read in onCreateImpl, and
 * type picks the input hint. Publishing runs checkNoticeId, then multiInputView.startUpload; on
 * upload success loadData(1001) makes onProcess post a JSON body to the clock-in endpoint, and
 * onGet then opens ClockInStatisticResultFragment and finishes this fragment. onUploadFailed and
 * onFail put the publish button back to its clickable state. The toolbar back icon and the
 * hardware back key share one exit path that asks for confirmation whenever any content has been
 * entered.
 */
package com.cyvorio.fs.modules.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.main.MainMessageListFragment;
import com.cyvorio.fs.modules.signed.ClockInStatisticResultFragment;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.ImagePicker.ImagePicker;
import com.cyvorio.fs.xutils.ActionUtils;
import com.cyvorio.fs.xutils.DateUtils;
import com.cyvorio.fs.xutils.DialogUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 打卡Fragment
 */

public class JoinClockInFragment extends BaseUIFragment<UIFragmentHelper> {
    public static final String TAG = JoinClockInFragment.class.getSimpleName();
    @AttachViewId(R.id.iv_back)
    private ImageView ivBack;
    @AttachViewId(R.id.multi_input)
    private MultiIputView multiInputView;
    @AttachViewId(R.id.tv_publish)
    private TextView publishView;

    private String noticeId;
    private String type;  //normal:普通打卡、 poem:古诗打卡

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // With no arguments noticeId stays null, so checkNoticeId blocks publishing, and type
        // stays null, which gets the normal hint because "poem".equals(null) is false.
        if (getArguments() != null) {
            noticeId = getArguments().getString("noticeId");
            // "normal" is used only when the key is missing from the arguments.
            type = getArguments().getString("type", "normal");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_join_clock_in, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        multiInputView.fragment = this;
        if ("poem".equals(type)) {
            multiInputView.setHint("录制语音，朗诵古诗");
        } else {
            multiInputView.setHint("请记录您此时的感想吧～");
        }
        multiInputView.setMode(3);
        // Caps picture selection at nine.
        multiInputView.setMaxSelectCount(9);
        ivBack.setOnClickListener(clickListener);
        publishView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            // Reports the click to the GrowingIO SDK before it is handled.
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.iv_back:
                    // Nothing entered means the screen closes at once; otherwise the user must
                    // confirm leaving.
                    if (isContentEmpty()) {
                        finish();
                    } else {
                        showExitConfirm();
                    }
                    break;
                case R.id.tv_publish:
                    // Uploading only starts when a noticeId is present. The button is then
                    // disabled so it cannot trigger a second upload; it is enabled again by
                    // onUploadFailed or onFail.
                    if (checkNoticeId()) {
                        multiInputView.startUpload(uploadListener);
                        publishView.setText("发布中");
                        publishView.setTextColor(getResources().getColor(R.color.black_787878));
                        publishView.setClickable(false);
                    }
                    break;
            }
        }
    };

    private MultiIputView.UploadImgsListener uploadListener = new MultiIputView.UploadImgsListener() {
        @Override
        public void onUploadStart() {
            // Shows the loading overlay while the files upload; onGet, onFail and onUploadFailed
            // hide it again.
            getLoadingView().showLoading("发布中...");
        }

        @Override
        public void onUploadSuccess() {
            // The callback is not treated as running on the UI thread, so the request is posted
            // through UiThreadHandler.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Action 1001 is the code that onProcess and onGet handle as the clock-in
                    // submit.
                    loadData(1001, 1);

                }
            });
        }

        @Override
        public void onUploadFailed() {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    publishView.setText("发布");
                    publishView.setTextColor(getResources().getColor(R.color.color_01affe));
                    publishView.setClickable(true);
                    getLoadingView().setVisibility(View.GONE);
                    ToastUtils.showToast(getContext(), "上传失败");
                }
            });
        }
    };

    /**
     * Returns false and shows a toast when noticeId is null or empty; it is the only guard before
     * the upload starts.
     */
    private boolean checkNoticeId() {
        if (TextUtils.isEmpty(noticeId)) {
            ToastUtil.showShort(getContext(), "通知ID为空");
            return false;
        }
        return true;
    }

    /**
     * Counts as empty only when all three parts are blank; for example, text "hi" with no audio
     * and no pictures returns false.
     */
    private boolean isContentEmpty() {
        JSONObject contentObj = multiInputView.getResultJsonObj();
        JSONObject audioObj = contentObj.optJSONObject("audio");
        JSONArray jsonArray = contentObj.optJSONArray("pic");
        return TextUtils.isEmpty(contentObj.optString("text")) && TextUtils.isEmpty(audioObj.optString("url")) && jsonArray.length() <= 0;
    }

    private void showExitConfirm() {
        String message = getResources().getString(R.string.home_school_exit);
        DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", message, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogButtonClick(final FrameDialog dialog, int which) {
                // Index 0 finishes the fragment; the dialog is dismissed whichever button is
                // pressed.
                if (which == 0) {
                    finish();
                }
                dialog.dismiss();
            }
        }).show(this);
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... params) {
        BaseObject baseObject = null;
        switch (action) {
            case 1001:
                LogUtil.e("clockin", buildRequestBody());
                String url = OnlineServices.getUrlWithParams("/notice/clock-in/clock-in", new KeyValuePair[0]);
                DataAcquirer<BaseObject> courseDataAcquirer = new DataAcquirer<>();
                baseObject = courseDataAcquirer.post(url, buildRequestBody(), new BaseObject());
                break;
        }
        return baseObject;
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... infos) {
        super.onGet(action, type, result, infos);
        // The loading overlay is hidden for every action before the switch.
        getLoadingView().setVisibility(View.GONE);
        switch (action) {
            case 1001:
                // notifyNoticeRefreshMessageList is called both before and after the toast.
                ActionUtils.notifyNoticeRefreshMessageList(this);
                // Clears the shared ImagePicker selection so pictures picked here do not carry
                // over to the next screen that uses it.
                ImagePicker.getInstance().clearSelectedImages();
                ToastUtils.showToast(getContext(), "发布成功");
                ActionUtils.notifyNoticeRefreshMessageList(this);
                ClockInStatisticResultFragment fragment = newFragment(getActivity(), ClockInStatisticResultFragment.class);
                Bundle bundle = new Bundle();
                bundle.putString("noticeId", noticeId);
                // The statistics screen gets today's date, formatted by DateUtils from the current
                // time, together with the noticeId.
                bundle.putString("date", DateUtils.formatDate(System.currentTimeMillis()));
                fragment.setArguments(bundle);
                showFragment(fragment);
                // The result fragment is shown before this fragment finishes, so the user ends up
                // on the statistics screen.
                ActionUtils.notifyNoticeClockInDescFinish(this);
                finish();
                break;
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject result, Object... infos) {
        super.onFail(action, type, result, infos);
        getLoadingView().setVisibility(View.GONE);
        publishView.setText("发布");
        publishView.setTextColor(getResources().getColor(R.color.color_01affe));
        publishView.setClickable(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only once the input view has been bound; before that they are
        // dropped.
        if (multiInputView != null) {
            multiInputView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点操作系统返回
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isContentEmpty()) {
                finish();
            } else {
                showExitConfirm();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adds noticeId (an empty string when it is null) and the input view's content object to the
     * device-info JSON; body is assigned only after every step succeeds, so any exception returns
     * an empty string.
     */
    private String buildRequestBody() {
        String body = "";
        try {
            JSONObject req = OnlineServices.buildDeviceInfoJson();
            req.put("noticeId", noticeId == null ? "" : noticeId);
            JSONObject bodyJson = multiInputView.getResultJsonObj();
            req.put("content", bodyJson);
            body = req.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Returns the three fragment classes that this fragment lists as friends to the base
        // framework.
        return new Class[]{MainMessageListFragment.class, ClockInPoemDescFragment.class, DetailClockinFragment.class};
    }

}
