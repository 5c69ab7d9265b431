/*
 * Parses one inspection's detail: a summary of the inspection, the current stage, and the
 * inspection's items, optionally filtered to items in status 0 or 1. The summary is exposed
 * through getInspection and the items through setList, while the stage goes into a private field.
 */
package com.teltedor.buildmanager.api.model;

import com.teltedor.buildmanager.model.InspectionItem;
import com.teltedor.buildmanager.model.InspectionSummary;
import com.teltedor.buildmanager.model.StageModel;
import com.brasavik.common.net.HttpResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InspectionDetailParser extends HttpResult<InspectionItem> {
    private boolean activeOnly;
    private InspectionSummary inspection;
    public InspectionSummary getInspection() {
        return inspection;
    }

    private StageModel stage;

    /**
     * The implicit no-argument super constructor runs first, so activeOnly is assigned before
     * parse(jsonData); parsing from a super(jsonData) call would happen before this assignment,
     * and the filter would then see false.
     */
    public InspectionDetailParser(String jsonData, boolean activeOnly) {
        this.activeOnly = activeOnly;
        parse(jsonData);
    }

    @Override
    public void parseExtra(JSONObject callback) {
        JSONObject data = callback.optJSONObject("data");

        JSONObject inspection = data.optJSONObject("inspection");
        this.inspection = new InspectionSummary();
        this.inspection.setId(inspection.optInt("id"));
        // total_num is stored as pages and remain_num as count.
        this.inspection.setPages(inspection.optInt("total_num"));
        this.inspection.setCount(inspection.optInt("remain_num"));
        this.inspection.setName(inspection.optString("name"));

        JSONObject stage = data.optJSONObject("stage");
        this.stage = new StageModel();
        this.stage.setStageId(stage.optInt("id"));
        this.stage.setName(stage.optString("name"));
        this.stage.setStatus(stage.optInt("stage_status"));

        JSONArray array = data.optJSONArray("inspecitems");

        List<InspectionItem> items = new ArrayList<>();

        JSONObject obj;

        int len = array.length();
        for (int i = 0; i < len; i++) {
            obj = array.optJSONObject(i);
            // optInt gives 0 for a missing status, so such items pass the filter.
            int status = obj.optInt("status");

            // 只保留状态为0或1的检查项
            if (activeOnly) {
                // For example, with activeOnly set, status 2 is dropped; without it, every item is
                // kept whatever its status.
                if (status == 0 || status == 1) {
                } else {
                    continue;
                }
            }

            InspectionItem projectInfo = new InspectionItem();
            projectInfo.setItemId(obj.optInt("id"));
            projectInfo.setModifyTime(obj.optString("modify_time"));
            projectInfo.setName(obj.optString("name"));
            projectInfo.setStatus(status);
            // The server's status text is kept as the remark.
            projectInfo.setRemark(obj.optString("status_display"));

            items.add(projectInfo);
        }

        setList(items);
    }
}
