/*
 * Counts a number of seconds down once per second and reports each step to an optional listener on
 * the UI thread. start() reports the starting value, then schedules a java.util.Timer task with no
 * delay and a 1000 ms period. Each run posts to UiThreadHandler, where the count is reported and
 * then decremented; once it falls below zero, stop() cancels the timer and reports the value.
 * destroy() cancels and drops the timer without notifying anyone.
 */
package com.cyvorio.fs.widgets;

import com.solsabex.framework.utils.UiThreadHandler;

import java.util.Timer;
import java.util.TimerTask;

public class AdvanceTimer {

    public interface TimeChangeListener{
        void onTimerStart(int remainingSeconds);
        void onTick(int remainingSeconds);
        void onTimerStop(int remainingSeconds);
    }

    private Timer timer;
    private int remainingSeconds;
    private TimeChangeListener listener;
    private boolean running;

    public AdvanceTimer(){
        timer = new Timer();
    }

    public void setRemainingSeconds(int seconds){
        remainingSeconds = seconds;
    }

    public void setTimeChangeListener(TimeChangeListener l){
        listener = l;
    }

    public void start(){
        running = true;
        if(listener != null){
            listener.onTimerStart(remainingSeconds);
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: starting from 2 gives ticks of 2, 1 and 0, then the fourth run
                        // finds -1 and stops, so onTimerStop receives -1.
                        if(remainingSeconds >= 0){
                            if(listener != null){
                                listener.onTick(remainingSeconds);
                            }
                            remainingSeconds --;
                        }else{
                            stop();
                        }


                    }
                });
            }
        },0,1000);
    }

    public void stop(){
        timer.cancel();
        running = false;
        if(listener != null){
            listener.onTimerStop(remainingSeconds);
        }
    }

    public void destroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
