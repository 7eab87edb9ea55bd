/*
 * Lists the homework submitted for a notice, either as images or as audio clips, depending on the
 * "type" argument. onProcess fetches OnlineOrialHomeworkInfo, and onGet refills homeworkList in
 * place; the same list is shared with the adapter. With type 1, a tap opens ImagePreviewFragment
 * with that item's pictures. With type 2, a tap plays or stops the item through the shared
 * PlayerBusService. The service then reports status changes to playStatusListener, which sets each
 * bean's selected flag and starts or stops a one-second progress loop on progressHandler.
 * onDestroyImpl pauses playback, removes the listener and cancels the loop.
 */
package com.cyvorio.fs.modules.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.PlayerBusServiceObserver;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.bean.OrialHomeworkBean;
import com.cyvorio.fs.modules.detail.adapters.OrialHomeworkAudioAdapter;
import com.cyvorio.fs.modules.detail.adapters.OrialHomeworkImageAdapter;
import com.cyvorio.fs.modules.detail.beans.ExtendsSong;
import com.cyvorio.fs.modules.detail.beans.OnlineOrialHomeworkInfo;
import com.cyvorio.fs.modules.messages.interfaces.LifeCircleContext;
import com.cyvorio.fs.widgets.BoxTitleBar;
import com.cyvorio.fs.widgets.ImagePicker.ImagePreviewFragment;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.fs.widgets.SpliteDividerItem;
import com.cyvorio.fs.xutils.OnlineServices;

import java.util.ArrayList;
import java.util.List;

public class DetailOraiWorkListFragment extends BaseUIFragment<UIFragmentHelper> implements LifeCircleContext {
    /**
     * The only message kind progressHandler handles, one self-rescheduling progress tick.
     */
    private final static int MESSAGE_PROGRESS = 0X01;

    private String noticeId;
    /**
     * 1 selects the image grid and 2 the audio list. Any other value builds no adapter, so
     * refreshAdapter does nothing.
     */
    public int type;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private OrialHomeworkImageAdapter imageAdapter;
    private OrialHomeworkAudioAdapter audioAdapter;
    private View emptyView;
    /**
     * The adapters hold this same instance, so onGet clears and refills it rather than replacing
     * it.
     */
    private List<OrialHomeworkBean> homeworkList = new ArrayList<>(0);

    /**
     * The row the user last started, or -1 for none. onItemClick compares it with the tapped
     * position to decide between play, switch and stop.
     */
    private int selectedIndex = -1;
    /**
     * Set from the index carried by the song when the listener receives status 4.
     */
    private int playingIndex = -1;

    private PlayerBusService playerBusService;
    private PlayerBusServiceObserver playerBusObserver;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            noticeId = bundle.getString("noticeId");
            type = bundle.getInt("type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_detail_oriwork_list, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        BoxTitleBar bar = getUIFragmentHelper().getBoxTitleBar();
        bar.setBackBtnVisible(true);
        bar.setTitle("已提交作业");

        recyclerView = (RecyclerView) view.findViewById(R.id.myRecyclerView);


        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // This is the width left after three 105 dp cells, split into four gaps. For example, a
        // 1080 px screen at density 3 gives 1080 - 315 * 3 = 135, so each gap is 33.75 px.
        int padding = UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(105f) * 3;
        recyclerView.addItemDecoration(new SpliteDividerItem(padding / 4.0F, padding / 4.0F));

        emptyView = view.findViewById(R.id.layout_empty_data);

        // The service must be fetched before setupAdapter, because the type 2 branch registers a
        // listener on its observer.
        playerBusService = (PlayerBusService) getSystemService("player_bus");
        playerBusObserver = playerBusService.getObserver();

        setupAdapter();

        loadData(1, 1);
    }

    private void setupAdapter() {
        if(type == 1) {
            imageAdapter = new OrialHomeworkImageAdapter(this, homeworkList);
            recyclerView.setAdapter(imageAdapter);
        }else if(type == 2) {
            // The listener is registered only for audio, yet onDestroyImpl removes it for every
            // type.
            playerBusObserver.addPlayStatusListener(playStatusListener);
            audioAdapter = new OrialHomeworkAudioAdapter(this, homeworkList);
            recyclerView.setAdapter(audioAdapter);
        }
    }

