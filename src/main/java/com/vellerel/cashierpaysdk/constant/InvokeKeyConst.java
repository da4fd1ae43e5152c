/*
 * Defines the string keys under which request and response fields of a payment call are stored and
 * read, grouped into trade requests, pay-code requests, trade responses and store details. The
 * keys are exact, case-sensitive strings. Most start with i_, but some such as isEncrypt, pin,
 * billNo, payAuthCode and remark do not, so a prefix cannot be assumed when adding a lookup.
 */
package com.vellerel.cashierpaysdk.constant;

public final class InvokeKeyConst {
    /**
     * 交易请求
     */
    public static final String IS_COMBINATIONPAY = "i_isCombinationPay";    // 是否为收款合并（Boolean）
    public static final String IS_DISCOUNTED = "i_isDiscounted";    // 是否为打折 （Boolean）
    public static final String MERCHANT_NAME = "i_merchantName";    // 商户名称
    /**
     * This key and the following ones up to buyerId carry no i_ prefix, so use each value exactly
     * as written.
     */
    public static final String IS_ENCRYPT = "isEncrypt";    // 是否加密
    public static final String PIN = "pin";                         // pin
    public static final String BUYER_NAME = "buyerName";            // 付款方姓名
    public static final String OPEN_ID = "openId";                  // 支付用户唯一标识
    public static final String SUB_OPEN_ID = "subOpenId";           // 子账号
    public static final String BUYER_ID = "buyerId";                // 支付宝用户号
    /**
     * ORDER_ID, BILL_NO and EXT_ORDER_NO are three separate keys for order numbers, so writing one
     * does not fill the others.
     */
    public static final String ORDER_ID = "i_orderId";              // 订单号
    public static final String ORDER_REMARK = "i_orderRemark";      // 备注
    public static final String DEFAULT_TRANSNAME = "i_default_transName";      // 默认的交易名称
    /**
     * Order amount and pay amount are separate keys, so the two amounts can differ within one
     * request.
     */
    public static final String ORDER_AMOUNT = "i_orderAmount";      // 订单金额
    public static final String PAY_AMOUNT = "i_payAmount";          // 支付金额
    public static final String BILL_NO = "billNo";                  // 订单号，受理平台号
    public static final String BEGIN_DATE = "i_beginDate";          // 查询开始时间
    public static final String END_DATE = "i_endDate";              // 查询结束时间
    /**
     * The old_ prefix marks original-trade values here and in OLD_PAY_AUTH_CODE, while
     * OLD_TRANS_ID, OLD_TRANS_NAME and OLD_ORDER_ID use i_old instead.
     */
    public static final String OLD_BILL_NO = "old_billNo";          // 原受理平台的订单号
    public static final String PAY_AUTH_CODE = "payAuthCode";       // 支付授权码
    public static final String REMARK = "remark";                   // 备注
    public static final String OLD_PAY_AUTH_CODE = "old_payAuthCode";    // 原支付授权码
    public static final String ATTACH = "attach";                   // 附加数据
    public static final String REASON = "i_reason";                 // 交易撤销原因
    public static final String OLD_TRANS_ID = "i_oldTransId";       // 原始交易ID
    public static final String OLD_TRANS_NAME = "i_oldTransName";   // 原始交易名称
    public static final String OLD_ORDER_ID = "i_oldOrderId";       // 原始订单号
    public static final String PAY_CHANNEL = "i_payChannel";        // 支付渠道
    public static final String PAY_CODE_NO = "i_payCodeNo";         // 钱包识别码
    public static final String TRANS_ID = "i_transId";               // 交易ID
    public static final String TRACE_NO = "i_traceNo";               // 流水号
    /**
     * TRANS_NAME1 and TRANS_NAME2 map to i_transName and i_transName2; the Java name carries a 1
     * that the key does not.
     */
    public static final String TRANS_NAME1 = "i_transName";         // 交易名称
    public static final String TRANS_NAME2 = "i_transName2";        // 原始交易名称
    public static final String DATA = "i_data";                      // i_data 交易报文 XML 格式
    public static final String ORDER_INFO = "i_orderInfo";          // i_orderInfo 订单报文 XML 格式
    /**
     * The track keys have no i_ prefix and put an underscore before the digit.
     */
    public static final String TRACK_2 = "track_2";                 // track2 传输二维码
    public static final String TRACK_3 = "track_3";                 // track3 传对应的流水

    /**
     * 付款码支付交易请求
     **/
    public static final String AUTH_PAY_CODE = "i_authPayCode";    // 付款码


