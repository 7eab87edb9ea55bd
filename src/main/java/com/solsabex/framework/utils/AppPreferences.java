/*
 * Reads and writes typed values in one private preferences file, fetched through BaseApp's context
 * on every call, so that context must be set before first use. Writes go through apply, which
 * updates memory at once and saves to disk in the background. Lists are stored as a JSON array
 * string and objects as Base64 of Java serialization, both built on the string accessors.
 */
package com.solsabex.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Static wrapper over the app's default SharedPreferences file.
 */
public class AppPreferences {

    private static final String PREFS_NAME = "app_preferences";

    public static SharedPreferences getPreferences() {
        return BaseApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        // A missing key reads as 0.
        return getIntValue(key, 0);
    }

    public static int getIntValue(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void setIntValue(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public static void setStringValue(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * The list is kept in order as one JSON array string.
     */
    public static void putStringList(String key, List<String> list) {
        // A null list stores a null string, which SharedPreferences treats as removing the key;
        // ["a","b"] is stored as the text ["a","b"].
        setStringValue(key, list == null ? null : new JSONArray(list).toString());
    }

    /**
     * Returns an empty list when nothing is stored.
     */
    public static List<String> getStringList(String key) {
        List<String> list = new ArrayList<String>();
        String stored = getString(key);
        if (stored != null) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                // Stored text that is not a JSON array gives an empty list, dropping any elements
                // already added.
                list.clear();
            }
        }
        return list;
    }

    /**
     * Stores a Serializable as Base64 of its serialized bytes.
     */
    public static void putObject(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
        } catch (IOException e) {
            // A serialization failure, such as a value holding a non-serializable field, leaves
            // the stored value unchanged.
            return;
        }
        // NO_WRAP keeps the Base64 on one line, and getObject decodes with the same flag.
        setStringValue(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
    }

    /**
     * Returns null when nothing (or nothing readable) is stored.
     */
    public static Object getObject(String key) {
        String stored = getString(key);
        if (stored == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }
}
