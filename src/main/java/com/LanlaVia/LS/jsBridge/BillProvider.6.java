package com.LanlaVia.LS.jsBridge;

import android.content.Context;

import androidx.annotation.NonNull;

import com.LanlaVia.LS.application.SampleApplicationLike;
import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.config.ServerConstants;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.response.BillCommodityEntity;
import com.LanlaVia.LS.entity.response.BillEntity;
import com.LanlaVia.LS.entity.response.CancelledBillEntity;
import com.LanlaVia.LS.entity.response.PayDetailEntity;
import com.LanlaVia.LS.entity.response.QueryBillEntity;
import com.LanlaVia.LS.entity.response.TempCouponInfoEntity;
import com.LanlaVia.LS.entity.response.TempPromotionInfoEntity;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.listener.MethodResultListener;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.net.HttpCallbackCustom;
import com.LanlaVia.LS.net.HttpHelperCustom;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.StringConvert;
import com.LanlaVia.LS.util.X5WebView;
import com.example.mylibrary.thread.ThreadPoolExeManager;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.SpUtil;
import com.example.mylibrary.utils.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.HttpMethod;

public class BillProvider {
    private String TAG = this.getClass().getSimpleName();
    private X5WebView mWebView;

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
                        // The time filter applies only when both bounds are given. Both bounds are
                        // exclusive, so a bill stamped exactly at starttime or endtime is left
                        // out.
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
                                // Only payment rows with ispay "3" are kept. A bill with none adds
                                // no rows. A bill with several adds one row each, repeating its
                                // cashier and assistant names.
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
                    // The caller's pageindex is one-based: 1 becomes 0 here. A caller sending 0
                    // becomes -1, so paginationUtils returns every row.
                    response.setData(paginationUtils(unPaidList, queryBillEntity.getPageindex() - 1, queryBillEntity.getPagesize()));
                    // msg carries the row count before paging. For example, 25 rows with pagesize
                    // 10 give 10 rows in data and "25" in msg.
                    response.setMsg(unPaidList.size() + "");
                } catch (Exception e) {
                    L.e(TAG, e.getMessage());
                    response.setCode(ResponseCode.Failed);
                    response.setMsg("查询失败");
                }
                final String finalAllBills = GsonUtil.creatSipmleGson().toJson(response);
                // WebView calls are posted to the UI thread because this code runs on a pool
                // thread.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Base64 keeps quotes in the JSON from ending the single-quoted JavaScript
                        // argument early.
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
                    // Each entry is written as it is read. A missing key or DB error on a later
                    // entry reports Failed, but the entries before it stay updated.
                    for (int i = 0; i < ticketcodelst.length(); i++) {
                        JSONObject object = ticketcodelst.getJSONObject(i);
                        String ticketcode = object.getString("ticketcode");
                        // The bill and its payment rows are matched by ticketcode. They are
                        // updated in two separate statements.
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
                        mWebView.loadUrl("javascript:" + "updatePayStatusCallBack" + "('" + GsonUtil.creatSipmleGson().toJson(responseEntity) + "')");
                    }
                });
            }
        });
    }

    /**
     * Pages a list. pageindex is zero-based, and -1 returns the whole list. Example with 25 items
     * and pagesize 10: index 0 gives items 0 to 9, index 2 gives items 20 to 24, and index 3 gives
     * an empty list. Any slice returned is a subList view backed by the input list.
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

    private boolean isUploading = false;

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
                // An empty bill string does nothing, and no callback is made.
                if (!StringUtil.isEmpty(bill)) {
                    BillEntity billEntity = GsonUtil.creatSipmleGson().fromJson(bill, BillEntity.class);
                    final ArrayList<BillEntity> currentBillList = new ArrayList<BillEntity>();
                    List<BillCommodityEntity> billEntityCommoditys = billEntity.getCommoditys();
                    if (billEntityCommoditys != null) {
                        for (BillCommodityEntity billCommodityEntity : billEntityCommoditys) {
                            String promotionInfo = billCommodityEntity.getPromotioninfo();
                            if (!StringUtil.isEmpty(promotionInfo)) {
                                // Promotion and coupon info are parsed into their Temp types and
                                // written back. Gson then keeps only the fields those types
                                // declare, re-serialised in a consistent form.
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
                    // salebills is the Base64 of a JSON array holding just this one bill.
                    body.put("salebills", StringConvert.getBase64Result(GsonUtil.creatSipmleGson().toJson(currentBillList)));
                    HttpHelperCustom.getInstance(SampleApplicationLike.mContext).query_Map(HttpMethod.POST,
                            ServerConstants.getInstance().getSaveSaleBills(), null, body, new HttpCallbackCustom() {
                                @Override
                                public void onSuccess(String result) {
                                    L.i(TAG, "uploadSaleBill成功");
                                    // Only the ticketcodes that were actually sent are passed on.
                                    ArrayList<String> billIdList = new ArrayList<>();
                                    for (BillEntity billEntity : currentBillList) {
                                        billIdList.add(billEntity.getTicketcode());
                                    }
                                    updateSaleBill(GsonUtil.creatSipmleGson().toJson(billIdList));
                                }

                                @Override
                                public void onFailed(String ex) {
                                    // A failure is only logged. The bill is not retried from here.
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
                // The counter is reset first, so the parseInt calls below read "0" rather than the
                // empty default, which would throw NumberFormatException.
                SpUtil.putString(mContext, "failsum", "0");
                List<BillEntity> allSaleBill = getAllSaleBill("cached");
                if (allSaleBill != null && allSaleBill.size() > 0) {
                    for (BillEntity billEntity : allSaleBill) {
                        // Each cached bill goes in its own request as a one-element list, so one
                        // failed request does not hold back the others.
                        final ArrayList<BillEntity> currentBillList = new ArrayList<BillEntity>();
                        List<BillCommodityEntity> billEntityCommoditys = billEntity.getCommoditys();
                        if (billEntityCommoditys != null) {
                            // Same normalisation as in uploadSaleBills.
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
                        HttpHelperCustom.getInstance(mContext).query_Map(HttpMethod.POST,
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
                                        // The failure count is kept as a string under "failsum"
                                        // and incremented once per failed request.
                                        String failsum = SpUtil.getString(mContext, "failsum", "");
                                        L.e(TAG, "失败单据条数：" + (Integer.parseInt(failsum) + 1));
                                        SpUtil.putString(mContext, "failsum", String.valueOf(Integer.parseInt(failsum) + 1));
                                    }
                                });
                    }

                    //回调JS
                    final ResponseEntity responseEntity = new ResponseEntity();
                    responseEntity.setCode(ResponseCode.SUCCESS);

                    //读取sp拿到失败信息
                    String failsum = SpUtil.getString(mContext, "failsum", "");
                    L.e(TAG, "失败单据总条数：" + (Integer.parseInt(failsum) + 1));

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("info", failsum);
                    responseEntity.setData(map);
                    // The listener is called only when at least one cached bill was found. With
                    // none, the JS side gets no callback from this method.
                    listener.result(responseEntity);
                }
            }
        };
        //判断是否在上传中
        if(!isUploading){
            L.i(TAG, "uploadAllSaleBill");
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
            // A missing cancelledbilldata key throws JSONException and returns Failed. Nothing is
            // stored or uploaded in that case.
            String cancelledBillData = new JSONObject(json).getString("cancelledbilldata");
            // An empty value stores nothing, and the return carries no code. The upload of earlier
            // cached records below still runs.
            if (!StringUtil.isEmpty(cancelledBillData)) {
                try {
                    DbManager dbManager = DBUtils.getInstance().creatDBManger();
                    CancelledBillEntity cancelledBillEntity = new CancelledBillEntity();
                    // The record is saved as "cached" before any upload, so it survives a failed
                    // request and is sent again by the next cached upload.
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
            // Every cached record is uploaded, including earlier ones that failed, not just the
            // one saved here.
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
        // If the query fails, the list stays empty and no request is made.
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
        // A null or empty list ends here without any request.
        if (cancelledBillEntityList == null || cancelledBillEntityList.size() == 0) { //没有作废单据
            return;
        }
        // One map is reused for every record. Each pass overwrites json and access_code before its
        // request.
        Map<String, String> body = new HashMap<>();
        for (CancelledBillEntity dataEntity : cancelledBillEntityList) {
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
                            // Marking the record "updated" keeps later "cached" queries from
                            // sending it again. On failure it stays "cached" for the next attempt.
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
}
