/*
 * Maps one row of the AiChannelEntity table through xUtils column annotations, holding a device's
 * channel, activation code, serving store details and three string flags. Each field maps to a
 * column of the same name, and id is the key column. The boolean helpers compare string fields
 * against literal values, so callers can test the channel code or the payment flag without parsing
 * anything themselves.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "AiChannelEntity")
public class AiChannelEntity {
	/**
	 * The public no-argument constructor lets the database layer create instances when it reads
	 * rows.
	 */
	public AiChannelEntity() {
		super();
	}

	@Column(name="id",isId =true)
	private String id;//唯一ID
	@Column(name="shopcode")
	private String shopcode;//商户号
	@Column(name="equipmentid")
	private String equipmentid;//设备号
	@Column(name="aiactivationcode")
	private String aiactivationcode;//激活码
	@Column(name="aichannelname")
	private String aichannelname;//通道名称
	@Column(name="aichannelcode")
	private String aichannelcode;//通道代码
	@Column(name="servercode")
	private String servercode;//服务门店编号
	@Column(name="servertel")
	private String servertel;//联系电话
	@Column(name="servername")
	private String servername;//服务门店名称
	@Column(name="channelconfig")
	private String channelconfig="0";//通道付款配置：0禁用 1启用

	/**
	 * open and study both default to "0", the same string as Config.AI_State.CLOSE.
	 */
	@Column(name="open")
	private String open="0";//开关
	@Column(name="study")
	private String study="0";//学习模式

	public boolean isOsai(){
		// True only when aichannelcode equals "3001"; because equals is called on the literal, a
		// null code gives false instead of throwing.
		return "3001".equals(this.aichannelcode);
	}
	public boolean isyoyo(){
		// True only when aichannelcode equals "1001"; a null code gives false.
		return  "1001".equals(this.aichannelcode);
	}
	//enable 表示支持功能开关，
	public boolean enable(){
		// Only the exact string "1" counts as enabled, so "0", null or any other value all give
		// false.
		return  "1".equals(this.channelconfig);
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopcode() {
		return shopcode;
	}

	public void setShopcode(String shopcode) {
		this.shopcode = shopcode;
	}

	public String getEquipmentid() {
		return equipmentid;
	}

	public void setEquipmentid(String equipmentid) {
		this.equipmentid = equipmentid;
	}

	public String getAiactivationcode() {
		return aiactivationcode;
	}

	public void setAiactivationcode(String aiactivationcode) {
		this.aiactivationcode = aiactivationcode;
	}

	public String getAichannelname() {
		return aichannelname;
	}

	public void setAichannelname(String aichannelname) {
		this.aichannelname = aichannelname;
	}

	public String getAichannelcode() {
		return aichannelcode;
	}

	public void setAichannelcode(String aichannelcode) {
		this.aichannelcode = aichannelcode;
	}

	public String getServercode() {
		return servercode;
	}

	public void setServercode(String servercode) {
		this.servercode = servercode;
	}

	public String getServertel() {
		return servertel;
	}

	public void setServertel(String servertel) {
		this.servertel = servertel;
	}

	public String getServername() {
		return servername;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}

	public String getChannelconfig() {
		return channelconfig;
	}

	public void setChannelconfig(String channelconfig) {
		this.channelconfig = channelconfig;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getStudy() {
		return study;
	}

	public void setStudy(String study) {
		this.study = study;
	}

	
}
