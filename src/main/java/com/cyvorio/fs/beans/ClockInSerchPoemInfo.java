/*
 * Parses a poem search response into three difficulty lists, base, normal and hard, plus one list
 * of the poems already checked. Each tier is read from its own object under data, which carries a
 * number and a list. Checked poems are also appended to checkedPoems and given a running
 * displayFlag that continues across the tiers in base, normal, hard order. defaultPosition turns
 * the server's tier name into a tab index.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClockInSerchPoemInfo extends BaseObject implements Serializable {

    public String title;

    public String content;

    /**
     * 0 for base, 1 for normal, 2 for hard; any other name leaves the previous value, which is 0
     * on a new instance.
     */
    public int defaultPosition;

    /**
     * Counter shared by the three tier loops. parse never resets it or clears the lists, so a
     * second parse on one instance appends to the same lists and keeps counting.
     */
    private int poemIndex;

    public ArrayList<PoemItem> basePoems;
    public ArrayList<PoemItem> normalPoems;
    public ArrayList<PoemItem> hardPoems;
    public ArrayList<PoemItem> checkedPoems;

    /**
     * The tier counts come from each tier's number field, not from the list size, so they can
     * differ from the size of the matching list.
     */
    public int baseCount;

    public int normalCount;

    public int hardCount;

    public ClockInSerchPoemInfo() {
        basePoems = new ArrayList<>();
        normalPoems = new ArrayList<>();
        hardPoems = new ArrayList<>();
        checkedPoems = new ArrayList<>();
        baseCount = 0;
        normalCount = 0;
        hardCount = 0;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONObject objData = jsonObject.optJSONObject("data");
            title = objData.optString("title");
            content = objData.optString("content");
            String defStr = objData.optString("defaultPosition");
            if ("base".equals(defStr)){
                defaultPosition = 0;
            }else if ("normal".equals(defStr)) {
                defaultPosition = 1;
            }else if ("hard".equals(defStr)){
                defaultPosition = 2;
            }
            JSONObject objBase = objData.optJSONObject("base");
            if (objBase != null) {
                baseCount = objBase.optInt("number");
                JSONArray listBase = objBase.optJSONArray("list");
                // Example: base has two checked poems and normal has one; they get displayFlag 1,
                // 2 and then 3, and checkedPoems holds them in that order.
                for (int i = 0; i < listBase.length(); i++) {
                    PoemItem poemItem = new PoemItem(listBase.optJSONObject(i));
                    if (poemItem.isCheck) {
                        poemIndex++;
                        poemItem.displayFlag = poemIndex;
                        checkedPoems.add(poemItem);
                    }
                    // Checked poems stay in their tier list too, so one object can sit in two
                    // lists at once.
                    basePoems.add(poemItem);
                }
            }
            JSONObject objNormal = objData.optJSONObject("normal");
            if (objNormal != null) {
                normalCount = objNormal.optInt("number");
                JSONArray listNromal = objNormal.optJSONArray("list");
                for (int i = 0; i < listNromal.length(); i++) {
                    PoemItem poemItem = new PoemItem(listNromal.optJSONObject(i));
                    if (poemItem.isCheck) {
                        poemIndex++;
                        poemItem.displayFlag = poemIndex;
                        checkedPoems.add(poemItem);
                    }
                    normalPoems.add(poemItem);
                }
            }
            JSONObject objHard = objData.optJSONObject("hard");
            if (objHard != null) {
                hardCount = objHard.optInt("number");
                JSONArray listHard = objHard.optJSONArray("list");
                for (int i = 0; i < listHard.length(); i++) {
                    PoemItem poemItem = new PoemItem(listHard.optJSONObject(i));
                    if (poemItem.isCheck) {
                        poemIndex++;
                        poemItem.displayFlag = poemIndex;
                        checkedPoems.add(poemItem);
                    }
                    hardPoems.add(poemItem);
                }
            }
        }
    }
}
