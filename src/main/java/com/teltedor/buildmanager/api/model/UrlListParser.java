/*
 * Accepts "url" under "data" either as an array of strings or as one string. An array fills the
 * list and sets count to its length, so two entries give count 2. A single non-empty string
 * becomes the data item with count 1, and an empty or missing one gives count 0 with no data set.
 */
package com.teltedor.buildmanager.api.model;

import android.text.TextUtils;

import com.brasavik.common.net.HttpResult;
import com.brasavik.common.util.json.JsonArrayWrapper;
import com.brasavik.common.util.json.JsonObjectWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UrlListParser extends HttpResult<String> {
    public UrlListParser(String jsonData) {
        super(jsonData);
    }

    private int count;

    @Override
    public void parseExtra(JSONObject callback) {
        super.parseExtra(callback);

        JsonObjectWrapper rawlist = new JsonObjectWrapper(callback.optJSONObject("data"));
        JsonArrayWrapper array = rawlist.getArray("url");
        if (array != null) {
            List<String> list = new ArrayList<>();
            count = array.length();
            for (int i = 0; i < count; i++) {
                list.add(array.getString(i));
            }

            setList(list);
        } else {
            // Reached when getArray gives null, in which case the value is read as a plain string.
            String url = rawlist.getString("url");

            if (TextUtils.isEmpty(url)) {
                count = 0;
            } else {
                count = 1;
                setData(url);
            }
        }
    }
}
