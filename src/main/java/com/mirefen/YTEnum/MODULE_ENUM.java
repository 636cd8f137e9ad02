/*
 * Pairs each application module with an integer code from 0 to 9; getValue reads the code and
 * getByValue maps a code back to its constant, so a new constant needs a code that no other
 * constant uses.
 */
package com.mirefen.YTEnum;

public enum MODULE_ENUM {
    YTModuleTypeNone            (0),      //无类型
    YTModuleTypeSetup           (1),      //设置
    YTModuleTypeDevice          (2),      //设备
    YTModuleTypeStorage         (3),      //仓库
    YTModuleTypePurchase        (4),      //采购
    YTModuleTypeFactory         (5),      //生产
    YTModuleTypeRole            (6),      //角色
    YTModuleTypeUser            (7),      //用户
    YTModuleTypePay             (8),      //付款
    YTModuleTypeClient          (9),      //客户
    ;

    int module_enum_type;
    MODULE_ENUM ( int module_enum_type) {
        this.module_enum_type = module_enum_type;
    }

    public int getValue() {
        return module_enum_type;
    }

    /**
     * Does a linear scan; 8 returns YTModuleTypePay and 10 throws IllegalArgumentException.
     */
    public static MODULE_ENUM getByValue(int value) {
        for (MODULE_ENUM module_enum : values()) {
            if (module_enum.module_enum_type == value) {
                return module_enum;
            }
        }
        throw new IllegalArgumentException("No element matches " + value);
    }
}
