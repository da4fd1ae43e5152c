package com.LanlaVia.LS.jsBridge;
import android.database.Cursor;
import android.util.Log;
import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.response.GetCommodityParams;
import com.LanlaVia.LS.entity.response.SKUEntity;
import com.LanlaVia.LS.entity.response.SPUEntity;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.manager.LoginUserManager;
import com.LanlaVia.LS.util.CursorCorverUtil;
import com.LanlaVia.LS.util.DBUtils;
import com.LanlaVia.LS.util.SqlBuilder;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.StringUtil;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class BasicDataProvider {
	//查询数据的tag
	private static final String TAG = BasicDataProvider.class.getSimpleName();

	/**
	 * 根据关键字查询分页数据
	 * @return
	 */
	public ResponseEntity searchWeightCommodityByParams(String params){
		L.i(TAG,"searchWeightCommodityByParams:"+params);
		ResponseEntity response = new ResponseEntity();
		Gson gson = GsonUtil.creatSipmleGson();
		GetCommodityParams param = gson.fromJson(params,GetCommodityParams.class);
		int pageIndex = param.getPageindex()-1;
		int pageSize = param.getPagesize();
		String keyword = param.getKeyword();
		String type = param.getSearchtype();

		Map<String,Object> mReturnMap = new HashMap<>();
		List<Map<String,Object>> mData = new ArrayList<>();
		Long totalAll = new Long(0L);
		DbManager dbManager = DBUtils.getInstance().creatDBManger();
		UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();	String logicSql = "";
		if(type != null && keyword != null){
			L.i(TAG,"type:"+type+"\tkeyword:"+keyword);
			//转义双引号，避免破坏SQL
			keyword = keyword.replace("\"", "\"\"");
			if("barcode".equals(type)){
				logicSql =  "(sku.barcode LIKE \"%"+keyword+"%\" OR sku.extbarcodes LIKE \"%"+keyword+"%\")\n";
			}else if("saleprice".equals(type)){
				//确保两个小数点
				if(!keyword.contains(".")){
					keyword+=".00";
				}
				logicSql = "s."+type + " = \""+keyword+"\"\n";
			}else if("".equals(type)){
				logicSql = "(sku.barcode LIKE \"%"+keyword+"%\" OR sku.extbarcodes LIKE \"%"+keyword+"%\" \nOR sku.spucode LIKE \"%"+keyword+"%\" \nOR s.commodityname LIKE \"%"+keyword+"%\" \nOR s.mnemonic LIKE \"%"+keyword+"%\" \nOR s.saleprice LIKE \"%"+keyword+"%\" \n)\n";
			}else if("accuratebarcode".equals(type)){
				logicSql = "(sku.barcode = \""+keyword+"\" OR sku.extbarcodes LIKE \"%"+keyword+",%\"" +
						"OR sku.extbarcodes LIKE \"%,"+keyword+",%\"" +
						"OR sku.extbarcodes LIKE \"%,"+keyword+"%\"" +
						"OR sku.extbarcodes = \"" + keyword +"\")\n";
			}else{
				logicSql =  "s.\""+type.replace("\"", "\"\"")+"\" LIKE \"%"+keyword+"%\"\n";
			}
		}
		String sql = SqlBuilder.creat().select().
				from("SPUEntity as s").
				leftJoin("SKUEntity as sku").on("s.spucode = sku.spucode")
				.and("sku.shopcode","=",userEntity.getShopcode())
				.and("sku.branchcode","=",userEntity.getBranchcode())
				.and("sku.commoditystatus","=",0)
				.and("sku.updownstatus","=",1)
				.and("sku.commodityclassify","!=",3)
				.where("s.shopcode","=",userEntity.getShopcode())
				.and("s.branchcode","=",userEntity.getBranchcode())		//在对应的分店
				.and("s.commoditystatus","=",0)
				.and("s.updownstatus","=",1)
				.sqlOther("AND (s.pricing = 1 OR s.pricing = 2)")
				.and(logicSql)		//按照关键字查询
				.groupBy("s.spucode")
				.orderBy("s.plu")
				.limit(pageIndex*pageSize, pageSize)
				.build();
		L.i(TAG,"searchWeightCommodityByParams:"+sql);
		String countsql = SqlBuilder.creat().
				select("COUNT(DISTINCT s.spucode) as count").
				from("SPUEntity as s")
				.leftJoin("SKUEntity as sku").on("s.spucode = sku.spucode")
				.and("sku.shopcode","=",userEntity.getShopcode())
				.and("sku.branchcode","=",userEntity.getBranchcode())
				.and("sku.commoditystatus","=",0)
				.and("sku.updownstatus","=",1)
				.and("sku.commodityclassify","!=",3)
				.where("s.shopcode","=",userEntity.getShopcode())
				.and("s.branchcode","=",userEntity.getBranchcode())
				.and("s.commoditystatus","=",0)
				.and("s.updownstatus","=",1)
				.sqlOther("AND (s.pricing = 1 OR s.pricing = 2)")
				.and(logicSql)
				.build();
		L.i(TAG,"searchWeightCommodityByParams:"+countsql);
		try {
			Cursor cursor = dbManager.execQuery(sql);
			while (cursor.moveToNext()){
				Map<String,Object> tData = new HashMap<>();
				for(int i = 0;i<cursor.getColumnCount();i++){

					tData.put(cursor.getColumnName(i),cursor.getString(i));
				}
				mData.add(tData);
			}
			Cursor cursorcount = dbManager.execQuery(countsql);
			while (cursorcount.moveToNext()){
				totalAll = cursorcount.getLong(0);
			}
			mReturnMap.put("list",mData);
			mReturnMap.put("total",totalAll);
			response.setCode(ResponseCode.SUCCESS);
			response.setData(mReturnMap);
		} catch (DbException e) {
			L.e(TAG,"searchWeightCommodityByParams 数据db异常："+e);
			mReturnMap.put("list",mData);
			mReturnMap.put("total",totalAll);
			response.setCode(ResponseCode.Failed);
			response.setData(mReturnMap);
			response.setMsg("searchWeightCommodityByParams 查询异常："+e.getMessage());
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取根据分类查询的商品信息
	 * @param params
	 * @return
	 */
	public String getCommodityByCategoryCode(String params){
		L.i(TAG,"getCommodityByCategoryCode\t"+params);
		Gson gson= GsonUtil.creatSipmleGson();
		GetCommodityParams param = gson.fromJson(params,GetCommodityParams.class);
		int level = param.getLevel();
		String categorycode = param.getCategorycode();
		int currentPage = param.getPageindex();
		int numberPerPage = param.getPagesize();

		DbManager dbManager = DBUtils.getInstance().creatDBManger();
        List<SPUEntity> list = new ArrayList<SPUEntity>();
		Map<String, Object> map = new HashMap<String, Object>();
		Long totalAll = new Long(0L);
		if(LoginUserManager.getInstance().isLogin()){
            String keyWord = "";
            switch (level) {
                case 1:
                    keyWord = "category1code";
                    break;
                case 2:
                    keyWord = "category2code";
                    break;
                case 3:
                    keyWord = "category3code";
                    break;
                case 4:
                    keyWord = "category4code";
                    break;
            }
            UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
			try {
				SqlBuilder sqlBuilder = SqlBuilder.creat().select("*","case commoditytype when 7 then 1 else 0 end commoditytype1")
						.from("SPUEntity")
						.where("shopcode", "=", userEntity.getShopcode())
						.and("branchcode", "=",userEntity.getBranchcode())
						.and("commoditystatus", "=", "0");
				if (level!=-1){
				    sqlBuilder.and(keyWord, "=", categorycode);
                }
				sqlBuilder.and("updownstatus","=","1")
						.sqlOther("ORDER BY required DESC,commoditytype1 DESC,createtime ASC,spucode ASC")
						.limit(currentPage * numberPerPage, numberPerPage);
				String sql = sqlBuilder.build();

				Log.i(TAG,"getCommodityByCategoryCode:"+sql);
				Cursor cursor = dbManager.execQuery(sql);
				list = CursorCorverUtil.cursor2List(cursor,SPUEntity.class);
				list = getSKUData(list);
				//设置总数
				if (level!=-1)
					totalAll = dbManager.selector(SPUEntity.class)
							.where("shopcode", "=", userEntity.getShopcode())
							.and("branchcode", "=", userEntity.getBranchcode())
							.and("commoditystatus", "=", "0")
							.and(keyWord, "=", categorycode)
							.and("updownstatus", "=", "1")
							.orderBy("spucode", false)
							.count();
				else
					totalAll = dbManager.selector(SPUEntity.class)
							.where("shopcode", "=", userEntity.getShopcode())
							.and("branchcode", "=", userEntity.getBranchcode())
							.and("commoditystatus", "=", "0")
							.and("updownstatus", "=", "1")
							.orderBy("spucode", false)
							.count();
			}catch (DbException e){
				L.e(TAG,"getCommodityByCategoryCode分类查询商品数据异常");
			}
		}
		map.put("list", list);
		map.put("total", totalAll);
		return gson.toJson(map);
	}



	/**
	 * 根据关键字分页查询称重商品SKU信息
	 * @return
	 */

	public ResponseEntity getWeightCommodity(String params){

		ResponseEntity response = new ResponseEntity();
		Gson gson = GsonUtil.creatSipmleGson();
		GetCommodityParams param = gson.fromJson(params,GetCommodityParams.class);
		int pageIndex = param.getPageindex()-1;
		int pageSize = param.getPagesize();
		//转义双引号，避免破坏SQL
		String keyword = param.getKeyword() == null ? null : param.getKeyword().replace("\"", "\"\"");
		//获取数据库
		DbManager dbManager = DBUtils.getInstance().creatDBManger();
		//存储SKU数据
		List<Map<String,String>> mDatas = new ArrayList<>();
		Map<String,Object> mReturnMap = new HashMap<>();
		Long totalAll = new Long(0L);
		try {
			String categorySql = "";
			if(!StringUtil.isEmpty(param.getCategorycode())){
				String categorycode = param.getCategorycode().replace("\"", "\"\"");
				switch (param.getLevel()){
					case 1:	categorySql = "AND sku.category1code =\""+categorycode+"\"";
						break;
					case 2:	categorySql = "AND sku.category2code =\""+categorycode+"\"";
						break;
					case 3:	categorySql = "AND sku.category3code =\""+categorycode+"\"";
						break;
					case 4: categorySql = "AND sku.category4code =\""+categorycode+"\"";
						break;
				}
			}
			String shopcode = LoginUserManager.getInstance().getUserEntity().getShopcode();
			String branchcode = LoginUserManager.getInstance().getUserEntity().getBranchcode();
			//查询商品SQL
			String sql = SqlBuilder.creat().select("sku.*","spu.commoditypic","spu.discountflag","spu.originplace","spu.brandname" ,"spu.buyspec","spu.unitname")
				.from("SKUEntity AS sku")
				.leftJoin("SPUEntity AS spu").on("sku.spucode = spu.spucode")
				.and("spu.shopcode","=",shopcode)
				.and("spu.branchcode","=",branchcode)
				.and("spu.commoditystatus", "=", "0")
				.and("spu.updownstatus", "=", "1")
				.where("sku.shopcode", "=", shopcode )
				.and("sku.branchcode", "=", branchcode)
				.and("sku.commoditystatus", "=", "0")
				.and("sku.updownstatus", "=", "1")
				.and("sku.commodityclassify","!=","3")
				.and("sku.plu","!=","") //PLU不为空
				.andOr("sku.pricing = '1'","sku.pricing = '2'")
				.sqlOther(categorySql)
				.andOr("sku.commodityname LIKE \"%"+keyword+"%\""
						,"sku.mnemonic LIKE \""+"%"+keyword+"%\""
						,"sku.plu LIKE \""+"%"+keyword+"%\""
						,"sku.barcode LIKE \""+"%"+keyword+"%\""
						,"sku.spucode LIKE \""+"%"+keyword+"%\"")
				.groupBy("sku.skucode")
				.sqlOther("ORDER BY (\n" +
						"CASE\n" +
						//非空数字排前面
						"WHEN (sku.plu + 0) THEN 1\n" +
						//空字符串排中间
						"WHEN sku.plu = '' THEN 2\n" +
						//非空字符串排后面
						"ELSE 3\n" +
						"END\n" +
						"), (sku.plu + 0) ASC"
				)
				.limit(pageIndex*pageSize, pageSize)
				.build();
			String countsql = SqlBuilder.creat().select("COUNT(*)")
					.from("SKUEntity AS sku")
					.leftJoin("SPUEntity AS  spu") .on(" sku.spucode = spu.spucode")
					.and("spu.shopcode","=",shopcode)
					.and("spu.branchcode","=",branchcode)
					.and("spu.commoditystatus", "=", "0")
					.and("spu.updownstatus", "=", "1")
					.where("sku.shopcode", "=", shopcode )
					.and("sku.branchcode", "=", branchcode)
					.and("sku.commoditystatus", "=", "0")
					.and("sku.updownstatus", "=", "1")
					.and("sku.commodityclassify","!=","3")
					.and("sku.plu","!=","") //PLU不为空
					.andOr("sku.pricing=1","sku.pricing = 2")
					.sqlOther(categorySql)
					.andOr("sku.commodityname LIKE \""+"%"+keyword+"%\""
							,"sku.mnemonic LIKE \""+"%"+keyword+"%\""
							,"sku.plu LIKE \""+"%"+keyword+"%\""
							,"sku.barcode LIKE \""+"%"+keyword+"%\""
							,"sku.spucode LIKE \""+"%"+keyword+"%\"")
					.build();
			Cursor cursor = dbManager.execQuery(sql);
			while (cursor.moveToNext()){
				Map<String,String> tData = new HashMap<>();
				for(int i = 0;i<cursor.getColumnCount();i++){

					tData.put(cursor.getColumnName(i),cursor.getString(i));

				}
				mDatas.add(tData);

			}
			cursor.close();
			Cursor cursorcount = dbManager.execQuery(countsql);
			if (cursorcount.moveToNext()){
				totalAll = cursorcount.getLong(0);
			}
			cursorcount.close();
		}catch (DbException e){
			e.printStackTrace();
		}
		if(mDatas == null ){
			mDatas = new ArrayList<>();
		}
		mReturnMap.put("list",mDatas);
		mReturnMap.put("total",totalAll);
		response.setCode(ResponseCode.SUCCESS);
		response.setData(mReturnMap);
		return response;
	}

	/**
	 * 修改商品的当前价格
	 * @param params
	 * @return
	 */
	public ResponseEntity changecurrentprice(String params){
			ResponseEntity response = new ResponseEntity();
			try{
				JSONObject jobj = new JSONObject(params);
				String spucode = jobj.getString("spucode");
				String skucode = jobj.getString("skucode");
				String price = jobj.getString("price");
				DbManager dbManager = DBUtils.getInstance().creatDBManger();
				if(LoginUserManager.getInstance().isLogin()){
					UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
					try {
						SPUEntity spuEntity = dbManager.selector(SPUEntity.class)
								.where("shopcode", "=", userEntity.getShopcode())
								.and("branchcode", "=", userEntity.getBranchcode())
								.and("spucode", "=", spucode)
								.findFirst();
						spuEntity.setSaleprice(price);
						SKUEntity skuEntity = dbManager.selector(SKUEntity.class)
								.where("shopcode", "=", userEntity.getShopcode())
								.and("branchcode", "=", userEntity.getBranchcode())
								.and("spucode", "=", spuEntity.getSpucode())
								.and("skucode", "=", skucode)
								.findFirst();
						skuEntity.setSaleprice(price);


						dbManager.saveOrUpdate(skuEntity);
						dbManager.saveOrUpdate(spuEntity);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
		response.setCode(ResponseCode.SUCCESS);
		response.setData("");
		return response;
	}

	public ResponseEntity getCommodityBySPUCode(String params){
		ResponseEntity response = new ResponseEntity();
		String spucode = "";
		SPUEntity spuEntity = null;
		try{
			JSONObject jobj = new JSONObject(params);
			spucode = jobj.getString("spucode");
			DbManager dbManager = DBUtils.getInstance().creatDBManger();
			if(LoginUserManager.getInstance().isLogin()){
				UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
			 try {
				 spuEntity = dbManager.selector(SPUEntity.class)
						.where("shopcode", "=", userEntity.getShopcode())
						.and("branchcode", "=", userEntity.getBranchcode())
						 .and("commoditystatus", "=", "0")
						.and("spucode", "=", spucode)
						 .and("updownstatus", "=", "1")
						.findFirst();
				 List<SKUEntity>  skuEntityList= dbManager.selector(SKUEntity.class)
						.where("shopcode", "=", userEntity.getShopcode())
						.and("branchcode", "=", userEntity.getBranchcode())
						.and("spucode", "=", spuEntity.getSpucode())
						 .findAll();
				spuEntity.setRecskulist(skuEntityList);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		}catch (JSONException e){
			e.printStackTrace();
		}

		response.setCode(ResponseCode.SUCCESS);
		response.setData(spuEntity);
		return response;
	}
	/**
	 * 根据商品Barcode查询商品
	 * @param params
	 * @return
	 */
	public String getCommodityByBarcodePro(String params){
		L.i(TAG,"getCommodityByBarcodePro:\t"+params);
		String barcode = params;
		Gson gson =  GsonUtil.creatSipmleGson();
		DbManager dbManager = DBUtils.getInstance().creatDBManger();
		SPUEntity resultSPU = new SPUEntity();
		List<SKUEntity> listSKU = null;
		UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
		if(LoginUserManager.getInstance().isLogin()){
			try {
				listSKU = dbManager.selector(SKUEntity.class)
                        .where("shopcode", "=", userEntity.getShopcode())
                        .and("branchcode", "=", userEntity.getBranchcode())
                        .and("commoditystatus", "=", "0")
                        .and("updownstatus", "=", "1")
                        .and(WhereBuilder.b("barcode", "=", barcode)
                                .or("extbarcodes",  "like", "%,"+barcode+",%")
                                .or("extbarcodes", "like", "%,"+barcode)
                                .or("extbarcodes", "like", barcode+",%")
                                .or("extbarcodes",  "=", barcode)
                        )
                        .findAll();

			if ((listSKU != null ) && (listSKU.size()>0) ){
				resultSPU = dbManager.selector(SPUEntity.class)
						.where("shopcode", "=", userEntity.getShopcode())
						.and("branchcode", "=", userEntity.getBranchcode())
						.and("commoditystatus", "=", "0")
						.and("spucode", "=", listSKU.get(0).getSpucode())
						.and("updownstatus", "=", "1")
						.findFirst();
				resultSPU.setRecskulist(listSKU);
			}else{
				L.i(TAG,"未查询到相关barcode商品");
				return "";
			}
		} catch (DbException e) {
			L.e(TAG,"getCommodityByBarcodePro异常:\t"+e.getMessage());
			return "";
		}
	}
		String json = gson.toJson(resultSPU);
		L.i(TAG,"getCommodityByBarcodePro返回数据:"+json);
		return  json;
	}




}
