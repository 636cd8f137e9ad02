package com.mirefen.bean;

/**
 * One row of the home backlog (home_list). module is "1" to "9" (see YTModuleType) and is parsed
 * as an int; module_id is the id of the record that module "1", "4" or "8" opens.
 */
public class Backlog {
    /**
     * Integer.parseInt throws NumberFormatException if module is null or not numeric.
     */
    private String module;
    private String module_id;
    private String serial_number;
    /**
     * May be null or empty, which hides the price line.
     */
    private String price;
    private String create_time;

    public String getModule() {
        return module;
    }

    public String getModule_id() {
        return module_id;
    }

    public String getSerial_number() {
        return serial_number;
    }

    /**
     * Test for both null and empty before showing it.
     */
    public String getPrice() {
        return price;
    }

    public String getCreate_time() {
        return create_time;
    }
}
