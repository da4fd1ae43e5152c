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

    private Context context;
    private WebView webView;
    private WebView secondScreenWebView;
    private T t;

    public JSBridge() {
    }

    public JSBridge(Context context, T t) {
        this.context = context;
        this.t = t;
    }

    public JSBridge(Context context, WebView webView, T t) {
        this.context = context;
        this.webView = webView;
        this.t = t;
    }

    public void setSecondScreenWebView(WebView secondScreenWebView) {
        this.secondScreenWebView = secondScreenWebView;
    }

    /**
     * 供 provider 使用的 Handler：MainActivity 持有的那个
     */
    private Handler getHandler() {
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
        final ResponseEntity[] holder = new ResponseEntity[1];
        final CountDownLatch latch = new CountDownLatch(1);
        call.call(new MethodResultListener() {
            @Override
            public void result(ResponseEntity responseEntity) {
                holder[0] = responseEntity;
                latch.countDown();
            }
        });
        try {
            latch.await(RESULT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return toJson(holder[0]);
    }

    private interface ListenerCall {
        void call(MethodResultListener listener);
    }

    private static String toJson(Object object) {
        return GsonUtil.creatSipmleGson().toJson(object);
    }

    //////////////////////////////////////// DeviceProvider ////////////////////////////////////////

    public String getDeviceId() {
        return DeviceProvider.getInstance().getDeviceId();
    }

    public String getLocalSettings() {
        return toJson(DeviceProvider.getInstance().getLocalSettings());
    }

    //////////////////////////////////////// BasicDataProvider /////////////////////////////////////

    public String getCommodityBySPUCode(String spuCode) {
        return toJson(BasicDataProvider.getInstance().getCommodityBySPUCode(spuCode));
    }

    // BASIC-DATA-METHODS (basic helper adds its methods below this line)

    /**
     * 离线登录，data：{account, password} 或 {username, shopcode, password}
     */
    public String login(String data) {
        return toJson(BasicDataProvider.getInstance().login(data));
    }

    public String logout() {
        BasicDataProvider.getInstance().logout();
        return "";
    }

    /**
     * 在线登录后续处理，data：{access_code, deviceId, isRemember, pwd, servercode}
     */
    public String loginAfterProcess(final String data) {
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
        return BasicDataProvider.getInstance().getCommodityByBarcodePro(barcode);
    }

    /**
     * 扫码（含条码秤条码），date：{barcode}
     */
    public String getCommodityByBarcode(String date) {
        return toJson(BasicDataProvider.getInstance().getCommodityByBarcode(date));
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

    // BILL-METHODS (bill helper adds its methods below this line)

}
