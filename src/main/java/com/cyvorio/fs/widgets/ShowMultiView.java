/*
 * Vertical card that shows one DetailContentBean: subject and title texts, an optional audio clip
 * with a play/pause toggle and animated icon, and a picture grid whose items open a preview.
 * Playback goes through a shared PlayerBusService. The view therefore tracks its own clip by
 * matching the song URL in play status events. A local broadcast lets a view that starts its clip
 * reset the icon of every other registered view. bindDetail must run before the audio and grid
 * clicks do anything useful, and release removes the status listener that the constructor adds.
 */
package com.cyvorio.fs.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.detail.adapters.SSDetailImageAdapter;
import com.cyvorio.fs.modules.messages.beans.DetailContentBean;
import com.cyvorio.fs.widgets.dynamicview.DynamicGridView;
import com.cyvorio.fs.widgets.expression.ExpressionTextView;

import java.util.List;

public class ShowMultiView extends LinearLayout {


    private ExpressionTextView nameText;
    private ExpressionTextView descText;

    private LinearLayout audioLayout;
    private ImageView audioIcon;
    private TextView audioText;

    private DynamicGridView gridView;

    private BaseUIFragment fragment;
    private Context context;

    private DetailContentBean detailContent;
    /**
     * True while this view's clip is treated as playing. Status events flip it and stopAudio
     * clears it, and it decides whether a tap plays or pauses.
     */
    private boolean playing = false;

    private PlayerBusService playerBus;
    private AnimationDrawable playingAnimation;

    private SSDetailImageAdapter imageAdapter;

