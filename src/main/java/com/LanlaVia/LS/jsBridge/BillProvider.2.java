package com.LanlaVia.LS.jsBridge;

import android.database.Cursor;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.response.BillOtherEntity;
import com.LanlaVia.LS.entity.response.PayDetailsOtherEntity;
import com.LanlaVia.LS.entity.response.QueryBillEntity;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.ExceptionUtils;
import com.LanlaVia.LS.util.StringConvert;
import com.LanlaVia.LS.util.X5WebView;
import com.example.mylibrary.thread.ThreadPoolExeManager;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.StringUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

/**
 * Runs the bill statistics queries for the page in mWebView and sends the results back through
 * JavaScript callbacks.
 */
public class BillProvider {
    private X5WebView mWebView;
    private String TAG = getClass().getSimpleName();


    /**
     * 根据时间区间查询交易统计:结算记录，支付方式，支付类型，商品销售数量
     *
     * @param params 查询条件 JSON
     */
    public void getTotalInfo(final String params) {
        L.i(TAG, "getTotalInfo:");
        ResponseEntity responseEntity = new ResponseEntity();
        // The queries run on a pool thread and the method returns at once. The caller gets the
        // result only through the JavaScript function getTotalInfoCallBack.
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                QueryBillEntity queryBillEntity = GsonUtil.creatSipmleGson().fromJson(params, QueryBillEntity.class);
                // If params parse to null, nothing is queried and no callback is sent.
                if (queryBillEntity != null) {

                    String startDateTime = queryBillEntity.getStarttime();
                    String endDateTime = queryBillEntity.getEndtime();
                    String cashierid = queryBillEntity.getCashierid();
                    String shopcode = queryBillEntity.getShopcode();
                    String branchcode = queryBillEntity.getBranchcode();

                    // Both bounds are required. The range is inclusive at both ends, because
                    // saletime is compared with ">=" and "<=".
                    if (!StringUtil.isEmpty(startDateTime) && !StringUtil.isEmpty(endDateTime)) {
                        try {
                            // A DbManager is obtained for each call, and every query below uses
                            // it.
                            DbManager dbManager = DBUtils.getInstance().creatDBManger();
                            Map<String, Object> map = new HashMap<String, Object>();
                            // 查询消费订单数量 ordertype = 1
                            DbModel ordernumDM = dbManager.selector(BillOtherEntity.class).select("count(*) as ordernum")
                                    .where("saletime", ">=", startDateTime).and("cashierid", "=", cashierid).and("saletime", "<=", endDateTime).and("shopcode", "=", shopcode).and("branchcode", "=", branchcode).and("ordertype", "=", "1").findFirst();
                            // count(*) with no group by always produces exactly one row, so
                            // ordernum is "0" when no order matches.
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
                            map.put("orderlst", orderlst);
                            // 查询消费退货订单结算信息
                            List<PayDetailsOtherEntity> orderreutrnlst = dbManager.selector(PayDetailsOtherEntity.class)
                                    .where("saletime", ">=", startDateTime).and("cashierid", "=", cashierid).and("saletime", "<=", endDateTime).and("shopcode", "=", shopcode).and("branchcode", "=", branchcode).and(WhereBuilder.b("ordertype", "=", "1").or("ordertype", "=", "2")).and("tradetype", "=", "0").findAll();
                            map.put("orderreutrnlst", orderreutrnlst);
                            // 查询非消费、退货订单结算信息
                            List<PayDetailsOtherEntity> cardlst = dbManager.selector(PayDetailsOtherEntity.class)
                                    .where("saletime", ">=", startDateTime).and("cashierid", "=", cashierid).and("saletime", "<=", endDateTime).and("shopcode", "=", shopcode).and("branchcode", "=", branchcode).and("ordertype", "!=", "1")
                                    .and("ordertype", "!=", "2")
                                    .findAll();
                            map.put("cardlst", cardlst);

                            // 原生查询的参数转义为 SQL 字符串字面量，防止 SQL 注入
                            String sqlStart = startDateTime.replace("'", "''");
                            String sqlEnd = endDateTime.replace("'", "''");
                            // A null cashierid or shopcode becomes the bare SQL null, not a quoted
                            // string. In SQL, "= null" is never true, so every raw query below
                            // returns no rows for that case.
                            String sqlCashierid = cashierid == null ? "null" : "'" + cashierid.replace("'", "''") + "'";
                            String sqlShopcode = shopcode == null ? "null" : "'" + shopcode.replace("'", "''") + "'";
                            // branchcode is always wrapped in quotes in the raw SQL.
                            // String.valueOf turns a null into the four-letter text null, which is
                            // then compared as an ordinary string; cashierid and shopcode are
                            // handled differently.
                            String sqlBranchcode = String.valueOf(branchcode).replace("'", "''");

                            // Each raw aggregate has its own try block. A DbException there leaves
                            // out only that key (ordertotal, cardtotal or alltotal), and the rest
                            // of the result is still sent.
                            try {
                                //查询交易支付总额 group的方式需要用原生查询
                                Cursor cursor = dbManager.execQuery("select payname,paycode,tradetype, sum(paytotal),count(*) as count from PayDetailsOtherEntity where " +
                                        " saletime>='" + sqlStart + "' and cashierid=" + sqlCashierid + " and " + " saletime<='" + sqlEnd + "' and " + " shopcode=" + sqlShopcode + " and branchcode='" + sqlBranchcode + "' and (ordertype = 1 or ordertype =2) " +
                                        " group by paycode,tradetype ");
                                Map<String, Map<String, String>> payTotalmap = new HashMap<>();
                                // Rows are grouped by paycode and tradetype, so one paycode can
                                // arrive in several rows. They are merged into one payMap per
                                // paycode, kept in payTotalmap.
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
                                        // For a second row with the same paycode, totalnum and
                                        // totalpay are added to the stored values. For example,
                                        // counts 3 and 1 with sums 30.5 and 12.5 give totalnum
                                        // from 4.0 and totalpay from 43.0, each passed through
                                        // floatFormat.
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
                                // values() is a live view of payTotalmap. It is stored in the
                                // result and serialized as a JSON array of payMaps.
                                Collection<Map<String, String>> values = payTotalmap.values();
                                map.put("ordertotal", values);
                                cursor.close();
                            } catch (DbException e) {
                                L.e(TAG, "getTotalInfo:SQL语句统计支付方式异常:" + e.getMessage());
                            }

                            // Same merge as above, limited to ordertypes other than 1 and 2; the
                            // result is stored under cardtotal.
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


                            // Same merge with no ordertype filter, so it covers every payment row
                            // in the range; the result is stored under alltotal.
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
                                Map<String, Map<String, String>> mapList = new HashMap<String, Map<String, String>>();
                                // Only BillEntity tickets whose ticketstatue is cached or updated
                                // are counted. The BillOtherEntity join below has no status
                                // filter.
                                Cursor cursor1 = dbManager.execQuery("select skucode,commodityname,categoryname, sum(salenums) as salenum,sum(paysubtotal) as paysubtotal from BillEntity,BillCommodityEntity where " +
                                        " BillEntity.saletime>='" + sqlStart + "' and BillEntity.cashierid=" + sqlCashierid + " and BillEntity.saletime<='" + sqlEnd + "' and(BillEntity.ticketstatue='cached' or BillEntity.ticketstatue='updated')and BillEntity.shopcode=" + sqlShopcode + " and BillEntity.branchcode='" + sqlBranchcode + "' and BillEntity.ticketcode " +
                                        "= BillCommodityEntity.ticketcode group by skucode ");
                                while (cursor1.moveToNext()) {
                                    Map<String, String> commodityMap = new HashMap<String, String>();
                                    for (int i = 0; i < cursor1.getColumnCount(); i++) {
                                        commodityMap.put(cursor1.getColumnName(i), cursor1.getString(i));
                                    }
                                    // mapList is keyed by skucode and built from the column
                                    // aliases skucode, commodityname, categoryname, salenum and
                                    // paysubtotal. That is why the containsKey checks below find
                                    // salenum and paysubtotal on these entries.
                                    mapList.put(commodityMap.get("skucode"), commodityMap);
                                }
                                cursor1.close();

                                List<Map<String, String>> dayList = new ArrayList<>();
                                // This nested try keeps the SKU rows from BillEntity in skulst
                                // even if the BillOtherEntity query fails.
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
                                        // A SKU found in both tables gets its salenum and
                                        // paysubtotal added together. A SKU found only here is
                                        // added as a new entry without a skucode field.
                                        if (mapList.containsKey(skucode)) {
                                            Map<String, String> stringStringMap = mapList.get(skucode);
                                            if (stringStringMap.containsKey("salenum")) {
                                                stringStringMap.put("salenum", "" + floatFormat(Float.parseFloat(stringStringMap.get("salenum")) + salenum, 3));
                                            }
                                            if (stringStringMap.containsKey("paysubtotal")) {
                                                stringStringMap.put("paysubtotal", "" + floatFormat(Float.parseFloat(stringStringMap.get("paysubtotal")) + paysubtotal, 2));
                                            }
                                        } else {
                                            Map<String, String> stringStringMap = new HashMap<>();
                                            // New entries store the raw float text, for example
                                            // 2.0, without going through floatFormat.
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
                                map.put("skulst", mapList.values());
                            } catch (DbException e) {
                                L.e(TAG, "getTotalInfo:SQL语句统计支付方式异常:" + e.getMessage());
                            }

                            // 按支付类型名称分组查询结算信息
                            List<PayDetailsOtherEntity> payDetailsOtherEntityList = dbManager.selector(PayDetailsOtherEntity.class)
                                    .where("saletime", ">=", startDateTime).and("cashierid", "=", cashierid).and("saletime", "<=", endDateTime).and("shopcode", "=", shopcode).and("branchcode", "=", branchcode)
                                    .findAll();
                            if (payDetailsOtherEntityList != null && payDetailsOtherEntityList.size() > 0) {
                                Iterator<PayDetailsOtherEntity> iterator = payDetailsOtherEntityList.iterator();
                                List<PayDetailsOtherEntity> paylist = new ArrayList<>();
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
                                // When no payment rows match, paynamelst is set to null instead of
                                // an empty map.
                                map.put("paynamelst", null);
                            }
                            // result is assigned only when every step up to here succeeds. Any
                            // exception leaves it as the empty string, and the callback still
                            // runs.
                            result = GsonUtil.creatSipmleGson().toJson(map);
                        } catch (DbException e) {
                            L.e(TAG, "getTotalInfo:" + e.getMessage());
                            // Database failures are also reported with the device id and the
                            // logged-in user's shop code. Other exceptions are only logged.
                            ExceptionUtils.capture(TAG, "getTotalInfo", "指定时间区间查询", 602, e.getMessage(), "指定时间区间查询，数据库异常", DeviceProvider.getInstance().getDeviceId(), LoginUserManager.getInstance().getUserEntity().getShopcode());
                        } catch (Exception e) {
                            L.e(TAG, "getTotalInfo:" + e.getMessage());
                        }
                        //发送回调
                        L.i(TAG, "getTotalInfo查询结果：" + result);
                        final String finalResult1 = result;
                        // WebView calls have to run on the UI thread, so the callback is posted
                        // instead of called from the pool thread.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The JSON is encoded by getBase64Result before it is placed
                                // inside the single-quoted JavaScript string argument.
                                mWebView.loadUrl("javascript:getTotalInfoCallBack('" + StringConvert.getBase64Result(finalResult1) + "')");
                            }
                        });
                    } else {
                        // Either bound is empty, so no query runs. The callback still fires with
                        // result unchanged.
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


}
