package com.mirefen.bean;

/**
 * Details of one payment from pay_info. type is "0" for cash and "1" for WeChat; complete_time
 * is null while the payment is open.
 */
public class PayyInfo {
    private String img_url;
    private String serial_number;
    private String status_name;
    /**
     * price is text; parse it before any arithmetic.
     */
    private String price;
    private String type;
    private String create_time;
    /**
     * Test for null to tell an open payment from a finished one.
     */
    private String complete_time;

    public String getImg_url() {
        return img_url;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getStatus_name() {
        return status_name;
    }

    public String getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getComplete_time() {
        return complete_time;
    }
}
