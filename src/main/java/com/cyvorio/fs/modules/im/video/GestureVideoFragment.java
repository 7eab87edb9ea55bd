/*
 * Full-screen video player screen. onCreateImpl reads the play path from the arguments and makes
 * the window full screen. onViewCreatedImpl starts playback only when a network is reported
 * available. Orientation changes switch the view's full-screen mode. Pausing pauses the player,
 * and destroying the view releases it, restores portrait orientation and clears the full-screen
 * flag.
 */
package com.cyvorio.fs.modules.im.video;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.network.NetworkSensor;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.GestureVideoView;
import com.cyvorio.fs.xutils.ToastUtil;

public class GestureVideoFragment extends BaseUIFragment {

    /**
     * Default path, kept only when the fragment has no arguments bundle at all.
     */
    private String playPath = "https://cdn.example/20181220/76ca9a35e12b43253bee97d07bcdd8cf";
    @AttachViewId(R.id.video_view)
    private GestureVideoView videoView;
    @AttachViewId(R.id.iv_back)
    private ImageView backView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            // If arguments exist but lack "play_path", the path becomes an empty string, not the
            // default.
            playPath = getArguments().getString("play_path", "");
        }
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_gesture_player, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        NetworkSensor networkSensor = NetworkProvider.getNetworkProvider().getNetworkSensor();
        // A null sensor counts as no network: playback is not started and only a toast is shown,
        // so nothing plays until the screen is opened again.
        if (networkSensor != null && networkSensor.isNetworkAvailable()) {
            videoView.play(playPath);
        } else {
            ToastUtil.showShort(getContext(), "网络异常，请重试");
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoView.setFullScreen(true);
        } else {
            videoView.setFullScreen(false);
        }
    }


    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Reverses the window changes made in onCreateImpl, so the host activity returns to
        // portrait and leaves full screen once this view is gone.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoView.release();
    }
}
