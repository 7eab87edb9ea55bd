/*
 * Shows a replaceable list of fragments in a ViewPager; ids and positions come from the fragment
 * objects themselves, so a swapped list is picked up.
 */
package com.solsabex.framework.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter over a list of fragments.
 */
public class SimplePagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private List<T> items = new ArrayList<T>();

    public SimplePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setItems(List<T> items) {
        // Null becomes an empty list; a non-null list is kept by reference, not copied.
        this.items = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the fragment's identity, so a different fragment at the same position gets a
        // new tag instead of reusing the one cached for that position.
        return System.identityHashCode(items.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        int index = items.indexOf(object);
        // Fragments no longer in the list report POSITION_NONE, so the pager drops them on
        // notifyDataSetChanged.
        return index >= 0 ? index : POSITION_NONE;
    }
}
