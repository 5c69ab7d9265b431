/*
 * Reads a project's information from "data" into a ProjectInfo that is handed to setData.
 * Separately, it keeps the current stage number and a list of StageModel built from
 * "project_stage", exposed through getCurrentStage and getStages. Each stage carries its id, name
 * and status, the "minus" value as its sort, and planned start and end dates parsed as yyyy-MM-dd.
 */
package com.teltedor.buildmanager.api.model;

import com.teltedor.buildmanager.model.ProjectInfo;
import com.teltedor.buildmanager.model.StageModel;
import com.brasavik.common.net.HttpResult;
import com.brasavik.common.util.DateUtils;
import com.brasavik.common.util.json.JsonArrayWrapper;
import com.brasavik.common.util.json.JsonObjectWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProjectInfoParser extends HttpResult<ProjectInfo> {
    private int currentStage;
    private List<StageModel> stages;

    public ProjectInfoParser(String jsonData) {
        super(jsonData);
    }

    public List<StageModel> getStages() {
        return stages;
    }

    @Override
    public void parseExtra(JSONObject callback) {
        super.parseExtra(callback);

        JsonObjectWrapper data = new JsonObjectWrapper(callback.optJSONObject("data"));
        ProjectInfo info = new ProjectInfo();
        info.setOwnerName(data.getString("username"));
        info.setApartmentName(data.getString("block_name"));
        info.setCityName(data.getString("city_name"));
        // The city id is read as a string here, unlike the numeric values around it.
        info.setCityId(data.getString("city_id"));
        info.setSquareMeter(data.getInt("area"));
        info.setPhone(data.getString("mobile"));
        info.setDetailAddress(data.getString("address"));
        info.setSiteName(data.getString("site_name"));

        currentStage = data.getInt("current_stage");

        JsonArrayWrapper array = data.getArray("project_stage");

        // A new list is created on every parse, so getStages returns an empty list rather than
        // null when project_stage is absent.
        stages = new ArrayList<>();
        if (array != null) {
            int size = array.length();
            StageModel model;
            JsonObjectWrapper itemDetail;
            for (int i = 0; i < size; i++) {
                model = new StageModel();
                itemDetail = array.getObject(i);

                model.setStageId(itemDetail.getInt("stage_id"));
                // The value of minus is stored as the sort.
                model.setSort(itemDetail.getInt("minus"));
                model.setName(itemDetail.getString("stage_name"));
                model.setStatus(itemDetail.getInt("stage_status"));
                model.setPlanEnd(DateUtils.parseDate(itemDetail.getString("plan_end_date"), "yyyy-MM-dd"));
                model.setPlanStart(DateUtils.parseDate(itemDetail.getString("plan_start_date"), "yyyy-MM-dd"));
                stages.add(model);
            }
        }

        setData(info);
    }

    public int getCurrentStage() {
        return currentStage;
    }
}
