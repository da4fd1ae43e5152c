package com.LanlaVia.LS.jsBridge;

import android.database.Cursor;
import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.response.GetCommodityParams;
import com.LanlaVia.LS.entity.response.SPUEntity;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.util.CursorCorverUtil;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.SqlBuilder;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * Serves commodity lookups from the local database as JSON for the logged-in user's shop and
 * branch only, and only for commodities with commoditystatus 0 and updownstatus 1. When no user is
 * logged in, each method returns an empty list with total 0.
 */
public class BasicDataProvider {

    private static final String TAG = BasicDataProvider.class.getSimpleName();

    /**
     * 分页获取商品数据
     */
    public String getAllCommodity(String params) {
        L.i(TAG, "getAllCommodity\t" + params);
        // params must be a non-empty JSON object. Gson returns null for null or empty input, and
        // the next line would then throw.
        GetCommodityParams paramsEntity = GsonUtil.creatSipmleGson().fromJson(params, GetCommodityParams.class);
        int pageindex = paramsEntity.getPageindex();
        int pagesize = paramsEntity.getPagesize();
        DbManager db = DBUtils.getInstance().creatDBManger();
        List<SPUEntity> listInfos = new ArrayList<>();
        Long totalAll = new Long(0);
        Map<String, Object> map = new HashMap<>();
        if (LoginUserManager.getInstance().isLogin()) {
            UserEntity entity = LoginUserManager.getInstance().getUserEntity();
            try {
                // commoditytype1 is 1 for commoditytype 7 and 0 otherwise, so within the same
                // required value type-7 items sort first. The ordering ends on spucode so every
                // row has a fixed place, which keeps offset paging from repeating or skipping
                // rows.
                String sql = SqlBuilder.creat()
                        .select("*", "case commoditytype when 7 then 1 else 0 end commoditytype1")
                        .from("SPUEntity")
                        .where("shopcode", "=", entity.getShopcode())
                        .and("branchcode", "=", entity.getBranchcode())
                        .and("commoditystatus", "=", "0")
                        .and("updownstatus", "=", "1")
                        .sqlOther("ORDER BY required DESC,commoditytype1 DESC,createtime ASC,spucode ASC")
                        .limit(pageindex * pagesize, pagesize)
                        .build();
                Cursor cursor = db.execQuery(sql);
                long beginTime = System.currentTimeMillis();
                L.i(TAG,"sql查询时长："+(System.currentTimeMillis() - beginTime));
                listInfos = CursorCorverUtil.cursor2List(cursor, SPUEntity.class);
                L.i(TAG,"cursor转换时长："+(System.currentTimeMillis() - beginTime));
                listInfos = getSKUData(listInfos);
                L.i(TAG,"SKU查询时长："+(System.currentTimeMillis() - beginTime));
                // The total uses the same filters as the page query but has no limit, so it counts
                // every matching SPU rather than just this page.
                totalAll = db.selector(SPUEntity.class)
                        .where("shopcode", "=", entity.getShopcode())
                        .and("branchcode", "=", entity.getBranchcode())
                        .and("commoditystatus", "=", "0")
                        .and("updownstatus", "=", "1")
                        .count();
            } catch (DbException db_e) {
                L.e(TAG, "getAllCommodity 分页获取商品数据查询异常\t" + db_e.getMessage());
            }
        }
        // Guarantees "list" is always written as a JSON array.
        if (listInfos == null) {
            listInfos = new ArrayList<>();
        }
        map.put("list", listInfos);
        map.put("total", totalAll);
        // The result has the shape {"list": [...], "total": n}.
        return GsonUtil.creatSipmleGson().toJson(map);
    }

