/*
 * Feeds a ViewPager from a list of fragments that can be replaced. setFragments removes the old
 * fragments from the FragmentManager, swaps in the new list and forces every page to be rebuilt.
 * getItem returns null for positions past the end of the list, and getCount follows the list size.
 */
package com.cyvorio.fs.modules.grade.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends FragmentStatePagerAdapter {
    private List<BaseUIFragment> fragments = new ArrayList<>();

    private FragmentManager fragmentManager;

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public ItemAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    public void setFragments(List<BaseUIFragment> list) {
        if (this.fragments != null) {
            // The old fragments are removed and the pending transactions run at once. This takes
            // them out of the manager before the list changes, so the rebuild started below does
            // not find them still attached.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (BaseUIFragment f : fragments) {
                ft.remove(f);
            }
            ft.commit();
            fragmentManager.executePendingTransactions();
        }
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list do not affect the pager.
        this.fragments.clear();
        this.fragments.addAll(list);
        notifyDataSetChanged();
    }

    public BaseSubFragment getFragment(int position) {
        if (fragments == null || fragments.size() == 0) {
            return null;
        }
        if (position >= fragments.size())
            return null;
        // Entries must be BaseSubFragment instances; the cast fails for any other BaseUIFragment
        // type.
        return (BaseSubFragment) fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes the pager drop and recreate all pages after
        // notifyDataSetChanged, and setFragments depends on this. For example, after a
        // three-fragment list is swapped for another, the old pages would otherwise stay on
        // screen.
        return POSITION_NONE;  //这个方法用来告诉viewPager有视图要被刷新了
    }


}
