/*
 * Holds shared string and int constants: codes kept as strings, map-style keys, Chinese display
 * text and one request code.
 */
package com.mirefen.utils;

/**
 * Constant
 * <p>
 * 常量定义
 */

public class Constant {

    /**
     * Codes are strings, so compare them with equals on a String, not with ints or ==.
     */
    public static final  String NO_DATA_ROW="1018";
    public static final  String USER_SN="user_sn";
    /**
     * Text forms of small numbers; the int forms ONE to THREE below are a separate type.
     */
    public static final  String STR_ONE="1";
    public static final  String STR_TWO="2";
    public static final  String STR_THREE="3";
    public static final  String STR_FOUR="4";

    public static final String DEVICE_OUT = "2013";//用户异地登陆

    public static final String ERROR_LOGO = "1105";
    /**
     * 成功
     */
    public static final String SUCCESS = "0";

    /**
     * 返回码 status
     */
    public static final String STATUS = "status";

    public static final String CODE = "code";

    public static final String RE_LOGO_IN = "1011";//重新登录

    public static final String SET_UP_ID = "setup_id";

    /**
     * Chinese display text meaning company, unlike the key is_company further down.
     */
    public static final String COMPANY ="公司";

    /**
     * Int counterparts of STR_ONE to STR_THREE; there is no int four.
     */
    public static final int ONE = 1;

    public static final int TWO = 2;

    public static final int THREE = 3;

    public static final String PURCHASE_ID ="purchase_id";

    public static final String SETUP_HISTORY ="setup_history";

    /**
     * 姓名
     */
    public static final String NAME = "name";

    /**
     * 保存
     */
    public static final String SAVE = "保存";

    /**
     * 删除
     */
    public static final String DELETE = "删除";


    /**
     * 去付款
     */
    public static final String PAY = "pay";

    /**
     * 添加
     */
    public static final String ADD = "add";

    /**
     * 头像
     */
    public static final String HEAD_IMAGE_URL = "head_img_url";

    /**
     * Camel case, unlike the snake-case key strings around it.
     */
    public static final String ADD_INSTALL="AddInstall";

    /**
     * Chinese prompt text meaning please log in.
     */
    public static final String PLEASE_LOGO_IN = "请登录";


    public static final String FROM ="from";


    /**
     * A whole message string, not a bare code like SUCCESS.
     */
    public static final String FAIL_STATUS = "fail status=500";


    public static final String IS_COMPANY = "is_company";


    public static final String ROLE_NAME = "role_name";



    // ============ 二维码功能定义 ============

    public static final int REQUEST_QR_CODE = 0x00E9;  //请求二维码
}
