/*
 * Parses the home class feed into the classes the user created, the classes they joined and past
 * names, then writes the combined class list into the local ClassTable. saveClasses builds
 * allClasses as created classes followed by joined ones and hands that list to the table's
 * replaceAll. parse reads everything from the data object.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.database.tables.ClassTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeClassFeedInfo extends BaseObject implements Serializable {

    public List<ClassInfo> allClasses;

    public ArrayList<ClassInfo> createdClasses;

    public ArrayList<ClassInfo> joinedClasses;

    public ArrayList<NameInfo> historyNames;

    public HomeClassFeedInfo() {
        allClasses = new ArrayList<ClassInfo>();
        createdClasses = new ArrayList<ClassInfo>();
        joinedClasses = new ArrayList<ClassInfo>();
        historyNames = new ArrayList<NameInfo>();
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null) {
            json = json.optJSONObject("data");
            // createList and joinList are optional; when either is missing, its list stays empty.
            if (json.optJSONArray("createList") != null) {
                JSONArray array = json.optJSONArray("createList");
                for (int j = 0; j < array.length(); j++) {
                    ClassInfo info = new ClassInfo(array.optJSONObject(j));
                    createdClasses.add(info);
                }
            }
            if (json.optJSONArray("joinList") != null) {
                JSONArray array = json.optJSONArray("joinList");
                for (int j = 0; j < array.length(); j++) {
                    ClassInfo info = new ClassInfo(array.optJSONObject(j));
                    joinedClasses.add(info);
                }
            }
            JSONArray array = json.optJSONArray("historyNames");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                String userName = object.optString("userName");
                String family = object.optString("family");
                // The literal text "null" is turned into an empty family.
                if (family == null || family.equalsIgnoreCase("null")) {
                    family = "";
                }
                NameInfo nameInfo = new NameInfo();
                nameInfo.userName = userName;
                nameInfo.family = family;
                historyNames.add(nameInfo);
            }
            // Runs after both class lists are filled, so the table receives every class from this
            // response.
            saveClasses();
        }
    }

    private void saveClasses() {
        // Appends rather than replaces, so allClasses is ordered created first, then joined.
        allClasses.addAll(createdClasses);
        allClasses.addAll(joinedClasses);
        DataBaseManager.getInstance().getTable(ClassTable.class).replaceAll(allClasses);
    }

    public static class NameInfo implements Serializable {
        public String userName;
        public String family;
    }


}
