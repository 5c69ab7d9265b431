/*
 * Wraps a JSONArray so reads never throw: a null array becomes empty, out-of-range or wrongly
 * typed entries give defaults, and objects come back wrapped in JsonObjectWrapper.
 */
package com.brasavik.common.util.json;

import org.json.JSONArray;

/**
 * 空安全的 JSONArray 读取
 */
public class JsonArrayWrapper {
    private final JSONArray array;

    public JsonArrayWrapper(JSONArray array) {
        this.array = array == null ? new JSONArray() : array;
    }

    public int length() {
        return array.length();
    }

    public JsonObjectWrapper getObject(int index) {
        return new JsonObjectWrapper(array.optJSONObject(index));
    }

    public String getString(int index) {
        return array.optString(index);
    }
}
