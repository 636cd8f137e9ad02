/*
 * Project stand-in for the app's HTTP API server, written from the app's calls (API contract),
 * not the real server.
 */
package com.mirefen.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Actions of home counters, backlog, module grid, ad, news and messages (home_*, ad_info, news_list, message_*). */
final class HomeActions {

    private HomeActions() {
    }

    static void register(ApiServer server) {
        server.register("home_info", HomeActions::homeInfo);
        server.register("home_list", HomeActions::homeList);
        server.register("home_module", HomeActions::homeModule);
        server.register("ad_info", HomeActions::adInfo);
        server.register("news_list", HomeActions::newsList);
        server.register("message_list", HomeActions::messageList);
        server.register("message_unread", HomeActions::messageUnread);
    }

    // ---- the current user's tasks: installs they install or verify, purchases they initiated, pays of their installs ----

    /** The user's setups, purchases and pays as backlog rows {module, module_id, serial_number, price, create_time, finished}. */
    private static List<JsonObject> tasks(Call c) {
        String me = Store.text(c.user, "user_id");
        List<JsonObject> rows = new ArrayList<>();
        Set<String> mySetups = new HashSet<>();
        for (JsonObject s : c.store.table("setups")) {
            if (!me.equals(Store.text(s, "setup_user_id")) && !me.equals(Store.text(s, "verify_user_id"))) continue;
            mySetups.add(Store.text(s, "setup_id"));
            rows.add(task("1", s, "setup_id", "price"));
        }
        for (JsonObject p : c.store.table("purchases")) {
            if (me.equals(Store.text(p, "initiate_user_id"))) rows.add(task("4", p, "purchase_id", "all_price"));
        }
        for (JsonObject p : c.store.table("pays")) {
            if (mySetups.contains(Store.text(p, "setup_id"))) rows.add(task("8", p, "pay_id", "price"));
        }
        return rows;
    }

    private static JsonObject task(String module, JsonObject rec, String idKey, String priceKey) {
        JsonObject o = new JsonObject();
        o.addProperty("module", module);
        o.addProperty("module_id", Store.text(rec, idKey));
        o.addProperty("serial_number", Store.text(rec, "serial_number"));
        o.addProperty("price", Store.text(rec, priceKey));
        o.addProperty("create_time", Store.text(rec, "create_time"));
        o.addProperty("finished", !Store.text(rec, "complete_time").isEmpty());
        return o;
    }

    static JsonElement homeInfo(Call c) {
        int open = 0, done = 0;
        BigDecimal settled = BigDecimal.ZERO;
        for (JsonObject t : tasks(c)) {
            if (!t.get("finished").getAsBoolean()) {
                open++;
                continue;
            }
            done++;
            BigDecimal price = Call.number(Store.text(t, "price"));
            if ("8".equals(Store.text(t, "module")) && price != null) settled = settled.add(price);
        }
        JsonObject o = new JsonObject();
        o.addProperty("task_un_count", String.valueOf(open));
        o.addProperty("task_complete_count", String.valueOf(done));
        o.addProperty("price_complete", settled.signum() == 0 ? "0" : settled.stripTrailingZeros().toPlainString());
        return c.data(o);
    }

    /** The open tasks, newest first. */
    static JsonElement homeList(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : tasks(c)) {
            if (t.remove("finished").getAsBoolean()) continue;
            rows.add(t);
        }
        rows.sort(Comparator.comparing((JsonObject r) -> Store.text(r, "create_time")).reversed());   // rows of three tables
        return c.paged(rows);
    }

    static JsonElement homeModule(Call c) {
        JsonObject role = c.store.find("roles", "role_id", Store.text(c.user, "role_id"));
        JsonElement modules = role == null ? null : role.get("modules");
        JsonArray list = modules != null && modules.isJsonArray() ? modules.getAsJsonArray().deepCopy() : new JsonArray();
        JsonObject inner = new JsonObject();
        inner.add("list", list);
        return c.data(inner);
    }

    // ---- ad and news: banner image (the ad's img_base64) and HTML pages, stored at first use ----

    /** The newest ad (the last added). */
    static JsonElement adInfo(Call c) throws ApiException {
        List<JsonObject> ads = c.store.table("ads");
        if (ads.isEmpty()) throw new ApiException("1", "暂无广告");
        JsonObject ad = ads.get(ads.size() - 1);
        String img = Store.text(ad, "img");
        if (img.isEmpty() || c.store.image(img) == null) {
            img = c.store.saveImage(Store.text(ad, "img_base64"));
            ad.addProperty("img", img);
        }
        JsonObject o = new JsonObject();
        o.addProperty("img_url", c.imageUrl(img));
        o.addProperty("title", Store.text(ad, "title"));
        o.addProperty("content_url", contentUrl(c, ad));
        return c.data(o);
    }

    /** News, newest first. */
    static JsonElement newsList(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : Call.newestFirst(c.store.table("news"))) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"title", "brief", "create_name", "create_time"}) o.addProperty(k, Store.text(n, k));
            o.addProperty("content_url", contentUrl(c, n));
            rows.add(o);
        }
        return c.paged(rows);
    }

    /** The record's page (title and content) as a served URL; the page name is kept in the record's "page". */
    private static String contentUrl(Call c, JsonObject rec) {
        String page = Store.text(rec, "page");
        if (page.isEmpty() || c.store.page(page) == null) {
            String title = html(Store.text(rec, "title"));
            page = c.store.savePage("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1><p>"
                    + html(Store.text(rec, "content")).replace("\n", "<br>") + "</p></body></html>");
            rec.addProperty("page", page);
        }
        return c.pageUrl(page);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- messages of the current user ----

    private static List<JsonObject> myMessages(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : c.store.table("messages")) {
            if (Store.text(c.user, "user_id").equals(Store.text(m, "user_id"))) rows.add(m);
        }
        return rows;
    }

    /** The user's messages, newest first. */
    static JsonElement messageList(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : Call.newestFirst(myMessages(c))) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"message_id", "content", "create_name", "create_time"}) o.addProperty(k, Store.text(m, k));
            o.addProperty("read_flag", "1".equals(Store.text(m, "read_flag")) ? "1" : "0");
            rows.add(o);
        }
        return c.paged(rows);
    }

    /** Marks the user's messages in read_id_list (an array) read; returns the unread count left. */
    static JsonElement messageUnread(Call c) {
        Set<String> ids = new HashSet<>();
        JsonElement e = c.params.get("read_id_list");
        if (e != null && e.isJsonArray()) {
            for (JsonElement id : e.getAsJsonArray()) if (id.isJsonPrimitive()) ids.add(id.getAsString().trim());
        }
        int unread = 0;
        for (JsonObject m : myMessages(c)) {
            if (ids.contains(Store.text(m, "message_id"))) m.addProperty("read_flag", "1");
            if (!"1".equals(Store.text(m, "read_flag"))) unread++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("unread_count", String.valueOf(unread));
        return c.data(o);
    }
}
