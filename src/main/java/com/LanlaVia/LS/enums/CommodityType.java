package com.LanlaVia.LS.enums;

/**
 * 页面传来的商品属性（commoditytype）
 */
public enum CommodityType {
    //销售商品
    saleCommodity,
    //服务商品
    serverCommodity,
    //加工商品
    processCommodity
}
