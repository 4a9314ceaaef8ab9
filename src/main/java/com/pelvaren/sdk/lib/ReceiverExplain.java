package com.pelvaren.sdk.lib;

import java.util.Date;

public class ReceiverExplain {

	/**
	 * Input is Unix seconds; unparsable or null text gives null.
	 */
	public static Date explanationMsgUNITTimer(String msgstr){
		try{
			long httptime= Long.parseLong(msgstr);
			return  new Date(httptime*1000);
		}catch(Exception ex){
			
		}
		return null;
	}
	
	/**
	 * Splits on "#".
	 */
	public static String[] ClientIDFCSpilt(String clientIDFC){
		return StringUtil.StringToArray(clientIDFC, "#");
	}
}