    /**
     * 交易响应
     **/
    public static final String RESULT_CODE = "i_resultCode";                     // 结果对码
    /**
     * i_res_code and i_res_msg carry the business result, distinct from the i_resultCode key just
     * above.
     */
    public static final String BUS_RES_CODE = "i_res_code";                       // 业务返回码
    public static final String BUS_RES_MSG = "i_res_msg";                         // 业务返回信息
    public static final String TERM_ID = "i_terminalId";                         // 终端ID
    public static final String SUB_MERCHANT_ID = "i_subMerchantId";           // 商户ID
    public static final String SUB_MERCHANT_NAME = "i_subMerchantName";       // 商户号名称
    /**
     * MERCHANT_ID is the merchant group key while SUB_MERCHANT_ID holds the merchant itself, so
     * the two must not be swapped when mapping responses.
     */
    public static final String MERCHANT_ID = "i_merchantId";           // 商户组ID
    public static final String STORE_ID = "i_storeId";                           // 门店ID
    public static final String STORE_NAME = "i_storeName";                       // 门店名称
    public static final String CARD_NO = "i_cardNo";                             // 卡号
    /**
     * Some key strings drop words from the constant names: CARD_ISSUE is i_issue and CARD_TYPE
     * further down is i_type.
     */
    public static final String CARD_ISSUE = "i_issue";       // 发卡行
    public static final String CARD_ORG = "i_cardOrg";     // 卡组织
    /**
     * The four totals use snake_case keys, unlike the camelCase keys around them.
     */
    public static final String PAY_AMOUNT_TOTAL = "i_pay_amount_total";          // 合计总金额
    public static final String PAY_COUNT_TOTAL = "i_pay_count_total";            // 合计总笔数
    public static final String REFUND_AMOUNT_TOTAL = "i_refund_amount_total";    // 合计累计退货金额
    public static final String REFUND_COUNT_TOTAL = "i_refund_count_total";      // 合计累计退货笔数
    public static final String TRANS_DATE = "i_transDate";                       // 交易开始日期
    public static final String TRANS_TIME = "i_transTime";                       // 交易开始时间
    public static final String BATCH_NO = "i_batchNo";                           // 批次号
    public static final String RET_ERP_CODE = "i_ret_erpCode";                   // 返回ERP应用的交易代码
    public static final String RET_SHOW_NAME = "i_ret_showName";                 // 返回ERP应用显示的交易名称
    public static final String RET_TRANS_NAME = "i_ret_transName";               // 返回ERP应用的交易名称
    public static final String COUNT = "i_count";                                // 数量
    public static final String BALANCE = "i_balance";                // 余额
    public static final String REFERENCE_NO = "i_referenceNo";                   // 系统检索参考号
    /**
     * AUTH_CODE (i_authCode), PAY_AUTH_CODE (payAuthCode) and AUTH_PAY_CODE (i_authPayCode) are
     * three similar names for three distinct keys.
     */
    public static final String AUTH_CODE = "i_authCode";             // 授权码
    public static final String CARD_TYPE = "i_type";           // 卡类型
    public static final String USER_ID = "i_userId";           // 用户号
    public static final String USER_NAME = "i_userName";       // 用户名

    /**
     * AMOUNT1 is i_amount with no digit, and AMOUNT2 is i_amount2.
     */
    public static final String AMOUNT1 = "i_amount";                        // 交易金额
    public static final String AMOUNT2 = "i_amount2";                       // 第二金额
    public static final String SUPPORT_TRANSTYPE = "i_supportTransType";    // 支持交易
    public static final String REVOKE_INFO = "i_revokeInfo";                // 撤销交易信息
    public static final String REFUND_INFO = "i_refundInfo";                // 退货交易信息


    /******************************************************* BSC **************************************************/
    public static final String STORE_TELEPHONE = "i_storeTelephone";    // 店铺电话
    /**
     * MERCH_NAME (i_merchName) is a different key from MERCHANT_NAME (i_merchantName), though both
     * are commented as merchant name.
     */
    public static final String STORE_EMAIL = "i_storeEmail";            // 店铺邮箱
    public static final String STORE_ACCOUNT = "i_storeAccount";        // 店铺银行账号
    public static final String STORE_ADDRESS = "i_storeAddress";        // 店铺地址
    public static final String STORE_INDUSTRY = "i_storeIndustry";      // 店铺行业
    public static final String MERCH_NAME = "i_merchName";              // 商户名称
    public static final String EXT_ORDER_NO = "i_extOrderNo";           // 外部订单号
}
