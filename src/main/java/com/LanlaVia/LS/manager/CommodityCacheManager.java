/*
 * Holds one process-wide map from category key to commodity list, created eagerly when the class
 * loads so getInstance needs no locking.
 */
package com.LanlaVia.LS.manager;

import com.LanlaVia.LS.entity.response.CommodityEntity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按分类缓存的商品
 */
public class CommodityCacheManager {
    private static final CommodityCacheManager instance = new CommodityCacheManager();
    /**
     * Callers change the returned map directly; ConcurrentHashMap allows that from several threads
     * but rejects null keys and values.
     */
    private final Map<String, List<CommodityEntity>> commodityMap = new ConcurrentHashMap<>();

    public static CommodityCacheManager getInstance() {
        return instance;
    }

    public Map<String, List<CommodityEntity>> getCommodityMap() {
        return commodityMap;
    }
}
