/*
 * Project stand-in for the app's HTTP API server, written from the app's calls (API contract),
 * not the real server.
 */
package com.mirefen.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Actions of users and roles (user_list, user_info, user_auth, user_create, user_update, user_delete, role_list, user_setup_find). */
final class UserActions {

    private UserActions() {
    }

    static void register(ApiServer server) {
        server.register("user_setup_find", UserActions::userSetupFind);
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
