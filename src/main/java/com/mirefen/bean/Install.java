package com.mirefen.bean;

/**
 * One row of setup_list. setup_id travels as the String extra "id"; company is the client's name
 * and car_number is what the search box filters on.
 */
public class Install {
    private String setup_id;
    private String serial_number;
    private String company;
    /**
     * A null car_number reaches the search filter as is; nothing here replaces it with an empty
     * string.
     */
    private String car_number;
    private String contact_name;
    private String phone;
    private String create_time;

    public String getSetup_id() {
        return setup_id;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getCompany() {
        return company;
    }

    public String getCar_number() {
        return car_number;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getCreate_time() {
        return create_time;
    }
}
