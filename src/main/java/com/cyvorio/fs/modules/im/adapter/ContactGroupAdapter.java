/*
 * Feeds an expandable RecyclerView with contact groups and the contacts inside them. The base
 * adapter asks for group and child views, which come from two layouts, and wraps both in the same
 * ContactGroupViewHolder. It then calls bindGroup or bindChild, which cast the data to
 * OnlineContact types and fill in names and images. A local copy of the group list is kept so
 * group rows can check whether they have children.
 */
package com.cyvorio.fs.modules.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.bean.OnlineContact;
import com.cyvorio.fs.modules.im.holder.ContactGroupViewHolder;
import com.cyvorio.fs.widgets.expandableRecyclerView.adapter.ExpandableRecyclerViewAdapter;
import com.cyvorio.fs.widgets.expandableRecyclerView.bean.GroupItem;
import com.cyvorio.fs.widgets.expandableRecyclerView.holder.BaseViewHolder;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;

import java.util.List;

public class ContactGroupAdapter extends ExpandableRecyclerViewAdapter {

    /**
     * Same list that was given to the base adapter; setData replaces both together so the child
     * check in bindContactGroup reads current data.
     */
    private List<GroupItem> groups;

    private Context context;

    private LayoutInflater inflater;

    public ContactGroupAdapter(Context context, List groups) {
        super(context, groups);
        this.groups = groups;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public void setData(List groups) {
        super.setData(groups);
        this.groups = groups;
    }

    @Override
    public View createGroupView(ViewGroup parent) {
        return inflater.inflate(R.layout.layout_contact_group, parent, false);
    }

    @Override
    public View createChildView(ViewGroup parent) {
        return inflater.inflate(R.layout.layout_contact_item, parent, false);
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    public ContactGroupViewHolder createContactGroupViewHolder(Context context, View view, int viewType) {
        return new ContactGroupViewHolder(context, view, viewType);
    }

    @Override
    public void bindGroup(BaseViewHolder groupViewHolder, int position, int viewType, Object data) {
        bindContactGroup((ContactGroupViewHolder) groupViewHolder, position, viewType, (OnlineContact.ContactGroup) data);
    }

    /**
     * Group and child rows share one holder type, which the casts in bindGroup and bindChild rely
     * on.
     */
    @Override
    public BaseViewHolder createHolder(Context context, View itemView, int viewType) {
        return createContactGroupViewHolder(context, itemView, viewType);
    }

    @Override
    public void bindChild(BaseViewHolder holder, int groupPosition, int childPosition, int viewType, Object data) {
        bindContact((ContactGroupViewHolder) holder, groupPosition, childPosition, viewType, (OnlineContact.Contact) data);
    }

    /**
     * The arrow shows, turned 90 degrees, only when the group at index group has a non-null,
     * non-empty child list; otherwise it is removed from layout. The group image falls back to
     * icon_class_default.
     */
    public void bindContactGroup(ContactGroupViewHolder viewHolder, int group, int groupPosition, OnlineContact.ContactGroup contactGroup) {
        if (groups.get(group).getChildItems() != null && groups.get(group).getChildItems().size() > 0) {
            viewHolder.arrowView.setRotation(90.0f);
            viewHolder.arrowView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.arrowView.setVisibility(View.GONE);
        }
        viewHolder.nameView.setText(contactGroup.className);
        ImageFetcher.getInstance().loadImage(contactGroup.signUrl, viewHolder.headView, R.drawable.icon_class_default);
    }

    public void bindContact(ContactGroupViewHolder viewHolder, int group,
                            int groupPosition, int childPosition, OnlineContact.Contact contact) {
        viewHolder.nameView.setText(contact.userName);
        // The rest status view is hidden only when restStatus equals 3 and shown for every other
        // value.
        viewHolder.restStatusView.setVisibility(contact.restStatus == 3 ? View.GONE : View.VISIBLE);
        // The contact avatar loads through a RoundedBitmapDisplayer given two 15dp sizes, with
        // icon_class_default as the fallback.
        ImageFetcher.getInstance().loadImage(contact.headUrl,
                new RoundedBitmapDisplayer(viewHolder.headView, UIUtils.dip2px(15.0f),
                        UIUtils.dip2px(15.0f), 0, 1.0f), R.drawable.icon_class_default);
    }

}
