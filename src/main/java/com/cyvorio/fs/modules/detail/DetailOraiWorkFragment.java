/*
 * Screen for one oral homework notice, identified by the "noticeId" argument. Each network step
 * goes through loadData with an action code: onProcess runs 1 to fetch the detail, 2 to submit
 * work and 3 to revoke a submission, and onGet applies the matching result. bindData switches
 * between a statistics layout and a submission layout, using maxChoice from the fetched detail.
 * Work reaches submission by two routes. A recording finishes in RecordDialog, or images come back
 * in a friends-data intent after the preview screen. Either route stores its content in fields,
 * then calls action 2, which reads those fields in buildSubmitJson.
 */
package com.cyvorio.fs.modules.detail;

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
import com.cyvorio.fs.modules.detail.adapters.OralWorkParentItemAdapter;
import com.cyvorio.fs.modules.detail.beans.OnineDetailOraiWorkBean;
import com.cyvorio.fs.modules.detail.beans.OralWorkCommitParentBean;
import com.cyvorio.fs.modules.detail.viewholder.OralWorkDetailCommViewHolder;
import com.cyvorio.fs.modules.main.MainMessageListFragment;
import com.cyvorio.fs.modules.messages.interfaces.LifeCircleContext;
import com.cyvorio.fs.modules.publish.RecordDialog;
import com.cyvorio.fs.modules.publish.dialog.PhotoPickerDialog;
import com.cyvorio.fs.modules.signed.SurveyResultFragment;
import com.cyvorio.fs.widgets.BoxTitleBar;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.ImagePicker.ImagePicker;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.fs.widgets.ShowMultiView;
import com.cyvorio.fs.widgets.TopTextView;
import com.cyvorio.fs.xutils.ActionUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;
import com.cyvorio.fs.xutils.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailOraiWorkFragment extends BaseUIFragment<UIFragmentHelper> implements LifeCircleContext {
    private String noticeId;
    private TextView submitNumView;
    private View headerLineView;
    private ShowMultiView detailView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView teacherNameView;
    private TextView startTimeView;
    private TextView dateView;
    private TextView detailButton;
    /**
     * Null until the first fetch returns; the detail button's handler checks it before reading
     * maxChoice.
     */
    private OnineDetailOraiWorkBean detailBean;
    private ListView listView;
    private OralWorkParentItemAdapter itemAdapter;
    private PlayerBusService playerBus;
    private BoxTitleBar titleBar;
    private TopTextView tipView;
    /**
     * Set only from the friends-data intent, and read by buildSubmitJson in image mode.
     */
    private ArrayList<ImageItem> imageItems;
    private String audioUrl;
    /**
     * Milliseconds from the recorder; buildSubmitJson converts it to seconds.
     */
    private long audioLength;
    /**
     * bindData clears and refills this list in place and never reassigns it; it is the list handed
     * to the adapter's constructor.
     */
    private List<OralWorkCommitParentBean> commitItems = new ArrayList<>(0);

    private View.OnClickListener surveyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SurveyResultFragment fragment = SurveyResultFragment.newFragment(
                    getContext(), SurveyResultFragment.class);
            // Passes this fragment's own argument Bundle, which includes noticeId, to the
            // statistics screen; an empty Bundle is used when there are none.
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    };

    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.text_oriwork_detail && detailBean != null) {
                // maxChoice 1 or 2 opens the submission list, and only when at least one reply
                // exists; 3 starts a submission; any other value does nothing.
                if (detailBean.maxChoice == 1 || detailBean.maxChoice == 2) {
                    if (detailBean != null && detailBean.replyNum > 0) {
                        DetailOraiWorkListFragment fragment = DetailOraiWorkListFragment.newFragment(getContext(), DetailOraiWorkListFragment.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("noticeId", noticeId);
                        bundle.putBoolean("type", detailBean.multiChoice);
                        fragment.setArguments(bundle);
                        showFragment(fragment);
                    }
                } else if (detailBean.maxChoice == 3) {
                    // multiChoice chooses the medium: true means images, false means a voice
                    // recording.
                    if (detailBean.multiChoice) {
                        showPhotoPicker();
                    } else {
                        showRecordDialog();
                    }
                }
            }
        }
    };

    /**
     * Button 0 takes a photo, which comes back through onActivityResult under request code 1431.
     * Button 1 opens the gallery with a limit of 9 images. Both routes register imagePickListener.
     */
    private void showPhotoPicker() {
        PhotoPickerDialog dialog = (PhotoPickerDialog) FrameDialog.createBottomDialog((Activity) getContext(),
                PhotoPickerDialog.class, 0, null);
        dialog.setOnBtnClickListener(new PhotoPickerDialog.OnBtnClickListener() {
            @Override
            public void onButtonClick(int which) {
                if (which == 0) {
                    try {
                        ImagePicker.getInstance().setOnImagePickCompleteListener(imagePickListener);
                        ImagePicker.getInstance().takePicture(DetailOraiWorkFragment.this, 1431);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (which == 1) {
                    ImagePicker.getInstance().setSelectLimit(9);
                    ImagePicker.getInstance().pickImages(DetailOraiWorkFragment.this, 2, false, imagePickListener);
                }
            }
        });
        dialog.show(this);
    }

    private ImagePicker.OnImagePickCompleteListener imagePickListener = new ImagePicker.OnImagePickCompleteListener() {
        @Override
        public void onImageRemoved(ImageItem imageItem) {

        }

        @Override
        public void onImagePickComplete(List<ImageItem> list) {
            if (list != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("imgList", (ArrayList<ImageItem>)list);
                OralWorkSubmitPreviewFragment fragment =
                        OralWorkSubmitPreviewFragment.newFragment(getContext(), OralWorkSubmitPreviewFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Audio player service; it is stopped whenever this fragment is hidden.
        playerBus = (PlayerBusService) getContext().getSystemService("player_bus");
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Stays null when no arguments were given; every URL built in onProcess uses it.
            this.noticeId = bundle.getString("noticeId");
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisible) {
        super.setVisibleToUser(isVisible);
        if (!isVisible) {
            try {
                // Any failure from the player is caught, so hiding the fragment always completes.
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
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
        tipView = (TopTextView) view.findViewById(R.id.text_tipse);
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_oralwork_list_header, null);
        listView = (ListView) view.findViewById(R.id.listView);
        // The header goes in before setAdapter, an order ListView required on older platform
        // releases.
        listView.addHeaderView(headerView);
        itemAdapter = new OralWorkParentItemAdapter(this, commitItems, new OralWorkDetailCommViewHolder.OnCreaterActionListener() {
            @Override
            public void onRetract(final String commitId) {
                final CyvoRioDialog dialog = (CyvoRioDialog) FrameDialog.createDialog(getActivity(), CyvoRioDialog.class, 25, null);
                dialog.setContent("确认撤回?");
                dialog.setCancelable(false);
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The commit id goes through loadData's varargs, so onProcess and onGet
                        // both read it as objects[0].
                        loadData(3, 2, commitId);
                    }
                });
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show(DetailOraiWorkFragment.this);
            }
        });
        listView.setAdapter(itemAdapter);
        submitNumView = (TextView) headerView.findViewById(R.id.text_submit_num);
        headerLineView = headerView.findViewById(R.id.header_line);
        detailView = (ShowMultiView) headerView.findViewById(R.id.detailView);
        avatarView = (ImageView) headerView.findViewById(R.id.image_avatar);
        nameView = (TextView) headerView.findViewById(R.id.text_name);
        teacherNameView = (TextView) headerView.findViewById(R.id.text_teacher_name);
        startTimeView = (TextView) headerView.findViewById(R.id.text_start_time);
        dateView = (TextView) headerView.findViewById(R.id.text_date);
        detailButton = (TextView) view.findViewById(R.id.text_oriwork_detail);
        detailButton.setOnClickListener(detailClickListener);
        // Initial fetch; later refetches use type 2.
        loadData(1, 1);
    }

    @Override
    public BaseObject onProcess(int actionType, int type, Object... objects) {
        DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<>();
        if (actionType == 1) {
            String url = OnlineServices.getOralWorkDetailUrl(noticeId);
            return dataAcquirer.get(url, new OnineDetailOraiWorkBean());
        } else if (actionType == 2) {
            String url = OnlineServices.buildUrl("/notice/oral/submit-oral", new KeyValuePair[0]);
            String json = buildSubmitJson();
            return dataAcquirer.post(url, json, new BaseObject());
        } else if (actionType == 3) {
            Post post = OnlineServices.getRevokeOralWorkPost((String)objects[0]);
            return dataAcquirer.post(post.url, null, post.params, new BaseObject());
        }
        return null;
    }

    @Override
    public void onGet(int actionType, int type, BaseObject result, Object... objects) {
        super.onGet(actionType, type, result, objects);
        if (actionType == 1) {
            detailBean = (OnineDetailOraiWorkBean) result;
            bindData(detailBean);
        } else if (actionType == 2) {
            // A successful submit marks the notice finished in the message list, then refetches so
            // the button and reply list match the server.
            MainMessageListFragment.markNoticeFinished(noticeId);
            loadData(1,2);
        } else if (actionType == 3) {
            String commitId = objects.length > 0 ? (String)objects[0] : "";
            // Removes every item whose commitId matches, not just the first. The i-- step
            // re-checks the index the next item shifted into: with [A,B,B,C] and B, removing index
            // 1 leaves [A,B,C], i returns to 1 and the second B is caught.
            for (int i = 0; i < itemAdapter.getItems().size(); i++) {
                if (commitId.equals(((OralWorkCommitParentBean) itemAdapter.getItems().get(i)).commitId)) {
                    itemAdapter.getItems().remove(i);
                    i--;
                }
            }
            // With no replies left, a full refetch rebuilds the header and the submit button
            // rather than just redrawing the list.
            if (itemAdapter.getItems().size() == 0) {
                loadData(1,2);
            } else {
                itemAdapter.notifyDataSetChanged();
            }
            // Drops the stored recording, so the next RecordDialog is not seeded with the revoked
            // audio.
            if (audioUrl != null) audioUrl = "";
        }
    }

    /**
     * A null bean leaves every view as it was.
     */
    private void bindData(OnineDetailOraiWorkBean bean) {
        if (bean != null) {
            teacherNameView.setText(bean.teacherName);
            startTimeView.setText(TimeUtils.formatTime(bean.startTime));
            nameView.setText(bean.subtitle);
            dateView.setText("结束时间：" + TimeUtils.formatTime(bean.endTime));
            detailView.setContent(bean.detailContent, this);
            ImageFetcher.getInstance().loadImage(bean.title, new RoundedBitmapDisplayer(avatarView, UIUtils
                    .dip2px(5.0F), 1.0F), R.drawable.icon_class_avatar_default);
            // Below 3 takes the statistics branch: it marks the notice read, adds the statistics
            // link and shows a view button with the reply count. 3 or above takes the submission
            // branch.
            if (bean.maxChoice < 3) {
                MainMessageListFragment.markNoticeRead(noticeId);
                titleBar.setRightText("查看统计", surveyClickListener);
                titleBar.setRightTextColor(0xFFFFCE3A);
                detailButton.setText("查看作业(" + bean.replyNum + ")");
                detailButton.setEnabled(true);
                headerLineView.setVisibility(View.GONE);
            } else {
                // System.currentTimeMillis is compared directly with homeSchoolInfo.endTime, so
                // that value must be epoch milliseconds. Once it has passed, the button is
                // disabled whether or not a reply exists.
                if (System.currentTimeMillis() > bean.homeSchoolInfo.endTime) {
                    detailButton.setEnabled(false);
                    detailButton.setText("已结束");
                } else {
                    // 判断是否已经提交过，提交过就不显示按钮
                    if (bean.hasReply) {
                        detailButton.setVisibility(View.GONE);
                    } else {
                        if (bean.multiChoice) {
                            tipView.setText("本次作业只支持图片模式");
                        } else {
                            tipView.setText("本次作业只支持语音模式");
                        }
                        tipView.show();
                        detailButton.setVisibility(View.VISIBLE);
                        detailButton.setEnabled(true);
                        detailButton.setText("提交作业");
                    }
                }
                // Replies are listed whatever the deadline or reply state; the line above the list
                // shows only when there is at least one.
                commitItems.clear();
                commitItems.addAll(bean.replyList);
                if (commitItems.size() > 0) {
                    headerLineView.setVisibility(View.VISIBLE);
                    submitNumView.setText("" + commitItems.size());
                }else {
                    headerLineView.setVisibility(View.GONE);
                }
                // The adapter receives the notice's endTime together with the refreshed items.
                itemAdapter.setEndTime(bean.endTime);
                itemAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed camera capture is handled.
        if (requestCode == 1431 && resultCode == Activity.RESULT_OK) {
            // An empty capture path only logs, and no image is passed on.
            if (!TextUtils.isEmpty(ImagePicker.getInstance().getTakeImagePath())) {
                // getActivity is null after detachment, and the result is then dropped.
                if (getActivity() != null) {
                    ImagePicker.galleryAddPic(getActivity(), ImagePicker.getInstance().getTakeImagePath());
                    // The photo becomes the single selected image. finishPick then sends it
                    // through the same listener as gallery picks.
                    ImageItem imageItem = new ImageItem(ImagePicker.getInstance().getTakeImagePath(), "", -1L);
                    ImagePicker.getInstance().clearSelectedImages();
                    ImagePicker.getInstance().addSelectedImageItem(-1, imageItem);
                    ImagePicker.getInstance().finishPick(false);
                }

            } else {
                Log.i("wutong", "didn't save to your path");
            }
        }
    }

    /**
     * Starts from the shared request parameters, adds noticeId and one content form:
     * {"pic":[urls]} for images or {"audio":{"url","length"}} for voice. Any exception is printed
     * and "" is returned, and that empty body is still posted.
     */
    private String buildSubmitJson() {
        String jsonStr = "";
        try {
            JSONObject newPostJson = OnlineServices.getCommonParams();
            newPostJson.put("noticeId", noticeId);
            // Image mode relies on imageItems having been set by onFriendsDataChange; voice mode
            // uses audioUrl and audioLength from the recorder.
            if (detailBean.multiChoice) {
                JSONObject contentJson = new JSONObject();
                JSONArray imgArr = new JSONArray();
                for (int i = 0; i < imageItems.size(); i ++) {
                    imgArr.put(imageItems.get(i).url);
                }
                contentJson.put("pic", imgArr);
                newPostJson.put("content", contentJson);
            } else {
                JSONObject contentJson = new JSONObject();
                JSONObject audioJson = new JSONObject();
                audioJson.put("url", audioUrl);
                // Milliseconds become seconds rounded to two decimals: 12345 ms gives 12.345 × 100
                // = 1234.5, Math.round gives 1235, and dividing by 100 gives 12.35.
                audioJson.put("length", Math.round(audioLength / 1000f * 100f) / 100f);
                contentJson.put("audio", audioJson);
                newPostJson.put("content", contentJson);
            }

            jsonStr = newPostJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    private void showRecordDialog() {
        RecordDialog dialog = (RecordDialog) FrameDialog.createBottomDialog(getActivity(), RecordDialog.class, 0, null);
        Bundle bundle = new Bundle();
        // The last recording's URL and length go into the dialog's arguments.
        bundle.putString("audioUrl", audioUrl);
        bundle.putLong("audioLength", audioLength);
        dialog.setArguments(bundle);
        dialog.setRecordListener(recordListener);
        dialog.show(this);
    }

    /**
     * A finished recording is stored and submitted at once through action 2; clearing a recording
     * has no effect here.
     */
    private RecordDialog.RecordListener recordListener = new RecordDialog.RecordListener() {
        @Override
        public void onRecordFinished(String audioUrl, String formattedDuration, long audioLength) {
            DetailOraiWorkFragment.this.audioUrl = audioUrl;
            DetailOraiWorkFragment.this.audioLength = audioLength;
            loadData(2,2);
        }

        @Override
        public void onRecordCleared() {

        }
    };

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        // Only the oral-work submit action is handled; its "imgList" extra supplies the images
        // that buildSubmitJson sends.
        if (TextUtils.equals(action, ActionUtils.ACTION_SUBMIT_ORAL_WORK)) {
            imageItems = (ArrayList<ImageItem>) intent.getSerializableExtra("imgList");
            loadData(2, 2);
        }
    }
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // MainMessageListFragment is the only entry in this fragment's friend tags.
        return new Class[] {
                MainMessageListFragment.class
        };

    }
}
