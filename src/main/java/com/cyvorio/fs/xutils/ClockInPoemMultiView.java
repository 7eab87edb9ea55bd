/*
 * Shows an image with either an audio bar (play button, seek bar, position text) or a video play
 * button, and drives audio playback through the shared PlayerBusService. Player callbacks are
 * filtered by URL and handed to a main-looper Handler, which updates the Status value, the play
 * icon and the progress text. While this view's clip plays, a Handler message loop polls the
 * player for progress once a second. A local broadcast carrying the started URL makes every other
 * instance that is playing pause and save its position. bind sets the clip, and release removes
 * the listeners, the receiver and any queued messages.
 */
package com.cyvorio.fs.xutils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.service.audio.listener.ProgressChangeListener;
import com.solsabex.framework.service.audio.listener.SeekCompleteListener;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.fs.MainActivity;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.im.video.GestureVideoFragment;

import java.text.DecimalFormat;

public class ClockInPoemMultiView extends RelativeLayout {
    private Context context;
    /**
     * URL last reported by the player's status callback, whichever view started it; progress
     * callbacks are ignored unless it equals currentUrl.
     */
    private String playingUrl;
    /**
     * Audio URL set by bind; when it is empty, bind hides the audio bar and every playback method
     * does nothing.
     */
    private String currentUrl;
    /**
     * Decides what togglePlay does next, while playing separately records whether this view
     * believes the player is running its clip.
     */
    private ClockInPoemMultiView.Status status;
    private PlayerBusService playerBus;
    private ImageView bgImage;
    private ImageView playButton;
    private ImageView videoPlayButton;
    private TextView positionText;
    private SeekBar seekBar;
    private RelativeLayout bottomLayout;
    /**
     * currentPosition and duration come from the last progress update that was applied;
     * lastPosition is the point saved by pauseByOtherSong and sought to after a restart.
     */
    private long currentPosition;
    private long duration;
    private long lastPosition;
    private boolean playing;
    /**
     * Set from startPlayWithSeek until the player reports a seek result, the clip completes or
     * release runs; while it is set, progress callbacks schedule the seek instead of updating the
     * UI.
     */
    private boolean seeking;
    private String playPath;
    private DecimalFormat timeFormat;
    private IntentFilter intentFilter;

