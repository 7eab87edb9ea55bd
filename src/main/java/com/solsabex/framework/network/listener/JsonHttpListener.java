/*
 * Behaves exactly like DataHttpListener; the response body, such as JSON text, ends up in data.
 */
package com.solsabex.framework.network.listener;

public class JsonHttpListener extends DataHttpListener {

    /**
     * 其实是将返回的Json内容存在了data中
     */

}
