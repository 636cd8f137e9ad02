/*
 * Maps payment type codes 0 and 1 to display names through a two-entry list built by the public
 * constructor; getNameById scans that list and returns the first match.
 */
package com.mirefen.bean;

import java.util.ArrayList;
import java.util.List;

public class YTPayType {
    private List<YTPayType> list = new ArrayList<>();
    private int            id;
    private String         name;

    public YTPayType() {
        list.add(new YTPayType(0, "现金支付"));
        list.add(new YTPayType(1, "微信扫码支付"));
    }

    private YTPayType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    private String getName() {
        return name;
    }

    /**
     * 通过Id 返回指定名称
     *
     */
    public String getNameById(int id) {
        // Any other id, such as 2, returns the empty string.
        String name = "";
        for (YTPayType item : list) {
            if (item.id == id) {
                name = item.getName();
                break;
            }
        }
        return name;
    }
}
