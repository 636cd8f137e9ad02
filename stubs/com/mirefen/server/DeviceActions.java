/*
 * Project stand-in for the app's HTTP API server, written from the app's calls (API contract),
 * not the real server.
 */
package com.mirefen.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions of devices and stock rows (device_*, storage_*). Buttons and writes need a role that
 * grants create ("2") on the module (devices "2", stock "3").
 */
final class DeviceActions {

    private static final String[] STORAGE_FIELDS = {"storage_id", "serial_number", "device_type", "device_model",
            "device_number", "count", "count_all", "create_time", "factory_id"};

    private DeviceActions() {
    }

    static void register(ApiServer server) {
        server.register("device_list", DeviceActions::deviceList);
        server.register("device_info", DeviceActions::deviceInfo);
        server.register("device_auth", DeviceActions::deviceAuth);
        server.register("device_create", DeviceActions::deviceCreate);
        server.register("device_update", DeviceActions::deviceUpdate);
        server.register("storage_list", DeviceActions::storageList);
        server.register("storage_info", DeviceActions::storageInfo);
        server.register("storage_auth", DeviceActions::storageAuth);
        server.register("storage_create", DeviceActions::storageCreate);
        server.register("storage_update", DeviceActions::storageUpdate);
        server.register("storage_delete", DeviceActions::storageDelete);
        server.register("storage_find", DeviceActions::storageFind);
    }

    // ---- devices ----

