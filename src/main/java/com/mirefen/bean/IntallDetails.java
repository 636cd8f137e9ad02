package com.mirefen.bean;

/**
 * Details of one install from setup_info. is_new is "0" (维护), "1" (新装) or "2" (新调). sim, vin,
 * move_user_name, finance_user_name, complete_time, price, price_real, pay and device may be null,
 * which the details screen shows as 无 or by hiding the block.
 */
public class IntallDetails {
    private String setup_id;
    private String client_id;
    private String status_name;
    /**
     * Compare is_new as text against "0", "1" and "2"; any other value matches none of the three
     * labels.
     */
    private String is_new;
    /**
     * sim and vin are text; parsing them as numbers would drop leading zeros.
     */
    private String sim;
    private String vin;
    private String remark;
    private String phone;
    private String car_number;
    private String contact_name;
    private String serial_number;
    private String move_user_name;
    private String setup_user_id;
    private String setup_user_name;
    private String verify_user_id;
    private String verify_user_name;
    private String finance_user_name;
    /**
     * price and price_real are text and may be null; parse both before comparing or adding them.
     */
    private String price;
    private String price_real;
    private String create_time;
    private String complete_time;
    /**
     * Payment of this install, or null when there is none.
     */
    private pay pay;
    /**
     * Device fitted by this install, or null when there is none.
     */
    private device device;

    public String getSetup_id() {
        return setup_id;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getStatus_name() {
        return status_name;
    }

    public String getIs_new() {
        return is_new;
    }

    public String getSim() {
        return sim;
    }

    public String getVin() {
        return vin;
    }

    public String getRemark() {
        return remark;
    }

    public String getPhone() {
        return phone;
    }

    public String getCar_number() {
        return car_number;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getMove_user_name() {
        return move_user_name;
    }

    public String getSetup_user_id() {
        return setup_user_id;
    }

    public String getSetup_user_name() {
        return setup_user_name;
    }

    public String getVerify_user_id() {
        return verify_user_id;
    }

    public String getVerify_user_name() {
        return verify_user_name;
    }

    public String getFinance_user_name() {
        return finance_user_name;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_real() {
        return price_real;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getComplete_time() {
        return complete_time;
    }

    /**
     * May return null; check before reading its fields.
     */
    public pay getPay() {
        return pay;
    }

    /**
     * May return null; check before reading its fields.
     */
    public device getDevice() {
        return device;
    }
}
