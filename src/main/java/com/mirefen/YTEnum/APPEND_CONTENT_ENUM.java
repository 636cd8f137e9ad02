/*
 * Maps each kind of appended content to a fixed integer code and back; getValue gives the code and
 * getByValue scans the constants for it, so each constant's code must stay unique.
 */
package com.mirefen.YTEnum;

public enum APPEND_CONTENT_ENUM {
    YTAppendTypeNone            (0),   //无类型
    YTAppendTypeInt             (1),   //整数
    YTAppendTypeString          (2),   //字符串
    YTAppendTypePrice           (3),   //价格
    YTAppendTypeImage           (4),   //图片
    YTAppendTypeStringList      (5),   //字符串列表
    YTAppendTypeImageList       (6),   //图片列表
    YTAppendTypeContent         (7),   //内容
    ;

    int append_content_type;
    APPEND_CONTENT_ENUM ( int append_content_type) {
        this.append_content_type = append_content_type;
    }

    public int getValue() {
        return append_content_type;
    }

    /**
     * Does a linear search over values(). For example, 3 yields YTAppendTypePrice, while 8 has no
     * match and throws IllegalArgumentException.
     */
    public static APPEND_CONTENT_ENUM getByValue(int value) {
        for (APPEND_CONTENT_ENUM append_type : values()) {
            if (append_type.append_content_type == value) {
                return append_type;
            }
        }
        throw new IllegalArgumentException("No element matches " + value);
    }
}
