/*
 * Holds the fields of a payment order and turns them into a signed query string. getOrderString
 * URL-encodes the notify address and passes all fields, in a fixed name/value order, to
 * SignUtils.sign with merchantPasswd as the first argument. It then puts the resulting
 * merchantSign in front of SignUtils.buildQueryString of the same pairs. The reserved fields can
 * be URL-encoded as they are set, so they enter both the signature and the query string in that
 * form.
 */
package com.lorrivel.whacamole.wawen.zycjxcc.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SkyPaySignerInfo {
	private String appId;
	private String appName;
	private String appVersion;
	private String merchantId;
	private String merchantPasswd;
	private String notifyAddress;
	private String orderId;
	private String payType;
	private String price;
	private String reserved1;
	private String reserved2;
	private String reserved3;

	/**
	 * Returns str unchanged when encode is false or when UTF-8 encoding throws; otherwise "a b&c"
	 * becomes "a+b%26c".
	 */
	private static String urlEncodeOptionally(String str, boolean encode) {
		if (encode) {
			try {
				str = URLEncoder.encode(str, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	public String getAppId() {
		return this.appId;
	}

	public String getAppName() {
		return this.appName;
	}

	public String getAppVersion() {
		return this.appVersion;
	}

	public String getMerchantId() {
		return this.merchantId;
	}

	public String getMerchantPasswd() {
		return this.merchantPasswd;
	}

	public String getNotifyAddress() {
		return this.notifyAddress;
	}

	public String getOrderId() {
		return this.orderId;
	}

	/**
	 * Both calls get the same pairs in the same order, so the signature covers exactly the values
	 * in the query. A null notifyAddress is passed as null, and the result reads
	 * "merchantSign=<sign>&<pairs>".
	 */
	public String getOrderString() {
		String notify_url = null;
		if (this.notifyAddress != null) {
			try {
				notify_url = URLEncoder.encode(this.notifyAddress, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// Names and values alternate; only the notify address is encoded here, and the other
		// fields go in as stored.
		String sign = SignUtils.sign(this.merchantPasswd, new Object[] {
				"merchantId", this.merchantId, "appId", this.appId,
				"notifyAddress", notify_url, "appName", this.appName,
				"appVersion", this.appVersion, "payType", this.payType,
				"price", this.price, "orderId", this.orderId, "reserved1",
				this.reserved1, "reserved2", this.reserved2, "reserved3",
				this.reserved3 });

		StringBuilder str = new StringBuilder();
		str.append("merchantSign=");
		str.append(sign);
		str.append("&");

		str.append(SignUtils.buildQueryString(new Object[] { "merchantId",
				this.merchantId, "appId", this.appId, "notifyAddress",
				notify_url, "appName", this.appName, "appVersion",
				this.appVersion, "payType", this.payType, "price", this.price,
				"orderId", this.orderId, "reserved1", this.reserved1,
				"reserved2", this.reserved2, "reserved3", this.reserved3 }));

		return str.toString();
	}

	public String getPayType() {
		return this.payType;
	}

	public String getPrice() {
		return this.price;
	}

	public String getReserved1() {
		return this.reserved1;
	}

	public String getReserved2() {
		return this.reserved2;
	}

	public String getReserved3() {
		return this.reserved3;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setMerchantPasswd(String merchantPasswd) {
		this.merchantPasswd = merchantPasswd;
	}

	public void setNotifyAddress(String notifyAddress) {
		this.notifyAddress = notifyAddress;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * With encode true the stored value is already URL-encoded, and getOrderString does not encode
	 * it again; the other two reserved setters work the same way.
	 */
	public void setReserved1(String reserved1, boolean encode) {
		this.reserved1 = urlEncodeOptionally(reserved1, encode);
	}

	public void setReserved2(String reserved2, boolean encode) {
		this.reserved2 = urlEncodeOptionally(reserved2, encode);
	}

	public void setReserved3(String reserved3, boolean encode) {
		this.reserved3 = urlEncodeOptionally(reserved3, encode);
	}

	@Override
	public String toString() {
		return "SkyPaySignerInfo [appId=" + this.appId + ", appName="
				+ this.appName + ", appVersion=" + this.appVersion
				+ ", merchantId=" + this.merchantId + ", merchantPasswd="
				+ this.merchantPasswd + ", notifyAddress=" + this.notifyAddress
				+ ", orderId=" + this.orderId + ", payType=" + this.payType
				+ ", price=" + this.price + ", reserved1=" + this.reserved1
				+ ", reserved2=" + this.reserved2 + ", reserved3="
				+ this.reserved3 + "]";
	}

}
