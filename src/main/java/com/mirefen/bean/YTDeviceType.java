/*
 * Maps device type codes 0, 1 and 2 to display names and back, using a list that the public
 * constructor builds. Both lookups scan that list in order and stop at the first match.
 */
package com.mirefen.bean;

import java.util.ArrayList;
import java.util.List;

/**
*------------------------------------------------
*
* @description 功能本地静态型号间接对应参数获取方式
*------------------------------------------------
*/
public class YTDeviceType {
    /**
     * Entries made by the private constructor keep their own list empty, so only an instance from
     * the public constructor holds the three entries.
     */
    private List<YTDeviceType> list = new ArrayList<>();
    private int id;
    private String name;

    public YTDeviceType() {
        list.add(new YTDeviceType(0, "未知类型"));
        list.add(new YTDeviceType(1, "GPS"));
        list.add(new YTDeviceType(2, "北斗"));
    }

    private YTDeviceType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public List<YTDeviceType> getList() {
        return list;
    }

    public int getId() {
        return id;
    }

    private String getName() {
        return name;
    }

    /**
     * 通过Id 返回指定名称
     *
     */
    public String getNameById(int id) {
        // An id with no entry, such as 3, returns the empty string.
        String name = "";
        for (YTDeviceType item : list) {
            if (item.id == id) {
                name = item.getName();
                break;
            }
        }
        return name;
    }

    /**
     * 通过名称 返回指定id
     *
     */
    public int getIdByName(String name) {
        // A name with no entry returns -1; a null name also returns -1, because equals on a
        // non-null name is false for null.
        int id = -1;
        for (YTDeviceType item : list) {
            if (item.name.equals(name)) {
                id = item.getId();
                break;
            }
        }
        return id;
    }

}
