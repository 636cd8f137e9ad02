/*
 * Project stand-in for the app's HTTP API server, written from the app's calls (API contract),
 * not the real server.
 */
package com.mirefen.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Actions of clients (client_*). */
final class ClientActions {

    private ClientActions() {
    }

    static void register(ApiServer server) {
        server.register("client_list", ClientActions::list);
        server.register("client_info", ClientActions::info);
        server.register("client_auth", ClientActions::auth);
        server.register("client_image", ClientActions::image);
        server.register("client_create", ClientActions::create);
        server.register("client_update", ClientActions::update);
        server.register("client_delete", ClientActions::delete);
    }

    /** Every client, newest first. */
    static JsonElement list(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : Call.newestFirst(c.store.table("clients"))) rows.add(reply(row));
        return c.list(rows);
    }

    static JsonElement info(Call c) throws ApiException {
        return c.data(reply(c.store.need("clients", "client_id", c.require("client_id"))));
    }

    /** Edit and delete for users whose role may create clients (home_module "9,…,2"), else none. */
    static JsonElement auth(Call c) throws ApiException {
        c.store.need("clients", "client_id", c.require("client_id"));
        List<JsonObject> rows = new ArrayList<>();
        if (c.canWrite("9")) {
            rows.add(Call.button("3", "修改", null));
            rows.add(Call.button("4", "删除", null));
        }
        return c.list(rows);
    }

    /** The client's images; none for a missing id ("null" when the screen got no id). */
    static JsonElement image(Call c) throws ApiException {
        String id = c.str("client_id");
        List<JsonObject> rows = new ArrayList<>();
        if (id == null || id.trim().isEmpty() || id.equals("null")) return c.list(rows);
        JsonElement images = c.store.need("clients", "client_id", id).get("images");
        if (images != null && images.isJsonArray()) {
            for (JsonElement name : images.getAsJsonArray()) {
                JsonObject o = new JsonObject();
                o.addProperty("img_url", c.imageUrl(name.getAsString()));
                rows.add(o);
            }
        }
        return c.list(rows);
    }

    static JsonElement create(Call c) throws ApiException {
        JsonObject row = new JsonObject();
        row.addProperty("client_id", c.store.nextId("clients", "client_id"));
        row.addProperty("create_time", c.now());
        row.add("images", new JsonArray());
        fill(c, row);
        c.store.table("clients").add(row);
        return null;
    }

    static JsonElement update(Call c) throws ApiException {
        fill(c, c.store.need("clients", "client_id", c.require("client_id")));
        return null;
    }

    /** Refused while an install record refers to the client. */
    static JsonElement delete(Call c) throws ApiException {
        JsonObject client = c.store.need("clients", "client_id", c.require("client_id"));
        if (!c.canWrite("9")) throw new ApiException("1", "没有删除客户的权限");
        String id = Store.text(client, "client_id");
        for (JsonObject setup : c.store.table("setups")) {
            if (id.equals(Store.text(setup, "client_id"))) throw new ApiException("1", "该客户有安装记录，不能删除");
        }
        c.store.table("clients").remove(client);
        return null;
    }

    /** Checks and writes name, phone, phone1, is_company and img_list (if sent) into the row. */
    private static void fill(Call c, JsonObject row) throws ApiException {
        if (!c.canWrite("9")) throw new ApiException("1", "没有管理客户的权限");
        String name = c.require("name").trim();
        String phone = c.require("phone").trim();
        String type = c.require("is_company").trim();
        if (!type.equals("0") && !type.equals("1")) throw new ApiException("1", "客户类型无效");
        JsonElement img = c.params.get("img_list");
        JsonArray images = null;
        if (img != null && !img.isJsonNull()) {
            images = new JsonArray();
            JsonArray sent = new JsonArray();
            if (img.isJsonArray()) sent = img.getAsJsonArray();
            else sent.add(img);
            for (JsonElement e : sent) {
                if (!e.isJsonNull()) images.add(c.store.saveImage(e.getAsString()));
            }
        }
        row.addProperty("name", name);
        row.addProperty("phone", phone);
        String phone1 = c.str("phone1");
        row.addProperty("phone1", phone1 == null ? "" : phone1.trim());
        row.addProperty("is_company", type);
        if (images != null) row.add("images", images);
    }

    private static JsonObject reply(JsonObject row) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"client_id", "name", "phone", "phone1", "is_company", "create_time"}) {
            o.addProperty(key, Store.text(row, key));
        }
        return o;
    }
}
