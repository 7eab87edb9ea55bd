/*
 * Contract for checking the running app package's integrity and reading its channel text.
 */
package com.cyvorio.fs.services.security;

import android.content.Context;

import com.solsabex.framework.service.BaseService;

public interface SecurityService extends BaseService {

    /**
     * 程序自身是否是安全的
     */
    boolean isValid();

    /**
     * 获取渠道号
     */
    String getChannel(Context context);
}
