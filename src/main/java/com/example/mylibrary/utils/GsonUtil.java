/*
 * Creates Gson instances: the default one omits null fields, and the other writes them as JSON
 * null.
 */
package com.example.mylibrary.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson 创建
 */
public class GsonUtil {

    public static Gson creatSipmleGson() {
        return new Gson();
    }

    /**
     * 输出 null 字段的 Gson
     */
    public static Gson creatserializeNullsGson() {
        return new GsonBuilder().serializeNulls().create();
    }
}