    /**
     * 模糊查询
     */
    public String commodityGroupFuzzySel(String params) {
        L.i(TAG, "commodityGroupFuzzySel\t" + params);
        GetCommodityParams paramsEntity = GsonUtil.creatSipmleGson().fromJson(params, GetCommodityParams.class);
        int pageindex = paramsEntity.getPageindex();
        int pagesize = paramsEntity.getPagesize();
        String keyword = paramsEntity.getKeyword();
        // the keyword is placed inside double-quoted SQL literals below
        if (keyword != null) {
            // SQLite reads two double quotes inside a double-quoted literal as one quote
            // character, so ab"c becomes ab""c and the literal stays closed. A % or _ in the
            // keyword still acts as a LIKE wildcard.
            keyword = keyword.replace("\"", "\"\"");
        }
        DbManager db = DBUtils.getInstance().creatDBManger();
        List<SPUEntity> listInfos = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        Long totalAll = new Long(0);
        if (LoginUserManager.getInstance().isLogin()) {
            UserEntity entity = LoginUserManager.getInstance().getUserEntity();
            try {
                // The keyword is matched as a substring of extra barcodes, name, mnemonic, barcode
                // or spucode. An SPU is included if any one of these matches.
                String sqloption = "(sku.extbarcodes LIKE \"%" + keyword + "%\" \n" +
                        "OR s.commodityname LIKE \"%" + keyword + "%\" \n" +
                        "OR s.mnemonic LIKE \"%" + keyword + "%\" \n" +
                        "OR sku.barcode LIKE \"%" + keyword + "%\" \n" +
                        "OR s.spucode LIKE \"%" + keyword + "%\" \n" +
                        ")";
                L.i(TAG,"sqloption:"+sqloption);
                String sql = SqlBuilder.creat()
                        .select("*", "case s.commoditytype when 7 then 1 else 0 end commoditytype1")
                        .from("SPUEntity as s")
                        .leftJoin("SKUEntity as sku")
                        .on("s.spucode = sku.spucode")
                        .and("sku.shopcode", "=", entity.getShopcode())
                        .and("sku.branchcode", "=", entity.getBranchcode())
                        .and("sku.commoditystatus", "=", 0)
                        .and("sku.updownstatus", "=", 1)
                        .and("sku.commodityclassify", "!=", 3)
                        .where("s.shopcode", "=", entity.getShopcode())
                        .and("s.branchcode", "=", entity.getBranchcode())
                        .and("s.commoditystatus", "=", 0)
                        .and("s.updownstatus", "=", 1)
                        .and(sqloption)
                        .groupBy("s.spucode")
                        .sqlOther("ORDER BY s.required DESC,commoditytype1 DESC,s.createtime ASC,s.spucode ASC")
                        .limit(pageindex * pagesize, pagesize)
                        .build();
                // The left join gives one row per matching SKU, so DISTINCT counts each SPU once,
                // the same way groupBy collapses the page rows. An SPU with three matching SKUs
                // counts as 1.
                String countSql = SqlBuilder.creat()
                        .select("COUNT(DISTINCT s.spucode) as count")
                        .from("SPUEntity as s")
                        .leftJoin("SKUEntity as sku")
                        .on("s.spucode = sku.spucode")
                        .and("sku.shopcode", "=", entity.getShopcode())
                        .and("sku.branchcode", "=", entity.getBranchcode())
                        .and("sku.commoditystatus", "=", 0)
                        .and("sku.updownstatus", "=", 1)
                        .and("sku.commodityclassify", "!=", 3)
                        .where("s.shopcode", "=", entity.getShopcode())
                        .and("s.branchcode", "=", entity.getBranchcode())
                        .and("s.commoditystatus", "=", 0)
                        .and("s.updownstatus", "=", 1)
                        .and(sqloption)
                        .build();
                Cursor cursor1 = db.execQuery(countSql);
                // The count query returns a single row. If it returns none, the total stays 0.
                if (cursor1.moveToNext()) {
                    totalAll = cursor1.getLong(0);
                }
                // The count cursor is closed before the page query opens a new one.
                cursor1.close();
                Cursor cursor = db.execQuery(sql);
                listInfos = CursorCorverUtil.cursor2List(cursor, SPUEntity.class);
                listInfos = getSKUData(listInfos);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if (listInfos == null) {
            listInfos = new ArrayList<>();
        }
        map.put("list", listInfos);
        map.put("total", totalAll);
        return GsonUtil.creatSipmleGson().toJson(map);
    }

    /**
     * 查询
     */
    public String searchCommodity(String params) {
        L.i(TAG, "searchCommodity\t" + params);
        GetCommodityParams paramsEntity = GsonUtil.creatSipmleGson().fromJson(params, GetCommodityParams.class);
        int pageindex = paramsEntity.getPageindex();
        int pagesize = paramsEntity.getPagesize();
        String type = paramsEntity.getSearchtype();
        String keyword = paramsEntity.getKeyword();
        DbManager db = DBUtils.getInstance().creatDBManger();
        List<SPUEntity> listInfos = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        Long totalAll = new Long(0);
        if (LoginUserManager.getInstance().isLogin()) {
            UserEntity entity = LoginUserManager.getInstance().getUserEntity();
            try {
                String sqloption = "";
                String commodityTypeSql = "";
                // If either the search type or the keyword is null, sqloption stays empty and no
                // keyword condition is built.
                if (type != null && keyword != null) {
                    L.i(TAG, "type:" + type + "\tkeyword:" + keyword);
                    // the keyword is placed inside double-quoted SQL literals below
                    keyword = keyword.replace("\"", "\"\"");
                    if ("barcode".equals(type)) {//商品条码
                        // Matches part of the main barcode or of the extra barcode list.
                        sqloption = "(sku.barcode LIKE \"%" + keyword + "%\" OR " + "sku.extbarcodes LIKE \"%" + keyword + "%\")\n";
                    } else if ("saleprice".equals(type)) {
                        // Sale price is compared as text, so a whole number gets two decimals to
                        // match the stored form: "12" becomes "12.00". A value that already has a
                        // point, such as "12.5", is used unchanged.
                        if (!keyword.contains(".")) {
                            keyword += ".00";
                        }
                        sqloption = "s." + type + " = \"" + keyword + "\"\n";
                    } else if ("accuratebarcode".equals(type)) {//条码精确
                        // These four patterns treat extbarcodes as a comma-separated list and
                        // match the keyword as its first, middle, last or only entry. For example,
                        // "111,222,333" matches 222 through "%,222,%".
                        sqloption = "(sku.barcode = \"" + keyword + "\" OR " +
                                "sku.extbarcodes LIKE \"%" + keyword + ",%\"" +
                                "OR sku.extbarcodes LIKE \"%," + keyword + ",%\"" +
                                "OR sku.extbarcodes LIKE \"%," + keyword + "%\"" +
                                "OR sku.extbarcodes = \"" + keyword + "\")\n";
                    } else {
                        // Any other search type is used as an SPU column name and matched by
                        // substring.
                        sqloption = "s." + quoteColumn(type) + " LIKE \"%" + keyword + "%\"\n";
                    }
                }
                L.i(TAG, "sqloption:" + sqloption);
                L.i(TAG, "commodityTypeSql:" + commodityTypeSql);
                String sql = SqlBuilder.creat()
                        .select("*", "case s.commoditytype when 7 then 1 else 0 end commoditytype1")
                        .from("SPUEntity as s")
                        .leftJoin("SKUEntity as sku")
                        .on("s.spucode = sku.spucode")
                        .and("sku.shopcode", "=", entity.getShopcode())
                        .and("sku.branchcode", "=", entity.getBranchcode())
                        .and("sku.commoditystatus", "=", 0)
                        .and("sku.updownstatus", "=", 1)
                        .and("sku.commodityclassify", "!=", 3)
                        .where("s.shopcode", "=", entity.getShopcode())
                        .and("s.branchcode", "=", entity.getBranchcode())
                        .and("s.commoditystatus", "=", 0)
                        .and("s.updownstatus", "=", 1)
                        .and(sqloption)
                        .groupBy("s.spucode")
                        .sqlOther("ORDER BY s.required DESC,commoditytype1 DESC,s.createtime ASC,s.spucode ASC")
                        .limit(pageindex * pagesize, pagesize)
                        .build();
                L.i(TAG, "searchCommoditysql:" + sql);
                // The join gives one row per matching SKU, so DISTINCT counts each SPU once,
                // matching the groupBy in the page query.
                String countSql = SqlBuilder.creat()
                        .select("COUNT(DISTINCT s.spucode) as count")
                        .from("SPUEntity as s")
                        .leftJoin("SKUEntity as sku")
                        .on("s.spucode = sku.spucode")
                        .and("sku.shopcode", "=", entity.getShopcode())
                        .and("sku.branchcode", "=", entity.getBranchcode())
                        .and("sku.commoditystatus", "=", 0)
                        .and("sku.updownstatus", "=", 1)
                        .and("sku.commodityclassify", "!=", 3)
                        .where("s.shopcode", "=", entity.getShopcode())
                        .and("s.branchcode", "=", entity.getBranchcode())
                        .and("s.commoditystatus", "=", 0)
                        .and("s.updownstatus", "=", 1)
                        .and(sqloption)
                        .build();
                Cursor cursor1 = db.execQuery(countSql);
                if (cursor1.moveToNext()) {
                    totalAll = cursor1.getLong(0);
                }
                // The count cursor is closed before the page query opens a new one.
                cursor1.close();
                Cursor cursor = db.execQuery(sql);
                listInfos = CursorCorverUtil.cursor2List(cursor, SPUEntity.class);
                listInfos = getSKUData(listInfos);
                L.i(TAG, "searchsql-totalall" + sql);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if (listInfos == null) {
            listInfos = new ArrayList<>();
        }
        map.put("list", listInfos);
        map.put("total", totalAll);
        return GsonUtil.creatSipmleGson().toJson(map);
    }


    //分页/参数 搜索商品
    public ResponseEntity searchSKUListByParams(String params) {
        L.i(TAG, "searchSKUListByParams" + params);
        ResponseEntity responseEntity = new ResponseEntity<>();
        GetCommodityParams paramsEntity = GsonUtil.creatSipmleGson().fromJson(params, GetCommodityParams.class);
        paramsEntity.getLevel();
        int pageindex = paramsEntity.getPageindex();
        int pagesize = paramsEntity.getPagesize();
        paramsEntity.getCategorycode();
        // Narrows the results to SKUs whose commodityclassify equals this value.
        String commoditytype = paramsEntity.getCommoditytype();//商品属性

        String keyword = paramsEntity.getKeyword();
        String type = paramsEntity.getSearchtype();
        HashMap<String, Object> map = new HashMap<>();
        List<Map<String, String>> listSKUEntity = new ArrayList<>();
        Long totalAll = new Long(0);

        DbManager db = DBUtils.getInstance().creatDBManger();
        if (LoginUserManager.getInstance().isLogin()) {
            UserEntity entity = LoginUserManager.getInstance().getUserEntity();


            String sqloption = "";

            if (type != null && keyword != null) {
                L.i(TAG, "type:" + type + "\tkeyword:" + keyword);
                // the keyword is placed inside double-quoted SQL literals below
                keyword = keyword.replace("\"", "\"\"");
                if ("barcode".equals(type)) {//商品条码
                    sqloption = "(sku.barcode LIKE \"%" + keyword + "%\" OR " + "sku.extbarcodes LIKE \"%" + keyword + "%\")\n";
                } else if ("saleprice".equals(type)) {
                    // Sale price is compared as text, so a whole number gets two decimals added:
                    // "12" becomes "12.00".
                    if (!keyword.contains(".")) {
                        keyword += ".00";
                    }
                    sqloption = "s." + type + " = \"" + keyword + "\"\n";
                } else if ("".equals(type)) {
                    sqloption = "(sku.barcode LIKE \"%" + keyword + "%\" " +
                            "OR sku.extbarcodes LIKE \"%" + keyword + "%\" \n" +
                            "OR sku.spucode LIKE \"%" + keyword + "%\" \n" +
                            "OR s.commodityname LIKE \"%" + keyword + "%\" \n" +
                            "OR s.mnemonic LIKE \"%" + keyword + "%\" \n" +
                            "OR s.saleprice LIKE \"%" + keyword + "%\" \n" +
                            ")\n";
                } else if ("accuratebarcode".equals(type)) {//条码精确
                    // These four patterns treat extbarcodes as a comma-separated list and match
                    // the keyword as its first, middle, last or only entry.
                    sqloption = "(sku.barcode = \"" + keyword + "\" OR " +
                            "sku.extbarcodes LIKE \"%" + keyword + ",%\"" +
                            "OR sku.extbarcodes LIKE \"%," + keyword + ",%\"" +
                            "OR sku.extbarcodes LIKE \"%," + keyword + "%\"" +
                            "OR sku.extbarcodes = \"" + keyword + "\")\n";
                } else {
                    // Any other search type is used as an SPU column name and matched by
                    // substring.
                    sqloption = "s." + quoteColumn(type) + " LIKE \"%" + keyword + "%\"\n";
                }
            }

            String sql = SqlBuilder.creat()
                    .select("*", "case s.commoditytype when 7 then 1 else 0 end commoditytype1")
                    .from("SPUEntity as s")
                    .leftJoin("SKUEntity as sku")
                    .on("s.spucode = sku.spucode")
                    .and("sku.shopcode", "=", entity.getShopcode())
                    .and("sku.branchcode", "=", entity.getBranchcode())
                    .and("sku.commoditystatus", "=", 0)
                    .and("sku.updownstatus", "=", 1)
                    .and("sku.commodityclassify", "!=", 3)
                    .where("s.shopcode", "=", entity.getShopcode())
                    .and("s.branchcode", "=", entity.getBranchcode())
                    .and("s.commoditystatus", "=", 0)
                    .and("s.updownstatus", "=", 1)
                    .and("sku.commodityclassify", "=", commoditytype)
                    .and(sqloption)
                    .groupBy("s.spucode")
                    .sqlOther("ORDER BY s.required DESC,commoditytype1 DESC,s.createtime ASC")
                    .limit(pageindex * pagesize, pagesize)
                    .build();
            L.i(TAG, "searchSKUListByParams sql=>" + sql);


            // DISTINCT counts each SPU once despite one joined row per SKU, matching the groupBy
            // in the page query.
            String countSql = SqlBuilder.creat()
                    .select("COUNT(DISTINCT s.spucode) as count")
                    .from("SPUEntity as s")
                    .leftJoin("SKUEntity as sku")
                    .on("s.spucode = sku.spucode")
                    .and("sku.shopcode", "=", entity.getShopcode())
                    .and("sku.branchcode", "=", entity.getBranchcode())
                    .and("sku.commoditystatus", "=", 0)
                    .and("sku.updownstatus", "=", 1)
                    .and("sku.commodityclassify", "!=", 3)
                    .where("s.shopcode", "=", entity.getShopcode())
                    .and("s.branchcode", "=", entity.getBranchcode())
                    .and("s.commoditystatus", "=", 0)
                    .and("s.updownstatus", "=", 1)
                    .and("sku.commodityclassify", "=", commoditytype)
                    .and(sqloption)
                    .build();
            L.i(TAG, "searchSKUListByParams countsql=>" + countSql);
            try {
                Cursor cursor1 = db.execQuery(countSql);
                if (cursor1.moveToNext()) {
                    totalAll = cursor1.getLong(0);
                }
                cursor1.close();
                Cursor cursor = db.execQuery(sql);
                // Each row becomes a map from column name to string, so numbers also arrive as
                // text. Because the query selects * across both tables, a later column with the
                // same name overwrites an earlier one in the map.
                while (cursor.moveToNext()) {
                    Map<String, String> item = new HashMap<>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        item.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    listSKUEntity.add(item);
                }
                cursor.close();
            } catch (DbException e) {
                L.e(TAG, "searchSKUListByParams sql异常:" + e.getMessage());
                map.put("list", new ArrayList<>());
                map.put("total", "0");
                e.printStackTrace();
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg(e.getMessage());
            }
        }
        if (listSKUEntity == null) {
            listSKUEntity = new ArrayList<>();
        }
        map.put("list", listSKUEntity);
        map.put("total", totalAll);
        responseEntity.setData(map);
        responseEntity.setCode(ResponseCode.SUCCESS);
        return responseEntity;
    }

    private static String quoteColumn(String name) {
        // Wraps the search type in backticks and doubles any backtick inside it, so the whole
        // value is read as one column name. For example, a`b becomes `a``b`.
        return "`" + name.replace("`", "``") + "`";
    }


}
