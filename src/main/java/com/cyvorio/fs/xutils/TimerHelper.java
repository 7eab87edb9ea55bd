/*
 * Drives countdowns on the main thread with a Handler that posts itself a message every 500 ms,
 * one message code per timer. start resets timer 1, clears pending messages for both timers and
 * schedules the first tick. Each tick subtracts 500 ms unless paused, then calls onFinish once the
 * remaining time is at or below zero, or otherwise calls onTick and reschedules. stop removes both
 * pending message codes, which ends the loops, since a tick only continues by posting the next
 * one.
 */
package com.cyvorio.fs.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Description: 时间控制处理器
 *
 */
public final class TimerHelper {
    /**
     * 时间状态：普通状态；进入冷却状态
     */
    public enum TimeStatus {
        STATUS_NORMAL, STATUS_COLDING
    }

    /**
     * 时间状态改变监听接口
     */
    public interface ITimerStateChangeListener {

        /**
         * 倒计时开始。
         *
         * @param total_time 倒计时总时间
         */
        void onStart(int total_time);

        /**
         * 倒计时进行。
         *
         * @param remain_time 倒计时剩余时间。
         * @param total_time 倒计时总时间。
         * @param is_paused 是否暂停。
         * @param is_warn 是否警戒。
         */
        void onTick(int remain_time, int total_time, boolean is_paused, boolean is_warn);

        /**
         * 倒计时结束。
         *
         * @param total_time 倒计时总时间。
         */
        void onFinish(int total_time);
    }

    /**
     * 时间状态改变监听
     */
    public static class TimerStateChangeListener implements ITimerStateChangeListener {

        /**
         * Empty callbacks, so callers override only the events they need.
         */
        @Override
        public void onStart(int total_time) {

        }

        @Override
        public void onTick(int remain_time, int total_time, boolean is_paused, boolean is_warn) {

        }

        @Override
        public void onFinish(int total_time) {

        }
    }

    /*timer 1 change listener*/
    private ITimerStateChangeListener listener1;

    /*timer 2 change listener*/
    private ITimerStateChangeListener listener2;

    /*handler for options<1s>*/
    private Handler handler;

    /*handler message for timer 1*/
    private final int msgTimer1 = 1;
    /*handler message for timer2*/
    private final int msgTimer2 = 2;
    /*每次定时到期的时间段*/
    private final int tickInterval = 500;
    /*timer1 parameters*/
    private int total_time1;
    /*timer1 remain timer*/
    private int remain_time1;
    /*timer1 is pause*/
    private boolean is_paused1;
    /*timer2 parameters*/
    private int total_time2;
    /*timer2 remain timer*/
    private int remain_time2;
    /*timer2 is pause*/
    private boolean is_paused2;

    /*timer1/time2 is waring*/
    private int warn_threshold;

    /**
     * 时间处理器的构造
     */
    public TimerHelper(TimerStateChangeListener listener1, TimerStateChangeListener listener2) {
        // Listener 1 may be null, since every call to it is null-checked.
        this.listener1 = listener1;
        this.listener2 = listener2;
        // Bound to the main looper, so ticks and listener callbacks run on the UI thread whichever
        // thread builds the helper.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleTick(msg);
            }
        };
    }

    /**
     * 处理运行中timer s发出的handle消息
     *
     * @param msg timer触发的消息
     */
    private void handleTick(Message msg) {
        int what = msg.what;
        switch (what) {
            case msgTimer1:

                //定时器暂停 -  保持剩余的时间
                if (!this.is_paused1) {
                    // A paused tick keeps the remaining time but still reports onTick and
                    // reschedules, so the loop keeps running every 500 ms while paused.
                    this.remain_time1 = remain_time1 - tickInterval;
                }
                // For example, start(3000, 1000) ticks at 2500, 2000, 1500, 1000 and 500, with
                // warn true from 1000 down. On the sixth message the time hits 0 and onFinish
                // fires with nothing rescheduled. A total not divisible by 500 drops below zero
                // and finishes on the next full tick.
                if (remain_time1 <= 0) {
                    //定时器结束
                    if (listener1 != null) {
                        listener1.onFinish(total_time1);
                    }
                } else {
                    if (listener1 != null) {
                        listener1.onTick(remain_time1, total_time1, this.is_paused1,
                                remain_time1 <= warn_threshold);
                    }
                    //发送下一次消息
                    handler.sendEmptyMessageDelayed(msgTimer1, tickInterval);
                }
                break;
            case msgTimer2:
                //定时器暂停 -  保持剩余的时间
                if (!this.is_paused2) {
                    // Timer 2 uses the same per-tick subtraction as timer 1.
                    this.remain_time2 = remain_time2 - tickInterval;
                }
                if (remain_time2 <= 0) {
                    //定时器结束
                    handler.sendEmptyMessageDelayed(msgTimer1, tickInterval);
                    listener2.onFinish(total_time2);
                } else {
                    if (listener2 != null) {
                        listener2.onTick(remain_time2, total_time2, is_paused2,
                                remain_time1 <= warn_threshold);
                    }
                    //发送下一次消息
                    handler.sendEmptyMessageDelayed(msgTimer2, tickInterval);
                }
                break;
        }
    }

    /**
     * timer 1 开始
     */
    public void start(int total_time, int warn_time) {
        // The warn threshold is one shared field, overwritten on each start.
        warn_threshold = warn_time;
        /*timer1 parameters*/
        this.total_time1 = total_time;
        /*timer1 remain timer*/
        this.remain_time1 = total_time;
        /*timer1 is pause*/
        this.is_paused1 = false;
        // Clearing both codes first means a restart never leaves an older tick loop running beside
        // the new one; it also halts timer 2.
        handler.removeMessages(msgTimer1);
        handler.removeMessages(msgTimer2);
        // The first tick comes one interval after start, not immediately, while onStart is called
        // right away after scheduling.
        handler.sendEmptyMessageDelayed(msgTimer1, tickInterval);
        if (listener1 != null)
            listener1.onStart(total_time);
    }

    /**
     * 停止所有计时器.
     */
    public void stop() {
        // Removing pending messages ends both loops without calling onFinish.
        if (handler != null) {
            handler.removeMessages(msgTimer1);
            handler.removeMessages(msgTimer2);
        }
    }
}
