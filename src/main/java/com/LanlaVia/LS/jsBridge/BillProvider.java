package com.LanlaVia.LS.jsBridge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.response.BillCommodityEntity;
import com.LanlaVia.LS.entity.response.BillEntity;
import com.LanlaVia.LS.entity.response.BillOtherCommodityEntity;
import com.LanlaVia.LS.entity.response.BillOtherEntity;
import com.LanlaVia.LS.entity.response.CacheEntity;
import com.LanlaVia.LS.entity.response.DisCountDetailEntity;
import com.LanlaVia.LS.entity.response.PayDetailEntity;
import com.LanlaVia.LS.entity.response.PayDetailsOtherEntity;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.ExceptionUtils;
import com.LanlaVia.LS.util.X5WebView;
import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.SpUtil;
import com.example.mylibrary.utils.StringUtil;
import com.google.gson.Gson;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * Singleton that writes sale bills and pay/refund records from JSON into the local database
 * through DBUtils.
 */
public class BillProvider {
    private String TAG = this.getClass().getSimpleName();
    private X5WebView mWebView;
    private boolean isUploading = false;

    private BillProvider() {
    }

    /**
     * Holder idiom: the instance is created on first access to this nested class, and the JVM
     * makes that initialisation thread-safe.
     */
    private static class BillProviderHolder {
        private final static BillProvider instance = new BillProvider();
    }

    /**
     * Returns the same shared instance as getInstance(); the webView argument is not stored.
     */
    public static BillProvider getInstance(X5WebView webView) {
        return BillProviderHolder.instance;
    }

    public static BillProvider getInstance() {
        return BillProviderHolder.instance;
    }

