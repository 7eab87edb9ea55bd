/*
 * Moves a version record between JSON and fields: parse copies six keys from the response's data
 * object, and toString writes the same six keys into a fresh JSON object. Its output therefore has
 * the shape of that data object, not of the whole response.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineVersion extends BaseObject {
    public int type;
    public String version;
    public String pubDate;
    public String newFeature;
    public String description;
    public String downloadUrl;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj != null) {
            type = dataObj.optInt("type");
            version = dataObj.optString("version");
            pubDate = dataObj.optString("pubDate");
            newFeature = dataObj.optString("newFeature");
            description = dataObj.optString("description");
            downloadUrl = dataObj.optString("downloadUrl");
        }
    }

    @Override
    public String toString() {
        // org.json drops a key whose value is null, so string fields that were never parsed do not
        // appear in the output.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("version", version);
            jsonObject.put("pubDate", pubDate);
            jsonObject.put("newFeature", newFeature);
            jsonObject.put("description", description);
            jsonObject.put("downloadUrl", downloadUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
