/*
 * Reads the preferred APN row from the telephony carriers provider and sorts its apn string into
 * NET, WAP or 3G codes by substring match. When the current entry is WAP type, it finds or inserts
 * a NET-style entry with the same numeric and mnc values and can make it the preferred one.
 * GetApnSelectNetType feeds addNetAPN and getCurrentApnInUseToType, and getCurrentApnInUse does
 * the WAP check for addNetAPN.
 */
package com.platform.codes.network;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Proxy;
import android.net.Uri;
import android.text.TextUtils;

import com.platform.codes.PlatformManager;
import com.platform.codes.libs.StringUtil;

// APN 的相关配置
public class ApnManager {
	/**
	 * Full carriers table; addNetAPN queries it by numeric and mnc and inserts new rows here.
	 */
	public static final Uri APN_URI = Uri
			.parse("content://telephony/carriers");
	
	/**
	 * The preferred-APN row; GetApnSelectNetType reads it and SetAPN rewrites its apn_id.
	 */
	public static final Uri CURRENT_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * Returns {apn, numeric, mnc}, skipping the _id column at index 0 of the projection. Returns
	 * null when there is no row or when any exception is swallowed.
	 */
	public static String[] GetApnSelectNetType()
	{
		Cursor cursor = null;
		String[] selectInfo = null;
		try {
			cursor = PlatformManager.getManager().ThisApplication.getContentResolver().query(CURRENT_APN_URI, new String[] {"_id","apn", "numeric","mnc"},
					null, null, null);
			if( cursor != null && cursor.moveToFirst()){
				selectInfo =  new String[]{cursor.getString(1),cursor.getString(2), cursor.getString(3) };	
			}
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) 
		{
			
		}
		return selectInfo;		
	}
	
	/**
	 * newApn must be an _id from the carriers table; writing it as apn_id switches the preferred
	 * entry.
	 */
	public static void SetAPN(int newApn)
	{
		ContentResolver resolver = PlatformManager.getManager().ThisApplication.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("apn_id", newApn);
		resolver.update(CURRENT_APN_URI, values, null, null);

	}
	
	/**
	 * Returns an APN _id or -1. It acts only when the preferred entry is WAP (code "2"). An
	 * existing row with the same numeric and mnc and a NET apn name is reused; otherwise a row is
	 * inserted. Any exception also gives -1.
	 */
	public static int addNetAPN(boolean ifset) {
		
		String apn_name = "";
		
		try
		{
			
			String[] selectInfo = GetApnSelectNetType();		
			if( selectInfo != null)
			{
				String[] currentNw = getCurrentApnInUse(selectInfo[0]);
	
				// 只处理当前为WAP类型接入点的情况
				if ( currentNw == null || !"2".equals(currentNw[0]))
				{
					return -1;
				}	
				 
				// 查询是否已添加接入点
				Cursor c = PlatformManager.getManager().ThisApplication.getContentResolver().query(
						APN_URI, null, "numeric=? and mnc=?", new String[] {selectInfo[1],selectInfo[2]},
						null);
				// apnName is the name to insert, while apn_name holds the _id of an existing match
				// as a string.
				String apnName = "";
				if (c != null && c.moveToFirst()) {
					do {
						String apn = c.getString(c.getColumnIndex("apn"));
						if (apn.equalsIgnoreCase("cmnet")
								|| apn.equalsIgnoreCase("3gnet")
								|| apn.equalsIgnoreCase("uninet")
								|| apn.equalsIgnoreCase("#777")
								|| apn.equalsIgnoreCase("ctnet")
								|| apn.equalsIgnoreCase("internet")) {
							apn_name = c.getString(c.getColumnIndex("_id"));
							break;
						}
					} while (c.moveToNext());
				}
				
				if (c != null) {
					c.close();
					c = null;
				}
				
				// A match means no insert; its _id is parsed back to int for SetAPN and the return
				// value.
				if (!apn_name.equalsIgnoreCase("")) // 存在
				{
					if(ifset)
						SetAPN(Integer.parseInt(apn_name));
					
					return Integer.parseInt(apn_name);
				}
				
				
				String type = selectInfo[0].toLowerCase();
				// Example: preferred apn "CMWAP" lowercases to "cmwap", so a row named "cmnet" is
				// inserted.
				if (type.contains("cmwap") || type.contains("g3wap")) // 移动WAP，
				{
					apnName = "cmnet";
				} else if (type.contains("3gwap") || type.contains("uniwap")) // 联通3gwap
				{
					apnName = "uniwap";
				} else if (type.contains("ctwap")) // 电信ctwap
				{
					apnName = "ctwap";
				} else {
					apnName = "";
				}
				
				if (!apnName.equals("")) // 添加接入点
				{
					// 设置APN
					ContentResolver resolver = PlatformManager.getManager().ThisApplication
							.getContentResolver();
					ContentValues values = new ContentValues();
					values.put("name", apnName);    //APN
					values.put("apn", apnName);    //APN
					// mcc is fixed, while mnc and numeric are copied so the new row matches the
					// same filter used in the search above.
					values.put("mcc", "460");
					values.put("mnc", selectInfo[2]);		//拷贝而来
					values.put("numeric", selectInfo[1]);   //拷贝而来
					Uri insert = resolver.insert(APN_URI, values);
					Cursor ca = null;
					// Stays -1 if insert returns null, and then -1 is both set (when ifset) and
					// returned.
					short apnid = -1;
					if (insert != null) {
						// 读取ID
						ca = resolver.query(insert, null, null, null,null);
						int apnidIndex = ca.getColumnIndex("_id");
						ca.moveToFirst();
						apnid = ca.getShort(apnidIndex);
	
					}
					
					if (ca != null) {
						ca.close();
						ca = null;
					}
					
					//设置ＡＰＮ		
					if(ifset)
						SetAPN(apnid);
					
					return apnid;
				}
			}			
		}catch(Exception e)
		{
			
		}

		return -1;
	}
	
