package com.calleren.myapp.model;

/**
 * UserAlbum
 * 
 */
public class UserAlbumInfo extends NetWorkImageInfoBase{
	/**
	 * Album image entry adding owner id, praise count and order index.
	 */
	public Long m_uid = null;
	public long m_praiseCount = 0;
	public int m_ord = 0;
}
