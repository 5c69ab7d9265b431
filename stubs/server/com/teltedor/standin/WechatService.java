// Stand-in for the WeChat side of the construction API (qr.example, api.buildsite.example): the follow link an owner
// opens from the invitation's QR code in WeChat, the owners following a project, and the calendar, share and live
// pages of a project.
package com.teltedor.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WechatService {
    private final StandInServer server;
    private final ProjectService projects;

    WechatService(StandInServer server, ProjectService projects) {
        this.server = server;
        this.projects = projects;
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Object page(StandInServer.Call call, int status, String title, String body) throws Exception {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>"
                + "<header class=\"bar\"><h1>" + escape(title) + "</h1></header><main class=\"content\">" + body
                + "</main></body></html>";
        call.send(status, "text/html; charset=utf-8", html.getBytes("UTF-8"));
        return null;
    }

    /** A page of the project its path or query names by "id". */
    private abstract class Page implements StandInServer.Handler {
        @Override
        public Object handle(StandInServer.Call call) throws Exception {
            ProjectService.Project p = call.param("id").matches("\\d+") ? projects.project(Integer.parseInt(call.param("id"))) : null;
            return p == null ? page(call, 404, "工地不存在", "") : answer(call, p);
        }

        abstract Object answer(StandInServer.Call call, ProjectService.Project p) throws Exception;
    }

    private static String images(List<ProjectService.Photo> photos) {
        StringBuilder html = new StringBuilder();
        for (ProjectService.Photo photo : photos) {
            html.append("<figure><img src=\"").append(escape(photo.url)).append("\"><figcaption>").append(escape(photo.room))
                    .append(' ').append(escape(photo.time)).append("</figcaption></figure>");
        }
        return html.toString();
    }

    void register() {
        // an owner opens the invitation's link in WeChat; after the grant WeChat hands over who the owner is
        server.route("GET", "/wechat/api/userGrantById", new Page() {
            @Override
            Object answer(StandInServer.Call call, ProjectService.Project p) throws Exception {
                String openid = call.param("openid");
                if (openid.isEmpty() || call.param("nickname").isEmpty()) {
                    return page(call, 403, "请在微信中打开", "");
                }
                synchronized (p.followers) {
                    for (JSONObject follower : p.followers) {
                        if (openid.equals(follower.getString("openid"))) {
                            return page(call, 200, "已关注", "<p>" + escape(p.siteName) + "</p>");
                        }
                    }
                    p.followers.add(new JSONObject().put("openid", openid).put("nick_name", call.param("nickname"))
                            .put("head_img_url", call.param("headimgurl")).put("create_time", ProjectService.now()));
                }
                server.log(call.param("nickname") + " follows project " + p.id);
                return page(call, 200, "关注成功", "<p>" + escape(p.siteName) + "</p>");
            }
        });
        server.route("GET", "/api/v2/wechat/attentionProprietor", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                String id = call.param("project_id");
                ProjectService.Project p = id.matches("\\d+") ? projects.project(Integer.parseInt(id)) : null;
                if (p == null || !p.manager.equals(projects.manager(call))) {
                    return StandInServer.fail(10002, "工地不存在");
                }
                List<JSONObject> followers;
                synchronized (p.followers) {
                    followers = new ArrayList<>(p.followers);
                }
                JSONArray items = new JSONArray();
                for (int i = followers.size() - 1; i >= 0; i--) {
                    JSONObject follower = followers.get(i);
                    items.put(new JSONObject().put("nick_name", follower.get("nick_name"))
                            .put("head_img_url", follower.get("head_img_url")).put("create_time", follower.get("create_time")));
                }
                return StandInServer.ok(new JSONObject().put("size", items.length()).put("items", items));
            }
        });
        server.route("GET", "/calendar/{id}", new Page() {
            @Override
            Object answer(StandInServer.Call call, ProjectService.Project p) throws Exception {
                StringBuilder rows = new StringBuilder("<table class=\"schedule\">");
                long today = ProjectService.today();
                for (ProjectService.Row row : p.rows) {
                    rows.append(row.start <= today && today <= row.end ? "<tr class=\"today\">" : "<tr>")
                            .append("<td>").append(escape(row.name)).append("</td><td>").append(ProjectService.date(row.start))
                            .append(row.end > row.start ? " 至 " + ProjectService.date(row.end) : "").append("</td><td>")
                            .append(row.end - row.start + 1).append("天</td><td>")
                            .append(new String[]{"待开始", "施工中", "已完成"}[row.status]).append("</td></tr>");
                }
                return page(call, 200, p.siteName + " 工地日历", "<p>" + ProjectService.date(p.start) + " 至 "
                        + ProjectService.date(p.end) + "</p>" + rows.append("</table>"));
            }
        });
        server.route("GET", "/share/{id}", new Page() {
            @Override
            Object answer(StandInServer.Call call, ProjectService.Project p) throws Exception {
                StringBuilder body = new StringBuilder("<p>" + escape(p.address) + "</p>");
                for (ProjectService.Row row : p.rows) {
                    body.append("<section><h2>").append(escape(row.name)).append("</h2>").append(images(row.photos)).append("</section>");
                }
                return page(call, 200, p.siteName + " 施工直播", body.toString());
            }
        });
        server.route("GET", "/live/{id}", new Page() {
            @Override
            Object answer(StandInServer.Call call, ProjectService.Project p) throws Exception {
                StringBuilder body = new StringBuilder();
                for (String room : ProjectService.ROOMS) {
                    List<ProjectService.Photo> photos = new ArrayList<>();
                    for (ProjectService.Row row : p.rows) {
                        for (ProjectService.Photo photo : row.photos) {
                            if (photo.room.equals(room)) {
                                photos.add(photo);
                            }
                        }
                    }
                    body.append("<section><h2>").append(room).append("</h2>").append(images(photos)).append("</section>");
                }
                return page(call, 200, p.siteName + " 工地实况", body.toString());
            }
        });
    }
}
