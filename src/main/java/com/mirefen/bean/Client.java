package com.mirefen.bean;

/**
 * One client from client_list or client_info. is_company is "1" for a company and "0" for a
 * person; client_id travels as the String extra "id".
 */
public class Client {
    private String client_id;
    private String name;
    private String phone;
    private String phone1;
    /**
     * Compare is_company as text; "1".equals(is_company) is false for null as well as for "0".
     */
    private String is_company;
    private String create_time;

    public String getClient_id() {
        return client_id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getIs_company() {
        return is_company;
    }

    public String getCreate_time() {
        return create_time;
    }
}
