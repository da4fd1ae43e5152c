package com.LanlaVia.LS.jsBridge;

import android.content.Context;
import android.database.Cursor;
import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.response.DutyRecordEntity;
import com.LanlaVia.LS.entity.response.PayDetailsEntity;
import com.LanlaVia.LS.entity.response.PayTypeEntity;
import com.LanlaVia.LS.entity.response.PayTypePosEntity;
import com.LanlaVia.LS.entity.response.QueryBillEntity;
import com.LanlaVia.LS.entity.response.TotalInfoNewEntity;
import com.LanlaVia.LS.listener.MethodResultListener;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.net.NetWorkStatus;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.ListProcessUtils;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * This class computes the shift-handover summaries that are returned to the JS bridge as
 * ResponseEntity objects.
 */
public class BillProvider {
    private String TAG = getClass().getSimpleName();

    /**
     * 交接班
     */
    public ResponseEntity getTotalInfoNew(String json,Context mContext) {
        // This builds the shift-handover summary. It combines the shift's totals from the local
        // database with any cached summary under "querychangedutydata". The keys are cash,
        // receipts, countdetail, paydetail and skulst.
        ResponseEntity responseEntity = new ResponseEntity();
        QueryBillEntity queryBillEntity = GsonUtil.creatSipmleGson().fromJson(json, QueryBillEntity.class);
        // A null or empty json makes Gson return null. The response then goes back with no code
        // and no data.
        if (queryBillEntity != null) {
            String cashierid = queryBillEntity.getCashierid();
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

            // Every query below is scoped by this shift code. Rows saved here carry it, so the
            // final grouped query reads only this shift's rows.
            String changedutydatauid = DBUtils.getInstance().getChangeDutyConfig("ChangeDutyConfig");
            try {
                DbManager dbManager = DBUtils.getInstance().creatDBManger();
                // The table is emptied on every call because the rows saved further down are
                // summed again by a grouped query on changedutycode. Without this, a second call
                // for the same shift would add its rows to the first call's rows and double every
                // payment total.
                dbManager.delete(PayDetailsEntity.class);//每次先清空PayDetailsEntity表

                try {
                    //销售数据
                    String saleamount = "";
                    String returemount = "";
                    String countdetailsql = "SELECT IFNULL(SUM(paytotal),0) AS paytotal,IFNULL(COUNT(ticketcode),0) AS salenum\n" +
                                            "FROM BillEntity\n" +
                                            "where BillEntity.changedutycode = '" + changedutydatauid + "' and BillEntity.orderstatus = '10' ";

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
                        saleamount = execQuery.getString(0);
                        // Amounts are kept as two-decimal strings, so a sum of 12.5 is stored as
                        // "12.50".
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

                    // The subtotal is the plain sum of the sale and return amounts. It is a net
                    // figure only if return amounts carry their own sign, e.g. 120.50 + (-20.00) =
                    // 100.50.
                    totalsum = Float.parseFloat(saleamount) + Float.parseFloat(returemount);
                    // Both counts come from COUNT, so they parse as integers. Sales 5 and returns
                    // 2 give a subnum of "7".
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
                        // Grouping by ticketcode yields one list entry per ticket for this payment
                        // name. The non-aggregated columns, payamount included, come from one row
                        // of that ticket, not a sum.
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

                        //单个币种的支付详情封装到单个币种实体
                        childrenPaydetailEntity.setList(cdlist);

                        String saleamount_children = "";
                        String returemount_children = "";
                        childrenPaydetailEntity.setPayname(paytypename);//支付方式名字
                        childrenPaydetailEntity.setPaycode(paytypecode);//支付方式编码

                        childrenPaydetailEntity.setReturnnum("0");
                        childrenPaydetailEntity.setReturnamount("0");

                        //商品售卖中的单个币种收款数据，销售,求和即可
                        String countdetailchildsql = "SELECT IFNULL(SUM(payamount),0) AS subtotal,IFNULL(COUNT(id),0) AS salenum\n" +
                                "FROM PayDetailEntity,BillEntity\n" +
                                " on BillEntity.ticketcode = PayDetailEntity.ticketcode where PayDetailEntity.ispay = '1' and BillEntity.changedutycode = '" + changedutydatauid + "' and PayDetailEntity.paytypename = '" + paytypename + "'\n" +
                                " and BillEntity.orderstatus = '10'";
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

                        // The amount is stored unformatted here. It is formatted to two decimals
                        // only after the grouped query reads it back.
                        payDetailsEntity.setSaleamount(String.valueOf(Float.parseFloat(query.getString(2))));//销售金额
                        payDetailsEntity.setSalenum(query.getString(3));//销售数量

                        payDetailsEntity.setReturnamount("0");//退货金额
                        payDetailsEntity.setReturnnum("0");//退货数量

                        payDetailsEntity.setSubtotal(String.valueOf(Float.parseFloat(query.getString(2))));
                        payDetailsEntity.setChangedutycode(changedutydatauid);//交接班代码

                        paydetailsList.add(payDetailsEntity);
                        // This flag records that at least one local sale row exists for a payment
                        // type. It decides whether cached ordertype "1" payment rows are merged
                        // into local rows or appended as new rows.
                        paydetailflag = true;
                    }
                } catch (Exception e) {
                    //多币种统计列表
                    jsonMap.put("paydetail", new ArrayList<>());
                    L.e(TAG, "getTotalInfoNew:SQL语句统计paydetail异常" + e.getMessage());
                }

                // Return rows are collected apart from sale rows. They carry the amount in the
                // return fields and zero in the sale fields.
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

                    // Only this query also filters by cashier, shop and branch. All the others are
                    // scoped by the shift code and order status alone.
                    Cursor query = dbManager.execQuery(sql);
                    while (query.moveToNext()) {
                        TotalInfoNewEntity.SkuDetailBean skuListEntity = new TotalInfoNewEntity.SkuDetailBean();

                        skuListEntity.setSkucode(query.getString(0));//商品编号
                        // Math.abs keeps a return-only SKU's quantity positive. The value is the
                        // float's string form, so -3 becomes "3.0".
                        skuListEntity.setSalenum(String.valueOf(Math.abs(Float.parseFloat(query.getString(1)))));//销售数量
                        skuListEntity.setPaysubtotal(String.format("%.2f", Float.parseFloat(query.getString(2))));//销售/退货金额
                        skuListEntity.setCommodityname(query.getString(3));//商品名称
                        skuListEntity.setCategoryname(query.getString(4));//分类名称
                        skuListEntity.setSpecvalue01(query.getString(5));//规格属性值01
                        skuListEntity.setSpecvalue01(query.getString(6));//规格属性值02
                        skuListEntity.setSpecvalue01(query.getString(7));//规格属性值03

                        skulist.add(skuListEntity);
                        skulistflag = true;
                    }
                } catch (DbException e) {
                    //商品统计列表
                    jsonMap.put("skulst", new HashMap<String, Object>());
                    L.e(TAG, "getTotalInfoNew:SQL语句统计skulst异常:" + e.getMessage());
                }

				//获取币种关联列表，用于合并收款的数据
                List<PayTypeEntity> paytypecodemaplist = dbManager.selector(PayTypeEntity.class).findAll();

                //获取收银沟通后支付输入错误上报POS数据分类
                String payTypePos = DBUtils.getInstance().getDataToCaches("payTypePos");

                // The TypeToken keeps the element type of the generic collection. Without it Gson
                // could not build PayTypePosEntity objects for the cached list.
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

                        DutyRecordEntity dutyRecordEntity = dutyRecordEntityList.get(dutyRecordEntityList.size() - 1);

                        // If the last record belongs to the logged-in shop and branch, the upload
                        // uses the current cashier and the request time. Otherwise it uses the
                        // record's own shop, branch and user, with an empty time.
                        if (dutyRecordEntity.getShopcode().equals(LoginUserManager.getInstance().getUserEntity().getShopcode())
                                && dutyRecordEntity.getBranchcode().equals(LoginUserManager.getInstance().getUserEntity().getBranchcode())) {
                            uploadDutyData(responseEntity,mContext,methodResultListener, LoginUserManager.getInstance().getUserEntity().getShopcode(), LoginUserManager.getInstance().getUserEntity().getBranchcode(), queryBillEntity.getCashierid(),queryBillEntity.getRequesttime());
                        } else {
                            //交接班时间传空值上报数据
                            uploadDutyData(responseEntity,mContext,methodResultListener, dutyRecordEntity.getShopcode(), dutyRecordEntity.getBranchcode(), dutyRecordEntity.getUserid(), "");
                        }

                    } catch (DbException e) {
                        L.e(TAG, "getLastDutyRecord:" + e.getMessage());
                    }
                }

                // The cached summary is merged only when it exists. Without it, the result holds
                // only the local figures.
                String querychangedutydata = DBUtils.getInstance().getDataToCaches("querychangedutydata");
                if (querychangedutydata != null) {
                    TotalInfoNewEntity totalInfoNewEntity = GsonUtil.creatSipmleGson().fromJson(querychangedutydata, TotalInfoNewEntity.class);
                    List<TotalInfoNewEntity.CountdetailBean> countDetail = totalInfoNewEntity.getCountdetail();
                    List<TotalInfoNewEntity.PaydetailBean> payDetail = totalInfoNewEntity.getPaydetail();
                    List<TotalInfoNewEntity.SkuDetailBean> skuDetail = totalInfoNewEntity.getSkulist();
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
                            countDetailBean.setBusinessname("商品销售");
                            // This merges the cached totals for the ordertype "1" entry into the
                            // locally computed bean. Entries with any other ordertype are copied
                            // across unchanged in the branch above.
                            countDetailBean.setSaleamount(String.format("%.2f", Float.parseFloat(countDetail.get(i).getSaleamount()) + totalsum));//销售金额
                            countDetailBean.setSalenum(String.valueOf(Integer.parseInt(countDetail.get(i).getSalenum()) + Integer.parseInt(countDetailBean.getSalenum())));//销售数量
                            countDetailBean.setReturnamount(String.format("%.2f", Float.parseFloat(countDetail.get(i).getReturnamount()) + Float.parseFloat(countDetailBean.getReturnamount())));//退货金额
                            countDetailBean.setReturnnum(String.valueOf(Integer.parseInt(countDetail.get(i).getReturnnum()) + Integer.parseInt(countDetailBean.getReturnnum())));//退货数量
                            countDetailBean.setSubnum(String.valueOf(Integer.parseInt(countDetail.get(i).getReturnnum()) + Integer.parseInt(countDetailBean.getSalenum())));
                            countDetailBean.setSubtotal(String.format("%.2f", Float.valueOf(countDetail.get(i).getReturnamount()) + Float.valueOf(countDetailBean.getSaleamount())));
                            countDetailBean.setOrdertype("1");
                            List<TotalInfoNewEntity.CountdetailBean.ChildrenPaydetailBean> childrenPaydetail = countDetailBean.getChildrenPaydetail();
                            // childrenPaydetail is null only when the local sales block threw
                            // before setting it. In that case the cached children are used as they
                            // are.
                            if (childrenPaydetail != null) {
                                for (int j = 0; j < childrenPaydetail.size(); j++) {
                                    childrenPaydetail.get(j).setSubnum(String.valueOf(Integer.parseInt(childrenPaydetail.get(j).getSalenum()) + Integer.parseInt(childrenPaydetail.get(j).getReturnnum())));
                                    childrenPaydetail.get(j).setSubtotal(String.format("%.2f", Float.valueOf(countDetail.get(i).getSaleamount()) + Float.valueOf(countDetail.get(i).getReturnamount())));
                                    for (int k = 0; k < countDetail.get(i).getChildrenPaydetail().size(); k++) {
                                        for (int m = 0; m < paytypecodemaplist.size(); m++) {
                                            // The local paycode is replaced by the mapped
                                            // suppaytypecode before it is compared with the cached
                                            // child's paycode. Returns and list entries are merged
                                            // only when the translated codes are equal.
                                            if (childrenPaydetail.get(j).getPaycode().equals(paytypecodemaplist.get(m).getPaytypecode())) {
                                                childrenPaydetail.get(j).setPaycode(paytypecodemaplist.get(m).getSuppaytypecode());
                                                if (childrenPaydetail.get(j).getPaycode().equals(countDetail.get(i).getChildrenPaydetail().get(k).getPaycode())) {
                                                    childrenPaydetail.get(j).setReturnamount(String.format("%.2f", Float.valueOf(childrenPaydetail.get(j).getReturnamount()) + Float.valueOf(countDetail.get(i).getChildrenPaydetail().get(k).getReturnamount())));
                                                    childrenPaydetail.get(j).setReturnnum(String.valueOf(Integer.parseInt(childrenPaydetail.get(j).getReturnnum()) + Integer.parseInt(countDetail.get(i).getChildrenPaydetail().get(k).getReturnnum())));
                                                    childrenPaydetail.get(j).getList().addAll(countDetail.get(i).getChildrenPaydetail().get(k).getList());
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                countDetailBean.setChildrenPaydetail(countDetail.get(i).getChildrenPaydetail());
                            }
                        }
                    }
                    // Local payment rows take the mapped code and name before the merge below.
                    // Cached rows are matched by paycode, so an unmapped local code never joins a
                    // cached row.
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
                    // A cached ordertype "1" row is merged into local rows with the same paycode
                    // only when local sale rows exist. Otherwise it is appended. Cached rows of
                    // any other ordertype are always appended.
                    for (int i = 0; i < payDetail.size(); i++) {
                        if ("1".equals(payDetail.get(i).getOrdertype())) {
                            if (paydetailflag) {
                                for (int j = 0; j < paydetailsList.size(); j++) {
                                    if ("1".equals(paydetailsList.get(j).getOrdertype()) && paydetailsList.get(j).getPaycode().equals(payDetail.get(i).getPaycode())) {
                                        paydetailsList.get(j).setReturnamount(String.format("%.2f", Float.parseFloat(paydetailsList.get(j).getReturnamount()) + Float.parseFloat(payDetail.get(i).getReturnamount())));
                                        paydetailsList.get(j).setReturnnum(String.valueOf(Float.parseFloat(paydetailsList.get(j).getReturnnum()) + Float.parseFloat(payDetail.get(i).getReturnnum())));
                                        paydetailsList.get(j).setSubtotal(String.format("%.2f", Float.parseFloat(paydetailsList.get(j).getSubtotal()) + Float.parseFloat(paydetailsList.get(j).getReturnamount())));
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
                    // When local SKU rows exist, cached quantities and amounts are added only to
                    // SKUs with the same skucode. Cached SKUs absent locally are not added. The
                    // summed quantity is floored to an int, so "2.0" plus "3" gives "5".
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
                // Each payment row takes its realincome flag from the cached POS list, matched by
                // paycode. Rows whose code matches no entry keep the value they already had.
                if (payTypePos != null) {
                    List<PayTypePosEntity> paytypepos = GsonUtil.creatSipmleGson().fromJson(payTypePos, typepos);
                    for (int i = 0; i < paydetailsList.size(); i++) {
                        for (int j = 0; j < paytypepos.size(); j++) {
                            if (paydetailsList.get(i).getPaycode().equals(paytypepos.get(j).getPaytypecode())) {
                                paydetailsList.get(i).setRealincome(paytypepos.get(j).getRealincome());
                            }
                        }

                        // These two codes always count as real income, whatever the cached list
                        // says.
                        if ((paydetailsList.get(i).getPaycode().equals("95100") || paydetailsList.get(i).getPaycode().equals("95400"))) {
                            paydetailsList.get(i).setRealincome("1");
                        }
                    }
                }
                //多币种统计列表
                dbManager.saveOrUpdate(paydetailsList);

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


                    // realincome is not aggregated, so SQLite takes it from one row of each
                    // payname group. The real* fields keep their zero defaults unless that value
                    // is "1".
                    Cursor query = dbManager.execQuery(sql);
                    while (query.moveToNext()) {
                        PayDetailsEntity payDetailsEntity = new PayDetailsEntity();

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

                        // Subtotal and subnum add the sale and return figures of the group, e.g.
                        // 80.00 + (-10.00) = "70.00".
                        payDetailsEntity.setSubtotal(String.format("%.2f", Float.parseFloat(query.getString(2)) + Float.parseFloat(query.getString(4))));

                        payDetailsEntity.setSubnum(String.valueOf(Integer.valueOf(query.getString(3)) + Integer.valueOf(query.getString(5))));
                        payDetailsEntity.setRealincome(query.getString(6));
                        // Cash is only the row whose payment name equals "现金支付". Its value is sale
                        // plus return amount.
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
                } catch (Exception e) {
                    //多币种统计列表
                    jsonMap.put("paydetail", new ArrayList<>());
                    L.e(TAG, "getTotalInfoNew:SQL语句统计paydetail异常" + e.getMessage());
                }

                // Receipts sums the subtotal of every row flagged realincome "1". For example,
                // 100.00 and 25.50 give "125.50".
                for (int i = 0; i < paydetailList.size(); i++) {
                    if ("1".equals(paydetailList.get(i).getRealincome())) {
                        receipts = String.format("%.2f", Float.parseFloat(receipts) + Float.parseFloat(paydetailList.get(i).getSubtotal()));
                    }
                }
                // The locally computed ordertype "1" bean is appended after the cached entries of
                // other ordertypes.
                countdetailList.add(countDetailBean);
                jsonMap.put("cash", cash);//现金支付
                jsonMap.put("receipts", receipts);//实收
                jsonMap.put("countdetail", countdetailList);
                jsonMap.put("paydetail", paydetailList);
                jsonMap.put("skulst", skulist);
            }catch (Exception e) {
                L.i(TAG, "getTotalInfoNew:交接班汇总数据库查询异常" + e.getMessage());
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("getTotalInfoNew:交接班汇总数据库查询异常"+e.getMessage());
            }
            responseEntity.setCode(ResponseCode.SUCCESS);
            responseEntity.setData(jsonMap);
        }
        return responseEntity;
    }

}