    // Shared by both constructors
    {
        // The "00" pattern pads to at least two digits: 5 gives "05", and 125 stays "125".
        this.timeFormat = new DecimalFormat("00");
        this.status = ClockInPoemMultiView.Status.IDLE;
        // The same action is sent on play and on video taps, so every registered instance hears
        // each start.
        this.intentFilter = new IntentFilter("action_poem_audio_play");
        this.progressListener = new ProgressChangeListener() {
            @Override
            public void onProgressChanged(long position, long total) {
                // Only the bound clip's progress counts, judged against the URL last recorded by
                // the status listener.
                if(TextUtils.equals(ClockInPoemMultiView.this.currentUrl, ClockInPoemMultiView.this.playingUrl)) {
                    if(ClockInPoemMultiView.this.seeking) {
                        // Restarting the delay each time means the seek to lastPosition fires 300
                        // ms after the latest progress callback, and fires again after later ones
                        // until onSeekResult clears seeking.
                        ClockInPoemMultiView.this.handler.removeMessages(12);
                        ClockInPoemMultiView.this.handler.sendEmptyMessageDelayed(12, 300L);
                    } else {
                        ClockInPoemMultiView.this.updateProgress(position, total);
                    }
                }

            }
        };
        this.playStatusListener = new PlayStatusChangeListener() {
            @Override
            public void onPlayStatusChanged(Song song, int what) {
                // Recorded for every song the player reports, not only this view's, so progress
                // filtering stays correct while another view's clip plays.
                ClockInPoemMultiView.this.playingUrl = song.getUrl();
                if(TextUtils.equals(ClockInPoemMultiView.this.playingUrl, ClockInPoemMultiView.this.currentUrl)) {
                    // The URL travels with the message because the handler checks it against
                    // currentUrl again, and bind may change currentUrl before the message is
                    // handled.
                    Message message = new Message();
                    message.what = what;
                    message.obj = song.getUrl();
                    ClockInPoemMultiView.this.handler.sendMessage(message);
                }

            }
        };
        this.seekCompleteListener = new SeekCompleteListener() {
            @Override
            public void onSeekComplete(long position) {
            }

            @Override
            public void onSeekResult(boolean success) {
                // Clears seeking whether the seek succeeded or failed, so progress updates the UI
                // again and resumePlay stops restarting with a seek.
                ClockInPoemMultiView.this.seeking = false;
            }
        };
        // Runs on the main looper, so every state change from player callbacks, the poll loop,
        // deferred seeks and debounced taps happens on the UI thread. Codes 11, 12 and 13 are this
        // view's own messages; the others are player status codes forwarded by the status
        // listener.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String url = (String)msg.obj;
                switch(msg.what) {
                    // These three player codes return the bound clip to IDLE, so the next tap
                    // starts it from the beginning through startPlay.
                    case -1:
                    case 6:
                    case 8:
                        if(TextUtils.equals(ClockInPoemMultiView.this.currentUrl, url)) {
                            ClockInPoemMultiView.this.status = ClockInPoemMultiView.Status.IDLE;
                            ClockInPoemMultiView.this.playButton.setImageResource(R.drawable.icon_clock_in_audio_play);
                            ClockInPoemMultiView.this.playing = false;
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        // Here the status is set before the URL check; the listener has already
                        // matched the URL when the message was sent.
                        ClockInPoemMultiView.this.status = ClockInPoemMultiView.Status.PLAYING;
                        if(TextUtils.equals(ClockInPoemMultiView.this.currentUrl, url)) {
                            ClockInPoemMultiView.this.playing = true;
                        }
                        break;
                    case 4:
                        if(TextUtils.equals(ClockInPoemMultiView.this.currentUrl, url)) {
                            ClockInPoemMultiView.this.status = ClockInPoemMultiView.Status.PLAYING;
                            ClockInPoemMultiView.this.playing = true;
                            // Starts the once-a-second progress poll; startProgressTimer drops any
                            // queued poll first, so repeated code-4 messages do not stack loops.
                            ClockInPoemMultiView.this.startProgressTimer(false);
                            ClockInPoemMultiView.this.playButton.setImageResource(R.drawable.icon_clock_in_audio_pause);
                        }
                        break;
                    case 5:
                        if(TextUtils.equals(ClockInPoemMultiView.this.currentUrl, url)) {
                            ClockInPoemMultiView.this.status = ClockInPoemMultiView.Status.PAUSE;
                            ClockInPoemMultiView.this.playButton.setImageResource(R.drawable.icon_clock_in_audio_play);
                        }
                        break;
                    case 7:
                        if(TextUtils.equals(ClockInPoemMultiView.this.currentUrl, url)) {
                            ClockInPoemMultiView.this.status = ClockInPoemMultiView.Status.IDLE;
                            ClockInPoemMultiView.this.seeking = false;
                            ClockInPoemMultiView.this.playing = false;
                            ClockInPoemMultiView.this.currentPosition = 0L;
                            ClockInPoemMultiView.this.lastPosition = 0L;
                            ClockInPoemMultiView.this.playButton.setImageResource(R.drawable.icon_clock_in_audio_play);
                            // Shows the full length on both sides: a duration of 95000 gives
                            // "01:35/01:35". The seek bar is not reset here.
                            ClockInPoemMultiView.this.positionText.setText(ClockInPoemMultiView.this.formatTime((int)ClockInPoemMultiView.this.duration) + "/" + ClockInPoemMultiView.this.formatTime((int)ClockInPoemMultiView.this.duration));
                            // Clears every queued message, which stops the progress poll and drops
                            // any pending seek or debounced tap.
                            ClockInPoemMultiView.this.handler.removeCallbacksAndMessages((Object)null);
                        }
                        break;
                    case 11:
                        // Self-rescheduling loop: each run asks for progress and queues the next
                        // run one second later, until case 7 or release clears the queue.
                        ClockInPoemMultiView.this.pollProgress();
                        Message next = ClockInPoemMultiView.this.handler.obtainMessage(11);
                        ClockInPoemMultiView.this.handler.sendMessageDelayed(next, 1000L);
                        break;
                    case 12:
                        try {
                            // Moves the restarted clip to the position saved by pauseByOtherSong.
                            ClockInPoemMultiView.this.playerBus.seek(ClockInPoemMultiView.this.lastPosition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 13:
                        // Announces the start to other instances before toggling; this instance's
                        // own receiver ignores it because the URL matches.
                        if(!ClockInPoemMultiView.this.playing) {
                            Intent intent = new Intent("action_poem_audio_play");
                            intent.putExtra("url", ClockInPoemMultiView.this.currentUrl);
                            MsgCenter.sendLocalBroadcast(intent);
                        }

                        ClockInPoemMultiView.this.togglePlay();
                }
            }
        };
        // Only the end of a drag seeks. The bar's range is 0 to the last reported total, so its
        // progress is a position in the player's own units.
        this.seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            @Instrumented
            public void onStopTrackingTouch(SeekBar bar) {
                VdsAgent.onStopTrackingTouch(this, bar);

                try {
                    ClockInPoemMultiView.this.playerBus.seek((long)bar.getProgress());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        this.audioReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null) {
                    String url = intent.getStringExtra("url");
                    // Pauses only a view that has a non-empty URL different from the broadcast one
                    // and is currently playing; idle or paused views and the view that sent the
                    // broadcast are left alone.
                    if(!TextUtils.equals(url, ClockInPoemMultiView.this.currentUrl) && !TextUtils.isEmpty(ClockInPoemMultiView.this.currentUrl) && ClockInPoemMultiView.this.playing) {
                        ClockInPoemMultiView.this.pauseByOtherSong();
                    }
                }

            }
        };
    }

