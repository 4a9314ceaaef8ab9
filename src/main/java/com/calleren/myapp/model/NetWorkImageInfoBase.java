package com.calleren.myapp.model;

/**
 * Base holder of an image id with its icon and full image URLs.
 */
public class NetWorkImageInfoBase {
	public long m_id = 0;
	public String m_icoNetWorkUrl = null;
	public String m_imageNetWorkUrl = null;
}
