package com.LanlaVia.LS.jsBridge;

import android.database.Cursor;
import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.response.BarcodeStyleEntity;
import com.LanlaVia.LS.entity.response.CommodityAndCountEntity;
import com.LanlaVia.LS.entity.response.GetCommodityParams;
import com.LanlaVia.LS.entity.response.SKUEntity;
import com.LanlaVia.LS.entity.response.SPUEntity;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.enums.CommodityType;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.util.BarcodeScale.BarcodeResolver;
import com.LanlaVia.LS.util.BarcodeScale.BarcodeStyleLinkMap;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.SqlBuilder;
import com.LanlaVia.LS.util.StringConvert;
import com.example.mylibrary.thread.ThreadPoolExeManager;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 供 JS 调用的基础数据方法
 */

public class BasicDataProvider {

    private static final String TAG = BasicDataProvider.class.getSimpleName();

    //根据条码查询商品
    public ResponseEntity getCommodityByBarcode(String date) {
        ResponseEntity responseEntity = new ResponseEntity();
        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        SPUEntity commodityEntity = new SPUEntity();
        Map<String, Object> mapObj = new HashMap<>();
        if (LoginUserManager.getInstance().isLogin()) {
            UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
            try {
                JSONObject jsonObject = new JSONObject(date);
                String barcode = jsonObject.getString("barcode");
                //码制解析
                BarcodeStyleEntity.BarcodeEntity barcodeEntity = BarcodeResolver.Resolvebarcode(barcode, BarcodeStyleLinkMap.INSTANCE.getBarcodeStyleList());
                if (barcodeEntity != null) {
                    barcode = barcodeEntity.getBarcode();
                }
                List<SKUEntity> skuEntities = dbManager.selector(SKUEntity.class)
                                .where("shopcode", "=", userEntity.getShopcode())
                                .and("branchcode", "=", userEntity.getBranchcode())
                                .and("commoditystatus", "=","0")
                                .and("updownstatus", "=","1")
                                .and(WhereBuilder.b("barcode", "=", barcode).or("extbarcodes", "like", "%"+","+barcode+","+"%")
                                        .or("extbarcodes", "like", "%"+","+barcode).or("extbarcodes", "like", barcode+","+"%")
                                        .or("extbarcodes", "=", barcode))
                                .findAll();

                if(skuEntities!=null && skuEntities.size()>0) {
                    commodityEntity = dbManager.selector(SPUEntity.class)
                            .where("shopcode", "=", userEntity.getShopcode())
                            .and("branchcode", "=", userEntity.getBranchcode())
                            .and("commoditystatus", "=","0")
                            .and("spucode","=",skuEntities.get(0).getSpucode())
                            .and("updownstatus", "=","1")
                            .findFirst();
                    if (commodityEntity != null) {
                        commodityEntity.setRecskulist(skuEntities);
                    }
                    mapObj.put("type", "1");
                }else {
                    L.i(TAG,"未查询到相关barcode商品");
                    responseEntity.setCode(ResponseCode.SUCCESS);
                    responseEntity.setData(null);
                    return responseEntity;
                }

                if (barcodeEntity != null && commodityEntity!=null) {
                    //重量条码
                    mapObj.put("type", "0");
                    List<SKUEntity> skuEntityList = commodityEntity.getRecskulist();
                    //只有一个SKU时带上条码中的金额
                    if (skuEntityList.size()==1){
                        mapObj.put("amount", barcodeEntity.getAmount());
                    }

                    //根据计价方式确定重量
                    switch (commodityEntity.getPricing()){
                        case "0":
                            mapObj.put("weight", "1");
                            break;
                        case "1":
                            mapObj.put("weight", barcodeEntity.getWeight());
                            break;
                        case "2":
                            mapObj.put("weight", barcodeEntity.getCount());
                            break;
                    }
                }
            } catch (DbException e) {
                L.e(TAG, "getCommodityByBarcode 根据条码查询商品数据异常：" + e.getMessage());
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("getCommodityByBarcode 根据条码查询商品数据异常：" + e.getMessage());
                return responseEntity;
            } catch (JSONException e) {
                L.e(TAG, "getCommodityByBarcode 根据条码查询商品数据异常：" + e.getMessage());
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("getCommodityByBarcode 根据条码查询商品数据异常：" + e.getMessage());
                return responseEntity;
            }
        }
        mapObj.put("commodity",commodityEntity);
        responseEntity.setCode(ResponseCode.SUCCESS);
        responseEntity.setData(mapObj);
        return responseEntity;
    }

