/*
 * Splits an Alipay raw payment result on semicolons and keeps the text inside the braces of the
 * resultStatus, result and memo entries. Each value stays "" when its entry is absent or
 * malformed, or when the input is null.
 */
package com.calleren.myapp.appUi.view.money.alipay;

/**
 * 支付宝 PayTask.pay 返回的结果，格式：resultStatus={9000};memo={...};result={...}
 * resultStatus：9000 成功，8000 处理中，其它为失败或取消
 */
public class PayResult {
	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public PayResult(String rawResult) {
		if (rawResult == null)
			return;
		// resultStatus is tested before result because "resultStatus" also starts with "result";
		// if the checks were swapped, the status would land in result.
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus"))
				resultStatus = getValue(item, "resultStatus");
			else if (item.startsWith("result"))
				result = getValue(item, "result");
			else if (item.startsWith("memo"))
				memo = getValue(item, "memo");
		}
	}

	/**
	 * key={value} 中的 value
	 */
	private static String getValue(String content, String key) {
		// Takes the text between the first "key={" and the last "}". For example, "memo={ok}"
		// gives start 0, prefix length 6 and end 8, so substring(6, 8) is "ok". A missing prefix
		// or closing brace yields "".
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		int end = content.lastIndexOf("}");
		if (start < 0 || end < start + prefix.length())
			return "";
		return content.substring(start + prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
