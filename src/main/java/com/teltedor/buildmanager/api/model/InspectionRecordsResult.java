/*
 * Turns an inspection-records response into a list of InspectionSummary objects. The inherited
 * HttpResult parsing runs first, then parseExtra walks the "ins_rocrods" array under "data" and
 * hands the built list to setList.
 */
package com.teltedor.buildmanager.api.model;

import com.teltedor.buildmanager.model.InspectionSummary;
import com.brasavik.common.net.HttpResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InspectionRecordsResult extends HttpResult<InspectionSummary> {

    public InspectionRecordsResult(String result) {
        super(result);
    }

    @Override
    public void parseExtra(JSONObject rawData) {
        // The parent parsing runs before the array is read, so the inherited fields are filled
        // first.
        super.parseExtra(rawData);
        final List<InspectionSummary> models = new ArrayList<>();
        final JSONArray array = rawData.optJSONObject("data").optJSONArray("ins_rocrods");
        InspectionSummary model;
        JSONObject obj;
        for (int i = 0, size = array.length(); i < size; i++) {
            model = new InspectionSummary();
            obj = array.optJSONObject(i);
            // A missing text key gives an empty string through optString, and a missing number
            // gives 0 through optInt, so an entry lacking "remain_num" gets a count of 0.
            model.setTitle(obj.optString("stage_name"));
            model.setName(obj.optString("name"));
            model.setPages(obj.optInt("total_num"));
            model.setId(obj.optInt("id"));
            model.setCount(obj.optInt("remain_num"));
            models.add(model);
        }
        setList(models);
    }
}
