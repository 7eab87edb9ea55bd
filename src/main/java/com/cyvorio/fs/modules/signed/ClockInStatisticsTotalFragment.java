/*
 * Shows a notice's whole-run clock-in statistics: a ring chart of days passed against total days,
 * plus participation counts. newInstance attaches the fragment to a parent fragment with a bundle
 * holding noticeId. onProcess handles request type 0 by querying the overall statistics, and
 * onInfoLoaded fills the views looked up in onViewCreatedImpl.
 */
package com.cyvorio.fs.modules.signed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.coretext.Html;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.OnlineClockInStaticsInfo;
import com.cyvorio.fs.widgets.CircleChart;
import com.cyvorio.fs.xutils.OnlineServices;

public class ClockInStatisticsTotalFragment extends BaseClockInStatisticItemFragment {

    private CircleChart chart;
    private TextView dayView;
    private TextView tDayView;
    private TextView percentView;
    private TextView participationView;
    private TextView noClockView;
    private TextView itemView;

    /**
     * The bundle becomes the arguments, so it must hold noticeId for request 0.
     */
    public static ClockInStatisticsTotalFragment newInstance(BaseUIFragment fragment, Bundle bundle) {
        ClockInStatisticsTotalFragment instance = BaseUIFragment.newFragment(fragment.getContext(),
                ClockInStatisticsTotalFragment.class);
        instance.setParent(fragment.getActivity(), fragment);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_clock_in_statistic_total, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        TextView viewNoClockInTab = (TextView) view.findViewById(R.id.tv_tab_un_clock_in);
        TextView viewClockInTab = (TextView) view.findViewById(R.id.tv_tab_clock_in);
        // The tab labels are set in code here, replacing whatever the layout holds.
        viewNoClockInTab.setText("未参与");
        viewClockInTab.setText("已参与");

        chart = (CircleChart) view.findViewById(R.id.cc_clock_in_statistic_total_chart);
        percentView = (TextView) view.findViewById(R.id.tv_clock_in_statistic_total_percent);
        dayView = (TextView) view.findViewById(R.id.tv_clock_in_statistic_total_day);
        tDayView = (TextView) view.findViewById(R.id.tv_clock_in_statistic_total_tday);

        participationView = (TextView) view.findViewById(R.id.tv_clock_in_statistic_total_detail_participation);
        noClockView = (TextView) view.findViewById(R.id.tv_clock_in_statistic_total_detail_no_clock);
        itemView = (TextView) view.findViewById(R.id.tv_clock_in_statistic_total_detail_item);
    }

    @Override
    public BaseObject onProcess(int type, int flag, Object... params) {
        BaseObject info = null;
        switch (type) {
            case 0:
                String noticeId = getArguments().getString("noticeId");
                // Unlike the daily page, no date or dateType is sent; noticeId alone scopes the
                // query.
                info = new DataAcquirer<OnlineClockInStaticsInfo>().
                        get(OnlineServices.getUrlWithParams("/notice/clock-in/clock-in-statistics",
                                new KeyValuePair("noticeId", noticeId)), new OnlineClockInStaticsInfo());
                break;
            // Other request types fall through to the base class.
            default:
                info = super.onProcess(type, flag, params);
                break;
        }
        return info;
    }

    @Override
    public void onInfoLoaded(OnlineClockInStaticsInfo info) {
        super.onInfoLoaded(info);

        // Fraction of the run already passed; a totalDay of 0 gives 0 instead of dividing. For
        // example, undergoDay 6 of totalDay 10 gives 0.6, drawn as slices of 0.6 and 0.4.
        float percent = info.totalDay == 0 ? 0 : (1.0f * info.undergoDay / info.totalDay);
        String[] chats = {"", ""};
        Float[] numbers = {percent, 1 - percent};
        Integer[] colors = {0xffffce3a, 0xfff5f6fa};
        String titles[] = {"", ""};
        // Only the numbers and colors drive the chart; chart labels and titles are blank.
        chart.setData(chats, numbers, colors, titles);

        percentView.setText("已完成" + info.undergoDay + "天");
        dayView.setText(info.undergoDay + "");
        // Remaining days, e.g. 10 − 6 = 4 in the example above.
        tDayView.setText((info.totalDay - info.undergoDay) + "");
        // This Html is the framework's coretext class, not android.text.Html, and the same brown
        // font wraps all three counts.
        participationView.setText(Html.fromHtml("<font color='#9e5d08'>" + info.replyCount + "</font>"));
        noClockView.setText(Html.fromHtml("<font color='#9e5d08'>" + info.noReplyCount + "</font>"));
        itemView.setText(Html.fromHtml("<font color='#9e5d08'>" + info.clockItems + "</font>"));
    }
}
