/*
 * Lists the user's contacts in expandable groups and opens a chat when a contact is picked.
 * onCreateImpl builds the vertical layout manager. onViewCreatedImpl attaches that manager, the
 * decoration and a ContactGroupAdapter to the RecyclerView. onGet turns the
 * /xuser/info/choice-contacts response into GroupItem entries. groupItems is the one list shared
 * with the adapter, and the click listener indexes into it with positions the adapter reports, so
 * the two must stay in step.
 */
package com.cyvorio.fs.modules.im;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.bean.OnlineContact;
import com.cyvorio.fs.modules.im.adapter.ContactDecoration;
import com.cyvorio.fs.modules.im.adapter.ContactGroupAdapter;
import com.cyvorio.fs.widgets.expandableRecyclerView.bean.GroupItem;
import com.cyvorio.fs.widgets.expandableRecyclerView.listener.OnRecyclerViewListener;
import com.cyvorio.fs.xutils.OnlineServices;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseUIFragment<UIFragmentHelper> {

    private RecyclerView recyclerView;
    private ContactGroupAdapter groupAdapter; //适配器
    private OnlineContact contactData;
    private LinearLayoutManager layoutManager;


    /**
     * Shared with the adapter by reference and handed to it again after loading. onGet appends to
     * it and never clears it.
     */
    private List<GroupItem> groupItems = new ArrayList<>(); //分组

    /**
     * Both long-click callbacks are empty, so a long press does nothing.
     */
    private OnRecyclerViewListener.OnItemLongClickListener itemLongClickListener = new OnRecyclerViewListener.OnItemLongClickListener() {
        @Override
        public void onGroupItemLongClick(int position, int groupPosition, View view) {
        }

        @Override
        public void onChildItemLongClick(int position, int groupPosition, int childPosition, View view) {
        }
    };

    private OnRecyclerViewListener.OnItemClickListener itemClickListener = new OnRecyclerViewListener.OnItemClickListener() {
        @Override
        public void onChildItemClick(int groupPosition, int childPosition, int position, View view) {
            // groupPosition and childPosition index straight into groupItems. The child must
            // therefore be the OnlineContact.Contact that onGet placed there as a group member.
            OnlineContact.Contact contact = (OnlineContact.Contact) groupItems.get(groupPosition).getChildItems().get(childPosition);
            getUIFragmentHelper().openChatWithUser(contact.easemobUsername);
            // Closes the contact picker once the chat has been opened.
            finish();
        }

        @Override
        public void onGroupItemClick(int groupPosition, int position, View view) {
            OnlineContact.ContactGroup group = (OnlineContact.ContactGroup) groupItems.get(groupPosition).getGroupData();
            // The arrow follows the expansion state the GroupItem reports: 90 degrees when the
            // group is expanded, 270 otherwise.
            if (groupItems.get(groupPosition).isExpanded()) {
                ((ImageView) view.findViewById(R.id.iv_arrow)).setRotation(90f);
            } else {
                ((ImageView) view.findViewById(R.id.iv_arrow)).setRotation(270f);
            }
        }
    };

    /**
     * 初始化界面
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Created before the view exists and attached to the RecyclerView in onViewCreatedImpl.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_contact_list, null);
    }


    /**
     * 初始UI事件
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("选择联系人");

        //控件创建
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ContactDecoration());

        //适配器创建绑定
        groupAdapter = new ContactGroupAdapter(getActivity(), groupItems);
        groupAdapter.setOnItemClickListener(itemClickListener);
        groupAdapter.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.setAdapter(groupAdapter);
        groupAdapter.notifyDataSetChanged();

        // The list is handed to the adapter again right after the load starts, and once more in
        // onGet.
        loadDefaultData(1);
        groupAdapter.setData(groupItems);
    }

    @Override
    public BaseObject onProcess(int action, int pageNo, Object... params) {
        // The request has no query parameters, so an empty pair array is passed.
        String url = OnlineServices.getUrlWithParams("/xuser/info/choice-contacts",
                new KeyValuePair[0]);
        DataAcquirer<OnlineContact> dataAcquirer = new DataAcquirer<>();
        return dataAcquirer.get(url, new OnlineContact());
    }

    @Override
    public void onGet(int action, int pageNo, BaseObject result, Object... params) {
        super.onGet(action, pageNo, result, params);
        contactData = (OnlineContact) result;

        // Each server group becomes one collapsed GroupItem whose children are that group's
        // members. A response with no groups adds nothing.
        for (int i = 0; i < contactData.groups.size(); i++) {
            GroupItem groupItem = new GroupItem<>(contactData.groups.get(i), contactData.groups.get(i).members, false);
            groupItems.add(groupItem);
        }
        // Sets the same list again so the adapter picks up the groups just appended.
        groupAdapter.setData(groupItems);
    }

}
