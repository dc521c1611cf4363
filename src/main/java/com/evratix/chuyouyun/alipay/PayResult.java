/*
 * Splits a text of key={value} fields joined by semicolons and keeps only the resultStatus and
 * result values; every other key is skipped.
 */
package com.evratix.chuyouyun.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付结果：读 resultStatus={…};memo={…};result={…} 文本
 */
public class PayResult {
	// 值在下一个 "};键={" 或文本末尾的 "}" 处结束，值里可以有 ; 和 }
	private static final Pattern END = Pattern.compile("\\};(?=\\w+=\\{)|\\}$");
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		int i = 0;
		Matcher m = END.matcher(rawResult);
		while (i < rawResult.length()) {
			int eq = rawResult.indexOf("={", i);
			// For resultStatus={1};memo={};result={a;b} the loop yields "1", then "" for memo
			// (skipped), then "a;b". A field with no closing brace stops the loop, and null input
			// leaves both values null.
			if (eq < 0 || !m.find(eq + 2)) {
				break;
			}
			String key = rawResult.substring(i, eq);
			String value = rawResult.substring(eq + 2, m.start());
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			}
			i = m.end();
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
