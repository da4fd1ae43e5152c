package com.LanlaVia.LS.jsBridge;

import android.content.Context;
import android.database.Cursor;
import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.config.ServerConstants;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.response.BillCommodityEntity;
import com.LanlaVia.LS.entity.response.BillEntity;
import com.LanlaVia.LS.entity.response.BillOtherEntity;
import com.LanlaVia.LS.entity.response.DutyDataEntity;
import com.LanlaVia.LS.entity.response.PayDetailsOtherEntity;
import com.LanlaVia.LS.entity.response.QueryBillEntity;
import com.LanlaVia.LS.entity.response.TempCouponInfoEntity;
import com.LanlaVia.LS.entity.response.TempPromotionInfoEntity;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.net.HttpCallbackCustom;
import com.LanlaVia.LS.net.HttpHelperCustom;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.SqlBuilder;
import com.LanlaVia.LS.util.StringConvert;
import com.LanlaVia.LS.util.X5WebView;
import com.example.mylibrary.thread.ThreadPoolExeManager;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.StringUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.http.HttpMethod;

/**
 * 功能：账单信息提供类
 */

public class BillProvider {
    private X5WebView mWebView;
    private String TAG = getClass().getSimpleName();

    private boolean isUploading = false;


    /**
     * 数据库中查询未上传的单据列表，依次上传
     */
    public synchronized void uploadCachedSaleBill() {
        L.i(TAG, "uploadCachedSaleBill");
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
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
        if (dutyDataEntityList != null && dutyDataEntityList.size() != 0) {

            ThreadPoolExeManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> body = new HashMap<>();
                    for (final DutyDataEntity dataEntity : dutyDataEntityList) {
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
        BigDecimal b = new BigDecimal(value);
        float f1 = b.setScale(newScale, BigDecimal.ROUND_HALF_UP).floatValue();
        return f1;
    }

    public ResponseEntity getSalePaydetailsByParams(String json) {
        ResponseEntity responseEntity = new ResponseEntity();

        QueryBillEntity queryBillEntity = GsonUtil.creatSipmleGson().fromJson(json, QueryBillEntity.class);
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
        if (StringUtil.isEmpty(keyword)) {

            // 查询所有
            SqlBuilder sqlBuilder = SqlBuilder.creat().select("b.assistantname,b.cashiername,p.ispay,b.membercode,b.membername,p.paytotal,p.paytypename," +
                    "p.paytime,b.returncode,p.subpaytypename,b.ticketcode,p.tradetype,b.username,b.orderno")
                    .from("BillOtherEntity as b").join("PayDetailsOtherEntity as p").on("b.ticketcode = p.ticketcode")
                    .where("b.shopcode", "=", shopcode).and("b.branchcode", "=", branchcode);

            // 对应count(*)查询语句
            SqlBuilder countBuilder = SqlBuilder.creat().select("count(*)").from("BillOtherEntity as b").join("PayDetailsOtherEntity as p").on("b.ticketcode = p.ticketcode")
                    .where("b.shopcode", "=", shopcode).and("b.branchcode", "=", branchcode);

            //开始时间，结束时间
            if (!StringUtil.isEmpty(starttime) && !StringUtil.isEmpty(endtime)) {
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

            Long totalRecords = new Long(0);
            try {
                Cursor cursor = dbManager.execQuery(sql);
                Cursor count = dbManager.execQuery(countsql);

                while (count.moveToNext()) {
                    totalRecords = count.getLong(0);
                }
                while (cursor.moveToNext()) {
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

                // 获取合计值
                List<PayDetailsOtherEntity> payDetailOther = dbManager.selector(PayDetailsOtherEntity.class).findAll();
                Double sum = 0.0;
                for(int i=0;i<payDetailOther.size();i++) {
                    sum += Double.valueOf(payDetailOther.get(i).getPaytotal());
                }
                hashMap.put("list", alllist);
                hashMap.put("paytotal", String.valueOf(sum));
                hashMap.put("totalRecords", totalRecords);
                hashMap.put("pageindex", queryBillEntity.getPageindex());
                responseEntity.setData(hashMap);
                responseEntity.setCode(ResponseCode.SUCCESS);
            } catch (DbException e) {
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
                BillOtherEntity billOtherEntity = dbManager.selector(BillOtherEntity.class).where("ticketcode", "=", keyword).or("orderno", "=", keyword).findFirst();
                PayDetailsOtherEntity payDetailsOtherEntity = dbManager.selector(PayDetailsOtherEntity.class).where("ticketcode","=",billOtherEntity.getTicketcode()).findFirst();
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

                // 获取合计值
                List<PayDetailsOtherEntity> payDetailOther = dbManager.selector(PayDetailsOtherEntity.class).findAll();
                Double sum = 0.0;
                for(int i=0;i<payDetailOther.size();i++) {
                    sum += Double.valueOf(payDetailOther.get(i).getPaytotal());
                }
                hashMap.put("list", alllist);
                map.put("paytotal",String.valueOf(sum));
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
}
