/*
 * Keeps a copy of the IM service's conversations and redraws it on each message event, on resume
 * and whenever the tab becomes visible. The listener is added when the view is built and removed
 * when it is torn down, and refreshConversations does nothing until the adapter exists. Each
 * refresh also rebuilds the unread red point from the service's total.
 */
package com.cyvorio.fs.modules.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.im.IMConversationAdapter;
import com.cyvorio.fs.services.redPoint.RedPointService;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.cyvorio.im.IMConversation;
import com.cyvorio.im.IMMessageListener;
import com.cyvorio.im.IMService;
import com.cyvorio.im.immessage.IMUIMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信: the IM conversations, newest first; a tap opens the chat. The unread total goes to the
 * IM tab as red point 201 (under node 2) with the count as its text.
 */
public class MainIMConversationFragment extends BaseUIFragment<UIFragmentHelper> {

    private static final int RED_POINT_IM_UNREAD = 201;

    /**
     * Both services are filled in by the framework from the names in their annotations.
     */
    @SystemService("service_im")
    private IMService imService;
    @SystemService("com.cyvorio.redpoint")
    private RedPointService redPointService;

    private IMConversationAdapter adapter;
    private List<IMConversation> conversations = new ArrayList<IMConversation>();

    /**
     * All three events lead to the same full reload; the message itself is not used.
     */
    private IMMessageListener messageListener = new IMMessageListener() {
        @Override
        public void onMessageReceived(IMUIMessage message) {
            refreshConversations();
        }

        @Override
        public void onRefresh() {
            refreshConversations();
        }

        @Override
        public void onDataChanged() {
            refreshConversations();
        }
    };

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_main_im_conversation, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("私信");
        // a main tab has no page to go back to
        getUIFragmentHelper().getBoxTitleBar().getBackBtn().setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_conversation_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new IMConversationAdapter(conversations);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View itemView, int position) {
                // Reads the local copy, whose positions match what the adapter shows.
                getUIFragmentHelper().openChatWithUser(conversations.get(position).getConversationId());
            }
        });
        recyclerView.setAdapter(adapter);
        // Registered only after the adapter exists; onDestroyViewImpl removes it again.
        imService.getMessageObserver().addListener(messageListener);
        refreshConversations();
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // isInited keeps a visibility change that comes before the view is built from reloading.
        if (visible && isInited()) {
            refreshConversations();
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        refreshConversations();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        imService.getMessageObserver().removeListener(messageListener);
    }

    private void refreshConversations() {
        // Listener or lifecycle calls can arrive before the view is built; there is nothing to
        // fill yet.
        if (adapter == null) {
            return;
        }
        List<IMConversation> all = imService.getConversations();
        conversations.clear();
        // Holds the service list's lock while copying, so code that changes the list under the
        // same lock cannot do so mid-copy.
        synchronized (all) {
            conversations.addAll(all);
        }
        adapter.notifyDataSetChanged();
        if (conversations.isEmpty()) {
            getEmptyView().showEmpty("", "还没有私信");
        } else {
            showContent();
        }

        int unread = imService.getUnreadTotal();
        // The node is always removed first so its text is replaced: with 3 unread it comes back
        // reading "3", and with 0 it stays removed and the dot goes.
        redPointService.removeNode(RED_POINT_IM_UNREAD);
        if (unread > 0) {
            redPointService.addNodeWithText(RED_POINT_IM_UNREAD, String.valueOf(unread), 2);
        }
    }
}
