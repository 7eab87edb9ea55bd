/*
 * Shows one day's clock-in statistics for a notice as a two-slice ring chart and counts.
 * newInstance attaches the fragment to a parent fragment and passes a bundle holding noticeId and
 * an optional date. onProcess handles request type 0 by querying the daily statistics, and
 * onInfoLoaded draws the returned counts.
 */
package com.cyvorio.fs.modules.signed;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.OnlineClockInStaticsInfo;
import com.cyvorio.fs.widgets.CircleChart;
import com.cyvorio.fs.xutils.OnlineServices;

public class ClockInStatisticsTodayFragment extends BaseClockInStatisticItemFragment {

    public TextView dayView;
    public CircleChart chart;
    public TextView donePercentView;
    public TextView unClockDayView;
    public TextView clockDayView;
    public TextView resultCountView;

    /**
     * The bundle becomes the arguments read in onProcess, so it must hold noticeId; context,
     * activity and parent are all taken from the given fragment.
     */
    public static ClockInStatisticsTodayFragment newInstance(BaseUIFragment fragment, Bundle bundle) {
        ClockInStatisticsTodayFragment instance = BaseUIFragment.newFragment(fragment.getContext(),
                ClockInStatisticsTodayFragment.class);
        instance.setParent(fragment.getActivity(), fragment);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_clock_in_statistic_today, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Views are looked up once here and filled later in onInfoLoaded.
        chart = (CircleChart) view.findViewById(R.id.tv_clock_in_statistic_toady_chart);
        donePercentView = (TextView) view.findViewById(R.id.tv_clock_in_statistic_toady_done_percent);
        dayView = (TextView) view.findViewById(R.id.tv_clock_in_statistic_toady_day);
        unClockDayView = (TextView) view.findViewById(R.id.tv_clock_in_statistic_toady_un_clock_day);
        clockDayView = (TextView) view.findViewById(R.id.tv_clock_in_statistic_toady_clock_day);
        resultCountView = (TextView) view.findViewById(R.id.tv_clock_in_statistic_result_count);

    }

    @Override
    public BaseObject onProcess(int type, int flag, Object... params) {
        BaseObject info = null;
        switch (type) {
            case 0:
                String noticeId = getArguments().getString("noticeId");
                //若date为空则默认是今天
                String date = getArguments().getString("date");
                // Without a date only noticeId and dateType 1 are sent; with a date, the date goes
                // along with dateType 2.
                if(TextUtils.isEmpty(date)){
                    info = new DataAcquirer<OnlineClockInStaticsInfo>().
                            get(OnlineServices.getUrlWithParams("/notice/clock-in/clock-in-daily-statistics",
                                    new KeyValuePair("noticeId", noticeId),new KeyValuePair("dateType","1")), new OnlineClockInStaticsInfo());
                }else{
                    info = new DataAcquirer<OnlineClockInStaticsInfo>().
                            get(OnlineServices.getUrlWithParams("/notice/clock-in/clock-in-daily-statistics",
                                    new KeyValuePair("noticeId", noticeId),new KeyValuePair("date",date),new KeyValuePair("dateType","2")), new OnlineClockInStaticsInfo());
                }
                break;
            // Any other request type is left to the base class.
            default:
                info = super.onProcess(type, flag, params);
                break;
        }
        return info;
    }

    @Override
    public void onInfoLoaded(OnlineClockInStaticsInfo info) {
        super.onInfoLoaded(info);
        // Share of people who clocked in. A zero replyCount gives 0 at once, so nothing is divided
        // when both counts are 0. For example, replyCount 3 and noReplyCount 1 give 0.75.
        float percent = info.replyCount == 0 ? 0 : (1.0f * info.replyCount / (info.replyCount + info.noReplyCount));
        String[] chats = {"", ""};
        // The two slices always add up to 1, with done in blue and not done in red, the same
        // colors used for the counts below.
        Float[] numbers = {percent, 1 - percent};
        Integer[] colors = {0xff50b3ff, 0xfffb7686};
        // Only numbers and colors matter to the chart here; labels and titles are left blank.
        String titles[] = {"", ""};
        chart.setData(chats, numbers, colors, titles);
        // Math.round turns 0.75 × 100 into 75, shown as 完成75%.
        donePercentView.setText("完成" + Math.round(percent * 100) + "%");
        dayView.setText("第" + info.undergoDay + "天");
        // Html.fromHtml colors each count to match its chart slice.
        unClockDayView.setText(Html.fromHtml("<font color='#fb7686'>" + info.noReplyCount + "</font>"));
        clockDayView.setText(Html.fromHtml("<font color='#50b3ff'>" + info.replyCount + "</font>"));
        this.resultCountView.setText(Html.fromHtml("<font>" + info.clockItems + "</font>"));
    }

}
