/*
 * Class tests for arrays, collections and numbers, and conversion of an array or collection into
 * JSON array text.
 */
package com.evratix.chuyouyun.utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Collection;

/**
 * 请求参数的类型判断与 JSON 转换
 */
public class JSONHelper {

	public static boolean isArray(Class<?> clazz) {
		return clazz.isArray();
	}

	public static boolean isCollection(Class<?> clazz) {
		return Collection.class.isAssignableFrom(clazz);
	}

	public static boolean isNumber(Class<?> clazz) {
		return Number.class.isAssignableFrom(clazz);
	}

	/**
	 * 数组或集合转为 JSON 数组文本
	 */
	public static String toJSON(Object value) {
		if (value instanceof Collection) {
			return new JSONArray((Collection<?>) value).toString();
		}
		// JSONArray(Object) throws for anything but an array, which yields "[]", e.g. toJSON("x")
		// gives "[]".
		try {
			return new JSONArray(value).toString();
		} catch (JSONException e) {
			return "[]";
		}
	}
}
