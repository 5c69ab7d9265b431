/*
 * Turns the records of an inspection item into GalleryModel entries, each holding its status as
 * index, creation time as title, its description and the image paths of its photos. Alongside the
 * list it keeps the stage status, inspection id and item status for the getters.
 */
package com.teltedor.buildmanager.api.model;

import com.teltedor.buildmanager.model.GalleryModel;
import com.brasavik.common.net.HttpResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InspectionRecordParser extends HttpResult<GalleryModel> {
    private int stageStatus;

    public InspectionRecordParser(String jsonData) {
        super(jsonData);
    }

    public int getStageStatus() {
        return stageStatus;
    }

    private int inspectionId;
    private int inspectItemStatus;

    @Override
    public void parseExtra(JSONObject callback) {
        super.parseExtra(callback);

        List<GalleryModel> list = new ArrayList<>();

        JSONObject data = callback.optJSONObject("data");
        // An absent or null "record_datas" resets stageStatus to 0 and still sets an empty list,
        // but leaves inspectionId and inspectItemStatus at their previous values.
        if (data.isNull("record_datas")) {
            stageStatus = 0;
        } else {
            JSONArray array = data.optJSONArray("record_datas");
            GalleryModel model;
            JSONObject obj;
            int len = array.length();
            for (int i = 0; i < len; i++) {
                model = new GalleryModel();
                obj = array.optJSONObject(i);
                model.setIndex(obj.optInt("status"));
                model.setTitle(obj.optString("create_time"));
                model.setDescription(obj.optString("description"));

                // Each photo object is reduced to its img_path string, in array order.
                JSONArray photos = obj.optJSONArray("photo");
                List<String> photoList = new ArrayList<>();
                int lenJ = photos.length();
                for (int j = 0; j < lenJ; j++) {
                    // obj is reused here; the record's own fields were already read above.
                    obj = photos.optJSONObject(j);
                    photoList.add(obj.optString("img_path"));
                }

                model.setImages(photoList);

                list.add(model);
            }

            // These three values are read only when records exist.
            stageStatus = data.optInt("stage_status");

            inspectionId = data.optInt("inspection_id");
            inspectItemStatus = data.optInt("inspecitem_status");
        }

        setList(list);
    }

    public int getInspectionId() {
        return inspectionId;
    }

    public int getInspectItemStatus() {
        return inspectItemStatus;
    }
}
