package com.mirefen.bean;

/**
 * The device nested in IntallDetails. The lower-case name is the one the callers use.
 */
public class device {
    /**
     * Unlike DeviceInfo and Equipment, there is no device_id or device_type here.
     */
    private String sn;
    private String device_model;
    private String device_number;
    private String create_time;

    public String getSn() {
        return sn;
    }

    public String getDevice_model() {
        return device_model;
    }

    public String getDevice_number() {
        return device_number;
    }

    public String getCreate_time() {
        return create_time;
    }
}
