package com.mirefen.bean;

/**
 * One user from user_list, also nested in DeviceInfo as the device owner. user_id travels as the
 * String extra "id"; status is "0" (未激活) or "1" (已启用); head_img_url may be null.
 */
public class User {
    private String user_id;
    private String head_img_url;
    private String account;
    private String name;
    private String role_name;
    private String invitation_code;
    /**
     * status is text; values other than "0" and "1" have no meaning defined here.
     */
    private String status;

    public String getUser_id() {
        return user_id;
    }

    /**
     * May return null; supply a fallback before loading an avatar.
     */
    public String getHead_img_url() {
        return head_img_url;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getInvitation_code() {
        return invitation_code;
    }

    public String getStatus() {
        return status;
    }
}
