package com.lanvezo.vrcinema.payment.alipay;

/**
 * 支付宝同步返回结果. The raw string of PayTask.pay is "resultStatus={..};memo={..};result={..}" in any
 * order; a value may itself hold ';' or braces. A missing part reads as "".
 */
public class AliPayResult {

	private static final String[] KEYS = {"resultStatus", "memo", "result"};

	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public AliPayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
		result = getValue(rawResult, "result");
	}

	/** The value runs from "key={" to the "}" before the next "};otherKey={" or the last "}". */
	private static String getValue(String raw, String key) {
		int start = find(raw, key);
		if (start < 0) {
			return "";
		}
		start += key.length() + 2;
		int end = raw.lastIndexOf('}');
		for (String other : KEYS) {
			int next = raw.indexOf("};" + other + "={", start);
			if (next >= start && next < end) {
				end = next;
			}
		}
		return end >= start ? raw.substring(start, end) : "";
	}

	/** Start of "key={" at the beginning of raw or right after a "};". */
	private static int find(String raw, String key) {
		String prefix = key + "={";
		int i = raw.indexOf(prefix);
		while (i > 0 && !raw.startsWith("};", i - 2)) {
			i = raw.indexOf(prefix, i + 1);
		}
		return i;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
