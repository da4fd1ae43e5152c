/*
 * Process-wide singleton wrapping the Zoloz face-payment SDK and the Alipay IoT SDK. smilePay asks
 * Zoloz for device meta info. smile takes a JSON string carrying zimId, zimInitClientData and
 * smile_mode, runs zolozVerify, and turns the result into a ResponseEntity holding the ftoken or a
 * user-facing failure message. Both report through a SmilePayCallback rather than a return value.
 * IOTInit starts the IoT SDK only when the IoT service package is installed; isIOTInit lazily
 * triggers that start and reports the flag the SDK callback sets.
 */
package com.LanlaVia.LS.jsBridge;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.sdk.InitFinishCallback;
import com.alipay.zoloz.smile2pay.service.Zoloz;
import com.alipay.zoloz.smile2pay.service.ZolozCallback;
import com.example.mylibrary.application.ApplicationHelper;
import com.example.mylibrary.utils.L;
import com.example.mylibrary.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmilePayManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile SmilePayManager smilePayManager;
    private Zoloz zoloz;
    private String TAG = getClass().getSimpleName();

    /**
     * Map key under which smile hands the JSON's zimInitClientData to zolozVerify.
     */
    public static final String KEY_INIT_RESP_NAME = "zim.init.resp";

    // sample smile to pay response code definition
    static final String CODE_SUCCESS = "1000";

    static final String SMILEPAY_CODE_SUCCESS = "10000";
    static final String SMILEPAY_SUBCODE_BALANCE_NOT_ENOUGH = "ACQ.BUYER_BALANCE_NOT_ENOUGH";//余额不足
    static final String SMILEPAY_TXT_EBALANCE_NOT_ENOUGH = "账户余额不足，支付失败";//余额不足
    static final String SMILEPAY_SUBCODE_LIMIT = "ACQ.PRODUCT_AMOUNT_LIMIT_ERROR";//超出限额
    static final String SMILEPAY_TXT_LIMIT = "刷脸支付超出限额，请选用其他支付方式";//超出限额
    static final String SMILEPAY_SUBCODE_BANKCARD_BALANCE_NOT_ENOUGH = "ACQ.BUYER_BANKCARD_BALANCE_NOT_ENOUGH";//余额不足
    static final String SMILEPAY_TXT_BANKCARD_BALANCE_NOT_ENOUGH = "账户余额不足，支付失败";//余额不足

    static final String SMILEPAY_TXT_SUCCESS = "刷脸支付成功";
    static final String SMILEPAY_TXT_FAIL = "抱歉未支付成功，请重新支付";

    /**
     * Result codes that smile maps to a fixed exit, timeout or other-payment message.
     */
    static final String CODE_EXIT = "1003";
    static final String CODE_TIMEOUT = "1004";//人脸识别超时
    static final String CODE_OTHER_PAY = "1005";
    static final String TXT_EXIT = "已退出刷脸支付";
    static final String TXT_TIMEOUT = "操作超时";
    static final String TXT_OTHER_PAY = "已退出刷脸支付";
    static final String TXT_OTHER = "抱歉未支付成功，请重新支付";

    public static final String SERVICE_PACKAGE_NAME = "com.alipay.iot.service";
    public static final String MASTER_PACKAGE_NAME = "com.alipay.iot.master";

    public interface SmilePayCallback {
        void callback(ResponseEntity responseEntity);
    }

    private SmilePayManager() {
        // The SDK is given the application context rather than any caller's context.
        zoloz = Zoloz.getInstance(ApplicationHelper.getInstance().getApplicationContext());
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists; the second check
     * inside the lock stops two racing threads from each building an instance.
     */
    public static SmilePayManager getInstance() {
        if (smilePayManager == null) {
            synchronized (SmilePayManager.class) {
                if (smilePayManager == null) {
                    smilePayManager = new SmilePayManager();
                }
            }
        }
        return smilePayManager;
    }

    // call this zolozGetMetaInfo to get metainfo
    public void smilePay(Map<String, String> mockMap, @NonNull final SmilePayCallback callback) {
        // Each response from Zoloz is turned into one callback invocation carrying a
        // ResponseEntity.
        zoloz.zolozGetMetaInfo(mockMap, new ZolozCallback() {
            @Override
            public void response(Map smileToPayResponse) {
                ResponseEntity responseEntity = new ResponseEntity();
                if (smileToPayResponse != null) {
                    String code = (String) smileToPayResponse.get("code");
                    String metaInfo = (String) smileToPayResponse.get("metainfo");

                    // Success needs code "1000" and a non-null metainfo; equalsIgnoreCase returns
                    // false for a null code, so a missing code also ends in Failed, which carries
                    // no message.
                    if (CODE_SUCCESS.equalsIgnoreCase(code) && metaInfo != null) {
                        responseEntity.setCode(ResponseCode.SUCCESS);
                        responseEntity.setData(metaInfo);
                        L.i(TAG, "metanfo is:" + metaInfo);
                    } else {
                        responseEntity.setCode(ResponseCode.Failed);
                    }

                } else {
                    L.e(TAG, "response is null");
                    responseEntity.setCode(ResponseCode.Failed);
                }

                callback.callback(responseEntity);
            }
        });
    }

    // call this zolozVerify to get ftoken
    public void smile(String json, final SmilePayCallback callback) {
        // One entity is shared by the asynchronous Zoloz callback and the catch block; either path
        // fills it and then invokes the callback.
        final ResponseEntity responseEntity = new ResponseEntity();
        try {
            // Malformed JSON throws JSONException and ends in the catch with the exception
            // message; missing keys do not throw, because optString yields an empty string and
            // optInt yields 0.
            JSONObject resultJson = new JSONObject(json);
            final String zimId = resultJson.optString("zimId");
            final String protocal = resultJson.optString("zimInitClientData");
            int smile_mode = resultJson.optInt("smile_mode");

            // A raw map, because it carries a String value and an Integer value side by side.
            Map params = new HashMap();
            params.put(KEY_INIT_RESP_NAME, protocal);
            params.put("smile_mode", smile_mode);

            zoloz.zolozVerify(zimId, params, new ZolozCallback() {
                @Override
                public void response(Map smileToPayResponse) {
                    if (smileToPayResponse != null) {
                        String code = (String) smileToPayResponse.get("code");
                        String fToken = (String) smileToPayResponse.get("ftoken");
                        String subCode = (String) smileToPayResponse.get("subCode");
                        String msg = (String) smileToPayResponse.get("msg");

                        // the token itself is a payment credential and is not logged
                        L.e(TAG, "ftoken is:" + (fToken != null ? "present" : "null"));
                        L.e(TAG, "msg is:" + msg);

                        // Branches are checked in order: a code of "1000" without an ftoken
                        // matches none of the named codes and falls to the generic message, e.g.
                        // code "1000", ftoken null, subCode "X" gives TXT_OTHER followed by "(X)".
                        if (CODE_SUCCESS.equalsIgnoreCase(code) && fToken != null) {
                            responseEntity.setCode(ResponseCode.SUCCESS);
                            responseEntity.setData(fToken);
                        } else if (CODE_EXIT.equalsIgnoreCase(code)) {
                            responseEntity.setCode(ResponseCode.Failed);
                            responseEntity.setMsg(TXT_EXIT);
                        } else if (CODE_TIMEOUT.equalsIgnoreCase(code)) {
                            responseEntity.setCode(ResponseCode.Failed);
                            responseEntity.setMsg(TXT_TIMEOUT);
                        } else if (CODE_OTHER_PAY.equalsIgnoreCase(code)) {
                            responseEntity.setCode(ResponseCode.Failed);
                            responseEntity.setMsg(TXT_OTHER_PAY);
                        } else {
                            String txt = TXT_OTHER;
                            if (!TextUtils.isEmpty(subCode)) {
                                txt = txt + "(" + subCode + ")";
                            }
                            responseEntity.setCode(ResponseCode.Failed);
                            responseEntity.setMsg(txt);
                        }

                    } else {
                        responseEntity.setCode(ResponseCode.Failed);
                        responseEntity.setMsg(TXT_OTHER);
                    }
                    callback.callback(responseEntity);
                }
            });
        } catch (Exception e) {
            // Covers failures before or during the zolozVerify call itself; in that case the
            // callback runs synchronously on the caller's thread.
            responseEntity.setCode(ResponseCode.Failed);
            responseEntity.setMsg(e.getMessage());
            callback.callback(responseEntity);
        }
    }

    /**
     * Written only by the SDK's initFinished callback; it stays false until that callback reports
     * success and is reset to false if it reports failure.
     */
    private boolean isIOTInit = false;

    public void IOTInit(Context context) {
        //初始化ioT
        String name = getApplicationNameByPackageName(context, SERVICE_PACKAGE_NAME);
        // An empty label means the package lookup failed, which is how a device without the IoT
        // service is recognised.
        if (!StringUtil.isEmpty(name)) {
            // The flag changes only when initFinished runs, so a call made before that callback
            // arrives starts initialization again.
            if (!isIOTInit) {
                try {
                    APIManager.getInstance().initialize(context, "YOUR_ALIPAY_APP_ID", new InitFinishCallback() {
                        @Override
                        public void initFinished(boolean b) {
                            isIOTInit = b;
                            L.i(TAG, "ioTSDK初始化：" + (b ? "成功" : "失败"));
                        }
                    });
                } catch (APIManager.APIInitException e) {
                    // An initialization exception is only printed; isIOTInit stays unchanged, so a
                    // later isIOTInit call retries.
                    e.printStackTrace();
                }
            }
        } else {
            L.i(TAG, "当前设备未发现\t" + SERVICE_PACKAGE_NAME + ",不支持lot相关操作");
        }
    }

    /**
     * 是否为 IoT 设备：装有 IoT 服务应用
     */
    public boolean isIOTDevice(Context context) {
        // Uses the same label lookup as IOTInit: true exactly when the service package is
        // installed.
        return !StringUtil.isEmpty(getApplicationNameByPackageName(context, SERVICE_PACKAGE_NAME));
    }

    public boolean isIOTInit() {
        // Initialization is started lazily; the value returned is the flag as it stands
        // afterwards, which is true only once initFinished has reported success.
        if (!isIOTInit) {
            IOTInit(ApplicationHelper.getInstance().getApplicationContext());
        }
        return isIOTInit;
    }

    /**
     * 通过包名获取应用程序的名字。
     *
     * @param packageName 包名。
     * @return 返回包名所对应的应用程序的名字。
     */
    private String getApplicationNameByPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        String Name = "";
        try {
            // GET_META_DATA is passed to getApplicationInfo; if the package is not installed,
            // NameNotFoundException leaves the label as the empty string returned to callers.
            Name = pm.getApplicationLabel(pm.getApplicationInfo(packageName,
                PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return Name;
    }

}
