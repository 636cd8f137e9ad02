/*
 * Project stand-in for the app's HTTP API server, written from the app's calls
 * (the API contract in the project's API notes) -- not the real server.
 */
package com.mirefen.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The context of one request, handed to an {@link Action}. */
public class Call {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The request's params; never null ({} when absent). */
    public final JsonObject params;
    /** The session's user record (live, from the "users" table); null for login/register. */
    public final JsonObject user;
    public final Store store;
    /** e.g. "http://127.0.0.1:18080", from the request's Host header. */
    public final String baseUrl;
    /** The request's user_sn ("" if none). */
    public final String sn;

    public Call(JsonObject params, JsonObject user, Store store, String baseUrl, String sn) {
        this.params = params;
        this.user = user;
        this.store = store;
        this.baseUrl = baseUrl;
        this.sn = sn;
    }

    /** The param as a string; null if absent or JSON null (an array/object gives its JSON text). */
    public String str(String key) {
        JsonElement e = params.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The param as a string (not trimmed); ApiException "1" "缺少参数：key" if null or blank. */
    public String require(String key) throws ApiException {
        String v = str(key);
        if (v == null || v.trim().isEmpty()) throw new ApiException("1", "缺少参数：" + key);
        return v;
    }

    /**
     * A page of rows per params pn (1-based) and ps; ps "0", absent or not a number gives all rows.
     * Returns {"data":{"list":[page]},"page":{"pa":total}}; a page past the end is [].
     */
    public JsonObject paged(List<JsonObject> rows) {
        int total = rows.size();
        int ps = toInt(str("ps"), 0);
        int pn = Math.max(1, toInt(str("pn"), 1));
        int from = 0, to = total;
        if (ps > 0) {
            long start = (long) (pn - 1) * ps;
            from = (int) Math.min(start, total);
            to = (int) Math.min(start + ps, total);
        }
        JsonObject result = list(rows.subList(from, to));
        JsonObject page = new JsonObject();
        page.addProperty("pa", total);
        result.add("page", page);
        return result;
    }

    /** {"data":{"list":[rows]}} */
    public JsonObject list(List<? extends JsonElement> rows) {
        JsonArray arr = new JsonArray();
        for (JsonElement r : rows) arr.add(r);
        JsonObject inner = new JsonObject();
        inner.add("list", arr);
        return data(inner);
    }

    /** {"data":obj} */
    public JsonObject data(JsonElement obj) {
        JsonObject o = new JsonObject();
        o.add("data", obj);
        return o;
    }

    /** Absolute URL of a stored image (a name from {@link Store#saveImage}). */
    public String imageUrl(String name) {
        return baseUrl + "/files/" + name;
    }

    /** Absolute URL of a stored HTML page (a name from {@link Store#savePage}). */
    public String pageUrl(String name) {
        return baseUrl + "/pages/" + name;
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    public String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** The text as a long, or 0. */
    private static long num(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The text as a number, or null. */
    public static BigDecimal number(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int toInt(String s, int def) {
        if (s == null) return def;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * A list tab of a table: param type "1" gives the open records, "2" the finished ones (complete_time set), else
     * all; newest (last added) first.
     */
    public List<JsonObject> tab(List<JsonObject> table) {
        String type = str("type");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : newestFirst(table)) {
            boolean done = !Store.text(r, "complete_time").isEmpty();
            if (!("1".equals(type) && done || "2".equals(type) && !done)) rows.add(r);
        }
        return rows;
    }

    /** A table's rows newest first, as a copy (records are appended in increasing id order). */
    public static List<JsonObject> newestFirst(List<JsonObject> table) {
        List<JsonObject> rows = new ArrayList<>(table);
        Collections.reverse(rows);
        return rows;
    }

    /**
     * An id for a new record of the table (module "setup" or "purchase"): the table's next id, past every id with
     * history rows, so a deleted record's id, whose history stays, is not reused.
     */
    public String newRecordId(String table, String idKey, String module) {
        long id = num(store.nextId(table, idKey));
        for (JsonObject h : store.table("histories")) {
            if (module.equals(Store.text(h, "module"))) id = Math.max(id, num(Store.text(h, "record_id")) + 1);
        }
        return String.valueOf(id);
    }

    /** Whether the user's role lists the home module (its "moduleId,auth..." string), with the auth unless that is null. */
    public boolean hasModule(String module, String auth) {
        JsonObject role = store.find("roles", "role_id", Store.text(user, "role_id"));
        JsonElement modules = role == null ? null : role.get("modules");
        if (modules == null || !modules.isJsonArray()) return false;
        for (JsonElement m : modules.getAsJsonArray()) {
            String[] parts = m.getAsString().split(",");
            if (!parts[0].trim().equals(module)) continue;
            if (auth == null) return true;
            for (int i = 1; i < parts.length; i++) if (auth.equals(parts[i].trim())) return true;
        }
        return false;
    }

    /** Whether the user's role grants create ("2") on the home module. */
    public boolean canWrite(String module) {
        return hasModule(module, "2");
    }

    /** ApiException "1" "没有权限" unless {@link #canWrite}. */
    public void needWrite(String module) throws ApiException {
        if (!canWrite(module)) throw new ApiException("1", "没有权限");
    }

    /** An auth button {auth, name, append_list}; append_list is null when the button asks for nothing. */
    public static JsonObject button(String auth, String name, JsonArray appendList) {
        JsonObject o = new JsonObject();
        o.addProperty("auth", auth);
        o.addProperty("name", name);
        o.add("append_list", appendList == null ? JsonNull.INSTANCE : appendList);
        return o;
    }

    /** One append_list row: {type, must, info, param}. */
    public static JsonObject appendItem(String type, String must, String info, String param) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("must", must);
        o.addProperty("info", info);
        o.addProperty("param", param);
        return o;
    }

    /** The given keys of a record, as strings ("" when absent). */
    public static JsonObject pick(JsonObject row, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, Store.text(row, k));
        return o;
    }

    /** Appends a history row of a record (module "setup" or "purchase") by the current user, with its status after the step. */
    public void history(String module, String recordId, String statusName, String operateInfo, String content) {
        JsonObject h = new JsonObject();
        h.addProperty("module", module);
        h.addProperty("record_id", recordId);
        h.addProperty("user_name", AccountActions.displayName(user));
        h.addProperty("role_name", AccountActions.roleName(store, user));
        h.addProperty("status_name", statusName);
        h.addProperty("operate_info", operateInfo);
        h.addProperty("create_time", now());
        h.addProperty("content", content);
        store.table("histories").add(h);
    }

    /** The history rows of one record, oldest first. */
    public JsonObject historyList(String module, String recordId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : store.table("histories")) {
            if (module.equals(Store.text(h, "module")) && recordId.equals(Store.text(h, "record_id"))) {
                rows.add(pick(h, "user_name", "role_name", "status_name", "operate_info", "create_time", "content"));
            }
        }
        return list(rows);
    }
}
