/*
 * Flattens GroupItems into adapter positions without storing a flat index: every count, view-type
 * lookup and bind walks the groups from the start, and each group's expanded flag, kept on the
 * GroupItem itself, decides how many rows it takes. Subclasses supply the views, the holder and
 * the binding. This class attaches the row listeners on each bind and, on a group tap, toggles the
 * group and notifies only the inserted or removed child range.
 */
package com.cyvorio.fs.widgets.expandableRecyclerView.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.fs.widgets.expandableRecyclerView.bean.GroupItem;
import com.cyvorio.fs.widgets.expandableRecyclerView.holder.BaseViewHolder;
import com.cyvorio.fs.widgets.expandableRecyclerView.listener.OnRecyclerViewListener;

import java.util.List;

/**
 * A two-level list over GroupItems: each group is a row (view type 2), followed by a row for each of
 * its children (view type 1) while it is expanded. A tap on a group row is reported, then expands or
 * collapses the group when the adapter is expandable; taps and long taps on the rows' containers
 * are reported with the group index, the child index and the row's flat position.
 */
public abstract class ExpandableRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int TYPE_CHILD = 1;
    private static final int TYPE_GROUP = 2;

    private final Context context;
    /**
     * The caller's list, kept by reference; its elements must be GroupItems because the loops cast
     * them, and a null list fails in getItemCount.
     */
    private List<GroupItem> groups;
    private OnRecyclerViewListener.OnItemClickListener itemClickListener;
    private OnRecyclerViewListener.OnItemLongClickListener itemLongClickListener;

    public ExpandableRecyclerViewAdapter(Context context, List groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setData(List groups) {
        this.groups = groups;
        // A new list can change every row count, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnRecyclerViewListener.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnRecyclerViewListener.OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public abstract View createGroupView(ViewGroup parent);

    public abstract View createChildView(ViewGroup parent);

    public abstract boolean isExpandable();

    public abstract BaseViewHolder createHolder(Context context, View itemView, int viewType);

    public abstract void bindGroup(BaseViewHolder holder, int groupPosition, int viewType, Object data);

    public abstract void bindChild(BaseViewHolder holder, int groupPosition, int childPosition, int viewType, Object data);

    @Override
    public int getItemCount() {
        // Example: group A expanded with 2 children and group B collapsed with 3 give 1+2 + 1+0 =
        // 4 rows.
        int count = 0;
        for (GroupItem group : groups) {
            count += 1 + shownChildren(group);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = viewType == TYPE_GROUP ? createGroupView(parent) : createChildView(parent);
        // The holder made here must expose groupContainer or childContainer for its view type,
        // because onBindViewHolder attaches the tap listeners there.
        return createHolder(context, itemView, viewType);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        int[] place = locate(position);
        GroupItem group = groups.get(place[0]);
        View row;
        if (place[1] < 0) {
            bindGroup(holder, place[0], TYPE_GROUP, group.getGroupData());
            row = holder.groupContainer;
        } else {
            bindChild(holder, place[0], place[1], TYPE_CHILD, group.getChildItems().get(place[1]));
            row = holder.childContainer;
        }
        // The listeners read getAdapterPosition at tap time, not the position bound here, so rows
        // shifted by an expand or collapse since this bind still map to the right item.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClick(holder.getAdapterPosition(), v);
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onRowLongClick(holder.getAdapterPosition(), v);
            }
        });
    }

    private void onRowClick(int position, View view) {
        // NO_POSITION comes from a holder no longer in the adapter's data, such as a row being
        // removed; the tap is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int[] place = locate(position);
        // Child rows are only reported and never change expansion.
        if (place[1] >= 0) {
            if (itemClickListener != null) {
                itemClickListener.onChildItemClick(place[0], place[1], position, view);
            }
            return;
        }
        if (itemClickListener != null) {
            // The group listener runs before the toggle, so it still sees the state from before
            // the tap.
            itemClickListener.onGroupItemClick(place[0], position, view);
        }
        GroupItem group = groups.get(place[0]);
        // Non-expandable adapters and groups without children only report the tap.
        if (isExpandable() && group.hasChildren()) {
            group.toggleExpanded();
            if (group.isExpanded()) {
                // The children sit directly after their group: a group at flat position 3 with 2
                // children inserts or removes positions 4 and 5, so RecyclerView animates just
                // those rows.
                notifyItemRangeInserted(position + 1, group.getChildItems().size());
            } else {
                notifyItemRangeRemoved(position + 1, group.getChildItems().size());
            }
        }
    }

    private boolean onRowLongClick(int position, View view) {
        // Returning false leaves the long press unconsumed, so the view's normal long-click
        // handling goes on.
        if (itemLongClickListener == null || position == RecyclerView.NO_POSITION) {
            return false;
        }
        int[] place = locate(position);
        if (place[1] < 0) {
            itemLongClickListener.onGroupItemLongClick(place[0], position, view);
        } else {
            itemLongClickListener.onChildItemLongClick(place[0], place[1], position, view);
        }
        return true;
    }

    private static int shownChildren(GroupItem group) {
        // A group adds child rows only while it is expanded and has children.
        return group.isExpanded() && group.hasChildren() ? group.getChildItems().size() : 0;
    }

    /**
     * The group index and the child index of a flat position; the child index is -1 on a group's
     * own row.
     */
    private int[] locate(int position) {
        // Takes off each group's own row and its shown children until the position falls inside a
        // group. Example: A expanded with 2 children, then B; position 2 stops in A with child
        // index 1, while position 3 drops to 0 at B and returns {1, -1}.
        for (int group = 0; group < groups.size(); group++) {
            if (position == 0) {
                return new int[]{group, -1};
            }
            int children = shownChildren(groups.get(group));
            if (position <= children) {
                return new int[]{group, position - 1};
            }
            position -= 1 + children;
        }
        // Reached only for a position at or past getItemCount.
        throw new IndexOutOfBoundsException("No row at this position");
    }
}
