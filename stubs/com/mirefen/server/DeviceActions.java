/*
 * Project stand-in for the app's HTTP API server, written from the app's calls (API contract),
 * not the real server.
 */
package com.mirefen.server;

/** Actions of devices and stock rows (device_*, storage_*). */
final class DeviceActions {

    private DeviceActions() {
    }

    static void register(ApiServer server) {
    }
}