    private void updateProgress() {
        try {
            playerBusService.refreshProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshAdapter() {
        if(type == 1) {
            imageAdapter.notifyDataSetChanged();
        }else if(type == 2) {
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        // The action and type parameters are ignored. This type parameter also shadows the field
        // of the same name.
        String url = OnlineServices.getOralSubmitDetailUrl(noticeId);
        BaseObject baseObject = new DataAcquirer<OnlineOrialHomeworkInfo>().get(url, new OnlineOrialHomeworkInfo());
        return baseObject;
    }

    @Override
    public void onGet(int action, int type, BaseObject baseObject, Object... os) {
        super.onGet(action, type, baseObject, os);

        OnlineOrialHomeworkInfo info = (OnlineOrialHomeworkInfo) baseObject;
        if (info != null) {
            homeworkList.clear();
            homeworkList.addAll(info.list);

            if (homeworkList.size() > 0) {
                // The adapter is refreshed in both branches, so rows from an earlier load do not
                // stay drawn behind the empty view.
                refreshAdapter();
                emptyView.setVisibility(View.GONE);
            } else {
                refreshAdapter();
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();

        try {
            playerBusService.pause();
        } catch (Exception e) {

        }

        playerBusObserver.removePlayStatusListener(playStatusListener);
        // Cancelling the pending tick stops the self-rescheduling loop from running after destroy.
        progressHandler.removeMessages(MESSAGE_PROGRESS);
    }

    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_PROGRESS:
                    updateProgress();

                    // Each tick queues the next one 1000 ms later, so the loop runs until
                    // MESSAGE_PROGRESS is removed.
                    Message message = progressHandler.obtainMessage(MESSAGE_PROGRESS);
                    progressHandler.sendMessageDelayed(message, 1000);
                    break;
            }
        }
    };

    public void onItemClick(View view, int position) {
        if(type == 1) {
            ArrayList<ImageItem> pics = new ArrayList(0);
            OrialHomeworkBean homeworkBean = homeworkList.get(position);
            if (homeworkBean != null) {
                List<String> pictures = homeworkBean.getPicList();
                int size = pictures.size();
                String name = homeworkBean.name;

                for (int n = 0; n < size; n++) {
                    pics.add(new ImageItem(pictures.get(n), name, n));
                }
            }
            // The preview always starts at picture 0. If the bean is null, an empty list is
            // passed.
            BaseUIFragment fragment = BaseUIFragment.newFragment(getContext(), ImagePreviewFragment.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("param_pic_list", pics);
            bundle.putInt("param_pic_index", 0);
            bundle.putInt("select_from", 3);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }else if(type == 2) {
            // Tapping the selected item stops it and clears selectedIndex. A second tap on that
            // item then replays it.
            if (selectedIndex == position) {
                clearPlayback();
            } else if (selectedIndex == -1) {
                playAt(position);
            } else {
                // For example, with item 2 selected and a tap on item 5, the pending tick is
                // dropped, stopPlayback pauses and clears all flags, and then playAt sets
                // selectedIndex to 5.
                progressHandler.removeMessages(MESSAGE_PROGRESS);

                stopPlayback();
                playAt(position);
            }

            refreshAdapter();
        }
    }

    public void playAt(int index) {
        // selectedIndex and the row flag are set even when play throws, because that exception is
        // swallowed.
        selectedIndex = index;

        OrialHomeworkBean bean = homeworkList.get(index);

        try {
            ExtendsSong extendsSong = new ExtendsSong(true, bean.audioUrl, null);
            // The index travels with the song so that playStatusListener can map status events
            // back to a row.
            extendsSong.index = index;
            playerBusService.play(extendsSong);
        } catch (Exception e) {

        }

        updateItemStates(index, true);
    }

    private void stopPlayback() {
        try {
            playerBusService.pause();
        } catch (Exception e) {
        }

        // Unlike clearPlayback, this keeps selectedIndex, because playAt replaces it right
        // afterwards.
        updateItemStates(-1, false);
    }

    private void clearPlayback() {
        // Resetting to -1 means the next tap on any row takes the playAt branch.
        selectedIndex = -1;
        try {
            playerBusService.pause();
        } catch (Exception e) {
        }

        updateItemStates(-1, false);
    }

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChanged(Song song, int status) {
            // Only ExtendsSong events are handled; other songs on the shared service are ignored.
            if (song instanceof ExtendsSong == false) return;

            ExtendsSong extendsSong = (ExtendsSong) song;
            int index = extendsSong.index;

            switch (status) {
                case 4:
                    // Any pending tick is removed before a new one is sent, so only one progress
                    // loop runs at a time.
                    progressHandler.removeMessages(MESSAGE_PROGRESS);
                    playingIndex = index;
                    updateItemStates(index, true);

                    progressHandler.sendEmptyMessage(MESSAGE_PROGRESS);
                    break;
                case 5:
                case 6:
                case 8:
                    // These statuses clear the flags and the loop but keep selectedIndex, so
                    // tapping the same row next goes to clearPlayback.
                    updateItemStates(-1, false);
                    progressHandler.removeMessages(MESSAGE_PROGRESS);
                    break;
                case -1:
                case 7:
                    // These statuses also reset selectedIndex and pause the service, so the next
                    // tap on that row starts it again.
                    selectedIndex = -1;
                    updateItemStates(-1, false);
                    progressHandler.removeMessages(MESSAGE_PROGRESS);

                    try {
                        playerBusService.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * With increaseProgress true, only the row at index is selected and its duration is set to
     * audioLength. For index 1 of three rows the flags become false, true, false. With false,
     * every row is cleared and index is ignored. The adapter is refreshed either way.
     */
    private void updateItemStates(int index, boolean increaseProgress) {
        for (int n = 0; n < homeworkList.size(); n++) {
            OrialHomeworkBean bean = homeworkList.get(n);
            if (increaseProgress) {
                if (n == index) {
                    bean.selected = true;
                    bean.duration = bean.audioLength;
                } else {
                    bean.selected = false;
                }
            } else {
                bean.selected = false;
            }
        }
        refreshAdapter();
    }
}
