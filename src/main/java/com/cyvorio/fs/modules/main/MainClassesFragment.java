/*
 * Shows the class list from a single GET, kept in classes and drawn by ClassAdapter from that same
 * list object. The first load runs from onViewCreatedImpl, and pull-to-refresh and friend-data
 * changes ask again. Every result, failure or error stops the refresh spinner. Taps on a row open
 * the class message feed, the invite-member dialog or the class detail, and the title bar's right
 * button opens the join-or-create dialog with the last feed received.
 */
package com.cyvorio.fs.modules.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassInfo;
import com.cyvorio.fs.beans.HomeClassFeedInfo;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.grade.ClassAdapter;
import com.cyvorio.fs.modules.grade.ClassDetailFragment;
import com.cyvorio.fs.modules.grade.ClassMessageFeedFragment;
import com.cyvorio.fs.modules.grade.dialog.ClassInventMemberDialog;
import com.cyvorio.fs.modules.grade.dialog.JoinOrCreateClassDialog;
import com.cyvorio.fs.widgets.refreshview.PullToRefreshView;
import com.cyvorio.fs.xutils.OnlineServices;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级: the classes the user created or joined (created first), with the entry to create or
 * join a class.
 */
public class MainClassesFragment extends BaseUIFragment<UIFragmentHelper> {

    private static final int ACTION_CLASS_LIST = 1;

    private PullToRefreshView refreshView;
    private ClassAdapter adapter;
    /**
     * Shared with the adapter; onGet refills it in place so the adapter keeps seeing the same
     * list.
     */
    private List<ClassInfo> classes = new ArrayList<ClassInfo>();
    /**
     * Last result of the list request, null until the first onGet.
     */
    private HomeClassFeedInfo classFeed;

    /**
     * Each row action only opens another page or dialog for that class; none of them changes the
     * list here.
     */
    private ClassAdapter.OnItemClickListeners itemClickListener = new ClassAdapter.OnItemClickListeners() {
        @Override
        public void onClassMessageClick(ClassInfo item) {
            showFragment(ClassMessageFeedFragment.newInstance(MainClassesFragment.this, item, 2));
        }

        @Override
        public void onInventMemberClick(ClassInfo item) {
            ClassInventMemberDialog.newInstance(getActivity(), item, MainClassesFragment.this, false)
                    .show(MainClassesFragment.this);
        }

        @Override
        public void onPanelClick(ClassInfo item) {
            ClassDetailFragment.startDetail(MainClassesFragment.this, item, false);
        }
    };

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_main_classes, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("班级");
        // a main tab has no page to go back to
        getUIFragmentHelper().getBoxTitleBar().getBackBtn().setVisibility(View.GONE);
        getUIFragmentHelper().getBoxTitleBar().setRightText("加入/创建", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinOrCreateClassDialog.newInstance(getActivity(), classFeed, MainClassesFragment.this)
                        .show(MainClassesFragment.this);
            }
        });
        refreshView = (PullToRefreshView) view.findViewById(R.id.ptr_class_list);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_class_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ClassAdapter(classes, itemClickListener);
        recyclerView.setAdapter(adapter);
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull uses load type 2, while the first load at the end of this method uses 1.
                loadData(ACTION_CLASS_LIST, 2);
            }
        });
        loadData(ACTION_CLASS_LIST, 1);
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... args) {
        // The same request serves every action, and the answer is parsed into a new
        // HomeClassFeedInfo.
        return new DataAcquirer<HomeClassFeedInfo>().get(OnlineServices.getClassListUrl(), new HomeClassFeedInfo());
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... args) {
        super.onGet(action, loadType, result, args);
        // Stops the pull spinner whether this answer came from a pull or from the first load.
        refreshView.setRefreshing(false);
        classFeed = (HomeClassFeedInfo) result;
        classes.clear();
        // The rows are replaced by the feed's allClasses, in the feed's order.
        classes.addAll(classFeed.allClasses);
        adapter.notifyDataSetChanged();
        // An empty list puts up the empty view with no title and the text 还没有班级.
        if (classes.isEmpty()) {
            getEmptyView().showEmpty("", "还没有班级");
        }
    }

    @Override
    public void onFail(int action, int loadType, BaseObject result, Object... args) {
        super.onFail(action, loadType, result, args);
        // Without this, a failed pull would leave the spinner running.
        refreshView.setRefreshing(false);
    }

    @Override
    public void onError(Throwable throwable) {
        super.onError(throwable);
        refreshView.setRefreshing(false);
    }

    /**
     * A class created, joined, quit, dismissed or changed, or the user's role changed: the list is
     * asked again.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Before the view exists there is no adapter or refresh view, so an early change is
        // skipped and the first load covers it.
        if (isInited()) {
            loadData(ACTION_CLASS_LIST, 2);
        }
    }
}
