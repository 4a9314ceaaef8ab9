package com.calleren.myapp.model.overt;

/**
 * 系统提示信息
 * 
 */
public class SystemTipInfo {
	/**
	 * Holds a system tip: id, title, text, action name and links to call.
	 */
	public long m_id = 0;
	/**
	 * 标题
	 */
	public String m_title;
	/**
	 * 内容
	 */
	public String m_describe;
	/**
	 * 动作
	 */
	public String m_actionName;
	/**
	 * 需要Call的Link
	 */
	public String m_links;
}