    //根据SKU编码获取所有条码
    public String getBarcodesBySKUCode(String skucode) {
        L.i(TAG, "getBarcodesBySKUCode\t" + skucode);
        String commodity = "";
        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        List<SKUEntity> skuEntities = null;
        if (LoginUserManager.getInstance().isLogin()) {
            UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
            try {
                skuEntities = dbManager.selector(SKUEntity.class)
                                .where("shopcode", "=", userEntity.getShopcode())
                                .and("skucode", "=", skucode)
                                .findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
        if(skuEntities!=null&&skuEntities.size()>0){
            StringBuffer stringBuffer = new StringBuffer();
            for (SKUEntity skuEntity:skuEntities) {
                stringBuffer.append(skuEntity.getBarcode());
                stringBuffer.append(",");
            }
            stringBuffer.deleteCharAt(stringBuffer.lastIndexOf(","));
            commodity = stringBuffer.toString();
        }
        return commodity;
    }

    //根据SKU编码获取商品信息
    public String getCommodityBySKUCode(String skucode) {
        L.i(TAG, "getCommodityBySKUCode(" + skucode + ")");
        String commodity = "{}";
        DbManager dbManager = DBUtils.getInstance().creatDBManger();

        try {
            List<SKUEntity> skuEntities = dbManager.selector(SKUEntity.class).where("skucode", "=", skucode)
                                .and("shopcode","=",LoginUserManager.getInstance().getUserEntity().getShopcode())
                                .and("branchcode","=",LoginUserManager.getInstance().getUserEntity().getBranchcode())
                                .findAll();
            if (skuEntities != null && skuEntities.size() == 1) {
                SKUEntity skuEntity = skuEntities.get(0);
                SPUEntity spuEntity = dbManager.selector(SPUEntity.class)
                                .where("spucode", "=", skuEntity.getSpucode())
                                .and("shopcode","=",LoginUserManager.getInstance().getUserEntity().getShopcode())
                                .and("branchcode","=",LoginUserManager.getInstance().getUserEntity().getBranchcode())
                                .findFirst();
                spuEntity.setRecskulist(skuEntities);
                commodity = GsonUtil.creatserializeNullsGson().toJson(spuEntity);
            }
        } catch (DbException e) {
            L.e(TAG, "getCommodityBySKUCode:" + e.getMessage());
        }
        L.d(TAG, "getCommodityBySKUCode:" + commodity);
        return commodity;
    }

    //根据分类编码获取商品列表
    public ResponseEntity getSPUList(String params) {
        ResponseEntity response = new ResponseEntity();
        GetCommodityParams getCommodityParams = GsonUtil.creatSipmleGson().fromJson(params, GetCommodityParams.class);
        if (getCommodityParams == null || !LoginUserManager.getInstance().isLogin()) {
            response.setCode(ResponseCode.Failed);
            response.setMsg("未授权设备");
        } else {

            String categoryCode = getCommodityParams.getCategorycode();
            String keyword = getCommodityParams.getKeyword();
            String commoditytype = getCommodityParams.getCommoditytype();
            int level = getCommodityParams.getLevel();
            int pageIndex = getCommodityParams.getPageindex();
            int pageSize = getCommodityParams.getPagesize();

            CommodityAndCountEntity commodityList = new CommodityAndCountEntity();
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
            try {
                // 关键字匹配名称、编码、助记码或条码
                Selector<SPUEntity> selectorCount = dbManager.selector(SPUEntity.class)
                        .where("shopcode", "=", userEntity.getShopcode())
                        .and("branchcode", "=", userEntity.getBranchcode())
                        .and("commoditystatus", "=","0")
                        .and("updownstatus", "=","1")
                        .and(WhereBuilder.b("commodityname", "like", "%"+keyword+"%")
                                .or("spucode", "like", "%"+keyword+"%")
                                .or("mnemonic", "like", "%"+keyword+"%")
                                .or("barcode", "like", "%"+keyword+"%")
                        );

                if (!StringUtil.isEmpty(categoryCode))
                    switch (level){
                        case  1:
                            selectorCount.and("category1code","=",categoryCode);
                            break;
                        case  2:
                            selectorCount.and("category2code","=",categoryCode);
                            break;
                        case  3:
                            selectorCount.and("category3code","=",categoryCode);
                            break;
                        case  4:
                            selectorCount.and("category4code","=",categoryCode);
                            break;
                    }

                if (!StringUtil.isEmpty(commoditytype))
                    switch (CommodityType.valueOf(commoditytype)){
                        //销售商品
                        case saleCommodity:
                            selectorCount.and("commoditytype","not in","(3,7)");
                            break;
                        //服务商品
                        case serverCommodity:
                            selectorCount.and("commoditytype","=","7");
                            break;
                        //加工商品
                        case processCommodity:
                            selectorCount.and("commoditytype","=","6");
                            break;
                    }

                long count = selectorCount.count();


                commodityList.setCount(count);
                List<SPUEntity> commodityEntityList = selectorCount
                        .limit(pageSize)
                        .offset(pageSize * (pageIndex))
                        .findAll();

                //依据SPU查询SKU组合商品
                for (SPUEntity spu:commodityEntityList) {
                    List<SKUEntity> skuEntityList = dbManager.selector(SKUEntity.class).where("spucode","=",spu.getSpucode()).findAll();
                    spu.setRecskulist(skuEntityList);
                }

                commodityList.setCommodityEntities(commodityEntityList);
                Map<String, Object> rulst = new HashMap<>();
                rulst.put("total", commodityList != null ? commodityList.getCount() : 0L);
                rulst.put("list", commodityList != null ? commodityList.getCommodityEntities() : new ArrayList<>());
                rulst.put("pageindex", pageIndex);
                rulst.put("pagesize", pageSize);
                response.setCode(ResponseCode.SUCCESS);
                response.setData(rulst);
            } catch (DbException e) {
                e.printStackTrace();
                response.setCode(ResponseCode.Failed);
                response.setMsg("数据库操作异常" + e.getMessage());
            }
        }

        return response;
    }


    public void getSPUListSelectAll(final String params) {
        L.i(TAG, "getSPUListSelectAll\t" + params);

        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResponseEntity response = new ResponseEntity();
                GetCommodityParams getCommodityParams = GsonUtil.creatSipmleGson().fromJson(params, GetCommodityParams.class);
                getCommodityParams.getLevel();
                String keyWord = getCommodityParams.getKeyword();
                // 转义双引号，避免拼接进SQL的字符串被截断
                if (keyWord != null) {
                    keyWord = keyWord.replace("\"", "\"\"");
                }
                String categoryCode = getCommodityParams.getCategorycode();
                if (categoryCode != null) {
                    categoryCode = categoryCode.replace("\"", "\"\"");
                }
                int pageIndex = getCommodityParams.getPageindex()-1;
                int pageSize = getCommodityParams.getPagesize();
                String commoditytype = getCommodityParams.getCommoditytype();

                CommodityAndCountEntity commodityList = new CommodityAndCountEntity();
                DbManager dbManager = DBUtils.getInstance().creatDBManger();
                List<Map<String,String>> commodityEntityList = new ArrayList<>();
                if (LoginUserManager.getInstance().isLogin()) {
                    UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
                    try {
                        String section = "";
                        if (!StringUtil.isEmpty(getCommodityParams.getCategorycode()))
                            switch (getCommodityParams.getLevel()){
                                case  1:
                                    section = "AND sku.category1code =\""+categoryCode+"\"";
                                    break;
                                case  2:
                                    section = "AND sku.category2code =\""+categoryCode+"\"";
                                    break;
                                case  3:
                                    section = "AND sku.category3code =\""+categoryCode+"\"";
                                    break;
                                case  4:
                                    section = "AND sku.category4code =\""+categoryCode+"\"";
                                    break;
                            }

                        String commodityTypeSection = "";
                        String commodityClassifySection = "";
                        if (!StringUtil.isEmpty(getCommodityParams.getCommoditytype()))
                            switch (CommodityType.valueOf(commoditytype)){
                                //销售商品
                                case saleCommodity:
                                    commodityTypeSection = "AND spu.commoditytype not in (3,7)\n";
                                    commodityClassifySection = "AND sku.commodityclassify not in (3,7)\n";
                                    break;
                                //服务商品
                                case serverCommodity:
                                    commodityTypeSection = "AND spu.commoditytype = 7\n";
                                    commodityClassifySection = "AND sku.commodityclassify = 7\n";
                                    break;
                            }
                        L.i(TAG,"commodityTypeSql:"+commodityTypeSection);
                        String sql = SqlBuilder.creat()
                                .select("COUNT(DISTINCT spu.spucode) as count ")
                                .from("SPUEntity AS spu ") //别名重要
                                .leftJoin("SKUEntity AS sku ") //别名重要
                                .on("spu.spucode = sku.spucode AND sku.shopcode = \""+userEntity.getShopcode()+"\" \nAND sku.branchcode = \""+userEntity.getBranchcode()+"\" \n"+
                                        "AND sku.commoditystatus = 0 \nAND sku.updownstatus = 1 \n"+commodityClassifySection)
                                .where("spu.shopcode", "=", userEntity.getShopcode())
                                .and("spu.branchcode", "=", userEntity.getBranchcode())
                                .and("spu.commoditystatus", "=","0")
                                .and("spu.updownstatus", "=","1")
                                .sqlOther(commodityTypeSection) // 直接追加的SQL片段
                                .sqlOther(section)// 直接追加的SQL片段
                                .andOr("spu.commodityname LIKE \"%"+keyWord+"%\" ",
                                        "spu.spucode LIKE \"%"+keyWord+"%\" ",
                                        "spu.mnemonic LIKE \"%"+keyWord+"%\" ",
                                        "sku.barcode LIKE \"%"+keyWord+"%\" ",
                                        "sku.extbarcodes LIKE \"%"+keyWord+"%\"")
                                .build();

                        L.d("countSql:"+sql);
                        Cursor cursor = dbManager.execQuery(sql);
                        if (cursor.moveToNext())commodityList.setCount(cursor.getInt(0));

                        sql = SqlBuilder.creat()
                                .select("spu.*","sku.barcode","sku.extbarcodes")
                                .from("SPUEntity AS spu ") //别名重要
                                .leftJoin("SKUEntity AS sku ") //别名重要
                                .on("spu.spucode = sku.spucode AND sku.shopcode = \""+userEntity.getShopcode()+"\" \nAND sku.branchcode = \""+userEntity.getBranchcode()+"\" \n"+
                                        "AND sku.commoditystatus = 0 \nAND sku.updownstatus = 1 \n"+commodityClassifySection)
                                .where("spu.shopcode", "=", userEntity.getShopcode())
                                .and("spu.branchcode", "=", userEntity.getBranchcode())
                                .and("spu.commoditystatus", "=","0")
                                .and("spu.updownstatus", "=","1")
                                .sqlOther(commodityTypeSection) // 直接追加的SQL片段
                                .sqlOther(section)// 直接追加的SQL片段
                                .andOr("spu.commodityname LIKE \"%"+keyWord+"%\" ",
                                        "spu.spucode LIKE \"%"+keyWord+"%\" ",
                                        "spu.mnemonic LIKE \"%"+keyWord+"%\" ",
                                        "sku.barcode LIKE \"%"+keyWord+"%\" ",
                                        "sku.extbarcodes LIKE \"%"+keyWord+"%\"")
                                .groupBy("spu.spucode")
                                .orderBy("spu.spucode")
                                .limit(pageIndex*pageSize,pageSize)
                                .build();
                        L.d("sql:"+sql);
                        cursor = dbManager.execQuery(sql);
                        while (cursor.moveToNext()){
                            Map<String,String> spu = new HashMap<>();
                            for (int index=0;index<cursor.getColumnCount();index++){
                                spu.put(cursor.getColumnName(index),cursor.getString(index));
                            }
                            commodityEntityList.add(spu);
                        }
                        cursor.close(); //注意cursor执行优先于dbmanager.close方法
                    }catch (DbException e1) {
                        e1.printStackTrace();
                    }
                }
                commodityList.setCommodityEntities(commodityEntityList);
                response.setCode(ResponseCode.SUCCESS);
                response.setData(commodityList);

                String result = "javascript:getSPUListSelectAllCallBack('" + StringConvert.getBase64Result(GsonUtil.creatSipmleGson().toJson(response)) + "')";
                sendMsg(result);
            }
        });
    }
}
