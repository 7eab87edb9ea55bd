package com.cyvorio.base.service.log;

import com.solsabex.framework.clientlog.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's events in a bounded in-memory log: the app's server has no path that takes
 * them, so nothing is sent. Each entry carries who and what logged it (user, product, source,
 * device), which the app supplies.
 */
public abstract class BoxLogServerImpl implements BoxLogService {
    private static final String TAG = "BoxLog";
    /** The oldest entries are dropped beyond this many. */
    static final int MAX_ENTRIES = 200;

    private final LinkedList<JSONObject> entries = new LinkedList<JSONObject>();

    public abstract String getUserId();

    public abstract String getProductId();

    public abstract String getSource();

    public abstract String getDeviceId();

    @Override
    public void logRealTime(String eventId, String params, String page, String refer) {
        add(eventId, params, page, refer, true);
    }

    @Override
    public void logBatch(String eventId, String params, String page, String refer) {
        add(eventId, params, page, refer, false);
    }

    /** The entries kept, oldest first. */
    public synchronized List<JSONObject> getLogs() {
        // A copy, so callers can walk it without the lock while adds go on.
        return new ArrayList<JSONObject>(entries);
    }

    /**
     * Synchronized with getLogs, so the list is never copied while an entry is added or the oldest
     * dropped.
     */
    private synchronized void add(String eventId, String params, String page, String refer, boolean realTime) {
        try {
            JSONObject entry = new JSONObject();
            entry.put("eventId", eventId);
            // Params must be JSON object text, or a JSONException drops the whole entry and only
            // the error is logged. A null params leaves the key out.
            entry.put("params", params == null ? null : new JSONObject(params));
            entry.put("page", page);
            entry.put("refer", refer);
            entry.put("realTime", realTime);
            entry.put("userId", getUserId());
            entry.put("productId", getProductId());
            entry.put("source", getSource());
            entry.put("deviceId", getDeviceId());
            entry.put("time", System.currentTimeMillis());
            entries.add(entry);
            // Each add puts in one entry, so dropping one keeps the list at MAX_ENTRIES. The 201st
            // add drops the first.
            if (entries.size() > MAX_ENTRIES) {
                entries.removeFirst();
            }
            LogUtil.d(TAG, entry.toString());
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }
    }
}