    /** All devices, newest first. */
    static JsonElement deviceList(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : Call.newestFirst(c.store.table("devices"))) {
            rows.add(Call.pick(d, "device_id", "sn", "device_type", "device_model", "device_number"));
        }
        return c.paged(rows);
    }

    static JsonElement deviceInfo(Call c) throws ApiException {
        JsonObject d = c.store.need("devices", "device_id", c.str("device_id"));
        JsonObject o = Call.pick(d, "device_id", "sn", "device_type", "device_model", "create_time", "storage_id");
        if (!o.get("device_type").getAsString().matches("[12]")) o.addProperty("device_type", "0");
        JsonObject u = c.store.find("users", "user_id", Store.text(d, "user_id"));
        JsonObject user = new JsonObject();
        user.addProperty("account", Store.text(u, "account"));
        user.addProperty("name", u == null ? "" : AccountActions.displayName(u));
        o.add("user", user);
        o.add("factory", Call.pick(c.store.find("factories", "factory_id", Store.text(d, "factory_id")),
                "name", "phone", "address", "serial_number"));
        return c.data(o);
    }

    static JsonElement deviceAuth(Call c) throws ApiException {
        c.store.need("devices", "device_id", c.str("device_id"));
        return c.list(c.canWrite("2") ? List.of(Call.button("3", "修改", null)) : List.of());
    }

    /** Takes one unit out of the chosen stock row; the device gets its type, model and factory. */
    static JsonElement deviceCreate(Call c) throws ApiException {
        c.needWrite("2");
        String sn = c.require("sn").trim();
        if (c.str("storage_id") == null) throw new ApiException("1", "请选择库存单");
        String number = c.require("device_number").trim();
        JsonObject s = c.store.need("storages", "storage_id", c.str("storage_id"));
        if (c.store.find("devices", "sn", sn) != null) throw new ApiException("1", "该设备已出库");
        takeOne(s);
        JsonObject d = new JsonObject();
        d.addProperty("device_id", c.store.nextId("devices", "device_id"));
        d.addProperty("sn", sn);
        d.addProperty("device_number", number);
        d.addProperty("user_id", Store.text(c.user, "user_id"));
        d.addProperty("create_time", c.now());
        fromStorage(d, s);
        c.store.table("devices").add(d);
        return null;
    }

    /** Changes sn, owner and stock row (moving the unit from the old row to the new one). */
    static JsonElement deviceUpdate(Call c) throws ApiException {
        c.needWrite("2");
        JsonObject d = c.store.need("devices", "device_id", c.str("device_id"));
        String sn = c.str("sn");
        if (sn != null) {
            sn = c.require("sn").trim();
            JsonObject other = c.store.find("devices", "sn", sn);
            if (other != null && other != d) throw new ApiException("1", "该设备编号已存在");
        }
        String userId = c.str("user_id");
        if (userId != null) c.store.need("users", "user_id", userId);
        JsonObject s = c.str("storage_id") == null ? null : c.store.need("storages", "storage_id", c.str("storage_id"));
        if (s != null && !Store.text(s, "storage_id").equals(Store.text(d, "storage_id"))) {
            takeOne(s);
            JsonObject old = c.store.find("storages", "storage_id", Store.text(d, "storage_id"));
            if (old != null) old.addProperty("count", String.valueOf(count(old, "count") + 1));
            fromStorage(d, s);
        }
        if (sn != null) d.addProperty("sn", sn);
        if (userId != null) d.addProperty("user_id", userId.trim());
        return null;
    }

    private static void takeOne(JsonObject s) throws ApiException {
        int left = count(s, "count");
        if (left <= 0) throw new ApiException("1", "库存不足");
        s.addProperty("count", String.valueOf(left - 1));
    }

    private static void fromStorage(JsonObject d, JsonObject s) {
        d.addProperty("storage_id", Store.text(s, "storage_id"));
        d.addProperty("device_type", Store.text(s, "device_type"));
        d.addProperty("device_model", Store.text(s, "device_model"));
        d.addProperty("factory_id", Store.text(s, "factory_id"));
    }

    // ---- stock rows ----

    /** Stock rows, oldest first; type "1" keeps rows with stock left, factory_id filters by factory. */
    static JsonElement storageList(Call c) {
        boolean inStock = "1".equals(c.str("type"));
        String factoryId = c.str("factory_id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : c.store.table("storages")) {
            if (inStock && count(s, "count") <= 0) continue;
            if (factoryId != null && !factoryId.equals(Store.text(s, "factory_id"))) continue;
            rows.add(Call.pick(s, STORAGE_FIELDS));
        }
        return c.paged(rows);
    }

    static JsonElement storageInfo(Call c) throws ApiException {
        JsonObject s = c.store.need("storages", "storage_id", c.str("storage_id"));
        JsonObject o = Call.pick(s, STORAGE_FIELDS);
        o.addProperty("purchase_id", Store.text(s, "purchase_id"));
        return c.data(o);
    }

    static JsonElement storageAuth(Call c) throws ApiException {
        c.store.need("storages", "storage_id", c.str("storage_id"));
        return c.list(c.canWrite("3") ? List.of(Call.button("3", "修改", null), Call.button("4", "删除", null)) : List.of());
    }

    /** Stock rows for a scanned sn: device_number equals the sn's first 8 characters, with stock left. */
    static JsonElement storageFind(Call c) throws ApiException {
        String sn = c.require("sn").trim();
        String code = sn.length() > 8 ? sn.substring(0, 8) : sn;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : c.store.table("storages")) {
            if (code.equals(Store.text(s, "device_number")) && count(s, "count") > 0) rows.add(Call.pick(s, STORAGE_FIELDS));
        }
        return c.list(rows);
    }

    /** A new stock row for a purchase that has none yet; count = count_all. */
    static JsonElement storageCreate(Call c) throws ApiException {
        c.needWrite("3");
        String number = c.require("device_number").trim();
        if (c.str("purchase_id") == null || c.str("purchase_id").trim().isEmpty()) {
            throw new ApiException("1", "请选择采购单");
        }
        int all = countAll(c);
        JsonObject s = new JsonObject();
        s.addProperty("storage_id", c.store.nextId("storages", "storage_id"));
        s.addProperty("serial_number", c.store.serial("KC"));
        s.addProperty("device_model", c.str("device_model") == null ? "" : c.str("device_model").trim());
        s.addProperty("device_number", number);
        s.addProperty("count", String.valueOf(all));
        s.addProperty("count_all", String.valueOf(all));
        s.addProperty("create_time", c.now());
        linkPurchase(c, s);
        c.store.table("storages").add(s);
        return null;
    }

    /** Edits a row while nothing has left it (count = count_all); count follows the new total. */
    static JsonElement storageUpdate(Call c) throws ApiException {
        c.needWrite("3");
        JsonObject s = c.store.need("storages", "storage_id", c.str("storage_id"));
        if (count(s, "count") != count(s, "count_all")) throw new ApiException("1", "库存已出库，不可修改");
        int all = countAll(c);
        if (c.str("purchase_id") != null) linkPurchase(c, s);
        if (c.str("device_model") != null) s.addProperty("device_model", c.str("device_model").trim());
        if (c.str("device_number") != null) s.addProperty("device_number", c.require("device_number").trim());
        s.addProperty("count", String.valueOf(all));
        s.addProperty("count_all", String.valueOf(all));
        return null;
    }

    /** Deletes a row no device came out of. */
    static JsonElement storageDelete(Call c) throws ApiException {
        c.needWrite("3");
        JsonObject s = c.store.need("storages", "storage_id", c.str("storage_id"));
        for (JsonObject d : c.store.table("devices")) {
            if (Store.text(s, "storage_id").equals(Store.text(d, "storage_id"))) {
                throw new ApiException("1", "库存已有设备出库，不可删除");
            }
        }
        c.store.table("storages").remove(s);
        return null;
    }

    /** Sets purchase_id, and factory_id and device_type from that purchase, which no other row may use. */
    private static void linkPurchase(Call c, JsonObject s) throws ApiException {
        JsonObject p = c.store.need("purchases", "purchase_id", c.str("purchase_id"));
        String id = Store.text(p, "purchase_id");
        for (JsonObject other : c.store.table("storages")) {
            if (other != s && id.equals(Store.text(other, "purchase_id"))) throw new ApiException("1", "该采购单已入库");
        }
        s.addProperty("purchase_id", id);
        s.addProperty("factory_id", Store.text(p, "factory_id"));
        s.addProperty("device_type", Store.text(p, "device_type"));
    }

    private static int countAll(Call c) throws ApiException {
        int all;
        try {
            all = Integer.parseInt(c.require("count_all").trim());
        } catch (NumberFormatException e) {
            all = 0;
        }
        if (all <= 0) throw new ApiException("1", "库存总量无效");
        return all;
    }

    // ---- helpers ----

    private static int count(JsonObject row, String key) {
        try {
            return Integer.parseInt(Store.text(row, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
