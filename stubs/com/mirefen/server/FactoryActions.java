/*
 * Project stand-in for the app's HTTP API server, written from the app's calls (API contract),
 * not the real server.
 */
package com.mirefen.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Actions of factories and purchases (factory_*, purchase_*).
 * Purchase workflow: 待审核 (修改, 删除, 审核通过) → 已审核 (完成采购, with an append_list) → 已完成.
 * Buttons go to users whose role grants create ("2") on the module (factories "5", purchases "4").
 */
final class FactoryActions {
    static final String PENDING = "待审核", VERIFIED = "已审核", DONE = "已完成";
    static final String[] FACTORY_KEYS = {"name", "phone", "address", "bank", "bank_account"};

    private FactoryActions() {
    }

    static void register(ApiServer server) {
        server.register("factory_list", FactoryActions::factoryList);
        server.register("factory_info", FactoryActions::factoryInfo);
        server.register("factory_auth", FactoryActions::factoryAuth);
        server.register("factory_create", FactoryActions::factoryCreate);
        server.register("factory_update", FactoryActions::factoryUpdate);
        server.register("factory_delete", FactoryActions::factoryDelete);
        server.register("purchase_list", FactoryActions::purchaseList);
        server.register("purchase_info", FactoryActions::purchaseInfo);
        server.register("purchase_auth", FactoryActions::purchaseAuth);
        server.register("purchase_find", FactoryActions::purchaseFind);
        server.register("purchase_create", FactoryActions::purchaseCreate);
        server.register("purchase_update", FactoryActions::purchaseUpdate);
        server.register("purchase_delete", FactoryActions::purchaseDelete);
        server.register("purchase_operate", FactoryActions::purchaseOperate);
        server.register("purchase_history", FactoryActions::purchaseHistory);
    }

    // ---- helpers ----

    static boolean referenced(Call c, String table, String key, String id) {
        for (JsonObject r : c.store.table(table)) if (id.equals(Store.text(r, key))) return true;
        return false;
    }

    // ---- factories ----

