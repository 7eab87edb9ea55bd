/*
 * Defines the player commands sent over the bus, each of which can throw RemoteException, and
 * gives access to an observer for playback callbacks. It also receives bus connection status.
 */
package com.solsabex.framework.service.audio;

import android.os.RemoteException;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.BaseService;
import com.solsabex.framework.service.bus.IBusServiceStatusListener;

/**
 *
 * PlayerBusService
 */
public interface PlayerBusService extends BaseService,
                                          IBusServiceStatusListener {

    public void play(Song song) throws RemoteException;

    public void stop() throws RemoteException;

    public void pause() throws RemoteException;

    public void seek(long position) throws RemoteException;

    public void refreshProgress() throws RemoteException;

    public void subscribeProgress(boolean immediately) throws RemoteException;

    public PlayerBusServiceObserver getObserver();
}
