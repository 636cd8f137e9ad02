/*
 * Holds one storage record with the same nine String fields as Storage plus purchase_id, ten in
 * all. Each field has a getter and setter, and the class also has a no-argument constructor, a
 * constructor that fills all ten fields, and a toString. Values are stored and returned exactly as
 * given, with no checks or conversion.
 */
package com.mirefen.bean;

import androidx.annotation.NonNull;

public class StorageInfo {
    private String storage_id;
    /**
     * purchase_id is second in both the constructor's parameter order and the toString output,
     * between storage_id and serial_number.
     */
    private String purchase_id;
    private String serial_number;
    private String device_type;
    private String device_model;
    private String device_number;
    private String count;
    /**
     * count and count_all are text; any numeric use needs parsing by the caller, and non-numeric
     * text is not rejected here.
     */
    private String count_all;
    private String create_time;
    private String factory_id;

    public String getStorage_id() {
        return storage_id;
    }

    public void setStorage_id(String storage_id) {
        this.storage_id = storage_id;
    }

    public String getPurchase_id() {
        return purchase_id;
    }

    public void setPurchase_id(String purchase_id) {
        this.purchase_id = purchase_id;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getDevice_number() {
        return device_number;
    }

    public void setDevice_number(String device_number) {
        this.device_number = device_number;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCount_all() {
        return count_all;
    }

    public void setCount_all(String count_all) {
        this.count_all = count_all;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getFactory_id() {
        return factory_id;
    }

    public void setFactory_id(String factory_id) {
        this.factory_id = factory_id;
    }

    /**
     * Leaves all ten fields null until the setters fill them.
     */
    public StorageInfo(){}

    /**
     * All ten parameters are positional Strings, so swapping two adjacent arguments still compiles
     * and stores each value in the wrong field.
     */
    public StorageInfo(String storage_id, String purchase_id, String serial_number, String device_type, String device_model, String device_number, String count, String count_all, String create_time, String factory_id) {
        this.storage_id = storage_id;
        this.purchase_id = purchase_id;
        this.serial_number = serial_number;
        this.device_type = device_type;
        this.device_model = device_model;
        this.device_number = device_number;
        this.count = count;
        this.count_all = count_all;
        this.create_time = create_time;
        this.factory_id = factory_id;
    }

    @NonNull
    @Override
    public String toString() {
        // A null field prints as 'null' inside the quotes, the same as the literal text null.
        return "StorageInfo{" +
                "storage_id='" + storage_id + '\'' +
                ", purchase_id='" + purchase_id + '\'' +
                ", serial_number='" + serial_number + '\'' +
                ", device_type='" + device_type + '\'' +
                ", device_model='" + device_model + '\'' +
                ", device_number='" + device_number + '\'' +
                ", count='" + count + '\'' +
                ", count_all='" + count_all + '\'' +
                ", create_time='" + create_time + '\'' +
                ", factory_id='" + factory_id + '\'' +
                '}';
    }
}
