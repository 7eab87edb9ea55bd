/*
 * Owns at most one MediaPlayer at a time and a status number that every report updates; pause,
 * stop, seek and sendProgress decide from that number, so it must be set through report. Commands
 * arrive through the Messenger returned from onBind and are handled on the main looper, so they
 * and the player's callbacks run on the main thread. play creates a player and prepares it
 * asynchronously, onPrepared starts it, and stop or an error releases it and clears the field.
 * Every outgoing message carries the current song.
 */
package com.solsabex.framework.service.audio;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.bus.BusServiceImpl;

/**
 * The player that BusServiceImpl binds (action BusServiceImpl.ACTION_BIND). It takes the commands
 * of PlayerBusServiceImpl (what 0 play, 1 stop, 2 pause, 3 seek, 4 progress), plays a song's url
 * or local file with Android's MediaPlayer, and reports to the status messenger of the bind
 * intent: what 101 with the player's state as "status" (-1 error, 1 initialized, 2 preparing,
 * 3 prepared, 4 started, 5 paused, 6 stopped, 7 completed), what 102 for a seek.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Unknown what values are ignored; the song for what 0 travels as a Serializable under "song".
     */
    private final Messenger commands = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    play((Song) msg.getData().getSerializable("song"));
                    break;
                case 1:
                    stop();
                    break;
                case 2:
                    pause();
                    break;
                case 3:
                    seek(msg.arg1);
                    break;
                case 4:
                    sendProgress(msg.replyTo);
                    break;
                default:
                    break;
            }
        }
    });

    /**
     * Taken from the bind intent; while it is null every report is dropped.
     */
    private Messenger statusMessenger;
    private MediaPlayer player;
    private Song song;
    /**
     * Keeps the last reported state and is not reset on release, so after stop it reads 6 and
     * after an error -1.
     */
    private int status;

    @Override
    public IBinder onBind(Intent intent) {
        statusMessenger = intent.getParcelableExtra(BusServiceImpl.EXTRA_STATUS_MESSENGER);
        return commands.getBinder();
    }

    @Override
    public void onDestroy() {
        // Reports 6 and releases the player if one exists, while the status messenger can still be
        // reached.
        stop();
        super.onDestroy();
    }

    private static String source(Song song) {
        return song.isRemoteFile() ? song.getUrl() : song.getLocalFile().getPath();
    }

    /**
     * Plays the song from its start, or goes on with it when it is the paused one.
     */
    private void play(Song next) {
        // Only a paused player with the same source resumes; a song that is playing, preparing or
        // finished is restarted from its start by the path below.
        if (player != null && status == 5 && TextUtils.equals(source(song), source(next))) {
            player.start();
            report(4);
            return;
        }
        // The previous player is stopped and released first, so no two MediaPlayers exist at once.
        stop();
        song = next;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);
        try {
            player.setDataSource(source(song));
            report(1);
            // Preparation goes on in the background; report(2) is sent before onPrepared or
            // onError can run, since both arrive through the main looper.
            player.prepareAsync();
            report(2);
        } catch (Exception e) {
            // A bad data source is handled like a player error: report -1 and release.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void pause() {
        if (player != null && status == 4) {
            player.pause();
            report(5);
        }
    }

    private void stop() {
        if (player == null) {
            return;
        }
        // MediaPlayer.stop is valid only once prepared; in states 1 and 2 the player is released
        // without it.
        if (status >= 3) {
            player.stop();
        }
        report(6);
        release();
    }

    private void release() {
        player.release();
        player = null;
    }

    private void seek(int position) {
        // Example: seek(30000) while paused (5) seeks and replies what 102 with status 1 and
        // result true; while preparing (2) it replies with result false and does not seek.
        boolean done = player != null && status >= 3;
        if (done) {
            player.seekTo(position);
        }
        Bundle info = new Bundle();
        info.putInt("status", 1);
        info.putBoolean("result", done);
        send(102, info);
    }

    private void sendProgress(Messenger replyTo) {
        // Replies to the asker, not the status messenger, with what 0, arg1 the current position
        // and arg2 the duration, both in ms; nothing is sent before preparation.
        if (replyTo == null || player == null || status < 3) {
            return;
        }
        try {
            replyTo.send(Message.obtain(null, 0, player.getCurrentPosition(), player.getDuration()));
        } catch (RemoteException e) {
            // the asker is gone
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Prepared and started are reported back to back, so clients see 3 then 4.
        report(3);
        mediaPlayer.start();
        report(4);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The player stays allocated after completion; 7 is not 5, so playing the same song again
        // builds a new player.
        report(7);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        report(-1);
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // afterwards.
        release();
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        Bundle info = new Bundle();
        info.putInt("status", 0);
        // Second reply to a seek: status 0 with the position reached, after the status 1 reply
        // that seek sent.
        info.putLong("position", mediaPlayer.getCurrentPosition());
        send(102, info);
    }

    private void report(int playStatus) {
        status = playStatus;
        Bundle info = new Bundle();
        info.putInt("status", playStatus);
        send(101, info);
    }

    private void send(int what, Bundle info) {
        if (statusMessenger == null) {
            return;
        }
        Message msg = Message.obtain(null, what);
        // The current song, null before the first play, is attached to every message so clients
        // can tell which song it concerns.
        info.putSerializable("song", song);
        msg.setData(info);
        try {
            statusMessenger.send(msg);
        } catch (RemoteException e) {
            // An unreachable client is dropped, and later reports are skipped unless onBind sets
            // the messenger again.
            statusMessenger = null;
        }
    }
}
