/*
 * Project stand-in for the app's HTTP API server, written from the app's calls (API contract),
 * not the real server.
 */
package com.mirefen.server;

/** Actions of users and roles (user_list, user_info, user_auth, user_create, user_update, user_delete, role_list). */
final class UserActions {

    private UserActions() {
    }

    static void register(ApiServer server) {
    }
}
