package com.solsabex.framework.datacache;

import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.config.FrameworkConfig;
import com.solsabex.framework.database.DataBaseHelper;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.db.DataCacheTable;
import com.solsabex.framework.network.HttpExecutor;
import com.solsabex.framework.network.HttpProvider;
import com.solsabex.framework.network.HttpResult;
import com.solsabex.framework.network.listener.DataHttpListener;
import com.solsabex.framework.network.utils.HttpUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a server answer synchronously (call it off the UI thread) and parses it into the target,
 * which is returned. When the transfer or the parse fails the target comes back with an empty raw
 * result.
 */
public class DataAcquirer<T extends BaseObject> {
    private static final String TAG = "DataAcquirer";

    public T get(String url, T target) {
        return parse(fetch(url, null), target);
    }

    /** Posts the params as a form. */
    public T post(String url, List<KeyValuePair> params, T target) {
        return post(url, null, params, target);
    }

    /** Posts the body as JSON text. */
    public T post(String url, String body, T target) {
        return parse(fetch(url, body(body == null ? "" : body),
                new KeyValuePair("Content-Type", "application/json; charset=utf-8")), target);
    }

    /** Posts the params as a form, with the given request headers (may be null). */
    public T post(String url, List<KeyValuePair> headers, List<KeyValuePair> params, T target) {
        List<KeyValuePair> all = new ArrayList<KeyValuePair>();
        if (headers != null) {
            all.addAll(headers);
        }
        all.add(new KeyValuePair("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"));
        return parse(fetch(url, body(HttpUtils.buildQueryString(params)),
                all.toArray(new KeyValuePair[0])), target);
    }

    /**
     * Answers from the cache when it holds a valid answer for the url, else fetches it (GET) and
     * stores a successful answer.
     *
     * @param cacheTime milliseconds a cached answer stays valid; negative means it never expires
     */
    public T acquire(String url, T target, long cacheTime) {
        DataCacheTable table = getCacheTable();
        String cached = table == null ? null : table.get(url, cacheTime);
        if (cached != null && parse(cached, target).isAvailable()) {
            return target;
        }
        String text = fetch(url, null);
        if (parse(text, target).isAvailable() && table != null) {
            table.put(url, text);
        }
        return target;
    }

    private static DataCacheTable getCacheTable() {
        DataBaseHelper helper = DataBaseManager.getInstance().getHelper();
        return helper == null ? null : helper.getTable(DataCacheTable.class);
    }

    private static HttpExecutor.OutputStreamHandler body(String text) {
        final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return new HttpExecutor.OutputStreamHandler() {
            @Override
            public void writeTo(OutputStream out) throws IOException {
                out.write(bytes);
            }

            @Override
            public long getLength() {
                return bytes.length;
            }
        };
    }

    /** Returns the answer's text, or null when the transfer failed. */
    private static String fetch(String url, HttpExecutor.OutputStreamHandler body, KeyValuePair... headers) {
        HttpProvider provider = new HttpProvider();
        DataHttpListener listener = new DataHttpListener();
        HttpResult result = body == null ? provider.doGet(url, FrameworkConfig.getInstance().getTimeout(), listener)
                : provider.doPost(url, body, listener, headers);
        return result != null && result.isSuccess() ? result.getResponseString() : null;
    }

    private T parse(String text, T target) {
        target.clearResult();
        if (!TextUtils.isEmpty(text)) {
            try {
                target.parse(new JSONObject(text));
            } catch (Exception e) {
                LogUtil.e(TAG, e);
                target.clearResult();
            }
        }
        return target;
    }
}
