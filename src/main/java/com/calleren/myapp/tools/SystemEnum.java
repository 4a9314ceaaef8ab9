/*
 * Groups enums for control focus edges, dialog type, icon and button choice, and sort order.
 */
package com.calleren.myapp.tools;

public class SystemEnum {
	public enum ControlSummit {
		Left, Right, Top, Bottom, None, LostFocus ,First ;
		
		/**
		 * Returns the constant whose name matches exactly. Null or an unknown name gives null
		 * instead of throwing, so "Left" gives Left and "left" gives null.
		 */
		public static ControlSummit valueOfString(String value){
			ControlSummit ret = null;
			if(value==null)return ret;
			try{
				Object obj=valueOf(value);
				ret=(ControlSummit)obj;
			}catch(Exception ex){
				ret=null;
			}
			return ret;
		}
	};	
	public enum DialogType{ok,cancel,ok_cancel,None}
	public enum DialogsIco{Error,General,Warning,LoadIng,Logo,None}
	public enum DialogPick{
		ok,cancel,retry,set;
		/**
		 * Matches value.toString() by exact name and returns null for null or unknown input.
		 */
		public static DialogPick  valueOfObject(Object value){
			DialogPick ret = null;
			if(value==null)
				ret=null;
			else{
				try {
					ret = DialogPick.valueOf(value.toString());
				} catch (Exception e) {
					ret = null;
				}
			}
			return ret;
		}
	}
	public enum OrderType{DESC,ASC}	
}
