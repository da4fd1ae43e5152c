/*
 * Holds the result codes a payment call reports, as strings: 0 success, 1 failure, -999 unknown,
 * and further negative codes for setup or lookup errors.
 */
package com.vellerel.cashierpaysdk.constant;

/**
 * Description: 框架常量
 */
public final class FrameworkConst {
    public static final String RESULT_CODE_PAY_SUCCESS = "0"; // 支付成功
    public static final String RESULT_CODE_PAY_FAIL = "1"; // 支付失败
    public static final String RESULT_CODE_PAY_UNKNOWN = "-999"; // 支付结果未知

    /**
     * Codes -1 to -7 and -21 say why a call could not proceed, separate from the pay outcome codes
     * above.
     */
    public static final String RESULT_CODE_NO_PARAM = "-1";  // 无输入参数
    public static final String RESULT_CODE_APP_CODE_NO_PAYSERVICE = "-2";  // 不存在该支付结算服务
    public static final String RESULT_CODE_APP_CODE_NO_PAYAPP_CONFIG = "-3";  // 数据库无法找到正确的支付结算程序配置
    public static final String RESULT_CODE_APP_CODE_NO_PAYAPP_INSTALL = "-4";  // 未安装指定的支付结算程序
    public static final String RESULT_CODE_NOT_SUPPORT_TRANS = "-5";  // 不支持交易类型
    public static final String RESULT_CODE_NOT_SUPPORT_CSB = "-6";  // 不支持aidl C扫B接口
    public static final String RESULT_CODE_TRANSRECORD_NOT_FOUND = "-7";  // 查询的交易记录不存在
    public static final String RESULT_CODE_APP_CALL_LATER = "-21";  // 让上层App稍后再调
}
