/*
 * Reuses the clock-in statistics screen to show how many recipients of a notice have responded, as
 * a two-slice chart, a percentage and two counts. onCreateImpl reads the notice kind from the
 * arguments. onViewCreatedImpl hides the parent's result panels and binds the label views.
 * onProcess fetches the statistics for action 0, and onInfoLoaded relabels the screen and fills in
 * the numbers. The label views must be bound in onViewCreatedImpl before onInfoLoaded runs,
 * because updateTitleAndLabels writes to them directly.
 */
package com.cyvorio.fs.modules.signed;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.OnlineClockInStaticsInfo;
import com.cyvorio.fs.xutils.OnlineServices;

public class SurveyResultFragment extends ClockInStatisticsTodayFragment {

    /**
     * Notice kind 1, 2 or 3, which picks both the title and the statistics endpoint; it stays 2
     * when no arguments are given.
     */
    private int noticeType = 2;
    TextView todayDayText;

    TextView unClockInDayTitle;

    TextView clockInDayTitle;

    TextView tabUnClockIn;

    TextView tabClockIn;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(0);
        if (getArguments() != null) {
            noticeType = getArguments().getInt("noticeType", 2);
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The parent's result panel and its top line are hidden, leaving only the chart and the
        // counts.
        view.findViewById(R.id.rl_clock_in_statistic_result_panel).setVisibility(View.GONE);
        view.findViewById(R.id.top_line_result_panel).setVisibility(View.GONE);
        todayDayText = (TextView) view.findViewById(R.id.tv_clock_in_statistic_toady_day);
        unClockInDayTitle = (TextView) view.findViewById(R.id
                .tv_clock_in_statistic_toady_un_clock_day_title);
        clockInDayTitle = (TextView) view.findViewById(R.id
                .tv_clock_in_statistic_toady_clock_day_title);
        tabUnClockIn = (TextView) view.findViewById(R.id.tv_tab_un_clock_in);
        tabClockIn = (TextView) view.findViewById(R.id.tv_tab_clock_in);
    }

    /**
     * The title follows noticeType, and a kind outside 1 to 3 leaves the title unchanged. The
     * second label set is used when noticeType is 3 or the server reports type 5; otherwise the
     * first set is used.
     */
    private void updateTitleAndLabels(int type){

        switch (noticeType) {
            case 1:
                getTitleBar().setTitle("作业参与情况");
                break;
            case 2:
                getTitleBar().setTitle("调查参与情况");
                break;
            case 3:
                getTitleBar().setTitle("通知查看情况");
                break;
        }

        if (3 == noticeType || 5 == type) {
            todayDayText.setText("已查看");
            unClockInDayTitle.setText("未查看:");
            clockInDayTitle.setText("已查看:");
            tabUnClockIn.setText("未查看");
            tabClockIn.setText("已查看");
        } else {
            todayDayText.setText("已参与");
            unClockInDayTitle.setText("未参与:");
            clockInDayTitle.setText("已参与:");
            tabUnClockIn.setText("未参与");
            tabClockIn.setText("已参与");
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... args) {
        BaseObject result = null;
        // Action 0 loads this screen's statistics; every other action goes to the parent's
        // handling.
        if (action == 0) {
            String noticeId = getArguments().getString("noticeId");

            // Stays empty when noticeType is outside 1 to 3, because no case matches.
            String url = "";
            switch (noticeType) {
                case 1:
                    url = OnlineServices.getUrlWithParams("/notice/oral/detail-statistics",
                            new KeyValuePair[]{new KeyValuePair("noticeId", noticeId)});
                    break;
                case 2:
                    url = OnlineServices.getUrlWithParams("/notice/survey/detail-statistics",
                            new KeyValuePair[]{new KeyValuePair("noticeId", noticeId)});
                    break;
                case 3:
                    url = OnlineServices.getUrlWithParams("/notice/normal-notice/detail-statistics",
                            new KeyValuePair[]{new KeyValuePair("noticeId", noticeId)});
                    break;
            }

            // The fetch runs inside onProcess, which returns the parsed OnlineClockInStaticsInfo
            // as its result.
            DataAcquirer dataAcquirer = new DataAcquirer();
            result = (OnlineClockInStaticsInfo) dataAcquirer.get(url, new OnlineClockInStaticsInfo());
        } else {
            result = super.onProcess(action, loadType, args);
        }
        return result;
    }

    @Override
    public void onInfoLoaded(OnlineClockInStaticsInfo object) {
        updateTitleAndLabels(object.type);
        // A missing list counts as zero instead of failing.
        int unClockInCount;
        if (object.noReplyList != null) {
            unClockInCount = object.noReplyList.size();
        } else {
            unClockInCount = 0;
        }
        int clockInCount;
        if (object.replyList != null) {
            clockInCount = object.replyList.size();
        } else {
            clockInCount = 0;
        }
        // With 3 replies and 1 non-reply the rate is 3 / 4 = 0.75, which gives slices of 0.75 and
        // 0.25 and the text "75%". When both lists are empty, the sum guard leaves the rate at 0,
        // so the screen shows "0%".
        float clockInRate = 0.0F;
        if (unClockInCount + clockInCount != 0) {
            clockInRate = clockInCount * 1.0F / (unClockInCount + clockInCount);
        }
        String[] labels = {"", ""};
        Float[] rates = {clockInRate, 1.0F - clockInRate};
        // blue slice for clocked in, pink slice for not clocked in
        Integer[] colors = {-11488257, -297338};
        String[] descriptions = {"", ""};
        chart.setData(labels, rates, colors, descriptions);
        donePercentView.setText(Math.round(clockInRate * 100.0F) + "%");
        // Both counts are coloured through HTML font tags parsed by Html.fromHtml.
        unClockDayView.setText(Html.fromHtml("<font color='#fb7686'>" + unClockInCount + "</font>"));
        clockDayView.setText(Html.fromHtml("<font color='#50b3ff'>" + clockInCount + "</font>"));
    }
}
