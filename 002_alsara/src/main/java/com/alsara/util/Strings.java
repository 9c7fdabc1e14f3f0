package com.alsara.util;

public class Strings {

	/**
	 * 判断字符串是否为 null 或空串
	 */
	public static boolean nullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
