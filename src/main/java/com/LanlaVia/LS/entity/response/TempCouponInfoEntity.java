package com.LanlaVia.LS.entity.response;

/**
 * 商品行优惠券信息（couponinfo）
 */
public class TempCouponInfoEntity {
}
