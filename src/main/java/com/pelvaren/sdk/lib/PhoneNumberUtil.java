/*
 * Cleans and classifies phone numbers. It checks mobile prefixes, extracts the dialled number from
 * a call Uri, strips non-digits, and converts between the "00" international form and the "+" or
 * bare forms. FormNetWorkPhoneNumber falls back on formatSystemCallInToApp, and that method, like
 * phoneFormatCounryNumber, strips through getCutPhoneToNumber. All methods are static and keep no
 * state.
 */
package com.pelvaren.sdk.lib;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.pelvaren.sdk.work.LogInfoSwitch;

public class PhoneNumberUtil {

	public static boolean CheckNumberIsPhoneNumber(String number) {
		return CheckNumberIsPhoneNumber(number,false);
	}
	/**
	 * The number must be all digits and start with 13, 14, 15, 17 or 18. With cut it also needs at
	 * least 11 digits, with no upper bound: "1381234" passes without cut and fails with it.
	 */
	public static boolean CheckNumberIsPhoneNumber(String number,boolean cut) {
		
		if(number==null||"".equals(number))
		{
			return false;
		}
		if(!RegexUtil.IsNumber(number, false)){
			return false;
		}
			if(number.startsWith("13")||number.startsWith("14")||number.startsWith("15")||number.startsWith("17")||number.startsWith("18")){
				if(cut){
					return number.length()>=11;
				}
				return true;
			}
		return false;
		
	}/*
	取得有号码下来形成的拨打的通话号码存在不确定的格式。以下方法是通过分析拨号的Uri转换成实际拨号的号码返回给UI层。
		                     如果无法知道分析 可以直接返回原Uri。
		*/
	public static String formatSystemCallInToApp(Uri uriData){
		try{
		    String strResult = uriData.toString();

	        String scheme= uriData.getScheme();
	        scheme=scheme+":";
	        // Drops the "scheme:" prefix and percent-decodes the rest, keeping a leading "+":
	        // "tel:%2B86%20138" becomes "+86 138" and then "+86138". On any exception the raw Uri
	        // text is returned.
	        strResult=Uri.decode(strResult.substring(scheme.length()));
			
			strResult= getCutPhoneToNumber(strResult,true);
		    return strResult;
		}catch(Exception ex){
			return uriData.toString();
		}
	
		
	}
	  /*
	    * 网络数据转换通讯应用号码
	    */
	    public static String FormNetWorkPhoneNumber(String networkno){
	        String result="";
	        Uri uridata=null;
	        try{
	            if(networkno==null){
	                return result;
	            }
	            uridata=Uri.parse(networkno);
	            
	            // Keypad letters become digits and separators are removed: "tel:1-800-FLOWERS"
	            // yields "18003569377". A null input or any outer failure gives "".
	            String SpecificPart = uridata.getSchemeSpecificPart();
	           
	            try {
	                if (StringUtil.StringEmpty(SpecificPart)==false) {
	                    SpecificPart = PhoneNumberUtils.convertKeypadLettersToDigits(SpecificPart);
	                    if (SpecificPart != null) {
	                    	SpecificPart = PhoneNumberUtils.stripSeparators(SpecificPart);
	                    }
	                }
	            } catch (Exception ex) {
	            	
	                LogInfoSwitch.printException(ex);
	            }
	            
	            // An empty result after conversion falls back to formatSystemCallInToApp on the
	            // same Uri.
	            if(StringUtil.StringEmpty(SpecificPart)){
	                result=formatSystemCallInToApp(uridata);
	            }
	            else{
	                result=SpecificPart;
	            }
	            
	        }
	        catch(Exception ex){
	            result="";
	        }
	        
	        return result;
	    }
	     
	      /**
	       * With perserve, a trimmed number starting with "+" keeps the plus in front of its
	       * digits, so "+86 (138) 00" gives "+8613800". Otherwise every non-digit is removed. A
	       * null number reaches the catch, which returns null.
	       */
	      public static String getCutPhoneToNumber(String phonenumber,boolean perserve){
	          try{
	              if(perserve){
	            	  phonenumber=phonenumber.trim();
	                  if(phonenumber.startsWith("+")){
	                	  phonenumber="+"+phonenumber.replaceAll("\\D","");
	                      return phonenumber;
	                  }
	              }
	              phonenumber=phonenumber.replaceAll("\\D","");
	              return phonenumber;
	          }catch(Exception ex){
	              
	              return phonenumber;
	          }
	      }
	      
