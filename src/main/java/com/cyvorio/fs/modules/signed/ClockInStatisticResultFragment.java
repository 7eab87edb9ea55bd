/*
 * Shows the clock-in results posted under one notice for one day and lets a result's creator
 * revoke it. onViewCreatedImpl reads noticeId and date from the arguments, starts request 1001 and
 * attaches a ResultAdapter to the list. onProcess builds and runs each request by its numeric
 * type, and onGet applies the result. Request 1001 replaces the list and, for noticeStatus "2",
 * adds a title-bar link to the statistics page. Request 1002 revokes one result by detailId, drops
 * it from the list and notifies other pages.
 */
package com.cyvorio.fs.modules.signed;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.OnlineClockStatisticResultInfo;
import com.cyvorio.fs.beans.OnlineClockStatisticResultListInfo;
import com.cyvorio.fs.dialog.base.CyvoRioDialog;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.main.MainMessageListFragment;
import com.cyvorio.fs.modules.publish.DetailClockinFragment;
import com.cyvorio.fs.widgets.BoxTitleBar;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.cyvorio.fs.xutils.ActionUtils;
import com.cyvorio.fs.xutils.DateUtils;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;

import java.util.List;

public class ClockInStatisticResultFragment extends BaseUIFragment<UIFragmentHelper> {

    private static final String TAG = ClockInStatisticResultFragment.class.getSimpleName();

    private ResultAdapter adapter;
    /**
     * Starts as an empty bean so the adapter can be built before the first load; onGet for 1001
     * replaces it, and every row reads endTime from whichever instance is current.
     */
    private OnlineClockStatisticResultListInfo resultListInfo = new OnlineClockStatisticResultListInfo();
    private String noticeId;

    /**
     * Optional; it decides whether request 1001 sends dateType 1 or 2.
     */
    private String date;

    @AttachViewId(R.id.recyclerview)
    private RecyclerView recyclerView;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_clockinstatistic_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Both values come from the arguments bundle, so the fragment must be created with
        // arguments or this call throws.
        noticeId = getArguments().getString("noticeId");
        date = getArguments().getString("date");

        getTitleBar().setTitle("打卡成果");

        loadData(1001, 1);
        adapter = new ResultAdapter(R.layout.item_clockinstatistic_result, resultListInfo.clockInList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public BaseObject onProcess(int type, int flag, Object... params) {
        BaseObject info = null;
        switch (type) {
            // The date pair is sent even when date is empty; only dateType tells the server which
            // query is meant.
            case 1001:
                //若date为空则默认为今天
                String url = OnlineServices.getUrlWithParams("/notice/clock-in/clock-in-day",
                        new KeyValuePair("noticeId", noticeId), new KeyValuePair("dateType",TextUtils.isEmpty(date) ? "1" : "2"),new KeyValuePair("date",date));
                info = new DataAcquirer<OnlineClockStatisticResultListInfo>().get(url, new OnlineClockStatisticResultListInfo());
                break;
            case 1002:
                // params[0] is the detailId passed by the revoke dialog through loadData(1002, 2,
                // info.detailId).
                Post post = OnlineServices.buildDeleteClockInPost((String) params[0]);
                info = new DataAcquirer<BaseObject>().
                        post(post.url, null, post.params, new BaseObject());
                break;
        }
        return info;
    }

    @Override
    public void onGet(int type, int flag, BaseObject result, Object... params) {
        super.onGet(type, flag, result, params);
        switch (type) {
            case 1001:
                resultListInfo = (OnlineClockStatisticResultListInfo) result;
                adapter.setNewData(resultListInfo.clockInList);
                adapter.notifyDataSetChanged();
                //数据为空时显示默认页
                if(null == resultListInfo.clockInList || resultListInfo.clockInList.size() == 0)
                {
                    getUIFragmentHelper().getBoxEmptyView().showMessage("当前还没有打卡记录哦～");
                }
                // noticeStatus must be non-null here; only status "2" adds the 查看统计 link, which
                // opens the statistics page for this notice.
                if(resultListInfo.noticeStatus.equals("2")){
                    ((BoxTitleBar) getTitleBar()).setRightText("查看统计", new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            showFragment(ClockInStatisticMainFragment.newInstance(getActivity(),5
                                    ,noticeId,"",0));
                        }
                    });
                    ((BoxTitleBar) getTitleBar()).setRightTextColor(0xffffce3a);
                }

                break;
            case 1002:
                // Without a parameter the empty string is used, which matches only rows whose
                // detailId is also empty.
                String detailId = params.length > 0 ? ((String) params[0]) : "";
                // Every row with a matching detailId is removed; i-- keeps the index on the
                // element that slid into the freed slot, e.g. after removing index 2 of 5 the old
                // index 3 is checked next at index 2.
                for (int i = 0; i < adapter.getData().size(); i++) {
                    if (detailId.equals(adapter.getData().get(i).detailId)) {
                        adapter.getData().remove(i);
                        i--;
                    }
                }
                // When the last row goes, the day is reloaded instead of just redrawn, so case
                // 1001 can show the empty message.
                if (adapter.getData().size() == 0) {
                    loadData(1001, 2);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Both notifications run whether or not rows remain, so the other pages showing
                // this notice refresh as well.
                ActionUtils.notifyNoticeClockInRevoke(this);
                ActionUtils.notifyNoticeRefreshMessageList(this);
                break;
        }
    }

