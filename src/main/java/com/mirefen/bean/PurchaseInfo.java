/*
 * Read-only holder: every field is private with a getter and no setter or constructor, so values
 * arrive only when a reflection-based JSON parser fills the object from the reply. All values are
 * Strings, including ids, amounts and times, and factory nests a second bean of the same kind.
 */
package com.mirefen.bean;

/**
 * Details of one purchase from purchase_info. remark and complete_time may be null; factory is
 * expected non-null.
 */
public class PurchaseInfo {
    private String purchase_id;
    private String factory_id;
    private String device_type;
    /**
     * count, price and all_price are text like the other fields, so any arithmetic on them needs
     * parsing first, and a non-numeric value fails there, not here.
     */
    private String count;
    private String price;
    private String all_price;
    private String remark;
    private String serial_number;
    private String verify_user_name;
    private String initiate_user_name;
    private String status_name;
    private String create_time;
    private String complete_time;
    /**
     * Factory the purchase is made from; only name, serial_number, phone and address are read.
     */
    private Factory factory;

    public String getPurchase_id() {
        return purchase_id;
    }

    public String getFactory_id() {
        return factory_id;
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

    public String getRemark() {
        return remark;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getVerify_user_name() {
        return verify_user_name;
    }

    public String getInitiate_user_name() {
        return initiate_user_name;
    }

    public String getStatus_name() {
        return status_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getComplete_time() {
        return complete_time;
    }

    public Factory getFactory() {
        return factory;
    }
}
