package com.fenvatra.mimimanga.tool;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseTools {
	public static final boolean find(String source, String regexStr) {
		boolean result = false;
		if (!CommonTools.isEmpty(source) && !CommonTools.isEmpty(regexStr)) {
			Pattern p = Pattern.compile(regexStr);
			Matcher m = p.matcher(source);
			result = m.find();
		}

		return result;
	}

	public static final List<String> parseToStringArray(String source, String regexStr) {
		List<String> lstMatch = new ArrayList<String>();

		if (!CommonTools.isEmpty(source) && !CommonTools.isEmpty(regexStr)) {
			Pattern p = Pattern.compile(regexStr);
			Matcher m = p.matcher(source);
			while (m.find()) {
				for (int i = 1; i <= m.groupCount(); i++) {
					lstMatch.add(m.group(i).trim());
				}
			}
		}

		return lstMatch;
	}

	public static final String getContentByParse(String source, String regexStr, int index) {
		List<String> match = parseToStringArray(source, regexStr);
		return ((match == null) || index >= match.size()) ? "" : CommonTools.nullToEmpty(match.get(index));
	}

	public static final String getCityName(String regionName) {
		return getContentByParse(regionName, "(^.+)[\ufffd\ufffd|\ufffd\ufffd]", 0);
	}

	public static final String replaceHtml(String html) {
		return CommonTools.isEmpty(html) ? "" : html.replaceAll("&[\\w]+;", "").replaceAll("<[\\w\\s=\\\\u0022-:;]+>",
				"").replaceAll("\\s", "").replaceAll("&.{1,10};", "").trim();
	}

	public static final String replaceHtml2(String html) {
		return CommonTools.isEmpty(html) ? "" : html.replaceAll("\\r\\n", "").replaceAll("\\s", "").trim();
	}
}
