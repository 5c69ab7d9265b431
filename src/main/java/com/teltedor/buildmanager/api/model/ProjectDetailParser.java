/*
 * Builds one ProjectDetailModel from a project detail response: the base project fields, the
 * ordered stage list, a schedule per stage, the current stage with its planned dates, share data
 * and a few counters. Every value goes into the single model passed to setData, and none is
 * exposed through fields. The schedule reuses ImageModel, whose fields hold dates and names rather
 * than picture data.
 */
package com.teltedor.buildmanager.api.model;

import com.teltedor.buildmanager.model.ImageModel;
import com.teltedor.buildmanager.model.ProjectDetailModel;
import com.teltedor.buildmanager.model.StageModel;
import com.teltedor.buildmanager.entity.ShareModel;
import com.brasavik.common.net.HttpResult;
import com.brasavik.common.util.DateUtils;
import com.brasavik.common.util.json.JsonArrayWrapper;
import com.brasavik.common.util.json.JsonObjectWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProjectDetailParser extends HttpResult<ProjectDetailModel> {
    public ProjectDetailParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parseExtra(JSONObject callback) {
        super.parseExtra(callback);

        ProjectDetailModel detail = new ProjectDetailModel();
        JsonObjectWrapper data = new JsonObjectWrapper(callback.optJSONObject("data"));
        JsonObjectWrapper project = data.getObject("project");
        detail.setProjectId(project.getInt("id"));
        detail.setAddress(project.getString("address"));
        detail.setBlockName(project.getString("block_name"));
        detail.setStartDate(project.getString("start_date"));
        detail.setEndDate(project.getString("end_date"));
        detail.setArea(project.getInt("area"));
        // The project's "status" is stored as progress, separate from its stage_status.
        detail.setProgress(project.getInt("status"));
        detail.setStageStatus(project.getInt("stage_status"));
        detail.setCreateTime(project.getString("create_time"));
        detail.setOwnerName(project.getString("username"));
        detail.setMobile(project.getString("mobile"));
        detail.setSiteName(project.getString("site_name"));
        detail.setHouseImage(project.getString("house_img"));
        // inspection_status sits at the top level of data, not inside project.
        detail.setInspectionStatus(data.getInt("inspection_status"));

        ArrayList<StageModel> stages = new ArrayList<>();
        JsonArrayWrapper array = data.getArray("stages");
        JsonObjectWrapper node;
        StageModel stage;
        int len = array.length();
        // Only the name and id are taken for each stage, in response order.
        for (int i = 0; i < len; i++) {
            node = array.getObject(i);
            stage = new StageModel();
            stage.setName(node.getString("name"));
            stage.setStageId(node.getInt("id"));
            stages.add(stage);
        }

        detail.setStages(stages);

        List<ImageModel> photos = new ArrayList<>();
        array = data.getArray("schedule");
        ImageModel photo;
        len = array.length();
        // Each schedule entry maps as title = end_date, thumbUrl = stage_name, url = start_date,
        // sort = stage_status, remark = minus and tags = image URLs; code reading getImages must
        // follow this mapping.
        for (int i = 0; i < len; i++) {
            node = array.getObject(i);
            photo = new ImageModel();
            photo.setTitle(node.getString("end_date"));
            photo.setThumbUrl(node.getString("stage_name"));
            photo.setUrl(node.getString("start_date"));
            photo.setSort(node.getInt("stage_status"));
            photo.setRemark(node.getString("minus"));

            JsonArrayWrapper innerArray = node.getArray("images");
            // The array is sized to the image count and filled index by index, so two URLs give a
            // two-element array.
            String[] images = new String[innerArray.length()];
            int lenK = innerArray.length();
            for (int k = 0; k < lenK; k++) {
                images[k] = innerArray.getString(k);
            }

            photo.setTags(images);

            photos.add(photo);
        }

        detail.setImages(photos);

        node = data.getObject("stage");
        // Plan dates are parsed with the pattern yyyy-MM-dd; the current stage's name, status
        // text, status and id all come from this same stage object.
        detail.setPlanStart(DateUtils.parseDate(node.getString("plan_start_date"), "yyyy-MM-dd"));
        detail.setPlanEnd(DateUtils.parseDate(node.getString("plan_end_date"), "yyyy-MM-dd"));
        detail.setStageName(node.getString("name"));
        detail.setStatusText(node.getString("status_name"));
        detail.setCurrentStageStatus(node.getInt("status"));
        detail.setStageId(node.getInt("id"));

        // The share, URL and counter setters that follow still write to this same detail object.
        setData(detail);

        // The shares object supplies the share title and URL as well as the live and calendar
        // URLs.
        node = data.getObject("shares");
        ShareModel shareModel = new ShareModel();
        shareModel.setTitle(node.getString("share_title"));
        shareModel.setUrl(node.getString("share_url"));

        detail.setShareModel(shareModel);

        detail.setLiveUrl(node.getString("live_url"));
        detail.setCalendarUrl(node.getString("calendar_url"));

        detail.setCurrentStage(data.getInt("current_stage"));
        detail.setAttentionCount(data.getInt("attention_proprietor_count"));


    }
}
