package com.flashline.util;

/**
 * String helpers of the larger program.
 */
public class StringUtils {
	/**
	 * @return true if the string is null or has no characters
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
