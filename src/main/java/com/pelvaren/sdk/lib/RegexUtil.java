/*
 * Regular-expression helpers for finding and checking mobile and landline numbers, URLs and digit
 * strings. Lookups go through PrvivateGetValue, which finds matches anywhere in the text, or
 * CheckRegStatus, which needs the whole text to match. A missing single value is reported as ""
 * and a missing list as null.
 */
package com.pelvaren.sdk.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {

	/**
	 * Regex 正则基础函数
	 */
	public static final String PhoneRegString="1[34578]\\d{9}";
	/**
	 * Either an optional 0 plus three digits followed by 7 or 8 digits starting non-zero, or 0
	 * plus two digits followed by 8 digits starting non-zero. A dash may follow the area part.
	 */
	public static final String TeletePhoneRegString = "((0\\d{3}-?)?[1-9]{1}\\d{6}\\d?)|((0\\d{2}-?)?[1-9]{1}\\d{7})";
	
	public static String PrvivateGetValue(String regString, String Value){
		if(Value==null||"".equals(Value)){
			return "";
		}
		List<String> vstr= PrvivateGetValue(regString, Value, false);
		if(vstr!=null&&vstr.size()>0){
			return vstr.get(0);
		}
		return "";
	}
	/*
	 * 正则第一个传入参数是正则表达式
	 */
	public static List<String> PrvivateGetValue(String regString, String Value,boolean loopSearch){
		 // The list is created only on the first match, so a blank regex or no match gives null.
		 // Without loopSearch the list holds just the first match.
		 List<String> listNums = null;
        if (regString != null && regString.trim().length() > 0)
        {
            Pattern r = Pattern.compile(regString);
            Matcher m = r.matcher(Value);
            while (m.find( ))
            {
            	if(listNums==null){
            		if(loopSearch)
            		{
            			listNums=new ArrayList<String>( );
            		}else
            		{
            			listNums=new ArrayList<String>(1);
            		}
            		
            	}
            	if(!loopSearch)
            	{
            		
            		listNums.add(m.group());
            		
            		
            		return listNums;
            	}
            	else {
            		listNums.add(m.group());
            	}
            }
         
        }

        return listNums;
	}
	/*
	 * 正则第一个传入参数是正则表达式
	 */
	public static boolean CheckRegStatus(String regString, String Value){
		 if (regString != null && regString.trim().length() > 0)
	        {
		 Pattern p = Pattern.compile(regString);
			Matcher m = p.matcher(Value);
			return m.matches();
	        }
		
		return false;
	}
	
	/*
	 * 正则
	 */
	public static String RegReplaceString(String regString, String Value, String TurnStringTo){
		 // A blank regex returns "" rather than Value.
		 String Newsatring="";
		 if (regString != null && regString.trim().length() > 0)
	        {
		 Pattern p = Pattern.compile(regString);
			Matcher m = p.matcher(Value);
			Newsatring =m.replaceAll(TurnStringTo);
	        }
		
		return Newsatring;
	}
	
	/*
	 * 通过正则去URL是否正确
	 */
	public static boolean checkWebSite(String url){
		return checkWebSite(url,false);
	}
	/*
	 * 通过正则去URL是否正确
	 */
	public static boolean checkWebSite(String url,boolean autocreate){
		boolean isurl=false;
		if(url!=null&&url.trim().length()>0){
			if(autocreate){
				isurl= CheckRegStatus("^(http)\\://(\\w+\\.\\w+\\.\\w+|\\w+\\.\\w+)", "http://"+url);
			}else{
				isurl= CheckRegStatus("^(http)\\://(\\w+\\.\\w+\\.\\w+|\\w+\\.\\w+)", url);
			}
		}
		return isurl;
	}
	/**
	 * 查找第一个手机号码
	 */
	public static String GetMobilePhoneNumber(String val)
	{
		return PrvivateGetValue(PhoneRegString, val);
	}
	/**
	 * 查找第一个手机号码的前七位
	 */
	public static  String getAreaMobilePhoneNumber(String value)
	{
		// The search is unanchored, so any seven-digit run with a mobile prefix is returned, even
		// if no full number follows.
		return PrvivateGetValue("1[34578]\\d{5}", value);
	}
	
	/**
	 * 获取所有号码数组
	 */
	public static List<String> GetMobilePhoneNumberList(String val)
	{
		List<String> matchcol = PrvivateGetValue(PhoneRegString, val,true);
		
		if(matchcol!=null&&matchcol.size()>0){
			return matchcol;
		}else
		{
			return null;
		}
		
	}
	
	public static  List<String> GetPhoneListNumber(String val){
		List<String> mp=GetMobilePhoneNumberList(val);
		// Mobile numbers are replaced by "@" first so their digits are not matched again as
		// landlines. The merged list holds whichever kinds were found, or null if none.
		List<String> tp=GetTeletePhoneNumberList(RegReplaceString(PhoneRegString, val, "@"));
		if(mp!=null&&tp!=null){
			for(String str:tp){
				mp.add(str);
			}
			return mp;
		}
		return mp!=null?mp:tp;
	}
	/**
	 * 得到一个号码
	 * 优先手机
	 * */
	public static String GetPhoneNumber(String phonenumber){
		String phones="";
		
		if(phonenumber==null||phonenumber.equals("")){return phones;}

		phones= GetMobilePhoneNumber(phonenumber);
		if(phones==null||"".equals(phones)){
			return GetTeletePhoneNumber(phonenumber);
		}
		else {
			return phones;
		}
	}
	
	public static String GetTeletePhoneNumber( String phonenumber){
		phonenumber=phonenumber.replace("(", "").replace(")", "");
		if(phonenumber.startsWith("+")==false){
			if(phonenumber.startsWith("00")==false||phonenumber.startsWith("0086"))
			{
				// Parentheses are removed first. A number starting with "+", or with "00" other
				// than "0086", gives "". "010-12345678" matches the second alternative and returns
				// "01012345678".
				return	PrvivateGetValue(TeletePhoneRegString, phonenumber).replace("-", "");
			}
		}
		return "";
	}
	public static List<String> GetTeletePhoneNumberList( String phonenumber){
				List<String> matchcol = PrvivateGetValue(TeletePhoneRegString, phonenumber,true);
				if(matchcol!=null&&matchcol.size()>0){
					return matchcol;
				}else
				{
					return null;
				}
		
	}
	/* 判断是否是手机号码       * 是手机号码  返回true */
	public static  boolean IsMobilePhoneNumber(String val)
	{
		return CheckRegStatus(PhoneRegString, val);
	}
/*
	  是座机或400电话号码       * 是座机/400电话号码  返回true
	 */
	public static  boolean IsTeletePhoneNumber(String val)
	{
		// Uses the same prefix filter as GetTeletePhoneNumber, but the whole value must match the
		// landline pattern.
		if(val.startsWith("+")==false){
			if(val.startsWith("00")==false||val.startsWith("0086"))
			{
				return CheckRegStatus(TeletePhoneRegString, val);
			}
		}
		return false;
	}
    
    /**
     * 验证字符串是否全是数字
     * @param value 待验证字符串
     * @return true 全是数字、false 不全是数字
     */
    public static boolean checkStringIsAllNumber( String value, boolean mink)
    {	 
    	if(value == null||"".equals(value))
    	{
    		return false;
    	}
    	// Without mink, only digits pass; with mink, one leading minus is also allowed, so "-12"
    	// passes only with mink. Null or "" gives false.
    	String reg = "\\d*";
    	if(mink){
    		reg = "-?\\d+$";
    	}
        return value.matches(reg);
    }
    
    
    public static Boolean IsNumber(Object oval, boolean mink){
    	
    	// Tests oval.toString(), so any object whose text is digits counts.
    	if(oval==null||oval.toString().equals("")){return Boolean.FALSE;}
    	else{
    		return checkStringIsAllNumber(oval.toString(), mink);
    	}
    }
}
