/*
 * Read-only holder filled reflectively from the user_info reply; every field is a String with a
 * getter and no setter.
 */
package com.mirefen.bean;

/**
 * Details of one user from user_info. status is "0" (未激活) or "1" (已启用).
 */
public class UserInfo {
    /**
     * No id field is kept, so a screen that needs the user's id must use the one it requested
     * with.
     */
    private String name;
    private String role_name;
    private String account;
    private String invitation_code;
    private String create_time;
    private String status;

    public String getName() {
        return name;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getAccount() {
        return account;
    }

    public String getInvitation_code() {
        return invitation_code;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getStatus() {
        return status;
    }
}
