/*
 * Exposes native methods that the page calls by reflection and turns each call into a provider
 * call. Most methods call BasicDataProvider, BillProvider or DeviceProvider at once and serialize
 * the result with toJson. Some hand back a provider string unchanged. Provider methods that report
 * through a MethodResultListener are wrapped by await, which blocks the calling thread until the
 * listener fires or the timeout passes. Methods that return "" or void deliver their results later
 * through page callbacks. Three of them fetch a Handler through getHandler, which needs the
 * context to implement HandlerOwner.
 */
package com.LanlaVia.LS.jsBridge;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.listener.MethodResultListener;
import com.example.mylibrary.utils.GsonUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 页面通过 HostAppCallFunciton.nativeUnityMethod 反射调用的方法都在这里：
 * 每个方法 0~2 个 String 参数，返回值以 toString() 回给页面。
 * 方法把调用交给 BasicDataProvider、BillProvider 和 DeviceProvider。
 */
public class JSBridge<T> {
    private static final String TAG = "JSBridge";
    /**
     * 等待 MethodResultListener 回调的最长时间（秒）
     */
    private static final int RESULT_TIMEOUT = 60;

    /**
     * Passed on to providers that need a Context, and checked by getHandler. It is null when the
     * no-argument constructor is used.
     */
    private Context context;
    private WebView webView;
    private WebView secondScreenWebView;
    private T t;

    public JSBridge() {
    }

    /**
     * Leaves webView null; only the three-argument constructor sets it.
     */
    public JSBridge(Context context, T t) {
        this.context = context;
        this.t = t;
    }

    public JSBridge(Context context, WebView webView, T t) {
        this.context = context;
        this.webView = webView;
        this.t = t;
    }

    /**
     * The second-screen view has no constructor parameter, so it can only be supplied through this
     * setter.
     */
    public void setSecondScreenWebView(WebView secondScreenWebView) {
        this.secondScreenWebView = secondScreenWebView;
    }

    /**
     * 供 provider 使用的 Handler：MainActivity 持有的那个
     */
    private Handler getHandler() {
        // instanceof is false for a null context or one that is not a HandlerOwner, so null is
        // returned and no exception is thrown.
        return context instanceof HandlerOwner ? ((HandlerOwner) context).getHandler() : null;
    }

    /**
     * 持有页面 Handler 的界面（MainActivity）
     */
    public interface HandlerOwner {
        Handler getHandler();
    }

