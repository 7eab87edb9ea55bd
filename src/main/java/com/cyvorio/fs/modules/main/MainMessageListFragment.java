/*
 * Loads the notice feed in pages: ACTION_REFRESH replaces the list, and ACTION_MORE appends the
 * next page when the last row comes into view. Both requests end in onGet, which updates messages
 * and calls onNoticesChanged to redraw and set the message tab's red dot from the notices'
 * hasUpdate flags. The fragment whose view is alive is kept in sShownList, so detail screens can
 * call markNoticeRead or markNoticeFinished to change a notice in place without a reload.
 * Publishing and other friend-data changes trigger a fresh refresh.
 */
package com.cyvorio.fs.modules.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.MainFragment;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.messages.adapters.MessageAdapter;
import com.cyvorio.fs.modules.messages.beans.MessageBean;
import com.cyvorio.fs.modules.messages.beans.MessageBodyBean;
import com.cyvorio.fs.modules.messages.beans.OnlineMessageMoreInfo;
import com.cyvorio.fs.modules.messages.beans.OnlineMessageRefreshInfo;
import com.cyvorio.fs.modules.messages.interfaces.LifeCircleContext;
import com.cyvorio.fs.modules.messages.interfaces.MessageOnItemViewClickListener;
import com.cyvorio.fs.widgets.ScrollListenerLoadMoreListView;
import com.cyvorio.fs.widgets.refreshview.PullToRefreshView;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息: the notice feed of the main page. The first page is asked with last notice id "0", each
 * further page with the id of the last notice shown.
 */
