/*
 * Static helpers for lenient parsing of numbers, booleans and "yyyy-MM-dd HH:mm:ss" timestamps,
 * for blank and email checks, for byte-pattern search and for Chinese relative-time labels. The
 * parse helpers swallow failures and return a default (0, false or null). formatRelativeTime and
 * isToday build on parseDateTime and compare day strings made by the shared static formatters.
 */
package com.mividor.paybox.util2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class CommonUtil {
	
	private static final Pattern EMAIL_PATTERN = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Converts through toString, so Integer 5 or "5" give 5, while null, "5.0" or "abc" give 0.
     */
    public static int toInt(Object input) {
        if (input != null) {
            return parseIntOrDefault(input.toString(), 0);
        }
        return 0;
    }
	
	/**
	 * Any exception from parseInt, including overflow such as "3000000000", yields defaultValue.
	 */
	public static int parseIntOrDefault(String intStr, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(intStr);
        } catch (Exception ignore) {
        }
        return result;
    }
	
	/**
     * 字符串转成时间
     *
     * @param sTime
     *            - 字符串时间
     * @return java.util.Date - 转换好的时间
     */
    public static Date parseDateTime(String sTime) {
        // Stays null when the text does not parse. DateFormat.parse(String) only needs a leading
        // part of the text to match the pattern.
        Date date = null;
        try {
            date = DATE_TIME_FORMAT.parse(sTime);
        } catch (ParseException e) {
            // nothing to do
        }
        return date;
    }
    
    /**
     * 相对时间显示
     * @param sTime
     * @return
     */
    public static String formatRelativeTime(String sTime) {
        // Unparseable input gives "Unknown".
        String sRTime = "";
        Date date = CommonUtil.parseDateTime(sTime);
        if (date == null) {
            sRTime = "Unknown";
        } else {
            Calendar cal = Calendar.getInstance();
            String sDate = DATE_FORMAT.format(cal.getTime());
            String sSubDate = DATE_FORMAT.format(date);
            // 处理当天时间
            if (sDate.equals(sSubDate)) {
                // Counts whole hours, truncated. For example 90 minutes gives 1, and 59 minutes
                // gives 0 and falls through to the minute label.
                int intval = (int) ((cal.getTimeInMillis() - date.getTime()) / (3600 * 1000));
                if (intval == 0) {
                    long imt = (cal.getTimeInMillis() - date.getTime()) / (60 * 1000);
                    // The Math.max clamp makes a time 20 seconds ago, or a later time on the same
                    // day, read as 1 minute.
                    sRTime = Math.max(imt, 1L) + "分钟前";
                } else {
                    sRTime = intval + "小时前";
                }
            } else {
                // 处理前几天时间
                int intval = (int) ((cal.getTimeInMillis() + cal.getTimeZone().getOffset(cal.getTimeInMillis())) / (24 * 3600 * 1000)
                        - (date.getTime() + cal.getTimeZone().getOffset(date.getTime())) / (24 * 3600 * 1000));
                // intval is the difference between local day numbers: each instant is shifted by
                // its zone offset before dividing by 86,400,000 ms. So 23:50 yesterday against
                // 00:10 today counts as 1 day, although only 20 minutes passed.
                if (intval == 0) {
                    intval = (int) ((cal.getTimeInMillis() - date.getTime()) / (3600 * 1000));
                    if (intval == 0) {
                        long imt = (cal.getTimeInMillis() - date.getTime()) / (60 * 1000);
                        sRTime = Math.max(imt, 1L) + "分钟前";
                    } else {
                        sRTime = intval + "小时前";
                    }
                } else if (intval == 1) {
                    sRTime = "昨天";
                } else if (intval == 2) {
                    sRTime = "前天";
                } else if ((intval > 2) && (intval <= 10)) {
                    // Covers 3 to 10 days, for example "5天前".
                    sRTime = intval + "天前";
                } else if (intval > 10) {
                    // Older than 10 days, the plain date is shown.
                    sRTime = DATE_FORMAT.format(date);
                }
            }
        }
        // A time on a later day gives a negative intval, which matches no branch, so the result
        // stays "".
        return sRTime;
    }

    
    /**
     * 判断字符串是否为null或全为空格
     * 
     * @param content
     * @return boolean
     */
    public static boolean isEmpty(String content) {
    	// trim() removes every char up to ' ', so strings of control characters also count as
    	// empty.
    	if (content == null || content.trim().length() <= 0)
    		return true;
    	else
    		return false;
    }
  
    /**
     * 判断时间是否是当天
     *
     * @param sTime - 时间
     * @return boolean - 当天返回true 否则返回false
     */
    public static boolean isToday(String sTime) {
        Date time = parseDateTime(sTime);
        Date today = new Date();
        if (time != null) {
            String nowDate = DATE_FORMAT.format(today);
            String timeDate = DATE_FORMAT.format(time);
            if (nowDate.equals(timeDate)) {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * 判断字符串是否为null或空字符
	 * 
	 * @param str
	 * @return boolean
	 */
	public static boolean isBlank(String str) {
		// Unlike isEmpty, only space, tab, CR and LF count as blank. "\f", for example, makes this
		// return false, while isEmpty returns true for it.
		int strLen;
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}
		char assic = 00;
		for (int i = 0; i < strLen; i++) {
			assic = str.charAt(i);
			switch (assic) {
			case ' ':
				break;
			case '\t':
				break;
			case '\r':
				break;
			case '\n':
				break;
			default:
				return false;
			}
		}
		return true;
	}
	
	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	public static int indexOfBytesInRange(byte[] data, int offset, int length, byte[] pattern) {
		if (data == null || pattern == null || pattern.length == 0 || offset < 0 || length <= 0) {
			return -1;
		}
		// Long arithmetic stops offset + length from overflowing int. The window is clipped to the
		// array: 10 bytes with offset 8 and length 5 gives end 10.
		int end = (int) Math.min((long) data.length, (long) offset + length);
		// A match must lie wholly inside [offset, end). With end 10 and a 3-byte pattern, the last
		// start tried is 7. An offset past the data runs no iterations.
		for (int i = offset; i + pattern.length <= end; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				// The first match is returned as an index into the whole array, not relative to
				// offset.
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 判断是否为一个合法的电子邮箱地址
	 * 
	 * @param email
	 * @return boolean
	 */
	public static boolean isEmail(String email) {
		if (null == email || "".equals(email.trim()))
			return false;
		// The untrimmed string is matched, so leading or trailing spaces make it fail.
		return EMAIL_PATTERN.matcher(email).matches();
	}
	
	
	/**
	 * 字符串转成long
	 * 
	 * @param str
	 * @return
	 */
	public static long toLong(String str) {
		long result = 0L;
		try {
			// Null, non-numeric or overflowing input yields 0.
			result = Long.parseLong(str);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 字符串转成布尔
	 * 
	 * @param str
	 * @return
	 */
	public static boolean toBoolean(String str) {
		boolean result = false;
		try {
			// parseBoolean returns true only for "true", ignoring case. Null gives false.
			result = Boolean.parseBoolean(str);
		} catch (Exception e) {
		}
		return result;
	}
}