    /**
     * This constructor does not call initView, so bind and the playback methods, which use the
     * inflated children and playerBus, need initView called first.
     */
    public ClockInPoemMultiView(Context context) {
        super(context);
    }

    public ClockInPoemMultiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    /**
     * Inflates the layout into this view, then registers the broadcast receiver and the three
     * player listeners that release removes again.
     */
    @SuppressLint({"WrongConstant"})
    public void initView(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.layout_poem_audio_view, this);
        this.bgImage = (ImageView)view.findViewById(R.id.iv_bg_img);
        this.seekBar = (SeekBar)view.findViewById(R.id.seek_bar);
        this.playButton = (ImageView)view.findViewById(R.id.iv_play_or_pause);
        this.positionText = (TextView)view.findViewById(R.id.tv_position_duration);
        this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.bottomLayout = (RelativeLayout)view.findViewById(R.id.rl_bottom);
        this.videoPlayButton = (ImageView)view.findViewById(R.id.iv_poem_video_play);
        MsgCenter.registerLocalReceiver(this.audioReceiver, this.intentFilter);
        this.playerBus = (PlayerBusService)this.context.getSystemService("player_bus");
        this.playerBus.getObserver().addProgressListener(this.progressListener);
        this.playerBus.getObserver().addPlayStatusListener(this.playStatusListener);
        this.playerBus.getObserver().addSeekCompleteListener(this.seekCompleteListener);
        this.playButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View clicked) {
                VdsAgent.onClick(this, clicked);
                // Taps are debounced: each tap cancels the pending message 13, so only the last
                // tap within 300 ms toggles playback.
                ClockInPoemMultiView.this.handler.removeMessages(13);
                ClockInPoemMultiView.this.handler.sendEmptyMessageDelayed(13, 300L);
            }
        });
        this.videoPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View clicked) {
                VdsAgent.onClick(this, clicked);
                // Broadcasting the URL makes any other playing instance pause before the video
                // opens.
                Intent intent = new Intent("action_poem_audio_play");
                intent.putExtra("url", ClockInPoemMultiView.this.currentUrl);
                MsgCenter.sendLocalBroadcast(intent);
                // The video is shown by the top fragment of the hosting activity, so the context
                // must be a MainActivity whose top fragment is a BaseUIFragment, or the casts
                // throw.
                Bundle bundle = new Bundle();
                bundle.putString("play_path", ClockInPoemMultiView.this.playPath);
                ((BaseUIFragment)((MainActivity)ClockInPoemMultiView.this.context).getTopFragment()).showFragment(GestureVideoFragment.class, bundle);
            }
        });
    }

    /**
     * IDLE starts from the beginning, PLAYING pauses, PAUSE resumes, and PAUSE_BY_OTHER_SONG
     * restarts and later seeks to the saved position.
     */
    public void togglePlay() {

        switch (status) {
            case IDLE: {
                this.startPlay();
                break;
            }
            case PLAYING: {
                this.pausePlay();
                break;
            }
            case PAUSE: {
                this.resumePlay();
                break;
            }
            case PAUSE_BY_OTHER_SONG: {
                this.startPlayWithSeek();
                break;
            }
            default:
                this.pausePlay();
                break;
        }

    }

    /**
     * A non-empty url shows the audio bar; otherwise both remaining branches behave alike, hiding
     * the audio bar and showing the video button.
     */
    public void bind(int position, String imageUrl, String url, String path) {
        this.currentUrl = url;
        this.playPath = path;
        if(!TextUtils.isEmpty(url)) {
            this.bottomLayout.setVisibility(VISIBLE);
            ImageFetcher.getInstance().loadImage(imageUrl, new RoundedBitmapDisplayer(this.bgImage, UIUtils.dip2px(10.0F), 0, 0, 1.77F), R.drawable.default_img);
        } else if(!TextUtils.isEmpty(path)){
            ImageFetcher.getInstance().loadImage(imageUrl, new RoundedBitmapDisplayer(this.bgImage, UIUtils.dip2px(10.0F), UIUtils.dip2px(10.0F), 0, 1.77F), R.drawable.default_img);
            this.bottomLayout.setVisibility(GONE);
            this.videoPlayButton.setVisibility(VISIBLE);
        } else {
            ImageFetcher.getInstance().loadImage(imageUrl, new RoundedBitmapDisplayer(this.bgImage, UIUtils.dip2px(10.0F), UIUtils.dip2px(10.0F), 0, 1.77F), R.drawable.default_img);
            this.bottomLayout.setVisibility(GONE);
            this.videoPlayButton.setVisibility(VISIBLE);
        }

        this.videoPlayButton.setTag(position);
        this.playButton.setTag(position);
    }

    public void startPlay() {
        if(!TextUtils.isEmpty(this.currentUrl)) {
            // Status and icon change before the player call, so the pause icon shows at once; the
            // status listener confirms later with the player's own code.
            this.status = ClockInPoemMultiView.Status.PLAYING;
            this.playing = true;
            this.playButton.setImageResource(R.drawable.icon_clock_in_audio_pause);
            Song song = new Song(true, this.currentUrl, null);

            try {
                this.playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Works like startPlay but also sets seeking, so the clip starts from the top and the
     * handler's message 12 seeks to lastPosition once progress arrives.
     */
    public void startPlayWithSeek() {
        if(!TextUtils.isEmpty(this.currentUrl)) {
            LogUtil.e("zhangsan", "startPlayWithSeek...mLastPosition = " + this.lastPosition + " | url = " + this.currentUrl);
            this.seeking = true;
            this.status = ClockInPoemMultiView.Status.PLAYING;
            this.playing = true;
            this.playButton.setImageResource(R.drawable.icon_clock_in_audio_pause);
            Song song = new Song(true, this.currentUrl, (String)null);

            try {
                this.playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void resumePlay() {
        if(!TextUtils.isEmpty(this.currentUrl)) {
            // An unconfirmed seek means the saved position was never reached, so the clip restarts
            // with a seek instead of resuming.
            if(this.seeking) {
                this.startPlayWithSeek();
                return;
            }

            this.status = ClockInPoemMultiView.Status.PLAYING;
            this.playButton.setImageResource(R.drawable.icon_clock_in_audio_pause);

            try {
                // Playing the paused clip again goes on from where it was paused.
                this.playerBus.play(new Song(true, this.currentUrl, null));
                // Set only after play returns, so a thrown exception leaves playing false.
                this.playing = true;
            } catch (Exception e) {
                ;
            }
        }

    }

    /**
     * Always sets PAUSE and the play icon, but calls the player only when this view believes it is
     * playing, so tapping a view whose clip is not running does not pause another view's audio.
     */
    public void pausePlay() {
        try {
            this.status = ClockInPoemMultiView.Status.PAUSE;
            this.playButton.setImageResource(R.drawable.icon_clock_in_audio_play);
            if(this.playing) {
                this.playerBus.pause();
                this.playing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void pauseByOtherSong() {
        try {
            this.status = ClockInPoemMultiView.Status.PAUSE_BY_OTHER_SONG;
            // The current position is saved as the resume point, because the next tap restarts the
            // clip through startPlayWithSeek instead of resuming it.
            this.lastPosition = this.currentPosition;
            this.playButton.setImageResource(R.drawable.icon_clock_in_audio_play);
            if(this.playing) {
                this.playerBus.pause();
                this.playing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Call this when the view is discarded. An exception in any step is printed and skips the
     * steps after it.
     */
    public void release() {
        try {
            this.currentPosition = 0L;
            this.status = ClockInPoemMultiView.Status.IDLE;
            MsgCenter.unregisterLocalReceiver(this.audioReceiver);
            this.seeking = false;
            this.handler.removeCallbacksAndMessages((Object)null);
            this.playerBus.pause();
            this.playerBus.getObserver().removePlayStatusListener(this.playStatusListener);
            this.playerBus.getObserver().removeProgressListener(this.progressListener);
            this.playerBus.getObserver().removeSeekCompleteListener(this.seekCompleteListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateProgress(long position, long total) {
        // Positions below zero or past the total are dropped, and only PLAYING updates the UI. For
        // position 65000 and total 180000 the text becomes "01:05/03:00", with bar max 180000 and
        // progress 65000.
        if(position >= 0L && position <= total) {
            if(this.status == ClockInPoemMultiView.Status.PLAYING) {
                this.currentPosition = position;
                this.duration = total;
                String text = this.formatTime((int)position) + "/" + this.formatTime((int)total);
                this.positionText.setText(text);
                this.seekBar.setMax((int)total);
                this.seekBar.setProgress((int)position);
            }

        }
    }

    /**
     * Treats the value as milliseconds and does not split out hours: 3725000 is 3725 seconds, or
     * 62 minutes 5 seconds, shown as "62:05".
     */
    private String formatTime(int millis) {
        int totalSeconds = millis / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;
        return this.timeFormat.format((long)minutes) + ":" + this.timeFormat.format((long)seconds);
    }

    private void pollProgress() {
        try {
            // Asks the player to push a progress update, which arrives through progressListener.
            this.playerBus.subscribeProgress(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removing queued poll messages first keeps a single poll loop running; with delayed false the
     * first poll runs at once.
     */
    private void startProgressTimer(boolean delayed) {
        if(this.handler != null) {
            this.handler.removeMessages(11);
            if(delayed) {
                this.handler.sendEmptyMessageDelayed(11, 1000L);
            } else {
                this.handler.sendEmptyMessage(11);
            }

        }
    }

    private ProgressChangeListener progressListener;
    private PlayStatusChangeListener playStatusListener;
    private SeekCompleteListener seekCompleteListener;
    private Handler handler;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private BroadcastReceiver audioReceiver;

    /**
     * PAUSE_BY_OTHER_SONG differs from PAUSE in that the next tap restarts the clip and seeks,
     * instead of resuming it.
     */
    private static enum Status {
        IDLE,
        PLAYING,
        PAUSE,
        PAUSE_BY_OTHER_SONG;

        private Status() {
        }
    }
}
