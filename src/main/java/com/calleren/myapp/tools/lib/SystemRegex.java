/*
 * Checks whether a string is made only of ASCII letters and digits, for user names and passwords.
 */
package com.calleren.myapp.tools.lib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则库
 */
public class SystemRegex {
    //region common 

    /**
     * 字符串是否由字母和数字组成
     */
    public static boolean checkUserNameVer(String str) {
        // Needs at least one character, so "abc123" passes while "" and "abc_1" fail; a null
        // string makes matcher throw.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 字符串是否由字母和数字组成
     */
    public static boolean checkPasswodVer(String str) {
        // Same rule as checkUserNameVer.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    // endregion
}
