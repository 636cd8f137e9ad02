package com.mirefen.bean;

import java.util.List;

/**
 * One extra input row of an Auth button, built into a form by AutoActivity. type is "0" to "7"
 * (see APPEND_CONTENT_ENUM), must is "1" for required and "0" for optional, info is the label and
 * param the request key.
 */
public class AppendList {
    /**
     * Every field is text, so a numeric check on type or must needs a parse or a string compare.
     */
    private String type;
    private String must;
    private String info;
    private String param;
    /**
     * Choices offered by a picker; null means the row is typed freely.
     */
    private List<KeyList> key_list;

    public String getType() {
        return type;
    }

    public String getMust() {
        return must;
    }

    public String getInfo() {
        return info;
    }

    public String getParam() {
        return param;
    }

    /**
     * May return null, meaning free typing, so check before iterating.
     */
    public List<KeyList> getKey_list() {
        return key_list;
    }
}
