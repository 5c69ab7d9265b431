/*
 * Parses one page of the project list. Each entry of "items" under "data" becomes a
 * ProjectBaseModel with its address, dates, area, status codes and names, house image and site.
 * The pager says whether another page follows, and the public hasNext flag carries that answer to
 * callers.
 */
package com.teltedor.buildmanager.api.model;

import com.teltedor.buildmanager.model.ProjectBaseModel;
import com.brasavik.common.net.HttpResult;
import com.brasavik.common.util.json.JsonArrayWrapper;
import com.brasavik.common.util.json.JsonObjectWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProjectListParser extends HttpResult<ProjectBaseModel> {
    /**
     * Set only from the pager; it stays false on a new parser when no pager is present.
     */
    public boolean hasNext;

    public ProjectListParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parseExtra(JSONObject callback) {
        super.parseExtra(callback);

        List<ProjectBaseModel> list = new ArrayList<>();
        JSONObject obj = callback.optJSONObject("data");
        JsonObjectWrapper rawList = new JsonObjectWrapper(obj);
        JsonArrayWrapper array = rawList.getArray("items");
        // A null items array leaves the list empty, yet setList is still called below, so callers
        // receive an empty list.
        if (array == null) {
        } else {
            ProjectBaseModel project;
            JsonObjectWrapper itemDetail;

            int len = array.length();
            for (int i = 0; i < len; i++) {
                project = new ProjectBaseModel();
                itemDetail = array.getObject(i);
                project.setProjectId(itemDetail.getInt("id"));
                project.setAddress(itemDetail.getString("address"));
                project.setBlockName(itemDetail.getString("block_name"));
                project.setStartDate(itemDetail.getString("start_date"));
                project.setEndDate(itemDetail.getString("end_date"));
                project.setArea(itemDetail.getInt("area"));
                // status is stored as progress, as in the project detail.
                project.setProgress(itemDetail.getInt("status"));
                project.setStageStatus(itemDetail.getInt("stage_status"));
                project.setStageStatusName(itemDetail.getString("stage_status_name"));
                project.setStatusName(itemDetail.getString("status_name"));
                project.setCreateTime(itemDetail.getString("create_time"));
                project.setHouseImage(itemDetail.getString("house_img"));
                project.setSiteName(itemDetail.getString("site_name"));
                list.add(project);
            }
        }
        setList(list);

        JsonObjectWrapper pager = rawList.getObject("pager");
        if (pager != null) {
            // Only exactly 1 means there are more pages; next 0 or 2 both give false.
            hasNext = pager.getInt("next") == 1;
        }
    }
}
