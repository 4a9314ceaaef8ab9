package com.calleren.myapp.model.overt;

/**
 * ClientUpgradeInfo
 * 
 */
public class ClientUpgradeInfo {
	/**
	 * Holds a client upgrade notice: state, version name, download URL, package size and
	 * description.
	 */
	public int m_updateState = 0;
	/**
	 * 版本名称
	 */
	public String m_newVersion = null;
	/**
	 * 下载地址
	 */
	public String m_downUrl = null;
	/**
	 * 下载大小
	 */
	public long m_packetSize = 0;
	/**
	 * 描述
	 */
	public String m_desc = null;
}
