// Replacement for the TrustPay client kit's XML holder: reads tags out of an XML string and writes them.
package com.hitrust.trustpay.client;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XMLDocument {
	private final String xml;

	public XMLDocument(String xml) {
		this.xml = xml == null ? "" : xml;
	}

	public String getValue(String tag) {
		List<String> values = getValues(tag);
		return values.isEmpty() ? null : values.get(0);
	}

	// 有子标签的内容原样返回，叶子内容还原转义
	public List<String> getValues(String tag) {
		List<String> values = new ArrayList<String>();
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
		while (m.find()) {
			String text = m.group(1);
			values.add(text.contains("<") ? text : text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
		}
		return values;
	}

	public static String tag(String name, Object value) {
		if (value == null)
			return "";
		String text = value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}
}
