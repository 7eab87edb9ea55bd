/*
 * Shows one survey notice and lets the user either answer it or open its statistics. When the view
 * is created, a header is attached above the list and loadDefaultData(1) starts the first load.
 * The framework's onProcess then fetches the detail for noticeId or posts the chosen options, and
 * onGet applies the result. A detail response fills the header and replaces the option rows shared
 * with ResearchItemAdapter. It also picks the title, buttons and status text from the role, the
 * submission state and the end time. A successful submit refreshes the message list and loads the
 * detail again.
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
import com.cyvorio.fs.xutils.ActionUtils;
import com.cyvorio.fs.xutils.DateUtils;
import com.cyvorio.fs.xutils.OnlineServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailResearchFragment extends BaseUIFragment<UIFragmentHelper> implements LifeCircleContext {
    @AttachViewId(R.id.listView)
    private ListView listView;

    @AttachViewId(R.id.tv_submit)
    private TextView submitButton;

    /**
     * Survey id read from the arguments and used in the detail URL, the submit JSON and
     * markNoticeRead; it stays null when the fragment gets no arguments.
     */
    private String noticeId;

    private BoxTitleBar titleBar;
    private View headerView;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView dateText;
    private TextView startTimeText;
    private TextView selectNameText;
    private TextView teacherNameText;
    private TextView stateText;
    private ShowMultiView detailView;

    /**
     * The same list instance is handed to ResearchItemAdapter, so onGet clears and refills it in
     * place and then notifies. buildResultJson and updateSubmitState read the chosen flags from
     * it, and only ResearchOptionBean rows count.
     */
    private List<ResearchBaseBean> items = new ArrayList<ResearchBaseBean>(0);
    private ResearchItemAdapter adapter;
    private OnlineResearchBean researchBean;
    private PlayerBusService playerBus;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            noticeId = getArguments().getString("noticeId");
        }
        // Looked up by the service name player_bus; the cast assumes the context returns a
        // PlayerBusService for that name.
        playerBus = (PlayerBusService) getContext().getSystemService("player_bus");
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

        // The header is inflated without a parent and added before setAdapter, because older
        // ListView versions reject addHeaderView once an adapter is set. Its views are looked up
        // once here and filled on each detail load.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_item_research_header, null);
        listView.addHeaderView(headerView);
        stateText = (TextView) headerView.findViewById(R.id.tv_state);
        stateText.setVisibility(View.VISIBLE);
        detailView = (ShowMultiView) headerView.findViewById(R.id.detailView);
        avatarImage = (ImageView) headerView.findViewById(R.id.image_avatar);
        nameText = (TextView) headerView.findViewById(R.id.text_name);
        dateText = (TextView) headerView.findViewById(R.id.text_date);
        startTimeText = (TextView) headerView.findViewById(R.id.text_start_time);
        selectNameText = (TextView) headerView.findViewById(R.id.text_select_name);
        teacherNameText = (TextView) headerView.findViewById(R.id.text_teacher_name);

        adapter = new ResearchItemAdapter(this, items);
        listView.setAdapter(adapter);
        // Submitting calls loadData with the post type, which makes onProcess send buildResultJson
        // to the submit URL.
        submitButton.setOnClickListener(new OnAvoidRepaetViewClickListener() {
            @Override
            public void onAvoidRepeatClick(View v) {
                DetailResearchFragment.this.loadData(postRequestType, 2);
            }
        });

        loadDefaultData(1);
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Any exception from the player service is only printed, so pausing the screen carries on.
        try {
            playerBus.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public BaseObject onProcess(int type, int loadType, Object... params) {
        if (type == 1) {
            String url = OnlineServices.getSubmitSurveyUrl();
            return new DataAcquirer<OnlineResearchBean>().post(url, buildResultJson(), new OnlineResearchBean());
        } else {
            String url = OnlineServices.getSurveyDetailUrl(noticeId);
            return new DataAcquirer<OnlineResearchBean>().get(url, new OnlineResearchBean());
        }
    }

    /**
     * Request type codes for loadData. onProcess and onGet only test for 1, so every other value
     * means a detail fetch.
     */
    private final int getRequestType = 0;
    private final int postRequestType = 1;

    @Override
    public void onGet(int type, int loadType, BaseObject data, Object... params) {
        super.onGet(type, loadType, data, params);
        // A finished submit ignores the response body: it refreshes the message list and reloads
        // the detail so the buttons and state show the submission.
        if (type == 1) {
            ActionUtils.notifyNoticeRefreshMessageList(this);//刷新消息中心列表
            loadData(getRequestType, 2);
        } else {
            // A null detail response leaves the screen unchanged.
            researchBean = (OnlineResearchBean) data;
            if (researchBean != null) {
                // Cleared before the header check, so a response without a header still replaces
                // the option rows.
                items.clear();
                if (researchBean.header != null) {
                    detailView.bindDetail(researchBean.header.content, this);
                    nameText.setText(researchBean.header.className);
                    dateText.setText("结束时间： "+DateUtils.formatShortTime(researchBean.header.endTime));
                    startTimeText.setText(DateUtils.formatShortTime(researchBean.header.startTime));
                    ImageFetcher.getInstance().loadImage(researchBean.header.classSignUrl, avatarImage, R.drawable.icon_class_avatar_default);
                    teacherNameText.setText(researchBean.header.masterName);
                    // num is how many options may be picked. Below 2 shows the single-choice
                    // label, while num 3 shows the multi-choice label with 3 as the limit.
                    if (researchBean.header.num < 2) {
                        selectNameText.setText("单选");
                    } else {
                        selectNameText.setText("多选（最多" + researchBean.header.num + "项)");
                    }
                }
                // This block runs only when the header is present. Identity
                // values below 3 get the statistics button and no submit button; the rest answer
                // the survey.
                if (researchBean.header != null && researchBean.header.baseInfo.userNoticeRole < 3) {
                    titleBar.setRightText("查看统计", statsClickListener);
                    titleBar.setRightTextColor(0xFFFFCE3A);
                    MainMessageListFragment.markNoticeRead(noticeId);//收到了新的调查隐藏调查的小红点
                    titleBar.setTitle("调查详情");
                    submitButton.setVisibility(View.GONE);
                } else if (researchBean.header != null) {
                    submitButton.setVisibility(View.VISIBLE);
                    titleBar.setTitle("做调查");
                    // A non-empty optionTexts counts as already answered: the button shows the
                    // submitted label and is disabled, and hideAfterSubmit decides whether it
                    // stays visible.
                    if (researchBean.optionTexts.size() > 0) {
                        if (researchBean.header.hideAfterSubmit) {
                            submitButton.setVisibility(View.GONE);
                        } else {
                            submitButton.setVisibility(View.VISIBLE);
                        }
                        submitButton.setEnabled(false);
                        submitButton.setText("已提交");
                    } else {
                        submitButton.setVisibility(View.VISIBLE);
                        // endTime is compared with System.currentTimeMillis, so it is read as
                        // epoch milliseconds. For an open survey the button starts disabled until
                        // updateSubmitState finds a chosen option.
                        if (System.currentTimeMillis() > researchBean.header.endTime) {
                            submitButton.setText("已结束");
                            submitButton.setEnabled(false);
                        } else {
                            submitButton.setEnabled(false);
                            submitButton.setText("提交调查");
                        }
                    }
                }
                items.addAll(researchBean.options);
                adapter.notifyDataSetChanged();

                // userRole 1 or 2 gets progress labels (not started, in progress, closed), and any
                // other role gets answer labels (not submitted, submitted, closed). A state
                // outside 1 to 3 keeps the previous text and color.
                if (researchBean.userRole == 2 || researchBean.userRole == 1) {
                    switch (researchBean.state) {
                        case 1:
                            stateText.setText("未开始");
                            stateText.setTextColor(getResources().getColor(R.color.color_b0b2c0));

                            break;
                        case 2:
                            stateText.setText("进行中");
                            stateText.setTextColor(getResources().getColor(R.color.color_fa7a89));

                            break;
                        case 3:
                            stateText.setTextColor(getResources().getColor(R.color.color_b0b2c0));
                            stateText.setText("已截止");
                            break;
                        default:
                            break;
                    }
                } else {

                    switch (researchBean.state) {
                        case 1:
                            stateText.setText("未提交");
                            stateText.setTextColor(getResources().getColor(R.color.color_fa7a89));

                            break;
                        case 2:
                            stateText.setText("已提交");
                            stateText.setTextColor(getResources().getColor(R.color.color_b0b2c0));

                            break;
                        case 3:
                            stateText.setTextColor(getResources().getColor(R.color.color_b0b2c0));
                            stateText.setText("已截止");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds the submit body from the device info JSON plus noticeId and a result array of each
     * chosen option's value, in list order. For example, rows A, B and C with A and C chosen give
     * result [A, C]. If anything throws, the empty string is returned, because userInfo is only
     * set after the whole object is built.
     */
    private String buildResultJson() {
        String userInfo = "";
        try {
            JSONObject userJson = OnlineServices.buildDeviceInfoJson();
            userJson.put("noticeId", noticeId);
            JSONArray resultArr = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                ResearchBaseBean itemBean = items.get(i);
                if (itemBean instanceof ResearchOptionBean) {
                    ResearchOptionBean option = (ResearchOptionBean) itemBean;
                    if (option.chosen) {
                        resultArr.put(option.option);
                    }
                }
            }
            userJson.put("result", resultArr);
            userInfo = userJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Opens the statistics screen with this fragment's own arguments, so it gets the same
     * noticeId; an empty Bundle is passed when there are none.
     */
    private View.OnClickListener statsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SurveyResultFragment detailFragment = BaseUIFragment.newFragment(getContext(),
                    SurveyResultFragment.class);
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            detailFragment.setArguments(args);
            showFragment(detailFragment);
        }
    };

    /**
     * Enables submit as soon as one ResearchOptionBean row is chosen and disables it when none is;
     * other row types are ignored. Only the enabled flag changes, not the text or visibility.
     */
    public void updateSubmitState() {
        int count = items.size();
        boolean hasSelect = false;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                ResearchBaseBean item = items.get(i);
                if (item instanceof ResearchOptionBean) {
                    if (((ResearchOptionBean) item).chosen) {
                        hasSelect = true;
                        break;
                    }
                }
            }
        }

        if (hasSelect) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle arg0) {
        Class<?>[] classes = new Class<?>[1];
        classes[0] = MainMessageListFragment.class;
        return (Class<? extends BaseUIFragment<?>>[]) classes;
    }
}
