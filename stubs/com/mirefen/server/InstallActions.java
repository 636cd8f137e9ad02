/*
 * Project stand-in for the app's HTTP API server, written from the app's calls (API contract),
 * not the real server.
 */
package com.mirefen.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions of installs (setup_*; user_setup_find is in UserActions).
 * Workflow: 待派单 (修改, 删除, 派单) → 待安装 (修改, 安装 with inputs) → 待验收 (验收, 驳回 back to 待安装)
 * → 已完成 (complete_time set, a 待支付 pay row created).
 */
final class InstallActions {
    static final String NEW = "待派单", TO_INSTALL = "待安装", TO_VERIFY = "待验收", DONE = "已完成";

    private InstallActions() {
    }

    static void register(ApiServer server) {
        server.register("setup_list", InstallActions::list);
        server.register("setup_info", InstallActions::info);
        server.register("setup_auth", InstallActions::auth);
        server.register("setup_create", c -> save(c, null));
        server.register("setup_update", c -> save(c, c.store.need("setups", "setup_id", c.require("setup_id"))));
        server.register("setup_delete", InstallActions::delete);
        server.register("setup_operate", InstallActions::operate);
        server.register("setup_image", InstallActions::images);
        server.register("setup_history", InstallActions::history);
    }

    /** Tabs: type "1" open, "2" finished, else all; newest first. */
    static JsonElement list(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : c.tab(c.store.table("setups"))) {
            JsonObject o = new JsonObject();
            o.addProperty("setup_id", Store.text(s, "setup_id"));
            o.addProperty("serial_number", Store.text(s, "serial_number"));
            o.addProperty("company", Store.text(c.store.find("clients", "client_id", Store.text(s, "client_id")), "name"));
            for (String k : new String[]{"car_number", "contact_name", "phone", "create_time"}) o.addProperty(k, Store.text(s, k));
            rows.add(o);
        }
        return c.paged(rows);
    }

    static JsonElement info(Call c) throws ApiException {
        JsonObject s = c.store.need("setups", "setup_id", c.require("setup_id"));
        JsonObject o = new JsonObject();
        for (String k : new String[]{"setup_id", "client_id", "status_name", "is_new", "serial_number", "phone", "car_number",
                "contact_name", "remark", "setup_user_id", "verify_user_id", "create_time"}) o.addProperty(k, Store.text(s, k));
        o.addProperty("setup_user_name", userName(c, Store.text(s, "setup_user_id")));
        o.addProperty("verify_user_name", userName(c, Store.text(s, "verify_user_id")));
        for (String k : new String[]{"sim", "vin", "complete_time", "price", "price_real"}) o.addProperty(k, orNull(s, k));
        o.add("move_user_name", JsonNull.INSTANCE);
        o.add("finance_user_name", JsonNull.INSTANCE);
        o.add("pay", block(c.store.find("pays", "pay_id", Store.text(s, "pay_id")), "type", "price", "status_name", "serial_number", "create_time"));
        o.add("device", block(c.store.find("devices", "device_id", Store.text(s, "device_id")), "sn", "device_model", "device_number", "create_time"));
        return c.data(o);
    }

    /** The buttons of the install's status (every logged-in user may press them). */
    static JsonElement auth(Call c) throws ApiException {
        return c.list(buttons(c.store.need("setups", "setup_id", c.require("setup_id"))));
    }

    static List<JsonObject> buttons(JsonObject s) {
        List<JsonObject> b = new ArrayList<>();
        switch (Store.text(s, "status_name")) {
            case NEW:
                b.add(Call.button("3", "修改", null));
                b.add(Call.button("4", "删除", null));
                b.add(Call.button("10", "派单", null));
                break;
            case TO_INSTALL:
                b.add(Call.button("3", "修改", null));
                JsonArray a = new JsonArray();
                a.add(Call.appendItem("2", "1", "SIM卡号", "sim"));
                a.add(Call.appendItem("2", "0", "车架号", "vin"));
                JsonObject kind = Call.appendItem("1", "1", "图片类型", "img_type");
                JsonArray keys = new JsonArray();
                String[] names = {"其他", "车头照", "登记证", "行驶证", "安装确认单"};   // bean/YTImageType.java
                for (int i = 0; i < names.length; i++) {
                    JsonObject k = new JsonObject();
                    k.addProperty("key", String.valueOf(i));
                    k.addProperty("value", names[i]);
                    keys.add(k);
                }
                kind.add("key_list", keys);
                a.add(kind);
                a.add(Call.appendItem("3", "1", "安装费", "price"));
                a.add(Call.appendItem("6", "1", "安装图片", "img_list"));
                a.add(Call.appendItem("7", "1", "安装说明", "content"));
                b.add(Call.button("7", "安装", a));
                break;
            case TO_VERIFY:
                b.add(Call.button("8", "验收", null));
                b.add(Call.button("9", "驳回", null));
                break;
            default:
                break;
        }
        return b;
    }

    /** setup_create (s == null) and setup_update. */
    static JsonElement save(Call c, JsonObject s) throws ApiException {
        if (s != null && !has(s, "3")) throw new ApiException("1", "当前状态不可修改");
        String clientId = c.require("client_id"), isNew = c.require("is_new").trim();
        c.store.need("clients", "client_id", clientId);
        if (!isNew.matches("[012]")) throw new ApiException("1", "安装类型错误");
        String phone = c.require("phone").trim();
        if (!phone.matches("1[3-9]\\d{9}")) throw new ApiException("1", "联系电话格式不正确");
        for (String k : new String[]{"setup_user_id", "verify_user_id"}) {
            if (c.store.find("users", "user_id", c.require(k)) == null) throw new ApiException("1018", "人员不存在");
        }
        boolean create = s == null;
        if (create) {
            s = new JsonObject();
            s.addProperty("setup_id", c.newRecordId("setups", "setup_id", "setup"));
            s.addProperty("serial_number", c.store.serial("AZ"));
            s.addProperty("status_name", NEW);
            s.addProperty("create_time", c.now());
            for (String k : new String[]{"sim", "vin", "price", "price_real", "complete_time", "device_id", "pay_id"}) s.addProperty(k, "");
            s.add("images", new JsonArray());
            c.store.table("setups").add(s);
        }
        s.addProperty("client_id", clientId.trim());
        s.addProperty("is_new", isNew);
        s.addProperty("phone", phone);
        for (String k : new String[]{"car_number", "contact_name", "remark"}) s.addProperty(k, c.str(k) == null ? "" : c.str(k).trim());
        for (String k : new String[]{"setup_user_id", "verify_user_id"}) s.addProperty(k, c.str(k).trim());
        c.history("setup", Store.text(s, "setup_id"), Store.text(s, "status_name"), create ? "创建" : "修改", "");
        return null;
    }

    static JsonElement delete(Call c) throws ApiException {
        JsonObject s = c.store.need("setups", "setup_id", c.require("setup_id"));
        if (!has(s, "4")) throw new ApiException("1", "当前状态不可删除");
        c.store.table("setups").remove(s);
        s.addProperty("status_name", "已删除");
        c.history("setup", Store.text(s, "setup_id"), Store.text(s, "status_name"), "删除", "");
        return null;
    }

    static JsonElement operate(Call c) throws ApiException {
        JsonObject s = c.store.need("setups", "setup_id", c.require("setup_id"));
        String auth = c.require("auth").trim();
        JsonObject button = null;
        for (JsonObject b : buttons(s)) {
            if (auth.equals(Store.text(b, "auth")) && !"3".equals(auth) && !"4".equals(auth)) button = b;
        }
        if (button == null) throw new ApiException("1", "当前状态不可执行该操作");
        StringBuilder content = new StringBuilder();
        switch (auth) {
            case "10":
                s.addProperty("status_name", TO_INSTALL);
                break;
            case "7": {
                String sim = c.require("sim").trim(), type = c.require("img_type").trim(), price = c.require("price").trim();
                String note = c.require("content").trim();
                if (!type.matches("[0-4]")) throw new ApiException("1", "图片类型错误");
                if (!price.matches("\\d+(\\.\\d{1,2})?")) throw new ApiException("1", "安装费格式不正确");
                JsonElement imgs = c.params.get("img_list");
                if (imgs == null || !imgs.isJsonArray() || imgs.getAsJsonArray().size() == 0) throw new ApiException("1", "缺少参数：img_list");
                List<String> names = new ArrayList<>();
                for (JsonElement e : imgs.getAsJsonArray()) names.add(c.store.saveImage(e.isJsonPrimitive() ? e.getAsString() : null));
                JsonArray list = s.has("images") && s.get("images").isJsonArray() ? s.getAsJsonArray("images") : new JsonArray();
                for (String n : names) {
                    JsonObject img = new JsonObject();
                    img.addProperty("img", n);
                    img.addProperty("type", type);
                    list.add(img);
                }
                s.add("images", list);
                s.addProperty("sim", sim);
                if (c.str("vin") != null) s.addProperty("vin", c.str("vin").trim());
                s.addProperty("price", price);
                s.addProperty("status_name", TO_VERIFY);
                content.append("SIM卡号：").append(sim).append("，安装费：").append(price).append("，图片：").append(names.size())
                        .append("张，").append(note);
                break;
            }
            case "8": {
                s.addProperty("status_name", DONE);
                s.addProperty("complete_time", c.now());
                JsonObject pay = new JsonObject();
                pay.addProperty("pay_id", c.store.nextId("pays", "pay_id"));
                pay.addProperty("setup_id", Store.text(s, "setup_id"));
                pay.addProperty("serial_number", c.store.serial("ZF"));
                pay.addProperty("price", Store.text(s, "price").isEmpty() ? "0" : Store.text(s, "price"));
                pay.addProperty("status_name", "待支付");
                pay.addProperty("type", "0");
                pay.addProperty("img_url", "");
                pay.addProperty("create_time", Store.text(s, "complete_time"));
                pay.addProperty("complete_time", "");
                c.store.table("pays").add(pay);
                s.addProperty("pay_id", Store.text(pay, "pay_id"));
                break;
            }
            default:   // "9" 驳回
                s.addProperty("status_name", TO_INSTALL);
                break;
        }
        c.history("setup", Store.text(s, "setup_id"), Store.text(s, "status_name"), Store.text(button, "name"), content.toString());
        return null;
    }

    static JsonElement images(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        JsonObject s = c.store.find("setups", "setup_id", c.str("setup_id"));
        JsonElement imgs = s == null ? null : s.get("images");
        if (imgs != null && imgs.isJsonArray()) {
            for (JsonElement e : imgs.getAsJsonArray()) {
                JsonObject o = new JsonObject();
                o.addProperty("img_url", c.imageUrl(Store.text(e.getAsJsonObject(), "img")));
                o.addProperty("type", Store.text(e.getAsJsonObject(), "type"));
                rows.add(o);
            }
        }
        return c.list(rows);
    }

    static JsonElement history(Call c) throws ApiException {
        String id = c.require("setup_id").trim();
        return c.historyList("setup", id);
    }

    // ---- helpers ----

    private static boolean has(JsonObject s, String auth) {
        for (JsonObject b : buttons(s)) if (auth.equals(Store.text(b, "auth"))) return true;
        return false;
    }

    private static String userName(Call c, String userId) {
        JsonObject u = c.store.find("users", "user_id", userId);
        return u == null ? "" : AccountActions.displayName(u);
    }

    /** The field, or null (sent as JSON null) if empty. */
    private static String orNull(JsonObject s, String k) {
        String v = Store.text(s, k);
        return v.isEmpty() ? null : v;
    }

    private static JsonElement block(JsonObject row, String... keys) {
        if (row == null) return JsonNull.INSTANCE;
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, Store.text(row, k));
        return o;
    }
}
