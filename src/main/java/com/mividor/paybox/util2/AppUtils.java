/*
 * Static helpers for an Android app. Date methods turn strings into Dates with a new
 * SimpleDateFormat each call, shift them with Calendar and format them back. Size methods scale by
 * display density and round. Text helpers mask names and ID numbers and limit an EditText to
 * amounts, and image helpers download bytes with HttpURLConnection and blur a Bitmap with repeated
 * box passes. The only shared state is the application Context saved by init; dpToPx(int) falls
 * back to system resources while it is null. Methods that parse a date throw
 * IllegalArgumentException for text the pattern cannot parse.
 */
package com.mividor.paybox.util2;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.torrenia.ddp.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 应用工具类：日期计算（日期格式 yyyy-MM-dd，时间格式 yyyy-MM-dd HH:mm:ss）、尺寸换算、
 * 信息脱敏、输入限制、图片下载与模糊处理。
 */
public class AppUtils {

	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String[] WEEKDAY_NAMES = { "星期天", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	/**
	 * Set only by init and read only by dpToPx(int); null until init runs.
	 */
	private static Context appContext;

	/**
	 * 应用启动时调用，保存应用 Context 供尺寸换算使用
	 */
	public static void init(Application application) {
		appContext = application.getApplicationContext();
	}

	/* ---------------- 日期 ---------------- */

	/** 今天，yyyy-MM-dd */
	public static String getCurrentDate() {
		// SimpleDateFormat holds mutable parsing state, so building one per call lets these
		// methods run on any thread.
		return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(new Date());
	}

	/** 当前时间，yyyy-MM-dd HH:mm:ss */
	public static String getCurrentDateTime() {
		return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).format(new Date());
	}

	/** 后一天 */
	public static String getNextDay(String date) {
		return addDays(date, DATE_PATTERN, 1);
	}

	/** 前一天 */
	public static String getPrevDay(String date) {
		return addDays(date, DATE_PATTERN, -1);
	}

	/** 两天后 */
	public static String getDayAfterTwo(String date) {
		return addDays(date, DATE_PATTERN, 2);
	}

	/** 十天后 */
	public static String getDayAfterTen(String date) {
		return addDays(date, DATE_PATTERN, 10);
	}

	/** 五天前的同一时刻，参数和结果都是 yyyy-MM-dd HH:mm:ss */
	public static String getFiveDaysBefore(String dateTime) {
		return addDays(dateTime, DATE_TIME_PATTERN, -5);
	}