	      /**
	       * Produces the "00" international form; number must be non-null. An empty, "?" or "0"
	       * localcode becomes "86". With localcode "86", "010 1234" becomes "0101234"; it does not
	       * start with 86, so its leading 0 is replaced, giving "0086101234". "+44 20" becomes
	       * "004420" and is returned early.
	       */
	      public static String phoneFormatCounryNumber(String localcode,String number){
	          //不同方式的空格 删除（可能还有其他的）
	    	  number=number.trim();
	          if(number.startsWith("+")){
	            number= "00"+number.substring(1);  
	          }
	          number=getCutPhoneToNumber(number,false);
	          
	          if(number.startsWith("00")){
	              return number;
	          }
	          if(StringUtil.StringEmpty(localcode)||"?".equals(localcode)||"0".equals(localcode)){
	        	  if(StringUtil.StringEmpty(localcode)||"?".equals(localcode)||"0".equals(localcode)){
	        		  localcode="86";
	        		  
	        	  }
	          }
	          if(StringUtil.StringEmpty(localcode)==false){
	              localcode=localcode.replace("+", "");
	              // A number that already starts with the local code only gains "00" in front.
	              if(number.startsWith(localcode)){
	            	  number="00"+number;
	              }else{
	            	  if(number.startsWith("0")){
	            		  number="00"+localcode+number.substring(1);
	            	  }else{
	            		  number="00"+localcode+number;  
	            	  }
	            	  
	              }
	          }
	          return number;
	      }
	    public static String formatCounryNumber(String number,boolean fromlocal){
	        if(number==null){
	            return number;
	        }
	        // A "+00" or "00" prefix becomes "+", so "0086138" gives "+86138". Other numbers gain
	        // a "+" only when fromlocal is set.
	        if(number.startsWith("+00")){
	            number = "+"+number.substring(3);
	        }
	        else if(number.startsWith("00")){
                number = "+"+number.substring(2);
            }
	        else{
	            if(fromlocal){
	                if(number.startsWith("+")==false){
	                    number="+"+number;
	                }
	            }
	        }
	        return number;
	    }
	    
	    public static String formatInputCounryNumber(String number){
            if(number==null){
                return number;
            }
            // Removes one prefix: "+00", "00", "+" or a single leading "0". For example, "+86138"
            // gives "86138".
            if(number.startsWith("+00")){
                number = ""+number.substring(3);
            }
            else if(number.startsWith("00")){
                number = ""+number.substring(2);
            }
            else{
               if(number.startsWith("+"))
               {
                   number=number.substring(1);
                   
               }else if(number.startsWith("0")){
                   number=number.substring(1);
               }
            }
            return number;
        }
	    public static  boolean isMobilePhoneNumber(String phonenumber){
	        if(phonenumber==null){
	            return false;
	        }
	        phonenumber=StringUtil.ReplaceStr(phonenumber, "-", "");
	        phonenumber=StringUtil.ReplaceStr(phonenumber, "+", "");
	        // After "-" and "+" are removed, a leading 86 or 0086 is dropped, and the rest must be
	        // 11 digits with a mobile prefix. "+86-138-0013-8000" gives "13800138000" and true;
	        // spaces are kept, so a spaced number fails.
	        if(phonenumber.startsWith("86")){
	        	phonenumber=phonenumber.substring(2);
	                }
	        	else if(phonenumber.startsWith("0086")){
	        			phonenumber=phonenumber.substring(4);
	        		 	}
	        boolean result = false;
	            if(phonenumber.length()==11){
	                if(phonenumber.startsWith("13")||phonenumber.startsWith("15")||phonenumber.startsWith("18")
	                		||phonenumber.startsWith("14")||phonenumber.startsWith("17")){
	                    result= true;
	                }
	            }
	        return result;
	    }
}
