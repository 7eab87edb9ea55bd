/*
 * Shows the screen for starting a clock-in task: a three-column grid of templates under a header
 * with 14-, 21- and 28-day buttons and a free-choice link. onViewCreatedImpl builds the grid and
 * header, then calls loadDefaultData(1). onProcess answers that load with a DataAcquirer request
 * to the template-list URL, and onGet applies the result to the header description and the
 * adapter. Tapping a template opens CreateClockInFragment with the template's title and content as
 * arguments, and the header buttons go through the UI helper with a day count. The screen finishes
 * itself when a publish-success action arrives through onFriendsDataChange.
 */
package com.cyvorio.fs.modules.publish;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.OnlineClockInTask;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.publish.adapter.ClockInTemplateAdapter;
import com.cyvorio.fs.widgets.BoxTitleBar;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.cyvorio.fs.xutils.OnlineServices;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class ClockInTaskFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    @AttachViewId(R.id.rv_template_content)
    private RecyclerView templateRecycler;
    private ClockInTemplateAdapter templateAdapter;
    private List<OnlineClockInTask.Template> templates = new ArrayList<>();
    /**
     * Holds the last response from onGet; descText is set in onViewCreatedImpl and read in onGet,
     * so results must arrive after the view exists.
     */
    private OnlineClockInTask clockInTask;
    private TextView descText;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View view = View.inflate(getActivity(), R.layout.layout_clock_in_task, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        this.getTitleBar().setTitle("发布打卡任务");
        ((BoxTitleBar) this.getTitleBar()).getTitleText().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        getRootView().setBackgroundColor(Color.WHITE);
        // Three columns laid out vertically, so templates fill rows of three below the header.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        templateRecycler.setLayoutManager(gridLayoutManager);
        templateRecycler.addItemDecoration(new ClockInGridDecoration());
        // The adapter starts empty; the template list replaces this data in onGet.
        templateAdapter = new ClockInTemplateAdapter(new ArrayList<>(), getActivity());
        templateAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                CreateClockInFragment createClockInFragment = BaseUIFragment.newFragment(BaseApp.getAppContext(), CreateClockInFragment.class);
                Bundle args = new Bundle();
                // Position 0 opens the editor with an empty bundle, so CreateClockInFragment reads
                // null strings and skips its template prefill. Any later position copies the
                // content and title of the template at that index of the adapter data.
                if (i > 0) {
                    args.putString(CreateClockInFragment.EXTRA_TEMPLATE_TEXT, ((OnlineClockInTask.Template) baseQuickAdapter.getData().get(i)).content);
                    args.putString(CreateClockInFragment.EXTRA_TEMPLATE_TITLE, ((OnlineClockInTask.Template) baseQuickAdapter.getData().get(i)).title);
                }
                createClockInFragment.setArguments(args);
                showFragment(createClockInFragment);
            }
        });
        View headerView = View.inflate(getActivity(), R.layout.layout_clock_in_task_header, null);
        descText = (TextView) headerView.findViewById(R.id.tv_desc);
        headerView.findViewById(R.id.iv_14day).setOnClickListener(this);
        headerView.findViewById(R.id.iv_21day).setOnClickListener(this);
        headerView.findViewById(R.id.iv_28day).setOnClickListener(this);
        headerView.findViewById(R.id.tv_zixuan).setOnClickListener(this);
        ImageView newImg = (ImageView) headerView.findViewById(R.id.iv_new);
        // The badge shows unless the preference has been stored as false, because the default
        // passed here is true.
        if (AppPreferences.getBoolean("sp_new_templete_deep", true)) {
            newImg.setVisibility(View.VISIBLE);
        } else {
            newImg.setVisibility(View.GONE);
        }
        templateAdapter.addHeaderView(headerView);
        templateRecycler.setAdapter(templateAdapter);
        // Starts the load that is answered by onProcess and onGet below.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        // The action, type and extra arguments are ignored, so every load fetches the same
        // template list.
        String req = OnlineServices.getClockInTemplateListUrl();
        DataAcquirer<OnlineClockInTask> dataAcquirer = new DataAcquirer<OnlineClockInTask>();
        return dataAcquirer.get(req, new OnlineClockInTask());
    }

    @Override
    public void onGet(int action, int type, BaseObject baseObject, Object... objects) {
        super.onGet(action, type, baseObject, objects);
        clockInTask = (OnlineClockInTask) baseObject;
        descText.setText(clockInTask.content);
        // An empty list leaves whatever data the adapter already has; on the first load that is
        // the empty starting list.
        if (clockInTask.templateList.size() > 0) {
            templateAdapter.setNewData(clockInTask.templateList);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Only the publish-success action closes this screen; any other friend action is ignored
        // here.
        if ("action_publish_success".equals(intent.getStringExtra("friend_action"))) {
            intent.getIntExtra("friend_params_publish_type", -1);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // The argument passed to openSearchPoem is the task length in days, with 0 for the
        // free-choice link.
        switch (view.getId()) {
            case R.id.iv_14day:
                getUIFragmentHelper().openSearchPoem(14);
                break;
            case R.id.iv_21day:
                getUIFragmentHelper().openSearchPoem(21);
                break;
            case R.id.iv_28day:
                getUIFragmentHelper().openSearchPoem(28);
                break;
            case R.id.tv_zixuan:
                getUIFragmentHelper().openSearchPoem(0);
                break;
        }
    }
}
