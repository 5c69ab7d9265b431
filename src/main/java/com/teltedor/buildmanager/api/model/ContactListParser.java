/*
 * Parses a contact list response. The "data" object supplies two counters, which are kept in
 * fields behind getters, and an optional "list" of people mapped onto TimeDisplayModel. The
 * model's fields are reused for display: mobile goes to title, user name to detail, avatar URL to
 * note and creation time to date.
 */
package com.teltedor.buildmanager.api.model;

import com.teltedor.buildmanager.model.TimeDisplayModel;
import com.brasavik.common.net.HttpResult;
import com.brasavik.common.util.json.JsonObjectWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactListParser extends HttpResult<TimeDisplayModel> {


    public ContactListParser(String jsonData) {
        super(jsonData);
    }

    private int contactSize;
    private int unContactSize;

    public int getContactSize() {
        return contactSize;
    }


    @Override
    public void parseExtra(JSONObject callback) {
        super.parseExtra(callback);

        JSONObject obj = callback.optJSONObject("data");


        JsonObjectWrapper values = new JsonObjectWrapper(obj);
        contactSize = values.getInt("contact_size");
        unContactSize = values.getInt("un_contact_size");

        // isNull is true both for a JSON null and for an absent key, so in either case setList is
        // not called here and only the counters are updated.
        if (!obj.isNull("list")) {
            List<TimeDisplayModel> list = new ArrayList<>();
            JSONArray array = obj.optJSONArray("list");
            int len = array.length();


            for (int i = 0; i < len; i++) {
                TimeDisplayModel item = new TimeDisplayModel();
                // obj is reused for each list entry; the counters were already read from the outer
                // data object before this reassignment.
                obj = array.optJSONObject(i);
                values = new JsonObjectWrapper(obj);
                item.setDateTime(values.getString("create_time"));
                item.setDetail(values.getString("user_name"));
                item.setTitle(values.getString("mobile"));
                item.setItemId(values.getInt("id"));
                item.setNote(values.getString("head_img_url"));
                list.add(item);
            }


            setList(list);
        }

    }

    public int getUnContactSize() {
        return unContactSize;
    }
}
