/*
 * Runs the page's bill operations against one xUtils database obtained from DBUtils. Synchronous
 * methods return a ResponseEntity or a JSON string. Asynchronous ones do their work on
 * ThreadPoolExeManager and reply by posting a javascript: URL to the stored web view. A sale is
 * one BillEntity row plus commodity, pay-detail and discount rows joined by ticketcode. Bills,
 * duty logs and cancelled-bill logs start as cached and are switched to updated when their upload
 * succeeds. Shift totals filter on the changedutycode held by DBUtils, which saveChangeDuty
 * replaces, and merge the server summary that uploadDutyData caches under querychangedutydata.
 */
package com.LanlaVia.LS.jsBridge;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import androidx.annotation.NonNull;
import com.LanlaVia.LS.application.SampleApplicationLike;
import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.config.ServerConstants;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.response.BillAndCountEntity;
import com.LanlaVia.LS.entity.response.BillCommodityEntity;
import com.LanlaVia.LS.entity.response.BillEntity;
import com.LanlaVia.LS.entity.response.BillOtherCommodityEntity;
import com.LanlaVia.LS.entity.response.BillOtherEntity;
import com.LanlaVia.LS.entity.response.CancelledBillEntity;
import com.LanlaVia.LS.entity.response.DisCountDetailEntity;
import com.LanlaVia.LS.entity.response.DutyDataEntity;
import com.LanlaVia.LS.entity.response.DutyRecordEntity;
import com.LanlaVia.LS.entity.response.OrderStoredEntity;
import com.LanlaVia.LS.entity.response.PayDetailEntity;
import com.LanlaVia.LS.entity.response.PayDetailsEntity;
import com.LanlaVia.LS.entity.response.PayDetailsOtherEntity;
import com.LanlaVia.LS.entity.response.PayTypeEntity;
import com.LanlaVia.LS.entity.response.PayTypePosEntity;
import com.LanlaVia.LS.entity.response.QueryBillEntity;
import com.LanlaVia.LS.entity.response.TempCouponInfoEntity;
import com.LanlaVia.LS.entity.response.TempPromotionInfoEntity;
import com.LanlaVia.LS.entity.response.TotalBillVM;
import com.LanlaVia.LS.entity.response.TotalInfoNewEntity;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.listener.MethodResultListener;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.net.HttpCallbackCustom;
import com.LanlaVia.LS.net.HttpHelperCustom;
import com.LanlaVia.LS.net.NetWorkStatus;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.ExceptionUtils;
import com.LanlaVia.LS.util.ListProcessUtils;
import com.LanlaVia.LS.util.SqlBuilder;
import com.LanlaVia.LS.util.StringConvert;
import com.LanlaVia.LS.util.X5WebView;
import com.example.mylibrary.thread.ThreadPoolExeManager;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.SpUtil;
import com.example.mylibrary.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;
import org.xutils.http.HttpMethod;

/**
 * 功能：账单信息提供类
 * <p>
 * Singleton that bridges the web page and the local bill database: it saves sale bills and
 * pay/refund records, lists and totals bills, computes the shift-handover summaries, keeps
 * pending (pre-stored) orders and uploads bills, cancelled bills and duty logs to the server.
 * The asynchronous methods query on the thread pool, then call a JavaScript callback on the web
 * view by posting to it; the others return a ResponseEntity or a JSON string.
 */
public class BillProvider {
    /**
     * Simple class name, used as the log tag by every L and Log call in this class.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * Set only by getInstance(X5WebView). Each posted task reads it when the task runs, not when
     * it is queued, so a later getInstance(webView) call redirects the replies of work still
     * pending. Every method that posts a javascript: callback needs it set first. So does
     * uploadCachedSaleBill, which also takes its Context from it.
     */
    private X5WebView mWebView;
    /**
     * Shared by uploadAllSaleBill and uploadCachedSaleBill. uploadAllSaleBill skips starting a
     * pass while it is true and clears it at the end of its task. uploadCachedSaleBill sets it
     * around its loop of uploads. volatile makes a write on a pool thread visible to the next
     * thread that checks it.
     */
    private volatile boolean isUploading = false;

    /**
     * Private, so the holder below makes the only instance.
     */
    private BillProvider() {
    }

    /**
     * Initialization-on-demand holder: the JVM builds instance when getInstance first touches this
     * class. Class initialization runs once even when several threads call getInstance at the same
     * time, so no synchronized is needed.
     */
    private static class BillProviderHolder {
        private final static BillProvider instance = new BillProvider();
    }

    /**
     * Returns the same shared instance as getInstance(); the webView argument is stored and
     * carries the javascript: callbacks to the page.
     */
    public static BillProvider getInstance(X5WebView webView) {
        // The assignment runs on every call, so the web view of the latest caller is the one all
        // later callbacks use, including those of tasks queued earlier.
        BillProviderHolder.instance.mWebView = webView;
        return BillProviderHolder.instance;
    }

    /**
     * Leaves mWebView as the last getInstance(webView) call set it, or null if no such call has
     * been made. Methods that post callbacks need it set.
     */
    public static BillProvider getInstance() {
        return BillProviderHolder.instance;
    }

