// Stand-in for the account servers (www/m/sgb/account.homedesign.example, m.host.example): users, captchas,
// SMS codes, tokens and avatars kept in memory.
package com.teltedor.standin;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class AccountService {

    /** One account. */
    public static class User {
        public final String id;
        public final String username;
        public volatile String password;
        public volatile String firstname = "";
        public volatile String city = "";
        public volatile String gender = "";
        public volatile String avatarPath = "";

        User(String id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
        }
    }

    // 5x7 dot patterns of the digits drawn into the captcha
    private static final String[] DIGITS = {
            "01110100011001110101110011000101110", "00100011000010000100001000010001110",
            "01110100010000100010001000100011111", "11111000100010000010000011000101110",
            "00010001100101010010111110001000010", "11111100001111000001000011000101110",
            "00110010001000011110100011000101110", "11111000010001000100010000100001000",
            "01110100011000101110100011000101110", "01110100011000101111000010001001100"};

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private int nextId = 1;

    AccountService(StandInServer server) {
        this.server = server;
    }

    public synchronized User addUser(String username, String password) {
        User user = new User(String.valueOf(nextId++), username, password);
        users.put(username, user);
        return user;
    }

    public User user(String username) {
        return users.get(username);
    }

    /** The user the request's token names; null when there is none. */
    User caller(StandInServer.Call call) {
        return tokens.get(call.bearer());
    }

    /** The text of the captcha last drawn for a session (what a person reads off the picture). */
    public String captchaOf(String session) {
        return captchas.get(session);
    }

    /** The captcha drawn last, whatever the session. */
    public String lastCaptcha() {
        return lastCaptcha;
    }

    private volatile String lastCaptcha;

    void register() {
        server.route("GET", "/account/check_username/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                return StandInServer.ok(new JSONObject().put("exists", users.containsKey(call.param("username")) ? 1 : 0));
            }
        });
        server.route("GET", "/verifycode/image/show", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                String text = digits(4);
                captchas.put(call.session, text);
                lastCaptcha = text;
                return drawCaptcha(text);
            }
        });
        server.route("POST", "/verifycode/mobile/create/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) {
                String expected = captchas.remove(call.session);
                if (expected == null || !expected.equalsIgnoreCase(call.param("verifycode"))) {
                    return StandInServer.fail(10001, "图片验证码错误");
                }
                String code = digits(6);
                smsCodes.put(call.param("mobile"), code);
                // No text message is sent here: the six-digit code only goes to the server log and
                // smsCodes, unlike a real SMS service, which delivers it to the phone.
                server.log("SMS to " + call.param("mobile") + ": " + code);
                return StandInServer.ok(null);
            }
        });
        server.route("POST", "/account/check_mobile_verify/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) {
                return smsMatches(call, "mobile") ? StandInServer.ok(null) : StandInServer.fail(10002, "短信验证码错误");
            }
        });
        server.route("POST", "/account/signup/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) {
                if (!smsMatches(call, "username")) {
                    return StandInServer.fail(10002, "短信验证码错误");
                }
                if (users.containsKey(call.param("username"))) {
                    return StandInServer.fail(10004, "该手机号已注册");
                }
                smsCodes.remove(call.param("username"));
                addUser(call.param("username"), call.param("password"));
                return StandInServer.ok(null);
            }
        });
        server.route("POST", "/account/reset_password/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) {
                User user = users.get(call.param("username"));
                if (!smsMatches(call, "username")) {
                    return StandInServer.fail(10002, "短信验证码错误");
                }
                if (user == null) {
                    return StandInServer.fail(10005, "该手机号未注册");
                }
                smsCodes.remove(user.username);
                user.password = call.param("password");
                return StandInServer.ok(null);
            }
        });
        server.route("POST", "/oauth/token", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                User user = users.get(call.param("username"));
                if (user == null || !user.password.equals(call.param("password"))) {
                    call.status = 401;
                    return new JSONObject().put("error", "invalid_grant").put("message", "用户名或密码错误");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                return new JSONObject().put("access_token", token).put("refresh_token", UUID.randomUUID().toString())
                        .put("token_type", "Bearer").put("expires_in", 7 * 24 * 3600);
            }
        });
        server.route("GET", "/api/v1/user", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                User user = caller(call);
                if (user == null) {
                    call.status = 401;
                    return new JSONObject().put("message", "请先登录");
                }
                return new JSONObject().put("id", user.id)
                        .put("username", user.firstname.isEmpty() ? user.username : user.firstname)
                        .put("city", user.city).put("avatarPath", user.avatarPath).put("gender", user.gender);
            }
        });
        server.route("PATCH", "/api/v1/user", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                User user = caller(call);
                if (user == null) {
                    return StandInServer.fail(10006, "请先登录");
                }
                JSONObject json = call.json();
                user.firstname = json.optString("firstname");
                user.city = json.isNull("city") ? "" : json.optString("city");
                user.gender = json.optString("gender");
                return StandInServer.ok(null);
            }
        });
        server.route("POST", "/api/v1/user/avatar", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws Exception {
                User user = caller(call);
                if (user == null) {
                    return StandInServer.fail(10006, "请先登录");
                }
                if (!call.parts.containsKey("upfile")) {
                    return StandInServer.fail(10007, "请选择图片");
                }
                user.avatarPath = "avatar/" + user.id + "-" + System.currentTimeMillis() + ".jpg";
                server.files.put("/" + user.avatarPath, call.parts.get("upfile").get(0));
                return StandInServer.ok(new JSONObject().put("avatar_url", "http://img.homedesign.example/" + user.avatarPath));
            }
        });
    }

    private boolean smsMatches(StandInServer.Call call, String phoneField) {
        String code = smsCodes.get(call.param(phoneField));
        return code != null && code.equals(call.param("verifycode"));
    }

    private String digits(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append(random.nextInt(10));
        }
        return text.toString();
    }

    private byte[] drawCaptcha(String text) throws Exception {
        int scale = 4;
        BufferedImage image = new BufferedImage(text.length() * 6 * scale + scale, 9 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, random.nextInt(8) == 0 ? 0xbbbbbb : 0xffffff);
            }
        }
        for (int i = 0; i < text.length(); i++) {
            String dots = DIGITS[text.charAt(i) - '0'];
            for (int d = 0; d < dots.length(); d++) {
                if (dots.charAt(d) == '1') {
                    for (int dx = 0; dx < scale; dx++) {
                        for (int dy = 0; dy < scale; dy++) {
                            image.setRGB((i * 6 + d % 5 + 1) * scale + dx, (d / 5 + 1) * scale + dy, 0x1a4f9c);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
