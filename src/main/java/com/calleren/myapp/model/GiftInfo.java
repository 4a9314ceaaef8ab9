package com.calleren.myapp.model;

/**
 * Plain holder for a gift: id, title, money text, count and icon resource.
 */
public class GiftInfo{
    public GiftInfo(){
    }

    public int id = 0;
    public String mTitle = "";
    public String mMoney = "";
    /**
     * 赠送数量
     */
    public int mCount = 0;
    /**
     * 图标ResId
     */
    public int mIconResId = 0;
}
