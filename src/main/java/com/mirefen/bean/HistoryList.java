package com.mirefen.bean;

/**
 * One history row of an install or purchase (setup_history, purchase_history). Every field may
 * be null, which hides its line.
 */
public class HistoryList {
    /**
     * No field has a default; check each getter for null before use.
     */
    private String user_name;
    private String role_name;
    private String status_name;
    private String operate_info;
    private String create_time;
    /**
     * content and operate_info are separate values; each can be null on its own and hides only its
     * own line.
     */
    private String content;

    public String getUser_name() {
        return user_name;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getStatus_name() {
        return status_name;
    }

    public String getOperate_info() {
        return operate_info;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getContent() {
        return content;
    }
}
