/*
 * Lets the user pick poems from server search results split into three difficulty levels, then
 * starts the creation screen with the picks. loadData starts the load, and onProcess builds the
 * search URL from the day count. onGet stores the result in searchInfo and builds one
 * PoemLevelFragment page per level. searchInfo is the shared state for the whole screen:
 * checkedPoems, the three per-level counts and the poems' isCheck and displayFlag fields. The
 * pages, updateSelection and the selected-poems dialog all change this state, and each change ends
 * with updateLevelTexts and updateLevelLists. A tap on the count view shows or hides the dialog;
 * the done button passes the checked poems, a template text and a title to
 * CreateClockInPoemFragment.
 */
package com.cyvorio.fs.modules.publish.poem;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClockInSerchPoemInfo;
import com.cyvorio.fs.beans.PoemItem;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.publish.CreateClockInFragment;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchPoemListFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private static final String TAG = SearchPoemListFragment.class.getSimpleName();
    @AttachViewId(R.id.tv_title)
    private TextView titleView;

    @AttachViewId(R.id.popup_parent_view)
    private RelativeLayout popupParentView;

    @AttachViewId(R.id.tv_selected_number)
    private TextView selectedNumberView;

    @AttachViewId(R.id.view_level_line_0)
    private View levelLine0;
    @AttachViewId(R.id.tv_level_0)
    private TextView levelText0;
    @AttachViewId(R.id.view_level_line_1)
    private View levelLine1;
    @AttachViewId(R.id.tv_level_1)
    private TextView levelText1;
    @AttachViewId(R.id.view_level_line_2)
    private View levelLine2;
    @AttachViewId(R.id.tv_level_2)
    private TextView levelText2;

    @AttachViewId(R.id.view_pager)
    private ViewPager viewPager;
    private PoemLevelFragment level0Fragment;
    private PoemLevelFragment level1Fragment;
    private PoemLevelFragment level2Fragment;
    private SimplePagerAdapter pagerAdapter;

    @AttachViewId(R.id.tv_done)
    private TextView doneView;

    /**
     * Stays 7 only when there are no arguments; when arguments exist without "days", Bundle.getInt
     * gives 0.
     */
    private int dayCount = 7;   // 搜索古诗的天数参数
    /**
     * Null until the first onGet; several handlers check for null because taps can arrive before
     * the data loads.
     */
    private ClockInSerchPoemInfo searchInfo;

    private SelectPoemListDialog selectDialog;//已选古诗列表弹框

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setAnimationType(AnimType.RIGHT_TO_LEFT);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_search_poem_list, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (getArguments() != null) {
            dayCount = getArguments().getInt("days");
        }

        getTitleBar().setVisibility(View.GONE);
        bindViews(view);
        loadData();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        e.printStackTrace();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed only to close an open dialog; otherwise it returns false
                // without calling super.
                if (selectDialog != null && selectDialog.isShowing) {
                    selectDialog.dismiss();
                    isHandled = true;
                }
                break;
            default:
                isHandled = super.onKeyDown(keyCode, event);
                break;
        }
        return isHandled;
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        String action = data.getStringExtra("friend_action");
        switch (action) {
            // A successful publish elsewhere also closes this picker.
            case "action_publish_success":
                data.getIntExtra("friend_params_publish_type", -1);
                finish();
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.rl_level_0:
                selectLevel(0, true);
                break;

            case R.id.rl_level_1:
                selectLevel(1, true);
                break;

            case R.id.rl_level_2:
                selectLevel(2, true);
                break;
                
            case R.id.tv_done:
                // Requires loaded data and at least one picked poem before leaving the screen.
                if (searchInfo==null || searchInfo.checkedPoems.size()<=0) {
                    ToastUtil.showShort(getContext(), "请选择古诗");
                    return;
                }
                
                if(selectDialog != null) {
                    selectDialog.dismiss();
                }
                
                CreateClockInPoemFragment fragment2 = newFragment(BaseApp.getAppContext(), CreateClockInPoemFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("poem_list", searchInfo.checkedPoems);
                // Replaces every letter n in the server's template text with the pick count, so
                // with 5 picks "n首" becomes "5首".
                bundle.putString(CreateClockInFragment.EXTRA_TEMPLATE_TEXT, searchInfo.content.replace("n",""+searchInfo.checkedPoems.size()));
                // buildTitle is called twice; its result is used unless it is empty, in which case
                // the server title is used.
                bundle.putString(CreateClockInFragment.EXTRA_TEMPLATE_TITLE, TextUtils.isEmpty(buildTitle())? searchInfo.title : buildTitle());

                fragment2.setArguments(bundle);
                showFragment(fragment2);
                break;

            case R.id.tv_selected_number:
                // The view's selected state is the toggle that showSelectDialog reads to choose
                // between showing and dismissing.
                selectedNumberView.setSelected(!selectedNumberView.isSelected());
                showSelectDialog();
                break;

            case R.id.popup_parent_view:
                if(selectDialog != null) {
                    selectDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... objects) {
        // The action and load type are ignored, so every load asks for the same URL, built only
        // from dayCount.
        String url = OnlineServices.getSearchPoemUrl(dayCount);
        return new DataAcquirer<ClockInSerchPoemInfo>().get(url, new ClockInSerchPoemInfo());
    }

    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... objects) {
        super.onGet(action, loadType, result, objects);
        searchInfo = (ClockInSerchPoemInfo) result;
        // The pages must be built before the labels are set; setupLevelPages returns this only so
        // the two calls can be chained.
        setupLevelPages().updateLevelTexts();
    }

    @Override
    public void onFail(int action, int loadType, BaseObject result, Object... objects) {
        super.onFail(action, loadType, result, objects);
    }

    private void bindViews(View view) {
        titleView.setText("选择内容");

        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.rl_level_0).setOnClickListener(this);
        view.findViewById(R.id.rl_level_1).setOnClickListener(this);
        view.findViewById(R.id.rl_level_2).setOnClickListener(this);
        popupParentView.setOnClickListener(this);
        selectedNumberView.setOnClickListener(this);
        doneView.setOnClickListener(this);

        // The pages get this fragment's child fragment manager. PoemLevelFragment finds
        // updateSelection through getParentFragment, so that call has to resolve to this fragment.
        pagerAdapter = new SimplePagerAdapter<PoemLevelFragment>(getChildFragmentManager());
        // With three pages and a limit of 3, every page stays alive once created. updateLevelLists
        // relies on this, since refreshPoemList uses each page's adapter.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Passes false because the pager has already moved; this call only restyles the
                // tabs.
                selectLevel(i, false);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private void loadData() {
        loadDefaultData(1);
    }

    /**
     * Each page gets its level index and the matching list from searchInfo. Index 0 gets
     * basePoems, 1 gets normalPoems and 2 gets hardPoems, which is the same mapping
     * updateSelection's switch uses.
     */
    private SearchPoemListFragment setupLevelPages() {
        level0Fragment = newFragment(getActivity(), PoemLevelFragment.class);
        level0Fragment.setParent(getActivity(), this);
        Bundle bundle0 = new Bundle();
        bundle0.putInt("type", 0);
        bundle0.putSerializable("poem_list", searchInfo.basePoems);
        level0Fragment.setArguments(bundle0);

        level1Fragment = newFragment(getActivity(), PoemLevelFragment.class);
        level1Fragment.setParent(getActivity(), this);
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 1);
        bundle1.putSerializable("poem_list", searchInfo.normalPoems);
        level1Fragment.setArguments(bundle1);

        level2Fragment = newFragment(getActivity(), PoemLevelFragment.class);
        level2Fragment.setParent(getActivity(), this);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 2);
        bundle2.putSerializable("poem_list", searchInfo.hardPoems);
        level2Fragment.setArguments(bundle2);

        List<PoemLevelFragment> pageList = new ArrayList<>();
        pageList.add(level0Fragment);
        pageList.add(level1Fragment);
        pageList.add(level2Fragment);
        pagerAdapter.setItems(pageList);
        viewPager.setAdapter(pagerAdapter);

        // The server picks the starting tab; passing true makes the pager jump to it as well as
        // restyling the tabs.
        selectLevel(searchInfo.defaultPosition, true);

        return this;
    }


    private void updateLevelTexts() {
        if(searchInfo != null) {
            // The count label shows the total across all levels, taken from checkedPoems.
            selectedNumberView.setText("已选"+searchInfo.checkedPoems.size()+"首");

            // A zero count shows the bare level name; otherwise the count is appended, so a
            // baseCount of 3 gives "初级(3)".
            levelText0.setText(searchInfo.baseCount == 0? "初级":"初级("+searchInfo.baseCount+")");
            levelText1.setText(searchInfo.normalCount == 0? "中级":"中级("+searchInfo.normalCount+")");
            levelText2.setText(searchInfo.hardCount == 0? "高级":"高级("+searchInfo.hardCount+")");
        }
    }

    private void updateLevelLists() {
        if(searchInfo != null) {
            level0Fragment.refreshPoemList(searchInfo.basePoems,false);
            level1Fragment.refreshPoemList(searchInfo.normalPoems,false);
            level2Fragment.refreshPoemList(searchInfo.hardPoems,false);
        }
    }

    /**
     * The page has already flipped isCheck and counted its own checked items; type picks which
     * per-level count num replaces.
     */
    public void updateSelection(int type, int num, PoemItem selectPoemItem) {
        // At 40 picks a new check is undone on the item and rejected before any count changes;
        // unchecking is still allowed.
        if (searchInfo.checkedPoems.size()>=40 && selectPoemItem.isCheck) {
            selectPoemItem.isCheck = false;
            ToastUtil.showShort(getContext(), "最多选择40首古诗");
            return;
        }
        
        switch (type) {
            case 0:
                searchInfo.baseCount = num;
                break;
            case 1:
                searchInfo.normalCount = num;
                break;
            case 2:
                searchInfo.hardCount = num;
                break;
        }

        if(selectPoemItem.isCheck) {
            // displayFlag is the 1-based pick order, so with 2 poems already picked the new one
            // gets 3.
            selectPoemItem.displayFlag = searchInfo.checkedPoems.size()+1;
            searchInfo.checkedPoems.add(selectPoemItem);
        } else {
            // After a removal the remaining picks are renumbered in list order, so removing number
            // 2 from picks 1, 2 and 3 leaves 1 and 2.
            searchInfo.checkedPoems.remove(selectPoemItem);

            for (int i=0; i<searchInfo.checkedPoems.size(); i++) {
                searchInfo.checkedPoems.get(i).displayFlag = i+1;
            }
        }

        // Labels and all three grids are refreshed after each change, because one poem's flags can
        // show on several pages.
        updateLevelTexts();
        updateLevelLists();
    }

    /**
     * Positions other than 0, 1 and 2 leave the tab styling unchanged; scrollPage is false when
     * the pager itself reported the move.
     */
    public void selectLevel(int position, boolean scrollPage) {
        if(scrollPage) {
            viewPager.setCurrentItem(position);
        }
        switch (position) {
            case 0:
                levelLine0.setVisibility(View.VISIBLE);
                levelLine1.setVisibility(View.INVISIBLE);
                levelLine2.setVisibility(View.INVISIBLE);

                levelText0.setSelected(true);
                levelText0.setTypeface(Typeface.DEFAULT_BOLD);
                levelText1.setSelected(false);
                levelText1.setTypeface(Typeface.DEFAULT);
                levelText2.setSelected(false);
                levelText2.setTypeface(Typeface.DEFAULT);
                break;
            case 1:
                levelLine0.setVisibility(View.INVISIBLE);
                levelLine1.setVisibility(View.VISIBLE);
                levelLine2.setVisibility(View.INVISIBLE);

                levelText0.setSelected(false);
                levelText0.setTypeface(Typeface.DEFAULT);
                levelText1.setSelected(true);
                levelText1.setTypeface(Typeface.DEFAULT_BOLD);
                levelText2.setSelected(false);
                levelText2.setTypeface(Typeface.DEFAULT);
                break;
            case 2:
                levelLine0.setVisibility(View.INVISIBLE);
                levelLine1.setVisibility(View.INVISIBLE);
                levelLine2.setVisibility(View.VISIBLE);

                levelText0.setSelected(false);
                levelText0.setTypeface(Typeface.DEFAULT);
                levelText1.setSelected(false);
                levelText1.setTypeface(Typeface.DEFAULT);
                levelText2.setSelected(true);
                levelText2.setTypeface(Typeface.DEFAULT_BOLD);
                break;
        }
    }

    /**
     * Returns an empty string when there is no data. Otherwise it picks a template by pick count:
     * below 15 the first, 15 to 21 the second, 22 and up the third. ${n} is then replaced with the
     * count, so 20 picks give the second template with 20.
     */
    public String buildTitle() {
        if(searchInfo == null || (searchInfo.checkedPoems == null)) {
            return "";
        }

        int count = searchInfo.checkedPoems.size();

        String title = "";
        if (count<15) {
            title = "寒假${n}天古诗兴趣培养";
        } else if (count<22) {
            title = "寒假${n}天古诗习惯养成";
        } else {
            title = "寒假${n}天古诗深度熏陶";
        }

        return title.replace("${n}", count+"");
    }


    /**
     * 切换已选古诗列表弹框的显示
     */
    private void showSelectDialog() {
        // Without data the tap only flips the count view's state, so the dialog can be out of step
        // with it, as the comment below notes.
        if (searchInfo==null) {
            return;
        }
        if (selectedNumberView.isSelected()) {
            // A new dialog is built on every show and given the live checkedPoems list.
            selectDialog = new SelectPoemListDialog(this, popupParentView, searchInfo.checkedPoems);
            selectDialog.setOnItemClickListener(new SelectPoemListDialog.OnSelectPoemItemClickListener() {
                @Override
                public void onPlay(int position, PoemItem item) {
                    getUIFragmentHelper().openClockInPoemDesc(item.poemId, item.poemName);
                }

                @Override
                public void onDelete(int position, PoemItem item) {
                    // Clears the matching poemId in each level and lowers that level's count once
                    // per match. Only entries still checked are touched, so a count is not lowered
                    // twice for the same entry.
                    for (int j = 0; j < searchInfo.basePoems.size(); j++) {
                        if (searchInfo.basePoems.get(j).isCheck && item.poemId.equals(searchInfo.basePoems.get(j).poemId)) {
                            searchInfo.basePoems.get(j).isCheck = false;
                            searchInfo.baseCount--;
                            LogUtil.d(TAG, " 初级选中总数:" + searchInfo.baseCount);
                        }
                    }
                    for (int j = 0; j < searchInfo.normalPoems.size(); j++) {
                        if (searchInfo.normalPoems.get(j).isCheck && item.poemId.equals(searchInfo.normalPoems.get(j).poemId)) {
                            searchInfo.normalPoems.get(j).isCheck = false;
                            searchInfo.normalCount--;
                            LogUtil.d(TAG, " 中级选中总数:" + searchInfo.normalCount);
                        }
                    }
                    for (int j = 0; j < searchInfo.hardPoems.size(); j++) {
                        if (searchInfo.hardPoems.get(j).isCheck && item.poemId.equals(searchInfo.hardPoems.get(j).poemId)) {
                            searchInfo.hardPoems.get(j).isCheck = false;
                            searchInfo.hardCount--;
                            LogUtil.d(TAG, " 高级选中总数:" + searchInfo.hardCount);
                        }
                    }

                    // Removal from checkedPoems uses the list's own equality; the rest are then
                    // renumbered from 1 as in updateSelection.
                    searchInfo.checkedPoems.remove(item);

                    for (int i=0; i<searchInfo.checkedPoems.size(); i++) {
                        searchInfo.checkedPoems.get(i).displayFlag = i+1;
                    }

                    updateLevelTexts();
                    updateLevelLists();
                }

                @Override
                public void onDeleteAll() {
                    // checkedPoems is given a new empty list instead of being cleared, so any
                    // holder of the old list, such as the dialog, keeps the old items.
                    searchInfo.checkedPoems = new ArrayList<>();

                    for (int i=0; i<searchInfo.basePoems.size(); i++) {
                        searchInfo.basePoems.get(i).isCheck = false;
                        // displayFlag is reset to 0 for every poem on every level, not only the
                        // picked ones.
                        searchInfo.basePoems.get(i).displayFlag = 0;
                    }

                    for (int i=0; i<searchInfo.normalPoems.size(); i++) {
                        searchInfo.normalPoems.get(i).isCheck = false;
                        searchInfo.normalPoems.get(i).displayFlag = 0;
                    }

                    for (int i=0; i<searchInfo.hardPoems.size(); i++) {
                        searchInfo.hardPoems.get(i).isCheck = false;
                        searchInfo.hardPoems.get(i).displayFlag = 0;
                    }

                    searchInfo.baseCount = 0;
                    searchInfo.normalCount = 0;
                    searchInfo.hardCount = 0;

                    updateLevelTexts();
                    updateLevelLists();
                }

                @Override
                public void onDismiss() {
                    // Resets the toggle so the next tap on the count view shows the dialog again.
                    selectedNumberView.setSelected(false);
                }
            });
            selectDialog.show();
        } else {
            // Reached only after a tap on the count view; the dialog may not exist yet if the
            // earlier tap came before the data loaded.
            if (selectDialog != null) {
                selectDialog.dismiss();
            }
        }
    }
}
