package com.LanlaVia.LS.jsBridge;

import android.database.Cursor;
import android.util.Log;
import com.LanlaVia.LS.entity.response.BasicCommodityEntity;
import com.LanlaVia.LS.entity.response.SPUEntity;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.util.CursorCorverUtil;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.SqlBuilder;
import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class BasicDataProvider {

    private static final String TAG = BasicDataProvider.class.getSimpleName();

    /**
     * Holder idiom: the instance is created when the holder class is first initialized, with no
     * explicit locking.
     */
    private static class BasicDataProviderHolder {
        private static final BasicDataProvider instance = new BasicDataProvider();
    }

    /**
     * Enum singleton holding the queries, so INSTANCE is created exactly once.
     */
    enum BasicCommodity {
        INSTANCE;

        /**
         * Returns one page of listed SPUs for the logged-in user's shop and branch. Levels 1 to 4
         * filter category1code to category4code on categoryCode; level 0 or below lists all.
         * pageindex is 1-based, so pageindex 3 with pagesize 20 skips 40 rows. Without a login the
         * list is empty and the total is 0.
         */
        public BasicCommodityEntity getCommodity(int pageindex, int pagesize, int level, String categoryCode) {

            L.i(TAG, "getCommodity：" + pageindex + " " + pagesize + " " + level + " " + categoryCode);
            BasicCommodityEntity basicCommodityEntity = new BasicCommodityEntity();
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            List<SPUEntity> spuEntityList = new ArrayList<>();
            int index = pageindex - 1;
            Long totalAll = 0L;
            if (LoginUserManager.getInstance().isLogin()) {
                String columnName;
                switch (level) {
                    case 1:
                        columnName = "category1code";
                        break;
                    case 2:
                        columnName = "category2code";
                        break;
                    case 3:
                        columnName = "category3code";
                        break;
                    case 4:
                        columnName = "category4code";
                        break;
                    default:
                        // At level 0 or below no category filter is added, so this value goes
                        // unused there.
                        columnName = "' '";
                        break;
                }

                UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
                try {
                    // commoditytype1 flags type 7 so it can sort first. ordernum1 maps '' to 0 so
                    // the CAST in the ORDER BY can sort the column as a number.
                    SqlBuilder query = SqlBuilder.creat().select("*", "case commoditytype when 7 then 1 else 0 end commoditytype1", "case ordernum when '' then 0 when NULL then 0 else ordernum end ordernum1").from("SPUEntity").where("shopcode", "=", userEntity.getShopcode()).and("branchcode", "=", userEntity.getBranchcode()).and("commoditystatus", "=", "0");
                    if (level > 0) {
                        query.and(columnName, "=", categoryCode);
                    }
                    // Sorts required items first, then type 7, then ordernum from high to low,
                    // with createtime and spucode as tie-breakers. The CAST puts '12' above '9',
                    // which a text sort would reverse.
                    query.and("updownstatus", "=", "1").sqlOther("ORDER BY required DESC,commoditytype1 DESC,CAST(ordernum1 AS integer) DESC,createtime ASC,spucode ASC").limit(index * pagesize, pagesize);
                    final String sql = query.build();

                    Log.i(TAG, "getCommodity:" + sql);

                    Cursor cursor;
                    long begintime;
                    cursor = dbManager.execQuery(sql);
                    begintime = System.currentTimeMillis();
                    L.i(TAG, "sql查询时长：" + (System.currentTimeMillis() - begintime));

                    spuEntityList = CursorCorverUtil.cursor2List(cursor, SPUEntity.class);
                    L.i(TAG, "cursor转换时长：" + (System.currentTimeMillis() - begintime));

                    // Uses the same filters as the query above without the limit, so the total
                    // covers all pages. Keep the two in step.
                    if (level > 0) {
                        totalAll = dbManager.selector(SPUEntity.class).where("shopcode", "=", userEntity.getShopcode()).and("branchcode", "=", userEntity.getBranchcode()).and("commoditystatus", "=", "0").and(columnName, "=", categoryCode).and("updownstatus", "=", "1").count();
                    } else {
                        totalAll = dbManager.selector(SPUEntity.class).where("shopcode", "=", userEntity.getShopcode()).and("branchcode", "=", userEntity.getBranchcode()).and("commoditystatus", "=", "0").and("updownstatus", "=", "1").count();
                    }
                } catch (DbException db) {
                    // The exception is only logged. The list and total keep what was read before
                    // the failure, and the page is still returned.
                    L.e(TAG, "getCommodity 商品数据查询异常\t" + db.getMessage());
                }
            }

            // Callers always get a non-null list, even when nothing was read.
            if (spuEntityList == null) {
                spuEntityList = new ArrayList<>();
            }
            basicCommodityEntity.setList(spuEntityList);
            basicCommodityEntity.setPageindex(pageindex);
            basicCommodityEntity.setPagesize(pagesize);
            basicCommodityEntity.setTotal(totalAll);
            return basicCommodityEntity;

        }

        /**
         * Runs a two-step search. One query pages matching spucodes out of SKUEntity, a second
         * loads those SPUEntity rows, and a third counts all matches for the total. pageindex is
         * 1-based. Without a login the list is empty and the total is 0. A DbException is printed,
         * not rethrown, and the entity still carries whatever list and total were read before it.
         */
        public BasicCommodityEntity searchCommodityPlus(int pageindex, int pagesize, String searchtype, String keyword) {

            L.i("BasicCommodity", "searchCommodityPlus:  searchtype = " + searchtype + " keyword = " + keyword);
            BasicCommodityEntity basicCommodityEntity = new BasicCommodityEntity();
            int index = pageindex - 1;
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            List<SPUEntity> spuEntityList = new ArrayList<>();
            Long totalAll = 0L;
            if (LoginUserManager.getInstance().isLogin()) {
                UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();

                try {
                    String sqlwhere = "";
                    String sqlorderby = "\nORDER BY s.required DESC,commoditytype1 DESC,CAST(ordernum1 AS integer) DESC,s.createtime ASC,s.spucode ASC\n";
                    // keyword with its quotes doubled, for use inside '...' and "..." SQL literals
                    String singleQuoteKeyword = keyword == null ? null : keyword.replace("'", "''");
                    String doubleQuoteKeyword = keyword == null ? null : keyword.replace("\"", "\"\"");
                    // Relevance rank for the child query. Exact spucode, barcode, extbarcodes and
                    // mnemonic matches get 1 to 4, substring matches in the same columns get 5 to
                    // 8, required = '1' gets 9 and everything else gets 10.
                    String childOrderBY = "(CASE\n" +
                            "WHEN spucode = '" + singleQuoteKeyword + "' THEN 1\n" +
                            "WHEN barcode = '" + singleQuoteKeyword + "' THEN 2\n" +
                            "WHEN extbarcodes = '" + singleQuoteKeyword + "' THEN 3\n" +
                            "WHEN mnemonic = '" + singleQuoteKeyword + "' THEN 4\n" +
                            "WHEN spucode LIKE '%" + singleQuoteKeyword + "%' THEN 5\n" +
                            "WHEN barcode LIKE '%" + singleQuoteKeyword + "%' THEN 6\n" +
                            "WHEN extbarcodes LIKE '%" + singleQuoteKeyword + "%' THEN 7\n" +
                            "WHEN mnemonic LIKE '%" + singleQuoteKeyword + "%' THEN 8\n" +
                            "WHEN required = '1' THEN 9\n" +
                            "ELSE 10 \n" +
                            "END\n)";
                    // "all" also searches commodityname, which the childOrderBY ranking does not
                    // look at. Any other type with a null searchtype or keyword leaves sqlwhere
                    // empty and keeps the default SPU order.
                    if ("all".equals(searchtype)) {
                        sqlwhere = "(extbarcodes LIKE \"%" + doubleQuoteKeyword + "%\" \n" +
                                "OR \n" +
                                "commodityname LIKE \"%" + doubleQuoteKeyword + "%\" \n" +
                                "OR \n" +
                                "mnemonic LIKE \"%" + doubleQuoteKeyword + "%\" \n" +
                                "OR \n" +
                                "barcode LIKE \"%" + doubleQuoteKeyword + "%\" \n" +
                                "OR \n" +
                                "spucode LIKE \"%" + doubleQuoteKeyword + "%\" \n" +
                                ")";
                    } else if (searchtype != null && keyword != null) {
                        L.i(TAG, "type:" + searchtype + "\tkeyword:" + keyword);
                        switch (searchtype) {
                            case "barcode":
                                sqlwhere = "(barcode LIKE \"%" + doubleQuoteKeyword + "%\" OR extbarcodes LIKE \"%" + doubleQuoteKeyword + "%\")\n";
                                break;
                            case "saleprice":
                                // saleprice is compared as text, so a whole number gets ".00":
                                // "12" becomes "12.00", while "12.5" is left as is. keyword is
                                // padded too, so the returned entity reports the value that was
                                // searched.
                                if (!keyword.contains(".")) {
                                    keyword += ".00";
                                    doubleQuoteKeyword += ".00";
                                }
                                sqlwhere = searchtype + " = \"" + doubleQuoteKeyword + "\"\n";
                                break;
                            case "accuratebarcode":
                                // extbarcodes holds a comma-separated list. Besides the exact
                                // barcode match, the four extbarcodes tests cover the keyword as
                                // the first, a middle, the last or the only entry.
                                sqlwhere = "(barcode = \"" + doubleQuoteKeyword + "\"" +
                                        " OR extbarcodes LIKE \"%" + doubleQuoteKeyword + ",%\"" +
                                        "OR extbarcodes LIKE \"%," + doubleQuoteKeyword + ",%\"" +
                                        "OR extbarcodes LIKE \"%," + doubleQuoteKeyword + "%\"" +
                                        "OR extbarcodes = \"" + doubleQuoteKeyword + "\")\n";
                                break;
                            case "fuzzymatching":
                                sqlwhere = "(extbarcodes LIKE '%" + singleQuoteKeyword + "%' \n" +
                                        "OR \n" +
                                        "mnemonic LIKE '%" + singleQuoteKeyword + "%' \n" +
                                        "OR \n" +
                                        "barcode LIKE '%" + singleQuoteKeyword + "%' \n" +
                                        "OR \n" +
                                        "spucode LIKE '%" + singleQuoteKeyword + "%' \n" +
                                        ")";
                                sqlorderby = "";
                                break;
                            case "exactmatching":
                                // Rows with required = '1' match whatever the keyword is.
                                sqlwhere = "(extbarcodes = \"" + doubleQuoteKeyword + "\" \n" +
                                        "OR \n" +
                                        "mnemonic = \"" + doubleQuoteKeyword + "\" \n" +
                                        "OR \n" +
                                        "barcode = \"" + doubleQuoteKeyword + "\" \n" +
                                        "OR \n" +
                                        "spucode = \"" + doubleQuoteKeyword + "\" \n" +
                                        "OR \n" +
                                        "required = '1')";
                                sqlorderby = "";
                                break;
                            default:
                                // Any other searchtype is taken as a column name. It is wrapped in
                                // double quotes with embedded double quotes doubled, then matched
                                // by substring.
                                sqlwhere = "\"" + searchtype.replace("\"", "\"\"") + "\" LIKE \"%" + doubleQuoteKeyword + "%\"\n";
                                break;
                        }
                    }
                    L.i(TAG, "searchCommodityPlus sqloption:" + sqlwhere);

                    // Pages over spucodes, not SPU rows. SKUEntity can hold several rows for one
                    // spucode, so grouping by spucode and applying the limit here gives pagesize
                    // distinct products per page. The SPU query below then loads only those.
                    String childSql = SqlBuilder.creat().select("spucode").from("SKUEntity")
                            .where("shopcode", "=", userEntity.getShopcode())
                            .and("branchcode", "=", userEntity.getBranchcode())
                            .and("commoditystatus", "=", 0)
                            .and("updownstatus", "=", 1)
                            .and("commodityclassify", "!=", 3)
                            .and(sqlwhere)
                            .groupBy("spucode")
                            .orderBy(childOrderBY,false)
                            .limit(index*pagesize,pagesize)
                            .build();

                    ArrayList<String> spucodeArray = new ArrayList<>();
                    Cursor childCursor = dbManager.execQuery(childSql);
                    while (childCursor.moveToNext()) {
                        spucodeArray.add(childCursor.getString(0));
                    }
                    childCursor.close();

                    StringBuffer allSpu = new StringBuffer();
                    StringBuffer orderby = new StringBuffer();
                    // Turns the ranked spucode page into a positional sort. For [A, B, C] it
                    // builds "case spucode when 'A' then 0 when 'B' then 1 when 'C' then 2 else 3
                    // end", so the SPU rows come back in the child query's order. allSpu becomes
                    // 'A','B','C' once the trailing comma is dropped. With no spucodes on the
                    // page, both buffers stay empty.
                    if (spucodeArray.size() > 0) {
                        orderby.append("ORDER BY ( case spucode\n");
                        int count = 0;
                        for (String spucode:spucodeArray) {
                            orderby.append(" when '" + spucode + "' then " + count++);
                            allSpu.append("'");allSpu.append(spucode);allSpu.append("'");allSpu.append(",");
                        }
                        orderby.append(" else " + count++ + " end ) ASC ");
                        allSpu.deleteCharAt(allSpu.length() -1);
                    }

                    // Only the fuzzymatching and exactmatching branches, and the keyword branch of
                    // searchCommodityPlus20210529, clear sqlorderby. Only they keep the child
                    // query's relevance order. Every other case re-sorts the page by required,
                    // type, ordernum, createtime and spucode.
                    if (StringUtil.isEmpty(sqlorderby)) {
                        sqlorderby = orderby.toString();
                    }

                    final String sql = SqlBuilder.creat().select("*", "case s.commoditytype when 7 then 1 else 0 end commoditytype1", "case s.ordernum when '' then 0 when NULL then 0 else s.ordernum end ordernum1")
                            .from("SPUEntity as s")
                            .where("s.shopcode", "=", userEntity.getShopcode())
                            .and("s.branchcode", "=", userEntity.getBranchcode())
                            .and("s.commoditystatus", "=", 0)
                            .and("s.updownstatus", "=", 1)
                            .in("s.spucode", allSpu.toString())
                            .sqlOther(sqlorderby)
                            .build();
                    L.i(TAG,"searchCommodityPlus sql:" + sql);

                    // Uses the same filters as childSql but without grouping or limit, so the
                    // total covers all pages. COUNT(DISTINCT spucode) counts products rather than
                    // SKU rows, matching what each page holds. Keep the two where clauses in step.
                    String countSql = SqlBuilder.creat()
                            .select("COUNT(DISTINCT spucode) as count")
                            .from("SKUEntity")
                            .where("shopcode", "=", userEntity.getShopcode())
                            .and("branchcode", "=", userEntity.getBranchcode())
                            .and("commoditystatus", "=", 0)
                            .and("updownstatus", "=", 1)
                            .and("commodityclassify", "!=", 3)
                            .and(sqlwhere)
                            .build();
                    L.i(TAG,"searchCommodityPlus countsql:" + countSql);

                    Cursor countCursor = dbManager.execQuery(countSql);
                    if (countCursor.moveToNext()) {
                        totalAll = countCursor.getLong(0);
                    }
                    countCursor.close();

                    long times = System.currentTimeMillis();
                    Cursor cursor = dbManager.execQuery(sql);
                    Log.v("sql执行时间", String.valueOf(System.currentTimeMillis() - times));
                    spuEntityList = CursorCorverUtil.cursor2List(cursor, SPUEntity.class);
                    Log.v("cursor转换对象时间", String.valueOf(System.currentTimeMillis() - times));

                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            if (spuEntityList == null) {
                spuEntityList = new ArrayList<>();
            }
            basicCommodityEntity.setList(spuEntityList);
            basicCommodityEntity.setPageindex(pageindex);
            basicCommodityEntity.setPagesize(pagesize);
            basicCommodityEntity.setTotal(totalAll);
            basicCommodityEntity.setKeyword(keyword);

            return basicCommodityEntity;

        }

        /**
         * Same flow as searchCommodityPlus but without a search type. The keyword is matched
         * exactly against extbarcodes, mnemonic, barcode and spucode.
         */
        public BasicCommodityEntity searchCommodityPlus20210529(int pageindex, int pagesize, String keyword) {

            L.i("BasicCommodity", "searchCommodityPlus20210529:   keyword = " + keyword);
            BasicCommodityEntity basicCommodityEntity = new BasicCommodityEntity();
            int index = pageindex - 1;
            DbManager dbManager = DBUtils.getInstance().creatDBManger();
            List<SPUEntity> spuEntityList = new ArrayList<>();
            Long totalAll = 0L;
            if (LoginUserManager.getInstance().isLogin()) {
                UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();

                try {
                    String sqlwhere = "";
                    String sqlorderby = "\nORDER BY s.required DESC,commoditytype1 DESC,CAST(ordernum1 AS integer) DESC,s.createtime ASC,s.spucode ASC\n";
                    // keyword with its quotes doubled, for use inside '...' and "..." SQL literals
                    String singleQuoteKeyword = keyword == null ? null : keyword.replace("'", "''");
                    String doubleQuoteKeyword = keyword == null ? null : keyword.replace("\"", "\"\"");
                    String childOrderBY = "(CASE\n" +
                            "WHEN spucode = '" + singleQuoteKeyword + "' THEN 1\n" +
                            "WHEN barcode = '" + singleQuoteKeyword + "' THEN 2\n" +
                            "WHEN extbarcodes = '" + singleQuoteKeyword + "' THEN 3\n" +
                            "WHEN mnemonic = '" + singleQuoteKeyword + "' THEN 4\n" +
                            "WHEN spucode LIKE '%" + singleQuoteKeyword + "%' THEN 5\n" +
                            "WHEN barcode LIKE '%" + singleQuoteKeyword + "%' THEN 6\n" +
                            "WHEN extbarcodes LIKE '%" + singleQuoteKeyword + "%' THEN 7\n" +
                            "WHEN mnemonic LIKE '%" + singleQuoteKeyword + "%' THEN 8\n" +
                            "WHEN required = '1' THEN 9\n" +
                            "ELSE 10 \n" +
                            "END\n)";
                    if (keyword != null) {
                        // Numeric keywords in (0, 100] also pull in required = '1' rows. The regex
                        // admits a single digit, an integer without a leading zero, or a decimal
                        // with digits on both sides of the point. So "5", "25" and "3.5" qualify,
                        // while "0", "05", "150" and "abc" do not. The regex runs first, so
                        // parseFloat never sees a non-numeric string.
                        if (Pattern.matches("^(\\d|(\\d+\\.\\d*[1-9]*\\d)|([1-9]\\d*))$", keyword) && Float.parseFloat(keyword) > 0 && Float.parseFloat(keyword) <= 100){
                            sqlwhere = "(extbarcodes = \"" + doubleQuoteKeyword + "\" \n" +
                                    "OR \n" +
                                    "mnemonic = \"" + doubleQuoteKeyword + "\" \n" +
                                    "OR \n" +
                                    "barcode = \"" + doubleQuoteKeyword + "\" \n" +
                                    "OR \n" +
                                    "spucode = \"" + doubleQuoteKeyword + "\" \n" +
                                    "OR \n" +
                                    "required = '1')";
                        }else{
                            sqlwhere = "(extbarcodes = \"" + doubleQuoteKeyword + "\" \n" +
                                    "OR \n" +
                                    "mnemonic = \"" + doubleQuoteKeyword + "\" \n" +
                                    "OR \n" +
                                    "barcode = \"" + doubleQuoteKeyword + "\" \n" +
                                    "OR \n" +
                                    "spucode = \"" + doubleQuoteKeyword + "\")";
                        }
                        // Any non-null keyword is matched exactly here, and the result keeps the
                        // child query's relevance order. A null keyword leaves sqlwhere empty and
                        // keeps the default SPU order.
                        sqlorderby = "";
                    }
                    L.i(TAG, "searchCommodityPlus sqloption:" + sqlwhere);

                    String childSql = SqlBuilder.creat().select("spucode").from("SKUEntity")
                            .where("shopcode", "=", userEntity.getShopcode())
                            .and("branchcode", "=", userEntity.getBranchcode())
                            .and("commoditystatus", "=", 0)
                            .and("updownstatus", "=", 1)
                            .and("commodityclassify", "!=", 3)
                            .and(sqlwhere)
                            .groupBy("spucode")
                            .orderBy(childOrderBY,false)
                            .limit(index*pagesize,pagesize)
                            .build();

                    ArrayList<String> spucodeArray = new ArrayList<>();
                    Cursor childCursor = dbManager.execQuery(childSql);
                    while (childCursor.moveToNext()) {
                        spucodeArray.add(childCursor.getString(0));
                    }
                    childCursor.close();

                    StringBuffer allSpu = new StringBuffer();
                    StringBuffer orderby = new StringBuffer();
                    if (spucodeArray.size() > 0) {
                        orderby.append("ORDER BY ( case spucode\n");
                        int count = 0;
                        for (String spucode:spucodeArray) {
                            orderby.append(" when '" + spucode + "' then " + count++);
                            allSpu.append("'");allSpu.append(spucode);allSpu.append("'");allSpu.append(",");
                        }
                        orderby.append(" else " + count++ + " end ) ASC ");
                        allSpu.deleteCharAt(allSpu.length() -1);
                    }

                    if (StringUtil.isEmpty(sqlorderby)) {
                        sqlorderby = orderby.toString();
                    }

                    final String sql = SqlBuilder.creat().select("*", "case s.commoditytype when 7 then 1 else 0 end commoditytype1", "case s.ordernum when '' then 0 when NULL then 0 else s.ordernum end ordernum1")
                            .from("SPUEntity as s")
                            .where("s.shopcode", "=", userEntity.getShopcode())
                            .and("s.branchcode", "=", userEntity.getBranchcode())
                            .and("s.commoditystatus", "=", 0)
                            .and("s.updownstatus", "=", 1)
                            .in("s.spucode", allSpu.toString())
                            .sqlOther(sqlorderby)
                            .build();
                    L.i(TAG,"searchCommodityPlus sql:" + sql);

                    String countSql = SqlBuilder.creat()
                            .select("COUNT(DISTINCT spucode) as count")
                            .from("SKUEntity")
                            .where("shopcode", "=", userEntity.getShopcode())
                            .and("branchcode", "=", userEntity.getBranchcode())
                            .and("commoditystatus", "=", 0)
                            .and("updownstatus", "=", 1)
                            .and("commodityclassify", "!=", 3)
                            .and(sqlwhere)
                            .build();
                    L.i(TAG,"searchCommodityPlus countsql:" + countSql);

                    Cursor countCursor = dbManager.execQuery(countSql);
                    if (countCursor.moveToNext()) {
                        totalAll = countCursor.getLong(0);
                    }
                    countCursor.close();

                    long times = System.currentTimeMillis();
                    Cursor cursor = dbManager.execQuery(sql);
                    Log.v("sql执行时间", String.valueOf(System.currentTimeMillis() - times));
                    spuEntityList = CursorCorverUtil.cursor2List(cursor, SPUEntity.class);
                    Log.v("cursor转换对象时间", String.valueOf(System.currentTimeMillis() - times));

                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            if (spuEntityList == null) {
                spuEntityList = new ArrayList<>();
            }
            basicCommodityEntity.setList(spuEntityList);
            basicCommodityEntity.setPageindex(pageindex);
            basicCommodityEntity.setPagesize(pagesize);
            basicCommodityEntity.setTotal(totalAll);
            basicCommodityEntity.setKeyword(keyword);

            return basicCommodityEntity;

        }
    }

}
