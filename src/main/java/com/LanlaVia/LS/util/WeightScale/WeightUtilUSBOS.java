/*
 * Connects a USB scale through USBAclasos2x and passes each reading, as WeightOSEntity JSON, to
 * the JavaScript function getWeightCallBack in a WebView. init must run first, because openScale
 * hands the stored context to USBAclasos2x and the listeners use the stored webView. The two
 * openScale forms open the device by product and vendor id or by index. Each replaces scaleUsb, so
 * closeScale, setScaleTare and setScaleZero act on the most recent device. Weight is sent
 * multiplied by 1000, with tare always "0.0" and tare status "0".
 */
package com.LanlaVia.LS.util.WeightScale;

import android.content.Context;
import android.webkit.WebView;

import com.LanlaVia.LS.entity.response.WeightOSEntity;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;

public  enum WeightUtilUSBOS {
    USB;

    private static final String TAG = WeightUtilUSBOS.class.getSimpleName();

    public boolean isInit = false;
    private Context context;

    public void init(Context context, WebView webView){
        this.context = context;
        this.webView = webView;
        isInit = true;
    }

    private WebView webView;

    /**
     * Calls AclasOpen and then AclasScan. If the listener later receives RTNCODE_GRANTPERMISSION,
     * it calls AclasOpen again with the same ids.
     */
    public void openScale(final int pid, final int vid) {
        L.i(TAG, "open");

        scaleUsb = new USBAclasos2x(context, new USBAclasos2x.AclasScaleUsbListener() {
            @Override
            public void OnReturnInfo(USBAclasos2x.RTNCODE code, String message) {
                L.i(TAG, code + " | " + message);
                switch (code) {
                    case RTNCODE_GRANTPERMISSION:
                        scaleUsb.AclasOpen(pid, vid);
                        break;
                }
            }

            @Override
            public void OnRcvWeight(USBAclasos2x.RTNCODE code, float value, boolean stable, String message, int extra) {
                WeightOSEntity weightOSEntity = new WeightOSEntity();
                switch (code) {
                    case RTNCODE_GETDATESUCCESS:
                        // Only a value that differs from lastWeight is sent. lastWeight starts at
                        // 0 and is not reset here, so a first reading of exactly 0 is not sent.
                        if(lastWeight!=value){
                            lastWeight = value;
                            // The float is multiplied by 1000 and turned to text, so 0.25f gives
                            // "250.0".
                            weightOSEntity.setWeight(String.valueOf(value*1000));
                            weightOSEntity.setStable(stable?"1":"0");
                            weightOSEntity.setTare("0.0");
                            weightOSEntity.setTareStatus("0");
                            String datas = GsonUtil.creatSipmleGson().toJson(weightOSEntity);
                            // Posted so that loadUrl runs on the WebView's thread; the JSON goes
                            // inside single quotes in the javascript: URL.
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    L.i(TAG, "getWeight:" + datas);
                                    webView.loadUrl("javascript:getWeightCallBack('" + datas + "')");
                                }
                            });
                        }
                        break;
                    // Any other code sends a zero, unstable reading without checking lastWeight.
                    default:
                        weightOSEntity.setWeight("0.0");
                        weightOSEntity.setStable("0");
                        weightOSEntity.setTare("0.0");
                        weightOSEntity.setTareStatus("0");
                        String result = GsonUtil.creatSipmleGson().toJson(weightOSEntity);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                L.i(TAG, "getWeight:" + result);
                                webView.loadUrl("javascript:getWeightCallBack('" + result + "')");
                            }
                        });
                        break;
                }
            }
        });

        scaleUsb.AclasOpen(pid, vid);
        scaleUsb.AclasScan();
    }

    /**
     * Last value sent by the id-based openScale; the index form neither reads nor sets it.
     */
    private float lastWeight = 0f;

    /**
     * Works like the id form, except that every successful reading is sent with no duplicate
     * check, and a permission code only gets logged.
     */
    public void openScale(int index) {
        L.i(TAG, "open");
        scaleUsb = new USBAclasos2x(context, new USBAclasos2x.AclasScaleUsbListener() {
            @Override
            public void OnReturnInfo(USBAclasos2x.RTNCODE code, String message) {
                L.i(TAG, code + " | " + message);
            }

            @Override
            public void OnRcvWeight(USBAclasos2x.RTNCODE code, float value, boolean stable, String message, int extra) {
                WeightOSEntity weightOSEntity = new WeightOSEntity();
                switch (code) {
                    case RTNCODE_GETDATESUCCESS:
                        weightOSEntity.setWeight(String.valueOf(value * 1000));
                        weightOSEntity.setStable(stable?"1":"0");
                        weightOSEntity.setTare("0.0");
                        weightOSEntity.setTareStatus("0");
                        String datas = GsonUtil.creatSipmleGson().toJson(weightOSEntity);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                L.i(TAG, "getWeight:" + datas);
                                webView.loadUrl("javascript:getWeightCallBack('" + datas + "')");
                            }
                        });
                        break;
                    default:
                        weightOSEntity.setWeight("0.0");
                        weightOSEntity.setStable("0");
                        weightOSEntity.setTare("0.0");
                        weightOSEntity.setTareStatus("0");
                        String result = GsonUtil.creatSipmleGson().toJson(weightOSEntity);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                L.i(TAG, "getWeight:" + result);
                                webView.loadUrl("javascript:getWeightCallBack('" + result + "')");
                            }
                        });
                        break;
                }
            }
        });
        scaleUsb.AclasOpen(index);
        scaleUsb.AclasScan();

    }

    /**
     * Set by each openScale call and not cleared by closeScale.
     */
    private USBAclasos2x scaleUsb = null;

    public void closeScale() {
        L.i(TAG, "close");
        if (scaleUsb != null) {
            scaleUsb.AclasClose();
        }
    }

    /**
     * Forwarded only when scaleUsb exists; the tare fields sent to the page stay fixed whatever
     * the device does.
     */
    public void setScaleTare() {
        L.i(TAG, "tare");
        if (scaleUsb != null) {
            scaleUsb.AclasTare();
        }
    }

    public void setScaleZero() {
        L.i(TAG, "zero");
        if (scaleUsb != null) {
            scaleUsb.AclasZero();
        }
    }
}
