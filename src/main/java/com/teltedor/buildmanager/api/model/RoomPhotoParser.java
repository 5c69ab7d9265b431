/*
 * Groups photos by room. Each entry of the "data" array becomes one inner list of RoomPhoto, with
 * the room name copied onto every photo, and the outer list goes to setList. Rooms and photos stay
 * in response order.
 */
package com.teltedor.buildmanager.api.model;

import com.teltedor.buildmanager.model.RoomPhoto;
import com.brasavik.common.net.HttpResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The element type is itself a list, so each element of the result is one room.
 */
public class RoomPhotoParser extends HttpResult<List<RoomPhoto>> {
    public RoomPhotoParser(String jsonData) {
        parse(jsonData);
    }

    @Override
    public void parseExtra(JSONObject callback) {
        super.parseExtra(callback);
        JSONArray array = callback.optJSONArray("data");

        List<List<RoomPhoto>> list = new ArrayList<>();
        JSONObject obj;
        // A missing data array gives an empty outer list; a room without photos still adds an
        // empty inner list, which keeps room positions aligned with the response.
        int len = array == null ? 0 : array.length();
        for (int i = 0; i < len; i++) {
            obj = array.optJSONObject(i);
            // Read before obj is reused for the photos.
            String roomName = obj.optString("room_name");
            JSONArray photos = obj.optJSONArray("photos");
            List<RoomPhoto> subList = new ArrayList<>();
            int lenJ = photos == null ? 0 : photos.length();
            for (int j = 0; j < lenJ; j++) {
                obj = photos.optJSONObject(j);
                RoomPhoto item = new RoomPhoto();
                item.setCreateTime(obj.optString("create_time"));
                item.setImagePath(obj.optString("img_path"));
                item.setStageName(obj.optString("stage_name"));

                item.setRoomName(roomName);

                subList.add(item);
            }

            list.add(subList);
        }

        setList(list);
    }
}
