/*
 * Holds one matching candidate as three plain mutable strings: an original string, a pinyin
 * spelling and a number string.
 */
package com.platform.codes.piny;

/**
 * 拼音匹配关键信息结构
 */
public class PinyinBaseUnit implements Cloneable {
    private String pinyin;
    private String originalString;
    private String number;

    public PinyinBaseUnit() {

    }

    public PinyinBaseUnit(String originalString, String pinyin, String number) {
        this.originalString = originalString;
        this.pinyin = pinyin;
        this.number = number;
    }

    /**
     * Uses Object.clone, so the copy shares the three String references. Because Strings are
     * immutable, the copy still changes independently through its setters.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getNumber() {
        return number;
    }

    public String getOriginalString() {
        return originalString;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOriginalString(String originalString) {
        this.originalString = originalString;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
