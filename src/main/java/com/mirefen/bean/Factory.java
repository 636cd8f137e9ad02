package com.mirefen.bean;

/**
 * One factory from factory_list, also nested in DeviceInfo and PurchaseInfo. factory_id travels
 * as the String extra "id".
 */
public class Factory {
    /**
     * Forward it as a String; getIntExtra on a String extra returns the default instead.
     */
    private String factory_id;
    private String name;
    private String serial_number;
    private String phone;
    private String address;
    private String create_time;

    public String getFactory_id() {
        return factory_id;
    }

    public String getName() {
        return name;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getCreate_time() {
        return create_time;
    }
}
