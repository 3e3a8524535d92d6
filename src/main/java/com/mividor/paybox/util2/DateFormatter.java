/*
 * Checks a resident ID number step by step: length 15 or 18, digits only (an 18-digit number may
 * end in X), a province code from a fixed list, a real past birth date from 1900 on, and for 18
 * digits the weighted check character. It returns "ok" or the message of the first check that
 * fails. A birth date that is not a calendar date throws ParseException instead.
 */
package com.mividor.paybox.util2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号码校验：长度与格式、地区编码、出生日期、18 位号码的校验码。
 */
public class DateFormatter {

	private static final String OK = "ok";

	/** 18 位号码前 17 位的加权因子 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/** 加权和模 11 对应的校验码 */
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/** 省级地区编码（号码前两位） */
	private static final String PROVINCE_CODES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

	/**
	 * 校验身份证号码。
	 *
	 * @return 号码有效时返回 "ok"，否则返回错误说明
	 * @throws ParseException 出生日期部分不是有效日期
	 */
	public static String format(String idNumber) throws ParseException {
		if (idNumber == null) {
			return "身份证号码不能为空";
		}
		// Upper-casing lets a final lowercase x pass the pattern and the check-code comparison.
		String id = idNumber.trim().toUpperCase(Locale.US);
		if (id.length() != 15 && id.length() != 18) {
			return "身份证号码长度应为15位或18位";
		}
		if (id.length() == 15 ? !id.matches("\\d{15}") : !id.matches("\\d{17}[0-9X]")) {
			return "身份证号码格式错误";
		}
		// Commas around both the list and the key make only whole two-digit codes match, so "11"
		// matches only ",11,".
		if (PROVINCE_CODES.indexOf("," + id.substring(0, 2) + ",") < 0) {
			return "身份证地区编码错误";
		}

		// A 15-digit number stores the birth date as yyMMdd at positions 6–11 and is read as 19yy;
		// an 18-digit number stores yyyyMMdd at positions 6–13.
		String birthday = id.length() == 15 ? "19" + id.substring(6, 12) : id.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Strict parsing makes dates like month 13 or February 30 throw ParseException instead of
		// rolling over.
		format.setLenient(false);
		Date birth = format.parse(birthday);
		if (birth.after(new Date()) || Integer.parseInt(birthday.substring(0, 4)) < 1900) {
			return "身份证出生日期无效";
		}

		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			}
			// The sum mod 11 indexes CHECK_CODES: a sum of 12 gives index 1, so the 18th character
			// must be '0'; subtracting '0' is valid because the pattern already made the first 17
			// characters digits.
			if (CHECK_CODES[sum % 11] != id.charAt(17)) {
				return "身份证校验码错误";
			}
		}
		return OK;
	}
}
