package com.mirefen.bean;

/**
 * Details of one device from device_info. device_type is a numeric String ("0" unknown, "1" GPS,
 * "2" 北斗) that the details screen passes to Integer.parseInt.
 */
public class DeviceInfo {
    private String device_id;
    private String sn;
    /**
     * Integer.parseInt throws NumberFormatException on null or non-numeric text, so device_type
     * must hold one of the numeric codes.
     */
    private String device_type;
    private String device_model;
    private String create_time;
    private String storage_id;
    /**
     * Owner of the device; expected non-null, only account and name are read.
     */
    private User user;
    /**
     * Maker of the device; expected non-null.
     */
    private Factory factory;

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

    public String getCreate_time() {
        return create_time;
    }

    public String getStorage_id() {
        return storage_id;
    }

    /**
     * Returned as is; if the owner is null, reading its account or name throws
     * NullPointerException.
     */
    public User getUser() {
        return user;
    }

    public Factory getFactory() {
        return factory;
    }
}
