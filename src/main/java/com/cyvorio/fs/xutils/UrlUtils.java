/*
 * Turns a URL's query into a key-to-value map in two ways. parseQuery splits the text after the
 * first '?' on '&' and '=' itself, without decoding. parseUri relies on Android's Uri parsing and
 * logs each parameter and URL part. Both return an empty map for null or empty input.
 */
package com.cyvorio.fs.xutils;

import android.net.Uri;
import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Description: URL处理工具类
 * <p>
 * 提供对URL中参数的解析
 *
 */
public class UrlUtils {
    private static final String TAG = UrlUtils.class.getSimpleName();

    /**
     * 将URL中?后面的query字符串解析为对应的Map
     *
     * @param query URL字符串
     * @return 解析出的Map
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<String, String>();

        if (!TextUtils.isEmpty(query)) {
            String param_string = extractQuery(query);
            if (param_string != null) {
                // For example, "a=1&b&=x&c=2=3" gives a->1, b->"", ""->x and c->2. Empty pairs are
                // skipped, anything after a second '=' is dropped, and a repeated key keeps its
                // last value.
                String[] pairs = param_string.split("[&]");
                for (String pair : pairs) {
                    String[] param = pair.split("[=]");
                    if (param.length > 1) {
                        params.put(param[0], param[1]);
                    } else if (!"".equals(param[0])) {
                        params.put(param[0], "");
                    }
                }
            }
        }

        return params;
    }

    /**
     * 取出URL中?后面的参数字符串
     *
     * @param url URL字符串
     * @return 参数字符串，没有时为null
     */
    private static String extractQuery(String url) {
        url = url.trim();
        // Only the part between the first and second '?' is kept. A URL with no '?', or one ending
        // in '?', gives null and so an empty map.
        String[] options = url.split("[?]");
        String param_string = null;
        if (url.length() > 1 && options.length > 1 && options[1] != null) {
            param_string = options[1];
        }
        return param_string;
    }

    /**
     * Uri参数解析，用uri.getQueryParameter(key)可直接得值
     * Uri.getQueryParameterNames()方法会将uri依据"&"分割成参数和值的键值对，并存放在Map中
     *
     * @param url URL 参数
     * @return 参数名和值组成的Map
     */
    public static Map<String, String> parseUri(String url) {
        Map<String, String> params = new HashMap<String, String>();

        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // getQueryParameterNames throws for a non-hierarchical URI such as mailto:, and for a
            // repeated key getQueryParameter returns the first value, decoded.
            Set<String> parameterNames = uri.getQueryParameterNames();
            for (String key : parameterNames) {
                String value = uri.getQueryParameter(key);
                LogUtil.i(TAG," key:"+key+"   value:"+value);
                params.put(key, value);
            }
            LogUtil.w(TAG," uri.getScheme():"+uri.getScheme());
            LogUtil.w(TAG," uri.getHost():"+uri.getHost());
            LogUtil.w(TAG," uri.getPath():"+uri.getPath());
            LogUtil.w(TAG," uri.getPort():"+uri.getPort());
        }

        return params;
    }
}
