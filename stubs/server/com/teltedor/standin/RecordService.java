// Stand-in for the construction API's records (api.buildsite.example): the catalogue of construction content by
// stage, and the construction records a site manager sends for a project, stored per project.
package com.teltedor.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecordService {
    /** The catalogue: per stage (ids 1..4) its name, then its items; item ids count up through the whole table from 1. */
    static final String[][] CONTENT = {
            {"水电", "开槽布管", "穿线", "水管安装", "打压测试"},
            {"泥木", "砌墙", "防水", "贴砖", "吊顶"},
            {"油漆", "批腻子", "打磨", "刷乳胶漆"},
            {"竣工", "灯具安装", "洁具安装", "保洁"}};

    /** One construction record as sent. */
    public static class Record {
        public final String date;
        public final String remark;
        public final List<Integer> content = new ArrayList<>();
        public final List<String> images = new ArrayList<>();

        Record(String date, String remark) {
            this.date = date;
            this.remark = remark;
        }
    }

    private final StandInServer server;
    private final ProjectService projects;
    private final Map<Integer, List<Record>> records = new ConcurrentHashMap<>();

    RecordService(StandInServer server, ProjectService projects) {
        this.server = server;
        this.projects = projects;
    }

    /** The records sent for a project, oldest first. */
    public List<Record> of(int projectId) {
        List<Record> list = records.get(projectId);
        return list == null ? Collections.<Record>emptyList() : new ArrayList<>(list);
    }

    private static int itemCount() {
        int count = 0;
        for (String[] stage : CONTENT) {
            count += stage.length - 1;
        }
        return count;
    }

    void register() {
        server.route("GET", "/api/v2/record/list/constructionContent", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                JSONArray stages = new JSONArray();
                int id = 1;
                for (int i = 0; i < CONTENT.length; i++) {
                    JSONArray items = new JSONArray();
                    for (int j = 1; j < CONTENT[i].length; j++) {
                        items.put(new JSONObject().put("id", id++).put("description", CONTENT[i][j]));
                    }
                    stages.put(new JSONObject().put("stage_id", i + 1).put("stage_name", CONTENT[i][0])
                            .put("construction_content", items));
                }
                return StandInServer.ok(stages);
            }
        });
        server.route("POST", "/api/v2/record/send", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                ProjectService.Project p = projects.project(Integer.parseInt(call.param("project_id")));
                if (p == null || !p.manager.equals(projects.manager(call))) {
                    return StandInServer.fail(10002, "工地不存在");
                }
                String date = call.param("construction_date");
                if (!date.matches("\\d{4}-\\d{2}-\\d{2}")
                        || ProjectService.day(date) < p.start || ProjectService.day(date) > p.end) {
                    return StandInServer.fail(10001, "日期不在工期范围内");
                }
                if (call.param("remark").trim().isEmpty()) {
                    return StandInServer.fail(10001, "请填写备注");
                }
                Record record = new Record(date, call.param("remark"));
                JSONArray content = new JSONArray(call.param("construction_content"));
                for (int i = 0; i < content.length(); i++) {
                    int id = content.getInt(i);
                    if (id < 1 || id > itemCount() || record.content.contains(id)) {
                        return StandInServer.fail(10001, "施工内容不存在");
                    }
                    record.content.add(id);
                }
                if (record.content.isEmpty() || record.content.size() > 3) {
                    return StandInServer.fail(10001, "请选择一到三项施工内容");
                }
                // photos with the same file name arrive as one part, so fewer than the three the app asks for may come
                JSONArray images = new JSONArray(call.param("image_paths"));
                for (int i = 0; i < images.length(); i++) {
                    if (server.fileAt(images.getString(i)) == null) {
                        return StandInServer.fail(10001, "图片未上传");
                    }
                    record.images.add(images.getString(i));
                }
                if (record.images.isEmpty() || record.images.size() > 9) {
                    return StandInServer.fail(10001, "请上传一到九张图片");
                }
                synchronized (records) {
                    if (!records.containsKey(p.id)) {
                        records.put(p.id, Collections.synchronizedList(new ArrayList<Record>()));
                    }
                }
                records.get(p.id).add(record);
                return StandInServer.ok(null);
            }
        });
    }
}
