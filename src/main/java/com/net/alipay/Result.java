/*
 * Pulls the resultStatus and memo fields out of a raw payment reply by searching for key={...}
 * segments, and picks the text that the player sees.
 */
package com.net.alipay;

/**
 * 支付宝返回的结果：resultStatus={9000};memo={...};result={...}
 */
public class Result {

	private String resultStatus;
	private String memo;

	public Result(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
	}

	/**
	 * 支付未成功时给玩家看的说明：memo，没有memo时为resultStatus
	 */
	public String getResult() {
		if (memo != null && memo.length() != 0) {
			return memo;
		}
		return resultStatus;
	}

	/**
	 * rawResult must be non-null. The method returns the text between key={ and the next }, or the
	 * rest of the string if there is no }, or null if the key is absent. For example, memo={用户取消}
	 * gives 用户取消 and memo={} gives an empty string.
	 */
	private static String getValue(String rawResult, String key) {
		String prefix = key + "={";
		int start = rawResult.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = rawResult.indexOf("}", start);
		return end < 0 ? rawResult.substring(start) : rawResult.substring(start, end);
	}
}
