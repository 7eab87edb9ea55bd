package com.solsabex.framework.datacache;

import org.json.JSONObject;

/**
 * A server answer. Every answer comes in one envelope, {"errno": 0, "errmsg": "", "data": ...};
 * this class reads the code and message, subclasses read "data".
 */
public class BaseObject {
    /** The code as text; stays empty when no answer was parsed (a failed transfer). */
    private String rawResult = "";
    private String errorDescription = "";

    public BaseObject() {
    }

    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        rawResult = json.optString("errno");
        errorDescription = json.optString("errmsg");
    }

    /** True when the server answered with code 0. */
    public boolean isAvailable() {
        return "0".equals(rawResult);
    }

    public String getRawResult() {
        return rawResult;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    /** Forgets a parse that failed part way, so the answer counts as not received. */
    void clearResult() {
        rawResult = "";
        errorDescription = "";
    }
}