    /**
     * The audio click sends this same action, so every ShowMultiView with a registered receiver
     * hears it.
     */
    private IntentFilter filter = new IntentFilter("action_mult_audio_paly");
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast on this action resets the icon and the playing flag; the intent's
            // contents are not read.
            if (intent != null) {
                stopAudio();
            }
        }
    };
    private OnClickListener audioClickListener = new OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // A fresh play first resets this view and tells the other views to reset, then hands
            // the clip URL to the shared player; exceptions are printed and dropped.
            if (!playing) {
                try {
                    stopAudio();
                    MsgCenter.sendLocalBroadcast(new Intent("action_mult_audio_paly"));
                    playerBus.play(new Song(true, detailContent.audioUrl, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    playerBus.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private DynamicGridView.OnItemClickListener itemClickListener = new DynamicGridView.OnItemClickListener() {
        @Override
        public void onItemClick(View parent, View view, int position, long id) {
            ImageView imageView = view.findViewById(R.id.image_detail);
            // Needs a bound fragment and an item view containing image_detail; the preview gets
            // the full URL list and the tapped position.
            if (fragment != null && imageView != null) {
                ((UIFragmentHelper) fragment.getUIFragmentHelper()).openPicPreview(detailContent.getPicUrls(), position);
            }
        }
    };

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChanged(Song song, int currentStatus) {
            // Ignores all events until bindDetail has supplied a clip to compare against.
            if (detailContent == null) {
                return;
            }
            // Each case acts only when the event's URL equals this view's audioUrl, since the
            // player is shared. Status 4 alone starts the playing animation; 1 to 3 set the flag
            // without it, -1 clears it, and 5 to 8 clear it and reset the icon.
            switch (currentStatus) {
                case -1:
                    if (song.getUrl().equals(detailContent.audioUrl)) {
                        playing = false;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    if (song.getUrl().equals(detailContent.audioUrl)) {
                        playing = true;
                    }
                    break;
                case 4:
                    if (song.getUrl().equals(detailContent.audioUrl)) {
                        playing = true;
                        startPlaying();
                    }
                    break;
                case 5:
                case 6:
                case 8:
                    if (song.getUrl().equals(detailContent.audioUrl)) {
                        playing = false;
                        stopAudio();
                    }
                    break;
                case 7:
                    if (song.getUrl().equals(detailContent.audioUrl)) {
                        playing = false;
                        stopAudio();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    public ShowMultiView(Context context) {
        // Both shorter constructors delegate to the three-argument one, so initViews runs once per
        // instance.
        this(context, null);
    }

    public ShowMultiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowMultiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        this.setOrientation(LinearLayout.VERTICAL);
        // Registered at construction; the matching unregister is in onDetachedFromWindow.
        MsgCenter.registerLocalReceiver(receiver, filter);

        // The status listener is added on the next line, so this lookup must return a
        // PlayerBusService from the given context.
        playerBus = (PlayerBusService) getContext().getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusListener(playStatusListener);

        // Inflates with this view as the root, so the layout's views become children of this
        // LinearLayout.
        View view = View.inflate(context, R.layout.layout_show_multi_view, this);
        nameText = view.findViewById(R.id.etv_name);
        descText = view.findViewById(R.id.etv_desc);
        audioLayout = view.findViewById(R.id.ll_audio);
        audioLayout.setOnClickListener(audioClickListener);

        audioIcon = view.findViewById(R.id.iv_audio);
        audioText = view.findViewById(R.id.tv_audio);
        // Loaded once and reused: startPlaying swaps it in as the icon, and stopAudio puts the
        // play icon back.
        playingAnimation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.anim_audio_playing);

        gridView = view.findViewById(R.id.dynamic_grid_view);
        gridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Formats seconds as minutes and seconds with no padding. Example: 125 gives 2'5'' and 45
     * gives 45''; values under 60 omit the minutes.
     */
    public static String formatDuration(int duration) {
        int min = duration / 60;
        int second = duration % 60;
        return min > 0 ? min + "\'" + second + "\'\'" : second + "\'\'";
    }

    /**
     * Needs a non-null bean. Empty texts or an empty audio URL hide their rows, and each call
     * replaces the picture adapter.
     */
    public void bindDetail(DetailContentBean dailyBean, BaseUIFragment fragment) {
        this.fragment = fragment;
        this.detailContent = dailyBean;
        if (TextUtils.isEmpty(dailyBean.subject)) {
            nameText.setVisibility(View.GONE);
        } else {
            nameText.setText(dailyBean.subject);
            nameText.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(dailyBean.title)) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setText(dailyBean.title);
            descText.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(dailyBean.audioUrl)) {
            audioLayout.setVisibility(View.GONE);
        } else {
            LayoutParams audioLayoutParams = (LayoutParams) audioLayout.getLayoutParams();
            // The audio row sits flush under the name when there is no title, and 20 dp lower
            // otherwise.
            if (TextUtils.isEmpty(dailyBean.title)) {
                audioLayoutParams.topMargin = dpToPx(0);
            } else {
                audioLayoutParams.topMargin = dpToPx(20);
            }
            audioLayout.setLayoutParams(audioLayoutParams);
            audioLayout.setVisibility(View.VISIBLE);
            audioText.setText(formatDuration(dailyBean.audioLength));
        }

        List<String> picUrls = dailyBean.getPicUrls();
        if (picUrls != null && picUrls.size() > 0) {
            LayoutParams gridLayoutParams = (LayoutParams) gridView.getLayoutParams();
            // The grid drops its gap only when neither title nor audio appears above it; the
            // subject is not considered.
            if (TextUtils.isEmpty(dailyBean.title) && TextUtils.isEmpty(dailyBean.audioUrl)) {
                gridLayoutParams.topMargin = dpToPx(0);
            } else {
                gridLayoutParams.topMargin = dpToPx(28);
            }
            gridView.setLayoutParams(gridLayoutParams);
            gridView.setVisibility(View.VISIBLE);

            imageAdapter = new SSDetailImageAdapter(getContext(), picUrls);
            gridView.setAdapter(imageAdapter, 3);
        } else {
            gridView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resets the icon and animation first, then pauses the shared player if this view's clip
        // was playing, so leaving the screen stops its sound too.
        boolean wasPlaying = playing;
        stopAudio();

        // Paired with the registration in initViews, which runs only at construction.
        MsgCenter.unregisterLocalReceiver(receiver);
        if (wasPlaying) {
            try {
                playerBus.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Undoes the addPlayStatusListener from initViews and drops the fragment reference; nothing
     * else in this class removes that listener.
     */
    public void release() {
        if (playerBus != null) {
            playerBus.getObserver().removePlayStatusListener(playStatusListener);
            fragment = null;
        }
    }

    /**
     * Resets only this view's flag, animation and icon; the shared player is left untouched.
     */
    private void stopAudio() {
        playing = false;
        if (playingAnimation != null) {
            if (playingAnimation.isRunning()) {
                playingAnimation.stop();
            }
        }
        audioIcon.setImageResource(R.drawable.icon_play);
    }

    private void startPlaying() {
        audioIcon.setImageDrawable(playingAnimation);
        // Guarded so repeated status events do not restart an animation that is already running.
        if (!playingAnimation.isRunning()) {
            playingAnimation.start();
        }
    }

    /**
     * Rounds to the nearest pixel for positive values. Example: 28 dp at density 2.625 gives 73.5
     * + 0.5, which truncates to 74.
     */
    public int dpToPx(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
