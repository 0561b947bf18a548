/*
 * Classifies a string as "Number", "Json" or "String", and main prints that label for four
 * samples. "123" gives Number, while the letter string, the JSON array and the XML snippet all
 * give String, because only a JSON object counts as Json.
 */
package com.jd.surdoc.services.http;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultText {
	public static void main(String[] args) {
		String string1 = "123";
		String string2 = "fdgsewe323";
		String string3 = "[{\"task\":\"324vfsdfg\"}]";
		String string4 = "<ww>3243</ww>";
		System.out.println("string1::" + getType(string1));
		System.out.println("string2::" + getType(string2));
		System.out.println("string3::" + getType(string3));
		System.out.println("string4::" + getType(string4));

	}

	public static String getType(String string) {
		if (isNumber(string)) {
			return "Number";
		} else if (isJson(string)) {
			return "Json";
		} else {
			return "String";
		}
	}

	public static boolean isNumber(String string) {
		return isInteger(string) || isDouble(string);
	}

	public static boolean isInteger(String string) {
		boolean result = false;
		try {
			Integer.parseInt(string);
			result = true;
		} catch (NumberFormatException e) {
			result = false;
		}
		return result;
	}

	/**
	 * A parseable value counts only if it contains a dot, so "3.5" passes but "1e5" does not. An
	 * int too large for Integer.parseInt, like 2147483648, fails both checks and is not a Number.
	 */
	public static boolean isDouble(String string) {
		boolean result = false;
		try {
			Double.parseDouble(string);
			if (string.contains(".")) {
				result = true;
			}
		} catch (NumberFormatException e) {
			result = false;
		}
		return result;
	}

	public static boolean isJson(String string) {
		boolean result = false;
		try {
			JSONObject json = new JSONObject(string);
			result = true;
		} catch (JSONException e) {
			result = false;
		}
		return result;
	}
}
