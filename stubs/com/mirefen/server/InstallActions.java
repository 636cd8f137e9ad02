/*
 * Project stand-in for the app's HTTP API server, written from the app's calls (API contract),
 * not the real server.
 */
package com.mirefen.server;

/** Actions of installs (setup_*, user_setup_find). */
final class InstallActions {

    private InstallActions() {
    }

    static void register(ApiServer server) {
    }
}
