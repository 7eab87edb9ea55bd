/*
 * Shows one oral homework notice, identified by the noticeId argument, and lets the user either
 * view statistics and submissions or submit, resubmit and withdraw their own work. The same
 * integer codes run through the loadData calls, onProcess and onGet: 1 fetches the detail, 2 posts
 * a submission and 3 withdraws one. Creating the view triggers the first fetch, and onGet stores
 * the result in oralWorkDetail. bindData then fills the header and reply list according to
 * userRole, noticeType and state. Photo picking, the camera result or the recorder fill
 * selectedImages or recordAudio before buildSubmitContent serializes them, and each successful
 * submission or withdrawal refetches the detail.
 */
package com.cyvorio.fs.modules.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.dialog.base.CyvoRioDialog;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.bean.MultiInputInfo;
import com.cyvorio.fs.modules.detail.adapters.OralWorkParentItemAdapter;
import com.cyvorio.fs.modules.detail.beans.OnineDetailOralWork;
import com.cyvorio.fs.modules.detail.beans.OralWorkCommitParentBean;
import com.cyvorio.fs.modules.detail.viewholder.OralWorkDetailCommViewHolder;
import com.cyvorio.fs.modules.main.MainMessageListFragment;
import com.cyvorio.fs.modules.messages.interfaces.LifeCircleContext;
import com.cyvorio.fs.modules.publish.RecordMp3Dialog;
import com.cyvorio.fs.modules.publish.dialog.PhotoPickerDialog;
import com.cyvorio.fs.modules.signed.SurveyResultFragment;
import com.cyvorio.fs.widgets.BoxTitleBar;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.ImagePicker.ImagePicker;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.fs.widgets.ShowMultiView;
import com.cyvorio.fs.widgets.TopTextView;
import com.cyvorio.fs.xutils.ActionUtils;
import com.cyvorio.fs.xutils.DateUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作业详情页面
 */
public class DetailOralWorkFragment extends BaseUIFragment<UIFragmentHelper> implements LifeCircleContext {
    private BoxTitleBar titleBar;
    private ListView listView;
    private TopTextView tipText;
    private OralWorkParentItemAdapter adapter;
    /**
     * Backing list handed to the adapter at construction; bindData clears and refills it in place
     * instead of replacing it, so the adapter keeps seeing the same list.
     */
    private List<OralWorkCommitParentBean> commitItems = new ArrayList(0);
    private PlayerBusService playerBus;
    private ShowMultiView detailPanel;
    private ImageView avatarView;
    private TextView nameText;
    private TextView teacherNameText;
    private TextView startTimeText;
    private TextView dateText;
    private TextView submitNumText;
    private TextView stateText;
    private TextView detailButton;
    private View headerLine;
    private String noticeId;
    /**
     * Images chosen for a picture submission, set only by onFriendsDataChange and read by
     * buildSubmitContent; it stays null until that broadcast arrives.
     */
    private ArrayList<ImageItem> selectedImages;
    /**
     * Latest detail from a type 1 fetch; null until the first fetch completes, which the click
     * handler and bindData check before use.
     */
    private OnineDetailOralWork oralWorkDetail;
    /**
     * Last recording kept across recorder dialogs: its url and duration are handed back to the
     * next dialog, posted by buildSubmitContent, and the url is cleared after a withdrawal.
     */
    private MultiInputInfo.RecordAudio recordAudio = new MultiInputInfo.RecordAudio();


