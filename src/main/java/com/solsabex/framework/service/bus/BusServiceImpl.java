/*
 * Binds the player service as soon as it is constructed and passes its callbacks on to registered
 * listeners. The bind intent carries statusMessenger, whose handler turns each status message into
 * onSongStatusChanged calls. onServiceConnected wraps the binder in messenger, which getMessenger
 * then returns, and onServiceDisconnected clears it. A listener added after the connection is told
 * at once, so it still hears of it.
 */
package com.solsabex.framework.service.bus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.solsabex.framework.audio.bean.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the app's player service (intent action ACTION_BIND in this package) and hands out its
 * Messenger. The service reports song status (what 101..103, data "song" plus status extras) to the
 * Messenger passed in the bind intent's EXTRA_STATUS_MESSENGER; both go to the listeners.
 */
public class BusServiceImpl implements BusService, ServiceConnection {

    public static final String ACTION_BIND = "com.solsabex.framework.service.bus";
    public static final String EXTRA_STATUS_MESSENGER = "status_messenger";

    /**
     * Each notification loop iterates over a copy, so a listener may add listeners inside its own
     * callback without a ConcurrentModificationException.
     */
    private final List<IBusServiceStatusListener> listeners = new ArrayList<IBusServiceStatusListener>();
    /**
     * Null until the service connects and null again after it disconnects; getMessenger returns it
     * as is, so callers must check for null.
     */
    private Messenger messenger;

    /**
     * Built on the main looper, so status callbacks reach listeners on the UI thread whatever
     * thread the service sends from.
     */
    private final Messenger statusMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            Song song = (Song) data.getSerializable("song");
            for (IBusServiceStatusListener listener : new ArrayList<IBusServiceStatusListener>(listeners)) {
                listener.onSongStatusChanged(msg.what, song, data);
            }
        }
    });

    public BusServiceImpl(Context context) {
        Intent intent = new Intent(ACTION_BIND).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_STATUS_MESSENGER, statusMessenger);
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void addStatusListener(IBusServiceStatusListener listener) {
        listeners.add(listener);
        // A listener added while connected gets onBusServiceConnected once here; one added twice
        // is told twice.
        if (messenger != null) {
            listener.onBusServiceConnected(this);
        }
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder == null) {
            return;
        }
        messenger = new Messenger(binder);
        for (IBusServiceStatusListener listener : new ArrayList<IBusServiceStatusListener>(listeners)) {
            listener.onBusServiceConnected(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        messenger = null;
        for (IBusServiceStatusListener listener : new ArrayList<IBusServiceStatusListener>(listeners)) {
            listener.onServiceDisconnected();
        }
    }
}
