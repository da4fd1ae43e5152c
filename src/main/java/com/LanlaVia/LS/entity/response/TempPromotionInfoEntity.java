package com.LanlaVia.LS.entity.response;

/**
 * 商品行促销信息（promotioninfo）
 */
public class TempPromotionInfoEntity {
}