	/**
	 * Case-insensitive substring match: {"1", lowered} for NET, {"2", lowered} for WAP, null for
	 * empty or unmatched input. NET is tested first, so a string containing both kinds counts as
	 * NET.
	 */
	public static String[] getCurrentApnInUse(String apnInfo) {
		
		if (StringUtil.StringEmpty(apnInfo))
			return null;
		apnInfo = apnInfo.toLowerCase();
		
		if (apnInfo.contains("cmnet") || apnInfo.contains("3gnet") || apnInfo.contains("uninet")
				|| apnInfo.contains("#777") || apnInfo.contains("ctnet")
				|| apnInfo.contains("internet")) { // NET类型
			return new String[] {"1",apnInfo};

		} else if (apnInfo.contains("cmwap") || apnInfo.contains("ctwap")
				|| apnInfo.contains("3gwap") || apnInfo.contains("uniwap")
				|| apnInfo.contains("g3wap") )  { // WAP类型

			return new String[] {"2",apnInfo};

		}
		return null;
	}
	/**
	 * Unlike getCurrentApnInUse, "3gnet" and "internet" give {"3","3g"}, and unmatched or null
	 * types also fall back to {"3","3g"} instead of null.
	 */
	public static String[] getCurrentApnInUseToType() {
		String type = "";
		String[] selectInfo = GetApnSelectNetType();
		if( selectInfo == null)
		{
			// With no readable preferred row, any non-empty system default proxy host means WAP;
			// the label depends on comparing the host with a fixed address.
			String proxyHost = "";
			try
			{
				proxyHost = Proxy.getDefaultHost();
			}catch(Exception e){}
			
			if(!TextUtils.isEmpty(proxyHost)) //WAP类型
			{
				return  new String[] { "2",!"10.0.0.200".equals(proxyHost) ? "cnwap":"ctwap" };	
			}			
			return null;
		}
		else if (selectInfo.length > 0 && selectInfo[0] != null)
			type = selectInfo[0].toLowerCase();
		

		// 3G is tested before NET, so "3gnet" never reaches the NET branch.
		if (type.contains("3gnet") || type.contains("internet")
				) { // 3G类型
		
			return new String[] { "3","3g" };
		} else if (type.contains("cmnet") || type.contains("uninet") || type
				.contains("#777") || type.contains("ctnet") ) { // NET类型
			
			return new String[] { "1",type };
		} else if (type.contains("cmwap") || type.contains("ctwap")
				|| type.contains("3gwap") || type.contains("uniwap")   
				|| type.contains("g3wap") ) { // WAP类型

			return new String[] { "2",type };
		}
		
			return new String[] { "3","3g"};
		
	}
	
	
}
