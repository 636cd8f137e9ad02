package com.mirefen.bean;

/**
 * One choice of an AppendList picker, shown as "编号:key---value". The install and purchase
 * flows send the key, the pay flow the value.
 */
public class KeyList {
    private String key;
    private String value;

    /**
     * A key or value containing "---" makes the picker label ambiguous.
     */
    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
