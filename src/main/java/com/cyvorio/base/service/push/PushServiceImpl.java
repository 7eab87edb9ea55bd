package com.cyvorio.base.service.push;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.action.IOHandlerService;
import com.solsabex.framework.utils.BaseApp;

/**
 * Push through Getui: the Getui client id is bound on the server with the address from
 * {@link #getAddDeviceUrl(String)} (asked for on a thread of its own, as it may block for seconds
 * and the pages' loads wait on the network thread) and unbound with
 * {@link #getRemoveDeviceUrl(String)} on the network thread.
 */
public abstract class PushServiceImpl implements PushService {
    private static final String TAG = "pushLog";

    /** Set by {@link #start(Context)}, cleared by {@link #stop()}. */
    private volatile boolean started;

    /**
     * @return the address that binds the client id, or "" to leave it unbound
     */
    public abstract String getAddDeviceUrl(String cId);

    /**
     * @return the address that unbinds the client id, or "" to skip
     */
    public abstract String getRemoveDeviceUrl(String cId);

    @Override
    public void start(Context context) {
        // Set before the id is read, since bind() does nothing until this is set. That also holds
        // for an id that arrives after start().
        started = true;
        String cId = PushManager.getInstance().getClientid(context);
        // Getui may have no client id yet. Then nothing is bound here.
        if (!TextUtils.isEmpty(cId)) {
            bind(context, cId);
        }
    }

    /** Binds the client id unless the service is stopped (after a logout). */
    public void bind(Context context, final String cId) {
        // Checked only before the thread starts. A stop() after this does not cancel a bind
        // already under way.
        if (!started) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(getAddDeviceUrl(cId));
            }
        }, "push-bind").start();
    }

    @Override
    public void unregister(Context context) {
        String cId = PushManager.getInstance().getClientid(context);
        if (TextUtils.isEmpty(cId)) {
            return;
        }
        // The address is built now, while it still carries the user's token; a logout clears it next.
        final String url = getRemoveDeviceUrl(cId);
        request(new Runnable() {
            @Override
            public void run() {
                send(url);
            }
        });
    }

    @Override
    public void stop() {
        started = false;
    }

    private static void request(Runnable runnable) {
        ((IOHandlerService) BaseApp.getAppContext().getSystemService("srv_io_handler_network")).post(runnable);
    }

    /**
     * An empty address is the getters' way of saying skip. Nothing is requested then.
     */
    private static void send(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        BaseObject result = new DataAcquirer<BaseObject>().get(url, new BaseObject());
        // Only logged. Neither a failed bind nor a failed unbind is retried or reported.
        LogUtil.v(TAG, url + " -> " + result.getRawResult() + " " + result.getErrorDescription());
    }
}
