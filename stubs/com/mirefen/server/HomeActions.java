/*
 * Project stand-in for the app's HTTP API server, written from the app's calls (API contract),
 * not the real server.
 */
package com.mirefen.server;

/** Actions of home counters, backlog, module grid, ad, news and messages (home_*, ad_info, news_list, message_*). */
final class HomeActions {

    private HomeActions() {
    }

    static void register(ApiServer server) {
    }
}
