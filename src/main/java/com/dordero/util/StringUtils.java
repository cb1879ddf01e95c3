package com.dordero.util;

import java.util.regex.Pattern;

public class StringUtils {

	/** mainland mobile number: 11 digits, 1[3-9]xxxxxxxxx */
	private final static Pattern phone = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * The domain needs at least one dot, and the part before @ allows letters, digits and _ . + -.
	 */
	private final static Pattern emailer = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isPhone(String str) {
		if (str == null)
			return false;
		return phone.matcher(str).matches();
	}

	public static boolean isEmail(String str) {
		if (str == null)
			return false;
		return emailer.matcher(str).matches();
	}

	/**
	 * Integer value of obj's text, 0 when obj is null or not a number.
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		try {
			// The text is trimmed, so " 42 " gives 42. A number outside the int range also throws
			// NumberFormatException and gives 0.
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
