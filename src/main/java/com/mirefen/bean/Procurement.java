package com.mirefen.bean;

/**
 * One purchase row from purchase_list or purchase_find. count, price and all_price are text and
 * must be parsed before any arithmetic.
 */
public class Procurement {
    private String purchase_id;
    private String serial_number;
    private String device_type;
    /**
     * Text, not a number: a count of "3" parses to 3, while null or blank text makes
     * Integer.parseInt throw NumberFormatException.
     */
    private String count;
    private String price;
    private String all_price;
    private String create_time;

    public String getPurchase_id() {
        return purchase_id;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getCount() {
        return count;
    }

    public String getPrice() {
        return price;
    }

    public String getAll_price() {
        return all_price;
    }

    public String getCreate_time() {
        return create_time;
    }
}
