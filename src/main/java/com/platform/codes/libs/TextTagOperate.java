/*
 * Turns the query of a Uri into Intent extras, and colours consecutive text pieces for display.
 * getQueryParameterNames parses the encoded query itself, and TextTagConvert copies the first
 * value of each of those names, in query order, into a new Intent. createTextDecoration joins the
 * pieces with StringUtil and lays one foreground-colour span over each piece.
 */
package com.platform.codes.libs;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.platform.codes.style.SkillControlTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 文本标签处理类
 * 
 */
public class TextTagOperate {

	/**
	 * 功能：把URI中的参数转换为数据
	 * @param uri
	 * @return
	 */
	public static Intent TextTagConvert(Uri uri){
		if(uri == null){
			return null;
		}
		try {
			Set<String> names = getQueryParameterNames(uri);
			if (names != null && names.size() > 0) {
				Intent data = new Intent();
				for (String key : names) {
					// getQueryParameter returns the decoded first value, so "?a=1&a=2" stores only
					// "1" under "a".
					data.putExtra(key, uri.getQueryParameter(key));
				}
				return data;
			}
		} catch (Exception ex) {
			Logs.PrintException(ex);
		}
		return null;
	}
	
	/**
	 * 功能： 为各段文本添加前景色
	 * @param texts
	 * @param colors
	 * @return
	 */
	public static SpannableString createTextDecoration(ArrayList<String> texts,
			ArrayList<String> colors, final ArrayList<String> other) {

		String dst = StringUtil.ArrayListStringJoinString(texts, "");
		if (dst == null) {
			return new SpannableString("");
		}
		SpannableString spanableInfo = new SpannableString(dst);
		try {
			final int listSize = texts.size();
			int contentlen = 0;
			int start = 0;
			// 循环取内容
			for (int i = 0; i < listSize; i++) {
				// contentlen is the end of piece i and start is its beginning, so an empty piece
				// gets no span. colors needs an entry for each piece; a missing entry throws and
				// is logged, and the pieces after it stay uncoloured.
				contentlen = contentlen + texts.get(i).length();
				if (contentlen > start) {
					ForegroundColorSpan ccolor = new ForegroundColorSpan(
							SkillControlTool.getColor(colors.get(i)));
					spanableInfo.setSpan(ccolor, start, contentlen,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				start += texts.get(i).length();
			}
		} catch (Exception ex) {
			Logs.PrintException(ex);
		}
		return spanableInfo;
	}

	/**
	 * 得到一个参数中的Key;<br>
	 * 即以?作为参数判断开始，中间值做为Key,值为Value。如?text=abc&a=2中得到值，为text,a;<br>
	 * 中间存在多个按输入顺序输出。
	 * @param uri
	 * @return
	 */
	public static Set<String> getQueryParameterNames(Uri uri) {
		String query = uri.getEncodedQuery();
		if (query == null) {
			return Collections.emptySet();
		}

		Set<String> names = new LinkedHashSet<String>();
		int start = 0;
		// Each name runs from start up to '=' or the next '&', and the LinkedHashSet keeps
		// first-seen order and drops repeats: "text=abc&a=2&text=x" gives text, a. An empty query
		// gives a set holding one empty name.
		do {
			int next = query.indexOf('&', start);
			int end = (next == -1) ? query.length() : next;

			int separator = query.indexOf('=', start);
			if (separator > end || separator == -1) {
				separator = end;
			}

			String name = query.substring(start, separator);
			names.add(Uri.decode(name));
			start = end + 1;
		} while (start < query.length());

		return Collections.unmodifiableSet(names);
	}
	
}
