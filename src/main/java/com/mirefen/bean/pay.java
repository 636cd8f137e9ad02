package com.mirefen.bean;

/**
 * The payment nested in IntallDetails. type is "0" for cash and "1" for WeChat; any other value
 * shows as another method. The lower-case name is the one the callers use.
 */
public class pay {
    /**
     * A null type is neither "0" nor "1", so it shows as another method.
     */
    private String type;
    /**
     * price is text; parse it before any arithmetic.
     */
    private String price;
    private String status_name;
    private String serial_number;
    private String create_time;

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus_name() {
        return status_name;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getCreate_time() {
        return create_time;
    }
}
