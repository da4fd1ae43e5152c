/*
 * Parses JSON text into an instance of the given class with one shared Gson, returning null
 * whenever parsing throws.
 */
package com.welrarex.middleware.utils;

import com.google.gson.Gson;

public class JsonUtil {
    final static Gson gson = new Gson();
    public static final <T> T fromJson(String json, Class<T> classOfT){
        try {
            return gson.fromJson(json, classOfT);
        }catch (Exception e){
            return null;
        }
    }
}
