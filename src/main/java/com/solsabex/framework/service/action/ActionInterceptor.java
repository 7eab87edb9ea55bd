package com.solsabex.framework.service.action;

import android.os.Bundle;

/**
 *
 * The action interceptor
 */
public interface ActionInterceptor {

    /**
     * 拦截
     * 
     * @param action action
     * @param args args
     * @return true 拦截/false 非拦截
     */
    public boolean intercept(String action, Bundle args);
}
