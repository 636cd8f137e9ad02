package com.mirefen.bean;

/**
 * One row of pay_list. pay_id travels as the String extra "id"; type is "0" for cash, "1" for
 * WeChat and anything else for another method. All fields but pay_id may be null.
 */
public class Payy {
    private String pay_id;
    private String serial_number;
    private String price;
    private String status_name;
    /**
     * A null type is neither "0" nor "1", so it falls into the other-method case.
     */
    private String type;

    public String getPay_id() {
        return pay_id;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus_name() {
        return status_name;
    }

    public String getType() {
        return type;
    }
}
