/*
 * Carries one payment transaction: merchant and platform order numbers, channel, merchant name and
 * number, trace number, amount and trade time. It is a plain getter and setter bean with no logic
 * or validation. Every field except amount is a String, so unset text fields read as null.
 */
package com.LanlaVia.LS.entity.response;

public class UrovoDataBean {
	private String orderid;//商户订单号
	private String platformorderid;//平台订单号
	private String channel;//订单渠道
	private String merchantname;//商户名称
	private String merchantnum;//商户号
	private String tracenum;//流水号
	/**
	 * A primitive long, so an unset amount reads as 0, not null.
	 */
	private long amount;//付款金额
	/**
	 * Kept as plain text; no date format is checked or parsed here.
	 */
	private String tradetime;//交易时间
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getPlatformorderid() {
		return platformorderid;
	}
	public void setPlatformorderid(String platformorderid) {
		this.platformorderid = platformorderid;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getMerchantname() {
		return merchantname;
	}
	public void setMerchantname(String merchantname) {
		this.merchantname = merchantname;
	}
	public String getMerchantnum() {
		return merchantnum;
	}
	public void setMerchantnum(String merchantnum) {
		this.merchantnum = merchantnum;
	}
	public String getTracenum() {
		return tracenum;
	}
	public void setTracenum(String tracenum) {
		this.tracenum = tracenum;
	}
	public long getAmount() {
		return amount;
	}
	public void setAmount(long amount) {
		this.amount = amount;
	}
	public String getTradetime() {
		return tradetime;
	}
	public void setTradetime(String tradetime) {
		this.tradetime = tradetime;
	}
	
	
}
