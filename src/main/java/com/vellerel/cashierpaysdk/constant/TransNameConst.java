/*
 * Lists transaction name strings. Most values are the Chinese display names themselves, while the
 * C-scan-B and standard scan trades use ASCII codes such as CSB_ALIPAY and BSC_WECHAT.
 */
package com.vellerel.cashierpaysdk.constant;

public final class TransNameConst {

    public static final String CONSUME = "消费";
    public static final String REFUND = "退货";
    public static final String SETTLE = "结算";    // 结算
    public static final String SIGN = "签到";      // 签到
    public static final String SUMMARY_DATA = "交易汇总查询";   // 交易汇总查询
    public static final String SCAN_CONSUME = "扫码支付";      // 扫码支付
    /**
     * SCAN_CSB_CONSUME extends SCAN_CONSUME with a suffix, so matching must compare whole strings,
     * not prefixes.
     */
    public static final String SCAN_CSB_CONSUME = "扫码支付C扫B"; // C扫B支付
    /**
     * The C-scan-B channel codes start with CSB_, mirroring the BSC_ codes of the standard scan
     * trades below.
     */
    public static final String SCAN_CSB_CONSUME_ALIPAY = "CSB_ALIPAY"; // C扫B支付支付宝
    public static final String SCAN_CSB_CONSUME_WECHAT = "CSB_WECHAT"; // C扫B支付微信
    public static final String SCAN_CSB_CONSUME_UNIONPAY = "CSB_UNIONPAY"; // C扫B支付银联

    public static final String QUERY_BALANCE = "余额查询";     // 余额查询
    public static final String REVOKE = "消费撤销";           // 撤销
    public static final String REPRINT_LAST = "重打印上一笔";    //重打印上一笔
    public static final String REPRINT_ANY = "重打印任意一笔";   // 重打印任意一笔
    public static final String CLOSE_ORDER = "关闭订单";
    public static final String SCAN_JUHE = "聚合扫码";


    public static final String READ_CARD = "读取卡号";         // 读取卡号
    public static final String READ_PIN = "读取密码";          // 读取密码

    public static final String QUERY_FOR_UNKNOWN = "异常单查询";
    public static final String QUERY_BY_TRACE_NO = "按凭证号查询";


    // 标准扫码交易
    public static final String SCAN_ZFB_CONSUME = "BSC_ALIPAY";              // 扫码支付宝消费
    public static final String SCAN_WX_CONSUME = "BSC_WECHAT";               // 扫码微信消费
    public static final String SCAN_YL_CONSUME = "BSC_UNIONPAY";             // 扫码银联消费

    // 现金
    public static final String CASH = "现金";
    /**
     * Each refund variant is its own name rather than a flag on the base name.
     */
    public static final String CASH_REFUND = "现金退货";

    // 储值卡
    public static final String CARD_PREPAID = "储值卡";
    public static final String CARD_PREPAID_REFUND = "储值卡退货";
    public static final String CARD_ADVANCE = "预付卡";
    public static final String CARD_ADVANCE_REFUND = "预付卡退货";

}
