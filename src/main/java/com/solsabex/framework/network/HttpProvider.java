/*
 * Sends GET and POST requests through the HttpExecutor from FrameworkConfig, looked up on every
 * call, and copies a DataHttpListener's collected body into the result once the transfer has
 * completed.
 */
package com.solsabex.framework.network;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.config.FrameworkConfig;
import com.solsabex.framework.network.listener.DataHttpListener;

/**
 * Runs requests through the configured HttpExecutor; a data listener's body is kept in the result.
 */
public class HttpProvider {

    public HttpResult doGet(String url, int timeout, HttpListener listener) {
        return execute(url, null, listener, timeout);
    }

    public HttpResult doPost(String url, HttpExecutor.OutputStreamHandler body, HttpListener listener,
            KeyValuePair... headers) {
        // POSTs always use the configured timeout; GETs use the caller's.
        return execute(url, body, listener, FrameworkConfig.getInstance().getTimeout(), headers);
    }

    private HttpResult execute(String url, HttpExecutor.OutputStreamHandler body, HttpListener listener,
            int timeout, KeyValuePair... headers) {
        HttpResult result = FrameworkConfig.getInstance().getHttpExecutor()
                .execute(url, body, listener, timeout, headers);
        // Only completed results get the body; a failed or aborted transfer leaves data null.
        if (result != null && result.completed && listener instanceof DataHttpListener) {
            result.data = ((DataHttpListener) listener).getData();
        }
        return result;
    }
}
