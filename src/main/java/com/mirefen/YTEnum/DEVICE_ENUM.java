/*
 * Pairs each device kind with an integer code from 0 to 2, converted in each direction by getValue
 * and getByValue.
 */
package com.mirefen.YTEnum;

public enum DEVICE_ENUM {
    YTDeviceTypeNone            (0),      //无类型
    YTDeviceTypeGPS             (1),      //GPS
    YTModuleTypeBeidou          (2),      //北斗
    ;

    int device_enum_type;
    DEVICE_ENUM ( int device_enum_type) {
        this.device_enum_type = device_enum_type;
    }

    public int getValue() {
        return device_enum_type;
    }

    /**
     * Scans all constants for a matching code; 2 returns YTModuleTypeBeidou and 3 throws
     * IllegalArgumentException.
     */
    public static DEVICE_ENUM getByValue(int value) {
        for (DEVICE_ENUM device_enum : values()) {
            if (device_enum.device_enum_type == value) {
                return device_enum;
            }
        }
        throw new IllegalArgumentException("No element matches " + value);
    }
}
