package com.calleren.myapp.model;

import android.content.res.ColorStateList;

/**
 * Holds one row of a rounded list: id, title, optional content, a new-badge flag, optional title
 * and content colors, and a top flag. The icon is given either as a resource id or as a path. The
 * two five-argument constructors differ only in which icon form they fill; the other form stays at
 * 0 or null. Colors are set afterwards through setColorInfo, and both stay null until then.
 */
public class RoundListViewItemInfo {
	public int m_Itemid;
	public String m_ItemTitle = "";
	public String m_ItemContent = null;
	public int m_IconSource = 0;
	public Boolean m_IconNew = false;
	/**
	 * 列表项内容图标
	 */
	public String m_IconPath;
	/**
	 * 显示标题色
	 */
	public ColorStateList m_titleFontColor = null;
	/**
	 * 显示内容色
	 */
	public ColorStateList m_ContentFontColor = null;
	/**
	 * 是否置顶
	 */
	public int m_IsTop;

	/**
	 * 设置内容颜色
	 */
	public void setColorInfo(ColorStateList _titleFontColor,ColorStateList _ContentFontColor){
		m_titleFontColor = _titleFontColor;
		m_ContentFontColor = _ContentFontColor;
	}
	/**
	 * 
	 * @param itemid
	 * @param ItemTitle ItemTitle
	 * @param ItemContent ItemContent
	 * @param IconSource IconSource
	 * @param IconNew IconNew
	 */
	public RoundListViewItemInfo(int itemid,String ItemTitle,String ItemContent,int IconSource,boolean IconNew){
		m_Itemid = itemid;
		m_ItemTitle = ItemTitle;
		m_ItemContent = ItemContent;
		m_IconSource = IconSource;
		m_IconNew = IconNew;
	}
	
	public RoundListViewItemInfo(int itemid,String ItemTitle,String ItemContent,String iconPath,boolean IconNew){
		m_Itemid = itemid;
		m_ItemTitle = ItemTitle;
		m_ItemContent = ItemContent;
		m_IconPath = iconPath;
		m_IconNew = IconNew;
	}
	/**
	 * @param op 选项
	 * @param ItemTitle 标题
	 * @param IconSource Ico
	 */
	public RoundListViewItemInfo(int op,String ItemTitle,int IconSource,boolean IconNew){
		// Content stays null, so only the title line has text.
		this(op,ItemTitle,null,IconSource,IconNew);
	}
	
	public RoundListViewItemInfo(){
		
	}
}
