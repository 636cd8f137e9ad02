package com.mirefen.bean;

/**
 * One role from role_list, listed on the role screen and picked when creating or editing a user.
 */
public class Role {
    /**
     * No setters, so these field names must match the role_list keys to be filled.
     */
    private String role_id;
    private String name;
    private String remark;
    private String create_time;

    public String getRole_id() {
        return role_id;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreate_time() {
        return create_time;
    }
}
