/*
 * Maps image type codes 0 to 4 to display names. Each instance built with the public constructor
 * fills its own five-entry list, and getNameById scans that list in order, returning the name of
 * the first match.
 */
package com.mirefen.bean;

import java.util.ArrayList;
import java.util.List;

public class YTImageType {

    private List<YTImageType> list = new ArrayList<>();
    private int            id;
    private String         name;

    public YTImageType() {
        list.add(new YTImageType(0, "其他"));
        list.add(new YTImageType(1, "车头照"));
        list.add(new YTImageType(2, "登记证"));
        list.add(new YTImageType(3, "行驶证"));
        list.add(new YTImageType(4, "安装确认单"));
    }

    private YTImageType(int id, String name) {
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
        // An id outside 0 to 4 returns the empty string.
        String name = "";
        for (YTImageType item : list) {
            if (item.id == id) {
                name = item.getName();
                break;
            }
        }
        return name;
    }
}
