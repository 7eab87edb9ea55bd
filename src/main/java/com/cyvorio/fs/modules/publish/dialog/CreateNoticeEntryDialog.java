/*
 * Builds a dialog that offers four ways to create a post (clock-in task, research, oral homework,
 * notice), three clock-in duration shortcuts and a close button. When the dialog is built, it
 * shows today's day of the month, weekday name and year/month. It also shows or hides a "new"
 * badge from the boolean preference "sp_new_templete". One shared click listener dispatches on the
 * view id: each create option logs an event, opens its fragment and dismisses the dialog. Once the
 * view is created, a badge animation is queued to run after the view is attached.
 */
package com.cyvorio.fs.modules.publish.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.publish.ClockInTaskFragment;
import com.cyvorio.fs.modules.publish.CreateNoticeFragment;
import com.cyvorio.fs.modules.publish.CreateOralWorkFragment;
import com.cyvorio.fs.modules.publish.CreateResearchFragment;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.BoxLogUtils;

import java.util.Calendar;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class CreateNoticeEntryDialog extends FrameDialog{
    /**
     * Chinese weekday names starting with Sunday, indexed by Calendar.DAY_OF_WEEK minus one.
     */
    private static final String[] weekNames = {
            "星期日",
            "星期一",
            "星期二",
            "星期三",
            "星期四",
            "星期五",
            "星期六",
    };
    private RelativeLayout clockInLayout;
    private LinearLayout researchLayout;
    private LinearLayout homeWorkLayout;
    private LinearLayout noticeLayout;
    private ImageView closeView;
    /**
     * Duration shortcuts that open the clock-in flow directly for 14, 21 or 28 days.
     */
    private ImageView day14View;
    private ImageView day21View;
    private ImageView day28View;
    /**
     * Visible only while "sp_new_templete" is true. Choosing the clock-in option clears that
     * preference.
     */
    private ImageView newBadgeView;

    private TextView dayText;
    private TextView weekText;
    private TextView dateText;

    @Override
    public View createContentView(Bundle bundle) {
        View inflate = View.inflate(getDialogContext(), R.layout.dialog_create_notice_entry, null);
        clockInLayout = (RelativeLayout) inflate.findViewById(R.id.ll_clock_in);
        researchLayout = (LinearLayout) inflate.findViewById(R.id.ll_research);
        homeWorkLayout = (LinearLayout) inflate.findViewById(R.id.ll_home_work);
        noticeLayout = (LinearLayout) inflate.findViewById(R.id.ll_notice);
        day14View = (ImageView) inflate.findViewById(R.id.iv_14day);
        day21View = (ImageView) inflate.findViewById(R.id.iv_21day);
        day28View = (ImageView) inflate.findViewById(R.id.iv_28day);
        newBadgeView = (ImageView) inflate.findViewById(R.id.iv_new);

        dayText = (TextView) inflate.findViewById(R.id.tv_day);
        weekText = (TextView) inflate.findViewById(R.id.tv_week);
        dateText = (TextView) inflate.findViewById(R.id.tv_date);

        // 更新日期信息
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) whatever the locale, so Wednesday is 4
        // and maps to weekNames[3].
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        dayText.setText("" + day);
        weekText.setText("" + weekNames[week-1]);
        // Calendar.MONTH is zero-based, so a MONTH value of 2 shows as 3.
        dateText.setText(year + "/" + (month + 1));

        // Defaults to true, so the badge shows until the clock-in option has been chosen once.
        boolean showNew = AppPreferences.getBoolean("sp_new_templete", true);
        if (showNew) {
            newBadgeView.setVisibility(View.VISIBLE);
        } else {
            newBadgeView.setVisibility(View.GONE);
        }
        // Looked up here, before the listeners are attached below, so setOnClickListener does not
        // see a null view.
        closeView = (ImageView) inflate.findViewById(R.id.iv_close);
        clockInLayout.setOnClickListener(clickListener);
        researchLayout.setOnClickListener(clickListener);
        homeWorkLayout.setOnClickListener(clickListener);
        noticeLayout.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
        day14View.setOnClickListener(clickListener);
        day21View.setOnClickListener(clickListener);
        day28View.setOnClickListener(clickListener);
        return inflate;
    }

    /**
     * One listener for all eight clickable views. The switch on the view id picks the action, and
     * unknown ids do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.ll_clock_in:
                    BoxLogUtils.logEvent("x006");
                    // Unlike the other three create options, the clock-in fragment gets no
                    // arguments. It is also the only branch that clears the new-badge preference,
                    // so later dialogs hide the badge.
                    ClockInTaskFragment clockInTaskFragment = BaseUIFragment.newFragment(getContext(), ClockInTaskFragment.class);
                    showFragment(clockInTaskFragment);
                    AppPreferences.setBoolean("sp_new_templete", false);
                    dismiss();
                    break;
                case R.id.ll_research:
                    BoxLogUtils.logEvent("x005");
                    CreateResearchFragment createResearchFragment = BaseUIFragment.newFragment(getContext(), CreateResearchFragment.class);
                    // Passes null for "class_item" so the fragment opens without a preselected
                    // class. The homework and notice branches do the same.
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("class_item", null);
                    createResearchFragment.setArguments(bundle2);
                    showFragment(createResearchFragment);
                    dismiss();
                    break;
                case R.id.ll_home_work:
                    BoxLogUtils.logEvent("x004");
                    CreateOralWorkFragment createOralWorkFragment = BaseUIFragment.newFragment(getContext(), CreateOralWorkFragment.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putSerializable("class_item", null);
                    createOralWorkFragment.setArguments(bundle3);
                    showFragment(createOralWorkFragment);
                    dismiss();
                    break;
                case R.id.ll_notice:
                    BoxLogUtils.logEvent("x003");
                    CreateNoticeFragment createNoticeFragment = BaseUIFragment.newFragment(getContext(), CreateNoticeFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("class_item", null);
                    createNoticeFragment.setArguments(bundle);
                    showFragment(createNoticeFragment);
                    dismiss();
                    break;
                case R.id.iv_close:
                    // Closes the dialog without opening anything or logging an event.
                    dismiss();
                    break;
                // These duration branches neither log an event nor change the new-badge
                // preference.
                case R.id.iv_14day:
                    // The duration buttons open the clock-in task with 14, 21 or 28 days directly
                    // and end with finish() instead of dismiss().
                    getUIFragmentHelper().openSearchPoem(14);
                    finish();
                    break;
                case R.id.iv_21day:
                    getUIFragmentHelper().openSearchPoem(21);
                    finish();
                    break;
                case R.id.iv_28day:
                    getUIFragmentHelper().openSearchPoem(28);
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // Calls the base class first, so its view setup is done before the animation is queued.
        super.onViewCreatedImpl(view, savedInstanceState);
        // 动画效果
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_xinmoban);

        // Posting waits until the badge is attached and laid out. The animation starts even when
        // the badge is GONE, and then nothing is visible.
        newBadgeView.post(new Runnable() {
            @Override
            public void run() {
                newBadgeView.startAnimation(animation);

            }
        });

    }
}
