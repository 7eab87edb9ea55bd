/*
 * Shows, for one notice, the members who have or have not clocked in, and lets the notice's
 * creator send reminders by SMS, by voice call or by dialling a member. The statistics object
 * reaches `onGet` as a result whose type is neither 1 nor 2; it is stored in `statisticsInfo` and
 * rendered into one panel that both tabs share. Reminders go through a chain: a bottom
 * `RemindDialog`, then a confirm dialog, then `loadData`. From there `onProcess` builds the remind
 * request and `onGet` marks the reminded users as already reminded. `statisticsInfo` is read by
 * the tab, remind and list code, so each of them assumes the statistics have loaded, apart from
 * the two getters and the remind button's null check.
 */
package com.cyvorio.fs.modules.signed;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.CollectionUtil;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.OnlineClockInStaticsInfo;
import com.cyvorio.fs.dialog.base.CyvoRioDialog;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.ToastUtil;
import com.cyvorio.fs.xutils.Utils;

import java.util.List;

/**
 * 打卡统计 - 基础
 */
public abstract class BaseClockInStatisticItemFragment extends BaseUIFragment<UIFragmentHelper> {

    private TextView unClockInTab;
    private TextView clockInTab;
    private View emptyView;
    private TextView emptyText;
    private TextView remindButton;
    private LinearLayout unClockInPanel;

    /**
     * Null until the statistics result arrives in `onGet`. Its reply lists, creator flag and
     * remind flags drive every view below.
     */
    private OnlineClockInStaticsInfo statisticsInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    /**
     * Returns null, not an empty list, before the statistics load. `showUserList` and
     * `fillUserItems` both accept that.
     */
    public List<OnlineClockInStaticsInfo.ClockInUserInfo> getClockInUsers() {
        return statisticsInfo == null ? null : statisticsInfo.replyList;
    }

