package com.mirefen.bean;

import java.util.List;

/**
 * One button the current user may press on a record, from the *_auth replies. The whole object
 * is also passed to AutoActivity as JSON in the "auth" extra and rebuilt there with Gson.
 */
public class Auth {
    /**
     * Numeric code from AUTH_ENUM kept as text; several screens run it through
     * Integer.parseInt, so it must hold an integer.
     */
    private String auth;
    private String name;
    /**
     * Extra input rows; null or empty means the button acts on the detail screen itself.
     */
    private List<AppendList> append_list;

    /**
     * Integer.parseInt throws NumberFormatException on null or non-integer text, so a malformed
     * code fails at that call.
     */
    public String getAuth() {
        return auth;
    }

    public String getName() {
        return name;
    }

    /**
     * Treat null and an empty list alike; test for both before reading any row.
     */
    public List<AppendList> getAppend_list() {
        return append_list;
    }
}
