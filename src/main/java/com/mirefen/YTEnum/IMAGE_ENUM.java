/*
 * Pairs each image category with an integer code from 0 to 4; getValue and getByValue convert
 * between a constant and its code.
 */
package com.mirefen.YTEnum;

public enum IMAGE_ENUM {
    YTImageNone             (0),   //无类型
    YTImageHead             (1),   //头像
    YTImageIn               (2),   //进场
    YTImageRun              (3),   //实时
    YTImageSure             (4),   //验收
    ;

    int image_enum_type;
    IMAGE_ENUM ( int imageEnumType) {
        this.image_enum_type = imageEnumType;
    }

    public int getValue() {
        return image_enum_type;
    }

    /**
     * Returns the constant with that code, so 4 gives YTImageSure; an unmatched code throws
     * IllegalArgumentException.
     */
    public static IMAGE_ENUM getByValue(int value) {
        for (IMAGE_ENUM image_enum : values()) {
            if (image_enum.image_enum_type == value) {
                return image_enum;
            }
        }
        throw new IllegalArgumentException("No element matches " + value);
    }
}
