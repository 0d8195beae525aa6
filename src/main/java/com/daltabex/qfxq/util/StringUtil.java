/*
 * String helpers: a blank test, joining and splitting with a separator, and turning a map into
 * HTTP form pairs.
 */
package com.daltabex.qfxq.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StringUtil {

	public static boolean isStringEmpty(String s) {
		// A string of only whitespace counts as empty, so "  " gives true.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Every entry of the map becomes a form field; values are sent as their toString().
	 */
	public static List<NameValuePair> getParamsFromFromMap(Map map) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Object o : map.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			Object value = entry.getValue();
			// A null key throws NullPointerException, and a null value becomes a pair whose value
			// is null. The pairs come out in the map's own iteration order.
			params.add(new BasicNameValuePair(entry.getKey().toString(), value == null ? null : value.toString()));
		}
		return params;
	}

	public static List<String> StringToList(String s, String separator) {
		List<String> list = new ArrayList<String>();
		if (!isStringEmpty(s)) {
			// split reads the separator as a regular expression and drops trailing empty parts, so
			// "a,b,," gives [a, b], and a separator such as "|" must be escaped.
			list.addAll(Arrays.asList(s.split(separator)));
		}
		return list;
	}

	public static String listToString(List<String> list, String separator) {
		if (list == null) {
			// A null list joins to an empty string, the same as an empty list.
			return "";
		}
		return arrayToString(list.toArray(new String[list.size()]), separator);
	}

	public static String arrayToString(String[] array, String separator) {
		StringBuilder sb = new StringBuilder();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (i > 0) {
					sb.append(separator);
				}
				sb.append(array[i]);
			}
		}
		return sb.toString();
	}

	public static String[] getStringArray(List<String> list) {
		if (list == null) {
			return null;
		}
		return list.toArray(new String[list.size()]);
	}
}
