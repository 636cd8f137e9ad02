/*
 * Pairs each payment method with an integer code, 0 or 1, converted by getValue and getByValue.
 */
package com.mirefen.YTEnum;

public enum PAY_ENUM {
    YTPayTypeNone            (0),      //无类型
    YTPayTypeWeixinScan      (1),      //微信扫码
    ;

    int pay_enum_type;
    PAY_ENUM ( int pay_enum_type) {
        this.pay_enum_type = pay_enum_type;
    }

    public int getValue() {
        return pay_enum_type;
    }

    /**
     * 1 returns YTPayTypeWeixinScan; any code other than 0 or 1 throws IllegalArgumentException.
     */
    public static PAY_ENUM getByValue(int value) {
        for (PAY_ENUM pay_enum : values()) {
            if (pay_enum.pay_enum_type == value) {
                return pay_enum;
            }
        }
        throw new IllegalArgumentException("No element matches " + value);
    }
}
