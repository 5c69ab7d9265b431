/*
 * Parses a schedule response into the project's overall start and end times plus one StageModel
 * for each entry of "stage_dates". The project end and each stage's planned end are both moved
 * back one day after parsing. The list is passed to setList only when a "data" object is present.
 */
package com.teltedor.buildmanager.api.model;

import com.teltedor.buildmanager.model.StageModel;
import com.brasavik.common.net.HttpResult;
import com.brasavik.common.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述 查看进度表返回结果
 */
public class ProjectScheduleResult extends HttpResult<StageModel> {

    /**
     * Both times stay 0 when the response has no "project_date" object.
     */
    public long startTime;
    public long endTime;

    public ProjectScheduleResult(String result) {
        super(result);
    }

    @Override
    public void parseExtra(JSONObject rawData) {
        super.parseExtra(rawData);

        final JSONObject data = rawData.optJSONObject("data");
        // Without "data" the method returns before setList, so both times stay 0 and this method
        // sets no stage list.
        if (data == null) {
            return;
        }

        final JSONObject dateObj = data.optJSONObject("project_date");
        // The end is moved back by 24*60*60*1000 = 86,400,000 ms, which is one day; the product
        // fits in an int and is widened to long in the subtraction.
        if (dateObj != null) {
            startTime = DateUtils.parseDate(dateObj.optString("start_date"), "yyyy-MM-dd HH:mm:ss");
            // 结束日期按前一天计
            endTime = DateUtils.parseDate(dateObj.optString("end_date"), "yyyy-MM-dd HH:mm:ss") - 24*60*60*1000;
        }


        final JSONArray stages = data.optJSONArray("stage_dates");
        final List<StageModel> models = new ArrayList<>();
        StageModel stageModel;
        JSONObject stageObj;
        // A missing "stage_dates" array gives a length of 0, so an empty list is still set.
        for (int i = 0, length = stages == null ? 0 : stages.length(); i < length; i++) {
            // Only id, name, status and the two plan times are filled, so sort stays 0 on these
            // models.
            stageModel = new StageModel();
            stageObj = stages.optJSONObject(i);
            stageModel.setStageId(stageObj.optInt("id"));
            stageModel.setName(stageObj.optString("name"));
            stageModel.setStatus(stageObj.optInt("status"));
            stageModel.setPlanStart(DateUtils.parseDate(stageObj.optString("plan_start_date"), "yyyy-MM-dd HH:mm:ss"));
            // Stage ends get the same one-day shift as the project end: an end that parses to N ms
            // is stored as N minus 86,400,000.
            stageModel.setPlanEnd(DateUtils.parseDate(stageObj.optString("plan_end_date"), "yyyy-MM-dd HH:mm:ss") - 24*60*60*1000);
            models.add(stageModel);
        }

        setList(models);
    }
}
