/*
 * Wraps SharedPreferences for typed reads and writes and for JSON storage of objects.
 * getInstance() and with() share one instance: whichever runs first creates it, and later calls
 * return it unchanged. Every read and write takes a Context, fetches the default preferences from
 * it again, and overwrites the static preferences and editor fields. Results therefore do not
 * depend on the name or mode given to with(). Writes use apply(), which updates memory at once and
 * persists to disk asynchronously.
 */
package com.eltefen.englishurdu.learnenglish.appdict.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class PreferenceHelper {
    /**
     * The first of getInstance() or a with() overload to run decides which constructor built it.
     */
    private static PreferenceHelper singleton;
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;


    /**
     * Uses the private no-argument constructor, which leaves preferences and editor as they were.
     */
    public static synchronized PreferenceHelper getInstance() {
        if (singleton == null) {
            singleton = new PreferenceHelper();
        }
        return singleton;
    }

    private PreferenceHelper() {
    }


    private PreferenceHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    private PreferenceHelper(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        editor = preferences.edit();
    }


    /**
     * The Context matters only on first creation; later calls ignore it. Builder keeps the
     * application context, so holding the singleton does not keep an Activity alive.
     */
    public static PreferenceHelper with(Context context) {
        if (singleton == null) {
            singleton = new Builder(context, null, -1).build();
        }
        return singleton;
    }

    /**
     * Example: with(ctx, "prefs", Context.MODE_PRIVATE) first builds over the "prefs" file, but a
     * later with(ctx, "other", ...) still returns that first instance.
     */
    public static PreferenceHelper with(Context context, String name, int mode) {
        if (singleton == null) {
            singleton = new Builder(context, name, mode).build();
        }
        return singleton;
    }

    /**
     * Each save takes a fresh editor, so one call's edit never carries into another; every save
     * below follows the same pattern.
     */
    public void save(Context context, String key, boolean value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean(key, value).apply();
    }

    public void save(Context context, String key, String value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString(key, value).apply();
    }

    public void save(Context context, String key, int value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putInt(key, value).apply();
    }

    public void save(Context context, String key, float value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putFloat(key, value).apply();
    }

    public void save(Context context, String key, long value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putLong(key, value).apply();
    }

    public void save(Context context, String key, Set<String> value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putStringSet(key, value).apply();
    }


    /**
     * Returns defaultValue when the key is absent; a key stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, defaultValue);
    }


    public String getString(Context context, String key, String defaultValue) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, defaultValue);
    }

    public int getInt(Context context, String key, int defaultValue) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(key, defaultValue);
    }

    public float getFloat(Context context, String key, float defaultValue) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getFloat(key, defaultValue);
    }

    public long getLong(Context context, String key, long defaultValue) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(key, defaultValue);
    }

    public Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getStringSet(key, defaultValue);
    }

    public Map<String, ?> getAll(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getAll();
    }

    public void
    remove(Context context, String key) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        // Skips the edit when the key is absent, so removing a missing key changes nothing.
        if (preferences.contains(key)) {
            editor.remove(key).apply();
        }
    }

    public void removeAll(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        // clear() drops every key in the default preferences, not only the ones this class wrote.
        editor.clear().apply();
    }

    public boolean contains(Context context, String key) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.contains(key);
    }

    /* for storing an AccessibilityNodeInfo in preferences*/
    public void saveObject(Context context, String keyToSave, AccessibilityNodeInfo node) {
        // flexjson deepSerialize walks nested fields and collections instead of stopping at the
        // top level; the JSON goes in as a string under keyToSave.
        Gson gson = new Gson();
        JSONSerializer serializer = new JSONSerializer();
        String userJson = serializer.deepSerialize(node);
        preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString(keyToSave, userJson).apply();
    }

    public AccessibilityNodeInfo getObject(Context context, String keyToSave, String valueToReturn) {
        Gson gson = new Gson();
        preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // When the key is absent, valueToReturn itself is what gets deserialized, so it must be
        // JSON text for a node.
        String userString = preferences.getString(keyToSave, valueToReturn);
        TypeToken<AccessibilityNodeInfo> token = new TypeToken<AccessibilityNodeInfo>() {
        };
        Type type = token.getType();
        JSONDeserializer deserializer = new JSONDeserializer();
        // The deserializer receives no target type, and the cast throws ClassCastException if its
        // result is not an AccessibilityNodeInfo.
        return (AccessibilityNodeInfo) deserializer.deserialize(userString);
    }

    /* for storing any object in preferences*/
    public void saveMyObject(Context context, String keyToSave, Object myObject) {
        Gson gson = new Gson();
        // With an Object type, Gson serializes myObject by the fields of its own class.
        Type type = new TypeToken<Object>() {
        }.getType();
        String userJson = gson.toJson(myObject, type);
        preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString(keyToSave, userJson).apply();
    }

    public Object getMyObject(Context context, String keyToSave, String valueToReturn) {
        Gson gson = new Gson();
        preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        String userString = preferences.getString(keyToSave, valueToReturn);
        Type type = new TypeToken<Object>() {
        }.getType();
        // Null or empty text returns null instead of being parsed. With the Object type Gson
        // yields maps, lists, strings, booleans and doubles; for example, stored {"a":1} comes
        // back as a map from a to 1.0.
        if (userString != null && !userString.equals("")) {
            return gson.fromJson(userString, type);
        }
        return null;
    }


    private static class Builder {
        private final Context context;
        private final String name;
        private final int mode;

        public Builder(Context context, String name, int mode) {

            // Fails fast, so getApplicationContext() below never runs on null.
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
            this.context = context.getApplicationContext();
            this.name = name;
            this.mode = mode;
        }

        public PreferenceHelper build() {

            // A mode of -1 or a null name selects the default preferences; with(context) passes
            // both.
            if (mode == -1 || name == null) {
                return new PreferenceHelper(context);
            }
            return new PreferenceHelper(context, name, mode);
        }
    }


}
