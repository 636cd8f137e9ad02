package com.mirefen.bean;

import java.io.Serializable;

/**
 * One message from message_list. read_flag is "0" (unread) or "1" (read) and is parsed as an
 * int. Serializable because the list is sent in an Intent extra to mark messages read.
 */
public class Message implements Serializable {
    /**
     * Fixed so a serialized list still reads back after compatible changes such as added fields.
     */
    private static final long serialVersionUID = 1L;

    private String message_id;
    private String content;
    private String create_name;
    private String create_time;
    private String read_flag;

    public String getMessage_id() {
        return message_id;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_name() {
        return create_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getRead_flag() {
        return read_flag;
    }

    /**
     * The only mutable field, so marking a message read needs no new object; keep the value "0" or
     * "1" so it still parses.
     */
    public void setRead_flag(String read_flag) {
        this.read_flag = read_flag;
    }
}