    /**
     * Sends msg as Message.obj with what 1998 to the handler's thread. A null handler makes this a
     * no-op. The receiver has to test what before it casts obj.
     */
    public void sendMsg(String msg, Handler mHandler) {
        if (mHandler != null) {
            Message message = new Message();
            message.obj = msg;
            message.what = 1998;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 保存销售单据
     * <p>
     * 每次保存销售单据时，都将本地流水序号自增1（超过1000后从1重新开始）
     *
     * @param jsStr 销售单据json
     */
    public ResponseEntity saveOneSaleBill(String jsStr, Context mContext) {
        // The counter advances before jsStr is checked, so empty or unparsable input also uses up
        // a number. A stored '999' becomes '1000'; a stored '1000' gives 1001, which is over 1000
        // and wraps to '1'. saveChangeDuty resets it to '1' when a shift ends. A stored value that
        // is not an integer makes Integer.valueOf throw NumberFormatException out of this method
        // before anything is saved.
        String storedNum = SpUtil.getString(mContext, "ORDERNO_FLAG_NUM", "1");
        int num = Integer.valueOf(storedNum);
        num += 1;
        if (num > 1000) num = 1;
        SpUtil.putString(mContext, "ORDERNO_FLAG_NUM", String.valueOf(num));

        Gson gson = new Gson();
        ResponseEntity response = new ResponseEntity();
        if (!StringUtil.isEmpty(jsStr)) {
            // Fetched only for non-empty input. Every row of this bill, parent and children, goes
            // through this one manager.
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            // A null result, as from the JSON text "null" or from text that is not JSON, takes the
            // format-error branch below.
            BillEntity billEntity = null;
            try {
                billEntity = gson.fromJson(jsStr, BillEntity.class);
            } catch (JsonSyntaxException e) {
                L.e(TAG, "保存销售单据接口：" + e.getMessage());
            }
            if (billEntity != null) {
                // insertTime comes from saletime in this pattern. It is the millisecond stamp that
                // the range queries in this class compare. When parsing fails, the error is
                // captured and the current time is used, so a bill with a bad saletime is still
                // saved and falls into the period in which it was saved.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = formatter.parse(billEntity.getSaletime());
                } catch (ParseException e) {
                    e.printStackTrace();
                    ExceptionUtils.capture(TAG, "saveOneSaleBill", "保存销售单据", 605, e.getMessage(), "保存销售单据，时间日期格式转换异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
                }
                if (date == null) {
                    date = new Date();
                }
                billEntity.setInsertTime(date.getTime());
                try {
                    // The bill and each of its pay details are tagged with the current shift key,
                    // the value the getTotalInfoNew queries filter on. This has to happen before
                    // the saveOrUpdate below so the key is stored with the rows. Changing the
                    // order would leave this sale outside every shift summary.
                    String changedutycode = DBUtils.getInstance().getChangeDutyConfig(
                            "ChangeDutyConfig");
                    billEntity.setChangedutycode(changedutycode);
                    List<PayDetailEntity> payDetailEntities = billEntity.getPaydetails();
                    if (payDetailEntities != null) {
                        for (int i = 0; i < payDetailEntities.size(); i++) {
                            payDetailEntities.get(i).setChangedutycode(changedutycode);
                        }
                    }
                    // A failed bill save answers Failed, and no line of the bill is written.
                    dbManager.saveOrUpdate(billEntity);
                } catch (DbException e) {
                    L.e(TAG, "保存销售单据接口： dbManager.saveOrUpdate(billEntity)--DbException");
                    ExceptionUtils.capture(TAG, "saveOneSaleBill", "保存销售单据", 602, e.getMessage(), "保存销售单据，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
                    response.setCode(ResponseCode.Failed);
                    response.setMsg("保存单据失败，数据库异常");
                    return response;
                }
                // Child rows are written in the order commodities, pay details, discounts, each
                // list in one saveOrUpdate. These are separate calls, so when a later one fails
                // and answers Failed, the bill row and any earlier child rows stay stored. Saving
                // the same bill again after such a failure replaces them through the derived keys.
                List<BillCommodityEntity> commodityEntities = billEntity.getCommoditys();
                List<PayDetailEntity> payDetailEntities = billEntity.getPaydetails();
                List<DisCountDetailEntity> disCountDetailEntities = billEntity.getDiscountdetails();

                if (commodityEntities == null || commodityEntities.size() == 0) {
                    L.e(TAG, "保存销售单据接口：该单据没有商品信息");
                } else {
                    for (BillCommodityEntity billCommodityEntity : commodityEntities) {
                        billCommodityEntity.setUid(billCommodityEntity.getTicketcode() + "_"
                                + billCommodityEntity.getDetailcode());//设置唯一主键进行Key重复验证
                    }
                    try {
                        dbManager.saveOrUpdate(commodityEntities);
                    } catch (DbException e) {
                        L.e(TAG, "保存销售单据接口：dbManager.saveOrUpdate(billCommodityEntity)--DbException");
                        ExceptionUtils.capture(TAG, "saveOneSaleBill", "保存销售单据", 602, e.getMessage(), "保存销售单据，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
                        response.setCode(ResponseCode.Failed);
                        response.setMsg("保存单据失败，数据库异常");
                        return response;
                    }
                }
                // A bill with no pay details is still reported as saved; only a log line marks the
                // gap. The same holds for missing commodities above and missing discounts below.
                if (payDetailEntities == null || payDetailEntities.size() <= 0) {
                    L.e(TAG, "保存销售单据接口：该单据没有付款方式信息");
                } else {
                    // Key ticketcode_apiordercode, so a second save of the same payment overwrites
                    // its row. Two pay details of one bill with the same apiordercode share one
                    // key and so leave one row.
                    for (PayDetailEntity payDetailEntity : payDetailEntities) {
                        payDetailEntity.setId(payDetailEntity.getTicketcode() + "_" + payDetailEntity.getApiordercode());
                    }
                    try {
                        dbManager.saveOrUpdate(payDetailEntities);
                    } catch (DbException e) {
                        L.e(TAG, "保存销售单据接口： dbManager.saveOrUpdate(payDetailEntity)--DbException");
                        ExceptionUtils.capture(TAG, "saveOneSaleBill", "保存销售单据", 602, e.getMessage(), "保存销售单据，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
                        response.setCode(ResponseCode.Failed);
                        response.setMsg("保存单据失败，数据库异常");
                        return response;
                    }
                }
                // Discount rows are saved with whatever key they arrived with; no key is derived
                // for them here.
                if (disCountDetailEntities == null || disCountDetailEntities.size() <= 0) {
                    L.e(TAG, "保存销售单据接口：该单据没有支付行信息");
                } else {
                    try {
                        dbManager.saveOrUpdate(disCountDetailEntities);
                    } catch (DbException e) {
                        L.e(TAG, "保存销售单据接口： dbManager.saveOrUpdate(disCountDetailEntity)--DbException");
                        ExceptionUtils.capture(TAG, "saveOneSaleBill", "保存销售单据", 602, e.getMessage(), "保存销售单据，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
                        response.setCode(ResponseCode.Failed);
                        response.setMsg("保存单据失败，数据库异常");
                        return response;
                    }
                }
                // The response is fixed as SUCCESS before the optional upload. That upload only
                // queues work on the pool, so its outcome never reaches this caller; a failed
                // upload just leaves the bill cached.
                response.setCode(ResponseCode.SUCCESS);
                response.setMsg("保存单据成功");
                // Only bills with ticketstatue 'cached' and orderstatus '10' or '20' are sent at
                // once; others wait for uploadAllSaleBill or uploadCachedSaleBill. The raw jsStr
                // is sent, so values set above on billEntity, such as uids, insertTime and
                // changedutycode, go out only if jsStr already carried them. The && keeps
                // getOrderstatus from being read unless the status is cached.
                if (("cached".equals(billEntity.getTicketstatue()) && billEntity.getOrderstatus().equals("10")) ||
                        ("cached".equals(billEntity.getTicketstatue()) && billEntity.getOrderstatus().equals("20"))) {
                    uploadSaleBills(jsStr);
                }
            } else {
                L.e(TAG, "保存销售单据接口：json解析失败");
                response.setCode(ResponseCode.Failed);
                response.setMsg("参数格式错误");
            }

        } else {
            L.e(TAG, "保存销售单据接口：空字符串");
            response.setCode(ResponseCode.Failed);
            response.setMsg("参数不能为空");
        }
        return response;
    }

    /**
     * 保存支付退款记录信息
     *
     * @param jsStr 支付退款记录json
     */
    public ResponseEntity savePayRecord(String jsStr) {
        // Unlike saveOneSaleBill, this uses no order counter. A database failure answers Failed.
        Gson gson = new Gson();
        ResponseEntity response = new ResponseEntity();
        if (!StringUtil.isEmpty(jsStr)) {
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            // This fromJson call sits outside any try. Malformed JSON leaves this method as a
            // JsonSyntaxException rather than a Failed response, while the JSON text 'null' gives
            // null and reaches the format-error branch.
            BillOtherEntity billOtherEntity = gson.fromJson(jsStr, BillOtherEntity.class);
            if (billOtherEntity != null) {
                try {
                    // The parent record is stored first. The child lists below are read from the
                    // parsed object, not from the database.
                    dbManager.saveOrUpdate(billOtherEntity);
                } catch (DbException e) {
                    L.e(TAG, "保存支付退款记录接口： dbManager.saveOrUpdate(billOtherEntity)--DbException");
                    ExceptionUtils.capture(TAG, "savePayRecord", "保存支付退款记录", 602, e.getMessage(), "保存支付退款记录，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
                    response.setCode(ResponseCode.Failed);
                    response.setMsg("保存支付退款记录失败，数据库异常");
                    return response;
                }
                List<PayDetailsOtherEntity> payDetailsOtherEntityList = billOtherEntity.getPaydetails();
                List<BillOtherCommodityEntity> billOtherCommodityEntityList = billOtherEntity.getCommoditys();
                if (payDetailsOtherEntityList == null || payDetailsOtherEntityList.size() <= 0) {
                    L.e(TAG, "保存支付退款记录接口：该接口没有信息");
                } else {
                    // Each pay row copies shop, branch, saletime, cashier and ordertype from its
                    // parent, because getTotalInfo filters PayDetailsOtherEntity on those columns
                    // directly without joining the parent. Its id is apiordercode_ticketcode, the
                    // reverse order of the PayDetailEntity key used for sale bills.
                    for (PayDetailsOtherEntity payDetailsOtherEntity : payDetailsOtherEntityList) {
                        payDetailsOtherEntity.setShopcode(billOtherEntity.getShopcode());
                        payDetailsOtherEntity.setBranchcode(billOtherEntity.getBranchcode());
                        payDetailsOtherEntity.setSaletime(billOtherEntity.getSaletime());
                        payDetailsOtherEntity.setCashierid(billOtherEntity.getCashierid());
                        payDetailsOtherEntity.setOrdertype(billOtherEntity.getOrdertype());
                        payDetailsOtherEntity.setId(payDetailsOtherEntity.getApiordercode() + "_" + payDetailsOtherEntity.getTicketcode());
                    }
                    try {
                        dbManager.saveOrUpdate(payDetailsOtherEntityList);
                    } catch (DbException e) {
                        L.e(TAG, "保存支付退款记录接口： dbManager.saveOrUpdate(payOtherDetailEntity)--DbException");
                        ExceptionUtils.capture(TAG, "savePayRecord", "保存支付退款记录", 602, e.getMessage(), "保存支付退款记录，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
                        response.setCode(ResponseCode.Failed);
                        response.setMsg("保存支付退款记录失败，数据库异常");
                        return response;
                    }
                }

                // An empty or missing commodity list is skipped silently, and a save failure here
                // is only printed, not captured; it answers Failed.
                if (billOtherCommodityEntityList != null && billOtherCommodityEntityList.size() > 0) {
                    // Same ticketcode_detailcode key as sale-bill lines, so a repeated save
                    // replaces these lines instead of adding rows.
                    for (BillOtherCommodityEntity billOtherCommodityEntity : billOtherCommodityEntityList) {
                        billOtherCommodityEntity.setUid(billOtherCommodityEntity.getTicketcode() + "_"
                                + billOtherCommodityEntity.getDetailcode());//设置唯一主键进行Key重复验证
                    }
                    try {
                        dbManager.saveOrUpdate(billOtherCommodityEntityList);
                    } catch (DbException e) {
                        e.printStackTrace();
                        response.setCode(ResponseCode.Failed);
                        response.setMsg("保存支付退款记录失败，数据库异常");
                        return response;
                    }
                }
                // Success carries no message, unlike the failure branches, which all set one.
                response.setCode(ResponseCode.SUCCESS);
            } else {
                L.e(TAG, "保存支付退款记录接口：json解析失败");
                response.setCode(ResponseCode.Failed);
                response.setMsg("参数格式错误");
            }
        } else {
            L.e(TAG, "保存支付退款记录接口：空字符串");
            response.setCode(ResponseCode.Failed);
            response.setMsg("参数不能为空");
        }
        return response;
    }

    /**
     * 根据时间区间查询交易统计:结算记录，支付方式，支付类型，商品销售数量
     *
     * @param params 查询条件 JSON
     */
    public void getTotalInfo(final String params) {
        L.i(TAG, "getTotalInfo:");
        // All queries run on a pool thread, and the only reply is the getTotalInfoCallBack posted
        // to mWebView. When params parse to null, nothing is posted at all, so the page gets no
        // callback for that request.
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Stays empty unless every step up to the JSON conversion completes. An empty
                // string is what the page receives both for missing times and for a failed
                // selector query.
                String result = "";
                QueryBillEntity queryBillEntity = GsonUtil.creatSipmleGson().fromJson(params, QueryBillEntity.class);
                if (queryBillEntity != null) {

                    // The times are compared as text against saletime, so they must use the same
                    // fixed-width layout as the stored saletime values for the range to hold.
                    // Shop, branch and cashier all come from the request, not from the logged-in
                    // user.
                    String startDateTime = queryBillEntity.getStarttime();
                    String endDateTime = queryBillEntity.getEndtime();
                    String cashierid = queryBillEntity.getCashierid();
                    String shopcode = queryBillEntity.getShopcode();
                    String branchcode = queryBillEntity.getBranchcode();

                    if (!StringUtil.isEmpty(startDateTime) && !StringUtil.isEmpty(endDateTime)) {
                        try {
                            DbManager dbManager = DBUtils.getInstance().creatDBManger();
                            Map<String, Object> map = new HashMap<String, Object>();
                            // 查询消费订单数量 ordertype = 1
                            DbModel ordernumDM = dbManager.selector(BillOtherEntity.class).select("count(*) as ordernum")
                                    .where("saletime", ">=", startDateTime).and("cashierid", "=", cashierid).and("saletime", "<=", endDateTime).and("shopcode", "=", shopcode).and("branchcode", "=", branchcode).and("ordertype", "=", "1").findFirst();
                            map.put("ordernum", ordernumDM.getString("ordernum"));
                            // 查询退货订单数量 ordertype = 2
                            DbModel returnnumDM = dbManager.selector(BillOtherEntity.class).select("count(*) as returnnum")
                                    .where("saletime", ">=", startDateTime).and("cashierid", "=", cashierid).and("saletime", "<=", endDateTime).and("shopcode", "=", shopcode).and("branchcode", "=", branchcode).and("ordertype", "=", "2").findFirst();
                            map.put("returnnum", returnnumDM.getString("returnnum"));
                            // 查询订单现金收款金额：消费现金+退货退现
                            DbModel ordercashDM = dbManager.selector(PayDetailsOtherEntity.class).select("sum(paytotal) as totalpay")
                                    .where("saletime", ">=", startDateTime).and("cashierid", "=", cashierid).and("saletime", "<=", endDateTime).and("shopcode", "=", shopcode).and("branchcode", "=", branchcode).and(WhereBuilder.b("ordertype", "=", "1").or("ordertype", "=", "2"))
                                    .and("paycode", "=", "60000").findFirst();
                            map.put("ordercash", ordercashDM.getString("totalpay"));
                            // 查询非消费、退货订单的现金收款金额
                            DbModel cardcashDM = dbManager.selector(PayDetailsOtherEntity.class).select("sum(paytotal) as totalpay")
                                    .where("saletime", ">=", startDateTime).and("cashierid", "=", cashierid).and("saletime", "<=", endDateTime).and("shopcode", "=", shopcode).and("branchcode", "=", branchcode).and("ordertype", "!=", "1")
                                    .and("ordertype", "!=", "2")
                                    .and("paycode", "=", "60000")
                                    .findFirst();
                            map.put("cardcash", cardcashDM.getString("totalpay"));
                            // 查询消费订单结算信息
                            List<PayDetailsOtherEntity> orderlst = dbManager.selector(PayDetailsOtherEntity.class)
                                    .where("saletime", ">=", startDateTime).and("cashierid", "=", cashierid).and("saletime", "<=", endDateTime).and("shopcode", "=", shopcode).and("branchcode", "=", branchcode).and("ordertype", "=", "1").findAll();
                            // The lists here are full pay rows serialized whole, so the reply
                            // grows with the length of the period queried.
                            map.put("orderlst", orderlst);
                            // 查询消费退货订单结算信息
                            List<PayDetailsOtherEntity> orderreutrnlst = dbManager.selector(PayDetailsOtherEntity.class)
                                    .where("saletime", ">=", startDateTime).and("cashierid", "=", cashierid).and("saletime", "<=", endDateTime).and("shopcode", "=", shopcode).and("branchcode", "=", branchcode).and(WhereBuilder.b("ordertype", "=", "1").or("ordertype", "=", "2")).and("tradetype", "=", "0").findAll();
                            // Pay rows of ordertypes 1 or 2 whose tradetype is '0'.
                            map.put("orderreutrnlst", orderreutrnlst);
                            // 查询非消费、退货订单结算信息
                            List<PayDetailsOtherEntity> cardlst = dbManager.selector(PayDetailsOtherEntity.class)
                                    .where("saletime", ">=", startDateTime).and("cashierid", "=", cashierid).and("saletime", "<=", endDateTime).and("shopcode", "=", shopcode).and("branchcode", "=", branchcode).and("ordertype", "!=", "1")
                                    .and("ordertype", "!=", "2")
                                    .findAll();
                            // Every pay row outside ordertypes 1 and 2, whatever its paycode.
                            map.put("cardlst", cardlst);

                            // 原生查询的参数转义为 SQL 字符串字面量，防止 SQL 注入
                            String sqlStart = startDateTime.replace("'", "''");
                            String sqlEnd = endDateTime.replace("'", "''");
                            // A null cashierid or shopcode becomes the bare word null, so the
                            // condition reads cashierid=null. That is never true in SQLite, and
                            // the query then yields no rows. A non-null value such as a'b becomes
                            // 'a''b'.
                            String sqlCashierid = cashierid == null ? "null" : "'" + cashierid.replace("'", "''") + "'";
                            String sqlShopcode = shopcode == null ? "null" : "'" + shopcode.replace("'", "''") + "'";
                            // String.valueOf turns a null branchcode into the text null. The
                            // quotes around it are written in the SQL itself, so the query then
                            // compares branchcode with the literal 'null'.
                            String sqlBranchcode = String.valueOf(branchcode).replace("'", "''");

                            try {
                                //查询交易支付总额 group的方式需要用原生查询
                                Cursor cursor = dbManager.execQuery("select payname,paycode,tradetype, sum(paytotal),count(*) as count from PayDetailsOtherEntity where " +
                                        " saletime>='" + sqlStart + "' and cashierid=" + sqlCashierid + " and " + " saletime<='" + sqlEnd + "' and " + " shopcode=" + sqlShopcode + " and branchcode='" + sqlBranchcode + "' and (ordertype = 1 or ordertype =2) " +
                                        " group by paycode,tradetype ");
                                Map<String, Map<String, String>> payTotalmap = new HashMap<>();
                                while (cursor.moveToNext()) {
                                    String payname = cursor.getString(0);
                                    String paycode = cursor.getString(1);
                                    String tradetype = cursor.getString(2);
                                    String paytotal = cursor.getString(3);
                                    String num = cursor.getString(4);//支付方式的订单数量
                                    Map<String, String> payMap;
                                    //累计总额以及订单数量
                                    if (payTotalmap.containsKey(paycode)) {
                                        payMap = payTotalmap.get(paycode);
                                        String totalnum = payMap.get("totalnum");
                                        String totalpay = payMap.get("totalpay");
                                        payMap.put("totalnum", "" + floatFormat(Float.parseFloat(num) + Float.parseFloat(totalnum), 3));
                                        payMap.put("totalpay", "" + floatFormat(Float.parseFloat(paytotal) + Float.parseFloat(totalpay), 2));
                                    } else {
                                        // The first row for a paycode starts the split fields at
                                        // '0', so a paycode with only sales or only returns still
                                        // carries all four.
                                        payMap = new HashMap<>();
                                        payMap.put("paycode", paycode);
                                        payMap.put("payname", payname);
                                        payMap.put("totalnum", num);
                                        payMap.put("totalpay", paytotal);

                                        payMap.put("salenum", "0");
                                        payMap.put("saletotal", "0");
                                        payMap.put("returnnum", "0");
                                        payMap.put("returntotal", "0");
                                    }
                                    //累计明细：按消费退货分开
                                    if ("1".equals(tradetype)) {
                                        payMap.put("salenum", num);
                                        payMap.put("saletotal", paytotal);
                                    } else {
                                        payMap.put("returnnum", num);
                                        payMap.put("returntotal", paytotal);
                                    }
                                    L.i(TAG, payname + ":" + paytotal + ":" + num);
                                    payTotalmap.put(paycode, payMap);//按支付方式累加
                                }
                                // values() is a live view of the map. Gson writes it as a JSON
                                // array in HashMap order, which is unspecified, so the page cannot
                                // rely on the order of payment types.
                                Collection<Map<String, String>> values = payTotalmap.values();
                                map.put("ordertotal", values);
                                cursor.close();
                            } catch (DbException e) {
                                // A failed grouping query only drops ordertotal from the map; the
                                // remaining queries still run and the callback still carries the
                                // rest.
                                L.e(TAG, "getTotalInfo:SQL语句统计支付方式异常:" + e.getMessage());
                            }

                            try {
                                //查询非消费、退货订单的支付方式统计
                                Cursor cursor = dbManager.execQuery("select payname,paycode,tradetype, sum(paytotal),count(*) as count from PayDetailsOtherEntity where " +
                                        " saletime>='" + sqlStart + "' and cashierid=" + sqlCashierid + " and " + " saletime<='" + sqlEnd + "' and " + " shopcode=" + sqlShopcode + " and branchcode='" + sqlBranchcode + "' and ordertype != 1 and ordertype != 2 " +
                                        " group by paycode,tradetype ");
                                Map<String, Map<String, String>> payTotalmap = new HashMap<>();
                                while (cursor.moveToNext()) {
                                    String payname = cursor.getString(0);
                                    String paycode = cursor.getString(1);
                                    String tradetype = cursor.getString(2);
                                    String paytotal = cursor.getString(3);
                                    String num = cursor.getString(4);
                                    Map<String, String> payMap;
                                    //累计总额以及订单数量
                                    if (payTotalmap.containsKey(paycode)) {
                                        payMap = payTotalmap.get(paycode);
                                        String totalnum = payMap.get("totalnum");
                                        String totalpay = payMap.get("totalpay");
                                        payMap.put("totalnum", "" + floatFormat(Float.parseFloat(num) + Float.parseFloat(totalnum), 3));
                                        payMap.put("totalpay", "" + floatFormat(Float.parseFloat(paytotal) + Float.parseFloat(totalpay), 2));
                                    } else {
                                        payMap = new HashMap<>();
                                        payMap.put("paycode", paycode);
                                        payMap.put("payname", payname);
                                        payMap.put("totalnum", num);
                                        payMap.put("totalpay", paytotal);
                                        payMap.put("salenum", "0");
                                        payMap.put("saletotal", "0");
                                        payMap.put("returnnum", "0");
                                        payMap.put("returntotal", "0");
                                    }
                                    //累计明细：按消费退货分开
                                    if ("1".equals(tradetype)) {
                                        payMap.put("salenum", num);
                                        payMap.put("saletotal", paytotal);
                                    } else {
                                        payMap.put("returnnum", num);
                                        payMap.put("returntotal", paytotal);
                                    }
                                    L.i(TAG, payname + ":" + paytotal + ":" + num);
                                    payTotalmap.put(paycode, payMap);//按支付方式累加
                                }
                                Collection<Map<String, String>> values = payTotalmap.values();
                                map.put("cardtotal", values);
                                cursor.close();
                            } catch (DbException e) {
                                L.e(TAG, "getTotalInfo:SQL语句统计支付方式异常:" + e.getMessage());
                            }


                            try {
                                //查询全部支付方式统计
                                Cursor cursor = dbManager.execQuery("select payname,paycode,tradetype, sum(paytotal),count(*) as count from PayDetailsOtherEntity where " +
                                        " saletime>='" + sqlStart + "' and cashierid=" + sqlCashierid + " and " + " saletime<='" + sqlEnd + "' and " + " shopcode=" + sqlShopcode + " and branchcode='" + sqlBranchcode + "' " +
                                        " group by paycode,tradetype ");
                                Map<String, Map<String, String>> payTotalmap = new HashMap<>();
                                while (cursor.moveToNext()) {
                                    String payname = cursor.getString(0);
                                    String paycode = cursor.getString(1);
                                    String tradetype = cursor.getString(2);
                                    String paytotal = cursor.getString(3);
                                    String num = cursor.getString(4);
                                    Map<String, String> payMap;
                                    //累计总额以及订单数量
                                    if (payTotalmap.containsKey(paycode)) {
                                        payMap = payTotalmap.get(paycode);
                                        String totalnum = payMap.get("totalnum");
                                        String totalpay = payMap.get("totalpay");
                                        payMap.put("totalnum", "" + floatFormat(Float.parseFloat(num) + Float.parseFloat(totalnum), 3));
                                        payMap.put("totalpay", "" + floatFormat(Float.parseFloat(paytotal) + Float.parseFloat(totalpay), 2));
                                    } else {
                                        payMap = new HashMap<>();
                                        payMap.put("paycode", paycode);
                                        payMap.put("payname", payname);
                                        payMap.put("totalnum", num);
                                        payMap.put("totalpay", paytotal);
                                        payMap.put("salenum", "0");
                                        payMap.put("saletotal", "0");
                                        payMap.put("returnnum", "0");
                                        payMap.put("returntotal", "0");
                                    }
                                    //累计明细：按消费退货分开
                                    if ("1".equals(tradetype)) {
                                        payMap.put("salenum", num);
                                        payMap.put("saletotal", paytotal);
                                    } else {
                                        payMap.put("returnnum", num);
                                        payMap.put("returntotal", paytotal);
                                    }
                                    L.i(TAG, payname + ":" + paytotal + ":" + num);
                                    payTotalmap.put(paycode, payMap);//按支付方式累加
                                }
                                Collection<Map<String, String>> values = payTotalmap.values();
                                map.put("alltotal", values);
                                cursor.close();
                            } catch (DbException e) {
                                L.e(TAG, "getTotalInfo:SQL语句统计支付方式异常:" + e.getMessage());
                            }
                            try {
                                // skulst joins two sources by skucode. The first is lines of sale
                                // bills with ticketstatue cached or updated; the second is lines
                                // of pay/refund records. Both are limited to the same cashier,
                                // shop, branch and saletime range.
                                Map<String, Map<String, String>> mapList = new HashMap<String, Map<String, String>>();
                                Cursor cursor1 = dbManager.execQuery("select skucode,commodityname,categoryname, sum(salenums) as salenum,sum(paysubtotal) as paysubtotal from BillEntity,BillCommodityEntity where " +
                                        " BillEntity.saletime>='" + sqlStart + "' and BillEntity.cashierid=" + sqlCashierid + " and BillEntity.saletime<='" + sqlEnd + "' and(BillEntity.ticketstatue='cached' or BillEntity.ticketstatue='updated')and BillEntity.shopcode=" + sqlShopcode + " and BillEntity.branchcode='" + sqlBranchcode + "' and BillEntity.ticketcode " +
                                        "= BillCommodityEntity.ticketcode group by skucode ");
                                while (cursor1.moveToNext()) {
                                    Map<String, String> commodityMap = new HashMap<String, String>();
                                    // Columns are copied under their result names, so each map has
                                    // skucode, commodityname, categoryname, salenum and
                                    // paysubtotal, the last two from the aliases.
                                    for (int i = 0; i < cursor1.getColumnCount(); i++) {
                                        commodityMap.put(cursor1.getColumnName(i), cursor1.getString(i));
                                    }
                                    mapList.put(commodityMap.get("skucode"), commodityMap);
                                }
                                cursor1.close();

                                try {
                                    Cursor cursor2 = dbManager.execQuery("select skucode, sum(salenums) as salenum,sum(paysubtotal) as paysubtotal ,commodityname,categoryname from BillOtherEntity,BillOtherCommodityEntity where " +
                                            " BillOtherEntity.saletime>='" + sqlStart + "' and BillOtherEntity.cashierid=" + sqlCashierid + " and BillOtherEntity.saletime<='" + sqlEnd + "' and BillOtherEntity.shopcode=" + sqlShopcode + " and BillOtherEntity.branchcode='" + sqlBranchcode + "' and BillOtherEntity.ticketcode " +
                                            "= BillOtherCommodityEntity.ticketcode group by skucode ");
                                    while (cursor2.moveToNext()) {
                                        String skucode = cursor2.getString(0);
                                        float salenum = cursor2.getFloat(1);
                                        float paysubtotal = cursor2.getFloat(2);
                                        String commodityname = cursor2.getString(3);
                                        String categoryname = cursor2.getString(4);
                                        // A skucode already seen adds its quantity and amount,
                                        // rounded to 3 and 2 places. Example: a salenum of '2'
                                        // plus 1.5 from the records gives '3.5'.
                                        if (mapList.containsKey(skucode)) {
                                            Map<String, String> stringStringMap = mapList.get(skucode);
                                            if (stringStringMap.containsKey("salenum")) {
                                                stringStringMap.put("salenum", "" + floatFormat(Float.parseFloat(stringStringMap.get("salenum")) + salenum, 3));
                                            }
                                            if (stringStringMap.containsKey("paysubtotal")) {
                                                stringStringMap.put("paysubtotal", "" + floatFormat(Float.parseFloat(stringStringMap.get("paysubtotal")) + paysubtotal, 2));
                                            }
                                        } else {
                                            // A skucode found only among the records gets a map
                                            // without a skucode entry; maps from the first query
                                            // carry it.
                                            Map<String, String> stringStringMap = new HashMap<>();
                                            stringStringMap.put("salenum", "" + salenum);
                                            stringStringMap.put("paysubtotal", "" + paysubtotal);
                                            stringStringMap.put("commodityname", commodityname);
                                            stringStringMap.put("categoryname", categoryname);
                                            mapList.put(skucode, stringStringMap);
                                        }
                                    }
                                    cursor2.close();
                                } catch (DbException e) {
                                    L.e(TAG, "getTotalInfo:SQL语句统计支付方式异常:" + e.getMessage());
                                }
                                // An error in the second query still publishes the first query's
                                // maps. An error in the first skips skulst entirely.
                                map.put("skulst", mapList.values());
                            } catch (DbException e) {
                                L.e(TAG, "getTotalInfo:SQL语句统计支付方式异常:" + e.getMessage());
                            }

                            // 按支付类型名称分组查询结算信息
                            List<PayDetailsOtherEntity> payDetailsOtherEntityList = dbManager.selector(PayDetailsOtherEntity.class)
                                    .where("saletime", ">=", startDateTime).and("cashierid", "=", cashierid).and("saletime", "<=", endDateTime).and("shopcode", "=", shopcode).and("branchcode", "=", branchcode)
                                    .findAll();
                            // Groups every pay row of the period by paytypename into lists keyed
                            // by that name.
                            if (payDetailsOtherEntityList != null && payDetailsOtherEntityList.size() > 0) {
                                Iterator<PayDetailsOtherEntity> iterator = payDetailsOtherEntityList.iterator();
                                Map<String, List<PayDetailsOtherEntity>> listMap = new HashMap<>();
                                while (iterator.hasNext()) {
                                    PayDetailsOtherEntity payDetailsOtherEntity = iterator.next();
                                    if (listMap.containsKey(payDetailsOtherEntity.getPaytypename())) {
                                        List<PayDetailsOtherEntity> payDetailsOtherEntities = listMap.get(payDetailsOtherEntity.getPaytypename());
                                        payDetailsOtherEntities.add(payDetailsOtherEntity);
                                    } else {
                                        List<PayDetailsOtherEntity> payDetailsOtherEntities = new ArrayList<>();
                                        payDetailsOtherEntities.add(payDetailsOtherEntity);
                                        listMap.put(payDetailsOtherEntity.getPaytypename(), payDetailsOtherEntities);
                                    }
                                }
                                map.put("paynamelst", listMap);
                            } else {
                                // An empty period stores an explicit null rather than an empty
                                // map.
                                map.put("paynamelst", null);
                            }
                            result = GsonUtil.creatSipmleGson().toJson(map);
                        } catch (DbException e) {
                            // A DbException from any selector query, all of which sit outside the
                            // inner try blocks, ends the summary with result still empty. The
                            // callback below is posted anyway.
                            L.e(TAG, "getTotalInfo:" + e.getMessage());
                            ExceptionUtils.capture(TAG, "getTotalInfo", "指定时间区间查询", 602, e.getMessage(), "指定时间区间查询，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
                        } catch (Exception e) {
                            L.e(TAG, "getTotalInfo:" + e.getMessage());
                        }
                        //发送回调
                        L.i(TAG, "getTotalInfo查询结果：" + result);
                        final String finalResult1 = result;
                        // loadUrl has to run on the web view's thread, hence post. The JSON goes
                        // through StringConvert.getBase64Result before it is placed between single
                        // quotes in the JavaScript call.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:getTotalInfoCallBack('" + StringConvert.getBase64Result(finalResult1) + "')");
                            }
                        });
                    } else {
                        // Missing start or end time still answers the page, with an empty result.
                        L.e(TAG, "getTotalInfo:按时间区间查询单据，开始时间或结束时间为空：start:" + startDateTime + "end:" + endDateTime);
                        final String finalResult = result;
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:getTotalInfoCallBack('" + StringConvert.getBase64Result(finalResult) + "')");
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * 交接班
     */
    public ResponseEntity getTotalInfoNew(String json,Context mContext) {
        // Builds the shift report returned in data. It starts from local sums for the current
        // shift key and merges in the server summary cached under querychangedutydata. It regroups
        // a per-payment table through PayDetailsEntity. It adds cash, receipts and sku totals.
        // Each local section has its own try, so one failing query leaves the others in place.
        ResponseEntity responseEntity = new ResponseEntity();
        QueryBillEntity queryBillEntity = GsonUtil.creatSipmleGson().fromJson(json, QueryBillEntity.class);
        if (queryBillEntity != null) {
            String cashierid = queryBillEntity.getCashierid();
            // Shop and branch come from the logged-in user, not from json. json supplies the
            // cashier, used only by the sku query and the server refresh, and the request time for
            // that refresh.
            String shopcode = LoginUserManager.getInstance().getUserEntity().getShopcode();//商户编码
            String branchcode = LoginUserManager.getInstance().getUserEntity().getBranchcode();//门店编码
            String cash = "0";
            String receipts = "0";
            boolean paydetailflag = false;
            boolean skulistflag = false;

            List<TotalInfoNewEntity.SkuDetailBean> skulist = new ArrayList<>();
            List<TotalInfoNewEntity.CountdetailBean> countdetailList = new ArrayList<>();
            List<PayDetailsEntity> paydetailsList = new ArrayList<>();
            List<PayDetailsEntity> paydetailList = new ArrayList<>();
            TotalInfoNewEntity.CountdetailBean countDetailBean = new TotalInfoNewEntity.CountdetailBean();
            Map<String, Object> jsonMap = new HashMap<>();
            Float totalsum = 0f;

            // Current shift key. Rows saved by saveOneSaleBill carry it, and saveChangeDuty
            // replaces it with a fresh UUID, which starts an empty shift.
            String changedutydatauid = DBUtils.getInstance().getChangeDutyConfig("ChangeDutyConfig");
            try {
                DbManager dbManager = DBUtils.getInstance().creatDBManger();
                // PayDetailsEntity is scratch space for this report. It is cleared here, filled by
                // saveOrUpdate below and read back grouped by payname, so it only ever holds the
                // last report. A failure here ends the report as Failed.
                dbManager.delete(PayDetailsEntity.class);//每次先清空PayDetailsEntity表

                try {
                    //销售数据
                    String saleamount = "";
                    String returemount = "";
                    // IFNULL keeps an empty shift at one row of 0 values, so the parsing below
                    // succeeds. Each query appends its tradeid condition to this base.
                    String countdetailsql = "SELECT IFNULL(SUM(paytotal),0) AS paytotal,IFNULL(COUNT(ticketcode),0) AS salenum\n" +
                                            "FROM BillEntity\n" +
                                            "where BillEntity.changedutycode = '" + changedutydatauid + "' and BillEntity.orderstatus = '10' ";

                    // Every field starts at '0' so the arithmetic later works when a query finds
                    // nothing.
                    countDetailBean.setBusinessname("商品销售");
                    countDetailBean.setOrdertype("1");
                    countDetailBean.setSaleamount("0");
                    countDetailBean.setSalenum("0");
                    countDetailBean.setReturnamount("0");
                    countDetailBean.setReturnnum("0");
                    countDetailBean.setSubnum("0");
					
                    // 销售
                    Cursor execQuery = dbManager.execQuery(countdetailsql + " and BillEntity.tradeid = '1'");
                    while (execQuery.moveToNext()) {
                        // One aggregate row. The amount is formatted to 2 places, while saleamount
                        // keeps the raw text for the subtotal below.
                        saleamount = execQuery.getString(0);
                        countDetailBean.setSaleamount(String.format("%.2f", Float.parseFloat(saleamount)));//销售金额，整个交接班的商品总销售
                        countDetailBean.setSalenum(execQuery.getString(1));//销售数量
                    }
                    execQuery.close();
                    // 退货
                    execQuery = dbManager.execQuery(countdetailsql + " and BillEntity.tradeid = '2'");
                    while (execQuery.moveToNext()) {
                        returemount = execQuery.getString(0);
                        countDetailBean.setReturnamount(String.format("%.2f", Float.parseFloat(returemount)));//退货金额，整个交接班的商品总退货
                        countDetailBean.setReturnnum(execQuery.getString(1));//退货数量
                    }
                    execQuery.close();

                    // Subtotal is the plain sum of the two raw amounts, and subnum the sum of the
                    // two counts. Example: sales of '100.5' over 3 bills and returns of '20' over
                    // 1 bill give subnum '4' and subtotal '120.50'.
                    totalsum = Float.parseFloat(saleamount) + Float.parseFloat(returemount);
                    countDetailBean.setSubnum(String.valueOf(Integer.valueOf(countDetailBean.getSalenum()) + Integer.valueOf(countDetailBean.getReturnnum())));
                    countDetailBean.setSubtotal(String.format("%.2f", totalsum));
                    countDetailBean.setOrdertype("1");

                    //商品销售中包含的多币种收款详情，每个不同的收款分类(其实就是币种)是一个详情
                    //整个交接班的多币种销售数据
                    List<TotalInfoNewEntity.CountdetailBean.ChildrenPaydetailBean> childrenlist = new ArrayList<>();
                    //排重查询：多种支付方式名称
                    execQuery = dbManager.execQuery("SELECT \n" +
                                                    "paytypename,\n" +
                                                    "paytypecode\n" +
                                                    "FROM PayDetailEntity,BillEntity\n" +
                                                    " on BillEntity.ticketcode = PayDetailEntity.ticketcode where PayDetailEntity.changedutycode = '" + changedutydatauid + "' and BillEntity.orderstatus = '10' GROUP BY PayDetailEntity.paytypename");
                    while (execQuery.moveToNext()) {
                        TotalInfoNewEntity.CountdetailBean.ChildrenPaydetailBean childrenPaydetailEntity = new TotalInfoNewEntity.CountdetailBean.ChildrenPaydetailBean();
                        String paytypecode =execQuery.getString(1);
                        String paytypename =execQuery.getString(0);

                        //拿到单个币种的全部商品支付方式详情
                        List<TotalInfoNewEntity.CountdetailBean.ChildrenPaydetailBean.ListBean> cdlist = new ArrayList<>();
                        // Lists this payment type's paid rows (ispay '1') for the shift, one per
                        // ticketcode because of the GROUP BY, each marked as a sale of ordertype
                        // '1'.
                        Cursor cexecQuery = dbManager.execQuery("SELECT \n" +
                                "paytypename,\n" +
                                "paytypecode,\n" +
                                "businesscode,\n" +
                                "paytime,\n" +
                                "payamount\n" +
                                "FROM PayDetailEntity,BillEntity\n" +
                                " on BillEntity.ticketcode = PayDetailEntity.ticketcode where PayDetailEntity.changedutycode = '" + changedutydatauid + "' and PayDetailEntity.paytypename ='" + paytypename + "' and PayDetailEntity.ispay ='1' and BillEntity.orderstatus = '10' GROUP BY PayDetailEntity.ticketcode");
                        while (cexecQuery.moveToNext()) {
                            TotalInfoNewEntity.CountdetailBean.ChildrenPaydetailBean.ListBean childrenPaydetailList = new TotalInfoNewEntity.CountdetailBean.ChildrenPaydetailBean.ListBean();
                            childrenPaydetailList.setOrdertype("1");//小单
                            childrenPaydetailList.setBusinesscode(cexecQuery.getString(2));//小单编码
                            childrenPaydetailList.setPaycode(cexecQuery.getString(1));//支付方式编码
                            childrenPaydetailList.setPayname(cexecQuery.getString(0));//支付方式名字
                            childrenPaydetailList.setPaytime(cexecQuery.getString(3));//支付时间
                            childrenPaydetailList.setPaytotal(cexecQuery.getString(4));//支付金额
                            childrenPaydetailList.setTradetype("销售");

                            cdlist.add(childrenPaydetailList);
                        }
                        cexecQuery.close();

                        //单个币种的支付详情封装到单个币种实体
                        childrenPaydetailEntity.setList(cdlist);

                        String saleamount_children = "";
                        String returemount_children = "";
                        childrenPaydetailEntity.setPayname(paytypename);//支付方式名字
                        childrenPaydetailEntity.setPaycode(paytypecode);//支付方式编码

                        // Return fields start at '0' so the entry is complete even before the
                        // return query sets them.
                        childrenPaydetailEntity.setReturnnum("0");
                        childrenPaydetailEntity.setReturnamount("0");

                        //商品售卖中的单个币种收款数据，销售,求和即可
                        String countdetailchildsql = "SELECT IFNULL(SUM(payamount),0) AS subtotal,IFNULL(COUNT(id),0) AS salenum\n" +
                                "FROM PayDetailEntity,BillEntity\n" +
                                " on BillEntity.ticketcode = PayDetailEntity.ticketcode where PayDetailEntity.ispay = '1' and BillEntity.changedutycode = '" + changedutydatauid + "' and PayDetailEntity.paytypename = '" + paytypename + "'\n" +
                                " and BillEntity.orderstatus = '10'";
                        // Sums payamount of this type's paid rows for the shift; the tradeid
                        // condition splits sales ('1') from returns ('2').
                        Cursor Query = dbManager.execQuery(countdetailchildsql + " and BillEntity.tradeid = '1'");
                        while (Query.moveToNext()) {
                            saleamount_children = String.format("%.2f", Float.parseFloat(Query.getString(0)));
                            //单个币种合计
                            childrenPaydetailEntity.setSaleamount(saleamount_children);//销售金额
                            childrenPaydetailEntity.setSalenum(Query.getString(1));//销售数量
                            childrenPaydetailEntity.setOrdertype("1");//小单
                        }
                        Query.close();

                        // 退货
                        Query = dbManager.execQuery(countdetailchildsql + " and BillEntity.tradeid = '2'");
                        while (Query.moveToNext()) {
                            returemount_children = String.format("%.2f", Float.parseFloat(Query.getString(0)));
                            childrenPaydetailEntity.setReturnamount(returemount_children);//退货金额
                            childrenPaydetailEntity.setReturnnum(Query.getString(1));//退货数量
                        }
                        Query.close();

                        //单个币种统计，销售+退货=合计
                        childrenPaydetailEntity.setSubnum(String.valueOf(Integer.valueOf(childrenPaydetailEntity.getSalenum()) + Integer.valueOf(childrenPaydetailEntity.getReturnnum())));
                        childrenPaydetailEntity.setSubtotal(String.valueOf(Float.parseFloat(saleamount_children) + Float.parseFloat(returemount_children)));

                        //整个交接班的多币种收款详情，每次增加一个币种详情
                        childrenlist.add(childrenPaydetailEntity);
                    }
                    execQuery.close();
                    countDetailBean.setChildrenPaydetail(childrenlist);//整个交接班的多币种收款详情
                } catch (Exception e) {
                    //商品销售统计列表
                    jsonMap.put("countdetail", new ArrayList<>());
                    L.e(TAG, "getTotalInfoNew:SQL语句统计countdetailList异常" + e.getMessage());
                }

                //多币种统计列表，只统计收款
                try {
                    //多币种统计列表（销售）
                    //PayDetailEntity->BillEntity按照小单号关联，然后程序筛选；其实就是按小单找到了对应的PayDetailEntity，用于多币种
                    String sql = "SELECT \n" +
                            "paytypename,\n" +
                            "paytypecode,\n" +
                            "IFNULL(SUM(payamount),0) AS subtotal,\n" +
                            "IFNULL(COUNT(id),0) AS salenum\n" +
                            "FROM PayDetailEntity,BillEntity\n" +
                            " on BillEntity.ticketcode = PayDetailEntity.ticketcode where PayDetailEntity.ispay = '1' and BillEntity.changedutycode = '" + changedutydatauid + "' and BillEntity.orderstatus = '10' and BillEntity.tradeid = '1'" +
                            "GROUP BY paytypename";

                    Cursor query = dbManager.execQuery(sql);
                    while (query.moveToNext()) {
                        PayDetailsEntity payDetailsEntity = new PayDetailsEntity();

                        payDetailsEntity.setPayname(query.getString(0));//支付方式名字
                        payDetailsEntity.setPaycode(query.getString(1));//支付方式编码
                        payDetailsEntity.setOrdertype("1");//小单

                        payDetailsEntity.setSaleamount(String.valueOf(Float.parseFloat(query.getString(2))));//销售金额
                        payDetailsEntity.setSalenum(query.getString(3));//销售数量

                        payDetailsEntity.setReturnamount("0");//退货金额
                        payDetailsEntity.setReturnnum("0");//退货数量

                        payDetailsEntity.setSubtotal(String.valueOf(Float.parseFloat(query.getString(2))));
                        payDetailsEntity.setChangedutycode(changedutydatauid);//交接班代码

                        paydetailsList.add(payDetailsEntity);
                        // paydetailflag records that local sales exist. It decides below whether
                        // server rows of ordertype '1' are merged into these entries or appended
                        // as new ones.
                        paydetailflag = true;
                    }
                    query.close();
                } catch (Exception e) {
                    //多币种统计列表
                    jsonMap.put("paydetail", new ArrayList<>());
                    L.e(TAG, "getTotalInfoNew:SQL语句统计paydetail异常" + e.getMessage());
                }

                List<PayDetailsEntity> returndetailsList = new ArrayList<>();
                try {
                    //多币种统计列表（退货）
                    //PayDetailEntity->BillEntity按照小单号关联，然后程序筛选；其实就是按小单找到了对应的PayDetailEntity，用于多币种
                    String sql = "SELECT \n" +
                                 "paytypename,\n" +
                                 "paytypecode,\n" +
                                 "IFNULL(SUM(payamount),0) AS subtotal,\n" +
                                 "IFNULL(COUNT(id),0) AS salenum\n" +
                                 "FROM PayDetailEntity,BillEntity\n" +
                                 "on BillEntity.ticketcode = PayDetailEntity.ticketcode where PayDetailEntity.ispay = '1' and BillEntity.changedutycode = '" + changedutydatauid + "' and BillEntity.orderstatus = '10' and BillEntity.tradeid = '2'" +
                                 "GROUP BY paytypename";

                    // The same per-payment query for tradeid '2': each entry carries the return
                    // amount and count, with sales at '0'.
                    Cursor query = dbManager.execQuery(sql);
                    while (query.moveToNext()) {
                        PayDetailsEntity payDetailsEntity = new PayDetailsEntity();

                        payDetailsEntity.setPayname(query.getString(0));//支付方式名字
                        payDetailsEntity.setPaycode(query.getString(1));//支付方式编码
                        payDetailsEntity.setOrdertype("1");//小单

                        payDetailsEntity.setReturnamount(String.valueOf(Float.parseFloat(query.getString(2))));//退货金额
                        payDetailsEntity.setReturnnum(query.getString(3));//退货数量

                        payDetailsEntity.setSaleamount("0");//销售金额
                        payDetailsEntity.setSalenum("0");//销售数量

                        payDetailsEntity.setSubtotal(String.valueOf(Float.parseFloat(query.getString(2))));
                        payDetailsEntity.setChangedutycode(changedutydatauid);//交接班代码

                        returndetailsList.add(payDetailsEntity);
                    }
                    query.close();
                } catch (Exception e) {
                    //多币种统计列表
                    jsonMap.put("paydetail", new ArrayList<>());
                    L.e(TAG, "getTotalInfoNew:SQL语句统计paydetail异常" + e.getMessage());
                }

                // 合并销售+退货即是paydetailsList
                ListProcessUtils.union(paydetailsList, returndetailsList);

                //商品统计列表
                try {
                    // 收银员编号来自请求，单引号转义后再拼入SQL
                    String sql = "SELECT \n" +
                            "skucode,\n" +
                            "IFNULL(SUM(salenums),0) AS salenums,\n" +
                            "IFNULL(SUM(paysubtotal),0) AS paysubtotal,\n" +
                            "commodityname,\n" +
                            "categoryname,\n" +
                            "specvalue01,\n" +
                            "specvalue02,\n" +
                            "specvalue03\n" +
                            "FROM BillEntity,BillCommodityEntity\n" +
                            "where BillEntity.cashierid = '" + String.valueOf(cashierid).replace("'", "''") + "' and BillEntity.shopcode = '" + shopcode + "' and BillEntity.branchcode = '" + branchcode + "' and BillEntity.orderstatus = '10' and BillEntity.changedutycode = '" + changedutydatauid + "'" +
                            " and BillEntity.ticketcode = BillCommodityEntity.ticketcode GROUP BY skucode";

                    // Groups this shift's bill lines by skucode for the requested cashier and the
                    // logged-in shop and branch, limited to orderstatus '10'.
                    Cursor query = dbManager.execQuery(sql);
                    while (query.moveToNext()) {
                        TotalInfoNewEntity.SkuDetailBean skuListEntity = new TotalInfoNewEntity.SkuDetailBean();

                        skuListEntity.setSkucode(query.getString(0));//商品编号
                        // Quantity is shown as an absolute value, so a net -2 shows as '2.0',
                        // while paysubtotal keeps its sign.
                        skuListEntity.setSalenum(String.valueOf(Math.abs(Float.parseFloat(query.getString(1)))));//销售数量
                        skuListEntity.setPaysubtotal(String.format("%.2f", Float.parseFloat(query.getString(2))));//销售/退货金额
                        skuListEntity.setCommodityname(query.getString(3));//商品名称
                        skuListEntity.setCategoryname(query.getString(4));//分类名称
                        skuListEntity.setSpecvalue01(query.getString(5));//规格属性值01
                        skuListEntity.setSpecvalue02(query.getString(6));//规格属性值02
                        skuListEntity.setSpecvalue03(query.getString(7));//规格属性值03

                        skulist.add(skuListEntity);
                        // skulistflag records that local sku rows exist; it decides whether server
                        // sku rows are merged or appended.
                        skulistflag = true;
                    }
                    query.close();
                } catch (DbException e) {
                    //商品统计列表
                    jsonMap.put("skulst", new HashMap<String, Object>());
                    L.e(TAG, "getTotalInfoNew:SQL语句统计skulst异常:" + e.getMessage());
                }

				//获取币种关联列表，用于合并收款的数据
                List<PayTypeEntity> paytypecodemaplist = dbManager.selector(PayTypeEntity.class).findAll();
                // findAll gives null while the table has never been written; no mapping then.
                if (paytypecodemaplist == null) {
                    paytypecodemaplist = new ArrayList<>();
                }

                //获取收银沟通后支付输入错误上报POS数据分类
                String payTypePos = DBUtils.getInstance().getDataToCaches("payTypePos");

                Type typepos = new TypeToken<Collection<PayTypePosEntity>>() {
                }.getType();


                // 检查是不是最后一笔门店交出班
                if ("1".equals(NetWorkStatus.Instance.getLineStatus())) {
                    try {
                        List<DutyRecordEntity> dutyRecordEntityList = dbManager.selector(DutyRecordEntity.class).findAll();
                        //回调结果
                        MethodResultListener methodResultListener = new MethodResultListener() {
                            @Override
                            public void result(ResponseEntity responseEntity) {

                            }
                        };

                        // With no duty record stored yet there is no last shift to check, and
                        // nothing is queried.
                        if (dutyRecordEntityList != null && dutyRecordEntityList.size() > 0) {
                            // Last element as findAll returns them; the selector sets no order.
                            DutyRecordEntity dutyRecordEntity = dutyRecordEntityList.get(dutyRecordEntityList.size() - 1);

                            // For a record of the logged-in shop and branch, the query uses the
                            // current cashier and request time; otherwise it uses the record's own
                            // shop, branch and user.
                            if (dutyRecordEntity.getShopcode().equals(LoginUserManager.getInstance().getUserEntity().getShopcode())
                                    && dutyRecordEntity.getBranchcode().equals(LoginUserManager.getInstance().getUserEntity().getBranchcode())) {
                                uploadDutyData(responseEntity,mContext,methodResultListener, LoginUserManager.getInstance().getUserEntity().getShopcode(), LoginUserManager.getInstance().getUserEntity().getBranchcode(), queryBillEntity.getCashierid(),queryBillEntity.getRequesttime());
                            } else {
                                //交接班时间传空值上报数据
                                uploadDutyData(responseEntity,mContext,methodResultListener, dutyRecordEntity.getShopcode(), dutyRecordEntity.getBranchcode(), dutyRecordEntity.getUserid(), "");
                            }
                        }

                    } catch (DbException e) {
                        L.e(TAG, "getLastDutyRecord:" + e.getMessage());
                    }
                }

                String querychangedutydata = DBUtils.getInstance().getDataToCaches("querychangedutydata");
                if (querychangedutydata != null) {
                    // With no cached summary the merge is skipped and the report is local only. A
                    // cached value without countdetail, paydetail or skulist throws into the outer
                    // catch, and the report is then Failed.
                    TotalInfoNewEntity totalInfoNewEntity = GsonUtil.creatSipmleGson().fromJson(querychangedutydata, TotalInfoNewEntity.class);
                    List<TotalInfoNewEntity.CountdetailBean> countDetail = totalInfoNewEntity.getCountdetail();
                    List<TotalInfoNewEntity.PaydetailBean> payDetail = totalInfoNewEntity.getPaydetail();
                    List<TotalInfoNewEntity.SkuDetailBean> skuDetail = totalInfoNewEntity.getSkulist();
                    // Server rows with an ordertype other than '1' are copied as their own
                    // entries, money reformatted to 2 places. The '1' row is folded into
                    // countDetailBean.
                    for (int i = 0; i < countDetail.size(); i++) {
                        if (!"1".equals(countDetail.get(i).getOrdertype())) {
                            TotalInfoNewEntity.CountdetailBean countdetail = new TotalInfoNewEntity.CountdetailBean();
                            countdetail.setBusinessname(countDetail.get(i).getBusinessname());
                            countdetail.setOrdertype(countDetail.get(i).getOrdertype());
                            countdetail.setSaleamount(String.format("%.2f", Float.parseFloat(countDetail.get(i).getSaleamount())));
                            countdetail.setSalenum(countDetail.get(i).getSalenum());
                            countdetail.setSubtotal(String.format("%.2f", Float.parseFloat(countDetail.get(i).getSubtotal())));
                            countdetail.setReturnamount(String.format("%.2f", Float.parseFloat(countDetail.get(i).getReturnamount())));
                            countdetail.setReturnnum(countDetail.get(i).getReturnnum());
                            countdetail.setChildrenPaydetail(countDetail.get(i).getChildrenPaydetail());
                            countdetail.setOrdertype(countDetail.get(i).getOrdertype());

                            countdetailList.add(countdetail);
                        } else {
                            // Example: a local saleamount of '100.00' with 3 sales, plus a server
                            // '50' with 2, gives '150.00' and '5'. subnum and subtotal are then
                            // recomputed from the merged fields.
                            countDetailBean.setBusinessname("商品销售");
                            countDetailBean.setSaleamount(String.format("%.2f", Float.parseFloat(countDetail.get(i).getSaleamount()) + Float.parseFloat(countDetailBean.getSaleamount())));//销售金额
                            countDetailBean.setSalenum(String.valueOf(Integer.parseInt(countDetail.get(i).getSalenum()) + Integer.parseInt(countDetailBean.getSalenum())));//销售数量
                            countDetailBean.setReturnamount(String.format("%.2f", Float.parseFloat(countDetail.get(i).getReturnamount()) + Float.parseFloat(countDetailBean.getReturnamount())));//退货金额
                            countDetailBean.setReturnnum(String.valueOf(Integer.parseInt(countDetail.get(i).getReturnnum()) + Integer.parseInt(countDetailBean.getReturnnum())));//退货数量
                            countDetailBean.setSubnum(String.valueOf(Integer.parseInt(countDetailBean.getReturnnum()) + Integer.parseInt(countDetailBean.getSalenum())));
                            countDetailBean.setSubtotal(String.format("%.2f", Float.valueOf(countDetailBean.getReturnamount()) + Float.valueOf(countDetailBean.getSaleamount())));
                            countDetailBean.setOrdertype("1");
                            // Each local child is matched with each server child through the
                            // mapping table. When the local query failed and left no children, the
                            // server's children are used unchanged.
                            List<TotalInfoNewEntity.CountdetailBean.ChildrenPaydetailBean> childrenPaydetail = countDetailBean.getChildrenPaydetail();
                            if (childrenPaydetail != null) {
                                for (int j = 0; j < childrenPaydetail.size(); j++) {
                                    String paycode = childrenPaydetail.get(j).getPaycode();
                                    for (int k = 0; k < countDetail.get(i).getChildrenPaydetail().size(); k++) {
                                        for (int m = 0; m < paytypecodemaplist.size(); m++) {
                                            // The local paycode, as read before any cached child,
                                            // is replaced by the mapped suppaytypecode before it is
                                            // compared with each cached child's paycode. Returns
                                            // and list entries are merged only when the translated
                                            // codes are equal.
                                            if (paycode.equals(paytypecodemaplist.get(m).getPaytypecode())) {
                                                childrenPaydetail.get(j).setPaycode(paytypecodemaplist.get(m).getSuppaytypecode());
                                                if (childrenPaydetail.get(j).getPaycode().equals(countDetail.get(i).getChildrenPaydetail().get(k).getPaycode())) {
                                                    childrenPaydetail.get(j).setReturnamount(String.format("%.2f", Float.valueOf(childrenPaydetail.get(j).getReturnamount()) + Float.valueOf(countDetail.get(i).getChildrenPaydetail().get(k).getReturnamount())));
                                                    childrenPaydetail.get(j).setReturnnum(String.valueOf(Integer.parseInt(childrenPaydetail.get(j).getReturnnum()) + Integer.parseInt(countDetail.get(i).getChildrenPaydetail().get(k).getReturnnum())));
                                                    childrenPaydetail.get(j).getList().addAll(countDetail.get(i).getChildrenPaydetail().get(k).getList());
                                                }
                                            }
                                        }
                                    }
                                    // Recomputed for each local child after all matching, from its
                                    // own salenum and a returnnum that may now include server
                                    // returns.
                                    childrenPaydetail.get(j).setSubnum(String.valueOf(Integer.parseInt(childrenPaydetail.get(j).getSalenum()) + Integer.parseInt(childrenPaydetail.get(j).getReturnnum())));
                                    childrenPaydetail.get(j).setSubtotal(String.format("%.2f", Float.valueOf(childrenPaydetail.get(j).getSaleamount()) + Float.valueOf(childrenPaydetail.get(j).getReturnamount())));
                                }
                            } else {
                                countDetailBean.setChildrenPaydetail(countDetail.get(i).getChildrenPaydetail());
                            }
                        }
                    }
                    // Local payment codes and names are translated to the server's through the
                    // mapping. Code and name are checked separately, so a row can have one
                    // replaced and not the other.
                    for (int i = 0; i < paydetailsList.size(); i++) {
                        for (int j = 0; j < paytypecodemaplist.size(); j++) {
                            if (paydetailsList.get(i).getPaycode().equals(paytypecodemaplist.get(j).getPaytypecode())){
                                paydetailsList.get(i).setPaycode(paytypecodemaplist.get(j).getSuppaytypecode());
                            }
                            if (paydetailsList.get(i).getPayname().equals(paytypecodemaplist.get(j).getPaytypename())){
                                paydetailsList.get(i).setPayname(paytypecodemaplist.get(j).getSuppaytypename());
                            }
                        }
                    }
                    // When local sales exist, server rows of ordertype '1' add only their return
                    // amount, count and subtotal into the local entry with the same translated
                    // paycode. Otherwise they, like all other ordertypes, are appended as new
                    // entries.
                    for (int i = 0; i < payDetail.size(); i++) {
                        if ("1".equals(payDetail.get(i).getOrdertype())) {
                            if (paydetailflag) {
                                for (int j = 0; j < paydetailsList.size(); j++) {
                                    if ("1".equals(paydetailsList.get(j).getOrdertype()) && paydetailsList.get(j).getPaycode().equals(payDetail.get(i).getPaycode())) {
                                        paydetailsList.get(j).setReturnamount(String.format("%.2f", Float.parseFloat(paydetailsList.get(j).getReturnamount()) + Float.parseFloat(payDetail.get(i).getReturnamount())));
                                        // returnnum is summed as a float, so '0' plus '2' becomes
                                        // '2.0'.
                                        paydetailsList.get(j).setReturnnum(String.valueOf(Float.parseFloat(paydetailsList.get(j).getReturnnum()) + Float.parseFloat(payDetail.get(i).getReturnnum())));
                                        paydetailsList.get(j).setSubtotal(String.format("%.2f", Float.parseFloat(paydetailsList.get(j).getSubtotal()) + Float.parseFloat(payDetail.get(i).getReturnamount())));
                                    }
                                }
                            } else {
                                PayDetailsEntity payDetailsEntity = new PayDetailsEntity();

                                payDetailsEntity.setPayname(payDetail.get(i).getPayname());//支付方式名字
                                payDetailsEntity.setPaycode(payDetail.get(i).getPaycode());//支付方式编码
                                payDetailsEntity.setOrdertype(payDetail.get(i).getOrdertype());

                                payDetailsEntity.setSaleamount(payDetail.get(i).getSaleamount());//销售金额
                                payDetailsEntity.setSalenum(payDetail.get(i).getSalenum());//销售数量

                                payDetailsEntity.setReturnamount(String.format("%.2f", Float.parseFloat(payDetail.get(i).getReturnamount())));//退货金额
                                payDetailsEntity.setReturnnum(payDetail.get(i).getReturnnum());//退货数量

                                payDetailsEntity.setSubtotal(payDetail.get(i).getSubtotal());//对应币种合计
                                payDetailsEntity.setChangedutycode(changedutydatauid);//交接班代码

                                paydetailsList.add(payDetailsEntity);
                            }

                        } else {
                            PayDetailsEntity payDetailsEntity = new PayDetailsEntity();

                            payDetailsEntity.setPayname(payDetail.get(i).getPayname());//支付方式名字
                            payDetailsEntity.setPaycode(payDetail.get(i).getPaycode());//支付方式编码
                            payDetailsEntity.setOrdertype(payDetail.get(i).getOrdertype());

                            payDetailsEntity.setSaleamount(payDetail.get(i).getSaleamount());//销售金额
                            payDetailsEntity.setSalenum(payDetail.get(i).getSalenum());//销售数量

                            payDetailsEntity.setReturnamount(String.format("%.2f", Float.parseFloat(payDetail.get(i).getReturnamount())));//退货金额
                            payDetailsEntity.setReturnnum(payDetail.get(i).getReturnnum());//退货数量

                            payDetailsEntity.setSubtotal(payDetail.get(i).getSubtotal());//对应币种合计
                            payDetailsEntity.setChangedutycode(changedutydatauid);//交接班代码

                            paydetailsList.add(payDetailsEntity);
                        }
                    }
                    // When local sku rows exist, a server sku row adds into the local row with the
                    // same skucode, with the quantity floored to an integer and the amount kept to
                    // 2 places. Server skus with no local match are not added. Example: '2.0' plus
                    // '1.5' floors to '3'. Without local rows the server list is used whole.
                    if (skulistflag) {
                        for (int i = 0; i < skuDetail.size(); i++) {
                            for (int j = 0; j < skulist.size(); j++) {
                                if (skuDetail.get(i).getSkucode().equals(skulist.get(j).getSkucode())) {
                                    skulist.get(j).setSalenum(String.valueOf((int) Math.floor(Float.valueOf(skulist.get(j).getSalenum()) + Float.valueOf(skuDetail.get(i).getSalenum()))));
                                    skulist.get(j).setPaysubtotal(String.format("%.2f", Float.valueOf(skulist.get(j).getPaysubtotal()) + Float.valueOf(skuDetail.get(i).getPaysubtotal())));

                                }
                            }
                        }
                    } else {
                        skulist.addAll(skuDetail);
                    }
                }
                // Skipped when payTypePos is not cached. Otherwise each entry takes realincome
                // from the entry with a matching paytypecode, and paycodes '95100' and '95400' are
                // set to '1' whatever the cache says.
                if (payTypePos != null) {
                    List<PayTypePosEntity> paytypepos = GsonUtil.creatSipmleGson().fromJson(payTypePos, typepos);
                    for (int i = 0; i < paydetailsList.size(); i++) {
                        for (int j = 0; j < paytypepos.size(); j++) {
                            if (paydetailsList.get(i).getPaycode().equals(paytypepos.get(j).getPaytypecode())) {
                                paydetailsList.get(i).setRealincome(paytypepos.get(j).getRealincome());
                            }
                        }

                        if ((paydetailsList.get(i).getPaycode().equals("95100") || paydetailsList.get(i).getPaycode().equals("95400"))) {
                            paydetailsList.get(i).setRealincome("1");
                        }
                    }
                }
                //多币种统计列表
                dbManager.saveOrUpdate(paydetailsList);

                // Reads back this shift's scratch rows, summed per payname, into the list the page
                // receives as paydetail.
                try {
                    //多币种统计列表
                    String sql = "SELECT \n" +
                            "payname,\n" +
                            "paycode,\n" +
                            "IFNULL(SUM(saleamount),0) AS saleamount,\n" +
                            "IFNULL(SUM(salenum),0) AS salenum,\n" +
                            "IFNULL(SUM(returnamount),0) AS returnamount,\n" +
                            "IFNULL(SUM(returnnum),0) AS returnnum,\n" +
                            "realincome\n" +
                            "FROM PayDetailsEntity\n" +
                            "where changedutycode = '" + changedutydatauid + "'" +
                            "GROUP BY payname";


                    Cursor query = dbManager.execQuery(sql);
                    while (query.moveToNext()) {
                        PayDetailsEntity payDetailsEntity = new PayDetailsEntity();

                        // The real* fields default to zero and are filled only for payment types
                        // whose realincome is '1'.
                        payDetailsEntity.setRealsaleamount("0.00");//销售金额
                        payDetailsEntity.setRealsalenum("0");//销售数量
                        payDetailsEntity.setRealreturnamount("0.00");//退货金额
                        payDetailsEntity.setReturnnum("0");//退货数量
                        payDetailsEntity.setRealsubtotal("0.00");//收款合计


                        payDetailsEntity.setPayname(query.getString(0));//支付方式名字
                        payDetailsEntity.setSaleamount(String.format("%.2f", Float.parseFloat(query.getString(2))));//销售金额
                        payDetailsEntity.setSalenum(query.getString(3));//销售数量

                        payDetailsEntity.setReturnamount(String.format("%.2f", Float.parseFloat(query.getString(4))));//退货金额
                        payDetailsEntity.setReturnnum(query.getString(5));//退货数量

                        payDetailsEntity.setSubtotal(String.format("%.2f", Float.parseFloat(query.getString(2)) + Float.parseFloat(query.getString(4))));

                        payDetailsEntity.setSubnum(String.valueOf(Integer.valueOf(query.getString(3)) + Integer.valueOf(query.getString(5))));
                        payDetailsEntity.setRealincome(query.getString(6));
                        // cash is matched by the payname text '现金支付', not by code, and is that
                        // row's sale plus return amount. Example: 200 and 10 give '210.00'.
                        if ("现金支付".equals(query.getString(0))) {
                            cash = String.format("%.2f", Float.parseFloat(query.getString(2)) + Float.parseFloat(query.getString(4)));
                        }
                        if ("1".equals(query.getString(6))) {
                            payDetailsEntity.setRealsaleamount(String.format("%.2f", Float.parseFloat(query.getString(2))));//销售金额
                            payDetailsEntity.setRealsalenum(query.getString(3));//销售数量

                            payDetailsEntity.setRealreturnamount(String.format("%.2f", Float.parseFloat(query.getString(4))));//退货金额
                            payDetailsEntity.setReturnnum(query.getString(5));//退货数量

                            payDetailsEntity.setRealsubtotal(String.format("%.2f", Float.parseFloat(query.getString(2)) + Float.parseFloat(query.getString(4))));

                        }

                        paydetailList.add(payDetailsEntity);
                    }
                    query.close();
                } catch (Exception e) {
                    //多币种统计列表
                    jsonMap.put("paydetail", new ArrayList<>());
                    L.e(TAG, "getTotalInfoNew:SQL语句统计paydetail异常" + e.getMessage());
                }

                // receipts sums the subtotals of rows with realincome '1'. Example: '210.00' and
                // '35.50' give '245.50'.
                for (int i = 0; i < paydetailList.size(); i++) {
                    if ("1".equals(paydetailList.get(i).getRealincome())) {
                        receipts = String.format("%.2f", Float.parseFloat(receipts) + Float.parseFloat(paydetailList.get(i).getSubtotal()));
                    }
                }
                // The goods-sale row always goes last, after any other business rows copied from
                // the server.
                countdetailList.add(countDetailBean);
                jsonMap.put("cash", cash);//现金支付
                jsonMap.put("receipts", receipts);//实收
                jsonMap.put("countdetail", countdetailList);
                jsonMap.put("paydetail", paydetailList);
                jsonMap.put("skulst", skulist);
                responseEntity.setCode(ResponseCode.SUCCESS);
            }catch (Exception e) {
                // Any other failure, such as the delete, the final saveOrUpdate or reading the
                // cache, marks the report Failed. data still carries whatever jsonMap holds at
                // that point.
                L.i(TAG, "getTotalInfoNew:交接班汇总数据库查询异常" + e.getMessage());
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("getTotalInfoNew:交接班汇总数据库查询异常"+e.getMessage());
            }
            // With json that parses to null, nothing is set and the response goes back with no
            // code.
            responseEntity.setData(jsonMap);
        }
        return responseEntity;
    }

    //交接班数据上传接口
    public void changeDutyDataCallBack(String params, Context mContext, MethodResultListener listener) {
        L.i(TAG, "changeDutyDataCallBack:" + params);
        ResponseEntity responseEntity = new ResponseEntity();
        QueryBillEntity queryBillEntity = GsonUtil.creatSipmleGson().fromJson(params, QueryBillEntity.class);
        // Shop and branch come from the logged-in user, cashier and request time from params.
        // uploadDutyData reports through listener.
        uploadDutyData(responseEntity, mContext, listener, LoginUserManager.getInstance().getUserEntity().getShopcode(), LoginUserManager.getInstance().getUserEntity().getBranchcode(), queryBillEntity.getCashierid(), queryBillEntity.getRequesttime());
    }

    //上传交接班数据
    public void uploadDutyData(final ResponseEntity responseEntity, final Context mContext, final MethodResultListener listener, String shopCode, String branchCode, String cashierId, String requesttime) {

        // Query parameters for the server's shift summary. The current shift key from DBUtils goes
        // with every request, and changedutyshopcode is always the same as shopcode.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("shopcode", shopCode);
        params.put("branchcode", branchCode);
        params.put("cashierid", cashierId);
        params.put("requesttime", requesttime);
        params.put("access_code", LoginUserManager.getInstance().getUserEntity().getAccess_code());
        params.put("changedutycode", DBUtils.getInstance().getChangeDutyConfig("ChangeDutyConfig"));
        params.put("changedutyshopcode", shopCode);
        // The result comes back only through these callbacks. They set the code on the caller's
        // responseEntity and then call listener, so listener must not be null.
        HttpHelperCustom.getInstance(mContext).query_Map_Sync(HttpMethod.GET, ServerConstants.getInstance().getQueryChangedutyData(), null, params, new HttpCallbackCustom() {
            @Override
            public void onSuccess(String result) {
                L.i(TAG, "查询交接班数据的result：" + result);
                // The raw reply is cached for getTotalInfoNew to merge; saveChangeDuty deletes it
                // when a shift ends.
                DBUtils.getInstance().setDataToCache("querychangedutydata", result);
                responseEntity.setCode(ResponseCode.SUCCESS);
                listener.result(responseEntity);
            }

            @Override
            public void onFailed(String ex) {
                L.i(TAG, "查询交接班数据异常：" + ex);
                // On failure the cache keeps whatever it held before, so the next report merges
                // the older summary.
                responseEntity.setCode(ResponseCode.Failed);
                listener.result(responseEntity);
            }
        });

    }



    //获取所有目前状态的单据(异步)
    public void getAllSaleBill(final String state, final String target) {
        L.i(TAG, "getAllSaleBill( " + state + "," + target + " )");
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // '[]' is what the page receives when the lookup fails and returns null.
                String allbills = "[]";
                List<BillEntity> billEntityList = getAllSaleBill(state);
                if (null != billEntityList) {
                    allbills = GsonUtil.creatSipmleGson().toJson(billEntityList);
                }
                final String finalAllbills = allbills;
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        L.i(TAG, state + "\t" + finalAllbills);
                        // target is passed back unchanged as the first argument, so the page can
                        // tell which request this answers; the bills come second.
                        mWebView.loadUrl("javascript:getAllSaleBillCallBack('" + target + "','" + StringConvert.getBase64Result(finalAllbills) + "')");
                    }
                });
            }
        });
    }

    //获取WEB发起的查询数据(异步)
    public void getAllSaleBillByParams(final String params) {
        L.i(TAG, "getAllSaleBillByParams( " + params + " )");
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Sent empty when params parse to null, a time is missing or any step throws, so
                // the callback always runs.
                BillAndCountEntity billAndCountEntity = new BillAndCountEntity();
                try {
                    QueryBillEntity queryBillEntity = GsonUtil.creatSipmleGson().fromJson(params, QueryBillEntity.class);
                    if (null != queryBillEntity) {
                        String start = queryBillEntity.getStarttime();
                        String end = queryBillEntity.getEndtime();
                        if (StringUtil.isEmpty(start) || StringUtil.isEmpty(end)) {
                            L.e(TAG, "按时间区间查询单据，开始时间或结束时间为空：start:" + start + "end:" + end);
                        } else {
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
                            String shopCode = userEntity.getShopcode();
                            String branchCode = userEntity.getBranchcode();
                            // Both ends are parsed into milliseconds because the range is applied
                            // to insertTime, not to the saletime text.
                            Date startDate = df.parse(start);
                            Date endDate = df.parse(end);
                            long startCilis = startDate.getTime();//开始时间转换毫秒值
                            long endCilis = endDate.getTime();//结束时间转换毫秒值
                            DbManager dbManger = DBUtils.getInstance().creatDBManger();
                            // count applies the same filters without paging, so it gives the full
                            // number of matches. The ticketcode filter matches anywhere in the
                            // code through %…%.
                            long count = dbManger.selector(BillEntity.class).where("shopcode", "=", shopCode).and(WhereBuilder.b("ticketstatue", "=", "cached").or("ticketstatue", "=", "updated")).and("branchcode", "=", branchCode).and("ticketcode", "like", "%" + queryBillEntity.getTicketcode() + "%").and("cashierid", "=", queryBillEntity.getCashierid()).and("insertTime", ">=", startCilis).and("insertTime", "<=", endCilis).count();
                            // pageindex is zero-based here: pageindex 2 with pagesize 10 gives
                            // offset 20, which is rows 21 to 30.
                            List<BillEntity> billEntityList = dbManger.selector(BillEntity.class).where("shopcode", "=", shopCode).and(WhereBuilder.b("ticketstatue", "=", "cached").or("ticketstatue", "=", "updated")).and("branchcode", "=", branchCode).and("ticketcode", "like", "%" + queryBillEntity.getTicketcode() + "%").and("cashierid", "=", queryBillEntity.getCashierid()).and("insertTime", ">=", startCilis).and("insertTime", "<=", endCilis).offset(queryBillEntity.getPageindex() * queryBillEntity.getPagesize()).limit(queryBillEntity.getPagesize()).findAll();
                            if (billEntityList != null) {
                                L.d(TAG, "获取对应状态的单据信息billEntities: " + billEntityList.toString());
                                // Each bill on the page gets its lines, payments and discounts,
                                // with empty lists instead of null.
                                for (int i = 0; i < billEntityList.size(); i++) {
                                    List<BillCommodityEntity> billCommodityEntities = dbManger.selector(BillCommodityEntity.class).where("ticketcode", "=", billEntityList.get(i).getTicketcode()).findAll();
                                    List<PayDetailEntity> payDetailEntities = dbManger.selector(PayDetailEntity.class).where("ticketcode", "=", billEntityList.get(i).getTicketcode()).findAll();
                                    List<DisCountDetailEntity> disCountDetailEntities = dbManger.selector(DisCountDetailEntity.class).where("ticketcode", "=", billEntityList.get(i).getTicketcode()).findAll();
                                    if (billCommodityEntities == null) {
                                        billCommodityEntities = new ArrayList<BillCommodityEntity>();
                                    }
                                    if (disCountDetailEntities == null) {
                                        disCountDetailEntities = new ArrayList<DisCountDetailEntity>();
                                    }
                                    if (payDetailEntities == null) {
                                        payDetailEntities = new ArrayList<PayDetailEntity>();
                                    }
                                    billEntityList.get(i).setCommoditys(billCommodityEntities);
                                    billEntityList.get(i).setPaydetails(payDetailEntities);
                                    billEntityList.get(i).setDiscountdetails(disCountDetailEntities);
                                }
                                billAndCountEntity.setCount(count);
                                billAndCountEntity.setBillEntityList(billEntityList);
                            }
                        }
                    }
                } catch (DbException dbe) {
                    L.e(TAG, "getAllSaleBillByParams接口DbException：" + dbe.getMessage());
                    ExceptionUtils.capture(TAG, "getAllSaleBillByParams", "获取对应状态的单据信息", 602, dbe.getMessage(), "获取对应状态的单据信息，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
                } catch (Exception e) {
                    L.e(TAG, "getAllSaleBillByParams接口Exception：" + e.getMessage());
                }
                final String finalAllbills = GsonUtil.creatSipmleGson().toJson(billAndCountEntity);
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        L.i(TAG, "javascript:getAllSaleBillByParamsCallBack('" + StringConvert.getBase64Result(finalAllbills) + "')");
                        mWebView.loadUrl("javascript:getAllSaleBillByParamsCallBack('" + StringConvert.getBase64Result(finalAllbills) + "')");
                    }
                });
            }
        });
    }

    //获取指定时间区间内的总单信息
    public void getSelectTimeSaleBill(final String params) {
        L.i(TAG, "getSelectTimeSaleBill( " + params + " )");
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Stays empty unless all queries succeed.
                String totalbills = "";
                QueryBillEntity queryBillEntity = GsonUtil.creatSipmleGson().fromJson(params, QueryBillEntity.class);
                if (null != queryBillEntity) {
                    String start = queryBillEntity.getStarttime();
                    String end = queryBillEntity.getEndtime();
                    String cashierid = queryBillEntity.getCashierid();
                    String shopcode = queryBillEntity.getShopcode();
                    String branchcode = queryBillEntity.getBranchcode();
                    if (StringUtil.isEmpty(start) || StringUtil.isEmpty(end)) {
                        L.e(TAG, "getSelectTimeSaleBill:按时间区间查询单据，开始时间或结束时间为空：start:" + start + "end:" + end);
                        final String finalTotalbills = totalbills;
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                // This early reply passes the empty string as it is, without
                                // StringConvert.getBase64Result, unlike the reply further below.
                                mWebView.loadUrl("javascript:getSelectTimeSaleBillCallBack('" + finalTotalbills + "')");
                            }
                        });
                    } else {
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        TotalBillVM totalBillVM = new TotalBillVM();
                        try {
                            Date startDate = df.parse(start);
                            Date endDate = df.parse(end);
                            long startCilis = startDate.getTime();//开始时间转换毫秒值
                            long endCilis = endDate.getTime();//结束时间转换毫秒值
                            DbManager dbManger = DBUtils.getInstance().creatDBManger();
                            if (startDate != null && endDate != null) {//统计总金额和总单量
                                // Total amount and number of cached or updated bills in the
                                // insertTime range for the cashier, shop and branch, all three
                                // taken from params.
                                DbModel totalDM = dbManger.selector(BillEntity.class).select("sum(paytotal) as totalpay").where("insertTime", ">=", startCilis).and("cashierid", "=", cashierid).and("insertTime", "<=", endCilis).and(WhereBuilder.b("ticketstatue", "=", "cached").or("ticketstatue", "=", "updated")).and("shopcode", "=", shopcode).and("branchcode", "=", branchcode).findFirst();
                                totalBillVM.setTotalpay(totalDM.getString("totalpay"));
                                long totalLong = dbManger.selector(BillEntity.class).where("insertTime", ">=", startCilis).and("cashierid", "=", cashierid).and("insertTime", "<=", endCilis).and(WhereBuilder.b("ticketstatue", "=", "cached").or("ticketstatue", "=", "updated")).and("shopcode", "=", shopcode).and("branchcode", "=", branchcode).count();
                                totalBillVM.setTotalnum(totalLong);
                                List<TotalBillVM.PayTypeEntity> paytypes = new ArrayList<>();//按支付方式统计的集合
                                try {
                                    // 查询条件的值来自页面参数，按绑定参数传入
                                    SqlInfo sqlInfo = new SqlInfo("select payname, sum(payamount)," +
                                            "count(PayDetailEntity.id) as count from BillEntity, " +
                                            "PayDetailEntity where BillEntity.insertTime>=" + startCilis + " and BillEntity.cashierid=?" + " and BillEntity.insertTime<=" + endCilis + " and(BillEntity.ticketstatue='cached' or BillEntity.ticketstatue='updated')" +
                                            "and BillEntity.shopcode=?" + " and BillEntity.branchcode=?" + " and BillEntity.ticketcode = PayDetailEntity.ticketcode group by payname ");
                                    // Bind values are added in the order of the ? marks: cashier,
                                    // shop, branch. String.valueOf makes a null into the text
                                    // 'null'. The two times are longs written straight into the
                                    // SQL.
                                    sqlInfo.addBindArg(new KeyValue("cashierid", String.valueOf(cashierid)));
                                    sqlInfo.addBindArg(new KeyValue("shopcode", String.valueOf(shopcode)));
                                    sqlInfo.addBindArg(new KeyValue("branchcode", String.valueOf(branchcode)));
                                    Cursor cursor = dbManger.execQuery(sqlInfo);
                                    // One row per payname, with the summed payamount and the
                                    // number of payment rows.
                                    while (cursor.moveToNext()) {
                                        String payname = cursor.getString(0);
                                        String paytotal = cursor.getString(1);
                                        String num = cursor.getString(2);
                                        L.i(TAG, payname + ":" + paytotal + ":" + num);
                                        TotalBillVM.PayTypeEntity payTypeEntity = new TotalBillVM.PayTypeEntity();
                                        payTypeEntity.setPayname(payname);
                                        payTypeEntity.setTotalpay(paytotal);
                                        payTypeEntity.setTotalnum(num);
                                        paytypes.add(payTypeEntity);
                                    }
                                    cursor.close();
                                } catch (DbException dbe) {
                                    L.e(TAG, "getSelectTimeSaleBill:SQL语句统计支付方式异常:" + dbe.getMessage());
                                }
                                totalBillVM.setPaytypes(paytypes);
                                totalbills = GsonUtil.creatSipmleGson().toJson(totalBillVM);
                            }
                        } catch (ParseException pe) {
                            L.e(TAG, "getSelectTimeSaleBill:" + pe.getMessage());
                            ExceptionUtils.capture(TAG, "getSelectTimeSaleBill", "指定时间区间查询", 605, pe.getMessage(), "指定时间区间查询，时间日期格式转换异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
                        } catch (DbException dbe) {
                            L.e(TAG, "getSelectTimeSaleBill:" + dbe.getMessage());
                            ExceptionUtils.capture(TAG, "getSelectTimeSaleBill", "指定时间区间查询", 602, dbe.getMessage(), "指定时间区间查询，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
                        } catch (Exception e) {
                            L.e(TAG, "getSelectTimeSaleBill:" + e.getMessage());
                        }
                        L.i(TAG, "getSelectTimeSaleBill查询结果：" + totalbills);
                        final String finalTotalbills = totalbills;
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                L.i(TAG, "javascript:getSelectTimeSaleBillCallBack('" + StringConvert.getBase64Result(finalTotalbills) + "')");
                                mWebView.loadUrl("javascript:getSelectTimeSaleBillCallBack('" + StringConvert.getBase64Result(finalTotalbills) + "')");
                            }
                        });
                    }
                }
            }
        });
    }

    //获取所有待缓存的和未发送成功的单据
    public ResponseEntity getCachedAndFailedBill(String state) {
        ResponseEntity responseEntity = new ResponseEntity();
        String allbills = "0";
        // Reads cached bills with orderstatus '10' or '20' of the logged-in shop and branch,
        // children included.
        List<BillEntity> billEntityList = getAllSaleBill("cached");
        Float money = 0f;
        Map<String, String> map = new HashMap<>();
        if (null != billEntityList) {
            allbills = GsonUtil.creatSipmleGson().toJson(billEntityList);
            for (int i = 0; i < billEntityList.size(); i++) {
                // Example: molinmoney values '0.3' and '0.5' give money '0.8'.
                money += Float.parseFloat(billEntityList.get(i).getMolinmoney());
            }
            // With a list, data is a map holding the bill count under "info" and the summed
            // molinmoney under "money". Without one, data is the string "0".
            map.put("info", String.valueOf(billEntityList.size()));
            map.put("money", money + "");
            responseEntity.setData(map);
        } else {
            map.put("info", allbills);
            map.put("money", money + "");
            responseEntity.setData(allbills);
        }
        L.i(TAG, "getCachedAndFailedBill:" + "\t" + allbills);
        responseEntity.setCode(ResponseCode.SUCCESS);
        return responseEntity;
    }

    /**
     * Returns the bills of the given ticketstatue for the logged-in shop and branch with
     * orderstatus '10' or '20', each filled with its lines, payments and discounts. Returns null
     * when a query fails.
     */
    private List<BillEntity> getAllSaleBill(String state) {
        List<BillEntity> billEntityList = null;
        try {
            DbManager dbManger = DBUtils.getInstance().creatDBManger();
            UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
            String shopCode = userEntity.getShopcode();
            String branchCode = userEntity.getBranchcode();
            // The orderstatus choice is a raw expression, so its OR stays grouped inside the AND
            // chain.
            billEntityList = dbManger.selector(BillEntity.class).where("ticketstatue", "=", state).and("shopcode", "=", shopCode).and("branchcode", "=", branchCode).and(WhereBuilder.b().expr("orderstatus = '10' OR orderstatus = '20'")).findAll();
            if (billEntityList != null) {
                Log.i(TAG, "获取对应状态的单据信息billEntities: " + billEntityList.toString());
                for (int i = 0; i < billEntityList.size(); i++) {
                    List<BillCommodityEntity> billCommodityEntities = dbManger.selector(BillCommodityEntity.class).where("ticketcode", "=", billEntityList.get(i).getTicketcode()).findAll();
                    List<PayDetailEntity> payDetailEntities = dbManger.selector(PayDetailEntity.class).where("ticketcode", "=", billEntityList.get(i).getTicketcode()).findAll();
                    List<DisCountDetailEntity> disCountDetailEntities = dbManger.selector(DisCountDetailEntity.class).where("ticketcode", "=", billEntityList.get(i).getTicketcode()).findAll();
                    // Empty lists instead of null keep the callers' loops and the JSON arrays
                    // uniform.
                    if (billCommodityEntities == null) {
                        billCommodityEntities = new ArrayList<BillCommodityEntity>();
                    }
                    if (disCountDetailEntities == null) {
                        disCountDetailEntities = new ArrayList<DisCountDetailEntity>();
                    }
                    if (payDetailEntities == null) {
                        payDetailEntities = new ArrayList<PayDetailEntity>();
                    }
                    billEntityList.get(i).setCommoditys(billCommodityEntities);
                    billEntityList.get(i).setPaydetails(payDetailEntities);
                    billEntityList.get(i).setDiscountdetails(disCountDetailEntities);
                }
                L.i(TAG, "getAllSaleBill(\t state:\t" + state + "" + "size:\t" + billEntityList.size());
            }
        } catch (DbException dbe) {
            L.e(TAG, "getAllSaleBill:DbException" + "\t" + dbe.getMessage());
            ExceptionUtils.capture(TAG, "getAllSaleBill", "获取对应状态的单据信息", 602, dbe.getMessage(), "获取对应状态的单据信息，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
        } catch (Exception e) {
            L.e(TAG, "getAllSaleBill:Exception" + "\t" + e.getMessage());
        }
        return billEntityList;
    }

    /**
     * 按指定时间区间，根据页码和展示的个数分页查询，结果通过js回调返回
     * 参  数: start 开始时间
     * 参  数: end 结束时间
     * 参  数: pageindex 页码
     * 参  数: pagesize 每页展示个数
     */
    public void getSelectTimeSaleBillByPagination(final String start, final String end, final int pageindex, final int pagesize) {

        L.i(TAG, "getSelectTimeSaleBillByPagination");
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // An empty result is sent for missing times, failed parsing or a failed query, so
                // the callback always runs.
                String result = "";
                if (StringUtil.isEmpty(start) || StringUtil.isEmpty(end)) {
                    L.e(TAG, "getSelectTimeSaleBillByPagination：开始时间或结束时间为空：start:" + start + "end:" + end);
                } else {
                    DateFormat bf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
                    String shopcode = userEntity.getShopcode();
                    String branchCode = userEntity.getBranchcode();
                    try {
                        Date startDate = bf.parse(start);
                        Date endDate = bf.parse(end);
                        long startDateTime = startDate.getTime();
                        long endDateTime = endDate.getTime();
                        List<?> billEntities;
                        DbManager dbManager = DBUtils.getInstance().creatDBManger();
                        // This Gson writes only fields marked @Expose, so the page sees just those
                        // BillEntity fields; no child lists are loaded here.
                        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

                        if (startDate != null && endDate != null) {
                            // The cashier is the logged-in user, not a parameter.
                            String id = LoginUserManager.getInstance().getUserEntity().getUserid();
                            // Ordered by insertTime with xUtils' desc flag set, so newest first.
                            // The whole period is loaded, then paged in memory by paginationUtils
                            // with a zero-based pageindex.
                            billEntities = dbManager.selector(BillEntity.class)
                                    .where("insertTime", ">=", startDateTime)
                                    .and("cashierid", "=", id)
                                    .and("insertTime", "<=", endDateTime)
                                    .and(WhereBuilder.b("ticketstatue", "=", "cached").or("ticketstatue", "=", "updated"))
                                    .and("shopcode", "=", shopcode)
                                    .and("branchcode", "=", branchCode)
                                    .orderBy("insertTime", true)
                                    .findAll();
                            if (billEntities != null) {
                                billEntities = paginationUtils(billEntities, pageindex, pagesize);
                                result = gson.toJson(billEntities);
                            }
                        }
                    } catch (ParseException e) {
                        L.e(TAG, "getSelectTimeSaleBillByPagination:" + e.getMessage());
                        ExceptionUtils.capture(TAG, "getSelectTimeSaleBillByPagination",
                                "指定时间区间查询", 605, e.getMessage(),
                                "指定时间区间查询，时间日期格式转换异常",
                                DeviceProvider.getInstance().getDeviceId(),
                                LoginUserManager.getInstance().getUserEntity().getShopcode()
                        );
                    } catch (DbException e) {
                        L.e(TAG, "getSelectTimeSaleBillByPagination:" + e.getMessage());
                        ExceptionUtils.capture(TAG, "getSelectTimeSaleBillByPagination",
                                "指定时间区间查询", 602, e.getMessage(),
                                "指定时间区间查询，数据库异常",
                                DeviceProvider.getInstance().getDeviceId(),
                                LoginUserManager.getInstance().getUserEntity().getShopcode()
                        );
                    }

                    L.i(TAG, "getSelectTimeSaleBillByPagination:查询结果：" + result);
                }

                final String finalResult = result;
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        L.i(TAG, "javascript:getSelectTimeSaleBillByPaginationCallBack('" + StringConvert.getBase64Result(finalResult) + "','" + pageindex + "','" + pagesize + "')");
                        // pageindex and pagesize are echoed back as the second and third
                        // arguments.
                        mWebView.loadUrl("javascript:getSelectTimeSaleBillByPaginationCallBack('" + StringConvert.getBase64Result(finalResult) + "','" + pageindex + "','" + pagesize + "')");
                    }
                });

            }
        });

    }

    /**
     * 更新销售单据表的状态
     * 参  数: billIds 单据的code 列表（json数组）
     */
    public void updateSaleBill(String billIds) {

        // Marks the listed bills 'updated', which removes them from every 'cached' query, such as
        // the upload passes and getCachedAndFailedBill. The upload success callbacks call this.
        L.i(TAG, "updateSaleBill:" + billIds);
        if (!StringUtil.isEmpty(billIds)) {
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            Gson gson = new Gson();
            Type type = new TypeToken<Collection<String>>() {
            }.getType();
            // Gson reads the JSON array of ticket codes. A code with no bill is skipped, and each
            // code has its own try, so one database error does not stop the rest.
            ArrayList<String> billList = gson.fromJson(billIds, type);

            if (billList != null) {
                for (String ticketcode : billList) {
                    try {
                        BillEntity billEntity = dbManager.selector(BillEntity.class).where("ticketcode", "=", ticketcode).findFirst();
                        if (billEntity != null) {
                            billEntity.setTicketstatue("updated");
                            dbManager.saveOrUpdate(billEntity);
                            L.i(TAG, "更新销售单据状态接口  成功");
                        }
                    } catch (DbException e) {
                        L.e(TAG, "更新销售单据状态接口  数据库异常");
                        ExceptionUtils.capture(TAG, "updateSaleBill",
                                "更新销售单据状态", 602, e.getMessage(),
                                "更新销售单据状态，数据库异常",
                                DeviceProvider.getInstance().getDeviceId(),
                                LoginUserManager.getInstance().getUserEntity().getShopcode()
                        );
                    }
                }
            }

        }
    }

    /**
     * Deletes the bill found by ticketcode, removing its lines and payments first and the bill row
     * last. Empty codes and unknown bills do nothing.
     */
    public void deleteHangUpSaleBill(String ticketcode) {

        L.i(TAG, "deleteHangUpSaleBill:" + ticketcode);
        if (!StringUtil.isEmpty(ticketcode)) {
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            try {
                BillEntity billEntity = dbManager.selector(BillEntity.class).where("ticketcode", "=", ticketcode).findFirst();
                if (billEntity != null) {


                    List<BillCommodityEntity> billCommodityEntities = dbManager.selector(BillCommodityEntity.class).where("ticketcode", "=", ticketcode).findAll();
                    List<PayDetailEntity> payDetailEntities = dbManager.selector(PayDetailEntity.class).where("ticketcode", "=", ticketcode).findAll();
                    if (billCommodityEntities != null) {
                        dbManager.delete(billCommodityEntities);
                    }
                    if (payDetailEntities != null) {
                        dbManager.delete(payDetailEntities);
                    }
                    dbManager.delete(billEntity);

                    L.i(TAG, "删除单个挂单接口  成功");
                }
            } catch (DbException e) {
                L.e(TAG, "删除单个挂单接口  数据库异常");
                ExceptionUtils.capture(TAG, "deleteHangUpSaleBill",
                        "删除单个挂单", 602, e.getMessage(),
                        "删除单个挂单，数据库异常",
                        DeviceProvider.getInstance().getDeviceId(),
                        LoginUserManager.getInstance().getUserEntity().getShopcode()
                );
            }
        }
    }

    /**
     * @Description : 删除90天之前的已上传单据
     * @Return : com.LanlaVia.LS.entity.bean.ResponseEntity
     */
    public ResponseEntity deleteSaleBill() {
        ResponseEntity responseEntity = new ResponseEntity();
        L.i(TAG, "deleteSaleBill,删除90天之前的已上传单据");
        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        Calendar d1 = Calendar.getInstance();
        long nowTime = d1.getTimeInMillis();
        try {
            // 90 days in milliseconds is 90 × 24 × 60 × 60 × 1000 = 7,776,000,000, beyond int
            // range. The first factor is a long literal so the product is computed in long
            // arithmetic.
            long nintyDay = 90L * 24 * 60 * 60 * 1000;
            long ninty = nowTime - nintyDay;
            // Only 'updated' bills are removed; cached bills stay however old they are.
            List<BillEntity> billEntityList = dbManager.selector(BillEntity.class)
                    .where("insertTime", "<=", ninty)
                    .and("ticketstatue", "=", "updated")
                    .findAll();
            if (billEntityList != null) {
                for (BillEntity billEntity1 : billEntityList) {
                    // Each pass fetches the first bill still matching and deletes it with its
                    // lines, payments and discounts, so a list of N bills drives N such deletions.
                    BillEntity billEntity = dbManager.selector(BillEntity.class)
                            .where("insertTime", "<=", ninty)//根据插入时间 查询 90天以前的
                            .and("ticketstatue", "=", "updated")
                            .findFirst();
                    if (billEntity != null) {
                        List<BillCommodityEntity> billCommodityEntities = dbManager.selector(BillCommodityEntity.class)
                                .where("ticketcode", "=", billEntity.getTicketcode())
                                .findAll();
                        List<PayDetailEntity> payDetailEntities = dbManager.selector(PayDetailEntity.class)
                                .where("ticketcode", "=", billEntity.getTicketcode())
                                .findAll();
                        List<DisCountDetailEntity> disCountDetailEntities = dbManager.selector(DisCountDetailEntity.class)
                                .where("ticketcode", "=", billEntity.getTicketcode())
                                .findAll();
                        if (billCommodityEntities != null) {
                            for (BillCommodityEntity billCommodityEntity : billCommodityEntities) {
                                dbManager.delete(billCommodityEntity);
                            }
                        }
                        if (payDetailEntities != null) {
                            for (PayDetailEntity payDetailEntity : payDetailEntities) {
                                dbManager.delete(payDetailEntity);
                            }
                        }
                        if (disCountDetailEntities != null) {
                            dbManager.delete(disCountDetailEntities);
                        }
                        dbManager.delete(billEntity);
                    }
                }
            }
            L.i(TAG, "删除90天之前所有单据接口  成功");
            responseEntity.setCode(ResponseCode.SUCCESS);
            responseEntity.setData(null);
        } catch (DbException e) {
            L.e(TAG, "删除90天之前已上传单据接口  数据库异常");
            ExceptionUtils.capture(TAG, "deleteSaleBill",
                    "删除90天之前所有单据", 602, e.getMessage(),
                    "删除90天之前所有单据，数据库异常",
                    DeviceProvider.getInstance().getDeviceId(),
                    LoginUserManager.getInstance().getUserEntity().getShopcode()
            );
            responseEntity.setCode(ResponseCode.Failed);
            responseEntity.setMsg("删除缓存失败，数据库异常");
        }
        return responseEntity;
    }

    /**
     * 获取所有挂单的数量
     * 参  数: msg 空
     */
    public ResponseEntity getHangUpNumber(String msg) {
        ResponseEntity responseEntity = new ResponseEntity();
        long number = 0;
        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        try {
            // Counts BillEntity rows with ticketstatue 'hangup' for the logged-in shop and branch.
            // A database error leaves the count at 0 and still answers SUCCESS. Stored orders in
            // OrderStoredEntity are counted separately by getHangUpCount.
            number = dbManager.selector(BillEntity.class).where("ticketstatue", "=", "hangup")
                    .and("shopcode", "=", LoginUserManager.getInstance().getUserEntity().getShopcode())
                    .and("branchcode", "=", LoginUserManager.getInstance().getUserEntity().getBranchcode())
                    .count();
        } catch (DbException e) {
            L.e(TAG, "getHangUpNumber:DbException:\t" + e.getMessage());
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("count", number + "");
        responseEntity.setCode(ResponseCode.SUCCESS);
        responseEntity.setData(map);
        return responseEntity;
    }


    /**
     * 获取指定时间段单据数量（结果加1）
     * 参  数: msg   { "start":"","end":"" }
     */
    public ResponseEntity getCompleteNumber(String msg) {
        long number = 0;
        ResponseEntity responseEntity = new ResponseEntity();
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String start = jsonObject.getString("start");
            String end = jsonObject.getString("end");
            // An empty start or end answers '0', without the +1.
            if (StringUtil.isEmpty(start) || StringUtil.isEmpty(end)) {
                L.i(TAG, "按时间区间查询单据，开始时间或结束时间为空：start:" + start + "end:" + end);

                HashMap<String, String> map = new HashMap<>();
                map.put("completeNumber", number + "");
                responseEntity.setCode(ResponseCode.SUCCESS);
                responseEntity.setData(map);
                return responseEntity;
            }

            DateFormat bf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date startDate = bf.parse(start);
                Date endDate = bf.parse(end);
                long startDateTime = startDate.getTime();
                long endDateTime = endDate.getTime();

                DbManager dbManager = DBUtils.getInstance().creatDBManger();

                // Counts every bill in the insertTime range for the shop and branch, whatever its
                // status.
                number = dbManager.selector(BillEntity.class).where("insertTime", ">=", startDateTime)
                        .and("insertTime", "<=", endDateTime)
                        .and("shopcode", "=", LoginUserManager.getInstance().getUserEntity().getShopcode())
                        .and("branchcode", "=", LoginUserManager.getInstance().getUserEntity().getBranchcode())
                        .count();
            } catch (DbException e) {
                L.e(TAG, "getCompleteNumber:DbException:\t" + e.getMessage());
                ExceptionUtils.capture(TAG, "getCompleteNumber",
                        "获取单据数量", 602, e.getMessage(),
                        "获取挂单数量，数据库异常",
                        DeviceProvider.getInstance().getDeviceId(),
                        LoginUserManager.getInstance().getUserEntity().getShopcode()
                );
            } catch (ParseException e) {
                L.e(TAG, "getCompleteNumber:ParseException:\t" + e.getMessage());
                ExceptionUtils.capture(TAG, "getCompleteNumber",
                        "指定时间区间查询", 605, e.getMessage(),
                        "指定时间区间查询，时间日期格式转换异常",
                        DeviceProvider.getInstance().getDeviceId(),
                        LoginUserManager.getInstance().getUserEntity().getShopcode()
                );
            }

            // Also runs after a parse or database error, so those answer '1'. A missing key throws
            // JSONException before this line and answers '0'. Example: 41 bills in range give
            // '42'.
            number += 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("completeNumber", number + "");
        responseEntity.setCode(ResponseCode.SUCCESS);
        responseEntity.setData(map);
        return responseEntity;

    }


    /**
     * 获取最后一次交班记录
     * 参  数: msg
     */
    public ResponseEntity getLastDutyRecord(String msg, Context mContext) {
        ResponseEntity responseEntity = new ResponseEntity();


        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        try {
            // With no order on the selector, the last element is the last in whatever order the
            // database returns. An empty table answers SUCCESS with no data.
            List<DutyRecordEntity> dutyRecordEntityList = dbManager.selector(DutyRecordEntity.class).findAll();
            if (dutyRecordEntityList != null && dutyRecordEntityList.size() > 0) {
                DutyRecordEntity dutyRecordEntity = dutyRecordEntityList.get(dutyRecordEntityList.size() - 1);

                responseEntity.setCode(ResponseCode.SUCCESS);
                responseEntity.setData(dutyRecordEntity);
            } else {
                responseEntity.setCode(ResponseCode.SUCCESS);
            }
        } catch (DbException e) {
            L.e(TAG, "getLastDutyRecord:" + e.getMessage());
            responseEntity.setCode(ResponseCode.Failed);
            responseEntity.setMsg("getLastDutyRecord:" + e.getMessage());
        }
        return responseEntity;
    }

    /**
     * 保存一条 交接班上班记录或者下班记录
     * 参  数: msg   交接班记录的json字符串
     */
    public ResponseEntity setDutyRecord(String msg) {
        ResponseEntity responseEntity = new ResponseEntity();
        // An empty msg returns a response with no code set. The JSON text 'null' answers SUCCESS
        // without saving anything.
        if (!StringUtil.isEmpty(msg)) {

            try {
                DutyRecordEntity dutyRecordEntity = GsonUtil.creatSipmleGson().fromJson(msg, DutyRecordEntity.class);
                if (dutyRecordEntity != null) {
                    DbManager dbManager = DBUtils.getInstance().creatDBManger();
                    dbManager.saveOrUpdate(dutyRecordEntity);
                }
                responseEntity.setCode(ResponseCode.SUCCESS);
                responseEntity.setData(null);
            } catch (JsonSyntaxException e) {
                L.e(TAG, "setDutyRecord:" + e.getMessage());
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("setDutyRecord:" + e.getMessage());
            } catch (DbException e) {
                L.e(TAG, "setDutyRecord:" + e.getMessage());
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("setDutyRecord:" + e.getMessage());
            }


        }
        return responseEntity;
    }


    /**
     * 保存一条 交接班数据，然后上传所有缓存的交接班数据
     * 参  数: msg   {"handoverdata"：[交班数据],
     * "abnormal":"",
     * "changedutyshopcode":""
     * }
     */
    public ResponseEntity saveChangeDuty(String msg, Context mContext) {
        ResponseEntity responseEntity = new ResponseEntity();

        try {
            JSONObject jsonObject = new JSONObject(msg);
            // getString throws JSONException when any of the three keys is missing. That answers
            // Failed and skips the upload below.
            String dutyDataStr = jsonObject.getString("handoverdata");
            String abnormal = jsonObject.getString("abnormal");
            String changedutyshopcode = jsonObject.getString("changedutyshopcode");

            if (!StringUtil.isEmpty(dutyDataStr)) {
                try {
                    DbManager dbManager = DBUtils.getInstance().creatDBManger();
                    DutyDataEntity dutyDataEntity = new DutyDataEntity();
                    // Stored as cached so uploadAllChangeDuty picks it up, now and on later
                    // retries.
                    dutyDataEntity.setStatus("cached");
                    dutyDataEntity.setDutylog(dutyDataStr);
                    dutyDataEntity.setChangedutyshopcode(changedutyshopcode);
                    dbManager.saveOrUpdate(dutyDataEntity);
                    responseEntity.setCode(ResponseCode.SUCCESS);
                    // The order matters. The log is saved first. Then the shift key is replaced by
                    // a new UUID, so later sales and summaries belong to the next shift. Then the
                    // old shift's cached server summary is dropped, and the order counter starts
                    // again at '1'.
                    DBUtils.getInstance().setChangeDutyConfig("ChangeDutyConfig", UUID.randomUUID().toString());
                    DBUtils.getInstance().delDataToCache("querychangedutydata");

                    SpUtil.putString(mContext, "ORDERNO_FLAG_NUM", "1");//订单号重置为1
                    // Unless abnormal is '1', the new shift key is returned in data.
                    if (!"1".equals(abnormal)) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("changedutycode", DBUtils.getInstance().getChangeDutyConfig("ChangeDutyConfig"));
                        responseEntity.setData(map);
                    }
                } catch (DbException e) {
                    L.e(TAG, "saveChangeDuty：" + e.getMessage());
                    responseEntity.setCode(ResponseCode.Failed);
                    responseEntity.setMsg("saveChangeDuty：" + e.getMessage());
                }
            }

            // Runs even when the save failed or handoverdata was empty, so earlier cached logs are
            // retried on every call.
            uploadAllChangeDuty("cached", mContext);

        } catch (JSONException e) {
            e.printStackTrace();
            responseEntity.setCode(ResponseCode.Failed);
            responseEntity.setMsg("saveChangeDuty：" + e.getMessage());

        }


        return responseEntity;

    }

    /**
     * @Description : 上传指定状态的所有交接班数据
     * @Param : 状态
     * @Return : void
     */
    public void uploadAllChangeDuty(String status, Context mContext) {

        // Starts empty, so a database error hands an empty list on and nothing is sent.
        List<DutyDataEntity> dutyDataList = new ArrayList<>();
        try {
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            dutyDataList = dbManager.selector(DutyDataEntity.class)
                    .where("status", "=", status)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        uploadChangeDuty(dutyDataList, mContext);
    }

    //查询暂时未支付账单信息
    public void queryUnpaidBill(final String params) {
        L.i(TAG, "queryUnpaidBill:" + params);
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResponseEntity<List> response = new ResponseEntity<>();
                QueryBillEntity queryBillEntity = GsonUtil.creatSipmleGson().fromJson(params, QueryBillEntity.class);
                List<Map<String, Object>> unPaidList = new ArrayList<>();
                try {
                    if (null != queryBillEntity) {
                        UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
                        String shopcode = userEntity.getShopcode();
                        String branchCode = userEntity.getBranchcode();
                        DbManager manager = DBUtils.getInstance().creatDBManger();
                        List<BillEntity> billEntities = null;
                        // With both times given, saletime must lie strictly between them, compared
                        // as text. Otherwise all such bills of the logged-in cashier, shop and
                        // branch are taken.
                        if (!StringUtil.isEmpty(queryBillEntity.getStarttime()) && !StringUtil.isEmpty(queryBillEntity.getEndtime())) {
                            billEntities = manager.selector(BillEntity.class)
                                    .where("shopcode", "=", shopcode)
                                    .and("saletime", ">", queryBillEntity.getStarttime())
                                    .and("saletime", "<", queryBillEntity.getEndtime())
                                    .and("branchcode", "=", branchCode)
                                    .and("cashierid", "=", userEntity.getUserid())
                                    .and("orderstatus", "=", "3")
                                    .findAll();
                        } else {
                            billEntities = manager.selector(BillEntity.class)
                                    .where("shopcode", "=", shopcode)
                                    .and("branchcode", "=", branchCode)
                                    .and("cashierid", "=", userEntity.getUserid())
                                    .and("orderstatus", "=", "3")
                                    .findAll();
                        }
                        if (null != billEntities) {
                            L.d(TAG, "获取对应状态的单据信息billEntities: " + billEntities.toString());
                            for (int i = 0; i < billEntities.size(); i++) {
                                BillEntity billEntity = billEntities.get(i);
                                // Only pay rows with ispay '3' of bills with orderstatus '3' are
                                // taken. Each becomes one entry carrying the bill's cashier and
                                // assistant names.
                                List<PayDetailEntity> payDetailEntities = manager.selector(PayDetailEntity.class)
                                        .where("ticketcode", "=", billEntity.getTicketcode())
                                        .and("ispay", "=", "3")
                                        .findAll();
                                if (payDetailEntities != null) {
                                    for (PayDetailEntity entity : payDetailEntities) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("paydetail", entity);
                                        map.put("cashiername", billEntity.getCashiername());
                                        map.put("assistantname", billEntity.getAssistantname());
                                        unPaidList.add(map);
                                    }
                                }
                            }
                        }
                    }
                    response.setCode(ResponseCode.SUCCESS);
                    // pageindex is one-based here, hence the -1, and msg carries the count before
                    // paging. Example: 25 entries with pageindex 2 and pagesize 10 give entries 11
                    // to 20 and msg '25'. A null query reaches getPageindex, throws and answers
                    // Failed.
                    response.setData(paginationUtils(unPaidList, queryBillEntity.getPageindex() - 1, queryBillEntity.getPagesize()));
                    response.setMsg(unPaidList.size() + "");
                } catch (Exception e) {
                    L.e(TAG, e.getMessage());
                    response.setCode(ResponseCode.Failed);
                    response.setMsg("查询失败");
                }
                final String finalAllBills = GsonUtil.creatSipmleGson().toJson(response);
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:" + "queryUnpaidBillCallBack" + "('" + StringConvert.getBase64Result(finalAllBills) + "')");
                    }
                });
            }
        });
    }

    /**
     * @param json {"ticketcodelst": [{"ticketcode": "0100242ZZ009000000028","orderstatus": "9","ispay": "1"},......]}
     * @description 订单更新支付状态
     */

    public void updatePayStatus(final String json) {
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResponseEntity responseEntity = new ResponseEntity();
                try {
                    DbManager dbManager = DBUtils.getInstance().creatDBManger();
                    JSONArray ticketcodelst = new JSONObject(json).getJSONArray("ticketcodelst");
                    // Each entry sets orderstatus on its bill and ispay on every pay row of that
                    // ticket. Entries are applied one by one, so an error midway answers Failed
                    // with the earlier entries already written. A missing key throws JSONException
                    // with the same result.
                    for (int i = 0; i < ticketcodelst.length(); i++) {
                        JSONObject object = ticketcodelst.getJSONObject(i);
                        String ticketcode = object.getString("ticketcode");
                        dbManager.update(BillEntity.class, WhereBuilder.b("ticketcode", "=", ticketcode), new KeyValue("orderstatus", object.getString("orderstatus")));
                        dbManager.update(PayDetailEntity.class, WhereBuilder.b("ticketcode", "=", ticketcode), new KeyValue("ispay", object.getString("ispay")));
                    }
                    responseEntity.setCode(ResponseCode.SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseEntity.setCode(ResponseCode.Failed);
                    responseEntity.setMsg("订单更新失败");
                }
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // This reply is the raw JSON of the response, not passed through
                        // StringConvert.getBase64Result.
                        mWebView.loadUrl("javascript:" + "updatePayStatusCallBack" + "('" + GsonUtil.creatSipmleGson().toJson(responseEntity) + "')");
                    }
                });
            }
        });
    }

    /**
     * Returns one page of a list, with a zero-based pageindex. A pageindex of -1 or an empty list
     * returns the list itself; a null list or a page past the end returns an empty list. Example:
     * with 25 items and pagesize 10, page 1 is items 10–19, page 2 is items 20–24 and page 3 is
     * empty. A page is a subList view backed by the input.
     */
    @NonNull
    private List<?> paginationUtils(List<?> commodityEntities, int pageindex, int pagesize) {
        List<?> selectCommodityList = null;
        if (commodityEntities != null && commodityEntities.size() > 0 && pageindex != -1) {
            if (commodityEntities.size() > pageindex * pagesize + pagesize) {
                selectCommodityList = commodityEntities.subList(pageindex * pagesize, pageindex * pagesize + pagesize);
            } else if (pageindex * pagesize < commodityEntities.size()) {
                selectCommodityList = commodityEntities.subList(pageindex * pagesize, commodityEntities.size());
            }
        } else {
            selectCommodityList = commodityEntities;
        }
        if (selectCommodityList == null) {
            selectCommodityList = new ArrayList<>();
        }
        return selectCommodityList;
    }


    /**
     * 单张销售单上传接口
     *
     * @param bill 销售单JSON
     * @return void
     */
    public synchronized void uploadSaleBills(final String bill) {
        L.i(TAG, "uploadSaleBill:" + bill);
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!StringUtil.isEmpty(bill)) {
                    // The bill is parsed again from the JSON it was saved from, so fields set only
                    // on the saved entity are not sent.
                    BillEntity billEntity = GsonUtil.creatSipmleGson().fromJson(bill, BillEntity.class);
                    final ArrayList<BillEntity> currentBillList = new ArrayList<BillEntity>();
                    List<BillCommodityEntity> billEntityCommoditys = billEntity.getCommoditys();
                    if (billEntityCommoditys != null) {
                        for (BillCommodityEntity billCommodityEntity : billEntityCommoditys) {
                            // The embedded promotion and coupon JSON strings are parsed into their
                            // entity classes and serialized again. Only the fields those classes
                            // declare remain before the bill is sent.
                            String promotionInfo = billCommodityEntity.getPromotioninfo();
                            if (!StringUtil.isEmpty(promotionInfo)) {
                                TempPromotionInfoEntity t1 = GsonUtil.creatSipmleGson().fromJson(promotionInfo, TempPromotionInfoEntity.class);
                                billCommodityEntity.setPromotioninfo(GsonUtil.creatSipmleGson().toJson(t1));
                            }
                            String couponInfo = billCommodityEntity.getCouponinfo();
                            if (!StringUtil.isEmpty(couponInfo)) {
                                TempCouponInfoEntity t2 = GsonUtil.creatSipmleGson().fromJson(couponInfo, TempCouponInfoEntity.class);
                                billCommodityEntity.setCouponinfo(GsonUtil.creatSipmleGson().toJson(t2));
                            }
                        }
                    }
                    currentBillList.add(billEntity);
                    Map<String, String> body = new HashMap<String, String>();
                    body.put("access_code", LoginUserManager.getInstance().getUserEntity().getAccess_code());
                    body.put("branchcode", LoginUserManager.getInstance().getUserEntity().getBranchcode());
                    body.put("deviceuniquecode", DeviceProvider.getInstance().getDeviceId());
                    // salebills is a one-element array, passed through
                    // StringConvert.getBase64Result, together with the user's access code, branch
                    // and device id.
                    body.put("salebills", StringConvert.getBase64Result(GsonUtil.creatSipmleGson().toJson(currentBillList)));
                    HttpHelperCustom.getInstance(SampleApplicationLike.mContext).query_Map(HttpMethod.POST,
                            ServerConstants.getInstance().getSaveSaleBills(), null, body, new HttpCallbackCustom() {
                                @Override
                                public void onSuccess(String result) {
                                    L.i(TAG, "uploadSaleBill成功");
                                    ArrayList<String> billIdList = new ArrayList<>();
                                    for (BillEntity billEntity : currentBillList) {
                                        billIdList.add(billEntity.getTicketcode());
                                    }
                                    // Success marks the bill 'updated'. A failure leaves it cached
                                    // for uploadAllSaleBill or uploadCachedSaleBill to send again.
                                    updateSaleBill(GsonUtil.creatSipmleGson().toJson(billIdList));
                                }

                                @Override
                                public void onFailed(String ex) {
                                    L.e(TAG, "uploadSaleBill接口失败：" + ex);
                                }
                            });
                }
            }
        });
    }

    /**
     * 本地所有销售单上传接口
     *
     * @param listener 回调js
     * @return void
     */
    public synchronized void uploadAllSaleBill(final Context mContext,final MethodResultListener listener) {

        //启动上传线程
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The failure count lives in SharedPreferences under 'failsum'. It is reset here,
                // raised by each failed upload and read at the end. Example: 5 cached bills with 2
                // failed uploads report info '2'.
                SpUtil.putString(mContext, "failsum", "0");
                List<BillEntity> allSaleBill = getAllSaleBill("cached");
                if (allSaleBill != null && allSaleBill.size() > 0) {
                    // Bills go one per request, in the order getAllSaleBill returns them, each
                    // reserialized the same way as in uploadSaleBills.
                    for (BillEntity billEntity : allSaleBill) {
                        final ArrayList<BillEntity> currentBillList = new ArrayList<BillEntity>();
                        List<BillCommodityEntity> billEntityCommoditys = billEntity.getCommoditys();
                        if (billEntityCommoditys != null) {
                            for (BillCommodityEntity billCommodityEntity : billEntityCommoditys) {
                                String promotionInfo = billCommodityEntity.getPromotioninfo();
                                if (!StringUtil.isEmpty(promotionInfo)) {
                                    TempPromotionInfoEntity t1 = GsonUtil.creatSipmleGson().fromJson(promotionInfo, TempPromotionInfoEntity.class);
                                    billCommodityEntity.setPromotioninfo(GsonUtil.creatSipmleGson().toJson(t1));
                                }
                                String couponInfo = billCommodityEntity.getCouponinfo();
                                if (!StringUtil.isEmpty(couponInfo)) {
                                    TempCouponInfoEntity t2 = GsonUtil.creatSipmleGson().fromJson(couponInfo, TempCouponInfoEntity.class);
                                    billCommodityEntity.setCouponinfo(GsonUtil.creatSipmleGson().toJson(t2));
                                }
                            }
                        }
                        currentBillList.add(billEntity);
                        Map<String, String> body = new HashMap<String, String>();
                        body.put("access_code", LoginUserManager.getInstance().getUserEntity().getAccess_code());
                        body.put("branchcode", LoginUserManager.getInstance().getUserEntity().getBranchcode());
                        body.put("deviceuniquecode", DeviceProvider.getInstance().getDeviceId());
                        body.put("salebills", StringConvert.getBase64Result(GsonUtil.creatSipmleGson().toJson(currentBillList)));
                        // Sent on this thread, so every failure is counted before the count is read
                        // below.
                        HttpHelperCustom.getInstance(mContext).query_Map_Sync(HttpMethod.POST,
                                ServerConstants.getInstance().getSaveSaleBills(), null, body, new HttpCallbackCustom() {
                                    @Override
                                    public void onSuccess(String result) {
                                        L.i(TAG, "上传单据成功");
                                        ArrayList<String> billIdList = new ArrayList<>();
                                        for (BillEntity billEntity : currentBillList) {
                                            billIdList.add(billEntity.getTicketcode());
                                        }
                                        updateSaleBill(GsonUtil.creatSipmleGson().toJson(billIdList));
                                    }

                                    @Override
                                    public void onFailed(String ex) {
                                        L.e(TAG, "上传单据失败：" + ex);
                                        String failsum = SpUtil.getString(mContext, "failsum", "");
                                        L.e(TAG, "失败单据条数：" + (Integer.parseInt(failsum) + 1));
                                        SpUtil.putString(mContext, "failsum", String.valueOf(Integer.parseInt(failsum) + 1));
                                    }
                                });
                    }
                }
                // Cleared before the listener runs, so a call made from inside the listener can
                // start a new pass.
                isUploading = false;

                //回调JS；没有缓存单据时什么也不发送，失败数为 0
                final ResponseEntity responseEntity = new ResponseEntity();
                responseEntity.setCode(ResponseCode.SUCCESS);

                //读取sp拿到失败信息
                String failsum = SpUtil.getString(mContext, "failsum", "");
                L.e(TAG, "失败单据总条数：" + failsum);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("info", failsum);
                responseEntity.setData(map);
                listener.result(responseEntity);
            }
        };
        //判断是否在上传中：上传结束前再次调用时不重复上传
        if(!isUploading){
            L.i(TAG, "uploadAllSaleBill");
            isUploading = true;
            ThreadPoolExeManager.getInstance().execute(runnable);
        }
    }
    /**
     * 检查并补传本地未上传的业务数据
     */
    public void checkLocalBill(Context mContext, final MethodResultListener listener) {
        //换班补传dutylog
        uploadAllChangeDuty("cached", mContext);
        //作废单据补传
        uploadAllCancelledBill("cached", mContext);
        //补传销售单
        uploadAllSaleBill(mContext, listener);
    }
    /**
     * 作废单据日志存储
     *
     * @param json {"cancelledbilldata":""}
     * @return
     */
    public ResponseEntity uploadCancelledBill(String json, Context mContext) {
        ResponseEntity responseEntity = new ResponseEntity();
        try {
            // A missing cancelledbilldata key throws JSONException and answers Failed without any
            // upload.
            String cancelledBillData = new JSONObject(json).getString("cancelledbilldata");
            if (!StringUtil.isEmpty(cancelledBillData)) {
                try {
                    DbManager dbManager = DBUtils.getInstance().creatDBManger();
                    CancelledBillEntity cancelledBillEntity = new CancelledBillEntity();
                    // The cancelled-bill JSON is kept as text in dutylog with status cached until
                    // its upload succeeds.
                    cancelledBillEntity.setStatus("cached");
                    cancelledBillEntity.setDutylog(cancelledBillData);
                    dbManager.saveOrUpdate(cancelledBillEntity);
                    responseEntity.setCode(ResponseCode.SUCCESS);
                } catch (DbException e) {
                    L.e(TAG, "uploadCancelledBill：" + e.getMessage());
                    responseEntity.setCode(ResponseCode.Failed);
                    responseEntity.setMsg("uploadCancelledBill：" + e.getMessage());
                }
            }
            // Sends all cached cancelled bills, this one included, even when the save failed or
            // the data was empty.
            uploadAllCancelledBill("cached", mContext);
        } catch (JSONException e) {
            e.printStackTrace();
            responseEntity.setCode(ResponseCode.Failed);
            responseEntity.setMsg("uploadCancelledBill：" + e.getMessage());
        }
        return responseEntity;
    }

    /**
     * 本地所有作废单据上传接口
     *
     * @param status 单据状态 "cached" / "updated"
     * @return void
     */
    public void uploadAllCancelledBill(String status, Context mContext) {
        // Starts empty, so a database error sends nothing.
        List<CancelledBillEntity> cancelledBillList = new ArrayList<>();
        // ①查询出所有对应状态的单据放到链表中
        try {
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            cancelledBillList = dbManager.selector(CancelledBillEntity.class)
                    .where("status", "=", status)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        uploadCancelledBillDuty(cancelledBillList, mContext);
    }

    public void uploadCancelledBillDuty(List<CancelledBillEntity> cancelledBillEntityList, final Context mContext) {
        L.i(TAG,"uploadCancelledBillDuty参数："+cancelledBillEntityList);
        if (cancelledBillEntityList == null || cancelledBillEntityList.size() == 0) { //没有作废单据
            return;
        }
        // Each record gets its own map, because the requests are sent later on the thread pool.
        for (CancelledBillEntity dataEntity : cancelledBillEntityList) {
            Map<String, String> body = new HashMap<>();
            // The stored text is posted unchanged under 'json', with the user's access code.
            body.put("json", dataEntity.getDutylog());
            body.put("access_code", LoginUserManager.getInstance().getUserEntity().getAccess_code());
            L.i(TAG,"uploadCancelledBillDuty参数,salebills："+dataEntity.getDutylog());
            HttpHelperCustom.getInstance(mContext).query_Map(HttpMethod.POST,
                    ServerConstants.getInstance().getUploadCancelledBill(),
                    null, body, new HttpCallbackCustom() {
                        @Override
                        public void onSuccess(String result) {
                            L.i(TAG, "uploadCancelledBillDuty成功");
                            DbManager dbManager = DBUtils.getInstance().creatDBManger();
                            // Success flips this record to 'updated' so later passes skip it. A
                            // failure leaves it cached to be sent again.
                            dataEntity.setStatus("updated");
                            try {
                                dbManager.saveOrUpdate(dataEntity);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String ex) {
                            L.e(TAG, "uploadCancelledBillDuty接口失败：" + ex);
                        }
                    });
        }
    }

    /**
     * 数据库中查询未上传的单据列表，依次上传
     */
    public synchronized void uploadCachedSaleBill() {
        L.i(TAG, "uploadCachedSaleBill");
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Walks the cached bills from last to first. The msg of each per-bill reply is
                // that bill's index, so the page can follow progress down to 0. With no cached
                // bills, a single SUCCESS reply with msg '0' is sent.
                List<BillEntity> allSaleBill = getAllSaleBill("cached");
                if (allSaleBill != null && allSaleBill.size() > 0) {
                    isUploading = true;
                    for (int i = allSaleBill.size() - 1; i >= 0; i--) {
                        BillEntity billEntity = allSaleBill.get(i);
                        final int finalI = i;
                        final ArrayList<BillEntity> currentBillList = new ArrayList<>();

                        //将Promotioninfo与couponinfo经实体类重新序列化
                        List<BillCommodityEntity> billEntityCommoditys = billEntity.getCommoditys();
                        if (billEntityCommoditys != null) {
                            for (BillCommodityEntity billCommodityEntity : billEntityCommoditys) {
                                String promotionInfo = billCommodityEntity.getPromotioninfo();
                                if (!StringUtil.isEmpty(promotionInfo)) {
                                    TempPromotionInfoEntity t1 = GsonUtil.creatSipmleGson().fromJson(promotionInfo, TempPromotionInfoEntity.class);
                                    billCommodityEntity.setPromotioninfo(GsonUtil.creatSipmleGson().toJson(t1));
                                }
                                String couponInfo = billCommodityEntity.getCouponinfo();
                                if (!StringUtil.isEmpty(couponInfo)) {
                                    TempCouponInfoEntity t2 = GsonUtil.creatSipmleGson().fromJson(couponInfo, TempCouponInfoEntity.class);
                                    billCommodityEntity.setCouponinfo(GsonUtil.creatSipmleGson().toJson(t2));
                                }
                            }
                        }

                        currentBillList.add(billEntity);

                        Map<String, String> body = new HashMap<>();
                        body.put("access_code", LoginUserManager.getInstance().getUserEntity().getAccess_code());
                        body.put("branchcode", LoginUserManager.getInstance().getUserEntity().getBranchcode());
                        body.put("deviceuniquecode", DeviceProvider.getInstance().getDeviceId());
                        body.put("salebills", StringConvert.getBase64Result(GsonUtil.creatSipmleGson().toJson(currentBillList)));
                        // The Context comes from mWebView, so this method needs the web view set.
                        HttpHelperCustom.getInstance(mWebView.getContext()).query_Map_Sync(HttpMethod.POST, ServerConstants.getInstance().getSaveSaleBills(), null, body, new HttpCallbackCustom() {
                            @Override
                            public void onSuccess(String result) {
                                L.i(TAG, "uploadCachedSaleBill成功");
                                ArrayList<String> billIdList = new ArrayList<>();
                                for (BillEntity billEntity : currentBillList) {
                                    billIdList.add(billEntity.getTicketcode());
                                }
                                updateSaleBill(GsonUtil.creatSipmleGson().toJson(billIdList));
                                ResponseEntity responseEntity = new ResponseEntity();
                                responseEntity.setCode(ResponseCode.SUCCESS);
                                responseEntity.setMsg(finalI + "");
                                uploadCachedSaleBillCallBack(GsonUtil.creatSipmleGson().toJson(responseEntity));
                            }

                            @Override
                            public void onFailed(String ex) {
                                L.e(TAG, "uploadCachedSaleBill：" + ex);
                                ResponseEntity responseEntity = new ResponseEntity();
                                responseEntity.setCode(ResponseCode.Failed);
                                responseEntity.setMsg(finalI + "");
                                uploadCachedSaleBillCallBack(GsonUtil.creatSipmleGson().toJson(responseEntity));
                            }
                        });
                    }
                    isUploading = false;
                } else {
                    ResponseEntity responseEntity = new ResponseEntity();
                    responseEntity.setCode(ResponseCode.SUCCESS);
                    responseEntity.setMsg("0");
                    uploadCachedSaleBillCallBack(GsonUtil.creatSipmleGson().toJson(responseEntity));
                }
            }
        });
    }

    /**
     * Posts the given JSON as it is, inside single quotes, without StringConvert.getBase64Result.
     */
    private void uploadCachedSaleBillCallBack(final String result) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                L.i(TAG, "javascript:uploadCachedSaleBillCallBack('" + result + "')");
                mWebView.loadUrl("javascript:uploadCachedSaleBillCallBack('" + result + "')");
            }
        });
    }

    // 上传上下班操作记录
    public synchronized void uploadChangeDuty(final List<DutyDataEntity> dutyDataEntityList, final Context mContext) {
        L.i(TAG, "uploadChangeDuty参数：" + dutyDataEntityList);
        // Null or empty lists do nothing. Otherwise one pool task posts every log with its
        // changedutyshopcode; each success marks that record 'updated', and failures leave it
        // cached.
        if (dutyDataEntityList != null && dutyDataEntityList.size() != 0) {

            ThreadPoolExeManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    for (final DutyDataEntity dataEntity : dutyDataEntityList) {
                        Map<String, String> body = new HashMap<>();
                        body.put("access_code", LoginUserManager.getInstance().getUserEntity().getAccess_code());
                        body.put("saleorders", dataEntity.getDutylog());
                        body.put("changedutyshopcode", dataEntity.getChangedutyshopcode());
                        L.i(TAG, "uploadChangeDuty参数,saleorders：" + dataEntity.getDutylog());
                        HttpHelperCustom.getInstance(mContext).query_Map(HttpMethod.POST, ServerConstants.getInstance().getSaveChangeDuty(), null, body, new HttpCallbackCustom() {
                            @Override
                            public void onSuccess(String result) {
                                L.i(TAG, "uploadChangeDuty成功");
                                DbManager dbManager = DBUtils.getInstance().creatDBManger();
                                dataEntity.setStatus("updated");
                                try {
                                    dbManager.saveOrUpdate(dataEntity);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailed(String ex) {
                                L.e(TAG, "uploadChangeDuty接口失败：" + ex);
                            }
                        });
                    }
                }
            });
        }

    }

    public static String orderTypeToString(String ordertype) {
        String orderstring = "";
        // Labels for ordertypes '1' to '4'; any other value gives an empty string. A null makes
        // the switch on a String throw NullPointerException.
        switch (ordertype) {
            case "1":
                orderstring = "商品销售";
                break;
            case "2":
                orderstring = "储值卡充值";
                break;
            case "3":
                orderstring = "计次卡购买";
                break;
            case "4":
                orderstring = "预付卡购买";
                break;
            default:
                break;
        }
        return orderstring;
    }
    //四舍五入保留小数
    public float floatFormat(float value, int newScale) {
        // new BigDecimal(float) takes the float's exact binary value, so a decimal that a float
        // cannot hold may round the other way: 2.675f lies slightly below 2.675 and rounds to
        // 2.67. The result goes back to a float, so it prints as the nearest float, for example
        // 35.5.
        BigDecimal b = new BigDecimal(value);
        return b.setScale(newScale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public ResponseEntity getSalePaydetailsByParams(String json) {
        ResponseEntity responseEntity = new ResponseEntity();

        QueryBillEntity queryBillEntity = GsonUtil.creatSipmleGson().fromJson(json, QueryBillEntity.class);
        // pageindex arrives one-based and is made zero-based for the offset, while the one-based
        // value is echoed back. Example: page 3 with pagesize 20 gives offset 40.
        int pageindex = queryBillEntity.getPageindex()-1;
        int pagesize = queryBillEntity.getPagesize();
        String tradeid = queryBillEntity.getTradeid();
        String keyword = queryBillEntity.getKeyword();
        String ispay = queryBillEntity.getIspay();
        String starttime = queryBillEntity.getStarttime();
        String endtime = queryBillEntity.getEndtime();
        String shopcode = LoginUserManager.getInstance().getUserEntity().getShopcode();
        String branchcode = LoginUserManager.getInstance().getUserEntity().getBranchcode();
        HashMap<String, Object> hashMap = new HashMap<>();
        org.xutils.DbManager dbManager = DBUtils.getInstance().creatDBManger();
        List<HashMap<String,Object>> alllist = new ArrayList<>();
        // Without a keyword, the filtered join lists pay rows with their record details. With one,
        // a single record is looked up by ticketcode or orderno.
        if (StringUtil.isEmpty(keyword)) {

            // 查询所有
            SqlBuilder sqlBuilder = SqlBuilder.creat().select("b.assistantname,b.cashiername,p.ispay,b.membercode,b.membername,p.paytotal,p.paytypename," +
                    "p.paytime,b.returncode,p.subpaytypename,b.ticketcode,p.tradetype,b.username,b.orderno")
                    .from("BillOtherEntity as b").join("PayDetailsOtherEntity as p").on("b.ticketcode = p.ticketcode")
                    .where("b.shopcode", "=", shopcode).and("b.branchcode", "=", branchcode);

            // 对应count(*)查询语句，同时按相同条件求支付金额合计
            SqlBuilder countBuilder = SqlBuilder.creat().select("count(*)", "sum(p.paytotal)").from("BillOtherEntity as b").join("PayDetailsOtherEntity as p").on("b.ticketcode = p.ticketcode")
                    .where("b.shopcode", "=", shopcode).and("b.branchcode", "=", branchcode);

            //开始时间，结束时间
            if (!StringUtil.isEmpty(starttime) && !StringUtil.isEmpty(endtime)) {
                // Each condition goes to both builders, so the total and the sum describe the same
                // rows as the listed page.
                sqlBuilder = sqlBuilder.and("p.paytime", ">=", starttime).and("p.paytime", "<=", endtime);
                countBuilder = countBuilder.and("p.paytime", ">=", starttime).and("p.paytime", "<=", endtime);
            }

            // 支付状态
            if (!StringUtil.isEmpty(ispay)) {
                sqlBuilder = sqlBuilder.and("p.ispay", "=", ispay);
                countBuilder = countBuilder.and("p.ispay", "=", ispay);
            }

            // 支付方式
            if (!StringUtil.isEmpty(tradeid)) {
                sqlBuilder = sqlBuilder.and("p.tradetype", "=", tradeid);
                countBuilder = countBuilder.and("p.tradetype", "=", tradeid);
            }

            // 分页
            String sql = sqlBuilder.orderBy("p.paytime", true).limit(pageindex * pagesize, pagesize).build();
            String countsql = countBuilder.build();

            L.i(TAG, "getSalePaydetailsByParams SQL语句：" + sql);
            L.i(TAG, "getSalePaydetailsByParams 统计SQL语句：" + countsql);

            Long totalRecords = 0L;
            Double sum = 0.0;
            try {
                Cursor cursor = dbManager.execQuery(sql);
                Cursor count = dbManager.execQuery(countsql);

                // The count query is an aggregate and gives one row: the number of matching rows
                // and the sum of their paytotal.
                while (count.moveToNext()) {
                    totalRecords = count.getLong(0);
                    sum = count.getDouble(1);
                }
                while (cursor.moveToNext()) {
                    // Column indexes follow the select list above; payamount carries p.paytotal
                    // and tradeid carries p.tradetype.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("assistantname", cursor.getString(0));
                    map.put("cashiername", cursor.getString(1));
                    map.put("ispay", cursor.getString(2));
                    map.put("membercode", cursor.getString(3));
                    map.put("membername", cursor.getString(4));
                    map.put("payamount", cursor.getString(5));
                    map.put("payname", cursor.getString(6));
                    map.put("paytime", cursor.getString(7));
                    map.put("returncode", cursor.getString(8));
                    map.put("subpaytypename", cursor.getString(9));
                    map.put("ticketcode", cursor.getString(10));
                    map.put("tradeid", cursor.getString(11));
                    map.put("username", cursor.getString(12));
                    map.put("orderno", cursor.getString(13));
                    alllist.add(map);
                }

                hashMap.put("list", alllist);
                hashMap.put("paytotal", String.valueOf(sum));
                hashMap.put("totalRecords", totalRecords);
                hashMap.put("pageindex", queryBillEntity.getPageindex());
                responseEntity.setData(hashMap);
                responseEntity.setCode(ResponseCode.SUCCESS);
            } catch (DbException e) {
                // The failure reply still has list, totalRecords and pageindex, but no paytotal.
                L.e(TAG, "getSalePaydetailsByParams 筛选查询异常" + e.getMessage());
                hashMap.put("list", alllist);
                hashMap.put("totalRecords", alllist.size());
                hashMap.put("pageindex", queryBillEntity.getPageindex());
                responseEntity.setMsg("getSalePaydetailsByParams 筛选查询异常" + e.getMessage());
                responseEntity.setCode(ResponseCode.Failed);
                e.printStackTrace();
            }
        } else {
            try {
                // Takes the first record whose ticketcode or orderno equals the keyword, and lists
                // only its first pay row.
                BillOtherEntity billOtherEntity = dbManager.selector(BillOtherEntity.class).where("ticketcode", "=", keyword).or("orderno", "=", keyword).findFirst();
                // A keyword that matches no record lists nothing, with a total of 0.
                PayDetailsOtherEntity payDetailsOtherEntity = billOtherEntity == null ? null : dbManager.selector(PayDetailsOtherEntity.class).where("ticketcode","=",billOtherEntity.getTicketcode()).findFirst();
                Double sum = 0.0;
                if (payDetailsOtherEntity != null) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("assistantname", billOtherEntity.getAssistantname());
                    map.put("cashiername", billOtherEntity.getCashiername());
                    map.put("ispay", payDetailsOtherEntity.getIspay());
                    map.put("membercode", billOtherEntity.getMembercode());
                    map.put("membername", billOtherEntity.getMembername());
                    map.put("payamount", payDetailsOtherEntity.getPaytotal());
                    map.put("payname", payDetailsOtherEntity.getPaytypename());
                    map.put("paytime", payDetailsOtherEntity.getPaytime());
                    map.put("returncode", billOtherEntity.getReturncode());
                    map.put("subpaytypename", payDetailsOtherEntity.getSubpaytypename());
                    map.put("ticketcode", billOtherEntity.getTicketcode());
                    map.put("tradeid", payDetailsOtherEntity.getTradetype());
                    map.put("username", billOtherEntity.getUsername());
                    alllist.add(map);

                    // 合计值：所列记录的支付金额
                    sum = Double.valueOf(payDetailsOtherEntity.getPaytotal());
                }
                hashMap.put("list", alllist);
                hashMap.put("paytotal",String.valueOf(sum));
                hashMap.put("totalRecords", alllist.size());
                hashMap.put("pageindex", queryBillEntity.getPageindex());
                responseEntity.setData(hashMap);
                responseEntity.setCode(ResponseCode.SUCCESS);
            } catch (DbException e) {
                L.e(TAG, "getSalePaydetailsByParams 订单号查询异常" + e.getMessage());
                hashMap.put("list", alllist);
                hashMap.put("totalRecords", alllist.size());
                hashMap.put("pageindex", queryBillEntity.getPageindex());
                responseEntity.setMsg("getSalePaydetailsByParams 订单号查询异常" + e.getMessage());
                responseEntity.setCode(ResponseCode.Failed);
                e.printStackTrace();

            }
        }

        return responseEntity;
    }

	/**
	 * Doubles each single quote so the value can sit inside '...' in SQL: a'b becomes a''b. null
	 * stays null, and concatenated into a string it reads as the text null.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	/*
     * 根据参数查询订单信息
     */
	public ResponseEntity getSaleBillsByParams(String queryStr) {
		ResponseEntity re = new ResponseEntity();
		Gson gson = new Gson();
		UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
		final QueryBillEntity queryBillEntity = gson.fromJson(queryStr, QueryBillEntity.class);
		List<BillEntity> responseData = new ArrayList<>();
		String shopcode = userEntity.getShopcode();
		String branchcode = userEntity.getBranchcode();
		// The cashier filter is always the logged-in user. page arrives one-based, is made
		// zero-based and is echoed back one-based.
		String cashierid = userEntity.getUserid();
		String tradeid = queryBillEntity.getTradeid();
		String ticketstatue = queryBillEntity.getTicketstatue();
		String orderstatus = queryBillEntity.getOrderstatus();
		String start = queryBillEntity.getStarttime();
		String end = queryBillEntity.getEndtime();
		int page = queryBillEntity.getPage() - 1;
		int pageSize = queryBillEntity.getPagesize();
		String searchtype = queryBillEntity.getSearchtype();
		String keyword = queryBillEntity.getKeyword();
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DbManager db = DBUtils.getInstance().creatDBManger();
		List<BillEntity> pageAllBills = null;
		/**
		 * 当搜索条目为barcode时，需独立处理
		 */
		if(!StringUtil.isEmpty(searchtype) && searchtype.equals("barcode")) {
			try {
				// 单引号转义，防止关键字破坏SQL语句
				// One row per bill, however many of its commodities carry the barcode
				SqlBuilder sqlBuilder = SqlBuilder.creat()
						.select("DISTINCT b.ticketcode")
						.from("BillEntity AS b")
						.join("BillCommodityEntity AS bc")
						.on("b.ticketcode = bc.ticketcode")
						.where("b.shopcode", " = ", shopcode)
						.and("b.branchcode = '"+escapeSqlLiteral(branchcode)+"'")
						.and("b.cashierid = '" +escapeSqlLiteral(cashierid)+"'")
						.and("bc.barcode LIKE '%"+(keyword == null ? null : keyword.replace("'", "''"))+"%'");
				String[] statues;
				if(!StringUtil.isEmpty(ticketstatue)){
					// A comma list ORs its values: 'cached,updated' becomes ticketstatue =
					// 'cached' OR ticketstatue = 'updated' through andOr. A single value uses a
					// plain condition.
					statues = ticketstatue.split(",");
					if (statues.length > 1){
						String[] sqls = new String[statues.length];
						for(int i = 0; i < statues.length; i ++) {
							sqls[i] = " b.ticketstatue = '" + escapeSqlLiteral(statues[i]) + "' ";
						}
						sqlBuilder.andOr(sqls);
					}else {
						sqlBuilder.and("b.ticketstatue","=",statues[0]);
					}
				}
				if (!StringUtil.isEmpty(orderstatus)) {
					statues = orderstatus.split(",");
					if (statues.length > 1){
						String[] sqls = new String[statues.length];
						for(int i = 0; i < statues.length; i ++) {
							sqls[i] = " b.orderstatus = '" + escapeSqlLiteral(statues[i]) + "' ";
						}
						sqlBuilder.andOr(sqls);
					}else {
						sqlBuilder.and("b.orderstatus","=", statues[0]);
					}
				}
				if (!StringUtil.isEmpty(tradeid)) {
					sqlBuilder.and("b.tradeid","=",tradeid);
				}
				if (!StringUtil.isEmpty(start) && !StringUtil.isEmpty(end)) {
					Date startDate = dFormat.parse(start);
					Date endDate = dFormat.parse(end);
					long startTimer = startDate.getTime();
					long endTimer = endDate.getTime();
					sqlBuilder.and("b.insertTime", ">=", startTimer);
					sqlBuilder.and("b.insertTime", "<=", endTimer);
				}
				// Every bill the search finds, on any page: the sum and totalRecords come from it.
				pageAllBills = db.selector(BillEntity.class).where(WhereBuilder.b().expr("ticketcode IN (" + sqlBuilder.build() + ")")).orderBy("insertTime", true).findAll();
				// The order and limit are added only after the IN subquery above was built, so the
				// count and sum cover every match and only the list below is paged. Moving this
				// line earlier would cap the totals at one page.
				sqlBuilder.orderBy("b.insertTime", true).limit(page*pageSize,pageSize);
				ArrayList<String> ticketCodes = new ArrayList<>();
				Cursor query = db.execQuery(sqlBuilder.build());
				// Column 0 of each row is the bill's ticket code. Each full bill is then loaded
				// again by that code.
				while (query.moveToNext()) {
					String ticketCode = query.getString(0);
					ticketCodes.add(ticketCode);
				}
				query.close();
				for (String ticketCode : ticketCodes) {
					BillEntity billEntity = db.selector(BillEntity.class).where("ticketcode", "=", ticketCode).findFirst();
					List<BillCommodityEntity> billCommodityEntity = db.selector(BillCommodityEntity.class).where
							("ticketcode", "=", ticketCode).findAll();
					List<PayDetailEntity> payDetailEntity = db.selector(PayDetailEntity.class).where
							("ticketcode", "=", ticketCode).findAll();
					List<DisCountDetailEntity> disCountDetailEntity = db.selector(DisCountDetailEntity.class).where
							("ticketcode", "=", ticketCode).findAll();
					// The listed paytotal is made absolute, so '-10' shows as '10.0'. The sum
					// below adds the stored signed values: bills of 30 and -10 give a sum of
					// '20.0'.
					billEntity.setPaytotal(String.valueOf(Math.abs(Float.parseFloat(billEntity.getPaytotal()))));
					if (billCommodityEntity == null) {
						billCommodityEntity = new ArrayList<>();
					}
					billEntity.setCommoditys(billCommodityEntity);
					if (payDetailEntity == null) {
						payDetailEntity = new ArrayList<>();
					}
					billEntity.setPaydetails(payDetailEntity);
					if (disCountDetailEntity == null) {
						disCountDetailEntity = new ArrayList<>();
					}
					billEntity.setDiscountdetails(disCountDetailEntity);
					responseData.add(billEntity);
				}
				L.i(TAG, "查询到的订单信息：" + gson.toJson(responseData));
				Double sum = 0.0;
				for (int i=0; i<pageAllBills.size(); i++) {
					sum += Double.valueOf(pageAllBills.get(i).getPaytotal());
				}
				Map<String,Object> responseMap = new HashMap<String,Object>();
				responseMap.put("list", responseData != null ? responseData : new ArrayList<BillEntity>());
				responseMap.put("tradeid", tradeid);
				responseMap.put("ticketstatue", ticketstatue);
				responseMap.put("orderstatus", orderstatus);
				responseMap.put("sum", String.valueOf(sum));
				responseMap.put("totalRecords", pageAllBills != null ? pageAllBills.size() : 0);
				responseMap.put("page", page+1);
				responseMap.put("pageSize", pageSize);
				re.setData(responseMap);
				re.setCode(ResponseCode.SUCCESS);
			} catch (ParseException e) {
				L.i(TAG,"getSaleBillsByParams获取订单列表时间戳转换异常");
				re.setMsg("getSaleBillsByParams获取订单列表时间戳转换异常" + e);
				re.setCode(ResponseCode.Failed);
				e.printStackTrace();
			} catch (DbException e) {
				L.i(TAG,"getSaleBillsByParams获取订单列表查询异常" +  e);
				re.setMsg("getSaleBillsByParams获取订单列表查询异常" +  e);
				re.setCode(ResponseCode.Failed);
				e.printStackTrace();
			}
		}else {
			try {
				Selector<BillEntity> selector = db.selector(BillEntity.class)
						.where("shopcode","=",shopcode)
						.and("branchcode","=",branchcode)
						.and("cashierid","=", cashierid);
				if (!StringUtil.isEmpty(searchtype) && !StringUtil.isEmpty(keyword)) {
					// An unrecognised searchtype adds no keyword condition.
					switch (searchtype) {
						case "ticketcode":
							selector.and("ticketcode","like", "%" + keyword + "%");
							break;
						case "orderno":
							selector.and("orderno","like", "%" + keyword + "%");
							break;
						case "memberno":
							selector.and("memberno","like", "%" + keyword + "%");
							break;
						case "membercode":
							selector.and("membercode","like", "%" + keyword + "%");
							break;
						case "cardno":
							selector.and("cardno","like", "%" + keyword + "%");
							break;
					}
				}
				String[] statues;
				if(!StringUtil.isEmpty(ticketstatue)){
					statues = ticketstatue.split(",");
					if (statues.length > 1){
						WhereBuilder wb = WhereBuilder.b("ticketstatue", "=", statues[0]);
						for (int i=1; i<statues.length; i++){
							wb.or("ticketstatue", "=", statues[i]);
						}
						selector.and(wb);
					}else {
						selector.and("ticketstatue", "=", statues[0]);
					}

				}
				if (!StringUtil.isEmpty(orderstatus)) {
					statues = orderstatus.split(",");
					if (statues.length > 1){
						WhereBuilder wb = WhereBuilder.b("orderstatus", "=", statues[0]);
						for (int i=1; i<statues.length; i++){
							wb.or("orderstatus", "=", statues[i]);
						}
						selector.and(wb);
					}else {
						selector.and("orderstatus", "=", statues[0]);
					}
				}
				if (!StringUtil.isEmpty(tradeid)) {
					selector.and("tradeid", "=", tradeid);
				}
				if (!StringUtil.isEmpty(start) && !StringUtil.isEmpty(end)) {
					Date startDate = dFormat.parse(start);
					Date endDate = dFormat.parse(end);
					long startTimer = startDate.getTime();
					long endTimer = endDate.getTime();
					selector.and("insertTime", ">=", startTimer);
					selector.and("insertTime", "<=", endTimer);
				}
				// Every match, used for the sum and totalRecords. The next query takes only the
				// page, at offset page × pageSize.
				pageAllBills = selector.orderBy("insertTime", true).findAll();
				List<BillEntity> findBill = selector.orderBy("insertTime",true).offset(page * pageSize).limit(pageSize).findAll();
				L.i(TAG, "查询到的订单号：" + gson.toJson(findBill));
				if (findBill != null) {
					for (BillEntity billEntity : findBill) {
						List<BillCommodityEntity> billCommodityEntity = db.selector(BillCommodityEntity.class).where
								("ticketcode", "=", billEntity.getTicketcode()).findAll();
						List<PayDetailEntity> payDetailEntity = db.selector(PayDetailEntity.class).where
								("ticketcode", "=", billEntity.getTicketcode()).findAll();
						List<DisCountDetailEntity> disCountDetailEntity = db.selector(DisCountDetailEntity.class)
								.where("ticketcode", "=", billEntity.getTicketcode()).findAll();
						billEntity.setPaytotal(String.valueOf(Math.abs(Float.parseFloat(billEntity.getPaytotal()))));
						if (billCommodityEntity == null) {
							billCommodityEntity = new ArrayList<>();
						}
						billEntity.setCommoditys(billCommodityEntity);
						if (payDetailEntity == null) {
							payDetailEntity = new ArrayList<>();
						}
						billEntity.setPaydetails(payDetailEntity);
						if (disCountDetailEntity == null) {
							disCountDetailEntity = new ArrayList<>();
						}
						billEntity.setDiscountdetails(disCountDetailEntity);
						responseData.add(billEntity);
					}
				}
				L.i(TAG, "查询到的订单信息：" + gson.toJson(responseData));
				Double sum = 0.0;
				if (pageAllBills != null) {
					for (int i=0; i<pageAllBills.size(); i++) {
						sum += Double.valueOf(pageAllBills.get(i).getPaytotal());
					}
				}
				Map<String,Object> responseMap = new HashMap<String,Object>();
				responseMap.put("list", responseData == null ? new ArrayList<BillEntity>() : responseData);
				responseMap.put("tradeid", tradeid);
				responseMap.put("ticketstatue", ticketstatue);
				responseMap.put("orderstatus", orderstatus);
				responseMap.put("sum", String.valueOf(sum));
				responseMap.put("totalRecords", pageAllBills != null ? pageAllBills.size() : 0);
				responseMap.put("page", page+1);
				responseMap.put("pageSize", pageSize);
				re.setData(responseMap);
				re.setCode(ResponseCode.SUCCESS);
			} catch (ParseException e) {
				L.i(TAG,"getSaleBillsByParams获取订单列表时间戳转换异常");
				re.setMsg("getSaleBillsByParams获取订单列表时间戳转换异常" + e);
				re.setCode(ResponseCode.Failed);
				e.printStackTrace();
			} catch (DbException e) {
				L.i(TAG,"getSaleBillsByParams获取订单列表查询异常" +  e);
				re.setMsg("getSaleBillsByParams获取订单列表查询异常" +  e);
				re.setCode(ResponseCode.Failed);
				e.printStackTrace();
			}
		}
		return re;
	}
	/*
     * 上传单个订单
     */
	public void uploadSaleBill(String paramStr, final Context mContext, final MethodResultListener listener){
		final ResponseEntity re = new ResponseEntity();
		Gson gson = new Gson();
		// Gson reads the parameters into a raw Map; only ticketcode is used.
		Map<String,String> paramMap = gson.fromJson(paramStr, Map.class);
		final String ticketcode = paramMap.get("ticketcode");
		ThreadPoolExeManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (StringUtil.isEmpty(ticketcode)){
					re.setCode(ResponseCode.Failed);
					re.setMsg("查询的订单号不能为空");
					listener.result(re);
				}else {
					DbManager db = DBUtils.getInstance().creatDBManger();
					try {
						List<BillEntity> billEntityList = new ArrayList<>();
						BillEntity billEntity = db.selector(BillEntity.class).where("ticketcode", "=", ticketcode).findFirst();
						if (billEntity == null) {
							re.setCode(ResponseCode.Failed);
							re.setMsg("订单号本地未找到");
							listener.result(re);
							return;
						}
						List<BillCommodityEntity> billCommodityEntityList = db.selector(BillCommodityEntity.class).where
								("ticketcode", "=", ticketcode).findAll();
						List<PayDetailEntity> payDetailEntityList = db.selector(PayDetailEntity.class).where
								("ticketcode", "=", ticketcode).findAll();
						List<DisCountDetailEntity> disCountDetailEntityList = db.selector(DisCountDetailEntity.class)
								.where("ticketcode", "=", ticketcode).findAll();
						// The child lists are sent as the selects return them, without empty-list
						// replacement.
						billEntity.setCommoditys(billCommodityEntityList);
						billEntity.setPaydetails(payDetailEntityList);
						billEntity.setDiscountdetails(disCountDetailEntityList);
						billEntityList.add(billEntity);
						L.i(TAG,"订单号查询到的数据信息：" + gson.toJson(billEntity));
						Map<String,String> bodyMap = new HashMap<>();
						bodyMap.put("access_code", LoginUserManager.getInstance().getUserEntity().getAccess_code());
						bodyMap.put("branchcode", LoginUserManager.getInstance().getUserEntity().getBranchcode());
						bodyMap.put("deviceuniquecode", DeviceProvider.getInstance().getDeviceId());
						bodyMap.put("salebills", StringConvert.getBase64Result(GsonUtil.creatSipmleGson().toJson(billEntityList)));
						HttpHelperCustom.getInstance(mContext).query_Map(HttpMethod.POST, ServerConstants.getInstance().getSaveSaleBills(),
								null, bodyMap, new HttpCallbackCustom() {
							@Override
							public void onSuccess(String result) {
								L.i(TAG,"uploadSaleBill成功 =>" + ticketcode);
								re.setCode(ResponseCode.SUCCESS);
								re.setMsg("订单上传成功");
								ArrayList<String> ticketcodeList = new ArrayList<>();
								for (BillEntity billEntity : billEntityList) {
									ticketcodeList.add(billEntity.getTicketcode());
								}
								// The listener hears of success before updateSaleBill marks the
								// bill 'updated'.
								listener.result(re);
								updateSaleBill(GsonUtil.creatSipmleGson().toJson(ticketcodeList));
							}
							@Override
							public void onFailed(String ex) {
								L.e(TAG,"uploadSaleBill 上传" + ticketcode + "失败：" + ex);
								re.setCode(ResponseCode.Failed);
								re.setMsg("订单上传失败");
								listener.result(re);
							}
						});
					} catch (DbException e) {
						L.i(TAG,"uploadSaleBill 订单号查询异常");
						re.setCode(ResponseCode.Failed);
						re.setMsg("订单号本地未找到");
						e.printStackTrace();
						listener.result(re);
					}
				}
			}
		});


	}
	/*
     * 回调JS返回支付记录统计结果
     */
	public void getTotalPayRecord(String paramStr) {
		final ResponseEntity re = new ResponseEntity();
		Gson gson = new Gson();
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				L.i(TAG, "getTotalPayRecordCallBack:" + gson.toJson(re));
				mWebView.loadUrl("javascript:getTotalPayRecordCallBack('"+StringConvert.getBase64Result(gson.toJson(re))+"')");
			}
		});
	}
	/*
     * 更新支付记录的支付状态
     */
	public void updatePayRecordStatus(String paramStr) {
		final ResponseEntity re = new ResponseEntity();
		Gson gson = new Gson();
		Type type = new TypeToken<Collection<Map<String, String>>>(){}.getType();
		List<Map<String, String>> paramList = gson.fromJson(paramStr, type);
		re.setCode(ResponseCode.SUCCESS);

		if (paramList != null) {
			for(Map<String, String> paramMap : paramList) {
				String ticketcode = paramMap.get("ticketcode");
				String ispay = paramMap.get("ispay");
				String apiordercode = paramMap.get("apiordercode");
				DbManager dbManager = DBUtils.getInstance().creatDBManger();
				try {
					// Updates every pay row of the ticket with the new ispay and apiordercode. The
					// id built from apiordercode at save time stays as it was.
					dbManager.update(PayDetailsOtherEntity.class, WhereBuilder.b("ticketcode", "=", ticketcode),
									new KeyValue("ispay", ispay),
									new KeyValue("apiordercode", apiordercode));
				} catch (DbException e) {
					L.i(TAG, "updatePayRecordStatus:" + e.getMessage());
					re.setCode(ResponseCode.Failed);
					re.setMsg("updatePayRecordStatus接口数据库操作异常");
					mWebView.post(new Runnable() {
						@Override
						public void run() {
							L.i(TAG, "updatePayRecordStatusCallBack:" + gson.toJson(re));
							mWebView.loadUrl("javascript:updatePayRecordStatusCallBack('"+ gson.toJson(re)+ "')");
						}
					});
				}
			}
		}
		// data is the number of entries received, whether or not each update worked. Once any
		// update fails, the code stays Failed.
		re.setData(paramList != null ? paramList.size() : 0);
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				L.i(TAG, "updatePayRecordStatusCallBack:" + gson.toJson(re));
				mWebView.loadUrl("javascript:updatePayRecordStatusCallBack('"+ gson.toJson(re)+ "')");
			}
		});

	}

    public ResponseEntity setOrderPreStored(String json) {
        ResponseEntity responseEntity = new ResponseEntity<>();
        // Empty json returns a response with no code set.
        if(!StringUtil.isEmpty(json)){
            OrderStoredEntity orderStoredEntity = GsonUtil.creatSipmleGson().fromJson(json,OrderStoredEntity.class);
            // buildtime is the save moment in milliseconds, stored as text. getOrderPreStored
            // orders by it, which matches time order as long as all stamps have the same number of
            // digits.
            orderStoredEntity.setBuildtime(String.valueOf(System.currentTimeMillis()));
            DbManager dbManger = DBUtils.getInstance().creatDBManger();
            try {
                dbManger.saveOrUpdate(orderStoredEntity);
                responseEntity.setCode(ResponseCode.SUCCESS);
                // Gson writes an empty Object as {}, so the page gets an empty object as data.
                responseEntity.setData(new Object());
            } catch (DbException e) {
                L.i(TAG,"设置订单预存储数据异常: \t"+e.getMessage());
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("设置订单预存储数据异常");
            }
        }
        return responseEntity;
    }

    /**
     * 获取订单的预存储
     */
    public ResponseEntity getOrderPreStored(String json) {
        QueryBillEntity queryBillEntity = GsonUtil.creatSipmleGson().fromJson(json,QueryBillEntity.class);
        String orderstatus = queryBillEntity.getOrderstatus();
        // Shop and branch fall back to the logged-in user when the query leaves them empty.
        String shopcode = StringUtil.isEmpty(queryBillEntity.getShopcode()) ? LoginUserManager.getInstance().getUserEntity().getShopcode() : queryBillEntity.getShopcode();
        String branchcode = StringUtil.isEmpty(queryBillEntity.getBranchcode()) ? LoginUserManager.getInstance().getUserEntity().getBranchcode() : queryBillEntity.getBranchcode();

        int queryPageNum = queryBillEntity.getPageindex()-1;
        int queryPageSize = queryBillEntity.getPagesize();

        HashMap<String, Object> hashMap = new HashMap<>();
        List<OrderStoredEntity> orderStoredEntities;
        List<OrderStoredEntity> allOrderStoredEntities;
        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        ResponseEntity responseEntity = new ResponseEntity<>();
        try {
            allOrderStoredEntities = dbManager.selector(OrderStoredEntity.class)
                    .where("orderstatus","=",orderstatus)
                    .and("shopcode","=",shopcode)
                    .and("branchcode","=",branchcode)
                    .findAll();
            orderStoredEntities = dbManager.selector(OrderStoredEntity.class)
                    .where("orderstatus","=",orderstatus)
                    .and("shopcode","=",shopcode)
                    .and("branchcode","=",branchcode)
                    .orderBy("buildtime",true)
                    .offset(queryPageNum * queryPageSize)
                    .limit(queryPageSize)
                    .findAll();
            // Example: 23 stored orders with pageindex 3 and pageSize 10 give offset 20 and 3
            // items. allnums is 23, totalnums is 3, and page comes back as 2, the zero-based
            // value.
            hashMap.put("items",orderStoredEntities);
            hashMap.put("allnums",allOrderStoredEntities==null ? "0" : allOrderStoredEntities.size());
            hashMap.put("page",queryPageNum);
            hashMap.put("pageSize",queryPageSize);
            hashMap.put("totalnums",orderStoredEntities==null ? "0" : orderStoredEntities.size());

            responseEntity.setCode(ResponseCode.SUCCESS);
            responseEntity.setData(hashMap);
        } catch (DbException e) {
            L.i(TAG,"获取订单预存储数据异常: \t"+e.getMessage());
            responseEntity.setCode(ResponseCode.Failed);
            responseEntity.setMsg("获取订单预存储数据异常");
        }


        return responseEntity;
    }

    /**
     * 删除挂单
     */
    public ResponseEntity deleteOrderPreStored(String json) {
        ResponseEntity responseEntity = new ResponseEntity<>();
        String uid;
        try {
            JSONObject jsonObject = new JSONObject(json);
            uid = jsonObject.getString("uid");
            L.i(TAG,"deleteOrderPreStored => uid:"+uid);
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            try {
                // Deleting a uid that matches nothing still answers SUCCESS with data '1'. A
                // missing uid key answers Failed.
                dbManager.delete(OrderStoredEntity.class, WhereBuilder.b("uid","=",uid));
                responseEntity.setCode(ResponseCode.SUCCESS);
                responseEntity.setData("1");
            } catch (DbException e) {
                L.i(TAG,"删除订单预存储数据异常: \t"+e.getMessage());
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("删除订单预存储数据异常");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            responseEntity.setCode(ResponseCode.Failed);
            responseEntity.setMsg("删除订单预存储数据异常");
        }
        return responseEntity;
    }

    //获取挂单数量
    public ResponseEntity getHangUpCount(String json) {
        ResponseEntity responseEntity = new ResponseEntity<>();
        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        List<OrderStoredEntity> orderStoredEntities;
        try {
            // Counts stored orders with orderstatus '0' for the logged-in shop and branch, not
            // BillEntity rows.
            orderStoredEntities = dbManager.selector(OrderStoredEntity.class)
                    .where("shopcode", "=", LoginUserManager.getInstance().getUserEntity().getShopcode())
                    .and("branchcode","=",LoginUserManager.getInstance().getUserEntity().getBranchcode())
                    .and("orderstatus","=","0")
                    .findAll();
            String count = String.valueOf(orderStoredEntities == null ? 0 : orderStoredEntities.size());
            HashMap<String,String> hashMap = new HashMap<>();
            hashMap.put("info",count);
            responseEntity.setCode(ResponseCode.SUCCESS);
            responseEntity.setData(hashMap);
        } catch (DbException e) {
            L.i(TAG,"getHangUpCount" + " DB异常:" + e.getMessage());
            responseEntity.setCode(ResponseCode.Failed);
            responseEntity.setMsg("获取挂单数量异常");
        }
        return responseEntity;
    }

    /**
     * 查询数据库中的单据信息
     */
    public String getTicketByTicketcoed(String ticketcode) {
        BillEntity billEntity = null;
        try {
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            billEntity = dbManager.selector(BillEntity.class).where("ticketcode","=",ticketcode).findFirst();
            if(billEntity != null){
                List<BillCommodityEntity> billCommodityEntities = dbManager.selector(BillCommodityEntity.class).where("ticketcode","=",billEntity.getTicketcode()).findAll();
                List<PayDetailEntity> payDetailEntities = dbManager.selector(PayDetailEntity.class).where("ticketcode","=",billEntity.getTicketcode()).findAll();
                List<DisCountDetailEntity> disCountDetailEntities = dbManager.selector(DisCountDetailEntity.class).where("ticketcode","=",billEntity.getTicketcode()).findAll();

                if(billCommodityEntities == null){
                    billCommodityEntities = new ArrayList<>();
                }
                if(disCountDetailEntities == null){
                    disCountDetailEntities = new ArrayList<>();
                }
                if(payDetailEntities == null){
                    payDetailEntities = new ArrayList<>();
                }
                billEntity.setCommoditys(billCommodityEntities);
                billEntity.setPaydetails(payDetailEntities);
                billEntity.setDiscountdetails(disCountDetailEntities);
            }
        } catch (DbException e) {
            L.e(TAG,"getTicketByTicketcoed:DbException" +"\t"+e.getMessage());
            ExceptionUtils.capture(TAG,"getTicketByTicketcoed","获取对应状态的单据信息",602,e.getMessage(),"获取对应状态的单据信息，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
        }catch (Exception e){
            L.e(TAG,"getTicketByTicketcoed:Exception" +"\t"+e.getMessage());
        }
        // Gson writes null as the text 'null', which is what a missing bill or a failed query
        // returns.
        return GsonUtil.creatSipmleGson().toJson(billEntity);
    }
}