    @Override
    public void onFail(int type, int flag, BaseObject result, Object... params) {
        super.onFail(type, flag, result, params);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle param) {
        //DetailClockinFragment && MainMessageListFragment 均为好友页面
        return new Class[]{DetailClockinFragment.class, MainMessageListFragment.class};
    }

    /**
     * Inner class so that rows can start requests and dialogs on the enclosing fragment and read
     * its resultListInfo.
     */
    public class ResultAdapter extends BaseQuickAdapter<OnlineClockStatisticResultInfo, ViewHolder> {

        public ResultAdapter(@LayoutRes int layoutResId, @Nullable List<OnlineClockStatisticResultInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(ViewHolder helper, final OnlineClockStatisticResultInfo info) {
            ImageFetcher.getInstance().loadImage(info.headUrl, helper.mImageAvatar, 0);
            // Concatenating with "" shows the text "null" instead of failing when name is null.
            helper.mTextName.setText("" + info.name);
            // createTime is compared against the current time in seconds.
            String stringTime = DateUtils.formatSessionTime(info.createTime, System.currentTimeMillis() / 1000, true);
            helper.mTextStartTime.setText("" + stringTime);

            helper.mShowMultiView.bindDetail(info.content, ClockInStatisticResultFragment.this);

            // endTime is in seconds; the 1000L factor makes the product a long, because an int
            // product would overflow for any value above 2,147,483.
            helper.mViewEndTime.setText("截止时间：" + DateUtils.formatShortTime(resultListInfo.endTime * 1000L));

            // Only the creator of a result gets the revoke control; the listener is set again on
            // every bind because the row views are reused.
            if (info.isCreater) {
                helper.mViewDeleteLine.setVisibility(View.VISIBLE);
                helper.mViewDelete.setVisibility(View.VISIBLE);
                helper.mViewDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        final CyvoRioDialog dialog = (CyvoRioDialog) FrameDialog.newDialog(getActivity(),
                                CyvoRioDialog.class, 25, null);
                        dialog.setTitleText("确认撤回?");
                        dialog.setShowClose(false);
                        // The button set through setCancelButton carries the 确定 label and starts
                        // the revoke, while the one set through setOkButton only closes the
                        // dialog.
                        dialog.setCancelButton("确定", new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                dialog.dismiss();
                                // The dialog is closed first; onGet for 1002 then removes the row
                                // by this detailId.
                                loadData(1002, 2, info.detailId);
                            }
                        });
                        dialog.setOkButton("取消", new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                dialog.dismiss();
                            }
                        });
                        dialog.show(ClockInStatisticResultFragment.this);
                    }
                });
            } else {
                helper.mViewDeleteLine.setVisibility(View.GONE);
                helper.mViewDelete.setVisibility(View.GONE);
            }

            // Whichever branch ran, the end-time label and the divider end up hidden; only the
            // delete button keeps the visibility chosen above.
            helper.mViewEndTime.setVisibility(View.GONE);
            helper.mViewDeleteLine.setVisibility(View.GONE);
        }
    }

}
