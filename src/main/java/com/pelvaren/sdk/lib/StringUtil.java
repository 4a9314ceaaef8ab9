/*
 * Static helpers convert between strings and other values: joining lists and arrays with a
 * separator, parsing numbers and booleans with fallback defaults, splitting text into arrays and
 * lists, trimming chosen characters, cutting substrings after a marker or between two tags,
 * counting SMS segments and wrapping text by pixel width with a Paint. The only shared state is
 * the constant RemoveTimerChar, which the Trim overloads use by default. Short overloads delegate
 * to fuller ones, such as StringToInt(str) passing -1 and StringToFloat(str) passing 0. Many
 * helpers return null or the given default instead of throwing on null, empty or malformed input.
 */
package com.pelvaren.sdk.lib;

import android.graphics.Paint;
import android.text.TextUtils;

import com.pelvaren.sdk.work.LogInfoSwitch;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class StringUtil {

	// Characters removed by TrimMe, TrimStart, TrimEnd and Trim(String, int): an ASCII space and
	// the ideographic (full-width) space.
	public static final char[] RemoveTimerChar = { ' ', '　' };

	

	// The separator is skipped while the builder is still empty, so leading empty strings add no
	// separator, e.g. ["", "a"] with "," gives "a". A null or empty list returns null rather than
	// "".
	public static String ArrayListStringJoinString(List<String> paramList, String paramString) {
		try {
			if ((paramList != null) && (paramList.size() > 0)) {
				StringBuilder localstringBuilder = new StringBuilder();
				Iterator localIterator = paramList.iterator();
				String st;
				while (localIterator.hasNext()) {
					st = (String) localIterator.next();
					if ((localstringBuilder.length() > 0) && (paramString.length() > 0)) {
						localstringBuilder.append(paramString);
					}
					localstringBuilder.append(st);
				}
				return localstringBuilder.toString();
			}
		} catch (Exception e) {
			return null;

		}
		return null;
	}

	// Same joining rule as the string version, with each Integer appended through
	// StringBuilder.append(Object), so [1, 2] with "-" gives "1-2"; a null or empty list gives
	// null.
	public static String ArrayListIntegerJoinString(List<Integer> paramList, String paramString) {
		try {

			if ((paramList != null) && (paramList.size() > 0)) {
				StringBuilder localstringBuilder = new StringBuilder();
				Iterator localIterator = paramList.iterator();
				Object localObject1;
				while (localIterator.hasNext()) {
					localObject1 = (Integer) localIterator.next();
					if (localstringBuilder.length() > 0) {
						localstringBuilder.append(paramString);
					}
					localstringBuilder.append(localObject1);
				}
				String st1 = localstringBuilder.toString();
				return st1;
			}
		} catch (Exception e) {
			return null;

		}
		return null;
	}

	// Long counterpart of the joins above, e.g. [10, 20] with "," gives "10,20"; a null or empty
	// list gives null.
	public static String ArrayListLongJoinString(List<Long> paramList, String paramString) {
		try {

			if ((paramList != null) && (paramList.size() > 0)) {
				StringBuilder localstringBuilder = new StringBuilder();
				Iterator localIterator = paramList.iterator();
				Object localObject1;
				while (localIterator.hasNext()) {
					localObject1 = (Long) localIterator.next();
					if (localstringBuilder.length() > 0)
						localstringBuilder.append(paramString);
					localstringBuilder.append(localObject1);
				}
				return localstringBuilder.toString();
			}
		} catch (Exception e) {
			return null;

		}
		return null;
	}

	// Array form of the string join; unlike the list form it appends the separator whenever the
	// builder is non-empty, without checking the separator's length.
	public static String ArrayListStringJoinString(String[] paramList,
			String paramString) {
		try {

			if ((paramList != null) && (paramList.length > 0)) {
				StringBuilder localstringBuilder = new StringBuilder();
				String[] arrayOfString = paramList;
				String st;

				for (int i = 0; i < arrayOfString.length; i++) {
					st = arrayOfString[i];

					if (localstringBuilder.length() > 0) {
						localstringBuilder.append(paramString);
					}
					localstringBuilder.append(st);
				}
				return localstringBuilder.toString();

			}
		} catch (Exception e) {
			return null;

		}
		return null;

	}

	// Encodes true as "1" and false as "0", the same values StringToBoolean(String) reads back as
	// true and false.
	public static String BooleanToString(Boolean paramBoolean) {
		if (paramBoolean) {
			return "1";

		}
		return "0";

	}

	// Boxes each int into a list presized to the array; a null or empty array gives null, not an
	// empty list.
	public static ArrayList<Integer> FormatIntegerArray(int[] array) {
		if (array != null && array.length > 0) {
			ArrayList<Integer> localArrayList = new ArrayList<Integer>(
					array.length);
			for (int k : array) {
				localArrayList.add(k);
			}
			return localArrayList;
		}
		return null;
	}

	// Copies the array into a new list in order; a null or empty array gives null.
	public static ArrayList<String> FormatStringArray(String[] array) {
		if (array != null && array.length > 0) {
			ArrayList<String> localArrayList = new ArrayList<String>(
					array.length);
			for (String k : array) {
				localArrayList.add(k);
			}
			return localArrayList;
		}
		return null;
	}

	// Number of SMS segments: 70 chars per segment if any Chinese character is present, else 160.
	public static int IsChina(String str) {

		// Starts at one segment, so an empty string also counts as 1.
		int smsLength = 1;
		if (str.length() > 0) {
			// The last character is checked first; if it is CJK, the whole text is counted at 70
			// characters per segment without scanning the rest.
			char[] chars = str.substring(str.length() - 1).toCharArray();
			if ((chars[0] >= 0x4e00) && (chars[0] <= 0x9fa5)) {
				if (str.length() > 70) {
					// Uses integer division, so 75 chars containing CJK give 1 + 74/70 = 2.
					smsLength = smsLength + ((str.length() - 1) / 70);
				}
			} else {
				// Otherwise every character is scanned, and the first CJK hit switches to the
				// 70-character rule and returns at once.
				chars = str.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					if ((chars[i] >= 0x4e00) && (chars[i] <= 0x9fa5)) {
						if (str.length() > 70) {
							smsLength = smsLength + ((str.length() - 1) / 70);
						}
						return smsLength;
					}
				}
				// Without CJK, 160 chars stay at 1 segment, while 161 give 1 + 160/160 = 2.
				if (str.length() > 160) {
					smsLength = smsLength + ((str.length() - 1) / 160);
				}
			}
		}
		return smsLength;

	}

	// Uses 0.0 as the default for null, empty or unparseable input.
	public static double StringToDouble(String paramString) {
		return StringToDouble(paramString, 0.0D);

	}

	// Null or "" returns the default without parsing; Double.parseDouble ignores surrounding
	// whitespace, so " 2.5 " gives 2.5, while "abc" throws NumberFormatException and yields the
	// default.
	public static double StringToDouble(String paramString,
			double paramDouble) {

		if ((paramString == null) || ("".equals(paramString)))
			return paramDouble;
		try {
			paramDouble = Double.parseDouble(paramString);
		} catch (NumberFormatException e) {
			return paramDouble;
		}
		return paramDouble;

	}

	// A null or empty source or target returns "" rather than the source; otherwise every
	// occurrence of str1 is replaced literally, with no regex.
	public static String ReplaceStr(String str, String str1, String str2) {
		if (StringEmpty(str) || StringEmpty(str1))
			return "";
		return str.replace(str1, str2);

	}

	// Puts str1 between every pair of characters, e.g. "abc" with "-" gives "a-b-c"; null or empty
	// input is returned as it is.
	public static String StringToSpliteJoin(String str, String str1) {
		if ((str != null) && (str.length() > 0)) {
			StringBuilder localstringBuilder = new StringBuilder();
			int i = str.length();
			for (int j = 0;; j++) {
				if (j >= i)
					return localstringBuilder.toString();
				if (localstringBuilder.length() > 0)
					localstringBuilder.append(str1);
				localstringBuilder.append(str.substring(j, j + 1));
			}
		}
		return str;
	}

	// Converts full-width characters to half-width.
	public static String ToDBC(String str) {
		String str1 = "";
		if ((str == null) || (str.equals("")))
			return str1;
		// Works on a char copy. Characters strictly between U+FF00 and U+FF5F move down by 65248
		// to their ASCII forms, e.g. '！' (U+FF01) becomes '!' (U+0021). Null or empty input gives
		// "".
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '　') {
				c[i] = ' ';
			} else if ((c[i] > '＀') && (c[i] < '｟')) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);

	}

	 // True only if every character is an ASCII digit or letter; the loop stops at the first other
	 // character. An empty string gives true because the loop never runs.
	 public static boolean checkUserPasswrod(String UserNameOrPassword) {
		  boolean notKnowChar = true;
		  for (int i = 0; i < UserNameOrPassword.length(); i++) {
		   char character = UserNameOrPassword.charAt(i);
		   if (character < '0' || (character > '9' && character < 'A') || (character > 'Z' && character < 'a') || (character > 'z')) {
		    notKnowChar = false;
		    break;
		   } else
		    notKnowChar = true;
		  }
		  return notKnowChar;
		 }
	 // TextUtils.isEmpty treats both null and a zero-length string as empty, but a string of
	 // spaces is not empty.
	 public static boolean StringEmpty(String str) {
		 return TextUtils.isEmpty(str);

	 }

	 // String.split treats splite as a regular expression and drops trailing empty pieces, e.g.
	 // "a,b,," with "," gives [a, b]. Null or empty input gives null, as does an invalid pattern
	 // through the catch.
	 public static String[] StringToArray(String str, String splite) {
		 try {
			 if (!StringEmpty(str)) {
				 String[] arrayOfString = str.split(splite);
				 if ((arrayOfString != null) && (arrayOfString.length > 0))
					 return arrayOfString;
			 }
		 } catch (Exception localException) {
			 return null;
		 }
		 return null;
	 }

	 public static float StringToFloat(String str) {
		 return StringToFloat(str, 0.0F);

	 }

	 // Same fallback rules as StringToDouble: null, empty or unparseable text returns f.
	 public static float StringToFloat(String str, float f) {

		 if ((str == null) || ("".equals(str)))
			 return f;
		 try {
			 f = Float.parseFloat(str);
		 } catch (NumberFormatException e) {
			 return f;
		 }
		 return f;

	 }

	 // DecimalFormat keeps at most two fraction digits with its default half-even rounding, e.g.
	 // "3.14159" gives "3.14" and "2.50" gives "2.5"; the decimal separator follows the default
	 // locale.
	 public static String StringToFloatDigitsString(String str, float f1, int i) {
		 float f2 = StringToFloat(str, f1);
		 DecimalFormat df = new DecimalFormat("##.##");
		 df.setMaximumFractionDigits(2);
		 return df.format(f2);
	 }

	 // The default here is -1, not the 0 used by the float, double and long parsers.
	 public static Integer StringToInt(String str) {
		 return StringToInt(str, Integer.valueOf(-1));
	 }



	 // Trims first, so "  42 " gives 42. The text must pass RegexUtil.IsNumber, and a parseInt
	 // failure, such as a value beyond the int range, is logged and falls back to the default.
	 public static Integer StringToInt(String str, Integer Integers) {

		 if (str == null) {
			 return Integers;
		 }
		 str = str.trim();
		 if (str.length() == 0) {
			 return Integers;
		 }
		 if (RegexUtil.IsNumber(str, true)) {
			 try {
				 Integer paramString = Integer.parseInt(str);
				 return paramString;
			 } catch (Exception e1) {
				 LogInfoSwitch.printException(e1);
				
			 }

		 }
		 return Integers;
	 }

	 public static long StringToLong(String str) {
		 return StringToLong(str, 0L);

	 }

	 // Unlike StringToInt this does not trim, so spaces reach RegexUtil.IsNumber as they are; any
	 // exception from Long.valueOf returns the default.
	 public static long StringToLong(String str, long l1) {

		 try {
			 if ((str != null) && (!"".equals(str))) {
				 if (RegexUtil.IsNumber(str, true)) {
					 l1 = Long.valueOf(str);
				 }
			 }
		 } catch (Exception e) {
			 return l1;
		 }
		 return l1;
	 }

	 // Copies StringToArray's result into a list of the same length, keeping its regex splitting
	 // and its null result for empty input.
	 public static ArrayList<String> StringToArrayList(String str, String splite) {
		 try {
			 String[] arrayOfString = StringToArray(str, splite);
			 if ((arrayOfString != null) && (arrayOfString.length > 0)) {
				 ArrayList<String> localArrayList = new ArrayList<String>(
						 arrayOfString.length);
				 for (String value : arrayOfString) {
					 localArrayList.add(value);
				 }
				 return localArrayList;
			 }
		 } catch (Exception e) {
			 return null;
		 }
		 return null;
	 }

	 // Splits on a literal separator with indexOf rather than a regex and drops every empty piece,
	 // e.g. ",a,,b," with "," gives [a, b]. Null or empty input gives null.
	 public static ArrayList<String> StringToArrayListMulite(String paramString,
			 String DivsionStr) {
		 if ((paramString == null) || (paramString.equals("")))
			 return null;
		 ArrayList<String> localArrayList = new ArrayList<String>(3);
		 for (;;) {
			 int i = paramString.indexOf(DivsionStr);

			 if (i == -1) {
				 break;
			 }
			 if (i != 0) {
				 localArrayList.add(paramString.substring(0, i));
			 }
			 paramString = paramString.substring(
					 DivsionStr.length() + i,
					 paramString.length());
		 }
		 if (!paramString.equals(""))
			 localArrayList.add(paramString);
		 return localArrayList;
	 }

	 // Splits by regex, then parses each piece with StringToLong, so a non-numeric piece becomes
	 // paramLong instead of being dropped, e.g. "1,x,3" with default 0 gives [1, 0, 3].
	 public static ArrayList<Long> StringToArrayLongList(String paramString,
			 String DivsionStr, long paramLong) {
		 try {

			 if (StringEmpty(paramString))
				 return null;
			 String[] arrayOfString = paramString.split(DivsionStr);
			 if ((arrayOfString != null) && (arrayOfString.length > 0)) {
				 ArrayList<Long> localArrayList = new ArrayList<Long>(
						 arrayOfString.length);
				 String[] arrayOfLong = arrayOfString;

				 for (int i = 0; i < arrayOfLong.length; i++) {
					 String str = arrayOfLong[i];
					 localArrayList.add(Long.valueOf(StringToLong(str, paramLong)));
				 }
				 return localArrayList;
			 }
		 } catch (Exception e) {
			 return null;
		 }
		 return null;
	 }

	 // Math.round(float) gives an int that is stored in a float and printed, so "2.6" gives "3.0";
	 // a rounded zero is returned as "0" instead of "0.0".
	 public static String StringToRoundFloaTString(String paramString,float paramFloat) {
		 try {
			 float i = Math.round(StringToFloat(paramString, paramFloat));
			 if (i == 0.0F)
				 return "0";
			 paramString = String.valueOf(i);
			 return paramString;
		 } catch (Exception localException) {
			 return String.valueOf(paramFloat);
		 }
	 }

	 // Returns the rounded value as a float; Math.round rounds halves up, so "-1.5" gives -1.0.
	 public static float StringToRoundFloat(String paramString, float paramFloat) {
		 int i;
		 try {
			 i = Math.round(StringToFloat(paramString, paramFloat));
		 } catch (Exception e) {
			 return paramFloat;
		 }
		 paramFloat = i;
		 if (paramFloat == 0.0F)
			 return 0.0F;
		 return paramFloat;
	 }
	 

	 
	 // Only the exact strings "1" and "true" are true; "TRUE", " 1" and null are false.
	 public static Boolean StringToBoolean(String paramString) {
		 if ((paramString != null) && ((paramString.equals("1")) || (paramString.equals("true")))) {
			 return Boolean.valueOf(true);
		 }
		 return Boolean.valueOf(false);
	 }
	 
	 // Any positive number is true; zero and negative numbers are false.
	 public static Boolean StringToBoolean(int i) {
		 if (i > 0)
			 return Boolean.valueOf(true);
		 return Boolean.valueOf(false);
	 }
	 
	 // Goes through toString, so Boolean.TRUE or Integer 1 is true, while Integer 2 is false
	 // because only "1" and "true" match.
	 public static Boolean StringToBoolean(Object paramObject) {
		 if (paramObject == null)
			 return Boolean.valueOf(false);
		 return StringToBoolean(paramObject.toString());
	 }

	 // Mode 2 trims RemoveTimerChar characters from both ends.
	 public static String TrimMe(String paramString) {
		 return Trim(paramString, 2);
	 }

	 public static String Trim(String paramString, int Start_End_Str) {
		 return Trim(paramString, RemoveTimerChar, Start_End_Str);
	 }

	// Start_End_Str: 0 trims the start, 1 trims the end, any other value trims both.
	public static String Trim(String paramString, char[] paramArr,
			int Start_End_Str) {
		int i = 0;
		int j = paramString.length() - 1;

		// Moves i past leading trim characters; if the whole string is made of them, i ends at the
		// length.
		if (Start_End_Str != 1) {
			for (; i < paramString.length(); i++) {
				char c1 = paramString.charAt(i);
				int i2;
				for (i2 = 0; i2 < paramArr.length && paramArr[i2] != c1; i2++) {
				}
				// stop at the first character that is not in paramArr
				if (i2 == paramArr.length)
					break;
			}
		}
		// Scans back from the end but not below i, so j stops at the last kept character, or at
		// i-1 when nothing remains.
		if (Start_End_Str != 0) {
			for (j = paramString.length() - 1; j >= i; j--) {
				char c2 = paramString.charAt(j);
				int i3;
				for (i3 = 0; i3 < paramArr.length && paramArr[i3] != c2; i3++) {
				}
				if (i3 == paramArr.length)
					break;
			}
		}
		Start_End_Str = j - i + 1;

		// When nothing was trimmed, the same instance is returned.
		if (Start_End_Str == paramString.length())
			return paramString;

		if (Start_End_Str == 0)
			return "";

		return paramString.substring(i, Start_End_Str + i);
	}

	// String.trim removes characters up to U+0020, but not the ideographic space that TrimMe
	// removes.
	public static String TrimJava(String paramString) {

		return paramString.trim();
	}

	// Mode 0 trims only the start, using RemoveTimerChar.
	public static String TrimStart(String paramString) {
		return Trim(paramString, 0);
	}

	// Mode 1 trims only the end, using RemoveTimerChar.
	public static String TrimEnd(String paramString) {

		return Trim(paramString, 1);
	}

	public static String ObjectToString(Object obj) {
		return ObjectToString(obj, null);
	}

	// defaultValue is returned only for null; anything else goes through String.valueOf, so an
	// empty string stays empty.
	public static String ObjectToString(Object obj, String defaultValue) {
		if (obj == null) {
			return defaultValue;
		}
		return String.valueOf(obj);
	}

	public static List<String> getStringSplitList(String str, Paint paint,
			int width) {
		// Passes -1 as the line limit, so every line of the text is kept.
		return getStringSplitList(str, paint, width, -1.0F);
	}

	// Splits text into lines no wider than paramFloat1; paramFloat2 limits the line count (-1 for no limit).
	public static List<String> getStringSplitList(String paramString,
			Paint paramPaint, float paramFloat1, float paramFloat2) {
		// f is the measured width of the current line and is reset whenever a line is flushed.
		float f = 0;
		String st = null;
		List<String> list = new ArrayList<String>();

		if (paramString != null) {
			int i = 0;
			StringBuilder builder = new StringBuilder();

			while (true) {
				if (i >= paramString.length()) {
					// A trailing partial line is added only if its measured width is not zero.
					if (f != 0.0F) {
						list.add(builder.toString());
					}
					return list;
				}
				st = paramString.substring(i, i + 1);
				f =f+ paramPaint.measureText(st);

				// When a char would overflow, the line so far is flushed and the char starts the
				// next line, e.g. with width 10 and chars 4 wide, "abcd" gives [ab, cd].
				if (f > paramFloat1) {
					list.add(builder.toString());
					builder.delete(0, builder.length());

					// Once the limit is reached the loop breaks, so the overflowing char and all
					// later text are dropped.
					if ((paramFloat2 != -1.0F) && (list.size() >= paramFloat2)) {
						break;
					} else {
						builder.append(st);
						f = paramPaint.measureText(st);
					}
				} else {
					builder.append(st);
				}
				i++;
			}

		}
		return list;
	}

	public static String subIndexstring(String paramString, String paramString1) {
		String str = "";
		// "".endsWith(paramString) is true only when paramString is itself empty.
		if ((paramString == null) || ("".endsWith(paramString)))
			return str;
		// Returns the text after the first match, e.g. "key=a=b" with "=" gives "a=b"; no match
		// gives "".
		int i = paramString.indexOf(paramString1);
		if (i > -1) {
			return paramString.substring(
					paramString1.length() + i,
					paramString.length());
		}
		return str;
	}

	public static String subLastIndexstring(String str, String splite) {
		String st = "";
		if ((str == null) || ("".endsWith(str)))
			return st;
		// Uses the last match instead, so "key=a=b" with "=" gives "b"; no match, null or empty
		// input gives "".
		int i = str.lastIndexOf(splite);
		if (i > -1) {
			return str.substring(splite.length() + i, str.length());
		}
		return st;
	}

	public static boolean matchingText(String regex, String str) {
		// The pattern is compiled on every call, and matches() requires the whole string to match,
		// not just a part of it.
		return Pattern.compile(regex).matcher(str).matches();
	}

	public static String subXmlTagString(String str, String s1, String s2) {
		try {
			// Any null argument gives null, while an empty str gives "" before any search.
			if ((str == null) || (s1 == null) || (s2 == null)) {
				return null;
			}
			if ("".equals(str)) {
				return "";
			}
			int k = str.indexOf(s1);
			int i = k + s1.length();
			// s2 is searched after s1, so an earlier s2 does not count. For example, "<a>x</a>"
			// with "<a>" and "</a>" gives "x". Adjacent tags give "". A missing s1 or s2 gives
			// null.
			int j = str.indexOf(s2, i);
			if (k > -1) {
				if (i == j) {
					return "";
				} else if ((j > -1) && (j > i)) {
					String b = str.substring(i, j);
					return b;
				}
			}
		} catch (Exception e) {
			LogInfoSwitch.printException(e);
		}
		return null;
	}
}
