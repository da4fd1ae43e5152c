package com.LanlaVia.LS.jsBridge;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.config.ServerConstants;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.response.BillAndCountEntity;
import com.LanlaVia.LS.entity.response.BillCommodityEntity;
import com.LanlaVia.LS.entity.response.BillEntity;
import com.LanlaVia.LS.entity.response.DisCountDetailEntity;
import com.LanlaVia.LS.entity.response.PayDetailEntity;
import com.LanlaVia.LS.entity.response.QueryBillEntity;
import com.LanlaVia.LS.entity.response.TotalBillVM;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.listener.MethodResultListener;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.net.HttpCallbackCustom;
import com.LanlaVia.LS.net.HttpHelperCustom;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.ExceptionUtils;
import com.LanlaVia.LS.util.StringConvert;
import com.LanlaVia.LS.util.X5WebView;
import com.example.mylibrary.thread.ThreadPoolExeManager;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.StringUtil;
import com.google.gson.Gson;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;
import org.xutils.http.HttpMethod;

/**
 * Bridges the web page and the local bill database. The asynchronous methods query on the thread
 * pool, then call a JavaScript callback on the web view by posting to it.
 */
public class BillProvider {
    private String TAG = this.getClass().getSimpleName();

    private X5WebView mWebView;

    //交接班数据上传接口
    public void changeDutyDataCallBack(String params, Context mContext, MethodResultListener listener) {
        L.i(TAG, "changeDutyDataCallBack:" + params);
        ResponseEntity responseEntity = new ResponseEntity();
        QueryBillEntity queryBillEntity = GsonUtil.creatSipmleGson().fromJson(params, QueryBillEntity.class);
        // Shop and branch codes come from the logged-in user. Only cashier id and request time are
        // taken from the page params.
        uploadDutyData(responseEntity, mContext, listener, LoginUserManager.getInstance().getUserEntity().getShopcode(), LoginUserManager.getInstance().getUserEntity().getBranchcode(), queryBillEntity.getCashierid(), queryBillEntity.getRequesttime());
    }

    //上传交接班数据
    public void uploadDutyData(final ResponseEntity responseEntity, final Context mContext, final MethodResultListener listener, String shopCode, String branchCode, String cashierId, String requesttime) {

        final Map<String, String> params = new HashMap<String, String>();
        params.put("shopcode", shopCode);
        params.put("branchcode", branchCode);
        params.put("cashierid", cashierId);
        params.put("requesttime", requesttime);
        params.put("access_code", LoginUserManager.getInstance().getUserEntity().getAccess_code());
        // The change-duty code is read from local config under the key "ChangeDutyConfig". The
        // shop code is sent a second time as changedutyshopcode.
        params.put("changedutycode", DBUtils.getInstance().getChangeDutyConfig("ChangeDutyConfig"));
        params.put("changedutyshopcode", shopCode);
        HttpHelperCustom.getInstance(mContext).query_Map_Sync(HttpMethod.GET, ServerConstants.getInstance().getQueryChangedutyData(), null, params, new HttpCallbackCustom() {
            @Override
            public void onSuccess(String result) {
                L.i(TAG, "查询交接班数据的result：" + result);
                // The raw response is cached before the listener is told, so code reacting to the
                // result can read "querychangedutydata" right away.
                DBUtils.getInstance().setDataToCache("querychangedutydata", result);
                responseEntity.setCode(ResponseCode.SUCCESS);
                listener.result(responseEntity);
            }

            @Override
            public void onFailed(String ex) {
                L.i(TAG, "查询交接班数据异常：" + ex);
            }
        });

    }



