// Stand-in for the construction API (api.buildsite.example): the site manager's projects, their kickoff row and
// four stages with planned dates, the photos taken on site, and the schedule, kept in memory.
package com.teltedor.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectService {
    static final String HOST = "http://api.buildsite.example";
    static final String[] STAGE_NAMES = {"开工", "水电", "泥木", "油漆", "竣工"};
    static final String[] ROOMS = {"客厅", "卧室", "厨房", "卫生间"};
    private static final long DAY = 24L * 3600 * 1000;

    /** One photo taken on site. */
    public static class Photo {
        final String url;
        final String room;
        final String time;

        public Photo(String url, String room, String time) {
            this.url = url;
            this.room = room;
            this.time = time;
        }
    }

    /** A schedule row: row 0 is the kickoff, rows 1..4 the construction stages. Dates are days since the epoch, end inclusive. */
    public static class Row {
        public final int id;
        public final String name;
        public volatile int status;
        public volatile long start;
        public volatile long end;
        public final List<Photo> photos = Collections.synchronizedList(new ArrayList<Photo>());

        Row(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int photosCount() {
            return photos.size();
        }
    }

    /** One site. */
    public static class Project {
        public final int id;
        public final String manager;
        public volatile String username, mobile, cityId, cityName, address, blockName, siteName;
        public volatile int area;
        public volatile long start, end;
        public volatile int status;// 0 未开工 1 施工中 2 已完工
        public volatile int current;// the row that carries the action button
        public final String createTime;
        public final Row[] rows = new Row[5];
        /** Owners who follow the site on WeChat: nick_name, head_img_url, create_time. */
        public final List<JSONObject> followers = Collections.synchronizedList(new ArrayList<JSONObject>());

        Project(int id, String manager, String createTime) {
            this.id = id;
            this.manager = manager;
            this.createTime = createTime;
        }

        public Row stage() {
            return rows[Math.min(current, 4)];
        }
    }

    private final StandInServer server;
    private final Map<Integer, Project> projects = new ConcurrentHashMap<>();
    private int nextId = 100;

    ProjectService(StandInServer server) {
        this.server = server;
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** A date (yyyy-MM-dd, optionally with a time, or epoch millis) as days since the epoch. */
    static long day(String date) {
        try {
            if (date.matches("\\d{9,}")) {
                return day(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(Long.parseLong(date))));
            }
            return utc("yyyy-MM-dd").parse(date.substring(0, 10)).getTime() / DAY;
        } catch (Exception e) {
            throw new IllegalArgumentException("bad date " + date);
        }
    }

    static String date(long day) {
        return utc("yyyy-MM-dd").format(new Date(day * DAY));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static long today() {
        return day(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
    }

    public Project project(int id) {
        return projects.get(id);
    }

    /** The manager a request comes from: the token's user, else one default manager. */
    String manager(StandInServer.Call call) {
        AccountService.User user = server.accounts.caller(call);
        return user == null ? "" : user.id;
    }

    /** A project as B2 creates it, for the manager with this id. */
    public synchronized Project create(String manager, String username, String mobile, String cityId, String cityName,
                                       String address, String blockName, int area, String start, String end, String siteName) {
        Project p = new Project(nextId++, manager, now());
        p.username = username;
        p.mobile = mobile;
        p.cityId = cityId;
        p.cityName = cityName;
        p.address = address;
        p.blockName = blockName;
        p.area = area;
        p.siteName = siteName;
        p.start = day(start);
        p.end = day(end);
        for (int i = 0; i < 5; i++) {
            p.rows[i] = new Row(p.id * 10 + i, STAGE_NAMES[i]);
        }
        spread(p);
        projects.put(p.id, p);
        return p;
    }

    /** Kickoff on the first day, the four stages spread evenly over the rest. */
    static void spread(Project p) {
        p.rows[0].start = p.rows[0].end = p.start;
        long days = p.end - p.start;
        long from = p.start + 1;
        for (int i = 1; i <= 4; i++) {
            long to = i == 4 ? p.end : p.start + days * i / 4;
            p.rows[i].start = from;
            p.rows[i].end = Math.max(from, to);
            from = p.rows[i].end + 1;
        }
    }

    static boolean overdue(Project p) {
        return p.stage().status != 2 && today() > p.stage().end;
    }

    private static String statusName(Project p) {
        return new String[]{"未开工", "施工中", "已完工"}[p.status];
    }

    private static String stageStatusName(Row row) {
        return row.name + new String[]{"待开始", "施工中", "已完成"}[row.status];
    }

    JSONObject listItem(Project p) throws Exception {
        return new JSONObject().put("id", p.id).put("address", p.address).put("block_name", p.blockName)
                .put("start_date", date(p.start)).put("end_date", date(p.end)).put("area", p.area)
                .put("status", p.status).put("stage_status", p.current - 1).put("stage_status_name", stageStatusName(p.stage()))
                .put("status_name", statusName(p)).put("create_time", p.createTime).put("house_img", houseImage(p))
                .put("site_name", p.siteName);
    }

    private static String houseImage(Project p) {
        List<Photo> kickoff = p.rows[0].photos;
        return kickoff.isEmpty() ? "" : kickoff.get(0).url;
    }

    private static boolean matches(String filter, int value) {
        return filter.isEmpty() || "-1".equals(filter) || Integer.parseInt(filter) == value;
    }

    private Project owned(StandInServer.Call call) {
        Project p = projects.get(Integer.parseInt(call.param("id")));
        return p != null && p.manager.equals(manager(call)) ? p : null;
    }

    private static JSONObject notFound() {
        return StandInServer.fail(10002, "工地不存在");
    }

    void register() {
        server.route("GET", "/api/v2/projects/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                int projectStatus = Integer.parseInt(call.param("project_status").isEmpty() ? "0" : call.param("project_status"));
                List<Project> found = new ArrayList<>();
                for (Project p : projects.values()) {
                    if (p.manager.equals(manager(call)) && (projectStatus == 1) == (p.status == 2)
                            && matches(call.param("stage_status"), p.current - 1)
                            && matches(call.param("status"), p.status)
                            && matches(call.param("overdue"), overdue(p) ? 1 : 0)) {
                        found.add(p);
                    }
                }
                Collections.sort(found, new java.util.Comparator<Project>() {
                    @Override
                    public int compare(Project a, Project b) {
                        return b.id - a.id;
                    }
                });
                int count = call.param("count").isEmpty() ? 10 : Integer.parseInt(call.param("count"));
                int page = Math.max(1, call.param("page").isEmpty() ? 1 : Integer.parseInt(call.param("page")));
                JSONArray items = new JSONArray();
                for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++) {
                    items.put(listItem(found.get(i)));
                }
                return StandInServer.ok(new JSONObject().put("items", items)
                        .put("pager", new JSONObject().put("next", page * count < found.size() ? 1 : 0)));
            }
        });
        server.route("POST", "/api/v2/projects/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                for (String field : new String[]{"username", "mobile", "address", "site_name", "start_date", "end_date"}) {
                    if (call.param(field).isEmpty()) {
                        return StandInServer.fail(10001, "请完善工地信息");
                    }
                }
                Project p = create(manager(call), call.param("username"), call.param("mobile"), call.param("city_id"),
                        call.param("city_name"), call.param("address"), call.param("block_name"),
                        Integer.parseInt(call.param("area")), call.param("start_date"), call.param("end_date"), call.param("site_name"));
                return StandInServer.ok(new JSONObject().put("project_id", p.id));
            }
        });
        server.route("POST", "/api/v2/projects/set_token/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) {
                server.log("push token of " + call.param("owner_id") + ": " + call.param("token"));
                return StandInServer.ok(null);
            }
        });
        server.route("GET", "/api/v2/projects/{id}/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                Project p = owned(call);
                return p == null ? notFound() : StandInServer.ok(detail(p));
            }
        });
        server.route("GET", "/api/v2/projects/{id}/get_user_detail/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                Project p = owned(call);
                if (p == null) {
                    return notFound();
                }
                JSONArray stages = new JSONArray();
                for (int i = 1; i <= 4; i++) {
                    Row row = p.rows[i];
                    stages.put(new JSONObject().put("stage_id", row.id).put("stage_name", row.name).put("stage_status", row.status)
                            .put("minus", row.end - row.start + 1).put("plan_start_date", date(row.start)).put("plan_end_date", date(row.end)));
                }
                return StandInServer.ok(new JSONObject().put("username", p.username).put("mobile", p.mobile)
                        .put("city_id", p.cityId).put("city_name", p.cityName).put("address", p.address)
                        .put("block_name", p.blockName).put("area", p.area).put("site_name", p.siteName)
                        .put("current_stage", Math.max(0, p.current - 1)).put("project_stage", stages));
            }
        });
        server.route("POST", "/api/v2/projects/{id}/update_user_detail/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) {
                Project p = owned(call);
                if (p == null) {
                    return notFound();
                }
                p.username = call.param("username");
                p.mobile = call.param("mobile");
                p.cityId = call.param("city_id");
                p.cityName = call.param("city_name");
                p.address = call.param("address");
                p.blockName = call.param("block_name");
                p.area = Integer.parseInt(call.param("area").isEmpty() ? "0" : call.param("area"));
                p.siteName = call.param("site_name");
                return StandInServer.ok(null);
            }
        });
        server.route("POST", "/api/v2/projects/{id}/delete_project/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) {
                Project p = owned(call);
                if (p == null) {
                    return notFound();
                }
                projects.remove(p.id);
                return StandInServer.ok(null);
            }
        });
        server.route("GET", "/api/v2/projects/{id}/stage_schedule/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                Project p = owned(call);
                if (p == null) {
                    return notFound();
                }
                JSONArray stages = new JSONArray();
                for (int i = 1; i <= 4; i++) {
                    Row row = p.rows[i];
                    stages.put(new JSONObject().put("id", row.id).put("name", row.name).put("status", row.status)
                            .put("plan_start_date", date(row.start) + " 00:00:00").put("plan_end_date", date(row.end + 1) + " 00:00:00"));
                }
                return StandInServer.ok(new JSONObject().put("project_date", new JSONObject()
                        .put("start_date", date(p.start) + " 00:00:00").put("end_date", date(p.end + 1) + " 00:00:00"))
                        .put("stage_dates", stages));
            }
        });
        server.route("POST", "/api/v2/projects/{id}/modify_date/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                Project p = owned(call);
                if (p == null) {
                    return notFound();
                }
                JSONArray dates = new JSONArray(call.param("jsonstr"));
                for (int i = 0; i < dates.length(); i++) {
                    JSONObject item = dates.getJSONObject(i);
                    int id = item.has("id") ? item.getInt("id") : item.getInt("stage_id");
                    String from = item.optString("plan_start_date", item.optString("start_date"));
                    String to = item.optString("plan_end_date", item.optString("end_date"));
                    for (Row row : p.rows) {
                        if (row.id == id && row.status != 2) {
                            row.start = day(from);
                            // a time part marks the exclusive end of the schedule screen
                            row.end = to.length() > 10 ? day(to) - 1 : day(to);
                        }
                    }
                }
                return StandInServer.ok(null);
            }
        });
        server.route("GET", "/api/v2/projects/{project_id}/reset_date/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) {
                call.params.put("id", call.param("project_id"));
                Project p = owned(call);
                if (p == null) {
                    return notFound();
                }
                spread(p);
                return StandInServer.ok(null);
            }
        });
    }

    /** B3: the detail screen's data. */
    JSONObject detail(Project p) throws Exception {
        JSONArray stages = new JSONArray();
        JSONArray schedule = new JSONArray();
        for (int i = 0; i < 5; i++) {
            Row row = p.rows[i];
            if (i > 0) {
                stages.put(new JSONObject().put("id", row.id).put("name", row.name));
            }
            JSONArray images = new JSONArray();
            for (Photo photo : row.photos) {
                images.put(photo.url);
            }
            schedule.put(new JSONObject().put("stage_name", row.name).put("start_date", date(row.start))
                    .put("end_date", date(row.end)).put("stage_status", row.status)
                    .put("minus", i == 0 ? "" : String.valueOf(row.end - row.start + 1)).put("images", images));
        }
        Row stage = p.stage();
        return new JSONObject()
                .put("project", listItem(p).put("username", p.username).put("mobile", p.mobile))
                .put("inspection_status", 0)
                .put("stages", stages)
                .put("schedule", schedule)
                .put("stage", new JSONObject().put("id", stage.id).put("name", stage.name).put("status", stage.status)
                        .put("status_name", stageStatusName(stage))
                        .put("plan_start_date", date(stage.start)).put("plan_end_date", date(stage.end)))
                .put("shares", shares(p))
                .put("current_stage", Math.min(p.current, 4))
                .put("attention_proprietor_count", p.followers.size());
    }

    static JSONObject shares(Project p) throws Exception {
        return new JSONObject().put("share_title", p.siteName + " 施工直播")
                .put("share_url", HOST + "/share/" + p.id).put("live_url", HOST + "/live/" + p.id)
                .put("calendar_url", HOST + "/calendar/" + p.id);
    }
}
