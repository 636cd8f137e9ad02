package com.mirefen.bean;

/**
 * Details of one factory from factory_info. name, address, bank, phone and bank_account are
 * compared with equals() against the edited text, so they must not be null.
 */
public class FactoryInfo {
    private String factory_id;
    private String name;
    private String bank;
    private String phone;
    private String address;
    private String serial_number;
    /**
     * Kept as text so leading zeros and long digit runs survive; turning it into a number would
     * lose them.
     */
    private String bank_account;
    private String create_time;

    public String getFactory_id() {
        return factory_id;
    }

    public String getName() {
        return name;
    }

    public String getBank() {
        return bank;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getBank_account() {
        return bank_account;
    }

    public String getCreate_time() {
        return create_time;
    }
}