    //获取所有目前状态的单据(异步)
    public void getAllSaleBill(final String state, final String target) {
        L.i(TAG, "getAllSaleBill( " + state + "," + target + " )");
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The default "[]" means the page gets an empty JSON array when the lookup returns
                // null after a database error.
                String allbills = "[]";
                List<BillEntity> billEntityList = getAllSaleBill(state);
                if (null != billEntityList) {
                    allbills = GsonUtil.creatSipmleGson().toJson(billEntityList);
                }
                final String finalAllbills = allbills;
                // loadUrl runs on the web view's thread. post hands the call over from the pool
                // thread.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        L.i(TAG, state + "\t" + finalAllbills);
                        // The bill JSON goes through getBase64Result, but target is placed as is
                        // inside single quotes, so a quote in target ends the JavaScript string
                        // early.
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
                // If params are null, a time is blank or a query throws, this empty entity is what
                // gets serialised. The page always gets a callback.
                BillAndCountEntity billAndCountEntity = new BillAndCountEntity();
                try {
                    QueryBillEntity queryBillEntity = GsonUtil.creatSipmleGson().fromJson(params, QueryBillEntity.class);
                    if (null != queryBillEntity) {
                        String start = queryBillEntity.getStarttime();
                        String end = queryBillEntity.getEndtime();
                        if (StringUtil.isEmpty(start) || StringUtil.isEmpty(end)) {
                            L.e(TAG, "按时间区间查询单据，开始时间或结束时间为空：start:" + start + "end:" + end);
                        } else {
                            // Start and end must match "yyyy-MM-dd HH:mm:ss" and are read in the
                            // device's default time zone. Here a ParseException lands in the
                            // generic catch and is only logged.
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
                            String shopCode = userEntity.getShopcode();
                            String branchCode = userEntity.getBranchcode();
                            Date startDate = df.parse(start);
                            Date endDate = df.parse(end);
                            // insertTime is compared in epoch milliseconds, and both bounds are
                            // inclusive.
                            long startCilis = startDate.getTime();//开始时间转换毫秒值
                            long endCilis = endDate.getTime();//结束时间转换毫秒值
                            DbManager dbManger = DBUtils.getInstance().creatDBManger();
                            // The count uses the same filters as the page query but no offset or
                            // limit, so it is the total across all pages. The ticketcode is
                            // wrapped in % for a substring match.
                            long count = dbManger.selector(BillEntity.class).where("shopcode", "=", shopCode).and(WhereBuilder.b("ticketstatue", "=", "cached").or("ticketstatue", "=", "updated")).and("branchcode", "=", branchCode).and("ticketcode", "like", "%" + queryBillEntity.getTicketcode() + "%").and("cashierid", "=", queryBillEntity.getCashierid()).and("insertTime", ">=", startCilis).and("insertTime", "<=", endCilis).count();
                            // Paging is zero-based. With pageindex 2 and pagesize 20, the query
                            // skips 40 rows and returns rows 41 to 60.
                            List<BillEntity> billEntityList = dbManger.selector(BillEntity.class).where("shopcode", "=", shopCode).and(WhereBuilder.b("ticketstatue", "=", "cached").or("ticketstatue", "=", "updated")).and("branchcode", "=", branchCode).and("ticketcode", "like", "%" + queryBillEntity.getTicketcode() + "%").and("cashierid", "=", queryBillEntity.getCashierid()).and("insertTime", ">=", startCilis).and("insertTime", "<=", endCilis).offset(queryBillEntity.getPageindex() * queryBillEntity.getPagesize()).limit(queryBillEntity.getPagesize()).findAll();
                            if (billEntityList != null) {
                                L.d(TAG, "获取对应状态的单据信息billEntities: " + billEntityList.toString());
                                for (int i = 0; i < billEntityList.size(); i++) {
                                    // Each bill gets three child lookups keyed by ticketcode. Null
                                    // results become empty lists, so every bill carries all three
                                    // lists.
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
                                // Count and list are set only when findAll returned a list.
                                // Otherwise the page gets the entity's defaults.
                                billAndCountEntity.setCount(count);
                                billAndCountEntity.setBillEntityList(billEntityList);
                            }
                        }
                    }
                } catch (DbException dbe) {
                    L.e(TAG, "getAllSaleBillByParams接口DbException：" + dbe.getMessage());
                    // Database failures are reported with code 602, and date-parse failures
                    // further down with 605.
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
                String totalbills = "";
                QueryBillEntity queryBillEntity = GsonUtil.creatSipmleGson().fromJson(params, QueryBillEntity.class);
                if (null != queryBillEntity) {
                    String start = queryBillEntity.getStarttime();
                    String end = queryBillEntity.getEndtime();
                    String cashierid = queryBillEntity.getCashierid();
                    // Unlike the other queries here, shop and branch come from the request params,
                    // not from the logged-in user.
                    String shopcode = queryBillEntity.getShopcode();
                    String branchcode = queryBillEntity.getBranchcode();
                    if (StringUtil.isEmpty(start) || StringUtil.isEmpty(end)) {
                        L.e(TAG, "getSelectTimeSaleBill:按时间区间查询单据，开始时间或结束时间为空：start:" + start + "end:" + end);
                        // When a time is blank, the callback gets the empty string directly. The
                        // other paths encode the payload first.
                        final String finalTotalbills = totalbills;
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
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
                            // Both Date objects come from df.parse, which throws instead of
                            // returning null, so this check passes whenever parsing succeeded.
                            if (startDate != null && endDate != null) {//统计总金额和总单量
                                // Sums paytotal under the same filters as the count below. In SQL,
                                // a sum over no matching rows is NULL, not zero.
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
                                    // Bind arguments fill the ? placeholders in order: cashierid,
                                    // shopcode, branchcode. Reordering either the SQL or these
                                    // lines swaps the filters.
                                    sqlInfo.addBindArg(new KeyValue("cashierid", String.valueOf(cashierid)));
                                    sqlInfo.addBindArg(new KeyValue("shopcode", String.valueOf(shopcode)));
                                    sqlInfo.addBindArg(new KeyValue("branchcode", String.valueOf(branchcode)));
                                    Cursor cursor = dbManger.execQuery(sqlInfo);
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
        // "0" is both the default info value and the data sent when no list comes back.
        String allbills = "0";
        // Always reads bills whose ticketstatue is "cached", for the logged-in shop and branch.
        List<BillEntity> billEntityList = getAllSaleBill("cached");
        Float money = 0f;
        Map<String, String> map = new HashMap<>();
        if (null != billEntityList) {
            allbills = GsonUtil.creatSipmleGson().toJson(billEntityList);
            for (int i = 0; i < billEntityList.size(); i++) {
                // Each molinmoney is parsed as a float. A null or non-numeric value throws out of
                // this method.
                money += Float.parseFloat(billEntityList.get(i).getMolinmoney());
            }
            // With a list, data is a map holding the bill count under "info". Without one, data is
            // the string "0".
            map.put("info", String.valueOf(billEntityList.size()));
            responseEntity.setData(map);
        } else {
            map.put("info", allbills);
            map.put("money", money + "");
            responseEntity.setData(allbills);
        }
        final String finalAllbills = allbills;
        L.i(TAG, "getCachedAndFailedBill:" + "\t" + finalAllbills);
        responseEntity.setCode(ResponseCode.SUCCESS);
        return responseEntity;
    }

    /**
     * Returns null after a DbException or any other exception, so callers must check for null.
     * Results are limited to orderstatus 10 or 20 in the logged-in user's shop and branch, with
     * child lists filled in.
     */
    private List<BillEntity> getAllSaleBill(String state) {
        List<BillEntity> billEntityList = null;
        try {
            DbManager dbManger = DBUtils.getInstance().creatDBManger();
            UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
            String shopCode = userEntity.getShopcode();
            String branchCode = userEntity.getBranchcode();
            Gson gson = new Gson();
            // The orderstatus OR sits in its own sub-clause, so it chooses only between status 10
            // and 20 and does not loosen the ticketstatue, shopcode and branchcode conditions.
            billEntityList = dbManger.selector(BillEntity.class).where("ticketstatue", "=", state).and("shopcode", "=", shopCode).and("branchcode", "=", branchCode).and(WhereBuilder.b().expr("orderstatus = '10' OR orderstatus = '20'")).findAll();
            if (billEntityList != null) {
                Log.i(TAG, "获取对应状态的单据信息billEntities: " + billEntityList.toString());
                for (int i = 0; i < billEntityList.size(); i++) {
                    // Same child loading as the paged query: three lookups per bill, with null
                    // lists replaced by empty ones.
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

}
