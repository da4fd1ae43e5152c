package com.LanlaVia.LS.jsBridge;

import android.database.Cursor;
import android.util.Log;
import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.response.BasicCommodityEntity;
import com.LanlaVia.LS.entity.response.CommodityAndCountEntity;
import com.LanlaVia.LS.entity.response.GetCommodityParams;
import com.LanlaVia.LS.entity.response.RecipesContentEntity;
import com.LanlaVia.LS.entity.response.RecipesEntity;
import com.LanlaVia.LS.entity.response.RecipesLinksEntity;
import com.LanlaVia.LS.entity.response.SKUEntity;
import com.LanlaVia.LS.entity.response.SPUEntity;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.enums.CommodityType;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.SqlBuilder;
import com.LanlaVia.LS.util.StringConvert;
import com.example.mylibrary.thread.ThreadPoolExeManager;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.StringUtil;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class BasicDataProvider {

    private static final String TAG = BasicDataProvider.class.getSimpleName();


    ///////////////////////////////////////////////////////////////////////////
    // sku
    ///////////////////////////////////////////////////////////////////////////

    public ResponseEntity getSKUList(String params) {
        ResponseEntity responseEntity = new ResponseEntity();
        GetCommodityParams commodityParams = GsonUtil.creatSipmleGson().fromJson(params, GetCommodityParams.class);
        if (commodityParams == null || LoginUserManager.getInstance().isLogin() == false) {
            return responseEntity;
        }
        String categorycode = commodityParams.getCategorycode();
        String keyword = commodityParams.getKeyword();
        // 双引号转义，避免拼接进SQL的条件被截断
        if (keyword != null) {
            keyword = keyword.replace("\"", "\"\"");
        }
        String commoditytype = commodityParams.getCommoditytype();
        int level = commodityParams.getLevel();
        int pageIndex = commodityParams.getPageindex();
        int pageSize = commodityParams.getPagesize();
        CommodityAndCountEntity entity = new CommodityAndCountEntity();
        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
        try {
            Selector<SKUEntity> selector = dbManager.selector(SKUEntity.class).where("shopcode", "=",
                    userEntity.getShopcode()).and("branchcode", "=", userEntity.getBranchcode())
                    .and("commoditystatus", "=", "0").and("updownstatus", "=", "1")
                    .and(WhereBuilder.b().expr(
                            "commodityname LIKE \"%" + keyword + "%\"" +
                                    " spucode LIKE \"%" + keyword + "%\"" +
                                    " mnemonic LIKE \"%" + keyword + "%\"" +
                                    " barcode LIKE \"%" + keyword + "%\"" +
                                    " extbarcodes LIKE \"%" + keyword + "%\""
                    ));

            if (!StringUtil.isEmpty(categorycode)) {
                switch (level) {
                    case 1:
                        selector.and("category1code", "=", categorycode);
                        break;
                    case 2:
                        selector.and("category2code", "=", categorycode);
                        break;
                    case 3:
                        selector.and("category3code", "=", categorycode);
                        break;
                    case 4:
                        selector.and("category4code", "=", categorycode);
                        break;
                }
            }

            if (!StringUtil.isEmpty(commoditytype)) {
                switch (CommodityType.valueOf(commoditytype)) {
                    case saleCommodity:
                        selector.and("commodityclassify", "not in", "(3,7)");
                        break;
                    case serverCommodity:
                        selector.and("commodityclassify", "=", "7");
                        break;
                    case processCommodity:
                        selector.and("commodityclassify", "=", "6");
                        break;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
            responseEntity.setCode(ResponseCode.Failed);
            responseEntity.setMsg("数据库操作异常:" + e.getMessage());
            return responseEntity;
        }

        return responseEntity;
    }

    /**
     * 根据
     * keyword
     * pageindex
     * pagesize
     * level
     * categorycode
     * commoditytype查询sku，结果通过getSKUListSelectAllCallBack回传
     *
     * @param params 查询条件json
     */
    public void getSKUListSelectAll(String params) {

        L.e("getSKUListSelectAll:  "+params);
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResponseEntity responseEntity = new ResponseEntity();
                GetCommodityParams commodityParams = GsonUtil.creatSipmleGson().fromJson(params, GetCommodityParams.class);

                int level = commodityParams.getLevel();
                String keyword = commodityParams.getKeyword();
                String categorycode = commodityParams.getCategorycode();
                // 双引号转义，避免拼接进SQL的条件被截断
                if (keyword != null) {
                    keyword = keyword.replace("\"", "\"\"");
                }
                if (categorycode != null) {
                    categorycode = categorycode.replace("\"", "\"\"");
                }
                int pageIndex = commodityParams.getPageindex() - 1;
                int pageSize = commodityParams.getPagesize();
                String commoditytype = commodityParams.getCommoditytype();
                CommodityAndCountEntity entity = new CommodityAndCountEntity();
                DbManager dbManager = DBUtils.getInstance().creatDBManger();
                List<Map<String,String>> spuEntityList = new ArrayList<>();
                if (LoginUserManager.getInstance().isLogin() != false) {
                UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();

                try {

                    String category = "";
                    if (!StringUtil.isEmpty(categorycode)) {
                        switch (commodityParams.getLevel()) {
                            case 1:
                                category = "AND sku.category1code =\"" + categorycode + "\"";
                                break;
                            case 2:
                                category = "AND sku.category2code =\"" + categorycode + "\"";
                                break;
                            case 3:
                                category = "AND sku.category3code =\"" + categorycode + "\"";
                                break;
                            case 4:
                                category = "AND sku.category4code =\"" + categorycode + "\"";
                                break;
                        }
                    }

                    String spuTypeWhere = "";
                    String skuTypeWhere = "";
                    String sundry ="";
                    if (!StringUtil.isEmpty(commoditytype)) {
                        switch (CommodityType.valueOf(commoditytype)) {
                            case saleCommodity:
                                spuTypeWhere = "AND spu.commoditytype not in (3,7)\n";
                                skuTypeWhere = "AND sku.commodityclassify not in (3,7)\n";
                                sundry = "ORDER BY sku.skucode \n";
                                break;
                            case serverCommodity:
                                spuTypeWhere = "AND spu.commoditytype = 7\n";
                                skuTypeWhere = "AND sku.commodityclassify = 7\n";
                                sundry = "ORDER BY sku.skucode \n";
                                break;
                            case processCommodity:
                                spuTypeWhere = "AND spu.commoditytype = 6\n";
                                skuTypeWhere = "AND sku.commodityclassify = 6\n";
                                sundry = "ORDER BY sku.updatetime desc \n";
                                break;
                        }
                    }
                    L.i(TAG, "commodityTypeSql:" + spuTypeWhere);

                    String sql = SqlBuilder.creat().select("COUNT(DISTINCT sku.skucode) as count ").from("SKUEntity AS sku ")
                            .where("sku.shopcode", "=", userEntity.getShopcode())
                            .and("sku.branchcode", "=", userEntity.getBranchcode()).and("sku.commoditystatus", "=", "0")
                            .and("sku.updownstatus", "=", "1")
                            .sqlOther(skuTypeWhere)
                            .sqlOther(category)
                            .andOr("sku.commodityname LIKE \"%" + keyword + "%\" ",
                                    "sku.mnemonic LIKE \"%" + keyword + "%\" ",
                                    "sku.barcode LIKE \"%" + keyword + "%\" ",
                                    "sku.extbarcodes LIKE \"%" + keyword + "%\"",

                                    "sku.spucode LIKE \"%" + keyword + "%\"")
                            .build();
                    L.d("countSql:" + sql);
                    Cursor cursor = dbManager.execQuery(sql);
                    if (cursor.moveToNext()) {
                        entity.setCount(cursor.getInt(0));
                    }

                    sql = SqlBuilder.creat().select(
                            "sku.spucode",
                            "sku.skucode",
                            "spu.commodityname",
                            "spu.speclevel",
                            "spu.categoryname",
                            "spu.brandname",
                            "spu.branchname",
                            "sku.saleprice",
                            "sku.memberpricelv1",
                            "sku.memberpricelv2",
                            "sku.memberpricelv3",
                            "sku.memberpricelv4",
                            "sku.memberpricelv5",
                            "sku.memberpricelv6",
                            "sku.barcode",
                            "sku.extbarcodes",
                            "sku.pricing",
                            "sku.uid",
                            "sku.speccode01",
                            "sku.specvalue01",
                            "sku.speccode02",
                            "sku.specvalue02",
                            "sku.speccode03",
                            "sku.specvalue03",
                            "spu.shopcode",
                            "spu.branchcode",
                            "spu.suppliercode",
                            "spu.suppliername",
                            "spu.businessmodel",
                            "spu.businessmodelname",
                            "spu.commissionrate",
                            "spu.buyspec",
                            "spu.unitcode",
                            "spu.unitname",
                            "spu.buyprice",
                            "spu.createuser",
                            "spu.createtime",
                            "spu.category1code",
                            "spu.category2code",
                            "spu.category3code",
                            "spu.category4code",
                            "spu.category1name",
                            "spu.category2name",
                            "spu.category3name",
                            "spu.category4name",
                            "spu.required",
                            "spu.serviceunit",
                            "spu.servicetime",
                            "spu.commoditypic",
                            "spu.validtime",
                            "spu.originplace")
                            .from("SKUEntity AS sku ")
                            .leftJoin("SPUEntity AS spu ")
                            .on("sku.spucode = spu.spucode AND spu.shopcode = \"" + userEntity.getShopcode() + "\" " +
                                    "\nAND spu.branchcode = \"" + userEntity.getBranchcode() + "\" " +
                                    "\nAND spu.commoditystatus = 0 " +
                                    "\nAND spu.updownstatus = 1 \n" + spuTypeWhere

                            ).where("sku.shopcode", "=", userEntity.getShopcode())

                            .and("sku.branchcode", "=", userEntity.getBranchcode()).and("sku.commoditystatus", "=", "0")
                            .and("sku.updownstatus", "=", "1")
                            .sqlOther(skuTypeWhere)
                            .sqlOther(category)
                            .andOr("sku.commodityname LIKE \"%" + keyword + "%\" ",
                                    "sku.mnemonic LIKE \"%" + keyword + "%\" ",
                                    "sku.barcode LIKE \"%" + keyword + "%\" ",
                                    "sku.extbarcodes LIKE \"%" + keyword + "%\"",

                                    "sku.spucode LIKE \"%" + keyword + "%\"")
                            .groupBy("sku.skucode")
                            .sqlOther(sundry)


                            .limit(pageIndex * pageSize, pageSize).build();
                    L.d("sql:" + sql);

                    cursor = dbManager.execQuery(sql);

                    while (cursor.moveToNext()) {
                        Map<String,String> map = new HashMap<>();
                        for(int i=0;i<cursor.getColumnCount();i++){
                            map.put(cursor.getColumnName(i),cursor.getString(i));
                        }
                        spuEntityList.add(map);

                    }
                    cursor.close();
                } catch (DbException db) {
                    db.printStackTrace();
                }
                }

                entity.setCommodityEntities(spuEntityList);
                responseEntity.setCode(ResponseCode.SUCCESS);
                responseEntity.setData(entity);
                String js = "javascript:" + "getSKUListSelectAllCallBack" + "('"
                        + StringConvert.getBase64Result(GsonUtil.creatSipmleGson().toJson(responseEntity)) + "')";
                sendMsg(js);
            }
        });
    }


    /**
     * 查询recipe表
     *
     * @param spucode
     */
    public void getRecipes(String spucode) {
        L.i(TAG, "getRecipes(" + spucode + ")");
        ResponseEntity responseEntity = new ResponseEntity();
        responseEntity.setCode(ResponseCode.SUCCESS);
        DbManager dbManager = DBUtils.getInstance().creatDBManger();
        try {
            List<RecipesLinksEntity> linksEntities = dbManager.selector(RecipesLinksEntity.class).where("spucode", "=", spucode).and("shopcode", "=", LoginUserManager.getInstance().getUserEntity().getShopcode()).findAll();
            if (linksEntities != null && linksEntities.size() > 0) {
                StringBuffer recipeidSB = new StringBuffer("(");
                for (RecipesLinksEntity linksEntity : linksEntities) {
                    recipeidSB.append("'" + linksEntity.getRecipeid() + "'");
                    recipeidSB.append(",");
                }
                recipeidSB.deleteCharAt(recipeidSB.length() - 1);
                recipeidSB.append(")");

                String sql = SqlBuilder.creat().select().from("RecipesEntity")
                        .sqlOther("where recipeid in " + recipeidSB)
                        .and("shopcode", "=", LoginUserManager.getInstance().getUserEntity().getShopcode())
                        .build();
                Cursor cursor = dbManager.execQuery(sql);
                List<RecipesEntity> recipesEntityList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    RecipesEntity recipesEntity = new RecipesEntity();
                    recipesEntity.setUid(cursor.getString(0));
                    recipesEntity.setRecipeid(cursor.getString(1));
                    recipesEntity.setRecipename(cursor.getString(2));
                    recipesEntity.setShopcode(cursor.getString(3));
                    recipesEntityList.add(recipesEntity);
                }

                for (RecipesEntity recipesEntity : recipesEntityList) {
                    List<RecipesContentEntity> recipesContentEntityList = dbManager.selector(RecipesContentEntity.class).
                            where("recipeid", "=", recipesEntity.getRecipeid()).and("shopcode", "=", LoginUserManager.getInstance().getUserEntity().getShopcode()).findAll();
                    recipesEntity.setContent(recipesContentEntityList);
                }
                responseEntity.setData(recipesEntityList);
            }
        } catch (DbException e) {
            L.e(TAG, "getRecipes:" + e.getMessage());
            responseEntity.setMsg("getRecipes:" + e.getMessage());
            responseEntity.setCode(ResponseCode.Failed);
        }
        L.d(TAG, "getRecipes:" + GsonUtil.creatSipmleGson().toJson(responseEntity));

        //返回json
        String js = "javascript:" + "getRecipesCallBack" + "('" + StringConvert.getBase64Result((GsonUtil.creatSipmleGson().toJson(responseEntity))) + "')";
        sendMsg(js);
    }


    /**
     * 更新一条sku
     *
     * @param json
     * @return 成功时：responseEntity.code = ResponseCode.SUCCESS
     * 失败时：responseEntity.code = ResponseCode.Failed
     */
    public String updateOneSKU(String json) {
        L.i(TAG, "updateOneSKU():\t" + json);
        Gson gson = new Gson();
        ResponseEntity responseEntity = new ResponseEntity();
        try {
            SKUEntity skuEntity = GsonUtil.creatSipmleGson().fromJson(json, SKUEntity.class);
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            dbManager.saveOrUpdate(skuEntity);
            responseEntity.setCode(ResponseCode.SUCCESS);
        } catch (DbException e) {
            responseEntity.setCode(ResponseCode.Failed);
            L.e(TAG, "updateOneSKU失败：" + e.getMessage());
        } catch (Exception e) {
            responseEntity.setCode(ResponseCode.Failed);
            L.e(TAG, "updateOneSKU失败：" + e.getMessage());
        }
        String res = GsonUtil.creatSipmleGson().toJson(responseEntity);
        L.i(TAG, "updateOneSKU  result:" + res);
        return res;
    }

    private List<SPUEntity> getSKUData(List<SPUEntity> list) {
        if (null != list && list.size() > 0) {
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
            StringBuffer allSpu = new StringBuffer("(");
            for (SPUEntity spuEntity : list) {
                allSpu.append("'");
                allSpu.append(spuEntity.getSpucode());
                allSpu.append("'");
                allSpu.append(",");
            }
            allSpu.deleteCharAt(allSpu.length() - 1);
            allSpu.append(")");
            try {
                List<SKUEntity> skuEntityList = dbManager.selector(SKUEntity.class)
                        .where("shopcode", "=", userEntity.getShopcode())
                        .and("branchcode", "=", userEntity.getBranchcode())
                        .expr("AND spucode in " + allSpu.toString())
                        .findAll();
                for (int i = list.size() - 1; i >= 0; i--) {
                    List<SKUEntity> recSKUList = new ArrayList<>();
                    for (int m = skuEntityList.size() - 1; m >= 0; m--) {
                        if (list.get(i).getSpucode().equals(skuEntityList.get(m).getSpucode())) {
                            recSKUList.add(skuEntityList.remove(m));
                        }
                    }
                    list.get(i).setRecskulist(recSKUList);
                }

            } catch (Exception ex) {
                L.e(TAG, "通过SPU查询SKU列表数据异常：\t" + ex.getMessage());
            }
        }
        return list;
    }

    public ResponseEntity getBasicCommodity(String json) {

        long times = System.currentTimeMillis();
        final GetCommodityParams params = GsonUtil.creatSipmleGson().fromJson(json, GetCommodityParams.class);
        ResponseEntity<BasicCommodityEntity> responseEntity = new ResponseEntity<>();
        BasicCommodityEntity basicCommodity = new BasicCommodityEntity();
        if (StringUtil.isEmpty(params.getKeyword())) {
            basicCommodity = BasicCommodity.INSTANCE.getCommodity(
                    params.getPageindex(),
                    params.getPagesize(),
                    params.getLevel(),
                    params.getCategorycode());
        } else {
            basicCommodity = BasicCommodity.INSTANCE.searchCommodityPlus(
                    params.getPageindex(),
                    params.getPagesize(),
                    params.getSearchtype(),
                    params.getKeyword()
            );
        }
        L.i(TAG, "商品统一入口：" + (params.getModel() == 1 ? "列表模式" : "图文模式"));
        if (params.getModel() == 1) {

            basicCommodity.setList(getSKUData(basicCommodity.getList()));

        }
        Log.v("recsku查询时间：", String.valueOf(System.currentTimeMillis() - times));

        responseEntity.setCode(ResponseCode.SUCCESS);
        responseEntity.setData(basicCommodity);
        Log.v("商品查询接口响应时间：", String.valueOf(System.currentTimeMillis() - times));
        return responseEntity;
    }

    public ResponseEntity getBasicCommodity20210531(String json) {

        long times = System.currentTimeMillis();
        final GetCommodityParams params = GsonUtil.creatSipmleGson().fromJson(json, GetCommodityParams.class);
        ResponseEntity<BasicCommodityEntity> responseEntity = new ResponseEntity<>();
        BasicCommodityEntity basicCommodity = new BasicCommodityEntity();
        basicCommodity = BasicCommodity.INSTANCE.searchCommodityPlus20210529(
                1,
                50,
                params.getKeyword()
        );

        L.i(TAG, "商品统一入口：" + (  "列表模式"));

        basicCommodity.setList(getSKUData(basicCommodity.getList()));
        Log.v("recsku查询时间：", String.valueOf(System.currentTimeMillis() - times));

        responseEntity.setCode(ResponseCode.SUCCESS);
        responseEntity.setData(basicCommodity);
        Log.v("商品查询接口响应时间：", String.valueOf(System.currentTimeMillis() - times));
        return responseEntity;
    }
}
