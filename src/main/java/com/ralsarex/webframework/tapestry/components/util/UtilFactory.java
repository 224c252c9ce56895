/*
 * Turns map data into URL query fragments and trims strings for display. The one-argument
 * getParameters passes a null column list to the two-argument form, which then walks every key of
 * the map.
 */
package com.ralsarex.webframework.tapestry.components.util;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.apache.tapestry.Tapestry;

/**
 * 组件工具类
 */
public class UtilFactory
{
	/**
	 * 数据的全部名称和值组成的url参数串,如"&A=1&B=2";值经过URL编码,空值不输出
	 * 
	 * @param data IData或Map,其它返回""
	 * @return 参数串
	 * @throws Exception
	 */
	public static String getParameters(Object data) throws Exception
	{
		return getParameters(data, null);
	}

	/**
	 * 数据中指定列的名称和值组成的url参数串,如"&A=1&B=2";值经过URL编码,空值不输出
	 * 
	 * @param source IData或Map,其它返回""
	 * @param columns 列名:逗号分隔的字符串、数组或集合;为空时取全部列
	 * @return 参数串
	 * @throws Exception
	 */
	public static String getParameters(Object source, Object columns) throws Exception
	{
		if (!(source instanceof Map))
			return "";
		Map data = (Map) source;
		// Columns may be a comma-separated string, null to take every map key, or anything
		// Tapestry can coerce to an iterator. Each name is trimmed below, so "A, B" still finds
		// key "B".
		Iterator names = columns instanceof String ? Arrays.asList(((String) columns).split(",")).iterator()
				: columns == null ? data.keySet().iterator() : Tapestry.coerceToIterator(columns);
		StringBuffer params = new StringBuffer();
		while (names.hasNext())
		{
			String name = String.valueOf(names.next()).trim();
			Object value = data.get(name);
			// Null or absent values add nothing: {A=1, B=null} yields "&A=1", and a non-Map source
			// or no matching values yields "".
			if (value == null)
				continue;
			params.append("&").append(URLEncoder.encode(name, "UTF-8")).append("=").append(
					URLEncoder.encode(value.toString(), "UTF-8"));
		}
		return params.toString();
	}

	/**
	 * 截取字符串的前cols个字符
	 * 
	 * @param value 字符串
	 * @param cols 字符个数,0时不截取
	 * @return 截取后的字符串
	 */
	public static String getPartStr(String value, int cols)
	{
		// A cols of zero or less means no limit. For example ("abcdef", 3) gives "abc", and ("ab",
		// 3) returns "ab" unchanged.
		if (value == null || cols <= 0 || value.length() <= cols)
			return value;
		return value.substring(0, cols);
	}
}
