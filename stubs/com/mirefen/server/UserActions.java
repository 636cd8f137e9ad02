/*
 * Project stand-in for the app's HTTP API server, written from the app's calls (API contract),
 * not the real server.
 */
package com.mirefen.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/** Actions of users and roles (user_list, user_info, user_auth, user_create, user_update, user_delete, role_list, user_setup_find). */
final class UserActions {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private UserActions() {
    }

    static void register(ApiServer server) {
        server.register("user_setup_find", UserActions::userSetupFind);
        server.register("user_list", UserActions::userList);
        server.register("user_info", UserActions::userInfo);
        server.register("user_auth", UserActions::userAuth);
        server.register("user_create", UserActions::userCreate);
        server.register("user_update", UserActions::userUpdate);
        server.register("user_delete", UserActions::userDelete);
        server.register("role_list", UserActions::roleList);
    }

    /** Users by id. */
    static JsonElement userList(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : c.store.table("users")) {
            JsonObject o = new JsonObject();
            o.addProperty("user_id", Store.text(u, "user_id"));
            String head = AccountActions.headImgUrl(c, u);
            o.addProperty("head_img_url", head.isEmpty() ? null : head);
            o.addProperty("account", Store.text(u, "account"));
            o.addProperty("name", Store.text(u, "name"));
            o.addProperty("role_name", AccountActions.roleName(c.store, u));
            o.addProperty("invitation_code", Store.text(u, "invitation_code"));
            o.addProperty("status", Store.text(u, "status"));
            rows.add(o);
        }
        return c.paged(rows);
    }

    static JsonElement userInfo(Call c) throws ApiException {
        JsonObject u = c.store.need("users", "user_id", c.require("user_id"));
        JsonObject o = new JsonObject();
        o.addProperty("name", Store.text(u, "name"));
        o.addProperty("role_name", AccountActions.roleName(c.store, u));
        for (String k : new String[]{"account", "invitation_code", "create_time", "status"}) {
            o.addProperty(k, Store.text(u, k));
        }
        return c.data(o);
    }

    /** 修改 and 删除 for users whose role has the users module "7"; nobody deletes himself. */
    static JsonElement userAuth(Call c) throws ApiException {
        JsonObject u = c.store.need("users", "user_id", c.require("user_id"));
        List<JsonObject> rows = new ArrayList<>();
        if (c.hasModule("7", null)) {
            rows.add(Call.button("3", "修改", null));
            if (u != c.user) rows.add(Call.button("4", "删除", null));
        }
        return c.list(rows);
    }

    /** A new inactive user with the role (param roleId) and a fresh invitation code; register activates it. */
    static JsonElement userCreate(Call c) throws ApiException {
        needModule(c);
        String roleId = c.store.need("roles", "role_id", c.require("roleId")).get("role_id").getAsString();
        String name = c.str("name");
        JsonObject u = new JsonObject();
        u.addProperty("user_id", c.store.nextId("users", "user_id"));
        u.addProperty("account", "");
        u.addProperty("password", "");
        u.addProperty("name", name == null ? "" : name.trim());
        u.addProperty("role_id", roleId);
        u.addProperty("status", "0");
        u.addProperty("invitation_code", newCode(c.store));
        u.addProperty("head_img_url", "");
        u.addProperty("create_time", c.now());
        c.store.table("users").add(u);
        return null;
    }

    /** user_update {user_id, name, role_id}: a null name or role_id keeps it. */
    static JsonElement userUpdate(Call c) throws ApiException {
        needModule(c);
        JsonObject u = c.store.need("users", "user_id", c.require("user_id"));
        String roleId = c.str("role_id");
        if (roleId != null) u.addProperty("role_id", c.store.need("roles", "role_id", roleId).get("role_id").getAsString());
        String name = c.str("name");
        if (name != null) u.addProperty("name", name.trim());
        return null;
    }

    static JsonElement userDelete(Call c) throws ApiException {
        needModule(c);
        JsonObject u = c.store.need("users", "user_id", c.require("user_id"));
        if (u == c.user) throw new ApiException("1", "不能删除当前登录的用户");
        c.store.table("users").remove(u);
        return null;
    }

    static JsonElement roleList(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : c.store.table("roles")) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"role_id", "name", "remark", "create_time"}) o.addProperty(k, Store.text(r, k));
            rows.add(o);
        }
        return c.list(rows);
    }

    private static void needModule(Call c) throws ApiException {
        if (!c.hasModule("7", null)) throw new ApiException("1", "没有用户管理权限");
    }

    /** An unused invitation code of 8 letters and digits (register matches codes ignoring case). */
    private static String newCode(Store store) {
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) b.append(CODE_LETTERS.charAt(RANDOM.nextInt(CODE_LETTERS.length())));
            String code = b.toString();
            boolean used = false;
            for (JsonObject u : store.table("users")) used |= code.equalsIgnoreCase(Store.text(u, "invitation_code").trim());
            if (!used) return code;
        }
    }

    /** Users who can be picked as installer / device owner (type "0") or verifier (type "1"): every active user. */
    static JsonElement userSetupFind(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : c.store.table("users")) {
            if ("1".equals(Store.text(u, "status"))) {
                JsonObject o = new JsonObject();
                o.addProperty("user_id", Store.text(u, "user_id"));
                o.addProperty("name", AccountActions.displayName(u));
                o.addProperty("account", Store.text(u, "account"));
                rows.add(o);
            }
        }
        return c.list(rows);
    }
}
