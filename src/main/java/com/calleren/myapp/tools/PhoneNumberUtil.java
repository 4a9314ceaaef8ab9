/*
 * Checks whether a string looks like an 11-digit mobile number starting with 13 to 19, after
 * removing "-", "+" and a leading 86 or 0086 country prefix.
 */
package com.calleren.myapp.tools;

import com.platform.codes.libs.StringUtil;

public class PhoneNumberUtil {


    /**
     * 检测手机号码格式
     * @param pNumber
     * @return
     */
    public static boolean isMobilePhoneNumber(String pNumber)
    {
        if(pNumber==null) return false;
        // Only outer spaces are trimmed, so inner spaces remain and fail the length check. E.g.
        // "+86-138-1234-5678" becomes "8613812345678", then "13812345678", which passes. Stripping
        // "86" cannot cut into a valid number, because valid numbers start with "1".
        String TemPhone=pNumber.trim();
        TemPhone= StringUtil.ReplaceStr(TemPhone,"-","");
        TemPhone= StringUtil.ReplaceStr(TemPhone,"+","");
        if(TemPhone.startsWith("86"))
        {
            TemPhone= TemPhone.substring(2);
        } else if(TemPhone.startsWith("0086")) {
            TemPhone= TemPhone.substring(4);
        }

        boolean phone=TemPhone.length() == 11 &&
                (TemPhone.startsWith("13") || TemPhone.startsWith("15") || TemPhone.startsWith("16")
                        || TemPhone.startsWith("18") || TemPhone.startsWith("14") || TemPhone.startsWith("17")
                        || TemPhone.startsWith("19"));
        return  phone;
    }
}
