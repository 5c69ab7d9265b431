// Stand-in for the construction API's site work (api.buildsite.example): photo uploads served back at their URLs,
// the four room photos of a kickoff or of a finished stage, starting and finishing stages, and the live photos.
package com.teltedor.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SiteService {
    private final StandInServer server;
    private final ProjectService projects;

    SiteService(StandInServer server, ProjectService projects) {
        this.server = server;
        this.projects = projects;
    }

    /** The project one of whose rows has this id. */
    private ProjectService.Project byRow(int rowId) {
        ProjectService.Project p = projects.project(rowId / 10);
        return p != null && rowId % 10 < 5 ? p : null;
    }

    void register() {
        server.route("POST", "/api/v2/image/upload/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                List<byte[]> files = call.parts.get("file");
                if (files == null || files.isEmpty()) {
                    return StandInServer.fail(10001, "请选择图片");
                }
                String module = call.param("module_name");
                JSONArray urls = new JSONArray();
                for (byte[] file : files) {
                    String path = "/media/" + module + "/" + UUID.randomUUID() + ".jpg";
                    server.files.put(path, file);
                    urls.put(ProjectService.HOST + path);
                }
                return StandInServer.ok(new JSONObject().put("url", "project_start".equals(module) ? urls.get(0) : urls));
            }
        });
        server.route("POST", "/api/v2/image/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                JSONObject json = new JSONObject(call.param("jsonstr"));
                ProjectService.Project p = byRow(json.getInt("stage_id"));
                JSONArray paths = json.getJSONArray("img_paths");
                if (p == null || p.stage().id != json.getInt("stage_id")) {
                    return StandInServer.fail(10002, "阶段不存在");
                }
                if (paths.length() < 4) {
                    return StandInServer.fail(10001, "请拍摄四个房间的照片");
                }
                ProjectService.Row row = p.stage();
                String time = ProjectService.now();
                row.photos.clear();
                for (int i = 0; i < 4; i++) {
                    row.photos.add(new ProjectService.Photo(paths.getString(i), ProjectService.ROOMS[i], time));
                }
                if (json.getInt("is_start") == 0 && p.current == 0) {
                    row.status = 2;
                    p.status = 1;
                    p.current = 1;
                }
                return StandInServer.ok(null);
            }
        });
        server.route("POST", "/api/v2/stage/{id}/stage_start/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) {
                ProjectService.Project p = projects.project(Integer.parseInt(call.param("id")));
                if (p == null || p.status != 1 || p.stage().status != 0) {
                    return StandInServer.fail(10002, "当前阶段不能开工");
                }
                p.stage().status = 1;
                return StandInServer.ok(null);
            }
        });
        server.route("POST", "/api/v2/stage/{id}/update_project/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                ProjectService.Project p = projects.project(Integer.parseInt(call.param("id")));
                if (p == null || p.status != 1 || p.stage().status != 1 || p.stage().photos.size() < 4) {
                    return StandInServer.fail(10002, "当前阶段不能完工");
                }
                p.stage().status = 2;
                if (p.current == 4) {
                    p.status = 2;
                    JSONObject shares = ProjectService.shares(p);
                    return StandInServer.ok(new JSONObject().put("is_finish", 1).put("share_title", p.siteName + " 竣工啦")
                            .put("share_url", shares.get("share_url")).put("live_url", shares.get("live_url")));
                }
                p.current++;
                return StandInServer.ok(new JSONObject().put("is_finish", 0));
            }
        });
        server.route("GET", "/api/v2/image/{id}/house/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                ProjectService.Project p = projects.project(Integer.parseInt(call.param("id")));
                if (p == null) {
                    return StandInServer.fail(10002, "工地不存在");
                }
                String room = ProjectService.ROOMS[Integer.parseInt(call.param("house_id")) - 1];
                JSONArray photos = new JSONArray();
                for (int i = 4; i >= 0; i--) {
                    for (ProjectService.Photo photo : p.rows[i].photos) {
                        if (photo.room.equals(room)) {
                            photos.put(new JSONObject().put("img_path", photo.url).put("description", "")
                                    .put("stage_name", p.rows[i].name));
                        }
                    }
                }
                return StandInServer.ok(photos);
            }
        });
        server.route("GET", "/api/v2/projects/{id}/get_project_live/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                ProjectService.Project p = projects.project(Integer.parseInt(call.param("id")));
                if (p == null) {
                    return StandInServer.fail(10002, "工地不存在");
                }
                JSONArray rooms = new JSONArray();
                for (String room : ProjectService.ROOMS) {
                    List<JSONObject> photos = new ArrayList<>();
                    for (ProjectService.Row row : p.rows) {
                        for (ProjectService.Photo photo : row.photos) {
                            if (photo.room.equals(room)) {
                                photos.add(new JSONObject().put("create_time", photo.time).put("img_path", photo.url)
                                        .put("stage_name", row.name));
                            }
                        }
                    }
                    rooms.put(new JSONObject().put("room_name", room).put("photos", new JSONArray(photos)));
                }
                return StandInServer.ok(rooms);
            }
        });
    }
}
