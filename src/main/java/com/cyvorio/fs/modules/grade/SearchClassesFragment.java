/*
 * Lets the user search their own classes by text. open passes a HomeClassFeedInfo in the arguments
 * under "search_key"; setupViews merges its lists into this fragment's feedInfo, builds a
 * ClassAdapter over displayedClasses and watches the search field. With empty input,
 * showAllClasses lists created classes and then joined ones; otherwise filterClasses lists the
 * matching ones. Both refill displayedClasses in place and label the first item of each group
 * through extraInfo. Item clicks hide the keyboard and then open the class feed, the invite dialog
 * or the class detail.
 */
package com.cyvorio.fs.modules.grade;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassInfo;
import com.cyvorio.fs.beans.HomeClassFeedInfo;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.grade.dialog.ClassInventMemberDialog;
import com.cyvorio.fs.xutils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索班级
 */

public class SearchClassesFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.rv_feed_class)
    private RecyclerView classList;

    @AttachViewId(R.id.et_search)
    private EditText searchInput;

    @AttachViewId(R.id.tv_cancel)
    private View cancelButton;

    /**
     * The fragment's own copy of the class lists, filled by mergeFeedInfo. Both listing methods
     * read from it and write extraInfo labels onto its items.
     */
    private HomeClassFeedInfo feedInfo = new HomeClassFeedInfo();

    private ClassAdapter adapter;

    /**
     * This is the same list object handed to the adapter, so it is cleared and refilled in place,
     * never replaced, and each refill ends with notifyDataSetChanged.
     */
    private List<ClassInfo> displayedClasses = new ArrayList<ClassInfo>();

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_search_class, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // setupViews must run first: it fills feedInfo and creates the adapter that showAllClasses
        // notifies.
        setupViews();
        showAllClasses();
    }

    public static void open(BaseUIFragment fragment, HomeClassFeedInfo feedInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("search_key", feedInfo);
        SearchClassesFragment searchClassFragment = newFragment(fragment.getActivity(),
                SearchClassesFragment.class);
        searchClassFragment.setArguments(bundle);
        fragment.showFragment(searchClassFragment);
    }

    private void setupViews() {
        // The hint depends on the logged-in user's userType; 1 gets the wording that also covers
        // classes the user created.
        if (Utils.getLoginUser().userType == 1) {
            searchInput.setHint("搜索自己创建/加入的班级");
        } else {
            searchInput.setHint("搜索自己加入的班级");
        }
        mergeFeedInfo((HomeClassFeedInfo) getArguments().getSerializable("search_key"));
        adapter = new ClassAdapter(displayedClasses, itemClickListener);
        adapter.setEmptyView(View.inflate(getActivity(), R.layout.layout_search_class_empty, null));
        classList.setLayoutManager(new LinearLayoutManager(getActivity()));
        classList.setAdapter(adapter);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change re-runs the search over the full lists. Clearing the field brings
                // back the grouped full listing instead of an empty result.
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                    filterClasses(searchInput.getText().toString());
                } else {
                    showAllClasses();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

    private void showAllClasses() {
        // Labels are cleared on every item before the first item of each group gets its label,
        // since filterClasses may have labelled a later item.
        displayedClasses.clear();
        if (feedInfo != null) {
            if (feedInfo.createdClasses != null && feedInfo.createdClasses.size() > 0) {
                for (ClassInfo clsInfo : feedInfo.createdClasses) {
                    clsInfo.extraInfo = null;
                }
                feedInfo.createdClasses.get(0).extraInfo = "我创建的";
            }
            if (feedInfo.joinedClasses != null && feedInfo.joinedClasses.size() > 0) {
                for (ClassInfo clsInfo : feedInfo.joinedClasses) {
                    clsInfo.extraInfo = null;
                }
                feedInfo.joinedClasses.get(0).extraInfo = "我加入的";
            }
            // Created classes come before joined ones, so each label sits on the first row of its
            // group.
            displayedClasses.addAll(feedInfo.createdClasses);
            displayedClasses.addAll(feedInfo.joinedClasses);
            adapter.notifyDataSetChanged();
        }
    }

    private void filterClasses(String key) {
        // needCreate records whether the current group's label is still unused; it is reset before
        // the joined group.
        boolean needCreate = true;
        displayedClasses.clear();
        if (!TextUtils.isEmpty(key) && feedInfo.createdClasses != null) {
            for (int i = 0; i < feedInfo.createdClasses.size(); i++) {
                ClassInfo classInfo = feedInfo.createdClasses.get(i);
                String name = "";
                // The text to match is className, if present, followed by classCode and classId,
                // checked with a case-sensitive substring test. Example: name Class1, code X9 and
                // id 42 give Class1X942, so the key 94 matches across the code and the id.
                if (!TextUtils.isEmpty(classInfo.className)) {
                    name += classInfo.className;
                }
                name += classInfo.classCode;
                name += classInfo.classId;
                if (name.contains(key)) {
                    // Only the first match in each group gets the label; extraInfo on the other
                    // matches is cleared.
                    if (needCreate) {
                        classInfo.extraInfo = "我创建的";
                        needCreate = false;
                    } else {
                        classInfo.extraInfo = null;
                    }
                    displayedClasses.add(classInfo);
                }
            }
        }

        // Joined classes are matched the same way and appended after the created matches, with
        // their own first-match label.
        needCreate = true;
        if (!TextUtils.isEmpty(key) && feedInfo.joinedClasses != null) {
            for (int i = 0; i < feedInfo.joinedClasses.size(); i++) {
                ClassInfo classInfo = feedInfo.joinedClasses.get(i);
                String name = "";
                if (!TextUtils.isEmpty(classInfo.className)) {
                    name += classInfo.className;
                }
                name += classInfo.classCode;
                name += classInfo.classId;
                if (name.contains(key)) {
                    if (needCreate) {
                        classInfo.extraInfo = "我加入的";
                        needCreate = false;
                    } else {
                        classInfo.extraInfo = null;
                    }
                    displayedClasses.add(classInfo);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Each handler hides the keyboard first so it does not stay open over the next screen or
     * dialog.
     */
    private ClassAdapter.OnItemClickListeners itemClickListener = new ClassAdapter.OnItemClickListeners() {
        @Override
        public void onClassMessageClick(ClassInfo classInfo) {
            hideKeyboard();
            ClassMessageFeedFragment baseUIFragment = ClassMessageFeedFragment.newInstance(SearchClassesFragment.this,
                    classInfo, 2);
            SearchClassesFragment.this.showFragment(baseUIFragment);
        }

        @Override
        public void onInventMemberClick(ClassInfo classInfo) {
            hideKeyboard();
            ClassInventMemberDialog.newInstance(getActivity(), classInfo, SearchClassesFragment.this, false).show(SearchClassesFragment.this);
        }

        @Override
        public void onPanelClick(ClassInfo classInfo) {
            hideKeyboard();
            ClassDetailFragment.startDetail(SearchClassesFragment.this, classInfo, false);
        }
    };

    private void hideKeyboard() {
        UIUtils.hideKeyboard(SearchClassesFragment.this.getActivity());
    }

    /**
     * Copies references from the argument object into the owned feedInfo: historyNames is shared,
     * and the items of all three lists are appended. A null argument leaves feedInfo with its
     * initial contents.
     */
    private void mergeFeedInfo(HomeClassFeedInfo feedInfo) {
        if (feedInfo != null) {
            this.feedInfo.historyNames = feedInfo.historyNames;
            if (feedInfo != null) {
                for (ClassInfo clsInfo : feedInfo.allClasses) {
                    this.feedInfo.allClasses.add(clsInfo);
                }
                for (ClassInfo clsInfo : feedInfo.createdClasses) {
                    this.feedInfo.createdClasses.add(clsInfo);
                }
                for (ClassInfo clsInfo : feedInfo.joinedClasses) {
                    this.feedInfo.joinedClasses.add(clsInfo);
                }
            }
        }
    }
}
