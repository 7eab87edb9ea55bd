/*
 * Shows one clock-in poem: a main video with detail text, poet and poem media panels, and a button
 * that opens JoinClockInFragment. onProcess requests the data for poemId, and onGet stores the
 * result and binds the views. Playback is kept to one source: starting or resuming the video
 * pauses both panels, and a broadcast on action_poem_audio_play pauses the video. Rotating to
 * landscape makes the video full screen, and the back key leaves full screen before it closes the
 * screen.
 */
package com.cyvorio.fs.modules.publish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.OnlineClockInDescInfo;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.widgets.LetterSpacingTextView;
import com.cyvorio.fs.xutils.ClockInPoemMultiView;
import com.cyvorio.fs.xutils.GestureVideoView;
import com.cyvorio.fs.xutils.OnlineServices;

public class ClockInPoemDescFragment extends BaseUIFragment<UIFragmentHelper> {

    private String poemId;
    private String noticeId;
    private OnlineClockInDescInfo descInfo;

    private OnlineClockInDescInfo.ItemInfo detailItem;
    private OnlineClockInDescInfo.ItemInfo poetItem;
    private OnlineClockInDescInfo.ItemInfo poemItem;

    @AttachViewId(R.id.tv_poem_title)
    private TextView titleText;

    @AttachViewId(R.id.tv_begin_clock_in)
    private TextView beginButton;

    @AttachViewId(R.id.tv_poet_name)
    private TextView poetNameText;

    @AttachViewId(R.id.video_view)
    private GestureVideoView videoView;

    @AttachViewId(R.id.tv_poem_detail)
    private LetterSpacingTextView detailText;

    @AttachViewId(R.id.poet_multi_view)
    private ClockInPoemMultiView poetMultiView;

    @AttachViewId(R.id.poem_multi_view)
    private ClockInPoemMultiView poemMultiView;

    @AttachViewId(R.id.iv_back)
    private ImageView backButton;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Without arguments both ids stay null: onProcess then sends an empty poemId and the begin
        // button is hidden.
        if (getArguments() != null) {
            poemId = getArguments().getString("poem_id");
            noticeId = getArguments().getString("noticeId");
        }
        // Registered here and unregistered in onDestroyViewImpl. audioPlayFilter is a field
        // initializer, so it is already built when this runs even though it is declared further
        // down.
        MsgCenter.registerReceiver(audioReceiver, audioPlayFilter);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_clock_in_desc, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("参与今日打卡");
        if (noticeId == null) beginButton.setVisibility(View.GONE);
        beginButton.setOnClickListener(clickListener);
        videoView.setOnGestureControlListener(gestureListener);
        backButton.setOnClickListener(clickListener);
        loadDefaultData(1);
    }

    private IntentFilter audioPlayFilter = new IntentFilter("action_poem_audio_play");

    @Override
    public BaseObject onProcess(int id, int what, Object... objects) {
        KeyValuePair pair = new KeyValuePair();
        pair.setKey("poemId");
        // An absent poemId is sent as an empty value rather than left out of the request.
        pair.setValue(poemId == null ? "" : poemId);
        String url = OnlineServices.getUrlWithParams("/notice/clock-in-poem/poem",new KeyValuePair[]{pair});
        return new DataAcquirer<OnlineClockInDescInfo>().get(url,new OnlineClockInDescInfo());
    }

    @Override
    public void onGet(int id, int what, BaseObject baseObject, Object... objects) {
        super.onGet(id, what, baseObject, objects);
        // bindData reads descInfo directly, so it must only run after this assignment.
        descInfo = (OnlineClockInDescInfo) baseObject;
        bindData();
    }

    private void bindData() {
        // Items are chosen by type: 3 feeds the main video and the detail text, 2 the poem panel
        // and 1 the poet panel. Each item must be present, or the field reads below fail.
        detailItem = descInfo.getItemByType(3);
        poemItem = descInfo.getItemByType(2);
        poetItem = descInfo.getItemByType(1);

        videoView.play(detailItem.videoUrl);
        titleText.setText(descInfo.title);
        poetNameText.setText(descInfo.author);
        detailText.setText(detailItem.text);
        detailText.setSpacing(UIUtils.dip2px(5f));

        poetMultiView.bind(1, poetItem.coverImage, poetItem.audioUrl, poetItem.videoUrl);
        // Both panels share clickListener, whose switch has no case for their ids, so their clicks
        // reach only the default branch.
        poetMultiView.setOnClickListener(clickListener);

        poemMultiView.bind(2, poemItem.coverImage, poemItem.audioUrl, poemItem.videoUrl);
        poemMultiView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    // Sends the on-screen back arrow through the same logic as the hardware back
                    // key, with a null event.
                    handleBackKey(KeyEvent.KEYCODE_BACK, null);
                    break;
                case R.id.tv_begin_clock_in:
                    // All three media sources are paused before the join screen opens, so nothing
                    // keeps playing behind it. The join screen receives the notice id and the type
                    // poem.
                    poetMultiView.pauseByOtherSong();
                    poemMultiView.pauseByOtherSong();
                    videoView.pause();
                    Bundle bundle = new Bundle();
                    bundle.putString("noticeId", noticeId);
                    bundle.putString("type", "poem");
                    JoinClockInFragment joinClockInFragment =
                            newFragment(getContext(), JoinClockInFragment.class);
                    joinClockInFragment.setArguments(bundle);
                    showFragment(joinClockInFragment);
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver audioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any non-null broadcast on the audio action pauses the main video, so panel audio and
            // the video do not overlap.
            if (intent != null) videoView.pause();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape stretches the video to the screen height, hides the title bar and the begin
        // button, and sets the window to full screen. Portrait restores a 211dp video height and
        // shows both views again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getTitleBar().setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) videoView.getLayoutParams()).height = UIUtils.getScreenHeight(getActivity());
            videoView.setFullScreen(true);
            beginButton.setVisibility(View.GONE);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getTitleBar().setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) videoView.getLayoutParams()).height = UIUtils.dip2px(211f);
            videoView.setFullScreen(false);
            beginButton.setVisibility(View.VISIBLE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private GestureVideoView.OnGestureControlListener gestureListener = new GestureVideoView.OnGestureControlListener() {
        @Override
        public void onPlay() {
            poetMultiView.pauseByOtherSong();
            poemMultiView.pauseByOtherSong();
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {
            poetMultiView.pauseByOtherSong();
            poemMultiView.pauseByOtherSong();
        }

        @Override
        public void onFullScreenChanged(boolean isFullScreen) {
            // The overlay back arrow is shown only while the video is full screen.
            if (isFullScreen) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Leaving the screen pauses every player so none keeps sounding in the background.
        videoView.pause();
        poetMultiView.pauseByOtherSong();
        poemMultiView.pauseByOtherSong();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Restores portrait orientation and a non-full-screen window, and releases all three
        // players; the receiver registered in onCreateImpl is removed here.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        MsgCenter.unregisterReceiver(audioReceiver);
        videoView.release();
        poetMultiView.release();
        poemMultiView.release();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return handleBackKey(keyCode, event);
    }

    private boolean handleBackKey(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back while in full screen only exits full screen and reports the key as handled;
        // otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && videoView.isFullScreen()) {
            videoView.setFullScreen(false);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        // Any friend data change closes this screen.
        super.onFriendsDataChange(data);
        finish();
    }
}
