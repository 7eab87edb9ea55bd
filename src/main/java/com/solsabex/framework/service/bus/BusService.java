/*
 * Bus service contract that registers status listeners and exposes a Messenger for message
 * passing.
 */
package com.solsabex.framework.service.bus;

import android.os.Messenger;

import com.solsabex.framework.service.BaseService;

public interface BusService extends BaseService {
    void addStatusListener(IBusServiceStatusListener listener);

    Messenger getMessenger();
}
