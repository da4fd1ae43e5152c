package com.LanlaVia.LS.jsBridge;
import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.response.BillCommodityEntity;
import com.LanlaVia.LS.entity.response.BillEntity;
import com.LanlaVia.LS.entity.response.DisCountDetailEntity;
import com.LanlaVia.LS.entity.response.OrderStoredEntity;
import com.LanlaVia.LS.entity.response.PayDetailEntity;
import com.LanlaVia.LS.entity.response.QueryBillEntity;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.ExceptionUtils;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.StringUtil;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * Bridge operations for pending (pre-stored) orders and for reading saved tickets; each call
 * returns a ResponseEntity or a JSON string.
 */
public class BillProvider {

    private String TAG = getClass().getSimpleName();

    public ResponseEntity setOrderPreStored(String json) {
        ResponseEntity responseEntity = new ResponseEntity<>();
        // Empty input returns a response with no code or data set.
        if(!StringUtil.isEmpty(json)){
            OrderStoredEntity orderStoredEntity = GsonUtil.creatSipmleGson().fromJson(json,OrderStoredEntity.class);
            // The build time is reset on every save, so an updated order moves to the front of
            // getOrderPreStored.
            orderStoredEntity.setBuildtime(String.valueOf(System.currentTimeMillis()));
            DbManager dbManger = DBUtils.getInstance().creatDBManger();
            try {
                // Inserts a new row or replaces the one with the same primary key.
                dbManger.saveOrUpdate(orderStoredEntity);
                responseEntity.setCode(ResponseCode.SUCCESS);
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
        // A blank shop or branch code falls back to the logged-in user's, so callers can omit
        // them.
        String shopcode = StringUtil.isEmpty(queryBillEntity.getShopcode()) ? LoginUserManager.getInstance().getUserEntity().getShopcode() : queryBillEntity.getShopcode();
        String branchcode = StringUtil.isEmpty(queryBillEntity.getBranchcode()) ? LoginUserManager.getInstance().getUserEntity().getBranchcode() : queryBillEntity.getBranchcode();

        // pageindex is 1-based, so page 3 with pagesize 10 gives offset 20 and returns rows 21 to
        // 30; "page" below reports this zero-based value.
        int queryPageNum = queryBillEntity.getPageindex()-1;
        int queryPageSize = queryBillEntity.getPagesize();

        HashMap<String, Object> hashMap = new HashMap<>();
        List<OrderStoredEntity> orderStoredEntities;
        List<OrderStoredEntity> allOrderStoredEntities;
        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        ResponseEntity responseEntity = new ResponseEntity<>();
        try {
            // This unpaged query exists only to count every match across all pages for "allnums".
            allOrderStoredEntities = dbManager.selector(OrderStoredEntity.class)
                    .where("orderstatus","=",orderstatus)
                    .and("shopcode","=",shopcode)
                    .and("branchcode","=",branchcode)
                    .findAll();
            // Newest first, since buildtime holds the epoch millis of the last save; as a string
            // it sorts correctly while all values have the same number of digits.
            orderStoredEntities = dbManager.selector(OrderStoredEntity.class)
                    .where("orderstatus","=",orderstatus)
                    .and("shopcode","=",shopcode)
                    .and("branchcode","=",branchcode)
                    .orderBy("buildtime",true)
                    .offset(queryPageNum * queryPageSize)
                    .limit(queryPageSize)
                    .findAll();
            // "allnums" is the total of all matches; "totalnums" is only the size of this page.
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
            // A missing uid throws JSONException and is reported as a failure.
            uid = jsonObject.getString("uid");
            L.i(TAG,"deleteOrderPreStored => uid:"+uid);
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            try {
                // Matching no rows still reports success.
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
            orderStoredEntities = dbManager.selector(OrderStoredEntity.class)
                    .where("shopcode", "=", LoginUserManager.getInstance().getUserEntity().getShopcode())
                    .and("branchcode","=",LoginUserManager.getInstance().getUserEntity().getBranchcode())
                    .and("orderstatus","=","0")
                    .findAll();
            // The count is returned as a string under "info".
            String count = String.valueOf(orderStoredEntities == null ? 0 : orderStoredEntities.size());
            HashMap<String,String> hashMap = new HashMap<>();
            hashMap.put("info",count);
            responseEntity.setCode(ResponseCode.SUCCESS);
            responseEntity.setData(hashMap);
        } catch (DbException e) {
            L.i(TAG,"getHangUpCount" + " DB异常:" + e.getMessage());
            responseEntity.setCode(ResponseCode.Failed);
            responseEntity.setMsg("获取设备异常");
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
            Gson gson = new Gson();
            // Only the first bill with this code is used; its lines, payments and discounts are
            // then joined by the same code.
            billEntity = dbManager.selector(BillEntity.class).where("ticketcode","=",ticketcode).findFirst();
            if(billEntity != null){
                List<BillCommodityEntity> billCommodityEntities = dbManager.selector(BillCommodityEntity.class).where("ticketcode","=",billEntity.getTicketcode()).findAll();
                List<PayDetailEntity> payDetailEntities = dbManager.selector(PayDetailEntity.class).where("ticketcode","=",billEntity.getTicketcode()).findAll();
                List<DisCountDetailEntity> disCountDetailEntities = dbManager.selector(DisCountDetailEntity.class).where("ticketcode","=",billEntity.getTicketcode()).findAll();

                // Empty lists instead of null, so the serialized bill always carries these arrays.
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
        // When no bill is found or any exception occurs, billEntity is still null and this
        // serializes it as null.
        return GsonUtil.creatSipmleGson().toJson(billEntity);
    }

    /**
     * The instance is created when this holder class is first loaded.
     */
    private static class BillProviderHolder {
        private final static BillProvider instance = new BillProvider();
    }
}
