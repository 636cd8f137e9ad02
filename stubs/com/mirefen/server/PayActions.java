/*
 * Project stand-in for the app's HTTP API server, written from the app's calls (API contract),
 * not the real server.
 */
package com.mirefen.server;

/** Actions of payments (pay_*). */
final class PayActions {

    private PayActions() {
    }

    static void register(ApiServer server) {
    }
}
