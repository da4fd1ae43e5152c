/*
 * Stand-in for the Zoloz smile-to-pay (face pay) client. Face pay is a paid service that cannot be
 * had here: every request is answered as not paid (code "1005", no metainfo, no ftoken).
 */
package com.alipay.zoloz.smile2pay.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Zoloz {
    private static final Zoloz INSTANCE = new Zoloz();

    public static Zoloz getInstance(Context context) {
        return INSTANCE;
    }

    public void zolozGetMetaInfo(Map params, ZolozCallback callback) {
        callback.response(unpaid());
    }

    public void zolozVerify(String zimId, Map params, ZolozCallback callback) {
        callback.response(unpaid());
    }

    private static Map unpaid() {
        Map<String, String> response = new HashMap<>();
        response.put("code", "1005");
        response.put("subCode", "");
        response.put("msg", "face pay is not available");
        return response;
    }
}
