/*
 * Serializable holder of the game-supplied order details, passed as the PAYINFO extra to
 * PayActivity and on to RKPlatformManager.getOrder; it keeps every field as a string, including
 * the price, and does no validation.
 */
package com.valtaren.libs.pay;

import java.io.Serializable;

/**
 * 游戏填写的支付信息，随 intent 传到支付页面
 */
public class RkPayInfo implements Serializable {
	/**
	 * Pinned so a serialized instance still reads back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String serverId;
	private String productId;
	private String productName;
	private String productInfo;
	/**
	 * The game's own order id, carried through unchanged.
	 */
	private String cpOrderId;
	/**
	 * Kept as the text the game gave; nothing here parses it.
	 */
	private String price;
	private String cpGameInfo;
	private String cpServer;
	private String cpExt;

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(String productInfo) {
		this.productInfo = productInfo;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCpGameInfo() {
		return cpGameInfo;
	}

	public void setCpGameInfo(String cpGameInfo) {
		this.cpGameInfo = cpGameInfo;
	}

	public String getCpServer() {
		return cpServer;
	}

	public void setCpServer(String cpServer) {
		this.cpServer = cpServer;
	}

	public String getCpExt() {
		return cpExt;
	}

	public void setCpExt(String cpExt) {
		this.cpExt = cpExt;
	}
}
