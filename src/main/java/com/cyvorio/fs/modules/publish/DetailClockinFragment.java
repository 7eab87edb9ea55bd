/*
 * Shows the detail of a clock-in notice: a header with class, author, times, content and status,
 * followed by a list of per-day results. The noticeId and noticeType come from the arguments. For
 * types 5 and 6 the detail is fetched through action 1001, with loadType 1 on open and 2 on
 * pull-to-refresh or friends-data changes. Each fetch rebinds the header and replaces the list
 * data. The header controls are set up differently depending on the user's notice role, and clicks
 * lead to joining, statistics, the poem list or a single day's results.
 */
package com.cyvorio.fs.modules.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.cyvorio.fs.beans.OnLineClockinDetailInfo;
import com.cyvorio.fs.dialog.ShareBottomDialog;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.main.MainMessageListFragment;
import com.cyvorio.fs.modules.publish.adapter.ClockTaskResultListAdapter;
import com.cyvorio.fs.modules.publish.poem.SelectPoemListFragment;
import com.cyvorio.fs.modules.signed.ClockInStatisticMainFragment;
import com.cyvorio.fs.modules.signed.ClockInStatisticResultFragment;
import com.cyvorio.fs.widgets.ShowMultiView;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.cyvorio.fs.widgets.refreshview.HWRefreshLayout;
import com.cyvorio.fs.widgets.refreshview.PullToRefreshView;
import com.cyvorio.fs.xutils.DateUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡详情
 */