    static JsonElement factoryList(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : Call.newestFirst(c.store.table("factories"))) {
            rows.add(Call.pick(f, "factory_id", "name", "serial_number", "phone", "address", "create_time"));
        }
        return c.paged(rows);
    }

    static JsonElement factoryInfo(Call c) throws ApiException {
        JsonObject f = c.store.need("factories", "factory_id", c.require("factory_id"));
        return c.data(Call.pick(f, "factory_id", "name", "bank", "phone", "address", "bank_account", "serial_number", "create_time"));
    }

    static JsonElement factoryAuth(Call c) throws ApiException {
        c.store.need("factories", "factory_id", c.require("factory_id"));
        List<JsonObject> rows = new ArrayList<>();
        if (c.canWrite("5")) {
            rows.add(Call.button("3", "修改", null));
            rows.add(Call.button("4", "删除", null));
        }
        return c.list(rows);
    }

    static JsonElement factoryCreate(Call c) throws ApiException {
        c.needWrite("5");
        if (c.str("name") == null || c.str("name").trim().isEmpty()) throw new ApiException("1", "请填写厂家名称");
        JsonObject f = new JsonObject();
        f.addProperty("factory_id", c.store.nextId("factories", "factory_id"));
        for (String k : FACTORY_KEYS) f.addProperty(k, c.str(k) == null ? "" : c.str(k).trim());
        f.addProperty("serial_number", c.store.serial("CJ"));
        f.addProperty("create_time", c.now());
        c.store.table("factories").add(f);
        return null;
    }

    static JsonElement factoryUpdate(Call c) throws ApiException {
        c.needWrite("5");
        JsonObject f = c.store.need("factories", "factory_id", c.require("factory_id"));
        if (c.params.has("name") && (c.str("name") == null || c.str("name").trim().isEmpty())) {
            throw new ApiException("1", "请填写厂家名称");
        }
        for (String k : FACTORY_KEYS) {
            if (c.params.has(k) && c.str(k) != null) f.addProperty(k, c.str(k).trim());
        }
        return null;
    }

    static JsonElement factoryDelete(Call c) throws ApiException {
        c.needWrite("5");
        JsonObject f = c.store.need("factories", "factory_id", c.require("factory_id"));
        String id = Store.text(f, "factory_id");
        if (referenced(c, "purchases", "factory_id", id) || referenced(c, "storages", "factory_id", id)
                || referenced(c, "devices", "factory_id", id)) {
            throw new ApiException("1", "该厂家已有采购或库存，不能删除");
        }
        c.store.table("factories").remove(f);
        return null;
    }

    // ---- purchases ----

    static JsonObject purchaseRow(JsonObject p) {
        return Call.pick(p, "purchase_id", "serial_number", "device_type", "count", "price", "all_price", "create_time");
    }

    static JsonElement purchaseList(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : c.tab(c.store.table("purchases"))) {
            rows.add(purchaseRow(p));
        }
        return c.paged(rows);
    }

    static JsonElement purchaseInfo(Call c) throws ApiException {
        JsonObject p = c.store.need("purchases", "purchase_id", c.require("purchase_id"));
        JsonObject o = Call.pick(p, "purchase_id", "factory_id", "device_type", "count", "price", "all_price", "remark",
                "serial_number", "status_name", "verify_user_name", "create_time", "complete_time");
        if (Store.text(p, "remark").isEmpty()) o.add("remark", JsonNull.INSTANCE);
        if (Store.text(p, "complete_time").isEmpty()) o.add("complete_time", JsonNull.INSTANCE);
        JsonObject initiator = c.store.find("users", "user_id", Store.text(p, "initiate_user_id"));
        o.addProperty("initiate_user_name", initiator == null ? "" : AccountActions.displayName(initiator));
        o.add("factory", Call.pick(c.store.find("factories", "factory_id", Store.text(p, "factory_id")),
                "name", "serial_number", "phone", "address"));
        return c.data(o);
    }

    /** The buttons of a purchase in its status (for a user who may write purchases). */
    static List<JsonObject> buttons(JsonObject p) {
        List<JsonObject> rows = new ArrayList<>();
        String status = Store.text(p, "status_name");
        if (PENDING.equals(status)) {
            rows.add(Call.button("3", "修改", null));
            rows.add(Call.button("4", "删除", null));
            rows.add(Call.button("8", "审核通过", null));
        } else if (VERIFIED.equals(status)) {
            JsonArray append = new JsonArray();
            append.add(Call.appendItem("2", "1", "到货说明", "arrival_info"));
            append.add(Call.appendItem("3", "0", "实付金额", "paid_price"));
            rows.add(Call.button("7", "完成采购", append));
        }
        return rows;
    }

    static JsonElement purchaseAuth(Call c) throws ApiException {
        JsonObject p = c.store.need("purchases", "purchase_id", c.require("purchase_id"));
        return c.list(c.canWrite("4") ? buttons(p) : new ArrayList<>());
    }

    static JsonElement purchaseFind(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : Call.newestFirst(c.store.table("purchases"))) {
            if (!referenced(c, "storages", "purchase_id", Store.text(p, "purchase_id"))) {
                rows.add(Call.pick(p, "purchase_id", "serial_number", "count", "price", "create_time", "device_type"));
            }
        }
        return c.list(rows);
    }

    /** Checks and copies factory_id, device_type, count, price, remark into the purchase; all_price = count × price. */
    static void fill(Call c, JsonObject p) throws ApiException {
        String factoryId = c.str("factory_id") == null ? "" : c.str("factory_id").trim();
        if (c.store.find("factories", "factory_id", factoryId) == null) throw new ApiException("1", "请选择厂家");
        String type = c.str("device_type") == null ? "2" : c.str("device_type").trim();
        if (!"1".equals(type) && !"2".equals(type)) throw new ApiException("1", "设备类型无效");
        int count;
        BigDecimal price;
        try {
            count = Integer.parseInt(c.require("count").trim());
            price = new BigDecimal(c.require("price").trim());
        } catch (NumberFormatException e) {
            count = 0;
            price = null;
        }
        if (count <= 0 || price == null || price.signum() < 0) throw new ApiException("1", "数量或单价无效");
        p.addProperty("factory_id", factoryId);
        p.addProperty("device_type", type);
        p.addProperty("count", String.valueOf(count));
        p.addProperty("price", price.toPlainString());
        p.addProperty("all_price", price.multiply(BigDecimal.valueOf(count)).stripTrailingZeros().toPlainString());
        p.addProperty("remark", c.str("remark") == null ? "" : c.str("remark").trim());
    }

    static JsonObject pending(Call c) throws ApiException {
        JsonObject p = c.store.need("purchases", "purchase_id", c.require("purchase_id"));
        if (!PENDING.equals(Store.text(p, "status_name"))) throw new ApiException("1", "采购单已审核，不能修改或删除");
        return p;
    }

    static JsonElement purchaseCreate(Call c) throws ApiException {
        c.needWrite("4");
        JsonObject p = new JsonObject();
        p.addProperty("purchase_id", c.newRecordId("purchases", "purchase_id", "purchase"));
        fill(c, p);
        p.addProperty("serial_number", c.store.serial("CG"));
        p.addProperty("status_name", PENDING);
        p.addProperty("initiate_user_id", Store.text(c.user, "user_id"));
        p.addProperty("verify_user_name", "");
        p.addProperty("create_time", c.now());
        p.addProperty("complete_time", "");
        c.store.table("purchases").add(p);
        c.history("purchase", Store.text(p, "purchase_id"), Store.text(p, "status_name"), "创建", "数量 " + Store.text(p, "count") + "，单价 " + Store.text(p, "price"));
        return null;
    }

    static JsonElement purchaseUpdate(Call c) throws ApiException {
        c.needWrite("4");
        JsonObject p = pending(c);
        JsonObject changed = p.deepCopy();
        fill(c, changed);
        for (String k : changed.keySet()) p.add(k, changed.get(k));
        c.history("purchase", Store.text(p, "purchase_id"), Store.text(p, "status_name"), "修改", "数量 " + Store.text(p, "count") + "，单价 " + Store.text(p, "price"));
        return null;
    }

    static JsonElement purchaseDelete(Call c) throws ApiException {
        c.needWrite("4");
        JsonObject p = pending(c);
        if (referenced(c, "storages", "purchase_id", Store.text(p, "purchase_id"))) {
            throw new ApiException("1", "采购单已入库，不能删除");
        }
        c.store.table("purchases").remove(p);
        c.history("purchase", Store.text(p, "purchase_id"), Store.text(p, "status_name"), "删除", "");
        return null;
    }

    static JsonElement purchaseOperate(Call c) throws ApiException {
        c.needWrite("4");
        JsonObject p = c.store.need("purchases", "purchase_id", c.require("purchase_id"));
        String auth = c.require("auth").trim();
        JsonObject button = null;
        for (JsonObject b : buttons(p)) {
            if (auth.equals(Store.text(b, "auth")) && !"3".equals(auth) && !"4".equals(auth)) button = b;
        }
        if (button == null) throw new ApiException("1", "当前状态不能执行该操作");
        StringBuilder content = new StringBuilder();
        JsonElement append = button.get("append_list");
        if (append.isJsonArray()) {
            for (JsonElement e : append.getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                String v = c.str(Store.text(item, "param"));
                boolean empty = v == null || v.trim().isEmpty();
                if (empty && "1".equals(Store.text(item, "must"))) {
                    throw new ApiException("1", "请填写" + Store.text(item, "info"));
                }
                if ("3".equals(Store.text(item, "type")) && !empty) {
                    try {
                        if (new BigDecimal(v.trim()).signum() < 0) throw new NumberFormatException();
                    } catch (NumberFormatException ex) {
                        throw new ApiException("1", Store.text(item, "info") + "无效");
                    }
                }
                if (!empty) content.append(content.length() == 0 ? "" : "；").append(Store.text(item, "info")).append("：").append(v.trim());
            }
        }
        if ("8".equals(auth)) {
            p.addProperty("status_name", VERIFIED);
            p.addProperty("verify_user_name", AccountActions.displayName(c.user));
        } else {
            p.addProperty("status_name", DONE);
            p.addProperty("complete_time", c.now());
        }
        c.history("purchase", Store.text(p, "purchase_id"), Store.text(p, "status_name"), Store.text(button, "name"), content.toString());
        return null;
    }

    static JsonElement purchaseHistory(Call c) throws ApiException {
        String id = c.require("purchase_id").trim();
        return c.historyList("purchase", id);
    }
}
