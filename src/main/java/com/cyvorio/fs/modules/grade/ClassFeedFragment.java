/*
 * Lists the user's classes as cards on a page embedded in its parent, with no slide-back and no
 * open animation. createInstance packs the class list and a flag into the arguments.
 * onViewCreatedImpl reads them and feeds the list to a ClassAdapter; when the list is empty, it
 * shows an empty view whose layout depends on the flag. The adapter's taps are routed by
 * itemClickListener to the message feed, the invite dialog or the class detail page.
 */
package com.cyvorio.fs.modules.grade;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassInfo;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.grade.dialog.ClassInventMemberDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页班级动态
 */
public class ClassFeedFragment extends BaseUIFragment<UIFragmentHelper> {

    private List<ClassInfo> classList;
    private RecyclerView recyclerView;
    private ClassAdapter adapter;
    private boolean isCreateMode;

    /**
     * Each tap opens a new page or dialog over this fragment for the tapped class.
     */
    private ClassAdapter.OnItemClickListeners itemClickListener = new ClassAdapter.OnItemClickListeners() {
        @Override
        public void onClassMessageClick(ClassInfo item) {
            ClassMessageFeedFragment classMessageFeedFragment = ClassMessageFeedFragment.newInstance(ClassFeedFragment.this, item, 2);
            showFragment(classMessageFeedFragment);
        }

        @Override
        public void onInventMemberClick(ClassInfo info) {
            // Passes false for the same new-class flag that ClassDetailFragment reads from its
            // arguments.
            ClassInventMemberDialog.newInstance(getActivity(), info, ClassFeedFragment.this, false).show(ClassFeedFragment.this);
        }

        @Override
        public void onPanelClick(ClassInfo item) {
            // false means the detail page does not open the invite dialog on its own.
            ClassDetailFragment.startDetail(ClassFeedFragment.this, item, false);
        }
    };

    /**
     * infoList must be non-null, since onViewCreatedImpl calls size() on it. unCheckCreate is
     * stored as "isCreate" and only picks the empty layout.
     */
    public static ClassFeedFragment createInstance(BaseUIFragment fragment, ArrayList<ClassInfo> infoList, boolean unCheckCreate) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("class_info", infoList);
        bundle.putBoolean("isCreate",unCheckCreate);
        ClassFeedFragment classFeedFragment = newFragment(fragment.getActivity(), ClassFeedFragment.class);
        classFeedFragment.setParent(fragment.getActivity(), fragment);
        classFeedFragment.setArguments(bundle);
        classFeedFragment.setAnimationType(AnimType.ANIM_NONE);
        return classFeedFragment;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_home_class_temp2, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        classList = (ArrayList<ClassInfo>) getArguments().getSerializable("class_info");
        isCreateMode = getArguments().getBoolean("isCreate");
        recyclerView = (RecyclerView) view.findViewById(R.id.inner_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ClassAdapter(classList, itemClickListener);
        recyclerView.setAdapter(adapter);
        // The empty view depends only on the list given at creation: the flag picks
        // layout_home_class_empty_create when true, otherwise layout_home_class_empty_join.
        if(classList.size()==0){
            if(isCreateMode){
                adapter.setEmptyView(View.inflate(getActivity(), R.layout.layout_home_class_empty_create, null));
            }else{
                adapter.setEmptyView(View.inflate(getActivity(), R.layout.layout_home_class_empty_join, null));
            }
        }
    }

}
