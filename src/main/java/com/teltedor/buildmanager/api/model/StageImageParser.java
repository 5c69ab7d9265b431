/*
 * Maps each object of the "data" array to a HouseImage with its image path, description and stage
 * name, and passes the list to setList.
 */
package com.teltedor.buildmanager.api.model;

import com.teltedor.buildmanager.model.HouseImage;
import com.brasavik.common.net.HttpResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StageImageParser extends HttpResult<HouseImage> {
    public StageImageParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parseExtra(JSONObject callback) {
        // This override reads only the data array and does not invoke super.parseExtra.
        List<HouseImage> list = new ArrayList<>();
        JSONArray array = callback.optJSONArray("data");


        HouseImage image;
        JSONObject obj;
        // A missing data array yields an empty list.
        int len = array == null ? 0 : array.length();
        for (int i = 0; i < len; i++) {
            image = new HouseImage();
            obj = array.optJSONObject(i);
            image.setImagePath(obj.optString("img_path"));
            image.setDescription(obj.optString("description"));
            image.setStageName(obj.optString("stage_name"));
            list.add(image);
        }

        setList(list);
    }
}
