/*
 * Runs a one-shot delayed fetch of the notice list and hands a usable result to a listener on the
 * UI thread. schedule starts the countdown and cancel stops it. Each new schedule first cancels
 * any pending one, so at most one fetch is waiting.
 */
package com.cyvorio.fs.modules.messages;

import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.fs.modules.messages.beans.OnlineMessageRefreshInfo;
import com.cyvorio.fs.xutils.OnlineServices;

import java.util.Timer;
import java.util.TimerTask;

public class TimerMessageRefreshHelper {

    public static interface OnTimerUpListener {
        public void onTimerUp(OnlineMessageRefreshInfo info);
    }

    private Timer timer;
    private TimerTask timerTask;
    private OnTimerUpListener listener;

    public void schedule(long delay) {
        // A cancelled java.util.Timer cannot take new tasks, so both the timer and the task are
        // dropped and rebuilt below.
        cancel();
        if (timer == null)
            timer = new Timer();
        if (timerTask == null)
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's background thread, so the blocking fetch stays off the
                    // UI thread; a result that is not available is dropped.
                    String url = OnlineServices.getNoticeListUrl("0");
                    final OnlineMessageRefreshInfo info = new DataAcquirer<OnlineMessageRefreshInfo>().get(url, new OnlineMessageRefreshInfo());
                    if(info.isAvailable()){
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The listener is read when the post runs, so a listener cleared
                                // in the meantime gets nothing.
                                if (listener != null)
                                    listener.onTimerUp(info);
                            }
                        });
                    }
                }
            };
        if (timer != null && timerTask != null)
            timer.schedule(timerTask, delay * 1000);
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void setOnTimerUpListener(OnTimerUpListener listener) {
        this.listener = listener;
    }
}
