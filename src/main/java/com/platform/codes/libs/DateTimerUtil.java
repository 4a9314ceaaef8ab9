package com.platform.codes.libs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具；数据库中的时间格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateTimerUtil {
	public static final String DataBaseFormat = "yyyy-MM-dd HH:mm:ss";

	private static SimpleDateFormat dbFormat() {
		return new SimpleDateFormat(DataBaseFormat, Locale.CHINA);
	}

	/**
	 * 当前时间的数据库格式
	 */
	public static String GetFormatDateTime() {
		return GetDataBaseDateTime(new Date());
	}

	/**
	 * 当前时间戳（毫秒）
	 */
	public static long GetDateTimeStamp() {
		return System.currentTimeMillis();
	}

	/**
	 * 解析数据库格式的时间，失败返回 null
	 */
	public static Date GetDataBaseDataTime(String dateTime) {
		if (StringUtil.StringEmpty(dateTime))
			return null;
		try {
			return dbFormat().parse(dateTime);
		} catch (ParseException e) {
			Logs.PrintException(e);
			return null;
		}
	}

	public static String GetDataBaseDateTime(Date date) {
		return date == null ? "" : dbFormat().format(date);
	}

	public static Date getUnixToDate(long ms) {
		return new Date(ms);
	}

	public static String getUnixToFormatDate(long ms) {
		return GetDataBaseDateTime(getUnixToDate(ms));
	}

	/**
	 * 相对时间：刚刚、N分钟前、N小时前、昨天、N天前，更早的显示日期
	 */
	public static String FormatTimeDial(Date then, Date now) {
		if (then == null || now == null)
			return "";
		long seconds = (now.getTime() - then.getTime()) / 1000;
		if (seconds < 60)
			return "刚刚";
		if (seconds < 3600)
			return (seconds / 60) + "分钟前";
		if (seconds < 86400)
			return (seconds / 3600) + "小时前";
		long days = seconds / 86400;
		if (days == 1)
			return "昨天";
		if (days < 30)
			return days + "天前";
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(then);
	}
}