public class MainMessageListFragment extends BaseUIFragment<UIFragmentHelper> implements LifeCircleContext,
        MessageOnItemViewClickListener {

    private static final int ACTION_REFRESH = 1;
    private static final int ACTION_MORE = 2;

    /**
     * The list on screen, for the detail screens that mark a notice read or finished.
     */
    private static MainMessageListFragment sShownList;

    private PullToRefreshView refreshView;
    private ScrollListenerLoadMoreListView listView;
    private MessageAdapter adapter;
    private List<MessageBean> messages = new ArrayList<MessageBean>();
    /**
     * True from the start of a page request until its onGet, onFail or onError, so only one page
     * is asked for at a time.
     */
    private boolean loadingMore;
    /**
     * Set when a page comes back empty and cleared by every refresh; while it is true no more
     * pages are asked for.
     */
    private boolean noMore;

    /**
     * The reader opened the notice: its red dot goes.
     */
    public static void markNoticeRead(String noticeId) {
        // Does nothing when no list is shown, the id is null or the notice is not in the list.
        MessageBodyBean notice = findNotice(noticeId);
        if (notice != null) {
            notice.hasUpdate = false;
            sShownList.onNoticesChanged();
        }
    }

    /**
     * The reader submitted or confirmed the notice.
     */
    public static void markNoticeFinished(String noticeId) {
        MessageBodyBean notice = findNotice(noticeId);
        if (notice != null) {
            notice.hasUpdate = false;
            notice.state = 2;
            // The notice is changed in place; onNoticesChanged then redraws it and rechecks the
            // tab's dot.
            sShownList.onNoticesChanged();
        }
    }

    /**
     * Linear scan over the shown rows in which only MessageBodyBean rows can match and the first
     * row with the id wins.
     */
    private static MessageBodyBean findNotice(String noticeId) {
        if (sShownList == null || noticeId == null) {
            return null;
        }
        for (MessageBean bean : sShownList.messages) {
            if (bean instanceof MessageBodyBean && noticeId.equals(bean.id)) {
                return (MessageBodyBean) bean;
            }
        }
        return null;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_main_message_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Set here and cleared in onDestroyViewImpl, so the static reference only points at a
        // fragment that has a view.
        sShownList = this;
        getTitleBar().setTitle("消息");
        // a main tab has no page to go back to
        getUIFragmentHelper().getBoxTitleBar().getBackBtn().setVisibility(View.GONE);
        // Teachers publish from here.
        if (Utils.isUserTypeOne()) {
            getUIFragmentHelper().getBoxTitleBar().setRightText("发布", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getUIFragmentHelper().showCreateNoticeEntryDialog();
                }
            });
        }
        refreshView = (PullToRefreshView) view.findViewById(R.id.ptr_message_list);
        listView = (ScrollListenerLoadMoreListView) view.findViewById(R.id.lv_message_list);
        adapter = new MessageAdapter(this, false, messages, this);
        listView.setAdapter(adapter);
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(ACTION_REFRESH, 2);
            }
        });
        listView.setOnLastItemVisibleListener(new ScrollListenerLoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The empty check matters because onProcess reads the last row to build the
                // next-page request.
                if (!loadingMore && !noMore && !messages.isEmpty()) {
                    loadingMore = true;
                    loadData(ACTION_MORE, 2);
                }
            }
        });
        loadData(ACTION_REFRESH, 1);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Another instance may have taken the slot since, so only this fragment's own entry is
        // cleared.
        if (sShownList == this) {
            sShownList = null;
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... args) {
        if (action == ACTION_MORE) {
            // The page after the last shown row: its id goes into the URL and its createTime into
            // the parser.
            MessageBean last = messages.get(messages.size() - 1);
            return new DataAcquirer<OnlineMessageMoreInfo>().get(OnlineServices.getNoticeListUrl(last.id),
                    new OnlineMessageMoreInfo(last.createTime));
        }
        // A refresh always asks from "0", the top of the feed.
        return new DataAcquirer<OnlineMessageRefreshInfo>().get(OnlineServices.getNoticeListUrl("0"),
                new OnlineMessageRefreshInfo());
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... args) {
        super.onGet(action, loadType, result, args);
        if (action == ACTION_MORE) {
            loadingMore = false;
            List<MessageBodyBean> more = ((OnlineMessageMoreInfo) result).messages;
            // An empty page stops paging until the next refresh; a non-empty page is appended
            // after the rows already shown.
            noMore = more.isEmpty();
            messages.addAll(more);
        } else {
            refreshView.setRefreshing(false);
            // A refresh reopens paging and replaces every row, including notices changed in place
            // by the mark methods.
            noMore = false;
            messages.clear();
            messages.addAll(((OnlineMessageRefreshInfo) result).messages);
            if (messages.isEmpty()) {
                getEmptyView().showEmpty("", "还没有消息");
            }
        }
        // Both branches redraw and recompute the tab's dot.
        onNoticesChanged();
    }

    @Override
    public void onFail(int action, int loadType, BaseObject result, Object... args) {
        // Reset for both actions, so the next scroll to the end can retry a failed page.
        loadingMore = false;
        refreshView.setRefreshing(false);
        // Only a failed refresh goes to the base class; a failed page leaves the list and the
        // screen as they are.
        if (action == ACTION_REFRESH) {
            super.onFail(action, loadType, result, args);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        super.onError(throwable);
        loadingMore = false;
        refreshView.setRefreshing(false);
    }

    /**
     * Redraws the list and shows the tab's dot while a notice has news.
     */
    private void onNoticesChanged() {
        adapter.notifyDataSetChanged();
        // The dot shows if any notice has hasUpdate set and is hidden when none has it.
        boolean hasUpdate = false;
        for (MessageBean bean : messages) {
            if (bean instanceof MessageBodyBean && ((MessageBodyBean) bean).hasUpdate) {
                hasUpdate = true;
            }
        }
        // The dot is only set while this list sits inside MainFragment.
        if (getParent() instanceof MainFragment) {
            ((MainFragment) getParent()).setRedPointVisible(MainFragment.SCENE_MESSAGE, hasUpdate);
        }
    }

    /**
     * Publishing, a class change, a role change or a revoked task: the feed is asked again.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Ignored before the view exists; the first load fetches the feed then.
        if (isInited()) {
            loadData(ACTION_REFRESH, 2);
        }
    }

    @Override
    public void onItemClick(Bundle bundle) {
        // The row bundle carries noticeType and noticeId, and a tap on the row or on its read tag
        // opens the same detail.
        getUIFragmentHelper().openNoticeDetail(bundle.getInt("noticeType"), bundle.getString("noticeId"));
    }

    @Override
    public void onItemLongClick(Bundle bundle, View contentView) {
        // Nothing to offer on a long press.
    }

    @Override
    public void onReadTagClick(Bundle bundle) {
        getUIFragmentHelper().openNoticeDetail(bundle.getInt("noticeType"), bundle.getString("noticeId"));
    }
}
