package com.mirefen.bean;

import androidx.annotation.NonNull;

/**
 * Form state of AddInstallActivity, sent as setup_create or setup_update. Every field is a String
 * and stays null until it is set; client_id is only stored here, the screen sends its own copy.
 */
public class SetupCreate {
    private String is_new;
    /**
     * No getter or setter exists for client_id; only the eight-argument constructor sets it and
     * only toString reads it.
     */
    private String client_id;
    private String phone;
    private String verify_user_id;
    private String setup_user_id;
    private String car_number;
    private String contact_name;
    private String remark;

    /**
     * Leaves all eight fields null.
     */
    public SetupCreate() {
    }

    /**
     * Arguments are positional and all Strings, in this exact order: is_new, client_id, phone,
     * verify_user_id, setup_user_id, car_number, contact_name, remark. Swapping two still
     * compiles, so keep callers in step.
     */
    public SetupCreate(String is_new, String client_id, String phone, String verify_user_id, String setup_user_id, String car_number, String contact_name, String remark) {
        // Assigned straight from the arguments with no checks, so null and empty values pass
        // through.
        this.is_new = is_new;
        this.client_id = client_id;
        this.phone = phone;
        this.verify_user_id = verify_user_id;
        this.setup_user_id = setup_user_id;
        this.car_number = car_number;
        this.contact_name = contact_name;
        this.remark = remark;
    }

    public String getIs_new() {
        return is_new;
    }

    /**
     * Setters accept null, which returns a field to its unset state.
     */
    public void setIs_new(String is_new) {
        this.is_new = is_new;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVerify_user_id() {
        return verify_user_id;
    }

    public void setVerify_user_id(String verify_user_id) {
        this.verify_user_id = verify_user_id;
    }

    public String getSetup_user_id() {
        return setup_user_id;
    }

    public void setSetup_user_id(String setup_user_id) {
        this.setup_user_id = setup_user_id;
    }

    public String getCar_number() {
        return car_number;
    }

    public void setCar_number(String car_number) {
        this.car_number = car_number;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * An empty remark and a null remark stay distinct; nothing here converts one into the other.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Unset fields print as 'null'; the order follows the constructor.
     */
    @NonNull
    @Override
    public String toString() {
        // Includes phone numbers and names, so logging this writes personal data to the log.
        return "SetupCreate{" +
                "is_new='" + is_new + '\'' +
                ", client_id='" + client_id + '\'' +
                ", phone='" + phone + '\'' +
                ", verify_user_id='" + verify_user_id + '\'' +
                ", setup_user_id='" + setup_user_id + '\'' +
                ", car_number='" + car_number + '\'' +
                ", contact_name='" + contact_name + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