    /**
     * Does nothing when the handler is null. Receivers tell these messages apart by what == 1998.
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
        // The counter advances before the JSON is checked, so empty or unparsable input still uses
        // up a number. With the default "1", the first save stores 2; a stored 1000 becomes 1001
        // and wraps to 1, so values stay in 1..1000.
        String flag = SpUtil.getString(mContext, "ORDERNO_FLAG_NUM", "1");
        int num = Integer.valueOf(flag);
        num += 1;
        if (num > 1000) num = 1;
        SpUtil.putString(mContext, "ORDERNO_FLAG_NUM", String.valueOf(num));

        Gson gson = new Gson();
        ResponseEntity response = new ResponseEntity();
        if (!StringUtil.isEmpty(jsStr)) {
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            // A null result, as from the JSON text "null", takes the format-error branch below.
            BillEntity billEntity = gson.fromJson(jsStr, BillEntity.class);
            if (billEntity != null) {
                // A parse failure is logged and the current time is used instead, so insertTime is
                // always set.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                CacheEntity infoCacheEntity = new CacheEntity();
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
                    // The same duty code goes onto the bill and onto every pay line before the
                    // bill is saved, so header and lines agree.
                    String changedutycode = DBUtils.getInstance().getChangeDutyConfig(
                            "ChangeDutyConfig");
                    billEntity.setChangedutycode(changedutycode);
                    List<PayDetailEntity> payDetailEntities = billEntity.getPaydetails();
                    if (payDetailEntities != null) {
                        for (int i = 0; i < payDetailEntities.size(); i++) {
                            payDetailEntities.get(i).setChangedutycode(changedutycode);
                        }
                    }
                    // A failed bill save is only reported. The line tables are still written and
                    // the response stays SUCCESS.
                    dbManager.saveOrUpdate(billEntity);
                } catch (DbException e) {
                    L.e(TAG, "保存销售单据接口： dbManager.saveOrUpdate(billEntity)--DbException");
                    ExceptionUtils.capture(TAG, "saveOneSaleBill", "保存销售单据", 602, e.getMessage(), "保存销售单据，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
                }
                List<BillCommodityEntity> commodityEntities = billEntity.getCommoditys();
                List<PayDetailEntity> payDetailEntities = billEntity.getPaydetails();
                List<DisCountDetailEntity> disCountDetailEntities = billEntity.getDiscountdetails();

                if (commodityEntities == null || commodityEntities.size() == 0) {
                    L.e(TAG, "保存销售单据接口：该单据没有商品信息");
                } else {
                    for (BillCommodityEntity billCommodityEntity : commodityEntities) {
                        // Key "ticketcode_detailcode", e.g. "T1_3", so saving the same bill again
                        // overwrites its lines instead of duplicating them.
                        billCommodityEntity.setUid(billCommodityEntity.getTicketcode() + "_"
                                + billCommodityEntity.getDetailcode());//设置唯一主键进行Key重复验证
                    }
                    try {
                        dbManager.saveOrUpdate(commodityEntities);
                    } catch (DbException e) {
                        L.e(TAG, "保存销售单据接口：dbManager.saveOrUpdate(billCommodityEntity)--DbException");
                        ExceptionUtils.capture(TAG, "saveOneSaleBill", "保存销售单据", 602, e.getMessage(), "保存销售单据，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
                    }
                }
                if (payDetailEntities == null || payDetailEntities.size() <= 0) {
                    L.e(TAG, "保存销售单据接口：该单据没有付款方式信息");
                } else {
                    for (PayDetailEntity payDetailEntity : payDetailEntities) {
                        // Key "ticketcode_apiordercode" keeps one row per payment call per ticket
                        // on re-save.
                        payDetailEntity.setId(payDetailEntity.getTicketcode() + "_" + payDetailEntity.getApiordercode());
                    }
                    try {
                        dbManager.saveOrUpdate(payDetailEntities);
                    } catch (DbException e) {
                        L.e(TAG, "保存销售单据接口： dbManager.saveOrUpdate(payDetailEntity)--DbException");
                        ExceptionUtils.capture(TAG, "saveOneSaleBill", "保存销售单据", 602, e.getMessage(), "保存销售单据，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
                    }
                }
                if (disCountDetailEntities == null || disCountDetailEntities.size() <= 0) {
                    L.e(TAG, "保存销售单据接口：该单据没有支付行信息");
                } else {
                    // Discount lines get no key assigned here and are saved with whatever ids the
                    // JSON carried.
                    try {
                        dbManager.saveOrUpdate(disCountDetailEntities);
                    } catch (DbException e) {
                        L.e(TAG, "保存销售单据接口： dbManager.saveOrUpdate(disCountDetailEntity)--DbException");
                        ExceptionUtils.capture(TAG, "saveOneSaleBill", "保存销售单据", 602, e.getMessage(), "保存销售单据，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
                    }
                }
                response.setCode(ResponseCode.SUCCESS);
                response.setMsg("保存单据成功");
                // Only cached bills with order status 10 or 20 are uploaded. The original JSON
                // string is passed, so the insert time, duty code and keys set above are not part
                // of it.
                if (("cached".equals(billEntity.getTicketstatue()) && billEntity.getOrderstatus().equals("10")) ||
                        ("cached".equals(billEntity.getTicketstatue()) && billEntity.getOrderstatus().equals("20"))) {
                    getInstance().uploadSaleBills(jsStr);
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
        // Unlike saveOneSaleBill, this uses no order counter. A database failure is reported but
        // does not set a failure code.
        Gson gson = new Gson();
        ResponseEntity response = new ResponseEntity();
        if (!StringUtil.isEmpty(jsStr)) {
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            BillOtherEntity billOtherEntity = gson.fromJson(jsStr, BillOtherEntity.class);
            if (billOtherEntity != null) {
                try {
                    dbManager.saveOrUpdate(billOtherEntity);
                } catch (DbException e) {
                    L.e(TAG, "保存支付退款记录接口： dbManager.saveOrUpdate(billOtherEntity)--DbException");
                    ExceptionUtils.capture(TAG, "savePayRecord", "保存支付退款记录", 602, e.getMessage(), "保存支付退款记录，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
                }
                List<PayDetailsOtherEntity> payDetailsOtherEntityList = billOtherEntity.getPaydetails();
                List<BillOtherCommodityEntity> billOtherCommodityEntityList = billOtherEntity.getCommoditys();
                if (payDetailsOtherEntityList == null || payDetailsOtherEntityList.size() <= 0) {
                    L.e(TAG, "保存支付退款记录接口：该接口没有信息");
                } else {
                    // Header fields are copied onto each pay line so a line row can be read
                    // without joining its record.
                    for (PayDetailsOtherEntity payDetailsOtherEntity : payDetailsOtherEntityList) {
                        payDetailsOtherEntity.setShopcode(billOtherEntity.getShopcode());
                        payDetailsOtherEntity.setBranchcode(billOtherEntity.getBranchcode());
                        payDetailsOtherEntity.setSaletime(billOtherEntity.getSaletime());
                        payDetailsOtherEntity.setCashierid(billOtherEntity.getCashierid());
                        payDetailsOtherEntity.setOrdertype(billOtherEntity.getOrdertype());
                        // This key puts apiordercode first, the reverse of the pay-line key in
                        // saveOneSaleBill.
                        payDetailsOtherEntity.setId(payDetailsOtherEntity.getApiordercode() + "_" + payDetailsOtherEntity.getTicketcode());
                    }
                    try {
                        dbManager.saveOrUpdate(payDetailsOtherEntityList);
                    } catch (DbException e) {
                        L.e(TAG, "保存支付退款记录接口： dbManager.saveOrUpdate(payOtherDetailEntity)--DbException");
                        ExceptionUtils.capture(TAG, "savePayRecord", "保存支付退款记录", 602, e.getMessage(), "保存支付退款记录，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
                    }
                }

                // An empty or missing commodity list is skipped silently, and a save failure here
                // is only printed, not captured.
                if (billOtherCommodityEntityList != null && billOtherCommodityEntityList.size() > 0) {
                    for (BillOtherCommodityEntity billOtherCommodityEntity : billOtherCommodityEntityList) {
                        billOtherCommodityEntity.setUid(billOtherCommodityEntity.getTicketcode() + "_"
                                + billOtherCommodityEntity.getDetailcode());//设置唯一主键进行Key重复验证
                    }
                    try {
                        dbManager.saveOrUpdate(billOtherCommodityEntityList);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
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

}
