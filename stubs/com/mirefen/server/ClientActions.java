/*
 * Project stand-in for the app's HTTP API server, written from the app's calls (API contract),
 * not the real server.
 */
package com.mirefen.server;

/** Actions of clients (client_*). */
final class ClientActions {

    private ClientActions() {
    }

    static void register(ApiServer server) {
    }
}
