/*
 * Pairs each permission action with an integer code from 0 to 11; getValue turns a constant into
 * its code and getByValue turns a code back into the constant.
 */
package com.mirefen.YTEnum;

public enum AUTH_ENUM {
    YTAuthTypeNone              (0),   //无类型
    YTAuthTypeRead              (1),   //读
    YTAuthTypeCreate            (2),   //创建
    YTAuthTypeUpdate            (3),   //修改
    YTAuthTypeDelete            (4),   //删除
    YTAuthTypePay               (5),   //付款
    YTAuthTypeClose             (6),   //结单
    YTAuthTypeCommit            (7),   //提交
    YTAuthTypeVerifyYes         (8),   //审核确认
    YTAuthTypeVerifyNo          (9),   //审核驳回
    YTAuthTypeTransfer          (10),  //转移
    YTAuthTypeCancel            (11),  //取消
    ;

    int auth_enum_type;
    AUTH_ENUM ( int auth_enum_type) {
        this.auth_enum_type = auth_enum_type;
    }

    public int getValue() {
        return auth_enum_type;
    }

    /**
     * Returns the first constant whose code equals value, so 10 gives YTAuthTypeTransfer; any code
     * outside 0 to 11, such as -1, throws IllegalArgumentException.
     */
    public static AUTH_ENUM getByValue(int value) {
        for (AUTH_ENUM auth_enum : values()) {
            if (auth_enum.auth_enum_type == value) {
                return auth_enum;
            }
        }
        throw new IllegalArgumentException("No element matches " + value);
    }
}
