/*
 * Shows one notification, loaded by the "noticeId" argument, and lets a recipient confirm receipt.
 * onProcess sends action 2 to the confirm URL and every other action to the detail URL; onGet
 * marks the notice finished after a confirmation, or hands a non-null detail to bindData. When
 * userNoticeRole is below 3, bindData shows a statistics link and hides the confirm button.
 * Otherwise the button state comes from the end time and the confirmed flag. One click listener
 * serves both the confirm button and the statistics link.
 */
package com.cyvorio.fs.modules.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.detail.beans.OnlineDetailNotificationBean;
import com.cyvorio.fs.modules.main.MainMessageListFragment;
import com.cyvorio.fs.modules.signed.SurveyResultFragment;
import com.cyvorio.fs.widgets.BoxTitleBar;
import com.cyvorio.fs.widgets.ShowMultiView;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;
import com.cyvorio.fs.xutils.TimeUtils;

public class NotificationDetailFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.detailView)
    private ShowMultiView detailView;

    @AttachViewId(R.id.image_avatar)
    private ImageView avatarView;

    @AttachViewId(R.id.text_name)
    private TextView nameView;

    @AttachViewId(R.id.text_teacher_name)
    private TextView teacherNameView;

    @AttachViewId(R.id.text_date)
    private TextView dateView;

    @AttachViewId(R.id.text_start_time)
    private TextView startTimeView;

    @AttachViewId(R.id.btn_sure)
    private TextView confirmButton;

    private String noticeId;

    private BoxTitleBar titleBar;

    private PlayerBusService playerBus;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Looked up by the "player_bus" service name; playback is stopped in onPauseImpl.
        playerBus = (PlayerBusService) getContext().getSystemService("player_bus");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Read before the view is inflated, so it is set before the first request; it stays
            // null without arguments.
            noticeId = getArguments().getString("noticeId");
        }
        return View.inflate(getContext(), R.layout.fragment_hs_detail_notification, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        titleBar = getUIFragmentHelper().getBoxTitleBar();
        titleBar.setTitle("通知详情");
        titleBar.setBackBtnVisible(true);
        confirmButton.setOnClickListener(clickListener);

        // Action 1 falls into onProcess's default branch and fetches the detail.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int actionType, int type, Object... objects) {

        DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<>();
        // Both branches parse into OnlineDetailNotificationBean, but onGet reads no fields from
        // the confirm response.
        if (actionType == 2) {
            String url = OnlineServices.getConfirmNotificationUrl(noticeId);
            return dataAcquirer.get(url, new OnlineDetailNotificationBean());
        } else {
            String url = OnlineServices.getNotificationDetailUrl(noticeId);
            return dataAcquirer.get(url, new OnlineDetailNotificationBean());
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        try {
            // Failures from the player are printed and ignored, so pausing continues.
            playerBus.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGet(int actionType, int type, BaseObject result, Object... objects) {
        super.onGet(actionType, type, result, objects);
        // After a confirmation the button is disabled in place; no refetch follows.
        if (actionType == 2) {
            MainMessageListFragment.markNoticeFinished(noticeId);
            confirmButton.setEnabled(false);
            confirmButton.setText("已确认");
        } else {
            OnlineDetailNotificationBean bean = (OnlineDetailNotificationBean) result;
            // A null detail result leaves the screen unchanged.
            if (bean != null) {
                bindData(bean, actionType);
            }
        }
    }

    @Override
    public void onPreAction(int actionType, int type) {
        super.onPreAction(actionType, type);
    }


    private void bindData(OnlineDetailNotificationBean bean, int actionType) {
        // Roles below 3 get the statistics link with the confirm button hidden; 3 and above get
        // the confirm button.
        if (bean.noticeInfo.userNoticeRole < 3) {
            if (actionType != 2) {
                MainMessageListFragment.markNoticeRead(noticeId);
            }
            titleBar.setRightText("查看统计", clickListener);
            titleBar.setRightTextColor(0xFFFFCE3A);
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            // The end time is checked before the confirmed flag, so a confirmed notice past its
            // end time shows the ended text, not the confirmed text. The comparison with
            // System.currentTimeMillis assumes endTime is in epoch milliseconds.
            if (System.currentTimeMillis() > bean.noticeInfo.endTime) {
                confirmButton.setEnabled(false);
                confirmButton.setText("已结束");
            } else if (bean.confirmed) {
                confirmButton.setEnabled(false);
                confirmButton.setText("已确认");
            } else {
                confirmButton.setEnabled(true);
                confirmButton.setText("确认收到");
            }
        }
        detailView.setContent(bean.noticeInfo.content, this);
        nameView.setText(bean.noticeInfo.className);
        teacherNameView.setText(bean.noticeInfo.teacherName);
        dateView.setText("结束时间： " + TimeUtils.formatTime(bean.noticeInfo.endTime));
        startTimeView.setText(TimeUtils.formatTime(bean.noticeInfo.startTime));
        ImageFetcher.getInstance().loadImage(bean.noticeInfo.avatarUrl, new RoundedBitmapDisplayer(avatarView, UIUtils
                .dip2px(5.0F), 1.0F), R.drawable.icon_class_avatar_default);
    }


    /**
     * The confirm button is told apart by identity; any other view using this listener, such as
     * the title bar's right text, opens the statistics screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == confirmButton) {
                loadData(2, 2);
            } else {
                SurveyResultFragment fragment = SurveyResultFragment.newFragment(
                        getContext(), SurveyResultFragment.class);
                // Forwards this fragment's own arguments, noticeId included, to the statistics
                // screen, or an empty Bundle when there are none.
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        }
    };
}
