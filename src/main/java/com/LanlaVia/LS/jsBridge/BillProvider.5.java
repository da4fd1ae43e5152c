package com.LanlaVia.LS.jsBridge;

import android.content.Context;
import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.response.BillCommodityEntity;
import com.LanlaVia.LS.entity.response.BillEntity;
import com.LanlaVia.LS.entity.response.DisCountDetailEntity;
import com.LanlaVia.LS.entity.response.DutyDataEntity;
import com.LanlaVia.LS.entity.response.DutyRecordEntity;
import com.LanlaVia.LS.entity.response.PayDetailEntity;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.ExceptionUtils;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class BillProvider {


    private X5WebView mWebView;
    /**
     * Simple class name used as the log tag.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * 按指定时间区间，根据页码和展示的个数分页查询，结果通过js回调返回
     * 参  数: start 开始时间
     * 参  数: end 结束时间
     * 参  数: pageindex 页码
     * 参  数: pagesize 每页展示个数
     */
    public void getSelectTimeSaleBillByPagination(final String start, final String end, final int pageindex, final int pagesize) {

        L.i(TAG, "getSelectTimeSaleBillByPagination");
        // The query runs on a pool thread, and the result reaches the page only through
        // mWebView.post. On an empty start or end, a parse error or a DB error, the callback still
        // fires with an empty result.
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                if (StringUtil.isEmpty(start) || StringUtil.isEmpty(end)) {
                    L.e(TAG, "getSelectTimeSaleBillByPagination：开始时间或结束时间为空：start:" + start + "end:" + end);
                } else {
                    // Times must be in "yyyy-MM-dd HH:mm:ss" form, compared against insertTime in
                    // epoch ms.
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
                        // Only fields marked with @Expose are written to the JSON sent back to the
                        // page.
                        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

                        if (startDate != null && endDate != null) {
                            String id = LoginUserManager.getInstance().getUserEntity().getUserid();
                            // Selects the current cashier's bills in this shop and branch whose
                            // status is cached or updated, with insertTime inclusive at both ends.
                            // In xUtils orderBy(column, true) sorts descending, so the newest
                            // bills come first.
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
                        // pageindex and pagesize are echoed back as string arguments so the page
                        // can match the callback to its request.
                        L.i(TAG, "javascript:getSelectTimeSaleBillByPaginationCallBack('" + StringConvert.getBase64Result(finalResult) + "','" + pageindex + "','" + pagesize + "')");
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

        L.i(TAG, "updateSaleBill:" + billIds);
        if (!StringUtil.isEmpty(billIds)) {
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            Gson gson = new Gson();
            Type type = new TypeToken<Collection<String>>() {
            }.getType();
            // Gson builds an ArrayList for a Collection type, which lets the result be assigned to
            // ArrayList.
            ArrayList<String> billList = gson.fromJson(billIds, type);

            if (billList != null) {
                // Each ticket has its own try, so a DB error on one code is reported and the rest
                // are still marked. Codes with no stored bill are skipped.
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
     * Deletes the bill with this ticketcode together with its commodity and payment rows. An empty
     * code or an unknown ticket does nothing.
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
                    // Child rows are deleted before the bill itself.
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
            // 90 days in ms: 90 * 24 * 60 * 60 * 1000 = 7,776,000,000. The leading 90L keeps the
            // product in long arithmetic, since this value is past the int range.
            long nintyDay = 90L * 24 * 60 * 60 * 1000;
            long ninty = nowTime - nintyDay;
            List<BillEntity> billEntityList = dbManager.selector(BillEntity.class)
                    .where("insertTime", "<=", ninty)
                    .and("ticketstatue", "=", "updated")
                    .findAll();
            if (billEntityList != null) {
                // Each pass selects the first remaining matching bill rather than using the loop
                // variable. The previous pass deleted that bill, so the number of passes equals
                // the count found above and each pass removes one bill.
                for (BillEntity billEntity1 : billEntityList) {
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
                        // Child rows (commodities, payments, discounts) are removed before their
                        // bill, all matched by ticketcode.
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
            // Both keys must be present, because getString throws JSONException for a missing key,
            // which yields "0" with SUCCESS.
            JSONObject jsonObject = new JSONObject(msg);
            String start = jsonObject.getString("start");
            String end = jsonObject.getString("end");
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

                // Both time bounds are inclusive, and the count covers every status for the
                // current shop and branch.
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

            // This runs even after a DB or parse error, because both are caught above. For
            // example, 4 matching bills give "5" and a failed query gives "1". An empty start or
            // end returns "0" earlier, and a JSONException skips the increment, also giving "0".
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
        LoginUserManager.getInstance().getUserEntity();


        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        try {
            // Takes the last element in the order findAll returns. With no records the result is
            // SUCCESS with no data.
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
            // All three keys are required, because getString throws JSONException on a missing key
            // and the method then returns Failed without uploading.
            JSONObject jsonObject = new JSONObject(msg);
            String dutyDataStr = jsonObject.getString("handoverdata");
            String abnormal = jsonObject.getString("abnormal");
            String changedutyshopcode = jsonObject.getString("changedutyshopcode");

            if (!StringUtil.isEmpty(dutyDataStr)) {
                try {
                    DbManager dbManager = DBUtils.getInstance().creatDBManger();
                    DutyDataEntity dutyDataEntity = new DutyDataEntity();
                    // The record is stored as "cached" so that the upload call below picks it up
                    // together with any earlier unsent records.
                    dutyDataEntity.setStatus("cached");
                    dutyDataEntity.setDutylog(dutyDataStr);
                    dutyDataEntity.setChangedutyshopcode(changedutyshopcode);
                    dbManager.saveOrUpdate(dutyDataEntity);
                    responseEntity.setCode(ResponseCode.SUCCESS);
                    // A new random code is stored only after a successful save, and the cached
                    // duty query data is cleared so the next read sees the new shift.
                    DBUtils.getInstance().setChangeDutyConfig("ChangeDutyConfig", UUID.randomUUID().toString());
                    DBUtils.getInstance().delDataToCache("querychangedutydata");

                    // After a handover the order number counter starts again from "1".
                    SpUtil.putString(mContext, "ORDERNO_FLAG_NUM", "1");//订单号重置为1
                    // When abnormal is "1" the response carries no changedutycode. Otherwise the
                    // code is read back right after being set above.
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

            // This runs even if handoverdata was empty or the save failed, so every cached record
            // is still retried.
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

        // On a DbException an empty list is passed on.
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
}
