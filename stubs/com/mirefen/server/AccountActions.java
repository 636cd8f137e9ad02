/*
 * Project stand-in for the app's HTTP API server, written from the app's calls
 * (the API contract in the project's API notes) -- not the real server.
 */
package com.mirefen.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** login, register, logout, login_user_update, password_update, feedback. */
public final class AccountActions {
    private AccountActions() {
    }

    public static void register(ApiServer s) {
        s.register("login", AccountActions::login);
        s.register("register", AccountActions::registerUser);
        s.register("logout", AccountActions::logout);
        s.register("login_user_update", AccountActions::loginUserUpdate);
        s.register("password_update", AccountActions::passwordUpdate);
        s.register("feedback", AccountActions::feedback);
    }

    // ---- helpers other modules may use ----

    /** The name to show: the nickname, or the account if none (never empty for a registered user). */
    public static String displayName(JsonObject user) {
        String name = Store.text(user, "name").trim();
        return name.isEmpty() ? Store.text(user, "account") : name;
    }

    /** The user's avatar as an absolute URL, or "" if none. */
    public static String headImgUrl(Call c, JsonObject user) {
        String h = Store.text(user, "head_img_url");
        if (h.isEmpty() || h.startsWith("http://") || h.startsWith("https://")) return h;
        return c.imageUrl(h);
    }

    /** The name of the user's role (roles table), or "". */
    public static String roleName(Store store, JsonObject user) {
        return Store.text(store.find("roles", "role_id", Store.text(user, "role_id")), "name");
    }

    private static JsonObject profile(Call c, JsonObject user, String sn) {
        JsonObject o = new JsonObject();
        o.addProperty("name", displayName(user));
        o.addProperty("head_img_url", headImgUrl(c, user));
        o.addProperty("role_name", roleName(c.store, user));
        o.addProperty("user_sn", sn);
        return o;
    }

    // ---- actions ----

    static JsonElement login(Call c) throws ApiException {
        String account = c.str("account") == null ? "" : c.str("account").trim();
        String password = c.str("password") == null ? "" : c.str("password");
        JsonObject user = null;
        if (!account.isEmpty()) {
            for (JsonObject u : c.store.table("users")) {
                if (account.equals(Store.text(u, "account").trim())) {
                    user = u;
                    break;
                }
            }
        }
        if (user == null || !password.equals(Store.text(user, "password"))) {
            throw new ApiException("1105", "账号或密码错误");
        }
        if (!"1".equals(Store.text(user, "status"))) throw new ApiException("1105", "账号未激活");
        String sn = c.store.newSession(Store.text(user, "user_id"));
        return c.data(profile(c, user, sn));
    }

    static JsonElement registerUser(Call c) throws ApiException {
        String account = c.require("account").trim();
        String password = c.require("password");
        String code = c.require("invitation_code").trim();
        String name = c.str("name");
        JsonObject invited = null;
        for (JsonObject u : c.store.table("users")) {
            if (code.equalsIgnoreCase(Store.text(u, "invitation_code").trim())) {
                invited = u;
                break;
            }
        }
        if (invited == null) throw new ApiException("1", "邀请码不存在");
        if (!"0".equals(Store.text(invited, "status"))) throw new ApiException("1", "邀请码已被使用");
        for (JsonObject u : c.store.table("users")) {
            if (account.equals(Store.text(u, "account").trim())) throw new ApiException("1", "该账号已注册");
        }
        invited.addProperty("account", account);
        invited.addProperty("password", password);
        if (name != null && !name.trim().isEmpty()) invited.addProperty("name", name.trim());
        invited.addProperty("status", "1");
        return null;
    }

    static JsonElement logout(Call c) {
        c.store.endSession(c.sn);
        return null;
    }

    static JsonElement loginUserUpdate(Call c) throws ApiException {
        String name = c.str("name");
        String headImg = c.str("head_img");
        boolean hasImg = headImg != null && !headImg.trim().isEmpty();
        if (name == null && !hasImg) throw new ApiException("1", "缺少参数：name 或 head_img");
        if (hasImg) c.user.addProperty("head_img_url", c.store.saveImage(headImg));
        if (name != null) c.user.addProperty("name", name.trim());
        return c.data(profile(c, c.user, c.sn));
    }

    static JsonElement passwordUpdate(Call c) throws ApiException {
        String oldPassword = c.require("old_password");
        String password = c.require("password");
        if (!oldPassword.equals(Store.text(c.user, "password"))) throw new ApiException("1", "原密码错误");
        c.user.addProperty("password", password);
        return null;
    }

    static JsonElement feedback(Call c) throws ApiException {
        String content = c.require("content");
        JsonObject row = new JsonObject();
        row.addProperty("feedback_id", c.store.nextId("feedbacks", "feedback_id"));
        row.addProperty("user_id", Store.text(c.user, "user_id"));
        row.addProperty("content", content);
        row.addProperty("create_time", c.now());
        c.store.table("feedbacks").add(row);
        return null;
    }
}
