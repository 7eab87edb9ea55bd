/*
 * Lets callers queue Runnables to run either right away or after a delay.
 */
package com.solsabex.framework.service.action;

import com.solsabex.framework.service.BaseService;

/**
 *
 * IOHandlerService
 */
public interface IOHandlerService extends BaseService {

    public void post(Runnable runnable);

    public void postDelayed(Runnable runnable, long delayMills);
}
