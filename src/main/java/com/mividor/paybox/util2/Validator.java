/*
 * Static checks for form input, each returning a boolean from regular expressions, string equality
 * or isEmpty. Many take an Activity only to show a toast when the check fails: some toast on every
 * failure, some only when their boolean argument is true, and several never toast and ignore the
 * Activity and extra arguments. isEmpty treats null and whitespace-only text as empty and
 * underlies the emptiness checks. maskCardNumber and maskString return display copies with
 * characters replaced by '*'.
 */
package com.mividor.paybox.util2;

import android.app.Activity;
import android.text.TextUtils;

import com.torrenia.ddp.R;
import com.mividor.paybox.bean.ToastUtils;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

	/**
	 * psdOne must not be null; a mismatch shows the pwd_same toast.
	 */
	public static boolean isPasswordSame(final Activity context, String psdOne, String psdtwo) {
		boolean flag = false;
		if (psdOne.equals(psdtwo)) {
			flag = true;
		}
		if (!flag) {
			String hintInput = context.getResources().getString(R.string.pwd_same);
			ToastUtils.showToast(context, hintInput);
		}
		return flag;
	}
	
	/**
	 * Checks run in order and the first failure shows its own toast and returns false: empty,
	 * length outside 6 to 16, any character other than an ASCII letter or digit, all digits, all
	 * letters. For example "abc12" fails on length and "abcdef" fails on being all letters.
	 */
	public static boolean isPasswordStrong(final Activity context, String srt, boolean b) {
		if (TextUtils.isEmpty(srt)) {
			ToastUtils.showToast(context, "密码不能为空");
		} else {
			if (srt.length() <= 16 && srt.length() >= 6) {
				Pattern CHECK_INSTRUCTIONS = Pattern.compile("[^A-Za-z0-9]");
				Matcher matcher = CHECK_INSTRUCTIONS.matcher(srt);
				if (matcher.find()) {
					ToastUtils.showToast(context, "包含特殊字符,不符合要求");
				} else {
					if (srt.matches("[0-9]*")) {
						ToastUtils.showToast(context, "全为数字，不符合要求，必须包含字母和数字");
					} else if (srt.matches("[a-zA-Z]*")) {
						ToastUtils.showToast(context, "全为字母，不符合要求，必须包含字母和数字");
					} else {
						// Reaching here means the text has only letters and digits, with at least
						// one of each.
						return true;
					}
				}
			} else {
				ToastUtils.showToast(context, "请输入6-16字符：必须包含字母和数字");
			}
		}
		return false;
	}
	
	
	public static boolean isAgreementRead(final Activity context,  boolean b) {
		if (!b) {
			ToastUtils.showToast(context, context.getResources().getString(R.string.read_ok));
		}
		return b;
	}
	
	public static boolean isNotEmptyValue(final Activity context, String value) {
		return !isEmpty(value);
	}
	
	/**
	 * True only for 11 digits starting with 1 followed by 3, 4, 5, 7 or 8; null or blank input
	 * gives false without a toast.
	 */
	public static boolean isMobileValid(final Activity context, String mobileNumber) {
		boolean flag = false;
		if (!isEmpty(mobileNumber)) {
			Pattern CHECK_INSTRUCTIONS = Pattern.compile("^(1[34578])\\d{9}$");
			Matcher matcher = CHECK_INSTRUCTIONS.matcher(mobileNumber);
			flag = matcher.matches();
		}
		return flag;
	}
	
	public static boolean isFilled(final Activity context, String value) {
		return isNotEmptyField(context ,value) ;
	}
	
	public static boolean validateBankCardPassword(final Activity context,
			String beforePwd, String afterPwd) {
		boolean flag = false;
		// This check only shows a toast; the returned value comes from the equality test below.
		if(isEmpty(beforePwd) || isEmpty(afterPwd)){
			String hintInput = context.getResources().getString(R.string.bc_card_pwd);
			ToastUtils.showToast(context, hintInput);
		}
		flag = beforePwd.equals(afterPwd);
		if (!flag) {
			String hint = context.getResources().getString(
					R.string.bank_card_same);
			ToastUtils.showToast(context, hint);
		}
		return flag;
	}
	
	public static boolean isPhoneSame(final Activity context,
			String originalPhoneNum, String getCertificationPhoneNum) {
		boolean flag = false;
		flag = originalPhoneNum.equals(getCertificationPhoneNum);
		if (!flag) {
			String hintInput = context.getResources().getString(
					R.string.is_same_phone);
			ToastUtils.showToast(context, hintInput);
		}
		return flag;
	}

	/**
	 * Accepts a non-empty string made only of digits and '*'; it toasts only when b is true, and
	 * cardtxt must not be null.
	 */
	public static boolean isMaskedCardNumber(final Activity context,
			String cardtxt, boolean b) {
		boolean flag = false;
		Pattern pattern1 = Pattern.compile("^[0-9*]+$");
		Matcher matcher = pattern1.matcher(cardtxt);
		flag = matcher.matches();
		if (!flag && b) {
			String hintInput = context.getResources().getString(
					R.string.please_credit_card);
			ToastUtils.showToast(context, hintInput);
		}
		return flag;
	}
	
	public static boolean isPasswordValid(final Activity context,
			String password, boolean isWithToast) {
		return isPasswordFormatValid(context, password, isWithToast);
	}
	
	public static boolean isPasswordFormatValid(final Activity context,
			String password, boolean isWithToast) {
		boolean flag = false;
		// All three must hold: the whole text is 6 to 16 ASCII letters or digits, it has a digit
		// and it has a letter. "abc123" passes, while "abcdef" fails the digit check.
		Pattern pattern = Pattern.compile("[a-zA-Z0-9]{6,16}");
		Matcher matcher = pattern.matcher(password);
		Pattern pattern1 = Pattern.compile(".*\\d.*");
		Matcher matcher1 = pattern1.matcher(password);
		Pattern pattern2 = Pattern.compile(".*[a-zA-Z].*");
		Matcher matcher2 = pattern2.matcher(password);

		boolean flag1 = matcher.matches();
		boolean flag2 = matcher2.matches();
		boolean flag3 = matcher1.matches();

		if (flag2 && flag3 && flag1) {
			flag = true;
		}

		if (!flag && isWithToast) {
			String hintInput = context.getResources().getString(
					R.string.correct_pwd);
			ToastUtils.showToast(context, hintInput);
		}
		return flag;
	}

	
	
	/**
	 * Allows 6 to 20 letters or digits with no need to mix them, so "123456" passes here.
	 */
	public static boolean isAlnumPassword(String password) {
		if (password.matches("^[0-9A-Za-z]{6,20}$")) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public static boolean isIdNoValid(String id) {
		// matches() must cover the whole input on either side of the alternation, so this accepts
		// 15 digits, or 17 digits followed by a digit, X or x.
		return Pattern.matches("^\\d{15}|\\d{17}[0-9Xx]$", id);
	}
	
	public static boolean isCardNumberValid(final Activity context,
			String cardtxt) {
		boolean flag = false;
		// 12 to 20 ASCII digits; isBankCardNumber uses the same pattern without a toast.
		Pattern pattern = Pattern.compile("^\\d{12,20}$");
		Matcher matcher = pattern.matcher(cardtxt);
		flag = matcher.matches();
		if (!flag) {
			String hintInput = context.getResources().getString(
					R.string.please_credit_card);
			ToastUtils.showToast(context, hintInput);
		}
		return flag;
	}
	
	public static boolean isChinese(final Activity context, String value,
			boolean b) {
		boolean flag = false;
		// One or more characters from U+4E00 to U+9FA5 spanning the whole value; value must not be
		// null.
		Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5]+");
		Matcher matcher = pattern.matcher(value);
		flag = matcher.matches();
		return flag;
	}
	
	public static boolean isNotEmptyField(final Activity context, String name) {
		boolean flag = false;
		flag = !isEmpty(name);
		return flag;
	}
	
	public static boolean isFilledChecked(final Activity context, String str1,
			boolean b) {
		return isNotEmptyField(context ,str1) ;
	}


	public static boolean isEmailValid(final Activity context, String str) {
		if (!isEmpty(str)) {
			Pattern pattern = Pattern.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
			Matcher matcher = pattern.matcher(str);
			return matcher.matches();
		}
		return false;
	}

	public static boolean isEmail(String str) {
		if (!isEmpty(str)) {
			Pattern pattern = Pattern.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
			Matcher matcher = pattern.matcher(str);
			return matcher.matches();
		}
		return false;
	}

	
	/**
	 * Null, empty and whitespace-only strings all count as empty.
	 */
	public static boolean isEmpty(String str) {
		if (str == null || str.trim().length() <= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public static boolean isSixDigitCode(final Activity context, String value, boolean b) {
		boolean flag = false;
		// Exactly six ASCII digits; the Activity and flag are not used, and value must not be
		// null.
		Pattern pattern = Pattern.compile("^[0-9]{6}$");
		Matcher matcher = pattern.matcher(value);
		flag = matcher.matches();
		return flag;
	}

	public static boolean isSixDigitNumber(final Activity context, String value, int first, int second) {
		boolean flag = false;
		Pattern pattern = Pattern.compile("^[0-9]{6}$");
		Matcher matcher = pattern.matcher(value);
		flag = matcher.matches();
		return flag;
	}
	
	
	public static boolean isIdNumberValid(final Activity context, String idNumber) {
		boolean flag = false;
		if(!isEmpty(idNumber)){
			try {
				// True only when DateFormatter.format returns "ok"; a ParseException is printed
				// and yields false, as does blank input.
				String str  = DateFormatter.format(idNumber);
				if(str.equals("ok")){
					flag = true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	
	public static boolean isAmountValid(final Activity context, String money) {
		boolean flag = false;
		if(money == null){
			flag = false;
		} else {
			// Accepts "0", a whole number without a leading zero, or either of those with a dot
			// and one or two decimals. "0.05" and "12.5" pass, while "012", "1." and "1.234" fail;
			// null fails too and, like any failure, shows the correct_money toast.
			Pattern pattern = Pattern.compile("^([1-9]\\d*|[0])\\.\\d{1,2}$|^[1-9]\\d*$|^0$");
			Matcher matcher = pattern.matcher(money);
			flag = matcher.matches();
		}
		if (!flag) {
			String hintInput = context.getResources().getString(R.string.correct_money);
			ToastUtils.showToast(context, hintInput);
		}
		return flag;
	}
	
	
	/**
	 * Same rule as isAmountValid, without a toast.
	 */
	public static boolean isAmount(String money) {
		if(money == null){
			return false;
		}
		Pattern pattern = Pattern.compile("^([1-9]\\d*|[0])\\.\\d{1,2}$|^[1-9]\\d*$|^0$");
		Matcher matcher = pattern.matcher(money);
		return matcher.matches();
	}
	
	
	public static boolean isFourDigitCode(final Activity context, String code, boolean b) {
		boolean flag = false;
		// Exactly four ASCII digits; no toast is shown.
		Pattern pattern = Pattern.compile("^[0-9]{4}$");
		Matcher matcher = pattern.matcher(code);
		flag = matcher.matches();
		return flag;
	}
	
	public static boolean isMobileNumber(String mobileNumber) {
		boolean flag = false;
		if (!isEmpty(mobileNumber)) {
			Pattern CHECK_INSTRUCTIONS = Pattern.compile("^(1[34578])\\d{9}$");
			Matcher matcher = CHECK_INSTRUCTIONS.matcher(mobileNumber);
			flag = matcher.matches();
		}
		return flag;
	}
	
	/**
	 * Text longer than 10 characters becomes its first 4 characters, six '*' and its last 4,
	 * always 14 characters: "1234567890123456" becomes "1234******3456". Shorter, null or blank
	 * values come back unchanged.
	 */
	public static String maskCardNumber(String value){
	 	if(value != null){
			if(!isEmpty(value)){
				if(value.length()>10){
					StringBuilder sb = new StringBuilder();
					String qian = value.substring(0,4);
					sb.append(qian);
					sb.append("******");
					String hou = value.substring(value.length()-4,value.length());
					sb.append(hou);
					return sb.toString();
				}
			}
		}
		return value;
	}
	
	/**
	 * start is 1-based and positions start to start+length-1 become '*', with positions past the
	 * end ignored: ("abcdef", 2, 3) gives "a***ef". Null or blank values are returned unchanged.
	 */
	public static String maskString(String value,int start,int length){
	 	char[] chars;
	 	if(value != null){
			if(!isEmpty(value)){
				int a = start -1;
				int b = a + length;
				chars = value.toCharArray();
				int i = 0;
				StringBuilder sb = new StringBuilder();
				for (; i < chars.length; i++) {
					if((i>=a ) && (i<b)){
						sb.append("*");
						start--;
					}else{
						sb.append(chars[i]);
					}
				}
				value = sb.toString();
			}
		}
		return value;
	}
	
	public static boolean isBankCardNumber(final Activity context, String value) {
		boolean flag = false;
		Pattern CHECK_INSTRUCTIONS = Pattern.compile("^\\d{12,20}$");
		flag = CHECK_INSTRUCTIONS.matcher(value).matches();
		return flag;
	}
	
	/**
	 * Ignores context and hintId and only tests for non-empty text.
	 */
	public static boolean isFilled(Activity context, String value, int hintId) {
		return !isEmpty(value);
	}
	
}
