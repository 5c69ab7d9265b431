/*
 * Parses the common response envelope. parse reads code and message from a JSON string, setting
 * code 3 for empty input and 1 for invalid JSON. Only when code is 10000 does it hand the whole
 * object to parseExtra, which does nothing here and is where an override fills data or list.
 */
package com.brasavik.common.net;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口返回的通用结构 {"code":10000,"message":"...","data":...}
 */
public class HttpResult<T> {
    private int code;
    private String message;
    private T data;
    private List<T> list = new ArrayList<>();

    public HttpResult() {
    }

    /**
     * Calls parse, and so any overridden parseExtra, before a subclass's own field initializers
     * have run.
     */
    public HttpResult(String json) {
        parse(json);
    }

    public void parse(String json) {
        if (TextUtils.isEmpty(json)) {
            code = 3;
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            code = object.optInt("code");
            message = object.optString("message");
            if (code == 10000) {
                parseExtra(object);
            }
        } catch (JSONException e) {
            code = 1;
        }
    }

    public void parseExtra(JSONObject json) {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