    @Override
    @SuppressLint("WrongConstant")
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The player service is fetched here and stopped in setVisibleToUser when the page is
        // hidden.
        playerBus = (PlayerBusService) getContext().getSystemService("player_bus");
        Bundle arg = getArguments();
        // Without arguments noticeId stays null, and that null is what the detail URL is then
        // built from.
        if (arg != null) {
            noticeId = arg.getString("noticeId");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_detail_oriwork, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        titleBar = getUIFragmentHelper().getBoxTitleBar();
        titleBar.setBackBtnVisible(true);
        titleBar.setTitle("作业详情");
        tipText = (TopTextView) view.findViewById(R.id.text_tipse);

        // The header is inflated without a parent and attached through addHeaderView before
        // setAdapter, an order that older ListView versions require.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.layout_oralwork_list_header, null);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.addHeaderView(header);
        // The listener handles a withdrawal request for one submission id: it asks for
        // confirmation and, if confirmed, runs type 3 with that id.
        adapter = new OralWorkParentItemAdapter(this, commitItems, new OralWorkDetailCommViewHolder.OnCreaterActionListener() {
            @Override
            public void onDeleteRequested(final String id) {
                final CyvoRioDialog dialog = (CyvoRioDialog) FrameDialog.createDialog(getActivity(),
                        CyvoRioDialog.class, 25, null);
                dialog.setTitleText("确认撤回?");
                dialog.setShowClose(false);
                // The button set through setCancelButton carries the confirm label and performs
                // the withdrawal, while the one set through setOkButton carries the cancel label
                // and only closes the dialog.
                dialog.setCancelButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        loadData(3, 2, id);
                    }
                });
                dialog.setOkButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show(DetailOralWorkFragment.this);
            }
        });
        listView.setAdapter(adapter);
        submitNumText = (TextView) header.findViewById(R.id.text_submit_num);
        stateText = (TextView) header.findViewById(R.id.tv_state);
        stateText.setVisibility(View.VISIBLE);
        headerLine = header.findViewById(R.id.header_line);
        detailPanel = (ShowMultiView) header.findViewById(R.id.detailView);
        avatarView = (ImageView) header.findViewById(R.id.image_avatar);
        nameText = (TextView) header.findViewById(R.id.text_name);
        teacherNameText = (TextView) header.findViewById(R.id.text_teacher_name);
        startTimeText = (TextView) header.findViewById(R.id.text_start_time);
        dateText = (TextView) header.findViewById(R.id.text_date);
        // Unlike the other views, the action button is looked up in the fragment layout rather
        // than in the list header.
        detailButton = (TextView) view.findViewById(R.id.text_oriwork_detail);
        detailButton.setOnClickListener(detailClickListener);
        // Initial detail fetch; every later refresh in this class passes loadType 2 instead of 1.
        loadData(1, 1);
    }


    /**
     * 1: 加载详情  2: 提交作业  3: 撤回提交
     */
    @Override
    public BaseObject onProcess(int type, int loadType, Object... params) {
        // An unknown type leaves baseObj null and that null is returned.
        BaseObject baseObj = null;
        if (type == 1) {
            String url = OnlineServices.getOralDetailUrl(noticeId);
            DataAcquirer dataAcquirer = new DataAcquirer<OnineDetailOralWork>();
            baseObj = dataAcquirer.get(url, new OnineDetailOralWork());
        } else if (type == 2) {
            // Submission posts the JSON string from buildSubmitContent, which depends on
            // oralWorkDetail, selectedImages and recordAudio already being set.
            String url = OnlineServices.getUrlWithParams("/notice/oral/submit-oral", new KeyValuePair[0]);
            DataAcquirer dataAcquirer = new DataAcquirer<BaseObject>();
            baseObj = dataAcquirer.post(url, buildSubmitContent(), new BaseObject());
        } else if (type == 3) {
            // params[0] is the submission id supplied by the withdrawal dialog; the URL and form
            // parameters come prebuilt in the Post.
            Post post = OnlineServices.buildDeleteOralPost((String) params[0]);
            DataAcquirer dataAcquirer = new DataAcquirer<BaseObject>();
            baseObj = dataAcquirer.post(post.url, null, post.params, new BaseObject());
        }
        return baseObj;
    }


    @Override
    public void onGet(int type, int loadType, BaseObject resultObj, Object... params) {
        super.onGet(type, loadType, resultObj, params);
        if (type == 1) {
            oralWorkDetail = (OnineDetailOralWork) resultObj;
            bindData();
        } else if (type == 2) {
            // After a successful submission the message list is told to refresh, and the detail is
            // reloaded so state, count and buttons reflect the new reply.
            ActionUtils.notifyNoticeRefreshMessageList(this);
            loadData(1, 2);
        } else if (type == 3) {
            // Falls back to an empty id when no parameter came through, which then matches only
            // items whose id is an empty string.
            String id = (params.length > 0) ? ((String) params[0]) : "";
            // Removes every item with the withdrawn id; stepping i back after a removal stops the
            // next item, which shifts into slot i, from being skipped. Example: ids [a, b, b, c]
            // with id b leave [a, c].
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (id.equals(((OralWorkCommitParentBean) adapter.getData().get(i)).id)) {
                    adapter.getData().remove(i);
                    i--;
                }
            }
            // When the last submission is gone, the whole detail is refetched so state and button
            // labels are rebuilt; otherwise only the list is redrawn.
            if (adapter.getData().size() == 0) {
                loadData(1, 2);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Clearing the url means the next recorder dialog opens without the withdrawn
            // recording.
            if (recordAudio.url != null) {
                recordAudio.url = "";
            }
            ActionUtils.notifyNoticeRefreshMessageList(this);
        }
    }


    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Playback stops whenever the page becomes hidden; any exception from stop is printed and
        // ignored so hiding the page is not interrupted.
        if (!isVisibleToUser) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * ui控件绑定数据
     */
    private void bindData() {
        // Does nothing until a detail has been fetched. Roles 1 and 2 get the statistics action
        // and a view-submissions button, while every other role gets the submission tip, the reply
        // list and a submit-style button.
        if (oralWorkDetail != null) {
            teacherNameText.setText(oralWorkDetail.masterName);
            startTimeText.setText(DateUtils.formatDate(oralWorkDetail.startTime));
            nameText.setText(oralWorkDetail.className);
            dateText.setText("截止时间：" + DateUtils.formatDate(oralWorkDetail.endTime));
            detailPanel.bindDetail(oralWorkDetail.content, this);
            ImageFetcher.getInstance().loadImage(oralWorkDetail.classSignUrl,
                    new RoundedBitmapDisplayer(avatarView, UIUtils.dip2px(5), 1.0f),
                    R.drawable.icon_class_avatar_default);
            if (oralWorkDetail.userRole == 1 || oralWorkDetail.userRole == 2) {
                // For roles 1 and 2 the notice is marked read as soon as its detail is shown.
                MainMessageListFragment.markNoticeRead(noticeId);
                titleBar.setRightText("查看统计", statsClickListener);
                titleBar.setRightTextColor(getResources().getColor(R.color.color_ffce3a));
                headerLine.setVisibility(View.GONE);
                // noticeType 5 hides the action button; for other types its label shows
                // replyCount, for example "查看作业(4)" when four replies exist.
                if (oralWorkDetail.noticeType == 5) {
                    detailButton.setVisibility(View.GONE);
                } else {
                    detailButton.setText("查看作业(" + oralWorkDetail.replyCount + ")");
                    detailButton.setEnabled(true);
                    detailButton.setVisibility(View.VISIBLE);
                }
                // For these roles state 1, 2 and 3 are labelled not started, in progress and
                // closed; any other value leaves stateText unchanged.
                switch (oralWorkDetail.state) {
                    case 1:
                        stateText.setText("未开始");
                        stateText.setTextColor(getResources().getColor(R.color.color_b0b2c0));
                        break;
                    case 2:
                        stateText.setText("进行中");
                        stateText.setTextColor(getResources().getColor(R.color.color_fa7a89));
                        break;
                    case 3:
                        stateText.setTextColor(getResources().getColor(R.color.color_b0b2c0));
                        stateText.setText("已截止");
                        break;
                }
            } else {
                // The tip names the required mode: 1 allows pictures only, 2 voice only, and any
                // other type needs no online submission.
                if (oralWorkDetail.noticeType == 1) {
                    tipText.setText("本次作业只支持图片模式");
                } else if (oralWorkDetail.noticeType == 2) {
                    tipText.setText("本次作业只支持语音模式");
                } else {
                    tipText.setText("本次作业不需要线上提交");
                }
                tipText.show();
                commitItems.clear();
                commitItems.addAll(oralWorkDetail.replies);
                // The divider and the count appear only when at least one reply exists; the count
                // is the size of the refilled list.
                if (commitItems.size() > 0) {
                    headerLine.setVisibility(View.VISIBLE);
                    submitNumText.setText(commitItems.size() + "");
                } else {
                    headerLine.setVisibility(View.GONE);
                }
                // The adapter receives the notice end time through setWorkId.
                adapter.setWorkId(oralWorkDetail.endTime);
                adapter.notifyDataSetChanged();
                // For these roles state 1 means not yet submitted: the button offers "提交作业". For
                // noticeType 5, which needs no online submission, it is shown as submitted
                // instead, and the message list is refreshed.
                switch (oralWorkDetail.state) {
                    case 1:
                        if (oralWorkDetail.noticeType == 5) {
                            stateText.setTextColor(getResources().getColor(R.color.color_b0b2c0));
                            stateText.setText("已提交");
                            detailButton.setVisibility(View.GONE);
                            ActionUtils.notifyNoticeRefreshMessageList(this);
                        } else {
                            stateText.setTextColor(getResources().getColor(R.color.color_fa7a89));
                            stateText.setText("未提交");
                            detailButton.setText("提交作业");
                            detailButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        stateText.setTextColor(getResources().getColor(R.color.color_b0b2c0));
                        stateText.setText("已提交");
                        detailButton.setVisibility(View.GONE);
                        break;
                    case 3:
                        stateText.setTextColor(getResources().getColor(R.color.color_b0b2c0));
                        stateText.setText("已截止");
                        if (oralWorkDetail.noticeType == 5) {
                            detailButton.setVisibility(View.GONE);
                        } else {
                            // After the deadline the button offers a late submission ("补交作业")
                            // unless makeUpDisabled is set or noticeType is 5.
                            if (oralWorkDetail.makeUpDisabled) {
                                detailButton.setVisibility(View.GONE);
                            } else {
                                detailButton.setVisibility(View.VISIBLE);
                                detailButton.setText("补交作业");
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Opens the statistics page with this fragment's own arguments, so it receives the same
     * noticeId; an empty Bundle is used when there are none.
     */
    private View.OnClickListener statsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SurveyResultFragment fragment =
                    SurveyResultFragment.newFragment(getContext(), SurveyResultFragment.class);
            Bundle param = getArguments();
            if (param == null) {
                param = new Bundle();
            }
            fragment.setArguments(param);
            showFragment(fragment);
        }
    };

    private View.OnClickListener detailClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.text_oriwork_detail) {
                if (oralWorkDetail == null) {
                    return;
                }
                // Roles 1 and 2 open the submission list only when replyCount is above zero,
                // passing noticeId and noticeType under "type". Role 3 submits by picture for type
                // 1 or by voice for type 2, and every other combination does nothing.
                if (oralWorkDetail.userRole == 1 ||
                        oralWorkDetail.userRole == 2) {
                    if (oralWorkDetail != null) {
                        if (oralWorkDetail.replyCount > 0) {
                            DetailOraiWorkListFragment fragment =
                                    DetailOraiWorkListFragment.newFragment(getContext(), DetailOraiWorkListFragment.class);
                            Bundle args = new Bundle();
                            args.putString("noticeId", noticeId);
                            args.putInt("type", oralWorkDetail.noticeType);
                            fragment.setArguments(args);
                            showFragment(fragment);
                        }
                    }
                } else if (oralWorkDetail.userRole == 3) {
                    if ((oralWorkDetail.noticeType == 1)) {
                        showPhotoPicker();
                    } else if (oralWorkDetail.noticeType == 2) {
                        showRecordDialog();
                    }
                }
            }
        }
    };


    private void showPhotoPicker() {
        PhotoPickerDialog dialog = (PhotoPickerDialog) FrameDialog.createDialog((Activity) getContext(),
                PhotoPickerDialog.class, 0, null);
        dialog.setBtnClickListener(new PhotoPickerDialog.OnBtnClickListener() {
            @Override
            public void onSourceSelected(int which) {
                // Choice 0 launches the camera with request code 1431, which onActivityResult
                // matches; choice 1 opens the gallery with a limit of nine images. The listener is
                // registered before the camera launches because onActivityResult later ends that
                // pick with finishPick.
                if (which == 0) {
                    try {
                        ImagePicker.getInstance().setOnImagePickCompleteListener(imagePickListener);
                        ImagePicker.getInstance().takePicture(DetailOralWorkFragment.this, 1431);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (which == 1) {
                    ImagePicker.getInstance().setSelectLimit(9);
                    ImagePicker.getInstance().pickImages(DetailOralWorkFragment.this, 2, false, imagePickListener);
                }
            }
        });
        dialog.show(this);
    }

    private ImagePicker.OnImagePickCompleteListener imagePickListener =
            new ImagePicker.OnImagePickCompleteListener() {
                @Override
                public void onImagePickComplete(List<ImageItem> items) {
                    // Picked images go to a preview page under the "imgList" key; a null list
                    // opens nothing.
                    if (items != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("imgList", (ArrayList) items);
                        OralWorkSubmitPreviewFragment fragment =
                                OralWorkSubmitPreviewFragment.newFragment(getContext(), OralWorkSubmitPreviewFragment.class);
                        fragment.setArguments(bundle);
                        showFragment(fragment);
                    }
                }

                @Override
                public void onImageRemoved(ImageItem item) {

                }
            };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the camera request from showPhotoPicker and only a RESULT_OK result. The
        // taken photo becomes the sole selected image before the pick is finished, and an empty
        // capture path is only logged.
        if (requestCode == 1431) {
            if (resultCode == Activity.RESULT_OK) {
                if (!TextUtils.isEmpty(ImagePicker.getInstance().getTakeImagePath())) {
                    // A detached fragment has no Activity, so the captured photo is then neither
                    // added to the gallery nor selected.
                    if (getActivity() != null) {
                        ImagePicker.galleryAddPic(getActivity(), ImagePicker.getInstance().getTakeImagePath());
                        ImageItem item = new ImageItem(ImagePicker.getInstance().getTakeImagePath(), "", -1);
                        ImagePicker.getInstance().clearSelectedImages();
                        ImagePicker.getInstance().addSelectedImageItem(-1, item);
                        ImagePicker.getInstance().finishPick(false);
                    }
                } else {
                    Log.i("photo_capture", "didn't save to your path");
                }
            }
        }
    }

    private String buildSubmitContent() {
        String content = "";
        try {
            JSONObject jsonObject = OnlineServices.buildDeviceInfoJson();
            jsonObject.put("noticeId", noticeId);
            // Type 1 puts the image paths under content.pic, and type 2 puts the audio url and its
            // length in seconds under content.audio. Any other type sends only the device info and
            // noticeId.
            if (oralWorkDetail.noticeType == 1) {
                JSONObject contentObj = new JSONObject();
                JSONArray array = new JSONArray();
                for (int i = 0; i < selectedImages.size(); i++) {
                    array.put(selectedImages.get(i).path);
                }
                contentObj.put("pic", array);
                jsonObject.put("content", contentObj);
            } else if (oralWorkDetail.noticeType == 2) {
                JSONObject contentObj = new JSONObject();
                JSONObject audioObj = new JSONObject();
                audioObj.put("url", recordAudio.url);
                // Converts milliseconds to seconds rounded to two decimals: a duration of 12345
                // gives 12.345, then 1234.5, rounds to 1235 and ends as 12.35.
                audioObj.put("length", Math.round(recordAudio.duration / 1000.0f * 100.0f) / 100.0f);
                contentObj.put("audio", audioObj);
                jsonObject.put("content", contentObj);
            }
            content = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }


    private RecordMp3Dialog.RecordListener recordListener = new RecordMp3Dialog.RecordListener() {
        @Override
        public void onRecordFinished(String uri, String formattedDuration, long length) {
            recordAudio.url = uri;
            recordAudio.duration = length;
            loadData(2, 2);
        }

        @Override
        public void onReset() {

        }
    };

    private void showRecordDialog() {
        RecordMp3Dialog dialog = (RecordMp3Dialog) FrameDialog.createDialog(getActivity(),
                RecordMp3Dialog.class, 0, null);
        Bundle args = new Bundle();
        // The dialog gets the previous recording, which is empty after a withdrawal or when
        // nothing has been recorded yet.
        args.putString("audioUrl", recordAudio.url);
        args.putLong("audioLength", recordAudio.duration);
        dialog.setArguments(args);
        dialog.setRecordListener(recordListener);
        dialog.show(this);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Only the image-selected action is handled: its "imgList" extra replaces selectedImages
        // and a type 2 submission starts immediately.
        if (TextUtils.equals(intent.getStringExtra("friend_action"),
                ActionUtils.ORAL_WORK_IMAGE_SELECTED_ACTION)) {
            selectedImages = (ArrayList) intent.getSerializableExtra("imgList");
            loadData(2, 2);
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
        // Declares MainMessageListFragment as the single friend tag class for this fragment.
        return new Class[]{MainMessageListFragment.class};
    }
}
