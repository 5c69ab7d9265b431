/*
 * Wraps a JSONObject so reads never throw: a null object becomes empty, and missing keys give the
 * opt defaults.
 */
package com.brasavik.common.util.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 空安全的 JSONObject 读取
 */
public class JsonObjectWrapper {
    private final JSONObject object;

    public JsonObjectWrapper(JSONObject object) {
        this.object = object == null ? new JSONObject() : object;
    }

    public int getInt(String key) {
        return object.optInt(key);
    }

    public String getString(String key) {
        return object.optString(key);
    }

    /**
     * Unlike the constructor, a missing or non-array value returns null here, so callers must
     * check before use; getObject does the same.
     */
    public JsonArrayWrapper getArray(String key) {
        JSONArray array = object.optJSONArray(key);
        return array == null ? null : new JsonArrayWrapper(array);
    }

    public JsonObjectWrapper getObject(String key) {
        JSONObject child = object.optJSONObject(key);
        return child == null ? null : new JsonObjectWrapper(child);
    }
}
