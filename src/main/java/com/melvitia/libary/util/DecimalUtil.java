package com.melvitia.libary.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money arithmetic on decimal strings (amounts are mostly in fen). A null or empty string counts as 0.
 * Sums, differences and products come back without trailing zeros ("8.5", "1250", "0"); the
 * scaled forms keep exactly {@code scale} decimals ("12.50"), rounded half up.
 */
public class DecimalUtil {

	private static BigDecimal num(String s) {
		return s == null || s.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(s.trim());
	}

	private static String plain(BigDecimal d) {
		return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
	}

	public static String addString(String a, String b) {
		return plain(num(a).add(num(b)));
	}

	public static String add3(String a, String b, String c) {
		return plain(num(a).add(num(b)).add(num(c)));
	}

	public static String add4(String a, String b, String c, String d) {
		return plain(num(a).add(num(b)).add(num(c)).add(num(d)));
	}

	public static String addStringScaled(String a, String b, int scale) {
		return num(a).add(num(b)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	public static String subtractString(String a, String b) {
		return plain(num(a).subtract(num(b)));
	}

	public static String multiplyString(String a, String b) {
		return plain(num(a).multiply(num(b)));
	}

	/** a / b with {@code scale} decimals, e.g. ("1250", "100", 2) gives "12.50". */
	public static String divideStringScaled(String a, String b, int scale) {
		return num(a).divide(num(b), scale, RoundingMode.HALF_UP).toPlainString();
	}

	/** a / b with 2 decimals; "0.00" when b is 0. */
	public static String divideStringSafe(String a, String b) {
		BigDecimal divisor = num(b);
		if (divisor.signum() == 0) {
			return "0.00";
		}
		return num(a).divide(divisor, 2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * value / divisor rounded to {@code scale} decimals; as a price label ({@code label} true) it
	 * is "¥" and the amount without trailing zeros ("¥5", "¥5.5", "¥0"), else the scaled number.
	 */
	public static String formatCurrency(String value, String divisor, int scale, boolean label) {
		BigDecimal d = num(value).divide(num(divisor), scale, RoundingMode.HALF_UP);
		return label ? "¥" + plain(d) : d.toPlainString();
	}

	/** a >= b */
	public static boolean isGreaterOrEqual(String a, String b) {
		return num(a).compareTo(num(b)) >= 0;
	}
}
