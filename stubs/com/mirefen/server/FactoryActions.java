/*
 * Project stand-in for the app's HTTP API server, written from the app's calls (API contract),
 * not the real server.
 */
package com.mirefen.server;

/** Actions of factories and purchases (factory_*, purchase_*). */
final class FactoryActions {

    private FactoryActions() {
    }

    static void register(ApiServer server) {
    }
}
