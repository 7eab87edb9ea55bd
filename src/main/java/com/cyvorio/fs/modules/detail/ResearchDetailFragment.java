/*
 * Shows one survey notice and lets the user submit answers. The list header holds the notice
 * details, and the ListView rows come from items, the same list instance handed to the
 * ResearchItemAdapter. onProcess does the network work: flag 1 posts the selected option ids built
 * by buildSubmitJson, and any other flag fetches the detail for noticeId. onGet then either marks
 * the notice finished and reloads the detail, or fills the header, picks read-only or answer mode
 * and refills items. The detail request relies on the noticeId argument read in onCreateImpl.
 */
package com.cyvorio.fs.modules.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.detail.adapters.ResearchItemAdapter;
import com.cyvorio.fs.modules.detail.beans.OnlineResearchBean;
import com.cyvorio.fs.modules.detail.beans.ResearchBaseBean;
import com.cyvorio.fs.modules.detail.beans.ResearchOptionBean;
import com.cyvorio.fs.modules.main.MainMessageListFragment;
import com.cyvorio.fs.modules.messages.interfaces.LifeCircleContext;
import com.cyvorio.fs.modules.signed.SurveyResultFragment;
import com.cyvorio.fs.widgets.BoxTitleBar;
import com.cyvorio.fs.widgets.OnAvoidRepaetViewClickListener;
import com.cyvorio.fs.widgets.ShowMultiView;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResearchDetailFragment extends BaseUIFragment<UIFragmentHelper> implements LifeCircleContext {

    @AttachViewId(R.id.listView)
    private ListView listView;
    private ResearchItemAdapter adapter;
    private BoxTitleBar titleBar;

    @AttachViewId(R.id.tv_submit)
    private TextView submitView;

    /**
     * Passed to the adapter once and refilled in place by onGet, followed by notifyDataSetChanged;
     * it holds option rows and other row beans, and only ResearchOptionBean entries count for
     * submitting.
     */
    private List<ResearchBaseBean> items = new ArrayList<>(0);

    /**
     * Read from the "noticeId" argument and stays null without arguments; it goes into the detail
     * URL, the submit JSON and the notice marking calls.
     */
    private String noticeId;
    /**
     * Last parsed detail response, replaced on every detail load; it is null if the fetch returned
     * null.
     */
    private OnlineResearchBean researchBean;

    private PlayerBusService playerBusService;

    private View headerView;
    private ShowMultiView detailView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView teacherView;
    private TextView dateView;
    private TextView startTimeView;
    private TextView selectView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            noticeId = getArguments().getString("noticeId");
        }
        // Looked up by the name "player_bus"; onPauseImpl pauses it when the fragment leaves the
        // foreground.
        playerBusService = (PlayerBusService) getContext().getSystemService("player_bus");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_hs_detail_research, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        titleBar = getUIFragmentHelper().getBoxTitleBar();
        titleBar.setBackBtnVisible(true);

        headerView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_item_research_header, null);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions; the header fields below are then looked up inside it.
        listView.addHeaderView(headerView);

        detailView = (ShowMultiView) headerView.findViewById(R.id.detailView);
        avatarView = (ImageView) headerView.findViewById(R.id.image_avatar);
        nameView = (TextView) headerView.findViewById(R.id.text_name);
        dateView = (TextView) headerView.findViewById(R.id.text_date);
        startTimeView = (TextView) headerView.findViewById(R.id.text_start_time);
        selectView = (TextView) headerView.findViewById(R.id.text_select_name);
        teacherView = (TextView) headerView.findViewById(R.id.text_teacher_name);

        adapter = new ResearchItemAdapter(this, items);
        listView.setAdapter(adapter);
        submitView.setOnClickListener(new OnAvoidRepaetViewClickListener() {
            @Override
            public void onAvoidRepeatClick(View view) {
                // Action 1 matches the submit branch in onProcess and onGet.
                loadData(1, 2);
            }
        });
        // First load fetches the detail: loadDefaultData runs action 0, with 1 as the load type.
        loadDefaultData(1);
    }


    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        try {
            // Any exception, including the one a null service from the lookup in onCreateImpl
            // would raise, is caught and printed, so the fragment's pause always completes.
            playerBusService.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public BaseObject onProcess(int flag, int what, Object... objArgs) {
        BaseObject baseObj = null;
        if (flag == 1) {
            String url1 = OnlineServices.getSubmitResearchUrl();
            baseObj = new DataAcquirer<OnlineResearchBean>().post(url1, buildSubmitJson(), new OnlineResearchBean());
        } else {
            String url = OnlineServices.getResearchDetailUrl(noticeId);
            baseObj = new DataAcquirer<OnlineResearchBean>().get(url, new OnlineResearchBean());
        }
        return baseObj;
    }

    @Override
    public void onGet(int flag, int what, BaseObject baseObj, Object... objArgs) {
        super.onGet(flag, what, baseObj, objArgs);
        if (flag == 1) {
            // After a submit the notice is marked finished and the detail is reloaded with action
            // 0, so the header and button switch to the server's submitted state.
            MainMessageListFragment.markNoticeFinished(noticeId);
            loadData(0, 2);
        } else {
            researchBean = (OnlineResearchBean) baseObj;
            if (researchBean != null) {
                // items is cleared only when a bean arrived, so a null response keeps the previous
                // rows.
                items.clear();
                if (researchBean.info != null) {
                    detailView.setContent(researchBean.info.content, this);
                    nameView.setText(researchBean.info.name);
                    dateView.setText("结束时间： " + TimeUtils.formatShortTime(researchBean.info.endTime));
                    startTimeView.setText(TimeUtils.formatShortTime(researchBean.info.startTime));
                    ImageFetcher.getInstance().loadImage(researchBean.info.avatarUrl, avatarView, R.drawable.icon_class_avatar_default);
                    teacherView.setText(researchBean.info.teacherName);
                    // Values below 2, such as 0 or 1, get the single-choice label; 3, for example,
                    // gives the multi-choice label naming at most 3 items.
                    if (researchBean.info.maxSelectCount < 2) {
                        selectView.setText("单选");
                    } else {
                        selectView.setText("多选（最多" + researchBean.info.maxSelectCount + "项)");
                    }
                }

                // Status values below 3 show the read-only view with a statistics button and no
                // submit button; without info neither branch runs.
                if (researchBean.info != null && researchBean.info.statusInfo.status < 3) {
                    titleBar.setRightTextButton("查看统计", statisticsClickListener);
                    titleBar.setRightTextColor(0xffffce3a);
                    MainMessageListFragment.markNoticeRead(noticeId);
                    titleBar.setTitle("调查详情");
                    submitView.setVisibility(View.GONE);
                } else if (researchBean.info != null) {
                    submitView.setVisibility(View.VISIBLE);
                    titleBar.setTitle("做调查");
                    if (researchBean.submittedResults.size() > 0) {
                        if (researchBean.info.hideSubmit) {
                            submitView.setVisibility(View.GONE);
                        } else {
                            submitView.setVisibility(View.VISIBLE);
                        }
                        submitView.setEnabled(false);
                        submitView.setText("已提交");
                    } else {
                        submitView.setVisibility(View.VISIBLE);
                        // endTime is compared directly with System.currentTimeMillis, so it is
                        // taken as epoch milliseconds.
                        if (System.currentTimeMillis() > researchBean.info.endTime) {
                            submitView.setText("已结束");
                            submitView.setEnabled(false);
                        } else {
                            // The button starts disabled; updateSubmitState enables it once any
                            // option is selected.
                            submitView.setEnabled(false);
                            submitView.setText("提交调查");
                        }
                    }
                }

                // Rows are appended even when info is missing, after the header and button have
                // been set.
                items.addAll(researchBean.items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the submit body from the common params plus noticeId and a "result" array holding the
     * optionId of each selected ResearchOptionBean, in list order. For example, rows [non-option
     * row, option 5 selected, option 7 unselected, option 9 selected] give result [5, 9]. On any
     * exception the error is printed and an empty string is returned, because requestJson is only
     * assigned after the whole object is built.
     */
    private String buildSubmitJson() {
        String requestJson = "";
        try {
            JSONObject requestObj = OnlineServices.getCommonParams();
            requestObj.put("noticeId", noticeId);
            JSONArray results = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                ResearchBaseBean item = items.get(i);
                if (item instanceof ResearchOptionBean) {
                    ResearchOptionBean option = (ResearchOptionBean) item;
                    if (option.selected) {
                        results.put(option.optionId);
                    }
                }
            }
            requestObj.put("result", results);
            requestJson = requestObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestJson;
    }

    /**
     * Opens SurveyResultFragment with this fragment's own arguments bundle, so it receives the
     * same noticeId; an empty Bundle is used when there are none.
     */
    private View.OnClickListener statisticsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SurveyResultFragment quizResultFragment = newFragment(getContext(), SurveyResultFragment.class);
            Bundle args = getArguments();
            quizResultFragment.setArguments(args == null ? new Bundle() : args);
            showFragment(quizResultFragment);
        }
    };

    /**
     * Enables submit when at least one ResearchOptionBean in items is selected and disables it
     * otherwise; the scan stops at the first selected option, and an empty list leaves the button
     * disabled.
     */
    public void updateSubmitState() {
        int count = items.size();
        boolean isSelected = false;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                ResearchBaseBean item = items.get(i);
                if (item instanceof ResearchOptionBean) {
                    ResearchOptionBean option = (ResearchOptionBean) item;
                    if (option.selected) {
                        isSelected = true;
                        break;
                    }
                }
            }
        }

        if (isSelected) {
            submitView.setEnabled(true);
        } else {
            submitView.setEnabled(false);
        }
    }

}
