package com.platform.codes.piny;

import java.util.ArrayList;
import java.util.List;

/**
 * 原文中的一个匹配单元：是否为汉字拼音、在原文中的起始位置及其各个读音
 */
public class PinyinUnit {
	private boolean m_pinyin;
	private int m_startPosition;
	private final List<PinyinBaseUnit> m_pinyinBaseUnitIndex = new ArrayList<PinyinBaseUnit>();

	public PinyinUnit(boolean pinyin, int startPosition) {
		m_pinyin = pinyin;
		m_startPosition = startPosition;
	}

	public boolean isPinyin() {
		return m_pinyin;
	}

	public int getStartPosition() {
		return m_startPosition;
	}

	public List<PinyinBaseUnit> getPinyinBaseUnitIndex() {
		return m_pinyinBaseUnitIndex;
	}
}
