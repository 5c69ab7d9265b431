/*
 * Flattens a response whose "data" array lists construction stages, each with its own
 * "construction_content" items, into a single list of OptionModel with one entry per content item.
 * Each model keeps its stage's id as type and the stage name as label, so callers can regroup the
 * items by stage.
 */
package com.teltedor.buildmanager.api.model;

import com.teltedor.buildmanager.model.OptionModel;
import com.brasavik.common.net.HttpResult;
import com.brasavik.common.util.json.JsonArrayWrapper;
import com.brasavik.common.util.json.JsonObjectWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConstructionParser extends HttpResult<OptionModel> {
    public ConstructionParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parseExtra(JSONObject callback) {
        super.parseExtra(callback);

        JsonArrayWrapper array = new JsonArrayWrapper(callback.optJSONArray("data"));
        List<OptionModel> list = new ArrayList<>();
        int len = array.length();
        // For example, stage_id 3 named "Tiling" with content {id 7, description "Lay floor"}
        // yields type 3, label "Tiling", sort 7 and value "Lay floor"; a stage with no content
        // adds nothing.
        for (int i = 0; i < len; i++) {
            JsonObjectWrapper next = array.getObject(i);
            int stageId = next.getInt("stage_id");
            String stageName = next.getString("stage_name");

            JsonArrayWrapper children = next.getArray("construction_content");
            int n = children.length();
            JsonObjectWrapper child;
            for (int j = 0; j < n; j++) {
                child = children.getObject(j);
                OptionModel model = new OptionModel();
                model.setValue(child.getString("description"));
                model.setSort(child.getInt("id"));
                model.setType(stageId);
                model.setLabel(stageName);
                list.add(model);
            }
        }
        setList(list);
    }
}
