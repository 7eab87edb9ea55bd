/*
 * Callbacks a bus client receives on connection, on disconnection, and on each song status change
 * along with its message code.
 */
package com.solsabex.framework.service.bus;

import android.os.Bundle;

import com.solsabex.framework.audio.bean.Song;

public interface IBusServiceStatusListener {

	void onBusServiceConnected(BusService service);

	void onServiceDisconnected();

	void onSongStatusChanged(int messageWhat, Song arg1, Bundle bundle);
}
