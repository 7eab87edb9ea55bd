/*
 * Receives action requests sent as local broadcasts and offers them to a list of interceptors. At
 * construction it compares the current process name with the package name, and it registers its
 * broadcast receiver only when they match. Each received broadcast with the expected action
 * carries an action string and a Bundle, which dispatchAction passes to the interceptors in list
 * order until one claims it.
 */
package com.solsabex.framework.service.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.ProcessUtils;

import java.util.List;

/**
 *
 * ActionServiceImpl
 */
public class ActionServiceImpl implements ActionService {
    /** 是否是主进程标志 */
    private boolean isMainProcess = false;

    /** interceptors */
    private List<ActionInterceptor> interceptors;

    /**
     * Reads the action name and the argument Bundle from the intent extras, and either may be null
     * if the sender left it out.
     */
    private BroadcastReceiver processReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.solsabex.framework.process_srv", intent.getAction())) {
                String action = intent.getStringExtra("args_action");
                Bundle args = intent.getBundleExtra("args_bundle");
                dispatchAction(action, args);
            }
        }
    };


    /**
     * 如果是在主进程则注册监听进程广播
     */
    public ActionServiceImpl(Context ctx, String packageName) {
        // For an app's default process, the process name equals the package name, so this check is
        // false in secondary processes and they skip receiver registration.
        isMainProcess = checkSameProcess(ctx, packageName);
        if (isMainProcess) {
            MsgCenter.registerLocalReceiver(processReceiver, new IntentFilter("com.solsabex.framework.process_srv"));
        }
    }

    public ActionServiceImpl(Context ctx) {
        this(ctx, ctx.getPackageName());
    }

    /**
     * Stops at the first interceptor that returns true. If the list is null, or no interceptor
     * returns true, the action goes unhandled and no error is raised.
     */
    private void dispatchAction(String action, Bundle args) {
        if (interceptors != null) {
            for (int i = 0; i < interceptors.size(); i++) {
                ActionInterceptor interceptor = interceptors.get(i);
                if (interceptor.intercept(action, args)) {
                    return;
                }
            }
        }
    }

    /**
     * True only when the two strings are equal, and TextUtils.equals also treats two nulls as
     * equal.
     */
    private boolean checkSameProcess(Context ctx, String packageName) {
        return TextUtils.equals(ProcessUtils.getProcessName(ctx), packageName);
    }


}
