/*
 * Project stand-in for the app's HTTP API server, written from the app's calls
 * (the API contract in the project's API notes) -- not the real server.
 */
package com.mirefen.server;

/** A business failure: the reply is HTTP 200 with status {code, msg}. */
public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    public final String code;
    public final String msg;

    public ApiException(String code, String msg) {
        super(code + " " + msg);
        this.code = code;
        this.msg = msg;
    }
}
