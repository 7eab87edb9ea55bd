/*
 * Feeds an A–Z ListView and drives its pinned header. Every element of items is one row, header or
 * not, and sections holds the positions of the header rows. getView, getItemViewType and isEnabled
 * all consult sections to pick a row's layout, its view type and whether it can be tapped. While
 * the list scrolls, onScroll finds the nearest header row at or above the first visible row and
 * passes its name to PinnedHeaderListView.configureHeaderView, together with whether the next row
 * starts a new section.
 */
package com.cyvorio.fs.widgets.pinned;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.PinyinIndexModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an A–Z list: section header rows (at the positions in sections) and item rows. As the
 * list's scroll listener it keeps the pinned header on the first visible row's section.
 */
public class PinnedHeaderAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private final LayoutInflater inflater;
    private final List<PinyinIndexModel> items;
    /**
     * Positions in items that are header rows. onScroll takes the first match found from the end,
     * which is the nearest header above only when these positions are in ascending order.
     */
    private final ArrayList<Integer> sections;

    public PinnedHeaderAdapter(Context context, List<PinyinIndexModel> items, ArrayList<Integer> sections) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.sections = sections;
    }

    private boolean isSection(int position) {
        return sections.contains(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep a recycled convertView the same kind as the row it is reused for, so
        // getView inflates only when convertView is null.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSection(position) ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSection(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Both row layouts need a TextView as their root view, because the row is cast to
            // TextView to set its text.
            convertView = inflater.inflate(isSection(position) ? R.layout.dialog_choose_school_section_row_view
                    : R.layout.dialog_choose_school_item, parent, false);
        }
        ((TextView) convertView).setText(items.get(position).getName());
        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // There is nothing to pin when the list is some other kind of view, when it is empty, or
        // when the first visible row lies past the data.
        if (!(view instanceof PinnedHeaderListView) || items.isEmpty() || firstVisibleItem >= items.size()) {
            return;
        }
        String title = null;
        // Example: sections [0, 5, 9] with first visible row 7 gives row 5's name. If no header is
        // at or above the first row, title stays null and the list hides its pinned header.
        for (int i = sections.size() - 1; i >= 0; i--) {
            if (sections.get(i) <= firstVisibleItem) {
                title = items.get(sections.get(i)).getName();
                break;
            }
        }
        ((PinnedHeaderListView) view).configureHeaderView(title, isSection(firstVisibleItem + 1));
    }
}
