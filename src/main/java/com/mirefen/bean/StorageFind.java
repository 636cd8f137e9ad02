/*
 * Wraps a list of storage rows in a single list field and declares Lists as the row type. Lists
 * carries the same nine String fields as Storage, but it has only getters and setters, with no
 * constructors other than the implicit one and no toString.
 */
package com.mirefen.bean;

import java.util.List;

/**
*------------------------------------------------
*
* @description 功能外键查询中转
*------------------------------------------------
*/

public class StorageFind {

    /**
     * Stays null until setList is called, and getList then returns that same reference, so any
     * change made to the list elsewhere shows up here.
     */
    private List<Lists> list;

    public void setList(List<Lists> list) {
        this.list = list;
    }

    public List<Lists> getList() {
        return list;
    }

    /**
     * Lists is an inner class, not a static one, so each instance is tied to a StorageFind; code
     * outside this class has to create one through an existing instance, as outer.new Lists().
     */
    public class Lists {
        private String storage_id;
        private String serial_number;
        private String device_type;
        private String device_model;
        private String device_number;
        private String count;
        private String count_all;
        private String create_time;
        private String factory_id;

        public void setStorage_id(String storage_id) {
            this.storage_id = storage_id;
        }

        public String getStorage_id() {
            return storage_id;
        }

        public void setSerial_number(String serial_number) {
            this.serial_number = serial_number;
        }

        public String getSerial_number() {
            return serial_number;
        }

        public void setDevice_type(String device_type) {
            this.device_type = device_type;
        }

        public String getDevice_type() {
            return device_type;
        }

        public void setDevice_model(String device_model) {
            this.device_model = device_model;
        }

        public String getDevice_model() {
            return device_model;
        }

        public void setDevice_number(String device_number) {
            this.device_number = device_number;
        }

        public String getDevice_number() {
            return device_number;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getCount() {
            return count;
        }

        public void setCount_all(String count_all) {
            this.count_all = count_all;
        }

        public String getCount_all() {
            return count_all;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setFactory_id(String factory_id) {
            this.factory_id = factory_id;
        }

        public String getFactory_id() {
            return factory_id;
        }
    }
}
