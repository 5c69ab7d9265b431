/*
 * Maps the "items" array under "data" into TimeDisplayModel rows, with nick name as detail, avatar
 * URL as note and creation time as date, and stores the total from "size" for getSize. No id is
 * kept per row.
 */
package com.teltedor.buildmanager.api.model;

import com.teltedor.buildmanager.model.TimeDisplayModel;
import com.brasavik.common.net.HttpResult;
import com.brasavik.common.util.json.JsonArrayWrapper;
import com.brasavik.common.util.json.JsonObjectWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomerListParser extends HttpResult<TimeDisplayModel> {
    public CustomerListParser(String jsonData) {
        super(jsonData);
    }

    private int size;

    public int getSize() {
        return size;
    }

    @Override
    public void parseExtra(JSONObject callback) {
        super.parseExtra(callback);

        JsonObjectWrapper data = new JsonObjectWrapper(callback.optJSONObject("data"));
        JsonArrayWrapper array = data.getArray("items");


        List<TimeDisplayModel> list = new ArrayList<>();
        int len = array.length();

        for (int i = 0; i < len; i++) {
            TimeDisplayModel item = new TimeDisplayModel();

            JsonObjectWrapper obj = array.getObject(i);
            item.setDetail(obj.getString("nick_name"));
            item.setNote(obj.getString("head_img_url"));
            item.setDateTime(obj.getString("create_time"));
            list.add(item);
        }

        setList(list);

        // Read from the same data object as the items, after setList; it is a separate value from
        // the length of the list.
        size = data.getInt("size");
    }

}
