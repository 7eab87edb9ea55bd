/*
 * Controls audio playback in another component by sending Messages through a Messenger obtained
 * from the bus service, and turns status reports back into observer callbacks. Commands are
 * encoded by what code: 0 play, 1 stop, 2 pause, 3 seek, 4 progress subscription. The Messenger is
 * present only between onBusServiceConnected and onServiceDisconnected, and outside that window
 * every command is dropped without error. Incoming song status is routed by type to the matching
 * notify method on the observer.
 */
package com.solsabex.framework.service.audio;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.bus.BusService;
import com.solsabex.framework.service.bus.IBusServiceStatusListener;

public class PlayerBusServiceImpl implements PlayerBusService,
                                             IBusServiceStatusListener {

    /**
     * Null before connection and after disconnection, and each send method checks it first.
     */
    private Messenger messenger;
    private PlayerBusServiceObserver observer = new PlayerBusServiceObserver();

    public PlayerBusServiceImpl(Context context) {
    }

    @Override
    public void play(Song song) throws RemoteException {
        Message msg = new Message();
        msg.what = 0;
        Bundle data = new Bundle();
        // The Song goes into the Bundle as a Serializable under the key song, so the receiver must
        // read it with that key.
        data.putSerializable("song", song);
        msg.setData(data);
        if (messenger != null) {
            messenger.send(msg);
        }
    }

    @Override
    public void stop() throws RemoteException {
        Message msg = new Message();
        msg.what = 1;
        if (messenger != null) {
            messenger.send(msg);
        }
    }

    @Override
    public void pause() throws RemoteException {
        Message msg = new Message();
        msg.what = 2;
        if (messenger != null) {
            messenger.send(msg);
        }
    }

    @Override
    public void seek(long msec) throws RemoteException {
        Message msg = new Message();
        msg.what = 3;
        // The long position is cast to int, so values above Integer.MAX_VALUE (2147483647 ms,
        // about 24.8 days) wrap around.
        msg.arg1 = (int) msec;
        if (messenger != null) {
            messenger.send(msg);
        }
    }

    @Override
    public void refreshProgress() throws RemoteException {
        // Sends the same request as a subscription with immediately set to false.
        subscribeProgress(false);
    }

    @Override
    public void subscribeProgress(boolean immediately) throws RemoteException {
        Message msg = new Message();
        msg.what = 4;
        Bundle data = new Bundle();
        data.putBoolean("immediately", immediately);
        msg.setData(data);
        // A new reply Messenger is made on every call. new Handler() binds to the calling thread's
        // Looper, so this must run on a thread that has one, and replies are handled on that
        // thread.
        msg.replyTo = new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies carry the position in arg1 and the duration in arg2 as ints, widened
                // here to long.
                long position = msg.arg1;
                long duration = msg.arg2;
                getObserver().notifyProgressChanged(position, duration);
            }
        });
        if (messenger != null) {
            messenger.send(msg);
        }
    }

    @Override
    public PlayerBusServiceObserver getObserver() {
        return observer;
    }

    @Override
    public void onSongStatusChanged(int type, Song song, Bundle info) {
        // info must be non-null for types 101 to 103, and other types are ignored.
        switch(type) {
        case 101:
        {
            int status = info.getInt("status", 0);
            getObserver().notifyPlayStatusChanged(song, status);
            break;
        }
        case 102:
        {
            // A missing status defaults to 1, so a report without it goes to notifySeekResult, and
            // a missing result is then read as false.
            int status = info.getInt("status", 1);
            if (status == 0) {
                long position = info.getLong("position");
                getObserver().notifySeekComplete(position);
            } else {
                getObserver().notifySeekResult(info.getBoolean("result"));
            }
            break;
        }
        case 103:
        {
            // A missing status defaults to 200 and is still reported to the HTTP error listeners.
            int status = info.getInt("status", 200);
            getObserver().notifyHttpError(status);
            break;
        }
        default:break;
        }
    }

    @Override
    public void onBusServiceConnected(BusService busService) {
        // From this call until disconnection, commands reach the bus through this Messenger.
        messenger = busService.getMessenger();
    }

    @Override
    public void onServiceDisconnected() {
        messenger = null;
    }

}
