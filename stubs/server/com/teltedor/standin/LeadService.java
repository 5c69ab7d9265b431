// Stand-in for the consultation requests of owners (the WeChat page that takes them, and api.buildsite.example's
// /api/v2/wechat/ list and contact mark): each manager's leads, not contacted and contacted, kept in memory.
package com.teltedor.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LeadService {

    /** One owner's consultation request. */
    public static class Lead {
        public final int id;
        public final String manager, userName, mobile, headImgUrl, createTime;
        public volatile int contactStatus;// 0 未联系 1 已联系

        Lead(int id, String manager, String userName, String mobile, String headImgUrl, String createTime) {
            this.id = id;
            this.manager = manager;
            this.userName = userName;
            this.mobile = mobile;
            this.headImgUrl = headImgUrl;
            this.createTime = createTime;
        }
    }

    private final StandInServer server;
    private final List<Lead> leads = new ArrayList<>();
    private int nextId = 1;

    LeadService(StandInServer server) {
        this.server = server;
    }

    /** The WeChat side: an owner asks the manager with this id for a consultation. */
    public synchronized Lead consult(String managerId, String userName, String mobile, String headImgUrl) {
        Lead lead = new Lead(nextId++, managerId, userName, mobile, headImgUrl, ProjectService.now());
        leads.add(0, lead);
        return lead;
    }

    /** The caller's leads of one contact status, newest first. */
    private synchronized List<Lead> of(String manager, int contactStatus) {
        List<Lead> found = new ArrayList<>();
        for (Lead lead : leads) {
            if (lead.manager.equals(manager) && lead.contactStatus == contactStatus) {
                found.add(lead);
            }
        }
        return found;
    }

    /** The leads shown, with the manager's counts of both statuses. */
    private JSONObject answer(String manager, List<Lead> list) throws Exception {
        JSONArray items = new JSONArray();
        for (Lead lead : list) {
            items.put(new JSONObject().put("id", lead.id).put("create_time", lead.createTime).put("user_name", lead.userName)
                    .put("mobile", lead.mobile).put("head_img_url", lead.headImgUrl));
        }
        return new JSONObject().put("contact_size", of(manager, 1).size()).put("un_contact_size", of(manager, 0).size())
                .put("list", items);
    }

    private static int number(StandInServer.Call call, String name) {
        return call.param(name).matches("\\d+") ? Integer.parseInt(call.param(name)) : -1;
    }

    void register() {
        server.route("POST", "/wechat/api/consultation", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                if (call.param("manager_id").isEmpty()) {
                    return StandInServer.fail(10002, "顾问不存在");
                }
                if (call.param("user_name").isEmpty()) {
                    return StandInServer.fail(10001, "请填写姓名");
                }
                Lead lead = consult(call.param("manager_id"), call.param("user_name"), call.param("mobile"),
                        call.param("head_img_url"));
                return StandInServer.ok(new JSONObject().put("id", lead.id));
            }
        });
        server.route("GET", "/api/v2/wechat/consultationAppointmentProprietor", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                int page = number(call, "page");
                int size = number(call, "size");
                int status = number(call, "contact_status");
                if (page < 1 || size < 1 || status < 0 || status > 1) {
                    return StandInServer.fail(10001, "参数错误");
                }
                String manager = server.projects.manager(call);
                List<Lead> found = of(manager, status);
                return StandInServer.ok(answer(manager, found.subList(Math.min(found.size(), (page - 1) * size),
                        Math.min(found.size(), page * size))));
            }
        });
        server.route("GET", "/api/v2/wechat/updateContactStatus", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                String manager = server.projects.manager(call);
                int status = number(call, "status");
                if (status < 0 || status > 1) {
                    return StandInServer.fail(10001, "参数错误");
                }
                synchronized (LeadService.this) {
                    for (Lead lead : leads) {
                        if (lead.id == number(call, "id") && lead.manager.equals(manager)) {
                            lead.contactStatus = status;
                            return StandInServer.ok(answer(manager, new ArrayList<Lead>()));
                        }
                    }
                }
                return StandInServer.fail(10002, "客户不存在");
            }
        });
    }
}
