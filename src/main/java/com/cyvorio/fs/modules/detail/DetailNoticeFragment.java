/*
 * Shows one notice's details and can report it as read. onViewCreatedImpl sets up the title bar
 * and calls loadDefaultData. onProcess then builds a URL from noticeId and fetches an
 * OnlineDetailNotice through DataAcquirer, and onGet gets that result. For action 2 it fetches the
 * submit-read URL and only asks the message list to refresh. For any other action it stores the
 * notice and binds its fields to the views. When the notice's userNoticeRole is below 3, the title
 * bar gets a right-hand entry that opens SurveyResultFragment. The shared player service is paused
 * whenever the fragment pauses.
 */
package com.cyvorio.fs.modules.detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.detail.beans.OnlineDetailNotice;
import com.cyvorio.fs.modules.main.MainMessageListFragment;
import com.cyvorio.fs.modules.signed.SurveyResultFragment;
import com.cyvorio.fs.widgets.BoxTitleBar;
import com.cyvorio.fs.widgets.ShowMultiView;
import com.cyvorio.fs.xutils.ActionUtils;
import com.cyvorio.fs.xutils.DateUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;

public class DetailNoticeFragment extends BaseUIFragment<UIFragmentHelper> {
    @AttachViewId(R.id.detailView)
    private ShowMultiView detailView;
    @AttachViewId(R.id.image_avatar)
    private ImageView avatarImage;
    @AttachViewId(R.id.text_name)
    private TextView nameText;
    @AttachViewId(R.id.text_teacher_name)
    private TextView teacherNameText;
    @AttachViewId(R.id.text_start_time)
    private TextView startTimeText;
    /**
     * Obtained in onCreateImpl and used only to pause playback in onPauseImpl.
     */
    private PlayerBusService playerBusService;
    /**
     * Stays null when the fragment has no arguments. It feeds both request URLs and
     * markNoticeRead.
     */
    private String noticeId;
    private OnlineDetailNotice notice;
    private BoxTitleBar titleBar;

    @Override
    @SuppressLint("WrongConstant")
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The service is looked up by the name "player_bus" rather than a platform constant, which
        // is why the WrongConstant lint check is suppressed.
        playerBusService = (PlayerBusService) getContext().getSystemService("player_bus");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // This is read in onCreateViewImpl, which runs before onViewCreatedImpl starts
            // loading, so onProcess already has the id when it builds its URL.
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
        // The default action, 0, takes the detail branch of onProcess, since only action 2 is treated as a
        // submit.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... parameters) {
        BaseObject detailObj = null;
        // Both branches parse the response into OnlineDetailNotice. onGet ignores the parsed body
        // for action 2.
        if (action == 2) {
            String submitUrl = OnlineServices.getSubmitNoticeReadUrl(noticeId);
            detailObj = new DataAcquirer<OnlineDetailNotice>().get(submitUrl, new OnlineDetailNotice());
        } else {
            String detailUrl = OnlineServices.getNormalNoticeDetailUrl(noticeId);
            detailObj = new DataAcquirer<OnlineDetailNotice>().get(detailUrl, new OnlineDetailNotice());
        }
        return detailObj;
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... parameters) {
        super.onGet(action, type, result, parameters);
        // A submit leaves the notice field and the views untouched; it only triggers a
        // message-list refresh.
        if (action == 2) {
            ActionUtils.notifyNoticeRefreshMessageList(this);
        } else {
            //接口回调数据
            notice = (OnlineDetailNotice) result;
            // A null result skips binding, so the views keep their inflated defaults.
            if (notice != null) {
                bindNotice(notice, action);
            }
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Any exception from pause is printed and swallowed, so pausing this fragment cannot fail
        // because of the player.
        try {
            playerBusService.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindNotice(OnlineDetailNotice notice, int action) {
        //状态值小于3时提供查看统计入口
        if (notice.info.userNoticeRole < 3) {
            // Bind is only reached with action 0 from this class, so the dot is always dismissed
            // on the first load.
            if (action != 2) {
                MainMessageListFragment.markNoticeRead(noticeId);
            }
            // The listener opens the survey results with this fragment's arguments.
            titleBar.setRightText("查看统计", surveyClickListener);
            titleBar.setRightTextColor(getResources().getColor(R.color.color_ffce3a));
        }
        detailView.bindDetail(notice.info.content, this);
        nameText.setText(notice.info.className);
        teacherNameText.setText(notice.info.masterName);
        // startTime goes through DateUtils.formatShortTime before display.
        startTimeText.setText(DateUtils.formatShortTime(notice.info.startTime));

        // The avatar corner radius is 5 dp converted to pixels. icon_class_avatar_default is
        // passed as the default image.
        ImageFetcher.getInstance().loadImage(notice.info.classSignUrl, new RoundedBitmapDisplayer(avatarImage, UIUtils.dip2px(5f), 1f), R.drawable.icon_class_avatar_default);
    }

    private View.OnClickListener surveyClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            SurveyResultFragment fragment = SurveyResultFragment.newFragment(getContext(), SurveyResultFragment.class);
            Bundle bundle = getArguments();
            // Without arguments the survey fragment still gets an empty Bundle rather than null.
            if (bundle == null) {
                bundle = new Bundle();
            }
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    };
}
