/*
 * Maps module codes 0 to 9 to a display name and an image name. Every call to the public
 * constructor builds its own ten-entry list, and both lookups scan it in order and stop at the
 * first matching id.
 */
package com.mirefen.bean;

import java.util.ArrayList;
import java.util.List;

public class YTModuleType {
    private List<YTModuleType> list = new ArrayList<>();
    private int id;
    private String name;
    private String img;

    public YTModuleType() {
        // Id 0 has the empty string as its image name, which is the same value an unknown id
        // returns, so the image name alone cannot tell these two cases apart.
        list.add(new YTModuleType(0, "没有任何", ""));
        list.add(new YTModuleType(1, "安装单", "home_gv_menu1"));
        list.add(new YTModuleType(2, "设备单", "home_gv_menu2"));
        list.add(new YTModuleType(3, "库存单", "home_gv_menu3"));
        list.add(new YTModuleType(4, "采购单", "home_gv_menu4"));
        list.add(new YTModuleType(5, "厂家", "home_gv_menu5"));
        list.add(new YTModuleType(6, "角色", "home_gv_menu6"));
        list.add(new YTModuleType(7, "用户", "home_gv_menu7"));
        list.add(new YTModuleType(8, "支付单", "home_gv_menu8"));
        list.add(new YTModuleType(9, "客户", "home_gv_menu8"));
    }

    private YTModuleType(int id, String name, String img) {
        this.id = id;
        this.name = name;
        this.img = img;
    }

    private String getName() {
        return name;
    }

    private String getImg() {
        return img;
    }

    /**
     * 通过Id 返回指定名称
     *
     * @param id int类型
     * @return String
     */
    public String getNameById(int id) {
        String name = "";
        for (YTModuleType item : list) {
            if (item.id == id) {
                name = item.getName();
                break;
            }
        }
        return name;
    }

    /**
     * 通过Id 返回指定图片
     *
     * @param id int类型
     * @return img
     */
    public String getImgById(int id) {
        // An id outside 0 to 9 returns the empty string.
        String img = "";
        for (YTModuleType item : list) {
            if (item.id == id) {
                img = item.getImg();
                break;
            }
        }
        return img;
    }


}
