/*
 * Pages through a list of images with a ViewPager, one PicPreviewFragment per path, starting at a
 * chosen index. The path_list and path_def_position arguments are read in onCreateImpl.
 * onViewCreatedImpl builds every page up front and hands them to a FragmentPagerAdapter on the
 * child fragment manager.
 */
package com.cyvorio.fs.modules.messages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;

import java.util.ArrayList;

/**
 * 图片切换预览
 */
public class PicPreviewListFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.pager)
    private ViewPager viewPager;

    private ArrayList<String> paths;
    /**
     * Stays 0 when there are no arguments; getInt also yields 0 when the key is absent.
     */
    private int defaultPosition = 0;
    private FragmentPagerAdapter adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(false);

        Bundle args = getArguments();
        if (args != null) {
            paths = args.getStringArrayList("path_list");
            defaultPosition = args.getInt("path_def_position");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_pic_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // A null or empty list closes the fragment at once, before any pager setup.
        if (paths == null || paths.size() <= 0) {
            finish();
            return;
        }
        final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        for (int i = 0; i < paths.size(); i++) {
            // Each page gets this fragment as its parent, so a tap on its image finishes the whole
            // list. Only path is passed, so isNative stays false and each path is loaded as given.
            PicPreviewFragment fragment = BaseUIFragment.newFragment(getActivity(),PicPreviewFragment.class);
            fragment.setParent(getActivity(), this);
            Bundle args = new Bundle();
            args.putString("path", paths.get(i));
            fragment.setArguments(args);
            fragments.add(fragment);
        }

        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // Counts from paths, which matches the fragments list built from it.
                return paths.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(defaultPosition);
    }
}