    /**
     * 调用一个以 MethodResultListener 回答的 provider 方法，返回监听器收到的结果（JSON）
     */
    private String await(ListenerCall call) {
        // A one-element array is used because the anonymous listener can only capture effectively
        // final locals but still has to hand a value back.
        final ResponseEntity[] holder = new ResponseEntity[1];
        // The count is 1, so the first result call releases the wait. Any later call only
        // overwrites holder after the wait has ended.
        final CountDownLatch latch = new CountDownLatch(1);
        // If the provider calls the listener synchronously inside call, the latch is already at
        // zero and the await below returns at once.
        call.call(new MethodResultListener() {
            @Override
            public void result(ResponseEntity responseEntity) {
                holder[0] = responseEntity;
                latch.countDown();
            }
        });
        try {
            // The boolean from await is ignored. On timeout holder[0] is still null, and that null
            // is what gets serialized.
            latch.await(RESULT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here for callers higher up.
            Thread.currentThread().interrupt();
        }
        // countDown and await give a happens-before edge, so a result written on the provider's
        // thread is visible here.
        return toJson(holder[0]);
    }

    private interface ListenerCall {
        void call(MethodResultListener listener);
    }

    /**
     * Every JSON result from this class goes through the same GsonUtil helper, so all results
     * share one serialization setup.
     */
    private static String toJson(Object object) {
        return GsonUtil.creatSipmleGson().toJson(object);
    }

    //////////////////////////////////////// DeviceProvider ////////////////////////////////////////

    public String getDeviceId() {
        // Returns the raw id string, not JSON-encoded, unlike getLocalSettings.
        return DeviceProvider.getInstance().getDeviceId();
    }

    public String getLocalSettings() {
        // The map serializes to a JSON object with the keys deviceId, model and version.
        return toJson(DeviceProvider.getInstance().getLocalSettings());
    }

    //////////////////////////////////////// BasicDataProvider /////////////////////////////////////

    public String getCommodityBySPUCode(String spuCode) {
        return toJson(BasicDataProvider.getInstance().getCommodityBySPUCode(spuCode));
    }

    /**
     * 离线登录，data：{account, password} 或 {username, shopcode, password}
     */
    public String login(String data) {
        // The raw JSON text is passed through; BasicDataProvider does the parsing.
        return toJson(BasicDataProvider.getInstance().login(data));
    }

    public String logout() {
        // The provider's outcome is not reported; the page always receives "".
        BasicDataProvider.getInstance().logout();
        return "";
    }

    /**
     * 在线登录后续处理，data：{access_code, deviceId, isRemember, pwd, servercode}
     */
    public String loginAfterProcess(final String data) {
        // Blocks until the provider reports through the listener, then returns that ResponseEntity
        // as JSON.
        return await(new ListenerCall() {
            @Override
            public void call(MethodResultListener listener) {
                BasicDataProvider.getInstance().loginAfterProcess(data, context, listener);
            }
        });
    }

    /**
     * 保存商品，json：SPU 数组，每个 SPU 带 recskulist
     */
    public String insertCommodity(String json) {
        return toJson(BasicDataProvider.getInstance().insertCommodity(json));
    }

    public String getCommodityInfo(String json) {
        return toJson(BasicDataProvider.getInstance().getCommodityInfo(json, context));
    }

    /**
     * 以下 params 为 GetCommodityParams：{pageindex, pagesize, level, categorycode, keyword, searchtype, commoditytype, model}
     */
    public String getAllCommodity(String params) {
        // Returned unchanged because the provider already produces the response text. Passing it
        // through toJson would wrap it a second time as a quoted JSON string.
        return BasicDataProvider.getInstance().getAllCommodity(params);
    }

    public String commodityGroupFuzzySel(String params) {
        return BasicDataProvider.getInstance().commodityGroupFuzzySel(params);
    }

    public String searchCommodity(String params) {
        return BasicDataProvider.getInstance().searchCommodity(params);
    }

    public String searchSKUListByParams(String params) {
        return toJson(BasicDataProvider.getInstance().searchSKUListByParams(params));
    }

    public String searchWeightCommodityByParams(String params) {
        return toJson(BasicDataProvider.getInstance().searchWeightCommodityByParams(params));
    }

    public String getCommodityByCategoryCode(String params) {
        return BasicDataProvider.getInstance().getCommodityByCategoryCode(params);
    }

    public String getWeightCommodity(String params) {
        return toJson(BasicDataProvider.getInstance().getWeightCommodity(params));
    }

    /**
     * params：{spucode, skucode, price}
     */
    public String changecurrentprice(String params) {
        return toJson(BasicDataProvider.getInstance().changecurrentprice(params));
    }

    /**
     * 条码（原样，不是 json）
     */
    public String getCommodityByBarcodePro(String barcode) {
        // The barcode goes through exactly as received, and the provider's string comes back
        // unchanged.
        return BasicDataProvider.getInstance().getCommodityByBarcodePro(barcode);
    }

    /**
     * 扫码（含条码秤条码），json：{barcode}
     */
    public String getCommodityByBarcode(String json) {
        return toJson(BasicDataProvider.getInstance().getCommodityByBarcode(json));
    }

    public String getBarcodesBySKUCode(String skucode) {
        return BasicDataProvider.getInstance().getBarcodesBySKUCode(skucode);
    }

    public String getCommodityBySKUCode(String skucode) {
        return BasicDataProvider.getInstance().getCommodityBySKUCode(skucode);
    }

    public String getSPUList(String params) {
        return toJson(BasicDataProvider.getInstance().getSPUList(params));
    }

    /**
     * 结果经 getSPUListSelectAllCallBack 回给页面
     */
    public String getSPUListSelectAll(String params) {
        // Uses the Handler-taking getInstance, as getSKUListSelectAll and getRecipes also do. The
        // provider delivers the data later, so the method returns "" at once.
        BasicDataProvider.getInstance(getHandler()).getSPUListSelectAll(params);
        return "";
    }

    public String getSKUList(String params) {
        return toJson(BasicDataProvider.getInstance().getSKUList(params));
    }

    /**
     * 结果经 getSKUListSelectAllCallBack 回给页面
     */
    public String getSKUListSelectAll(String params) {
        BasicDataProvider.getInstance(getHandler()).getSKUListSelectAll(params);
        return "";
    }

    /**
     * 结果经 getRecipesCallBack 回给页面
     */
    public String getRecipes(String spucode) {
        BasicDataProvider.getInstance(getHandler()).getRecipes(spucode);
        return "";
    }

    /**
     * json：一个 SKU
     */
    public String updateOneSKU(String json) {
        return BasicDataProvider.getInstance().updateOneSKU(json);
    }

    public String getBasicCommodity(String json) {
        return toJson(BasicDataProvider.getInstance().getBasicCommodity(json));
    }

    public String getBasicCommodity20210531(String json) {
        return toJson(BasicDataProvider.getInstance().getBasicCommodity20210531(json));
    }

    public String getCodeFreeCommodity() {
        return toJson(BasicDataProvider.getInstance().getCodeFreeCommodity());
    }

    /**
     * json：{orderno, cashierid}
     */
    public String refactorOrderno(String json) {
        // Also hands over the context, which the provider receives alongside the order data.
        return toJson(BasicDataProvider.getInstance().refactorOrderno(json, context));
    }

    /**
     * 打包日志和数据库并上传，返回时上传仍在进行（status 0）
     */
    public String uploadUserLogsAndDB(String json) {
        return toJson(BasicDataProvider.getInstance().uploadUserLogsAndDB(json));
    }

    /**
     * skus：逗号分隔的 SKU 编码
     */
    public String getCommodityBySKUCodes(String skus) {
        return toJson(BasicDataProvider.getInstance().getCommodityBySKUCodes(skus));
    }

    /**
     * Blocks for up to RESULT_TIMEOUT while the provider works, then returns the listener's
     * response as JSON.
     */
    public String getRecognitionResult(final String json) {
        return await(new ListenerCall() {
            @Override
            public void call(MethodResultListener listener) {
                BasicDataProvider.getInstance().getRecognitionResult(json, listener);
            }
        });
    }

    public String getAppCode() {
        return toJson(BasicDataProvider.getInstance().getAppCode());
    }

    /**
     * json：{key: ticketemplate58|ticketemplate80, value: 模板 json（含 logo）}
     */
    public String changetemplate(String json) {
        return toJson(BasicDataProvider.getInstance().changetemplate(json));
    }

    //////////////////////////////////////// BillProvider //////////////////////////////////////////

    /**
     * 保存销售单据  key1: 销售单据json
     */
    public String saveOneSaleBill(String bill) {
        return toJson(BillProvider.getInstance().saveOneSaleBill(bill, context));
    }

    /**
     * 保存支付退款记录  key1: 支付退款记录json
     */
    public String savePayRecord(String record) {
        return toJson(BillProvider.getInstance().savePayRecord(record));
    }

    /**
     * 时间区间交易统计  key1: 查询条件json；结果经 getTotalInfoCallBack 回给页面
     */
    public void getTotalInfo(String params) {
        // The result reaches the page only through the callback named above; no value is produced
        // here.
        BillProvider.getInstance().getTotalInfo(params);
    }

    /**
     * 交接班汇总  key1: {"cashierid","requesttime"}
     */
    public String getTotalInfoNew(String json) {
        return toJson(BillProvider.getInstance().getTotalInfoNew(json, context));
    }

    /**
     * 下载服务端交接班数据到缓存  key1: {"cashierid","requesttime"}
     */
    public String changeDutyDataCallBack(final String params) {
        // Waits for the download to finish through the listener before returning its
        // ResponseEntity as JSON.
        return await(new ListenerCall() {
            @Override
            public void call(MethodResultListener listener) {
                BillProvider.getInstance().changeDutyDataCallBack(params, context, listener);
            }
        });
    }

    /**
     * 按状态取单据  key1: 状态(cached/updated/hangup)  key2: 页面回调的目标；结果经 getAllSaleBillCallBack 回给页面
     */
    public void getAllSaleBill(String state, String target) {
        // Both strings go through unchanged. The provider uses target when it makes the page
        // callback.
        BillProvider.getInstance().getAllSaleBill(state, target);
    }

    /**
     * 分页按条件取单据  key1: 查询条件json；结果经 getAllSaleBillByParamsCallBack 回给页面
     */
    public void getAllSaleBillByParams(String params) {
        BillProvider.getInstance().getAllSaleBillByParams(params);
    }

    /**
     * 时间区间按支付方式合计  key1: 查询条件json；结果经 getSelectTimeSaleBillCallBack 回给页面
     */
    public void getSelectTimeSaleBill(String params) {
        BillProvider.getInstance().getSelectTimeSaleBill(params);
    }

    /**
     * 待上传单据数量  key1: 状态
     */
    public String getCachedAndFailedBill(String state) {
        return toJson(BillProvider.getInstance().getCachedAndFailedBill(state));
    }

    /**
     * 时间区间分页取单据  key1: {"starttime","endtime","pageindex","pagesize"}；结果经 getSelectTimeSaleBillByPaginationCallBack 回给页面
     */
    public void getSelectTimeSaleBillByPagination(String params) {
        // Parses the query here because BillProvider's method takes the four values as separate
        // arguments, not as JSON.
        com.LanlaVia.LS.entity.response.QueryBillEntity query = GsonUtil.creatSipmleGson().fromJson(params, com.LanlaVia.LS.entity.response.QueryBillEntity.class);
        BillProvider.getInstance().getSelectTimeSaleBillByPagination(query.getStarttime(), query.getEndtime(), query.getPageindex(), query.getPagesize());
    }

    /**
     * 单据标记为已上传  key1: 单据code的json数组
     */
    public void updateSaleBill(String billIds) {
        BillProvider.getInstance().updateSaleBill(billIds);
    }

    /**
     * 删除一张挂单  key1: ticketcode
     */
    public void deleteHangUpSaleBill(String ticketcode) {
        BillProvider.getInstance().deleteHangUpSaleBill(ticketcode);
    }

    /**
     * 删除90天之前的已上传单据
     */
    public String deleteSaleBill() {
        return toJson(BillProvider.getInstance().deleteSaleBill());
    }

    /**
     * 挂单数量  key1: 空
     */
    public String getHangUpNumber(String msg) {
        return toJson(BillProvider.getInstance().getHangUpNumber(msg));
    }

    /**
     * 时间区间单据数量加1  key1: {"start","end"}
     */
    public String getCompleteNumber(String msg) {
        return toJson(BillProvider.getInstance().getCompleteNumber(msg));
    }

    /**
     * 最后一次上下班记录  key1: 空
     */
    public String getLastDutyRecord(String msg) {
        return toJson(BillProvider.getInstance().getLastDutyRecord(msg, context));
    }

    /**
     * 保存一条上班或下班记录  key1: 记录json
     */
    public String setDutyRecord(String msg) {
        return toJson(BillProvider.getInstance().setDutyRecord(msg));
    }

    /**
     * 保存交接班数据并开始新班次  key1: {"handoverdata","abnormal","changedutyshopcode"}
     */
    public String saveChangeDuty(String msg) {
        return toJson(BillProvider.getInstance().saveChangeDuty(msg, context));
    }

    /**
     * 上传指定状态的交接班数据  key1: 状态(cached)
     */
    public void uploadAllChangeDuty(String status) {
        // Nothing is returned, so the page cannot tell from this call whether the upload
        // succeeded.
        BillProvider.getInstance().uploadAllChangeDuty(status, context);
    }

    /**
     * 未支付单据  key1: 查询条件json；结果经 queryUnpaidBillCallBack 回给页面
     */
    public void queryUnpaidBill(String params) {
        BillProvider.getInstance().queryUnpaidBill(params);
    }

    /**
     * 更新单据支付状态  key1: {"ticketcodelst":[...]}；结果经 updatePayStatusCallBack 回给页面
     */
    public void updatePayStatus(String json) {
        BillProvider.getInstance().updatePayStatus(json);
    }

    /**
     * 上传一张销售单  key1: 销售单json
     */
    public void uploadSaleBills(String bill) {
        BillProvider.getInstance().uploadSaleBills(bill);
    }

    /**
     * 上传本地所有待上传销售单
     */
    public String uploadAllSaleBill() {
        // Blocks until all pending bills have been handled or the timeout passes, then returns the
        // listener's response as JSON.
        return await(new ListenerCall() {
            @Override
            public void call(MethodResultListener listener) {
                BillProvider.getInstance().uploadAllSaleBill(context, listener);
            }
        });
    }

    /**
     * 补传交接班数据、作废单据和销售单
     */
    public String checkLocalBill() {
        // Same waiting pattern: the calling thread is held until checkLocalBill reports or 60
        // seconds pass.
        return await(new ListenerCall() {
            @Override
            public void call(MethodResultListener listener) {
                BillProvider.getInstance().checkLocalBill(context, listener);
            }
        });
    }

    /**
     * 保存并上传作废单据  key1: {"cancelledbilldata":""}
     */
    public String uploadCancelledBill(String json) {
        return toJson(BillProvider.getInstance().uploadCancelledBill(json, context));
    }

    /**
     * 上传指定状态的作废单据  key1: 状态(cached)
     */
    public void uploadAllCancelledBill(String status) {
        BillProvider.getInstance().uploadAllCancelledBill(status, context);
    }

    /**
     * 逐张上传待上传销售单；每张的结果经 uploadCachedSaleBillCallBack 回给页面
     */
    public void uploadCachedSaleBill() {
        BillProvider.getInstance().uploadCachedSaleBill();
    }

    /**
     * 分页查询支付退款记录  key1: 查询条件json
     */
    public String getSalePaydetailsByParams(String json) {
        return toJson(BillProvider.getInstance().getSalePaydetailsByParams(json));
    }

    /**
     * 条件查询销售单  key1: 查询条件json
     */
    public String getSaleBillsByParams(String queryStr) {
        return toJson(BillProvider.getInstance().getSaleBillsByParams(queryStr));
    }

    /**
     * 按单号上传一张销售单  key1: {"ticketcode":""}
     */
    public String uploadSaleBill(final String paramStr) {
        // Waits for the single upload, named by ticketcode inside paramStr, to report back through
        // the listener.
        return await(new ListenerCall() {
            @Override
            public void call(MethodResultListener listener) {
                BillProvider.getInstance().uploadSaleBill(paramStr, context, listener);
            }
        });
    }

    /**
     * 支付记录统计  key1: 查询条件json；结果经 getTotalPayRecordCallBack 回给页面
     */
    public void getTotalPayRecord(String paramStr) {
        BillProvider.getInstance().getTotalPayRecord(paramStr);
    }

    /**
     * 更新支付记录支付状态  key1: [{"ticketcode","ispay","apiordercode"}]；结果经 updatePayRecordStatusCallBack 回给页面
     */
    public void updatePayRecordStatus(String paramStr) {
        BillProvider.getInstance().updatePayRecordStatus(paramStr);
    }

    /**
     * 保存预存(挂起)订单  key1: 订单json
     */
    public String setOrderPreStored(String json) {
        return toJson(BillProvider.getInstance().setOrderPreStored(json));
    }

    /**
     * 分页取预存订单  key1: {"orderstatus","shopcode","branchcode","pageindex","pagesize"}
     */
    public String getOrderPreStored(String json) {
        return toJson(BillProvider.getInstance().getOrderPreStored(json));
    }

    /**
     * 删除预存订单  key1: {"uid":""}
     */
    public String deleteOrderPreStored(String json) {
        return toJson(BillProvider.getInstance().deleteOrderPreStored(json));
    }

    /**
     * 预存(挂起)订单数量  key1: 空
     */
    public String getHangUpCount(String json) {
        return toJson(BillProvider.getInstance().getHangUpCount(json));
    }

    /**
     * 取一张单据及其明细  key1: ticketcode
     */
    public String getTicketByTicketcoed(String ticketcode) {
        // The provider's string is returned without toJson, so it reaches the page exactly as the
        // provider built it.
        return BillProvider.getInstance().getTicketByTicketcoed(ticketcode);
    }

}
