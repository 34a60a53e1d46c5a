/*
 * Static helpers with no shared state: null-tolerant string and number conversion, charset
 * re-encoding, JSON field lookup, and formatting of dates, times, media progress and file sizes,
 * plus reads of the system clock and device ID. Most of them map a null input to a neutral value
 * ("", 0, false or null) instead of failing, but isEmpty tests only for null, so an empty string
 * is not treated as empty.
 */
package com.fenvatra.mimimanga.tool;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonTools {

	/**
	 * Returns false when either side is null, even when both are null.
	 */
	public static final boolean equals(String str1, String str2) {
		if (str1 == null || str2 == null) {
			return false;
		}
		return str1.equals(str2);
	}

	public static final boolean isEmpty(Object param) {
		if (param == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Null becomes ""; any other object goes through String.valueOf.
	 */
	public static final String toString(Object obj) {
		if (obj == null) {
			return "";
		} else {
			return String.valueOf(obj);
		}
	}

	/**
	 * Null gives 0; any other value is printed with String.valueOf and parsed, so non-numeric text
	 * throws NumberFormatException.
	 */
	public static final int toInteger(Object obj) {
		if (obj == null) {
			return 0;
		} else {
			return Integer.parseInt(String.valueOf(obj));
		}
	}

	public static final int toInteger(String str) {
		if (isEmpty(str)) {
			return 0;
		} else {
			return Integer.parseInt(str);
		}
	}

	/**
	 * Besides null, the literal text "null" (after trimming) also maps to ""; all other input
	 * comes back trimmed.
	 */
	public static final String nullToEmpty(String str) {
		if (str == null || "null".equals(str.trim())) {
			return "";
		} else {
			return str.trim();
		}
	}

	/**
	 * Result lies in 0 to maxValue - 1; Random.nextInt throws if maxValue is not positive.
	 */
	public static int toRandom(int maxValue) {
		Random random = new Random();
		return random.nextInt(maxValue);
	}

	public static String createTimestamp() {
		Date date = new Date();
		// "kk" is the hour as 1 to 24, so just after midnight the hour reads 24, not 00.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddkkmmss");
		return df.format(date);
	}

	public static final String getStringFromJSON(JSONObject json, String key) {
		String result = null;
		try {
			// A missing key or a non-string value prints the stack trace and leaves the result
			// null.
			result = json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将字符串由编码oldCharset转换为newCharset , 是原oldCharset转String为newCharset
	 */
	public static final String changeCharset(String str, String oldCharset, String newCharset) {
		// Re-encodes by getting the bytes in oldCharset and decoding them as newCharset; the
		// result is null for null input or an unsupported charset. A null oldCharset uses the
		// platform default encoding.
		String newStr = null;
		try {
			if (str != null) {
				if (isEmpty(oldCharset)) {
					// 用默认编码转换
					byte[] bs = str.getBytes();
					newStr = new String(bs, newCharset);
				} else {
					byte[] bs = str.getBytes(oldCharset);
					newStr = new String(bs, newCharset);
				}
			}
		} catch (UnsupportedEncodingException e) {

		}
		return newStr;
	}

	/**
	 * 功能:把毫秒转成m:ss的格式 参数1：毫秒
	 */
	public static final String getFormatTime(long milliseconds) {
		// "m" is the minute within the hour and the GMT zone prevents a local offset, so 125000 ms
		// gives "2:05" and 3725000 ms also gives "2:05".
		SimpleDateFormat df = new SimpleDateFormat("m:ss");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));

		return df.format(milliseconds);
	}

	/**
	 * 功能:获得当前播放的百分比 参数1:当前位置 参数2:总的播放长度
	 */
	public static final int getProgressPercent(long currentDuration, long totalDuration) {
		// Both lengths are cut to whole seconds first: 30500 of 120000 ms gives 30/120 = 25. A
		// total under 1000 ms makes the divisor 0, so the result is 0 (NaN) or Integer.MAX_VALUE
		// (Infinity).
		Double percentage = 0.0;
		// 当前进度，秒
		long currentSeconds = (int) (currentDuration / 1000);
		// 总长度，秒
		long totalSeconds = (int) (totalDuration / 1000);

		// 计算百分比
		percentage = (double) currentSeconds / totalSeconds * 100;

		// return percent
		return percentage.intValue();
	}

	/**
	 * 功能:根据当时进度的百分比，算出毫秒 参数1:当前百分比 参数2:总的长度
	 */
	public static final int progressToTimer(long progress, long totalDuration) {
		// Works in whole seconds: progress 25 with a total of 120500 ms gives 120 s, then 25/100 *
		// 120 = 30 s, returned as 30000 ms.
		long currentDuration = (int) (totalDuration / 1000);
		currentDuration = (int) (progress / 100.0 * currentDuration) * 1000;

		return (int) currentDuration;
	}

	/**
	 * 功能:返回文件大小 参数:表示大小的数字
	 */
	public static final String getFileSizeForDisplay(int fileSize) {
		BigDecimal bigSize = new BigDecimal(fileSize);
		BigDecimal MBSize = new BigDecimal(1024 * 1024);

		// Bytes to megabytes with one decimal, half up: 1572864 gives "1.5".
		return bigSize.divide(MBSize, 1, BigDecimal.ROUND_HALF_UP).toString();
	}

	/**
	 * 功能:返回系统时间 格式是：yyyy /MM /dd HH:mm:ss
	 */
	public static final String getSysDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return df.format(new Date());
	}

	/**
	 * 功能:得到系统时间
	 */
	public static final long getSysTime() {
		return new Date().getTime();
	}

	/**
	 * 功能:得到两个时间相差天数
	 */
	public static final long getDaysCount(String lastDate) {
		long days = 0;

		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			Date temp = df.parse(lastDate);
			long cha = new Date().getTime() - temp.getTime();
			// Time is measured from the parsed moment to now and truncated to whole days, so 47
			// hours counts as 1. A string that does not match the format returns 0.
			days = cha / 1000 / 3600 / 24;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return days;
	}

	/**
	 * 功能:获得IMEI号
	 */
	public static final String getDeviceId(Context context) {
		// Reads the ID through TelephonyManager and returns it as given, which can be null.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();

		return deviceId;
	}

	/**
	 * 功能:格式化日期
	 */
	public static final String getFormatDate(String str) {
		// Puts a space after the first 10 characters, so "2013-05-0108:30" becomes "2013-05-01
		// 08:30"; the input needs at least 10 characters.
		return (isEmpty(str)) ? "" : (str.substring(0, 10) + " " + str.substring(10));
	}
	
	/**
	 * 获取当前系统日期，格式是：yyyyMMdd
	 */
	public static String getADSysDate() {
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		return df.format(date);
	}
}
