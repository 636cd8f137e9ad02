/*
 * Project stand-in for the app's HTTP API server, written from the app's calls
 * (the API contract in the project's API notes) -- not the real server.
 */
package com.mirefen.server;

import com.google.gson.JsonElement;

/**
 * One API method. Returns the value put under the method's key in the reply
 * (usually built with {@link Call#data}, {@link Call#list} or {@link Call#paged}),
 * or null to send only the status.
 */
@FunctionalInterface
public interface Action {
    JsonElement handle(Call call) throws ApiException;
}
