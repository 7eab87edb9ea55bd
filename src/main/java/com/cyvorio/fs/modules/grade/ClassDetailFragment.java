/*
 * Shows one class's home page: a collapsing header with the class image, name, number and member
 * counts, and a pager holding the class message feed. The class arrives as a serialized ClassInfo
 * from startDetail. onViewCreatedImpl reads it, builds the views and starts a load; onGet replaces
 * classInfo with the result, and refreshInfo draws it. Reloads also come from pull-to-refresh,
 * from becoming visible again and from a class-info change broadcast, while a destroy or quit
 * broadcast closes the page. Buttons open the invite dialog, a separate message feed, the address
 * page and the settings page, all using the current classInfo.
 */
package com.cyvorio.fs.modules.grade;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassInfo;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.grade.adapter.ItemAdapter;
import com.cyvorio.fs.modules.grade.dialog.ClassInventMemberDialog;
import com.cyvorio.fs.widgets.swiperefreshlayout.SwipeRefreshLayout;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;
import com.cyvorio.fs.xutils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 主页内的班级
 */
public class ClassDetailFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Set from the arguments; when true, the invite dialog opens as soon as the views are built.
     */
    private boolean isNewCreate = false;
    /**
     * classId and groupNumber keep the id and number from the arguments, because onGet swaps
     * classInfo for the server object and writes these two values back into it.
     */
    private int classId;
    private ClassInfo classInfo;
    private ItemAdapter pagerAdapter;
    private int groupNumber;

    /**
     * Packs the class and the new-class flag under the keys onViewCreatedImpl reads back, then
     * shows the page on top of the given fragment.
     */
    public static void startDetail(BaseUIFragment fragment, ClassInfo item, boolean boo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("class_detail_info", item);
        bundle.putBoolean("class_is_new_create", boo);

        ClassDetailFragment newFragment = BaseUIFragment.newFragment(fragment.getActivity(), ClassDetailFragment.class);
        newFragment.setArguments(bundle);
        fragment.showFragment(newFragment);
    }

    @Override
    public List<MenuItem> getMenuItems() {
        List<MenuItem> list = new ArrayList<>();
        list.add(new MenuItem(0, R.drawable.x_class_setting_icon, "设置"));
        return list;
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem) {
        super.onMenuItemClick(menuItem);
        UIUtils.hideKeyboard(getActivity());
        ClasseSettingFragment.start(this, "" + classInfo.classId, "" + classInfo.classCode);
    }

    @AttachViewId(R.id.swipe_refresh)
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_home_detail_class, null);
    }

    @AttachViewId(R.id.appBar)
    private AppBarLayout appBar;

    @AttachViewId(R.id.tv_invent)
    private View inventView;

    @AttachViewId(R.id.tv_class_message)
    private View classMessageView;

    @AttachViewId(R.id.tv_phone_info)
    private View phoneInfoView;

    @AttachViewId(R.id.ll_member_count)
    private LinearLayout memberCountLayout;

    @AttachViewId(R.id.iv_feed_calss_photo)
    private ImageView photoView;

    @AttachViewId(R.id.tv_class_name)
    private TextView classNameView;
    @AttachViewId(R.id.tv_class_num)
    private TextView classNumView;
    @AttachViewId(R.id.tv_teacher_count)
    private TextView teacherCountView;
    @AttachViewId(R.id.tv_student_count)
    private TextView studentCountView;

    @AttachViewId(R.id.viewPager)
    private ViewPager viewPager;

    @AttachViewId(R.id.iv_public)
    private ImageView publicIcon;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("班级主页");
        classInfo = (ClassInfo) getArguments().getSerializable("class_detail_info");
        classId = classInfo.classId;
        groupNumber = classInfo.classCode;
        isNewCreate = getArguments().getBoolean("class_is_new_create");
        setupViews();
        // The first load uses load type 1; pull-to-refresh, visibility and the info-change
        // broadcast use 2.
        loadData(0, 1);
    }

    private void setupViews() {
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The guard keeps the division off a zero scroll range. Elevation grows as the
                // header collapses: verticalOffset runs from 0 down to minus the range, so with a
                // range of 200 and an offset of -100 the elevation is 4 × 0.5 = 2.
                if (appBarLayout.getTotalScrollRange() > 0) {
                    ViewCompat.setElevation(appBarLayout, 4 * Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                }

                // Pull-to-refresh is enabled only while the header is fully expanded, at offset 0,
                // and is disabled at every other offset.
                if (verticalOffset == 0) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(0, 2);
            }
        });
        // Uses the child fragment manager, so the pager's pages are nested fragments of this one.
        pagerAdapter = new ItemAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        if (isNewCreate) {
            ClassInventMemberDialog.newInstance(getActivity(), classInfo, this, isNewCreate).show(this);
        }

        // The pager holds a single page, a message feed built in mode 1; the message button opens
        // a separate feed in mode 2.
        List<BaseUIFragment> fragments = new ArrayList<>();
        fragments.add(ClassMessageFeedFragment.newInstance(this, classInfo, 1));
        pagerAdapter.setFragments(fragments);

        // The publish icon depends only on Utils.isUserTypeOne() at view creation and is not
        // rechecked on refresh.
        if (Utils.isUserTypeOne()) {
            publicIcon.setVisibility(View.VISIBLE);
        } else {
            publicIcon.setVisibility(View.GONE);
        }

        inventView.setOnClickListener(clickListener);
        memberCountLayout.setOnClickListener(clickListener);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview opens only when a class image URL exists, as a one-item list
                // starting at index 0.
                if (classInfo != null && !TextUtils.isEmpty(classInfo.signUrl)) {
                    getUIFragmentHelper().openPicPreview(new ArrayList<>(Collections.singletonList(classInfo.signUrl)), 0);
                }
            }
        });
        classMessageView.setOnClickListener(clickListener);
        phoneInfoView.setOnClickListener(clickListener);
        publicIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUIFragmentHelper().showCreateNoticeEntryDialog();
            }
        });

    }

    /**
     * One listener serves four views, told apart by id. The member-count row and the phone button
     * lead to the same address page.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_invent:
                    // Passes the current isNewCreate flag, as the automatic dialog in setupViews
                    // does.
                    ClassInventMemberDialog.newInstance(getActivity(), classInfo, ClassDetailFragment.this, isNewCreate).show(ClassDetailFragment.this);
                    break;
                case R.id.tv_class_message:
                    ClassMessageFeedFragment classMessageFeedFragment = ClassMessageFeedFragment.newInstance(ClassDetailFragment.this, classInfo, 2);
                    showFragment(classMessageFeedFragment);
                    break;
                case R.id.ll_member_count:
                case R.id.tv_phone_info:
                    ClasseAddressFragment.open(ClassDetailFragment.this, classInfo, 1);
                    break;
            }
        }
    };

    @Override
    public void onPreAction(int actionType, int loadType) {
    }

    @Override
    public BaseObject onProcess(int actionType, int loadType, Object... items) {
        // Reads classId from classInfo at load time; onGet keeps that field equal to the id from
        // the arguments.
        String url = OnlineServices.getClassDetailUrl("" + classInfo.classId);
        return new DataAcquirer<ClassInfo>().get(url, new ClassInfo());
    }

    @Override
    public void onGet(int actionType, int loadType, BaseObject bb, Object... items) {
        super.onGet(actionType, loadType, bb, items);
        // Stops the refresh spinner whether the load was the first one or a pull.
        swipeRefresh.setRefreshing(false);
        // Replaces the whole ClassInfo, so later clicks and reloads use the server copy, with the
        // saved id and number restored.
        classInfo = (ClassInfo) bb;
        classInfo.classId = classId;
        classInfo.classCode=groupNumber;
        refreshInfo();
    }

    @Override
    public void onFail(int actionType, int loadType, BaseObject bb, Object... items) {
        super.onFail(actionType, loadType, bb, items);
        // Clears the spinner on failure as well; classInfo keeps its previous value.
        swipeRefresh.setRefreshing(false);
    }

    private void refreshInfo() {
        // When Utils.isValueOne accepts the role, the invite button becomes INVISIBLE rather than
        // GONE, so it keeps its space in the layout.
        if (Utils.isValueOne(classInfo.roleType)) {
            inventView.setVisibility(View.INVISIBLE);
        } else {
            inventView.setVisibility(View.VISIBLE);
        }
        ImageFetcher.getInstance().loadImage(classInfo.signUrl, new RoundedBitmapDisplayer(photoView,
                com.solsabex.framework.utils.UIUtils.dip2px(5.0F), 1.0F), R.drawable.icon_class_default);
        classNameView.setText(classInfo.className);
        classNumView.setText("班群号：" + classInfo.classCode);
        teacherCountView.setText("老师：" + classInfo.teacherCount + "人");
        studentCountView.setText("成员：" + classInfo.memberCount + "人");

        // Redraws the pager's page after the header data changes.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Skips the reload until isInited reports the fragment as set up, and reloads only when
        // the page becomes visible.
        if (isInited() && isVisibleToUser) {
            loadData(0, 2);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        // Destroy and quit both close the page; a class-info change reloads it in place.
        if ("action_destory_class".equals(action)) {
            //班级被销毁了
            finish();
        }

        if ("action_quit_class".equals(action)) {
            //退班成功 跳出当前的班级界面
            finish();
        }
        if("action_class_info_change".equals(action)){
            //修改了班群信息
            loadData(0, 2);
        }
    }
}
