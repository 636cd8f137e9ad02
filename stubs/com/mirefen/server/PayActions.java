/*
 * Project stand-in for the app's HTTP API server, written from the app's calls (API contract),
 * not the real server.
 */
package com.mirefen.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Actions of payments (pay_*). Workflow: 待支付 --5 现金支付 (type "0") or 7 其他方式支付 (append rows,
 * type "2")--> 待确认 --8 确认收款--> 已完成 (complete_time set). Only an unpaid order can be deleted (4).
 * The buttons go to users whose role has the pay module "8".
 */
final class PayActions {
    static final String UNPAID = "待支付", UNCONFIRMED = "待确认", DONE = "已完成";

    private PayActions() {
    }

    static void register(ApiServer server) {
        server.register("pay_list", PayActions::list);
        server.register("pay_info", PayActions::info);
        server.register("pay_auth", PayActions::auth);
        server.register("pay_operate", PayActions::operate);
        server.register("pay_delete", PayActions::delete);
    }

    /** Tabs: type "1" open, "2" finished, else all; newest (last added) first. */
    static JsonElement list(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : c.tab(c.store.table("pays"))) {
            out.add(Call.pick(p, "pay_id", "serial_number", "price", "status_name", "type"));
        }
        return c.paged(out);
    }

    static JsonElement info(Call c) throws ApiException {
        JsonObject p = c.store.need("pays", "pay_id", c.require("pay_id"));
        JsonObject o = new JsonObject();
        String img = Store.text(p, "img_url");
        o.addProperty("img_url", img.isEmpty() || img.startsWith("http") ? img : c.imageUrl(img));
        for (String k : new String[]{"serial_number", "status_name", "price", "type", "create_time"}) {
            o.addProperty(k, Store.text(p, k));
        }
        String done = Store.text(p, "complete_time");
        o.add("complete_time", done.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(done));
        return c.data(o);
    }

    static JsonElement auth(Call c) throws ApiException {
        JsonObject p = c.store.need("pays", "pay_id", c.require("pay_id"));
        return c.list(buttons(c, p));
    }

    /** The buttons the current user may press on the pay in its present state. */
    static List<JsonObject> buttons(Call c, JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        if (!c.hasModule("8", null)) return out;
        String status = Store.text(p, "status_name");
        if (UNPAID.equals(status)) {
            out.add(Call.button("5", "现金支付", null));
            JsonArray rows = new JsonArray();
            rows.add(Call.appendItem("3", "1", "实收金额", "amount"));
            rows.add(Call.appendItem("7", "0", "备注", "remark"));
            out.add(Call.button("7", "其他方式支付", rows));
            out.add(Call.button("4", "删除", null));
        } else if (UNCONFIRMED.equals(status)) {
            out.add(Call.button("8", "确认收款", null));
        }
        return out;
    }

    /** pay_operate {pay_id, auth}: 5 cash pay, 7 other pay with rows amount (= price) and remark, 8 confirm. */
    static JsonElement operate(Call c) throws ApiException {
        JsonObject p = c.store.need("pays", "pay_id", c.require("pay_id"));
        String auth = c.require("auth");
        if (buttons(c, p).stream().noneMatch(b -> auth.equals(Store.text(b, "auth"))) || "4".equals(auth)) {
            throw new ApiException("1", "当前状态不能执行该操作");
        }
        if ("7".equals(auth)) {
            String amount = c.require("amount").trim();
            BigDecimal paid = Call.number(amount);
            if (paid == null) throw new ApiException("1", "实收金额格式错误");
            BigDecimal price = Call.number(Store.text(p, "price"));
            if (price == null ? !amount.equals(Store.text(p, "price")) : paid.compareTo(price) != 0) {
                throw new ApiException("1", "实收金额与应付金额不符");
            }
            String remark = c.str("remark");
            p.addProperty("remark", remark == null ? "" : remark.trim());
            p.addProperty("type", "2");
        } else if ("5".equals(auth)) {
            p.addProperty("type", "0");
        }
        if ("8".equals(auth)) {
            p.addProperty("status_name", DONE);
            p.addProperty("complete_time", c.now());
        } else {
            p.addProperty("status_name", UNCONFIRMED);
        }
        return null;
    }

    /** pay_delete {pay_id}: only an unpaid order; the install that made it forgets it. */
    static JsonElement delete(Call c) throws ApiException {
        JsonObject p = c.store.need("pays", "pay_id", c.require("pay_id"));
        if (buttons(c, p).stream().noneMatch(b -> "4".equals(Store.text(b, "auth")))) {
            throw new ApiException("1", "该支付订单不能删除");
        }
        String id = Store.text(p, "pay_id");
        c.store.table("pays").remove(p);
        for (JsonObject s : c.store.table("setups")) {
            if (id.equals(Store.text(s, "pay_id"))) s.addProperty("pay_id", "");
        }
        return null;
    }
}
