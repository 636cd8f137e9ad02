package com.mirefen.bean;

/**
 * One row of device_list. device_id travels as the String extra "id"; device_type is "1" for GPS
 * and "2" for 北斗.
 */
public class Equipment {
    /**
     * Kept as a String; send it with the String putExtra so the "id" extra stays a String.
     */
    private String device_id;
    private String sn;
    /**
     * Text, not a number; compare it with "1" and "2" as strings.
     */
    private String device_type;
    private String device_model;
    private String device_number;

    public String getDevice_id() {
        return device_id;
    }

    public String getSn() {
        return sn;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getDevice_model() {
        return device_model;
    }

    public String getDevice_number() {
        return device_number;
    }
}
