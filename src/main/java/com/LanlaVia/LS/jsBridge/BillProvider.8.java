package com.LanlaVia.LS.jsBridge;

import android.content.Context;
import android.database.Cursor;
import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.config.ServerConstants;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.response.BillCommodityEntity;
import com.LanlaVia.LS.entity.response.BillEntity;
import com.LanlaVia.LS.entity.response.DisCountDetailEntity;
import com.LanlaVia.LS.entity.response.PayDetailEntity;
import com.LanlaVia.LS.entity.response.PayDetailsOtherEntity;
import com.LanlaVia.LS.entity.response.QueryBillEntity;
import com.LanlaVia.LS.entity.response.UserEntity;
import com.LanlaVia.LS.listener.MethodResultListener;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.HttpMethod;

/**
 * Answers the web page's bill calls: it lists local sale bills with their details, uploads one
 * bill, and reports pay record updates back to the page.
 */
public class BillProvider {
	private String TAG = getClass().getSimpleName();
	private X5WebView mWebView;

	/**
	 * Doubles each single quote so a value stays inside its quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil. A null value comes back as null.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	/*
     * 根据参数查询订单信息
     */
	public ResponseEntity getSaleBillsByParams(String queryStr) {
		ResponseEntity re = new ResponseEntity();
		Gson gson = new Gson();
		UserEntity userEntity = LoginUserManager.getInstance().getUserEntity();
		final QueryBillEntity queryBillEntity = gson.fromJson(queryStr, QueryBillEntity.class);
		List<BillEntity> responseData = new ArrayList<>();
		String shopcode = userEntity.getShopcode();
		String branchcode = userEntity.getBranchcode();
		String cashierid = userEntity.getUserid();
		String tradeid = queryBillEntity.getTradeid();
		String ticketstatue = queryBillEntity.getTicketstatue();
		String orderstatus = queryBillEntity.getOrderstatus();
		String start = queryBillEntity.getStarttime();
		String end = queryBillEntity.getEndtime();
		// The page number from the page starts at 1, but offsets need 0. With page 3 and pagesize
		// 20, page becomes 2 and the offset is 40. The response adds 1 back.
		int page = queryBillEntity.getPage() - 1;
		int pageSize = queryBillEntity.getPagesize();
		String searchtype = queryBillEntity.getSearchtype();
		String keyword = queryBillEntity.getKeyword();
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DbManager db = DBUtils.getInstance().creatDBManger();
		List<BillEntity> pageAllBills = null;
		/**
		 * 当搜索条目为barcode时，需独立处理
		 */
		if(!StringUtil.isEmpty(searchtype) && searchtype.equals("barcode")) {
			try {
				// 单引号转义，防止关键字破坏SQL语句
				SqlBuilder sqlBuilder = SqlBuilder.creat()
						.select()
						.from("BillEntity AS b")
						.join("BillCommodityEntity AS bc")
						.on("b.ticketcode = bc.ticketcode")
						.where("b.shopcode", " = ", shopcode)
						.and("b.branchcode = '"+escapeSqlLiteral(branchcode)+"'")
						.and("b.cashierid = '" +escapeSqlLiteral(cashierid)+"'")
						.and("bc.barcode LIKE '%"+(keyword == null ? null : keyword.replace("'", "''"))+"%'");
				String[] statues;
				// A comma list such as "1,2" becomes an OR group on this column. A single value
				// such as "1" becomes a plain equality. split drops trailing empty parts, so "1,"
				// counts as a single value.
				if(!StringUtil.isEmpty(ticketstatue)){
					statues = ticketstatue.split(",");
					if (statues.length > 1){
						String[] sqls = new String[statues.length];
						for(int i = 0; i < statues.length; i ++) {
							sqls[i] = " b.ticketstatue = '" + escapeSqlLiteral(statues[i]) + "' ";
						}
						sqlBuilder.andOr(sqls);
					}else {
						sqlBuilder.and("b.ticketstatue","= '",escapeSqlLiteral(statues[0]) + "'");
					}
				}
				if (!StringUtil.isEmpty(orderstatus)) {
					statues = orderstatus.split(",");
					if (statues.length > 1){
						String[] sqls = new String[statues.length];
						for(int i = 0; i < statues.length; i ++) {
							sqls[i] = " b.orderstatus = '" + escapeSqlLiteral(statues[i]) + "' ";
						}
						sqlBuilder.andOr(sqls);
					}else {
						sqlBuilder.and("b.orderstatus","= '", escapeSqlLiteral(statues[0])+"'");
					}
				}
				if (!StringUtil.isEmpty(tradeid)) {
					sqlBuilder.and("b.tradeid","= '",escapeSqlLiteral(tradeid)+"'");
				}
				// Both bounds are needed before any time filter is added. Each is parsed in the
				// device time zone into epoch milliseconds, and both ends are inclusive. A
				// malformed time ends in the ParseException branch with Failed.
				if (!StringUtil.isEmpty(start) && !StringUtil.isEmpty(end)) {
					Date startDate = dFormat.parse(start);
					Date endDate = dFormat.parse(end);
					long startTimer = startDate.getTime();
					long endTimer = endDate.getTime();
					sqlBuilder.and("b.insertTime", ">=", startTimer);
					sqlBuilder.and("b.insertTime", "<=", endTimer);
				}
				pageAllBills = db.selector(BillEntity.class).orderBy("insertTime", true).findAll();
				sqlBuilder.orderBy("b.insertTime", true).limit(page*pageSize,pageSize);
				ArrayList<String> ticketCodes = new ArrayList<>();
				Cursor query = db.execQuery(sqlBuilder.build());
				// Column 0 of each joined row is read as the bill's ticket code. Each full bill is
				// then loaded again by that code.
				while (query.moveToNext()) {
					String ticketCode = query.getString(0);
					ticketCodes.add(ticketCode);
				}
				query.close();
				for (String ticketCode : ticketCodes) {
					BillEntity billEntity = db.selector(BillEntity.class).where("ticketcode", "=", ticketCode).findFirst();
					List<BillCommodityEntity> billCommodityEntity = db.selector(BillCommodityEntity.class).where
							("ticketcode", "=", ticketCode).findAll();
					List<PayDetailEntity> payDetailEntity = db.selector(PayDetailEntity.class).where
							("ticketcode", "=", ticketCode).findAll();
					List<DisCountDetailEntity> disCountDetailEntity = db.selector(DisCountDetailEntity.class).where
							("ticketcode", "=", ticketCode).findAll();
					// The stored total may be negative. The list shows its absolute value, e.g.
					// "-12.5" becomes "12.5". A total that is not numeric throws
					// NumberFormatException, which neither catch block handles.
					billEntity.setPaytotal(String.valueOf(Math.abs(Float.parseFloat(billEntity.getPaytotal()))));
					// The lists are swapped from null to empty so the page gets [] rather than a
					// missing field.
					if (billCommodityEntity == null) {
						billCommodityEntity = new ArrayList<>();
					}
					billEntity.setCommoditys(billCommodityEntity);
					if (payDetailEntity == null) {
						payDetailEntity = new ArrayList<>();
					}
					billEntity.setPaydetails(payDetailEntity);
					if (disCountDetailEntity == null) {
						disCountDetailEntity = new ArrayList<>();
					}
					billEntity.setDiscountdetails(disCountDetailEntity);
					responseData.add(billEntity);
				}
				L.i(TAG, "查询到的订单信息：" + gson.toJson(responseData));
				Double sum = 0.0;
				for (int i=0; i<pageAllBills.size(); i++) {
					sum += Double.valueOf(pageAllBills.get(i).getPaytotal());
				}
				Map<String,Object> responseMap = new HashMap<String,Object>();
				responseMap.put("list", responseData != null ? responseData : new ArrayList<BillEntity>());
				responseMap.put("tradeid", tradeid);
				responseMap.put("ticketstatue", ticketstatue);
				responseMap.put("orderstatus", orderstatus);
				responseMap.put("sum", String.valueOf(sum));
				responseMap.put("totalRecords", responseData != null ? responseData.size() : 0);
				responseMap.put("page", page+1);
				responseMap.put("pageSize", pageSize);
				re.setData(responseMap);
				re.setCode(ResponseCode.SUCCESS);
			} catch (ParseException e) {
				L.i(TAG,"getSaleBillsByParams获取订单列表时间戳转换异常");
				re.setMsg("getSaleBillsByParams获取订单列表时间戳转换异常" + e);
				re.setCode(ResponseCode.Failed);
				e.printStackTrace();
			} catch (DbException e) {
				L.i(TAG,"getSaleBillsByParams获取订单列表查询异常" +  e);
				re.setMsg("getSaleBillsByParams获取订单列表查询异常" +  e);
				re.setCode(ResponseCode.Failed);
				e.printStackTrace();
			}
		}else {
			try {
				Selector<BillEntity> selector = db.selector(BillEntity.class)
						.where("shopcode","=",shopcode)
						.and("branchcode","=",branchcode)
						.and("cashierid","=", cashierid);
				// The keyword only filters when searchtype is one of these five columns. Any other
				// type leaves the search unfiltered by keyword.
				if (!StringUtil.isEmpty(searchtype) && !StringUtil.isEmpty(keyword)) {
					switch (searchtype) {
						case "ticketcode":
							selector.and("ticketcode","like", "%" + keyword + "%");
							break;
						case "orderno":
							selector.and("orderno","like", "%" + keyword + "%");
							break;
						case "memberno":
							selector.and("memberno","like", "%" + keyword + "%");
							break;
						case "membercode":
							selector.and("membercode","like", "%" + keyword + "%");
							break;
						case "cardno":
							selector.and("cardno","like", "%" + keyword + "%");
							break;
					}
				}
				String[] statues;
				if(!StringUtil.isEmpty(ticketstatue)){
					statues = ticketstatue.split(",");
					if (statues.length > 1){
						// This is the selector form of the comma list rule above. The OR group is
						// added as a single AND term, so it cannot widen the shop, branch and
						// cashier filter.
						WhereBuilder wb = WhereBuilder.b("ticketstatue", "=", statues[0]);
						for (int i=1; i<statues.length; i++){
							wb.or("ticketstatue", "=", statues[i]);
						}
						selector.and(wb);
					}else {
						selector.and("ticketstatue", "=", statues[0]);
					}

				}
				if (!StringUtil.isEmpty(orderstatus)) {
					statues = orderstatus.split(",");
					if (statues.length > 1){
						WhereBuilder wb = WhereBuilder.b("orderstatus", "=", statues[0]);
						for (int i=1; i<statues.length; i++){
							wb.or("orderstatus", "=", statues[i]);
						}
						selector.and(wb);
					}else {
						selector.and("orderstatus", "=", statues[0]);
					}
				}
				if (!StringUtil.isEmpty(tradeid)) {
					selector.and("tradeid", "=", tradeid);
				}
				if (!StringUtil.isEmpty(start) && !StringUtil.isEmpty(end)) {
					Date startDate = dFormat.parse(start);
					Date endDate = dFormat.parse(end);
					long startTimer = startDate.getTime();
					long endTimer = endDate.getTime();
					selector.and("insertTime", ">=", startTimer);
					selector.and("insertTime", "<=", endTimer);
				}
				// This is the full filtered result with no paging. The sum and totalRecords come
				// from it, while the list holds only the current page.
				pageAllBills = selector.orderBy("insertTime", true).findAll();
				// The offset is applied before the limit. With page index 0 the first pageSize
				// bills are returned, newest first.
				List<BillEntity> findBill = selector.orderBy("insertTime",true).offset(page * pageSize).limit(pageSize).findAll();
				L.i(TAG, "查询到的订单号：" + gson.toJson(findBill));
				if (findBill != null) {
					for (BillEntity billEntity : findBill) {
						List<BillCommodityEntity> billCommodityEntity = db.selector(BillCommodityEntity.class).where
								("ticketcode", "=", billEntity.getTicketcode()).findAll();
						List<PayDetailEntity> payDetailEntity = db.selector(PayDetailEntity.class).where
								("ticketcode", "=", billEntity.getTicketcode()).findAll();
						List<DisCountDetailEntity> disCountDetailEntity = db.selector(DisCountDetailEntity.class)
								.where("ticketcode", "=", billEntity.getTicketcode()).findAll();
						billEntity.setPaytotal(String.valueOf(Math.abs(Float.parseFloat(billEntity.getPaytotal()))));
						if (billCommodityEntity == null) {
							billCommodityEntity = new ArrayList<>();
						}
						billEntity.setCommoditys(billCommodityEntity);
						if (payDetailEntity == null) {
							payDetailEntity = new ArrayList<>();
						}
						billEntity.setPaydetails(payDetailEntity);
						if (disCountDetailEntity == null) {
							disCountDetailEntity = new ArrayList<>();
						}
						billEntity.setDiscountdetails(disCountDetailEntity);
						responseData.add(billEntity);
					}
				}
				L.i(TAG, "查询到的订单信息：" + gson.toJson(responseData));
				Double sum = 0.0;
				if (pageAllBills != null) {
					for (int i=0; i<pageAllBills.size(); i++) {
						sum += Double.valueOf(pageAllBills.get(i).getPaytotal());
					}
				}
				Map<String,Object> responseMap = new HashMap<String,Object>();
				responseMap.put("list", responseData == null ? new ArrayList<BillEntity>() : responseData);
				responseMap.put("tradeid", tradeid);
				responseMap.put("ticketstatue", ticketstatue);
				responseMap.put("orderstatus", orderstatus);
				responseMap.put("sum", String.valueOf(sum));
				responseMap.put("totalRecords", pageAllBills != null ? pageAllBills.size() : 0);
				responseMap.put("page", page+1);
				responseMap.put("pageSize", pageSize);
				re.setData(responseMap);
				re.setCode(ResponseCode.SUCCESS);
			} catch (ParseException e) {
				L.i(TAG,"getSaleBillsByParams获取订单列表时间戳转换异常");
				re.setMsg("getSaleBillsByParams获取订单列表时间戳转换异常" + e);
				re.setCode(ResponseCode.Failed);
				e.printStackTrace();
			} catch (DbException e) {
				L.i(TAG,"getSaleBillsByParams获取订单列表查询异常" +  e);
				re.setMsg("getSaleBillsByParams获取订单列表查询异常" +  e);
				re.setCode(ResponseCode.Failed);
				e.printStackTrace();
			}
		}
		return re;
	}
	/*
     * 上传单个订单
     */
	public void uploadSaleBill(String paramStr, final Context mContext, final MethodResultListener listener){
		final ResponseEntity re = new ResponseEntity();
		Gson gson = new Gson();
		// The JSON is parsed on the calling thread. The database lookup and the upload run on the
		// thread pool.
		Map<String,String> paramMap = gson.fromJson(paramStr, Map.class);
		final String ticketcode = paramMap.get("ticketcode");
		ThreadPoolExeManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Every path through here ends in exactly one listener.result call. The listener
				// may be called from a pool thread or from the HTTP callback.
				if (StringUtil.isEmpty(ticketcode)){
					re.setCode(ResponseCode.Failed);
					re.setMsg("查询的订单号不能为空");
					listener.result(re);
				}else {
					DbManager db = DBUtils.getInstance().creatDBManger();
					try {
						List<BillEntity> billEntityList = new ArrayList<>();
						BillEntity billEntity = db.selector(BillEntity.class).where("ticketcode", "=", ticketcode).findFirst();
						if (billEntity == null) {
							re.setCode(ResponseCode.Failed);
							re.setMsg("订单号本地未找到");
							listener.result(re);
							return;
						}
						List<BillCommodityEntity> billCommodityEntityList = db.selector(BillCommodityEntity.class).where
								("ticketcode", "=", ticketcode).findAll();
						List<PayDetailEntity> payDetailEntityList = db.selector(PayDetailEntity.class).where
								("ticketcode", "=", ticketcode).findAll();
						List<DisCountDetailEntity> disCountDetailEntityList = db.selector(DisCountDetailEntity.class)
								.where("ticketcode", "=", ticketcode).findAll();
						billEntity.setCommoditys(billCommodityEntityList);
						billEntity.setPaydetails(payDetailEntityList);
						billEntity.setDiscountdetails(disCountDetailEntityList);
						billEntityList.add(billEntity);
						L.i(TAG,"订单号查询到的数据信息：" + gson.toJson(billEntity));
						Map<String,String> bodyMap = new HashMap<>();
						bodyMap.put("access_code", LoginUserManager.getInstance().getUserEntity().getAccess_code());
						bodyMap.put("branchcode", LoginUserManager.getInstance().getUserEntity().getBranchcode());
						bodyMap.put("deviceuniquecode", DeviceProvider.getInstance().getDeviceId());
						// The body carries a one-item JSON list of the bill and its detail lists,
						// Base64 encoded.
						bodyMap.put("salebills", StringConvert.getBase64Result(GsonUtil.creatSipmleGson().toJson(billEntityList)));
						HttpHelperCustom.getInstance(mContext).query_Map(HttpMethod.POST, ServerConstants.getInstance().getSaveSaleBills(),
								null, bodyMap, new HttpCallbackCustom() {
							@Override
							public void onSuccess(String result) {
								L.i(TAG,"uploadSaleBill成功 =>" + ticketcode);
								re.setCode(ResponseCode.SUCCESS);
								re.setMsg("订单上传成功");
								ArrayList<String> ticketcodeList = new ArrayList<>();
								for (BillEntity billEntity : billEntityList) {
									ticketcodeList.add(billEntity.getTicketcode());
								}
								// The listener hears of success before updateSaleBill gets the
								// uploaded ticket codes as a JSON array.
								listener.result(re);
								updateSaleBill(GsonUtil.creatSipmleGson().toJson(ticketcodeList));
							}
							@Override
							public void onFailed(String ex) {
								L.e(TAG,"uploadSaleBill 上传" + ticketcode + "失败：" + ex);
								re.setCode(ResponseCode.Failed);
								re.setMsg("订单上传失败");
								listener.result(re);
							}
						});
					} catch (DbException e) {
						L.i(TAG,"uploadSaleBill 订单号查询异常");
						re.setCode(ResponseCode.Failed);
						re.setMsg("订单号本地未找到");
						e.printStackTrace();
						listener.result(re);
					}
				}
			}
		});


	}
	/*
     * 回调JS返回支付记录统计结果
     */
	public void getTotalPayRecord(String paramStr) {
		final ResponseEntity re = new ResponseEntity();
		Gson gson = new Gson();
		// loadUrl runs through post so it executes on the web view's thread.
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				L.i(TAG, "getTotalPayRecordCallBack:" + gson.toJson(re));
				// The payload is Base64 encoded, so quotes in the JSON cannot end the JavaScript
				// string literal.
				mWebView.loadUrl("javascript:getTotalPayRecordCallBack('"+StringConvert.getBase64Result(gson.toJson(re))+"')");
			}
		});
	}
	/*
     * 更新支付记录的支付状态
     */
	public void updatePayRecordStatus(String paramStr) {
		final ResponseEntity re = new ResponseEntity();
		Gson gson = new Gson();
		Type type = new TypeToken<Collection<Map<String, String>>>(){}.getType();
		// Each entry sets ispay and apiordercode on every PayDetailsOtherEntity row with that
		// ticketcode.
		List<Map<String, String>> paramList = gson.fromJson(paramStr, type);

		if (paramList != null) {
			for(Map<String, String> paramMap : paramList) {
				String ticketcode = paramMap.get("ticketcode");
				String ispay = paramMap.get("ispay");
				String apiordercode = paramMap.get("apiordercode");
				DbManager dbManager = DBUtils.getInstance().creatDBManger();
				try {
					dbManager.update(PayDetailsOtherEntity.class, WhereBuilder.b("ticketcode", "=", ticketcode),
									new KeyValue("ispay", ispay),
									new KeyValue("apiordercode", apiordercode));
				} catch (DbException e) {
					L.i(TAG, "updatePayRecordStatus:" + e.getMessage());
					re.setCode(ResponseCode.Failed);
					re.setMsg("updatePayRecordStatus接口数据库操作异常");
					mWebView.post(new Runnable() {
						@Override
						public void run() {
							L.i(TAG, "updatePayRecordStatusCallBack:" + gson.toJson(re));
							mWebView.loadUrl("javascript:updatePayRecordStatusCallBack('"+ gson.toJson(re)+ "')");
						}
					});
				}
			}
		}
		re.setCode(ResponseCode.SUCCESS);
		// The data field is the number of entries received, not the number of rows changed. A null
		// list gives 0.
		re.setData(paramList != null ? paramList.size() : 0);
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				L.i(TAG, "updatePayRecordStatusCallBack:" + gson.toJson(re));
				mWebView.loadUrl("javascript:updatePayRecordStatusCallBack('"+ gson.toJson(re)+ "')");
			}
		});

	}


}
