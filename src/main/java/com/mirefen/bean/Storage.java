/*
 * Holds one storage record as nine String fields, each with a getter and setter, plus a
 * no-argument constructor, a constructor that fills all nine fields in one call, and a toString
 * that prints every field. Nothing is checked or converted on the way in or out, so each value
 * comes back exactly as it was set.
 */
package com.mirefen.bean;

import androidx.annotation.NonNull;

public class Storage {
    private String storage_id;
    private String serial_number;
    private String device_type;
    private String device_model;
    private String device_number;
    /**
     * count and count_all are kept as text, not numbers, so a caller must parse them before doing
     * any arithmetic or comparison; empty or non-numeric text is not rejected here.
     */
    private String count;
    private String count_all;
    /**
     * create_time is also plain text, and no date format is enforced.
     */
    private String create_time;
    private String factory_id;

    public String getStorage_id() {
        return storage_id;
    }

    public void setStorage_id(String storage_id) {
        this.storage_id = storage_id;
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
     * Leaves every field null until the setters fill them.
     */
    public Storage(){}

    /**
     * All nine parameters are Strings taken by position, so two arguments passed in the wrong
     * order still compile and each value lands in the other's field.
     */
    public Storage(String storage_id, String serial_number, String device_type, String device_model, String device_number, String count, String count_all, String create_time, String factory_id) {
        this.storage_id = storage_id;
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
        // A null field prints as 'null' between the quotes, so an unset value and the literal text
        // null look the same in this output.
        return "Storage{" +
                "storage_id='" + storage_id + '\'' +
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
