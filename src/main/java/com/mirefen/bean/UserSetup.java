package com.mirefen.bean;

/**
 * One pickable installer, verifier or device owner from user_setup_find.
 */
public class UserSetup {
    /**
     * Carries only the id, name and account, a subset of User.
     */
    private String user_id;
    private String name;
    private String account;

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }
}
