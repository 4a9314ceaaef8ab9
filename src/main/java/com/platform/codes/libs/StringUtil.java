/*
 * Static string helpers: emptiness and digit checks, trimming of chosen characters, lenient
 * parsing that falls back to a default instead of throwing, splitting and joining with separators,
 * substring extraction around markers, line breaking by measured Paint width and full-width to
 * half-width conversion. Null or empty input is a case of its own in most helpers, answered with
 * null, "" or the default depending on the method. Several converters call checkStringIsAllNumber
 * before parsing, so its pattern decides which strings reach the parser.
 */
package com.platform.codes.libs;

import android.graphics.Paint;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串操作
 * 
 */
public class StringUtil {
	/**
	 * 判断字符串是否为null或者""
	 * 
	 * @param str
	 * @return
	 */
	public static boolean StringEmpty(String str) {
		try {
			// TextUtils.isEmpty is true for null and for length 0, so a string of spaces counts as
			// not empty.
			return TextUtils.isEmpty(str);
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * With hasFuHao an optional leading minus is allowed: "-12" passes and "+12" fails. Without it
	 * only the digits 0-9 pass, so "-12" fails. Null and "" are false in both modes.
	 */
	public static boolean checkStringIsAllNumber(String str, boolean hasFuHao) {
		if (str == null || "".equals(str)) {
			return false;
		}
		if (hasFuHao) {

			return str.matches("-?\\d+$");
		}
		return str.matches("\\d*");

	}

	/**
	 * Returns how many segments str needs: 70 characters each if any character lies in
	 * 0x4E00–0x9FA5, otherwise 160 each. For example, 100 characters containing Chinese give
	 * (100-1)/70+1 = 2, and 100 plain characters give 1. An empty string gives 1; str must not be
	 * null.
	 */
	public static int IsChina(String str) {
		if (str.length() > 0) {
			char[] ch = str.substring(str.length() - 1).toCharArray();
			if ((ch[0] >= 0x4E00) && (ch[0] <= 0x9FA5)) {// 只要有中文字符就判断为中文字符串
				if (str.length() > 70) {
					return (str.length() - 1) / 70 + 1;
				}
				return 1;
			} else {
				ch = str.toCharArray();
				for (int i = 0; i < ch.length; i++) {
					if ((ch[i] >= 0x4E00) && (ch[i] <= 0x9FA5)) {
						if (str.length() > 70) {
							return (str.length() - 1) / 70 + 1;
						}
						return 1;
					}
				}
				if (str.length() > 160) {
					return (str.length() - 1) / 160 + 1;
				}
				return 1;
			}
		} else {
			return 1;
		}
	}

	/**
	 * 检查密码，只能输入数字或字母。
	 * 
	 * @param src
	 * @return
	 */
	public static boolean checkUserPasswrod(String src) {
		String tmp;
		// Only ASCII 0-9 (48-57), A-Z (65-90) and a-z (97-122) pass, so "ab_1" fails at '_'. An
		// empty src returns true, and a null src throws.
		for (int i = 0; i < src.length(); i++) {
			tmp = String.valueOf(src.charAt(i));
			final char tmpChar = tmp.charAt(0);
			if (tmpChar < 48)// 判断是否为数字
			{
				return false;
			}
			if (tmpChar > 57 && tmpChar < 65) {
				return false;
			}
			if (tmpChar > 90 && tmpChar < 97) {
				return false;
			}
			if (tmpChar > 122) {
				return false;
			}
		}
		return true;
	}

	public static String TrimMe(String src) {
		return Trim(src, 2);
	}

	public static String TrimEnd(final String src) {
		return Trim(src, 1);
	}

	public static String TrimStart(final String src) {
		return Trim(src, 0);
	}

	public static String TrimJava(String str) {
		return str.trim();
	}

	/**
	 * Characters removed by the three Trim shortcuts: the ASCII space and the full-width space
	 * 12288 that ToDBC also maps to a space. Unlike TrimJava, tabs and newlines are kept.
	 */
	static final char[] WhiteSpaceChars = new char[]{32, 12288};

	public static String Trim(String src, int trimtype) {
		return Trim(src, WhiteSpaceChars, trimtype);
	}

	/**
	 * trimtype 0 cuts only leading trimChars, 1 only trailing ones, and any other value both ends.
	 * For example, Trim(" a ", 0) gives "a ". src must not be null.
	 */
	public static String Trim(String src, char[] trimChars, int trimtype) {
		int iStart = 0;
		int iEnd = src.length() - 1;

		if (trimtype != 1)// 去前空格
		{
			for (; iStart < src.length(); ++iStart) {
				char tmpchar = src.charAt(iStart);
				int i;
				for (i = 0; i < trimChars.length; i++) {
					if (trimChars[i] == tmpchar) {
						break;
					}
				}
				if (i == trimChars.length) {
					break;
				}
			}

		}
		if (trimtype != 0) {
			// The backward scan stops at iStart. On a string made only of trim characters iEnd
			// ends at iStart-1, so the length below is 0 and the result is "".
			for (iEnd = src.length() - 1; iEnd >= iStart; --iEnd) {
				char tmpchar = src.charAt(iEnd);
				int i;
				for (i = 0; i < trimChars.length; i++) {
					if (trimChars[i] == tmpchar) {
						break;
					}
				}
				if (i == trimChars.length) {
					break;
				}
			}
		}
		final int iLength = iEnd - iStart + 1;
		if (iLength == src.length()) {// 没匹配到目标字符
			return src;
		}
		if (iLength != 0) {
			return src.substring(iStart, iStart + iLength);
		}
		return "";
	}

	/**
	 * 替换字符串
	 * 
	 * @param src
	 * @return 替换后的字符串，源字符串或查找字符串为空时返回""
	 */
	public static String ReplaceStr(String src, String SearchStrs, String DstStr) {
		if (StringEmpty(src) || StringEmpty(SearchStrs)) {
			return "";
		}
		return src.replace(SearchStrs, DstStr);
	}

	/**
	 * 判断文本是否完全匹配正则表达式。
	 *
	 * @param
	 * @return
	 */
	public static boolean matchingText(String regexStr, String text) {
		// The pattern is compiled on every call, and matches() needs the whole text to match, so
		// "ab" fails against "a".
		Pattern p = Pattern.compile(regexStr);

		Matcher result = p.matcher(text);
		return result.matches();
	}

	public static Integer StringToInt(String src) {
		return StringToInt(src, -1);
	}

	/**
	 * Whitespace is trimmed before the sign and digit check. A value beyond int range passes the
	 * check but makes parseInt throw, so "99999999999" returns defaultValue after logging.
	 */
	public static Integer StringToInt(String src, Integer defaultValue) {
		try {
			if (src == null) {
				return defaultValue;
			}
			String srcStr = src.trim();
			if (srcStr.length() == 0 || !checkStringIsAllNumber(srcStr, true)) {
				return defaultValue;
			}
			return Integer.parseInt(srcStr);
		} catch (Exception e) {
			Logs.PrintException(e);
			return defaultValue;
		}

	}

	/**
	 * Unlike StringToInt, src is not trimmed, so " 5" fails the digit check and gives
	 * defaultValue. A value past long range is caught the same way.
	 */
	public static long StringToLong(String src, long defaultValue) {
		try {
			if (src == null || "".equals(src)) {
				return defaultValue;
			}
			if (checkStringIsAllNumber(src, true)) {
				return Long.valueOf(src).longValue();
			}
		} catch (Exception ex) {
			return defaultValue;
		}
		return defaultValue;
	}

	public static long StringToLong(String src) {
		return StringToLong(src, 0);
	}

	public static String BooleanToString(Boolean src) {
		if (src == true) {
			return "1";
		} else {
			return "0";
		}

	}

	public static Boolean StringToBoolean(String src) {
		// Only the exact strings "1" and "true" are true; "TRUE", "yes" and " 1" are false.
		return (src != null) && ((src.equals("1")) || (src.equals("true")));
	}

	public static Boolean StringToBoolean(int src) {
		return src > 0;
	}

	public static Boolean StringToBoolean(Object src) {
		if (src == null) {
			return false;
		}
		return StringToBoolean(src.toString());
	}

	public static double StringToDouble(String src, double defaultValue) {
		double value = defaultValue;
		if (src == null || "".equals(src)) {
			return defaultValue;
		}
		try {
			value = Double.parseDouble(src);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
		return value;
	}

	public static double StringToDouble(String src) {
		return StringToDouble(src, 0);
	}

	public static float StringToFloat(String src) {
		return StringToFloat(src, 0);
	}

	public static float StringToRoundFloat(String src, float defaultValue) {
		try {
			// The parsed value is rounded half up to a whole number and returned as a float: "2.5"
			// gives 3.0 and "-2.5" gives -2.0.
			int fValue = Math.round(StringToFloat(src, defaultValue));
			return fValue == 0 ? 0f : fValue;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static String StringToRoundFloaTString(String src, float defaultValue) {
		try {
			// A rounded float prints with a fraction, so "3.6" gives "4.0"; only a zero result
			// prints as "0".
			float fValue = Math.round(StringToFloat(src, defaultValue));
			return fValue == 0 ? "0" : fValue + "";
		} catch (Exception e) {
			return defaultValue + "";
		}
	}

	public static float StringToFloat(String src, float defaultValue) {
		float value = defaultValue;
		if (src == null || "".equals(src)) {
			return defaultValue;
		}
		try {
			value = Float.parseFloat(src);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
		return value;
	}

	public static String StringToFloatDigitsString(String src, float defaultValue, int digits) {
		float f = StringToFloat(src, defaultValue);// format 返回的是字符串
		// "##.##" keeps at most two fraction digits without trailing zeros: 3.14159 gives "3.14",
		// 2.5 gives "2.5" and 7 gives "7". The decimal separator follows the default locale.
		DecimalFormat fnum = new DecimalFormat("##.##");
		fnum.setMaximumFractionDigits(2);
		return fnum.format(f);
	}

	public static ArrayList<String> FormatStringArray(String[] src) {
		// An empty array gives null rather than an empty list, as the other list builders here do.
		if (src == null || src.length <= 0) {
			return null;
		}
		ArrayList<String> ret = new ArrayList<String>(src.length);
		for (String s : src) {
			ret.add(s);
		}
		return ret;
	}

	public static String[] StringToArray(String src, String regex) {
		if (StringEmpty(src)) {
			return null;
		}
		String[] arr = null;
		try {
			// split treats regex as a regular expression, so "." or "|" must be escaped. Trailing
			// empty pieces are dropped: "a,b,," with "," gives [a, b].
			arr = src.split(regex);
		} catch (Exception e) {
			return null;
		}
		if (arr == null || arr.length <= 0) {
			return null;
		}
		return arr;
	}

	public static ArrayList<String> StringToArrayListMulite(String src, String regex) {
		if (src == null || src.equals("")) {
			return null;
		}
		int index = -1;
		ArrayList<String> list = new ArrayList<String>(3);
		// Unlike StringToArray, regex is searched as plain text and empty pieces are skipped. For
		// "a,,b," with ",", "a" is added, the empty piece at index 0 is skipped, "b" is added, and
		// the empty rest is not added, giving [a, b]. Input made only of separators returns an
		// empty list, not null.
		while ((index = src.indexOf(regex)) != -1) {
			if (index != 0) {
				list.add(src.substring(0, index));
			}
			src = src.substring(index + regex.length(), src.length());
		}
		if (src != null && !src.equals("")) {
			list.add(src);
		}
		return list;
	}

	public static ArrayList<String> StringToArrayList(String src, String regex) {
		try {
			String[] arr = StringToArray(src, regex);
			if (arr == null || arr.length <= 0) {
				return null;
			}
			ArrayList<String> ret = new ArrayList<String>(arr.length);
			for (String s : arr) {
				ret.add(s);
			}
			return ret;
		} catch (Exception ex) {
			return null;
		}
	}

	public static ArrayList<Integer> FormatIntegerArray(int[] src) {
		if (src == null || src.length <= 0) {
			return null;
		}
		ArrayList<Integer> ret = new ArrayList<Integer>(src.length);
		for (int s : src) {
			ret.add(s);
		}
		return ret;
	}

	public static ArrayList<Long> StringToArrayLongList(String src, String regex, long defaultValue) {
		try {
			if (StringEmpty(src)) {
				return null;
			}
			// Each piece goes through StringToLong, so a non-numeric piece becomes defaultValue
			// instead of failing the whole list: "1,x,3" gives [1, defaultValue, 3].
			String[] arr = src.split(regex);
			if (arr == null || arr.length <= 0) {
				return null;
			}
			ArrayList<Long> ret = new ArrayList<Long>(arr.length);
			for (String s : arr) {
				ret.add(StringToLong(s, defaultValue));
			}
			return ret;
		} catch (Exception e) {
			return null;
		}
	}

	public static String ObjectToString(Object obj) {
		return ObjectToString(obj, null);
	}

	public static String ObjectToString(Object obj, String defaultValue) {
		if (obj == null) {
			return defaultValue;
		}
		return String.valueOf(obj);
	}

	public static String ArrayListIntegerJoinString(List<Integer> arr, String regex) {
		try {
			if (arr == null || arr.size() <= 0) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (Integer i : arr) {
				// The separator is added only once the builder holds text, so the result never
				// starts with a separator. A null element is appended as "null".
				if (sb.length() > 0) {
					sb.append(regex);
				}
				sb.append(i);
			}
			return sb.toString();
		} catch (Exception ex) {
		}
		return null;
	}

	public static String ArrayListLongJoinString(List<Long> arr, String regex) {
		try {
			if (arr == null || arr.size() <= 0) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (Long i : arr) {
				if (sb.length() > 0) {
					sb.append(regex);
				}
				sb.append(i);
			}
			return sb.toString();
		} catch (Exception ex) {
		}
		return null;
	}

	public static String ArrayListStringJoinString(List<String> arr, String regex) {
		try {
			if (arr == null || arr.size() <= 0) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (String i : arr) {
				// Because the check uses the builder's length, empty leading elements add no
				// separator: ["", "a", "b"] with "," gives "a,b".
				if (sb.length() > 0 && regex.length() > 0) {
					sb.append(regex);
				}
				sb.append(i);
			}
			return sb.toString();
		} catch (Exception ex) {
		}
		return null;
	}

	public static String ArrayListStringJoinString(String[] arr, String regex) {
		try {
			if (arr == null || arr.length <= 0) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (String i : arr) {
				if (sb.length() > 0) {
					sb.append(regex);
				}
				sb.append(i);
			}
			return sb.toString();
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * 取XML 文件或URL 节点的值
	 * 
	 * @param sourceStr
	 * @param start
	 * @param end
	 * @return
	 */
	public static String subXmlTagString(final String sourceStr, final String start,
			final String end) {
		try {
			if (sourceStr == null || start == null || end == null) {
				return null;
			}
			if ("".equals(sourceStr)) {
				return "";
			}
			int bt = sourceStr.indexOf(start);
			if (bt >= 0) {
				bt += start.length();
				// end is searched after the start tag, so an earlier end does not count.
				// "<a>x</a>" with "<a>" and "</a>" gives "x"; adjacent tags give "", and a missing
				// end gives null.
				int btend = sourceStr.indexOf(end, bt);
				if (bt == btend) {
					return "";
				}
				if (btend >= 0 && btend > bt) {
					return sourceStr.substring(bt, btend);
				}
			}
		} catch (Exception ex) {
			Logs.PrintException(ex);
		}
		return null;
	}

	/**
	 * 截取字符串第一次出现指定字符串后面的所有字符
	 * 
	 * @param src
	 * @param findStr
	 * @return
	 */
	public static String subIndexstring(final String src, final String findStr) {
		String search = "";
		// "".endsWith(src) is true only when src is empty, so null or empty src returns "". A
		// findStr that is not found also gives "". For example, "a=b=c" with "=" gives "b=c".
		if (src == null || "".endsWith(src)) {
			return search;
		}
		// 获取某个特定字符的位置
		int textstart = src.indexOf(findStr);
		if (textstart >= 0) {
			search = src.substring(textstart + findStr.length(), src.length());
		}
		return search;
	}

	/**
	 * 截取字符串最后一次出现指定字符串后面的所有字符
	 * 
	 * @param src
	 * @param findStr
	 * @return
	 */
	public static String subLastIndexstring(final String src, final String findStr) {
		String search = "";
		if (src == null || "".endsWith(src)) {
			return search;
		}
		int textstart = src.lastIndexOf(findStr);
		if (textstart >= 0) {
			search = src.substring(textstart + findStr.length(), src.length());
		}
		return search;
	}

	public static List<String> getStringSplitList(String text, Paint paint, int maxWidth) {
		return getStringSplitList(text, paint, maxWidth, -1);
	}

	/**
	 * Characters are measured one by one. When adding one pushes the running width past maxWidth,
	 * the current line is closed and that character starts the next. A maxLines of -1 means no
	 * limit; otherwise the loop stops once that many lines exist, and the rest of the text is
	 * dropped.
	 */
	public static List<String> getStringSplitList(String text, Paint paint, float maxWidth, float maxLines) {
		float width = 0;
		List<String> stringList = new ArrayList<String>();
		if (text != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				String mival = text.substring(i, i + 1);
				width += paint.measureText(mival);
				if (width > maxWidth) {
					stringList.add(sb.toString());
					sb.delete(0, sb.length());
					if(maxLines != -1 &&  stringList.size() >= maxLines){
						break;
					}
					width = paint.measureText(mival);
					sb.append(mival);
				} else {
					sb.append(mival);
				}
			}
			// Emits whatever the builder still holds after the loop. A null or empty text gives an
			// empty list.
			if (width != 0) {
				stringList.add(sb.toString());
			}
		}

		return stringList;
	}

	/**
	 * 按格式拼接字符串
	 * @param dst		需要分割的源字符串
	 * @param itemSize	每段字符串的长度
	 * @param regex		各段字符串间的分隔符
	 * @return
	 */
	public static String formatStringSplite(String dst, int itemSize, String regex) {
		// The string is cut into pieces of itemSize characters with regex between them, and the
		// last piece may be shorter: "abcdefg", 3, "-" gives "abc-def-g". A string no longer than
		// itemSize comes back unchanged. itemSize is assumed positive.
		if (dst == null || dst.length() <= itemSize) {
			return dst;
		}
		StringBuilder sb = new StringBuilder();
		int length = dst.length();
		int i = 0;
		while (i < length) {
			int endIndex = i + itemSize;
			if (endIndex <= length) {
				if (sb.length() > 0) {
					sb.append(regex);
				}
				sb.append(dst.substring(i, endIndex));
			} else {
				if (sb.length() > 0) {
					sb.append(regex);
				}
				sb.append(dst.substring(i));
				break;
			}
			i = endIndex;
		}
		return sb.toString();
	}

	/**
	 * 在每个字符之间插入分隔字符串
	 * 
	 * @param str
	 * @param fillstr
	 * @return
	 */
	public static String StringToSpliteJoin(String str, String fillstr) {
		if (str == null || str.length() <= 0) {
			return str;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0, j = str.length(); i < j; i++) {
			if (sb.length() > 0) {
				sb.append(fillstr);
			}
			sb.append(str.substring(i, i + 1));
		}
		return sb.toString();
	}

	/**
	 * <li>全角字符转换为半角字符 <li>全角空格转为半角空格，其余全角字符减去 0xfee0
	 * 
	 * @param input
	 *            String.
	 * @return 半角字符串
	 */
	public static String ToDBC(String input) {
		if (input == null || "".equals(input)) {
			return "";
		}
		char[] c = input.toCharArray();
		char b = ' ';
		for (int i = 0; i < c.length; i++) {
			// Characters 65281 to 65374 are shifted down by 65248 into 33 to 126, so full-width
			// 'Ａ' (65313) becomes 65, 'A'. All other characters are kept.
			if (c[i] == 12288) {
				c[i] = b;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		String returnString = new String(c);
		return returnString;
	}
}
