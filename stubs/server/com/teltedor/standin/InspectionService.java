// Stand-in for the construction API's stage inspections (api.buildsite.example): the checks of each stage, taken
// from the catalogue below when a project's stage is first looked at, their items passed, failed or reset, and each
// such update kept as a record with its photos. The stage's open/closed state is that of the project's row.
package com.teltedor.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InspectionService {
    /** The checks of the four construction stages (rows 1..4): each inspection is its name followed by its items. */
    static final String[][][] CATALOGUE = {
            {// 水电
                    {"水电隐蔽验收", "强弱电管线间距不小于30cm", "给水管打压0.8MPa保压30分钟无渗漏", "线管转弯处无死弯", "开关插座底盒平整牢固"},
                    {"防水验收", "卫生间闭水试验48小时无渗漏", "淋浴区墙面防水高度不低于1.8m"},
            },
            {// 泥木
                    {"瓷砖铺贴验收", "墙地砖空鼓率不超过5%", "砖缝均匀顺直", "地面坡向地漏无积水"},
                    {"木作验收", "吊顶龙骨安装牢固", "石膏板接缝留缝并错缝"},
            },
            {// 油漆
                    {"墙面涂饰验收", "墙面平整无裂纹", "阴阳角顺直", "无流坠刷痕"},
            },
            {// 竣工
                    {"竣工验收", "门窗开关灵活", "水电通电通水正常", "现场清洁无垃圾"},
            },
    };
    private static final String[] STATUS_NAMES = {"未验收", "不合格", "合格"};

    /** One check of an inspection; status 0 not inspected, 1 failed, 2 passed. */
    static class Item {
        final int id;
        final String name;
        final Inspection inspection;
        volatile int status;
        volatile String modifyTime;
        /** Newest first: status, create_time, description, photo[]. */
        final List<JSONObject> records = Collections.synchronizedList(new ArrayList<JSONObject>());

        Item(int id, String name, Inspection inspection) {
            this.id = id;
            this.name = name;
            this.inspection = inspection;
            modifyTime = ProjectService.now();
        }

        JSONArray records() {
            synchronized (records) {
                return new JSONArray(records);
            }
        }
    }

    static class Inspection {
        final int id;
        final int stageId;
        final String name;
        final List<Item> items = new ArrayList<>();

        Inspection(int id, int stageId, String name) {
            this.id = id;
            this.stageId = stageId;
            this.name = name;
        }

        int remain() {
            int remain = 0;
            for (Item item : items) {
                if (item.status != 2) {
                    remain++;
                }
            }
            return remain;
        }
    }

    private final StandInServer server;
    private final ProjectService projects;
    private final Map<Integer, List<Inspection>> stages = new ConcurrentHashMap<>();
    private final Map<Integer, Inspection> inspections = new ConcurrentHashMap<>();
    private final Map<Integer, Item> items = new ConcurrentHashMap<>();
    private int nextId = 500;

    InspectionService(StandInServer server, ProjectService projects) {
        this.server = server;
        this.projects = projects;
    }

    /** The caller's project of a stage row id, or null. */
    private ProjectService.Project project(int stageId, StandInServer.Call call) {
        ProjectService.Project p = projects.project(stageId / 10);
        return p != null && stageId % 10 < 5 && p.manager.equals(projects.manager(call)) ? p : null;
    }

    private static ProjectService.Row row(ProjectService.Project p, int stageId) {
        return p.rows[stageId % 10];
    }

    /** The inspections of a stage, seeded from the catalogue the first time; the kickoff row has none. */
    private synchronized List<Inspection> of(int stageId) {
        List<Inspection> found = stages.get(stageId);
        if (found == null) {
            found = new ArrayList<>();
            int index = stageId % 10;
            for (String[] check : index == 0 ? new String[0][] : CATALOGUE[index - 1]) {
                Inspection inspection = new Inspection(nextId++, stageId, check[0]);
                for (int i = 1; i < check.length; i++) {
                    Item item = new Item(nextId++, check[i], inspection);
                    inspection.items.add(item);
                    items.put(item.id, item);
                }
                found.add(inspection);
                inspections.put(inspection.id, inspection);
            }
            stages.put(stageId, found);
        }
        return found;
    }

    /** The caller's check named by the path, or null. */
    private Item item(StandInServer.Call call) {
        Item item = items.get(Integer.parseInt(call.param("id")));
        return item != null && project(item.inspection.stageId, call) != null ? item : null;
    }

    private ProjectService.Row stageOf(Item item) {
        return row(projects.project(item.inspection.stageId / 10), item.inspection.stageId);
    }

    private static JSONObject missing() {
        return StandInServer.fail(10002, "验收项不存在");
    }

    void register() {
        server.route("GET", "/api/v2/inspection/{id}/get_inspection/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                int stageId = Integer.parseInt(call.param("id"));
                ProjectService.Project p = project(stageId, call);
                if (p == null) {
                    return StandInServer.fail(10002, "阶段不存在");
                }
                List<Inspection> found = of(stageId);
                if (found.isEmpty()) {
                    return StandInServer.fail(10003, "暂无验收");
                }
                JSONArray records = new JSONArray();
                for (Inspection inspection : found) {
                    records.put(new JSONObject().put("id", inspection.id).put("stage_name", row(p, stageId).name)
                            .put("name", inspection.name).put("total_num", inspection.items.size())
                            .put("remain_num", inspection.remain()));
                }
                return StandInServer.ok(new JSONObject().put("ins_rocrods", records));
            }
        });
        server.route("GET", "/api/v2/inspecitem/{id}/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                Inspection inspection = inspections.get(Integer.parseInt(call.param("id")));
                ProjectService.Project p = inspection == null ? null : project(inspection.stageId, call);
                if (p == null) {
                    return missing();
                }
                boolean all = !"0".equals(call.param("is_all"));
                JSONArray list = new JSONArray();
                for (Item item : inspection.items) {
                    if (all || item.status != 2) {
                        list.put(new JSONObject().put("id", item.id).put("name", item.name)
                                .put("modify_time", item.modifyTime).put("status", item.status)
                                .put("status_display", STATUS_NAMES[item.status]));
                    }
                }
                ProjectService.Row row = row(p, inspection.stageId);
                return StandInServer.ok(new JSONObject()
                        .put("inspection", new JSONObject().put("id", inspection.id).put("name", inspection.name)
                                .put("total_num", inspection.items.size()).put("remain_num", inspection.remain()))
                        .put("stage", new JSONObject().put("id", row.id).put("name", row.name).put("stage_status", row.status))
                        .put("inspecitems", list));
            }
        });
        server.route("POST", "/api/v2/inspecitem/{id}/inspecitem_update/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                Item item = item(call);
                if (item == null) {
                    return missing();
                }
                JSONObject json;
                try {
                    json = new JSONObject(call.param("jsonstr"));
                } catch (org.json.JSONException e) {
                    return StandInServer.fail(10001, "参数错误");
                }
                int status = json.optInt("status", -1);
                JSONArray paths = json.optJSONArray("img_paths");
                if (paths == null) {
                    paths = new JSONArray();
                }
                JSONArray photos = new JSONArray();
                for (int i = 0; i < paths.length(); i++) {
                    String url = paths.getString(i);
                    if (!url.startsWith(ProjectService.HOST) || !server.files.containsKey(url.substring(ProjectService.HOST.length()))) {
                        return StandInServer.fail(10001, "图片未上传");
                    }
                    photos.put(new JSONObject().put("img_path", url));
                }
                if (status < 0 || status > 2) {
                    return StandInServer.fail(10001, "验收状态错误");
                }
                if (status == 0 && stageOf(item).status == 2) {
                    return StandInServer.fail(10002, "阶段已完工，不能重新验收");
                }
                String time = ProjectService.now();
                item.status = status;
                item.modifyTime = time;
                item.records.add(0, new JSONObject().put("status", status).put("create_time", time)
                        .put("description", json.optString("description")).put("photo", photos));
                return StandInServer.ok(null);
            }
        });
        server.route("GET", "/api/v2/inspectrecord/{id}/inspecitem_detail/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                Item item = item(call);
                if (item == null) {
                    return missing();
                }
                // 0 while the stage is open for inspection, 2 once it is completed
                int stageStatus = stageOf(item).status == 2 ? 2 : 0;
                return StandInServer.ok(new JSONObject().put("record_datas", item.records()).put("stage_status", stageStatus)
                        .put("inspection_id", item.inspection.id).put("inspecitem_status", item.status));
            }
        });
    }

    /** A check of a project's stages as the stand-in holds it: its status and records (newest first), or null. */
    public JSONObject item(ProjectService.Project p, String name) throws Exception {
        for (Item item : items.values()) {
            if (item.inspection.stageId / 10 == p.id && item.name.equals(name)) {
                return new JSONObject().put("status", item.status).put("records", item.records());
            }
        }
        return null;
    }
}
