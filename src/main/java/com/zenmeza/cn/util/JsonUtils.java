/*
 * Wraps one shared Gson instance for converting objects to JSON and back. The Type overload of
 * fromJson handles generic targets such as lists, and both fromJson forms let JsonSyntaxException
 * reach the caller.
 */
package com.zenmeza.cn.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * Json字符串与Java对象的转换--Gson简单封装类
 */

public class JsonUtils {
	private static Gson gson = new Gson();

	/**
	 * 把Java对象转换成json字符串
	 * 
	 * @param object
	 *            Java对象，可以是对象，数组，列表等
	 * @return json字符串
	 */
	public static String toJson(Object object) {
		return gson.toJson(object);
	}
	
    public static <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) throws JsonSyntaxException {
        return gson.fromJson(json, typeOfT);
    }
}