public class DetailClockinFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    private static final String TAG = DetailClockinFragment.class.getSimpleName();
    /**
     * Injected by the framework; it sits outside the list header, unlike the views found in
     * initHeadView.
     */
    @AttachViewId(R.id.tv_join_clock)
    private TextView joinClockButton;


    @AttachViewId(R.id.refreshlayout)
    private HWRefreshLayout refreshLayout;

    @AttachViewId(R.id.recycleView)
    private RecyclerView recyclerView;


    /**
     * These views live in headView, which is inflated separately and attached as the adapter's
     * header, so they are found through headView instead of by annotation.
     */
    private TextView headTimeView;
    private ImageView classIcon;
    private TextView classNameView;
    private TextView taskStatusView;
    private TextView authorNameView;
    private TextView startTimeView;
    private TextView endTimeView;
    private ShowMultiView detailView;
    private View headView;
    private String noticeId;

    private int noticeType;

    /**
     * Last fetched detail; it stays null until the first successful load, and sharing, the poem
     * list and the type-6 join action all depend on it.
     */
    private OnLineClockinDetailInfo detailInfo;

    private ClockTaskResultListAdapter resultAdapter;
    private View statisticsView;
    private View poemListView;


    /**
     * A pull refresh reloads with loadType 2; onGet and onFail both stop the spinner.
     */
    private PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData(1001, 2);
        }
    };


    @Override
    public List<MenuItem> getMenuItems() {
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(0, R.drawable.x_share_gray_icon, "分享"));
        return menuItems;
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem) {
        super.onMenuItemClick(menuItem);

        UIUtils.hideKeyboard(this.getActivity());
        if (detailInfo != null) {
            ShareBottomDialog.newInstance(this.getActivity(), detailInfo.shareInfo, this).show(DetailClockinFragment.this);
        }

    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setSlideable(true);
        this.setAnimationType(AnimType.RIGHT_TO_LEFT);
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
        // The arguments are read before initViews because initHeadView uses noticeType to show or
        // hide the poem list row.
        if (getArguments() != null) {
            noticeId = getArguments().getString("noticeId");
            noticeType = getArguments().getInt("noticeType");
        }
        initViews(view);

        loadData(1001, 1);
    }


    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Releases the content view's resources when the view goes away.
        if (detailView != null) {
            detailView.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_join_clock:

                // Type 5 opens the join screen with the noticeId. Type 6 opens the poem
                // description and reads detailInfo directly; this listener is only attached in
                // bindDetailData once detailInfo is set.
                if (noticeType == 5) {
                    Bundle bundle = new Bundle();
                    bundle.putString("noticeId", noticeId);
                    JoinClockInFragment joinClockInFragment = newFragment(getContext(), JoinClockInFragment.class);
                    joinClockInFragment.setArguments(bundle);
                    showFragment(joinClockInFragment);
                } else if (noticeType == 6) {

                    getUIFragmentHelper().openClockInPoemDesc(detailInfo.currentPoemId, noticeId);

                }

                break;
            case R.id.rl_clock_statistics:
                showFragment(ClockInStatisticMainFragment.newInstance(getActivity(),
                        5, noticeId, "", 0));
                break;

            case R.id.rl_poem_list:
                // The poem row's listener is attached in initHeadView, before any data loads, so a
                // tap before the first load is ignored here.
                if (detailInfo == null) {
                    break;
                }

                SelectPoemListFragment poemListFragment = newFragment(getActivity(), SelectPoemListFragment.class);
                Bundle bundle = new Bundle();
                bundle.putString("currentTime",detailInfo.currentTime );
                bundle.putSerializable("poem_list", detailInfo.poems);
                poemListFragment.setArguments(bundle);
                showFragment(poemListFragment);

                break;
        }

    }


    @Override
    public BaseObject onProcess(int actionType, int loadType, Object... objects) {
        switch (actionType) {
            case 1001:
                // Only clock-in types 5 and 6 have a detail endpoint; other types fall through to
                // the framework's default handling.
                if (noticeType != 5 && noticeType != 6) {
                    return super.onProcess(actionType, loadType, objects);
                }
                String url = OnlineServices.getClockInDetailsUrl(noticeId);
                return new DataAcquirer<OnLineClockinDetailInfo>().get(url, new OnLineClockinDetailInfo());
        }
        return super.onProcess(actionType, loadType, objects);
    }

    @Override
    public void onGet(int actionType, int loadType, BaseObject baseObject, Object... objects) {
        super.onGet(actionType, loadType, baseObject, objects);
        // The spinner is stopped for every result, including the first load, where no refresh was
        // started.
        refreshLayout.setRefreshing(false);
        switch (actionType) {
            case 1001:
                // The notice is marked read only after its detail has loaded.
                MainMessageListFragment.markNoticeRead(noticeId);
                detailInfo = (OnLineClockinDetailInfo) baseObject;
                bindDetailData();
                break;
        }
    }

    @Override
    public void onFail(int actionType, int loadType, BaseObject baseObject, Object... objects) {
        super.onFail(actionType, loadType, baseObject, objects);
        refreshLayout.setRefreshing(false);
    }

    /**
     * 初始化view
     */
    private void initViews(View view) {
        initHeadView();
        refreshLayout.setOnRefreshListener(refreshListener);
        resultAdapter = new ClockTaskResultListAdapter(R.layout.item_clock_task_result_detail, null);
        // Looks the list up again even though the field is injected, so the same view ends up
        // assigned either way.
        recyclerView = view.findViewById(R.id.recycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(resultAdapter);
        // The header sits at the top of the list, above the per-day rows.
        resultAdapter.setHeaderView(headView);
        resultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Each per-day row opens that day's results for this notice, passing the row's
                // date.
                ClickTaskResultItemBean clickTaskResultItemBean = (ClickTaskResultItemBean) adapter.getData().get(position);

                ClockInStatisticResultFragment clockInStatisticResultFragment =
                        newFragment(getActivity(), ClockInStatisticResultFragment.class);
                Bundle bundle = new Bundle();
                bundle.putString("noticeId", noticeId);
                bundle.putString("date", clickTaskResultItemBean.date);
                clockInStatisticResultFragment.setArguments(bundle);
                showFragment(clockInStatisticResultFragment);
            }
        });


    }

    private void initHeadView() {
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.view_clock_result_detail_head, null);

        statisticsView = headView.findViewById(R.id.rl_clock_statistics);

        poemListView = headView.findViewById(R.id.rl_poem_list);

        // The poem list row is shown only for type 6.
        if (noticeType == 6){
            poemListView.setVisibility(View.VISIBLE);
        }else {
            poemListView.setVisibility(View.GONE);
        }

        poemListView.setOnClickListener(this);


        headTimeView = headView.findViewById(R.id.tv_head_time);


        classIcon = headView.findViewById(R.id.iv_class_icon);
        classNameView = headView.findViewById(R.id.tv_class_name);
        authorNameView = headView.findViewById(R.id.tv_author_name);
        startTimeView = headView.findViewById(R.id.tv_start_time);
        endTimeView = headView.findViewById(R.id.tv_end_time);

        detailView = headView.findViewById(R.id.detailView);

        taskStatusView = headView.findViewById(R.id.tv_task_stutas);
    }


    /**
     * The times arrive in seconds and are multiplied by 1000 for formatting. The canClock
     * visibility set first is overridden by both role branches below.
     */
    private void bindDetailData() {
        if (detailInfo != null) {


            ImageFetcher.getInstance().loadImage(detailInfo.classUrl, new RoundedBitmapDisplayer(classIcon, UIUtils.dip2px(5f)),
                    R.drawable.x_def_class_icon);
            classNameView.setText(detailInfo.className);
            authorNameView.setText(detailInfo.authorName);

            startTimeView.setText(DateUtils.formatMillis(detailInfo.startTime * 1000L, "yyyy年MM月dd日 HH:mm"));

            endTimeView.setText("截止时间：" + DateUtils.formatMillis(detailInfo.endTime * 1000L, "yyyy年MM月dd日 HH:mm"));

            detailView.bindDetail(detailInfo.content, this);

            headTimeView.setText("还剩" + detailInfo.leftDays + "天, " + "共计" + detailInfo.days + "天");

            joinClockButton.setVisibility(detailInfo.canClock ? View.VISIBLE : View.GONE);

            taskStatusView.setVisibility(View.VISIBLE);

            // Roles 1 and 2 get the statistics row and no join button, with a status of not
            // started, in progress or closed. Any other role always sees the join button, whose
            // text, enabled state and listener follow taskStatus and canClock.
            if (detailInfo.userNoticeRole == 1 || detailInfo.userNoticeRole == 2) {


                statisticsView.setVisibility(View.VISIBLE);
                statisticsView.setOnClickListener(this);
                joinClockButton.setVisibility(View.GONE);
                switch (detailInfo.taskStatus) {
                    case 1:
                        taskStatusView.setText("未开始");
                        taskStatusView.setTextColor(getResources().getColor(R.color.color_b0b2c0));
                        break;
                    case 2:
                        taskStatusView.setText("进行中");
                        taskStatusView.setTextColor(getResources().getColor(R.color.color_fa7a89));
                        break;
                    case 3:
                        taskStatusView.setTextColor(getResources().getColor(R.color.color_b0b2c0));
                        taskStatusView.setText("已截止");
                        break;
                    default:
                        break;
                }
            } else {

                statisticsView.setVisibility(View.GONE);
                joinClockButton.setVisibility(View.VISIBLE);
                switch (detailInfo.taskStatus) {
                    case 1:
                        taskStatusView.setTextColor(getResources().getColor(R.color.color_fa7a89));
                        taskStatusView.setText("未提交");
                        // When status is 1 and canClock is false, the button is disabled and gets
                        // no listener.
                        if (detailInfo.canClock) {
                            joinClockButton.setText("参与今日打卡");
                            joinClockButton.setEnabled(true);
                            joinClockButton.setOnClickListener(this);
                        }else {
                            joinClockButton.setText("未到打卡时间");
                            joinClockButton.setEnabled(false);
                        }


                        break;
                    case 2:
                        taskStatusView.setTextColor(getResources().getColor(R.color.color_b0b2c0));
                        taskStatusView.setText("已提交");
                        joinClockButton.setText("参与今日打卡");

                        joinClockButton.setEnabled(true);
                        joinClockButton.setOnClickListener(this);

                        break;
                    case 3:
                        taskStatusView.setTextColor(getResources().getColor(R.color.color_b0b2c0));
                        taskStatusView.setText("已截止");
                        joinClockButton.setText("已截止");
                        joinClockButton.setEnabled(false);
                        break;
                }
            }

            // The total member count is passed to the adapter together with the per-day list;
            // replaceData swaps out the whole list on every load.
            resultAdapter.setAllPeople(detailInfo.userNum);
            resultAdapter.replaceData(detailInfo.dayList);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        loadData(1001, 2);


    }
}
