/*
 * Holds payment account constants; DEFAULT_PARTNER becomes the partner field of the order string
 * built by NTJniHelper.getNewOrderInfo.
 */
package com.nt.common;

public class Configuration {

	// 合作身份者id，以2088开头的16位纯数字
	public static final String DEFAULT_PARTNER = "YOUR_ALIPAY_PARTNER_ID";

	// 支付宝的公钥
	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

}
