/*
 * Shows the detail page of one clock-in task, named by the "noticeId" argument: a header with
 * class, author, time span, content and counters, then a list of result rows. onViewCreatedImpl
 * reads the id, builds the views and asks for request code 1001. onProcess fetches the detail from
 * a URL built from the id. onGet stores the result in detailInfo and binds it to the views, and
 * pull-to-refresh repeats the same request. The header, the statistics entry and the join button
 * each open another fragment carrying the same noticeId, and the share menu works only once
 * detailInfo has loaded.
 */
package com.cyvorio.fs.modules.publish;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClickTaskResultItemBean;
import com.cyvorio.fs.beans.OnLineClockTaskResultDetailInfo;
import com.cyvorio.fs.dialog.ShareBottomDialog;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.main.MainMessageListFragment;
import com.cyvorio.fs.modules.publish.adapter.ClockTaskResultListAdapter;
import com.cyvorio.fs.modules.signed.ClockInStatisticMainFragment;
import com.cyvorio.fs.modules.signed.ClockInStatisticResultFragment;
import com.cyvorio.fs.widgets.ShowMultiView;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.cyvorio.fs.widgets.refreshview.HWRefreshLayout;
import com.cyvorio.fs.widgets.refreshview.PullToRefreshView;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;
import com.cyvorio.fs.xutils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ClockTaskResultDetailFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private static final String TAG = ClockTaskResultDetailFragment.class.getSimpleName();

    @AttachViewId(R.id.tv_join_clock)
    private TextView joinClockButton;
    @AttachViewId(R.id.refreshlayout)
    private HWRefreshLayout refreshLayout;
    @AttachViewId(R.id.recycleView)
    private RecyclerView recyclerView;

    private ImageView classIcon;  //班级头像
    private TextView classNameText;  //班级名称
    private TextView taskStatusText;  //打卡任务状态
    private TextView authorNameText;  //作者名称
    private TextView startTimeText;  //开始时间
    private TextView endTimeText;  //结束时间
    private ShowMultiView detailView;  //打卡内容描述
    private View headView;
    private TextView headTimeText;  //剩余天数
    /**
     * Task id from the arguments. It stays null when no arguments were given, and it is passed
     * unchanged to the URL builder and to every fragment opened from here.
     */
    private String noticeId;
    /**
     * Last loaded detail. It is null until the first successful load, which keeps sharing and
     * binding from acting before data arrives.
     */
    private OnLineClockTaskResultDetailInfo detailInfo;
    private ClockTaskResultListAdapter adapter;

    /**
     * Header row that opens the statistics page. bindData shows it and makes it clickable only for
     * identities 0 to 2.
     */
    private View statisticsView;

    @Override
    public List<MenuItem> getMenuItems() {
        List<MenuItem> items = new ArrayList<MenuItem>();
        MenuItem item;
        // A single share icon with its word. Its click is handled in onMenuItemClick regardless of
        // the item's id.
        item = new MenuItem(0, R.drawable.x_share_gray_icon, "分享");
        items.add(item);
        return items;
    }

    @Override
    public void onMenuItemClick(MenuItem menu) {
        super.onMenuItemClick(menu);
        UIUtils.hideKeyboard(getActivity());
        // Before the first load succeeds, a share tap only runs the base handling and hides the
        // keyboard.
        if (detailInfo != null) {
            ShareBottomDialog.create(getActivity(), detailInfo.shareInfo, this).show(this);
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setAnimationType(AnimType.RIGHT_TO_LEFT);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getBoxTitleBar().setTitleMoreEnable(true);
        getTitleBar().setTitle("打卡详情");
        return mInflater.inflate(R.layout.fragment_clock_result_detail, null, false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (getArguments() != null) {
            noticeId = getArguments().getString("noticeId");
        }
        // initView must run before the load, because onGet and bindData write into the header
        // views and the adapter it creates.
        initView(view);
        // Request code 1001 with arg 1 is the first load. The refresh listener reuses code 1001
        // with arg 2, so both reach the same onGet branch.
        loadData(1001, 1);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_join_clock: {  //参与打卡
                Bundle bundle = new Bundle();
                bundle.putString("noticeId", noticeId);
                JoinClockInFragment joinClockInFragment = BaseUIFragment.newFragment(getContext(), JoinClockInFragment.class);
                joinClockInFragment.setArguments(bundle);
                showFragment(joinClockInFragment);
            }
            break;
            case R.id.rl_clock_statistics:  //打卡统计
                // The 5, the empty string and the 0 are passed as they stand to the statistics
                // page, along with the task id.
                showFragment(ClockInStatisticMainFragment.newInstance(getActivity(), 5, noticeId, "", 0));
                break;
        }
    }

    @Override
    public BaseObject onProcess(int what, int arg, Object... params) {
        BaseObject baseObject = null;
        switch (what) {
            case 1001: {
                // The URL depends only on noticeId, so a refresh fetches the same task again.
                String url = OnlineServices.getClockTaskDetailUrl(noticeId);
                DataAcquirer<OnLineClockTaskResultDetailInfo> dataAcquirer = new DataAcquirer<OnLineClockTaskResultDetailInfo>();
                baseObject = dataAcquirer.get(url, new OnLineClockTaskResultDetailInfo());
            }
            break;

            default:
                // Any other request code is handled by the base class.
                baseObject = super.onProcess(what, arg, params);
        }
        return baseObject;
    }

    @Override
    public void onGet(int what, int arg, BaseObject result, Object... params) {
        super.onGet(what, arg, result, params);
        // The refresh spinner is stopped before the switch, so it ends for every request code,
        // just as it does in onFail.
        refreshLayout.setRefreshing(false);
        switch (what) {
            case 1001: {
                // The notice is marked read only after a successful detail load, never on failure.
                MainMessageListFragment.markNoticeRead(noticeId);
                detailInfo = (OnLineClockTaskResultDetailInfo) result;
                bindData();
            }
            break;
        }
    }

    @Override
    public void onFail(int what, int arg, BaseObject result, Object... params) {
        super.onFail(what, arg, result, params);
        // On failure the previous detailInfo and the bound views are left as they were.
        refreshLayout.setRefreshing(false);
    }

    private void initView(View view) {
        initHeadView();
        refreshLayout.setOnRefreshListener(refreshListener);
        // The adapter starts with no data. Its rows arrive through replaceData in bindData.
        adapter = new ClockTaskResultListAdapter(R.layout.item_clock_task_result_detail, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The header is attached as the adapter's header view, so it scrolls together with the
        // result rows.
        adapter.setHeaderView(headView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is used directly as an index into the adapter data to get the row
                // whose date is passed on with the task id.
                ClickTaskResultItemBean clickTaskResultItemBean = (ClickTaskResultItemBean)adapter.getData().get(position);
                ClockInStatisticResultFragment resultFragment = BaseUIFragment.newFragment(getActivity(), ClockInStatisticResultFragment.class);
                Bundle bundle = new Bundle();
                bundle.putString("noticeId", noticeId);
                bundle.putString("date", clickTaskResultItemBean.date);
                resultFragment.setArguments(bundle);
                showFragment(resultFragment);
            }
        });
    }

    private void initHeadView() {
        // The header is inflated with no parent so it can be handed to the adapter. All of its
        // child views are looked up once here for bindData to fill.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.view_clock_result_detail_head, null);
        statisticsView = headView.findViewById(R.id.rl_clock_statistics);
        headTimeText = (TextView) headView.findViewById(R.id.tv_head_time);
        classIcon = (ImageView) headView.findViewById(R.id.iv_class_icon);
        classNameText = (TextView) headView.findViewById(R.id.tv_class_name);
        authorNameText = (TextView) headView.findViewById(R.id.tv_author_name);
        startTimeText = (TextView) headView.findViewById(R.id.tv_start_time);
        endTimeText = (TextView) headView.findViewById(R.id.tv_end_time);
        detailView = (ShowMultiView) headView.findViewById(R.id.detailView);
        taskStatusText = (TextView) headView.findViewById(R.id.tv_task_stutas);
    }

    private void bindData() {
        if (detailInfo == null) {
            return;
        }
        ImageFetcher.getInstance().loadImage(detailInfo.classIconUrl, new RoundedBitmapDisplayer(classIcon, UIUtils.dip2px(5.0F)), R.drawable.x_def_class_icon);
        classNameText.setText(detailInfo.className);
        authorNameText.setText(detailInfo.authorName);
        // Server times come in seconds and are multiplied into milliseconds in long arithmetic.
        // For example, 2000000000 times 1000 would overflow an int.
        startTimeText.setText(TimeUtils.formatTime(detailInfo.startTime * 1000L));
        endTimeText.setText("结束时间：" + TimeUtils.formatTime(detailInfo.endTime * 1000L));
        detailView.setData(detailInfo.content, this);
        headTimeText.setText("还剩" + detailInfo.remainDays + "天, 共计" + detailInfo.totalDays + "天");
        // This first visibility follows canClockIn, but the identity switch below overrides it for
        // identities 0 to 3. Only other identity values keep it.
        joinClockButton.setVisibility(detailInfo.canClockIn ? View.VISIBLE : View.GONE);
        // Identities 0, 1 and 2 get the statistics entry and lose the join button. Identity 3 gets
        // the join button and no statistics entry.
        switch (detailInfo.identity) {
            case 0:
            case 1:
            case 2:
                statisticsView.setVisibility(View.VISIBLE);
                statisticsView.setOnClickListener(this);
                joinClockButton.setVisibility(View.GONE);
                break;
            case 3:
                statisticsView.setVisibility(View.GONE);
                joinClockButton.setVisibility(View.VISIBLE);
                break;
        }
        // The status sets the label and the join button text. Only status 2 with canClockIn
        // enables the button and attaches the click listener; every listed status disables it
        // otherwise. Status 0 hides the label.
        switch (detailInfo.taskStatus) {
            case 0:
                taskStatusText.setVisibility(View.GONE);
                joinClockButton.setText("参与打卡");
                joinClockButton.setEnabled(false);
                break;
            case 1:
                taskStatusText.setVisibility(View.VISIBLE);
                taskStatusText.setText("未开始");
                joinClockButton.setText("未到打卡时间");
                joinClockButton.setEnabled(false);
                break;
            case 2:
                taskStatusText.setText("进行中");
                taskStatusText.setVisibility(View.VISIBLE);
                if (detailInfo.canClockIn) {
                    joinClockButton.setText("参与今日打卡");
                    joinClockButton.setEnabled(true);
                    joinClockButton.setOnClickListener(this);
                } else {
                    joinClockButton.setText("未到打卡时间");
                    joinClockButton.setEnabled(false);
                }
                break;
            case 3:
                taskStatusText.setVisibility(View.VISIBLE);
                taskStatusText.setText("已结束");
                joinClockButton.setText("已结束");
                joinClockButton.setEnabled(false);
                break;
        }
        // The total head count is set before the rows are replaced, so it is already in place when
        // replaceData supplies the new list.
        adapter.setAllPeople(detailInfo.allPeople);
        adapter.replaceData(detailInfo.resultList);
    }

    /**
     * Set on refreshLayout in initView. A pull reloads the same task with arg 2.
     */
    private PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            loadData(1001, 2);
        }
    };
}
