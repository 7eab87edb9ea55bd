/*
 * Shows a class's notice list in pages and loads more when the list is scrolled to the bottom.
 * newInstance packs the ClassInfo and the list type into arguments; onCreateImpl reads the type
 * and builds the adapter over the messages list; onViewCreatedImpl reads the ClassInfo, wires the
 * list, footer, empty view, item clicks and paging, then asks for the first page. onProcess
 * fetches request 0 (first page, key "0") or request 1 (next page, key from its arguments plus
 * lastMessageTime). onGet writes the result into messages and updates lastMessageTime,
 * lastMessageKey, reachedEnd and the footer text. reachedEnd is the flag that lets or stops the
 * scroll listener asking for the next page.
 */
package com.cyvorio.fs.modules.grade;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassInfo;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.messages.beans.MessageBodyBean;
import com.cyvorio.fs.modules.messages.beans.OnlineMessageMoreInfo;
import com.cyvorio.fs.modules.messages.beans.OnlineMessageRefreshInfo;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ClassMessageFeedFragment extends BaseUIFragment<UIFragmentHelper> {
    @AttachViewId(R.id.iv_public)
    private ImageView publicImageView;
    @AttachViewId(R.id.recyclerView)
    private RecyclerView recyclerView;

    private ClassMessageFeedAdapter adapter;

    private ClassInfo classInfo;
    private View footerView;
    private TextView footerDesc;
    private View emptyView;
    private TextView emptyDesc;

    /**
     * Defaults to 1. A value of 2 gives a titled, slideable screen and can show the publish
     * button; any other value uses title style 1.
     */
    private int messageType = 1;

    /**
     * The argument keys written here must match those read in onCreateImpl and onViewCreatedImpl;
     * the new fragment gets the given fragment as its parent and no transition animation.
     */
    public static ClassMessageFeedFragment newInstance(BaseUIFragment fragment,
                                                       ClassInfo classInfo, int type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("class_detail_info", classInfo);
        bundle.putInt("class_message_info", type);
        ClassMessageFeedFragment classMessageFeedFragment = BaseUIFragment.newFragment(
                fragment.getActivity(), ClassMessageFeedFragment.class);
        classMessageFeedFragment.setParent(fragment.getActivity(), fragment);
        classMessageFeedFragment.setArguments(bundle);
        classMessageFeedFragment.setAnimationType(AnimType.ANIM_NONE);
        return classMessageFeedFragment;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Read in onCreateImpl, before the view exists, so onViewCreatedImpl can branch on it; 1
        // is used when the argument is missing.
        messageType = getArguments().getInt("class_message_info", 1);
        // The adapter is given the same messages list that onGet later changes in place, which is
        // why onGet only calls notifyDataSetChanged.
        adapter = new ClassMessageFeedAdapter(this, messages);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_home_class_message_feed, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // onProcess reads classInfo.classId, so no request may start before this line; the first
        // loadData call comes at the end of this method.
        classInfo = (ClassInfo) getArguments().getSerializable("class_detail_info");
        if (messageType == 2) {
            getTitleBar().setTitle("班级通知");
            setSlideable(true);
        } else {
            setTitleStyle(1);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        footerView = View.inflate(getContext(), R.layout.layout_main_footer, null);
        footerDesc = (TextView) footerView.findViewById(R.id.tv_footer_desc);
        // The footer is attached once; onGet later only changes footerDesc's text.
        adapter.setFooterView(footerView);

        emptyView = View.inflate(getContext(), R.layout.layout_message_empty, null);
        emptyDesc = (TextView) emptyView.findViewById(R.id.tv_empty_desc);
        // The empty-list text depends on isUserTypeOne.
        if (Utils.isUserTypeOne()) {
            emptyDesc.setText("新的学习消息正在赶来的路上\n敬情期待～");
        } else {
            emptyDesc.setText("老师还没发布内容哦\n请耐心等待吧～");
        }
        adapter.setEmptyView(emptyView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The click position is used directly as an index into messages, the list the
                // adapter shows.
                MessageBodyBean getModel = messages.get(position);
                getUIFragmentHelper().openNoticeDetail(getModel.noticeType, getModel.id);
            }
        });

        // 滑到底部时加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires on every scroll event while the list is at the bottom. reachedEnd is set
                // before the request, so it is issued once and the reply decides further paging.
                if (!ClassMessageFeedFragment.this.recyclerView.canScrollVertically(1)) {
                    if (!reachedEnd) {
                        reachedEnd = true;
                        loadData(1, 2, lastMessageKey);
                    }
                }
            }
        });
        // The publish button shows only when messageType is 2 and isUserTypeOne is true; in every
        // other case it is hidden.
        if (messageType == 2 && Utils.isUserTypeOne()) {
            publicImageView.setVisibility(View.VISIBLE);
            publicImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {VdsAgent.onClick(this, view);
                    getUIFragmentHelper().showCreateNoticeEntryDialog();
                }
            });
        } else {
            publicImageView.setVisibility(View.GONE);
        }
        // Starts the first-page request (requestId 0); its answer sets reachedEnd and so turns
        // paging on or off.
        loadData(0, 2);
    }

    /**
     * Shared with the adapter and starts empty, so the empty view shows until the first page
     * arrives.
     */
    private List<MessageBodyBean> messages = new ArrayList<>(0);
    // No further page is asked for before the first page has come; its answer sets this.
    private boolean reachedEnd = true;

    @Override
    public void onPreAction(int requestId, int loadType) {
    }

    /**
     * Holds the createTime of the last loaded message. It is passed to
     * OnlineMessageMoreInfo on the next page request.
     */
    private long lastMessageTime = 0;
    /**
     * The id of the last loaded message; the scroll listener sends it as the key for the next
     * page, and it stays empty until a non-empty page arrives.
     */
    private String lastMessageKey = "";

    // requestId: 0 刷新, 1 加载更多
    @Override
    public BaseObject onProcess(int requestId, int loadType, Object... objects) {
        String url = null;
        DataAcquirer dataAcquirer = new DataAcquirer();
        // Requests other than 0 and 1 return null.
        if (0 == requestId) {
            // The first page always asks with the key "0", whatever was loaded before.
            url = OnlineServices.getClassNoticeListUrl("0", classInfo.classId + "");
            return dataAcquirer.get(url, new OnlineMessageRefreshInfo());
        } else if (1 == requestId) {
            // The next-page key comes from objects[0], which is why the scroll listener passes
            // lastMessageKey to loadData.
            url = OnlineServices.getClassNoticeListUrl((String) objects[0], classInfo.classId + "");
            return dataAcquirer.get(url, new OnlineMessageMoreInfo(lastMessageTime));
        }
        return null;
    }

    @Override
    public void onGet(int requestId, int loadType, BaseObject baseObject, Object... objects) {
        super.onGet(requestId, loadType, baseObject, objects);
        switch (requestId) {
            case 1:
                OnlineMessageMoreInfo onlineMessageMoreInfo = (OnlineMessageMoreInfo) baseObject;
                // A page shorter than 20 ends paging: 20 items keep reachedEnd false, and 12 items
                // set it true with the end-of-list footer.
                if (onlineMessageMoreInfo.messages.size() < 20) {
                    footerDesc.setText("-已经到底啦-");
                    reachedEnd = true;
                } else {
                    footerDesc.setText("拼命加载中...");
                    reachedEnd = false;
                }
                // New pages are appended, so messages keeps the order in which pages arrived.
                messages.addAll(onlineMessageMoreInfo.messages);

                // The guard avoids reading index -1 when the list is still empty; otherwise the
                // cursor moves to the last item.
                if (messages.size() > 0) {
                    lastMessageTime = messages.get(messages.size() - 1).createTime;
                    lastMessageKey = messages.get(messages.size() - 1).id;
                }
                adapter.notifyDataSetChanged();
                break;
            case 0:
                OnlineMessageRefreshInfo onlineMessageInfo = (OnlineMessageRefreshInfo) baseObject;
                // A refresh replaces the whole list rather than appending to it.
                messages.clear();
                messages.addAll(onlineMessageInfo.messages);

                adapter.notifyDataSetChanged();

                if (messages.size() > 0) {
                    lastMessageTime = messages.get(messages.size() - 1).createTime;
                    lastMessageKey = messages.get(messages.size() - 1).id;
                }
                // Exactly 20 items leave paging on. From 5 to 19 items show the end footer; 0 to 4
                // items leave the footer blank. For example, 3 messages end paging with an empty
                // footer.
                if (onlineMessageInfo.messages.size() == 20) {
                    reachedEnd = false;
                    footerDesc.setText("拼命加载中...");
                } else if (onlineMessageInfo.messages.size() > 4) {
                    reachedEnd = true;
                    footerDesc.setText("-已经到底啦-");
                } else {
                    reachedEnd = true;
                    footerDesc.setText("");
                }
                break;
        }
    }

    @Override
    public void onFail(int requestId, int loadType, BaseObject baseObject, Object... objects) {
        super.onFail(requestId, loadType, baseObject, objects);
        // A further page that failed is asked for again on the next scroll to the bottom.
        if (requestId == 1) {
            // Clearing the flag lets the next scroll to the bottom send the failed next-page
            // request again.
            reachedEnd = false;
        }
    }

}