    public List<OnlineClockInStaticsInfo.ClockInUserInfo> getUnClockInUsers() {
        return statisticsInfo == null ? null : statisticsInfo.noReplyList;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        unClockInTab = (TextView) view.findViewById(R.id.tv_tab_un_clock_in);
        clockInTab = (TextView) view.findViewById(R.id.tv_tab_clock_in);
        remindButton = (TextView) view.findViewById(R.id.tv_clock_in_statistic_remind_btn);
        unClockInPanel = (LinearLayout) view.findViewById(R.id.ll_clock_in_statistic_un_clock_in_panel);
        emptyView = view.findViewById(R.id.rl_clock_in_statistic_empty);
        emptyText = (TextView) view.findViewById(R.id.tv_clock_in_statistic_empty);

        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statisticsInfo != null)
                    showRemindDialog();
            }
        });

        // The unclocked tab starts selected because `onGet` first renders `noReplyList`, the
        // members still pending.
        unClockInTab.setSelected(true);
        clockInTab.setSelected(false);

        unClockInTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unClockInTab.setSelected(true);
                clockInTab.setSelected(false);
                // Neither tab handler checks `statisticsInfo`. Both rely on `showUserList` only
                // reaching `isCreator` for a non-empty list, which needs loaded data.
                showUserList(false, getUnClockInUsers());
            }
        });

        clockInTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unClockInTab.setSelected(false);
                clockInTab.setSelected(true);
                showUserList(true, getClockInUsers());
            }
        });

        loadDefaultData(1);
    }

    // remindChannel: "1" SMS, "2" voice call; type 2 reminds a single user, type 1 everyone not yet replied
    @Override
    public BaseObject onProcess(int type, int what, Object... params) {
        // The arguments bundle must carry "noticeId". Without arguments, `getArguments()` returns
        // null and this line throws.
        String noticeId = getArguments().getString("noticeId");
        // `params` must match what the confirm dialogs pass to `loadData`. For type 2 that is the
        // user first and the channel second; for type 1 it is the channel alone.
        if (type == 2) {
            OnlineClockInStaticsInfo.ClockInUserInfo userInfo = (OnlineClockInStaticsInfo.ClockInUserInfo) params[0];
            String channel = (String) params[1];
            // A null user gives no request, and the method falls through to return null.
            if (userInfo != null) {
                KeyValuePair param1 = new KeyValuePair("noticeId", noticeId);
                KeyValuePair param2 = new KeyValuePair("userId", userInfo.userId);
                KeyValuePair param3 = new KeyValuePair("remindChannel", channel);
                String url = OnlineServices.getUrlWithParams("/notice/notice/remind-no-reply-notice", param1, param2, param3);

                DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<>();
                return dataAcquirer.get(url, new BaseObject());
            }
        } else if (type == 1) {
            String channel = (String) params[0];
            KeyValuePair param1 = new KeyValuePair("noticeId", noticeId);
            KeyValuePair param2 = new KeyValuePair("remindChannel", channel);
            String url = OnlineServices.getUrlWithParams("/notice/notice/remind-no-reply-notice", param1, param2);

            DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.get(url, new BaseObject());
        }
        // Any other type gets null from here, including type 1 or 2 with a null user.
        return null;
    }

    @Override
    public void onGet(int type, int what, BaseObject object, Object... params) {
        super.onGet(type, what, object, params);
        // Marks only the reminded user's flag for the channel used. `showUserRemindDialog` hands
        // that flag back to `RemindDialog` the next time this user is tapped. The row itself is
        // not redrawn.
        if (type == 2) {
            OnlineClockInStaticsInfo.ClockInUserInfo userInfo = (OnlineClockInStaticsInfo.ClockInUserInfo) params[0];
            String channel = (String) params[1];
            // Assumes a non-null channel. An unknown channel sets no flag but still shows the
            // success toast.
            if (channel.equals("1")) {
                userInfo.msgRemind = true;
            } else if (channel.equals("2")) {
                userInfo.voiceRemind = true;
            }
            ToastUtil.showLong(getContext(), "提醒成功");
        } else if (type == 1) {
            String channel = (String) params[0];

            // The notice-level flag feeds `showRemindDialog`. Each pending user's flag is copied
            // too, so per-user dialogs match a bulk remind. For example, after a bulk SMS remind
            // every entry in `noReplyList` has `msgRemind` true.
            if (channel.equals("1")) {
                statisticsInfo.msgRemind = true;
                if (statisticsInfo.noReplyList != null && statisticsInfo.noReplyList.size() > 0) {
                    for (int i = 0; i < statisticsInfo.noReplyList.size(); i++) {
                        statisticsInfo.noReplyList.get(i).msgRemind = true;
                    }
                }
            } else if (channel.equals("2")) {
                statisticsInfo.voiceRemind = true;
                if (statisticsInfo.noReplyList != null && statisticsInfo.noReplyList.size() > 0) {
                    for (int i = 0; i < statisticsInfo.noReplyList.size(); i++) {
                        statisticsInfo.noReplyList.get(i).voiceRemind = true;
                    }
                }
            }
            ToastUtil.showLong(getContext(), "已提醒所有人");
        } else {
            // Every type other than 1 or 2 lands here and is cast to the statistics bean. A
            // different object type would make this cast fail.
            statisticsInfo = (OnlineClockInStaticsInfo) object;

            onInfoLoaded(statisticsInfo);

            // Forces the mode to the opposite of the `false` passed below. `fillUserItems` then
            // always rebuilds the panel for fresh data, even on a reload while the unclocked list
            // is showing.
            clockInMode = true;
            showUserList(false, statisticsInfo.noReplyList);
        }
    }

    /**
     * Empty hook, called with each new statistics object before the list is drawn. Subclasses can
     * override it to show extra figures.
     */
    public void onInfoLoaded(OnlineClockInStaticsInfo statisticsInfo) {

    }

    public void showUserList(boolean isClockIn, List<OnlineClockInStaticsInfo.ClockInUserInfo> userInfos) {
        // The bulk remind button appears only on the unclocked list, only when that list has
        // entries, and only for the notice's creator. Short-circuiting means `isCreator` is read
        // only for a non-empty list.
        if (!isClockIn && !CollectionUtil.isEmpty(userInfos) && statisticsInfo.isCreator) {
            remindButton.setVisibility(View.VISIBLE);
            remindButton.setText("一键提醒");
        } else {
            remindButton.setVisibility(View.GONE);
        }

        if (!CollectionUtil.isEmpty(userInfos)) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // Tip index 1 is for an empty clocked list, meaning nobody has taken part yet. Index 0 is
        // for an empty unclocked list, meaning everyone has.
        if (isClockIn) {
            emptyText.setText(getTipTexts()[1]);
        } else {
            emptyText.setText(getTipTexts()[0]);
        }

        fillUserItems(isClockIn, unClockInPanel, userInfos);
    }

    /**
     * Picks a pair of empty-state sentences by "noticeType", which defaults to 5 when absent.
     * Types 1, 2 and 3 word the action as submitting homework, submitting a survey or reading the
     * message. Types 5, 6 and any other value share the clock-in wording.
     */
    public String[] getTipTexts() {
        String[] str;
        switch (getArguments().getInt("noticeType", 5)) {
            case 1:
                str = new String[]{"班里的人都已提交作业哦，真棒！", "班里还没有人提交作业哦，赶快去提醒吧！"};
                break;
            case 2:
                str = new String[]{"班里的人都已提交调查哦，真棒！", "班里还没有人提交调查哦，赶快去提醒吧！"};
                break;
            case 3:
                str = new String[]{"班里的人都已查看消息哦，真棒！", "班里还没有人查看消息哦，赶快去提醒吧！"};
                break;
            case 5:
            case 6:
                str = new String[]{"班里的人都已参与打卡哦，真棒！", "班里还没有人参与打卡哦，赶快去提醒吧！"};
                break;
            default:
                str = new String[]{"班里的人都已参与打卡哦，真棒！", "班里还没有人参与打卡哦，赶快去提醒吧！"};
                break;
        }
        return str;
    }

    // which list the panel currently shows; the panel is only rebuilt when it changes
    private boolean clockInMode = true;

    /**
     * The rebuild is keyed only on which list is shown, not on its contents. Tapping the tab that
     * is already selected leaves the panel untouched.
     */
    private void fillUserItems(boolean isClockIn, LinearLayout panel, List<OnlineClockInStaticsInfo.ClockInUserInfo> userInfos) {
        if (clockInMode != isClockIn) {
            panel.removeAllViews();
            clockInMode = isClockIn;
            // A null list leaves the panel cleared, with only the empty view from `showUserList`
            // visible.
            if (userInfos != null) {
                int l = userInfos.size();
                for (int i = 0; i < l; i++) {
                    final OnlineClockInStaticsInfo.ClockInUserInfo userInfo = userInfos.get(i);
                    View itemView = View.inflate(getContext(), R.layout.layout_clock_in_user_item, null);
                    panel.addView(itemView);

                    ImageView header = (ImageView) itemView.findViewById(R.id.iv_clock_in_user_item_header);
                    TextView name = (TextView) itemView.findViewById(R.id.tv_clock_in_user_item_name);
                    TextView isRead = (TextView) itemView.findViewById(R.id.tv_is_read);
                    TextView repair = (TextView) itemView.findViewById(R.id.tv_repair);
                    ImageView remind = (ImageView) itemView.findViewById(R.id.iv_clock_in_user_item_remind);

                    // The per-row remind icon stays visible only on the unclocked list and only
                    // for the creator. Elsewhere it is hidden, so its click listener cannot be
                    // reached.
                    if (isClockIn || !statisticsInfo.isCreator) {
                        remind.setVisibility(View.GONE);
                    }

                    // Read takes precedence. A user flagged both read and `repair` shows only the
                    // read label.
                    if (userInfo.isRead){
                        isRead.setVisibility(View.VISIBLE);
                        repair.setVisibility(View.GONE);
                    }else if (userInfo.repair){
                        isRead.setVisibility(View.GONE);
                        repair.setVisibility(View.VISIBLE);
                    }else{
                        repair.setVisibility(View.GONE);
                        isRead.setVisibility(View.GONE);
                    }

                    // Falls back to the default user icon; `RoundDisplayer` draws the avatar
                    // round.
                    ImageFetcher.getInstance().loadImage(userInfo.headUrl, new RoundDisplayer(header), R.drawable.icon_user_default);

                    name.setText(userInfo.name);

                    // Captures this row's `userInfo` because the loop variable is final. Each icon
                    // therefore reminds its own user.
                    remind.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showUserRemindDialog(userInfo);
                        }
                    });
                }
            }
        }
    }

    /**
     * Type 1 marks the dialog as a bulk remind. The two flags tell it whether SMS or voice
     * reminders were already sent for this notice.
     */
    private void showRemindDialog() {
        Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putBoolean("remindMsg", statisticsInfo.msgRemind);
        args.putBoolean("remindVoice", statisticsInfo.voiceRemind);
        final RemindDialog dialog = (RemindDialog) FrameDialog.newBottomDialog(getActivity(), RemindDialog.class, 0, args);
        dialog.setListener(new RemindDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int id) {
                // Item 0 maps to channel "1" (SMS) and item 1 to channel "2" (voice). Any other id
                // just closes the dialog.
                if (id == 0) {
                    showRemindConfirm("1");
                } else if (id == 1) {
                    showRemindConfirm("2");
                }
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    private void showRemindConfirm(final String channel) {
        final CyvoRioDialog dialog = (CyvoRioDialog) FrameDialog.newDialog(getActivity(), CyvoRioDialog.class,
                25, null);
        dialog.setTitleText("");
        if ("1".equals(channel)) {
            dialog.setSubTitleText("确定使用家校盒子免费短信提醒？");
        } else if ("2".equals(channel)) {
            dialog.setSubTitleText("确定使用家校盒子免费电话提醒？");
        }
        dialog.setShowClose(false);
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 and the channel as the only param match the bulk branch of `onProcess`,
                // and later the type-1 branch of `onGet`.
                loadData(1, 2, channel);
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    /**
     * The per-user dialog is type 2 and is seeded from this user's own flags rather than the
     * notice-level ones.
     */
    private void showUserRemindDialog(final OnlineClockInStaticsInfo.ClockInUserInfo userInfo) {
        Bundle args = new Bundle();
        args.putInt("type", 2);
        args.putBoolean("remindMsg", userInfo.msgRemind);
        args.putBoolean("remindVoice", userInfo.voiceRemind);
        final RemindDialog dialog = (RemindDialog) FrameDialog.newBottomDialog(getActivity(), RemindDialog.class, 0, args);
        dialog.setListener(new RemindDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int id) {
                if (id == 0) {
                    showUserRemindConfirm(userInfo, "1");
                } else if (id == 1) {
                    showUserRemindConfirm(userInfo, "2");
                } else {
                    // A third choice dials the user, except when `noticeStatus` is 1. Then only a
                    // short toast saying the notice has not started is shown.
                    if (statisticsInfo.noticeStatus == 1) {
                        ToastUtil.showShort(getActivity(), "通知未开始");
                    } else {
                        showUserRemindConfirm(userInfo, "3");
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    // channel "3" dials the user's phone directly instead of sending a remind request
    private void showUserRemindConfirm(final OnlineClockInStaticsInfo.ClockInUserInfo userInfo, final String channel) {
        final CyvoRioDialog dialog = (CyvoRioDialog) FrameDialog.newDialog(getActivity(), CyvoRioDialog.class,
                25, null);
        dialog.setTitleText("");
        if ("1".equals(channel)) {
            dialog.setSubTitleText("确定使用家校盒子免费短信提醒？");
        } else if ("2".equals(channel)) {
            dialog.setSubTitleText("确定使用家校盒子免费电话提醒？");
        } else {
            dialog.setSubTitleText("您将要拨打" + userInfo.name + "的电话\n" + userInfo.mobile);
        }
        dialog.setShowClose(false);
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Channels "1" and "2" send the type-2 request with the user and channel in the
                // order `onProcess` reads them.
                if (!channel.equals("3")) {
                    loadData(2, 2, userInfo, channel);
                } else {
                    Utils.callPhone(getContext(), userInfo.mobile);
                }
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }
}