	/** 上个月的同一天（没有这一天时取上个月最后一天） */
	public static String getPrevMonth(String date) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA);
		Calendar cal = Calendar.getInstance();
		cal.setTime(parse(format, date));
		// Calendar clamps the day to the shorter month, so "2016-03-31" gives "2016-02-29".
		cal.add(Calendar.MONTH, -1);
		return format.format(cal.getTime());
	}

	/**
	 * 从 startDate 到 endDate（都包含）的每一天；endDate 早于 startDate 时为空
	 */
	public static List<String> getDatesBetween(String startDate, String endDate) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA);
		List<String> dates = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(parse(format, startDate));
		Date end = parse(format, endDate);
		// Both ends are inclusive because the loop stops only once cal is after end: "2016-05-30"
		// to "2016-06-01" gives three dates, and equal dates give one.
		while (!cal.getTime().after(end)) {
			dates.add(format.format(cal.getTime()));
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return dates;
	}

	/**
	 * 日期是星期几："星期一" … "星期六"，星期日为 "星期天"
	 */
	public static String getWeekdayName(String date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(parse(new SimpleDateFormat(DATE_PATTERN, Locale.CHINA), date));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
		// WEEKDAY_NAMES, which starts at Sunday.
		return WEEKDAY_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 第一个空格前的部分，如 "2016-05-01 12:00:00" 得到 "2016-05-01"；null 得到 ""
	 */
	public static String getFirstWord(String text) {
		if (text == null) {
			return "";
		}
		// Trimming first means leading spaces cannot make the result empty; text without a space
		// comes back whole, trimmed.
		String trimmed = text.trim();
		int p = trimmed.indexOf(' ');
		return p < 0 ? trimmed : trimmed.substring(0, p);
	}

	private static String addDays(String date, String pattern, int days) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		Calendar cal = Calendar.getInstance();
		cal.setTime(parse(format, date));
		// Adding to DAY_OF_MONTH carries into month and year, so "2016-12-31" plus 1 is
		// "2017-01-01"; with the time pattern the time of day is kept.
		cal.add(Calendar.DAY_OF_MONTH, days);
		return format.format(cal.getTime());
	}

	private static Date parse(SimpleDateFormat format, String date) {
		try {
			return format.parse(date);
		} catch (ParseException e) {
			// Turns the checked exception into an unchecked one carrying the bad text, so callers
			// need no try block.
			throw new IllegalArgumentException("日期格式错误: " + date, e);
		}
	}

	/* ---------------- 尺寸 ---------------- */

	public static int dpToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values: 3 dp at
		// density 1.5 is 4.5 + 0.5, giving 5.
		return (int) (dp * density + 0.5f);
	}

	/** 用 init 保存的应用 Context 换算；未初始化时用系统显示参数 */
	public static int dpToPx(int dp) {
		Resources res = appContext != null ? appContext.getResources() : Resources.getSystem();
		return (int) (dp * res.getDisplayMetrics().density + 0.5f);
	}

	public static int pxToSp(Context context, int px) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// Same rounding in reverse: 31 px at scaledDensity 2.0 is 15.5 + 0.5, giving 16 sp.
		return (int) (px / scaledDensity + 0.5f);
	}

	/* ---------------- 界面 ---------------- */

	/**
	 * 按钮背景：可点击时为蓝色，不可点击时为灰色
	 */
	public static int getBackgroundResId(boolean enabled) {
		return enabled ? R.drawable.shape_blue_bg : R.drawable.shape_gray_bg;
	}

	/**
	 * 金额输入限制：只能输入数字和一个小数点，小数点后最多两位
	 */
	public static void limitDecimalInput(EditText editText) {
		editText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				// Builds the text as it would be after this edit: the kept part before the
				// replaced range, the new characters, and the kept part after.
				String result = dest.subSequence(0, dstart).toString()
						+ source.subSequence(start, end)
						+ dest.subSequence(dend, dest.length());
				// Accepts digits with at most one dot and up to two digits after it, including "",
				// "." and "12."; "12.345" or "1.2.3" fail.
				if (result.matches("\\d*(\\.\\d{0,2})?")) {
					return null;
				}
				// Returning the slice being replaced keeps the field unchanged, which cancels
				// insertions and deletions alike.
				return dest.subSequence(dstart, dend);
			}
		} });
	}

	/* ---------------- 脱敏 ---------------- */

	/**
	 * 姓名脱敏：保留第一个字，其余换成 *，如 "张三丰" 得到 "张**"；null 得到 ""
	 */
	public static String maskName(String name) {
		if (name == null || name.length() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder(name.substring(0, 1));
		for (int i = 1; i < name.length(); i++) {
			sb.append('*');
		}
		return sb.toString();
	}

	/**
	 * 证件号脱敏：保留前 4 位和后 4 位，中间换成 *；不足 9 位时原样返回；null 得到 ""
	 */
	public static String maskIdNumber(String idNo) {
		if (idNo == null) {
			return "";
		}
		// With 8 characters or fewer, keeping 4 at each end would hide nothing, so the text is
		// returned as is.
		if (idNo.length() <= 8) {
			return idNo;
		}
		StringBuilder sb = new StringBuilder(idNo.substring(0, 4));
		// The stars fill everything between the first 4 and last 4 characters: an 18-character
		// number gives 4 + 10 stars + 4.
		for (int i = 4; i < idNo.length() - 4; i++) {
			sb.append('*');
		}
		sb.append(idNo.substring(idNo.length() - 4));
		return sb.toString();
	}

	/* ---------------- 图片 ---------------- */

	/**
	 * 下载 url 的内容（须在后台线程调用）；失败时返回空数组
	 */
	public static byte[] downloadBytes(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A slow server hits these 15 s connect or 30 s read limits and ends in the catch with
			// an empty array.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.info("download failed: " + url + " " + e);
			// An empty array rather than null, so callers test the length.
			return new byte[0];
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 模糊处理（盒式模糊，水平、垂直各两遍），返回新图片；bitmap 为 null 时返回 null
	 */
	public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return null;
		}
		// Blur radius in pixels, at least 1: 4 dp at density 2 gives 8.
		int radius = Math.max(1, dpToPx(context, 4));
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// Each pass blurs rows from pixels into tmp and then columns from tmp back into pixels, so
		// pixels holds the result after the loop.
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pixels, tmp, w, h, radius, true);
			boxBlur(tmp, pixels, w, h, radius, false);
		}
		// The result is always ARGB_8888 and a new bitmap; the source bitmap is only read.
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * For each pixel, averages every channel over up to 2r+1 neighbours along one row (horizontal)
	 * or one column; windows are cut at the edges and count keeps the divisor right, so with r = 1
	 * the pixel at i = 0 averages pixels 0 and 1.
	 */
	private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, count = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int p = horizontal ? src[line * w + k] : src[k * w + line];
					// The unsigned shift keeps alpha from sign-extending; each average is shifted
					// back into its byte when dst is written.
					a += (p >>> 24) & 0xff;
					red += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					count++;
				}
				int idx = horizontal ? line * w + i : i * w + line;
				dst[idx] = ((a / count) << 24) | ((red / count) << 16) | ((g / count) << 8) | (b / count);
			}
		}
	}
}
