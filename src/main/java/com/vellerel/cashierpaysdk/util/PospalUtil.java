/*
 * Adapts transaction bundles for older payment app versions when the calling app is one of two
 * fixed packages. Both public handlers do nothing unless isPospayApp and isOldCashierPay both
 * hold: the app's package matches a listed name, and com.vellerel.cashierpay is installed with a
 * version code below 15. handleInitrResultParams replaces the parcelable transaction-type list in
 * a result bundle with a JSON string. getJsonStringFromOldVersion builds that string and takes
 * each entry's erpCode from InnerTransType. handleRefundParams rewrites a void or refund
 * transaction name according to the name of the original transaction.
 */
package com.vellerel.cashierpaysdk.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellerel.cashierpay.aidl.upperapp.TransTypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PospalUtil {

    /**
     * 判断是否为对接Pospal的app
     * @param context
     * @return
     */
    private static boolean isPospayApp(Context context) {
        // Compares the running app's package name, as returned by AppUtil, against two fixed names
        // and is true if either matches.
        return "cn.pospal.www.pospal_pos_android_new.vellerelERP".equals(AppUtil.getPackageName(context))
                || "cn.pospal.www.android_phone_pos.vellerelERP".equals(AppUtil.getPackageName(context));
    }

    /**
     * 判断cashierPay APP的原生版本号是否是15之前的
     * @param context
     * @return
     */
    private static boolean isOldCashierPay(Context context) {
        // checkApkExist is tested first, so getVersionCode is only queried for an installed
        // package; version code 15 and above counts as new.
        return AppUtil.checkApkExist(context, "com.vellerel.cashierpay") && AppUtil.getVersionCode(context, "com.vellerel.cashierpay") < 15;
    }


    /**
     * 处理一下：初始化配置支持的交易结果参数
     * 只针对老的cashierPay APP做处理，将交易类型列表转换成json字符串
     * @param context
     * @param resultBundle
     */
    public static void handleInitrResultParams(Context context, Bundle resultBundle) {
        if(isPospayApp(context) && isOldCashierPay(context)) {
            // The list is read as parcelables here and the same key is overwritten with a string
            // at the end, so after this runs, readers must take i_supportTransType as a string; it
            // is null when the key is missing.
            List<TransTypeInfo> typeInfoList = resultBundle.getParcelableArrayList("i_supportTransType");

            boolean isHasScanConsume = false;
            // Only an exact "扫码支付" name triggers the extra entries, and the search stops at the
            // first match. A bundle without the list has nothing to scan.
            for(TransTypeInfo transTypeInfo : typeInfoList == null ? new ArrayList<TransTypeInfo>() : typeInfoList) {
                if(transTypeInfo.getTransName().equals("扫码支付")) {
                    isHasScanConsume = true;
                    break;
                } else {
                    continue;
                }
            }

            // typeInfoList cannot be null here, since a match was found in it; three entries built
            // with the BSC_WECHAT, BSC_ALIPAY and BSC_UNIONPAY codes are appended after the
            // existing ones.
            if(isHasScanConsume) {
                typeInfoList.add(new TransTypeInfo("微信被扫", "BSC_WECHAT", "transTypeScanConsume", false));
                typeInfoList.add(new TransTypeInfo("支付宝被扫", "BSC_ALIPAY", "transTypeScanConsume", false));
                typeInfoList.add(new TransTypeInfo("银联被扫", "BSC_UNIONPAY", "transTypeScanConsume", false));
            }

            // A Bundle key holds one value, so this replaces the list with the JSON text; a null
            // or empty list stores an empty string.
            resultBundle.putString("i_supportTransType", getJsonStringFromOldVersion(typeInfoList));
        }
    }


    /**
     * 处理一下：消费撤销或退货的交易名参数
     * 对老的cashierPay做兼容
     * @param context
     * @param originBundle
     */
    public static void handleRefundParams(Context context, Bundle originBundle) {
        // Runs only for the same app and version combination as handleInitrResultParams; otherwise
        // the bundle is left untouched.
        if(isPospayApp(context) && isOldCashierPay(context)) {
            String transName = originBundle.getString("i_transName");
            String oldTransName = originBundle.getString("i_oldTransName");

            if(TextUtils.isEmpty(transName) || TextUtils.isEmpty(oldTransName)) {
                //非对应参数传参，返回，走cashierPay原有流程
                return;
            } else {
                //获取到扫码消费、现金、储值卡 消费撤销、退货的 转换
                switch (oldTransName) {
                    // The original transaction name selects how a generic void ("消费撤销") or refund
                    // ("退货") is renamed.
                    case "扫码支付" :
                    case "扫码支付C扫B" :
                    case "BSC_WECHAT" :
                    case "BSC_UNIONPAY" :
                    case "BSC_ALIPAY" :
                    case "CSB_WECHAT" :
                    case "CSB_ALIPAY" :
                    case "CSB_UNIONPAY" :
                        // Scan-code payments keep void and refund apart: "消费撤销" becomes "扫码消费撤销"
                        // and "退货" becomes "扫码消费退货", so oldTransName "BSC_WECHAT" with "退货" gives
                        // "扫码消费退货"; any other name passes through.
                        if(transName.equals("消费撤销")) {
                            transName = "扫码消费撤销";
                        } else if(transName.equals("退货")) {
                            transName = "扫码消费退货";
                        }
                        break;
                    case "现金" :
                        // Cash and stored-value card fold both void and refund into a single
                        // refund name.
                        if(transName.equals("消费撤销") || transName.equals("退货")) {
                            transName = "现金退货";
                        }
                        break;
                    case "储值卡" :
                        if(transName.equals("消费撤销") || transName.equals("退货")) {
                            transName = "储值卡退货";
                        }
                        break;
                    // Unlisted original names leave transName unchanged, but the write-back below
                    // still happens.
                    default :
                        break;
                }

                // The possibly rewritten name replaces the original, and i_oldTransName is removed
                // so the receiver only sees the converted name.
                originBundle.putString("i_transName", transName);
                originBundle.remove("i_oldTransName");
            }
        }
    }


    /**
     * 获得老的cashierPay的json字符串
     * @return
     */
    public static String getJsonStringFromOldVersion(List<TransTypeInfo> typeInfoList) {
        // A null or empty list yields an empty string rather than "[]", while a list whose entries
        // are all filtered out yields "[]".
        if(typeInfoList != null && typeInfoList.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for(TransTypeInfo transTypeInfo : typeInfoList) {
                // InnerTransType leaves erpCode null for any transaction name outside its switch,
                // and the check below relies on that.
                InnerTransType newTransType = new InnerTransType(transTypeInfo);
                //过滤掉不识别的交易
                if(newTransType.erpCode == null) {
                    continue;
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("transName", newTransType.getTransName());
                        jsonObject.put("showName", newTransType.getShowName());
                        // isShow and subScreenCls go in as the strings "true" or "false", not JSON
                        // booleans, and transType is not written.
                        jsonObject.put("isShow", newTransType.getIsShow());
                        jsonObject.put("subScreenCls", newTransType.getSubScreenCls());
                        jsonObject.put("erpCode", newTransType.getErpCode());
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            return jsonArray.toString();
        } else {
            return "";
        }
    }


    /**
     * Flattened copy of a TransTypeInfo used to build the JSON entries, with its boolean fields
     * held as strings.
     */
    private static class InnerTransType {
        private String showName;
        private String transName;
        private String transType;
        private String erpCode;
        private String isShow;
        private String subScreenCls;

        public InnerTransType(){}

        public InnerTransType(TransTypeInfo transTypeInfo){
            this.showName = transTypeInfo.getShowName();
            this.transName = transTypeInfo.getTransName();
            this.transType = transTypeInfo.getTransType();
            // String concatenation turns the boolean into "true" or "false".
            this.isShow = transTypeInfo.isShow() + "";
            // Each recognised name sets erpCode and subScreenCls: "扫码支付" and the CSB_ names get
            // "true", while the BSC_ names, "消费", "现金" and "储值卡" get "false". For example,
            // "BSC_ALIPAY" gives subScreenCls "false" and erpCode "-214".
            switch (transTypeInfo.getTransName()) {
                case "扫码支付" :
                    subScreenCls = "true";
                    this.erpCode = "-115";
                    break;
                case "CSB_WECHAT" :
                    subScreenCls = "true";
                    this.erpCode = "-116";
                    break;
                case "BSC_WECHAT" :
                    subScreenCls = "false";
                    this.erpCode = "-213";
                    break;
                case "CSB_UNIONPAY" :
                    subScreenCls = "true";
                    this.erpCode = "-118";
                    break;
                case "BSC_UNIONPAY" :
                    subScreenCls = "false";
                    this.erpCode = "-215";
                    break;
                case "CSB_ALIPAY" :
                    subScreenCls = "true";
                    this.erpCode = "-117";
                    break;
                case "BSC_ALIPAY" :
                    subScreenCls = "false";
                    this.erpCode = "-214";
                    break;
                case "消费" :
                    subScreenCls = "false";
                    this.erpCode = "-114";
                    break;
                case "现金" :
                    subScreenCls = "false";
                    this.erpCode = "-216";
                    break;
                case "储值卡" :
                    subScreenCls = "false";
                    this.erpCode = "-217";
                    break;
                // Unknown names keep erpCode null, so getJsonStringFromOldVersion drops them from
                // the output.
                default:
                    subScreenCls = "false";
                    break;
            }
        }

        public InnerTransType(String showName, String transName, String transType, String erpCode, String isShow, String subScreenCls){
            this.showName = showName;
            this.transName = transName;
            this.transType = transType;
            this.erpCode = erpCode;
            this.isShow = isShow;
            this.subScreenCls = subScreenCls;
        }

        public String getShowName() {
            return showName;
        }

        public void setShowName(String showName) {
            this.showName = showName;
        }

        public String getTransName() {
            return transName;
        }

        public void setTransName(String transName) {
            this.transName = transName;
        }

        public String getTransType() {
            return transType;
        }

        public void setTransType(String transType) {
            this.transType = transType;
        }

        public String getErpCode() {
            return erpCode;
        }

        public void setErpCode(String erpCode) {
            this.erpCode = erpCode;
        }

        public String getIsShow() {
            return isShow;
        }

        public void setIsShow(String isShow) {
            this.isShow = isShow;
        }

        public String getSubScreenCls() {
            return subScreenCls;
        }

        public void setSubScreenCls(String subScreenCls) {
            this.subScreenCls = subScreenCls;
        }
    }
}
