/*
 * Hosts the clock-in statistics screen: a two-page pager with the total statistics page first and
 * today's page second, each with a matching tab label. `newInstance` packs the notice id, date,
 * notice type and starting page into the arguments. `onViewCreatedImpl` hands that same bundle to
 * both child pages. Tab clicks move the pager through `onClick`, and page changes re-highlight the
 * tabs by selection state and bold typeface. The pager and tab fields are set in
 * `onViewCreatedImpl`, so `onClick` assumes the view has been created.
 */
package com.cyvorio.fs.modules.signed;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡统计
 */

public class ClockInStatisticMainFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * "defPosition" chooses the opening page: 0 for total, 1 for today. "noticeId" and
     * "noticeType" are read by the statistics pages through the shared bundle.
     */
    public static ClockInStatisticMainFragment newInstance(Activity activity, int noticeType, String noticeId, String date, int defPosition) {
        Bundle args = new Bundle();
        args.putString("noticeId", noticeId);
        args.putString("date", date);
        args.putInt("noticeType", noticeType);
        args.putInt("defPosition", defPosition);

        ClockInStatisticMainFragment fragment = BaseUIFragment.newFragment(activity, ClockInStatisticMainFragment.class);
        fragment.setArguments(args);
        return fragment;
    }

    private TextView totalTab;
    private TextView todayTab;

    private ViewPager pager;
    private SimplePagerAdapter<BaseUIFragment> pagerAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_clock_in_statistic_main, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Stays 0 when the fragment was created without arguments, so the total page opens.
        int defPage = 0;
        if (getArguments() != null)
            defPage = getArguments().getInt("defPosition");

        view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        totalTab = (TextView) view.findViewById(R.id.tv_clock_in_statistic_total);
        todayTab = (TextView) view.findViewById(R.id.tv_clock_in_statistic_today);
        totalTab.setOnClickListener(this);
        todayTab.setOnClickListener(this);

        pager = (ViewPager) view.findViewById(R.id.vp_clock_in_statistic_pager);

        // Uses the child fragment manager because the two pages are fragments nested inside this
        // one.
        pagerAdapter = new SimplePagerAdapter<>(getChildFragmentManager());
        List<BaseUIFragment> fragments = new ArrayList<>();
        // Both pages get this fragment and the same arguments bundle, so they query the same
        // notice.
        fragments.add(ClockInStatisticsTotalFragment.newInstance(this, getArguments()));
        fragments.add(ClockInStatisticsTodayFragment.newInstance(this, getArguments()));
        pagerAdapter.setItems(fragments);
        pager.setAdapter(pagerAdapter);

        // `default` falls into case 0, so any starting position other than 1 highlights the total
        // tab.
        switch (defPage) {
            default:
            case 0:
                totalTab.setSelected(true);
                totalTab.setTypeface(Typeface.DEFAULT_BOLD);
                todayTab.setSelected(false);
                todayTab.setTypeface(Typeface.DEFAULT);
                break;
            case 1:
                totalTab.setSelected(false);
                totalTab.setTypeface(Typeface.DEFAULT);
                todayTab.setSelected(true);
                todayTab.setTypeface(Typeface.DEFAULT_BOLD);
                break;
        }
        // This runs before the page listener is attached, so the initial page does not reach
        // `onPageSelected`. That is why the switch above sets the tab styles by hand.
        pager.setCurrentItem(defPage, true);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                totalTab.setOnClickListener(ClockInStatisticMainFragment.this);
                todayTab.setOnClickListener(ClockInStatisticMainFragment.this);

                // Page 0 is the total page; any other position is treated as the today page.
                if (position == 0) {
                    totalTab.setSelected(true);
                    totalTab.setTypeface(Typeface.DEFAULT_BOLD);
                    todayTab.setSelected(false);
                    todayTab.setTypeface(Typeface.DEFAULT);
                } else {
                    totalTab.setSelected(false);
                    totalTab.setTypeface(Typeface.DEFAULT);
                    todayTab.setSelected(true);
                    todayTab.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only moves the pager. The tab highlight changes in `onPageSelected` when the page
        // actually changes.
        int id = v.getId();
        switch (id) {
            case R.id.tv_clock_in_statistic_total:
                pager.setCurrentItem(0, true);
                break;
            case R.id.tv_clock_in_statistic_today:
                pager.setCurrentItem(1, true);
                break;
        }
    }
}
