package com.calleren.myapp.appContacts;

import com.platform.codes.libs.List_HashMap;
import com.calleren.myapp.R;
import com.calleren.myapp.appDb.DB_GifList;
import com.calleren.myapp.model.GiftInfo;

public class GiftManager {
    private static GiftManager instance = null;
    
    /**
     * The single instance is created on the first call. Unlike the list builders, this method
     * takes no lock.
     */
    public static GiftManager getInstance(){
        if(instance == null){
            instance = new GiftManager();
        }
        return instance;
    }
    
    /**
     * 设置GiftInfo相关信息,从DefaultGiftList查找
     * @param item GiftInfo 要设置的信息
     */
    public void setGiftInfo(GiftInfo item){
        // Only the default gift list is searched. CS ids such as 101 or 111 are not found there,
        // so their items are left unchanged. item must not be null, because item.id is read before
        // any check.
        GiftInfo temp = getDefaultGiftList().get(item.id);
        if(temp != null){
            // Only price, title and icon are overwritten. The caller's id and mCount are kept.
            item.mMoney     = temp.mMoney;
            item.mTitle     = temp.mTitle;
            item.mIconResId = temp.mIconResId;
        }
    }
    
    /**
     * 克隆GiftInfo对象
     * @param item GiftInfo 要克隆的对象
     */
    public GiftInfo clone(GiftInfo item){
        // A null argument returns null. Otherwise the new object gets id, title, count, icon and
        // price, and the String fields point to the same strings.
        if(item != null){
            GiftInfo temp = new GiftInfo();
            temp.id = item.id;
            temp.mTitle = item.mTitle;
            temp.mCount = item.mCount;
            temp.mIconResId = item.mIconResId;
            temp.mMoney = item.mMoney;
            return temp;
        }else{
            return null;
        }
    }
    
    /**
     * Each cache stays null until its getter first runs. Read them through the synchronized
     * getters, not directly.
     */
    List_HashMap<Integer, GiftInfo> list = null;
    List_HashMap<Long, DB_GifList.DialogGifInfo> gifList = null;
    List_HashMap<Integer, GiftInfo> csList = null;
    
    /**
     * 获取指定的礼物信息
     * @param id 指定礼物Id
     * @return 没有找到,返回null
     */
    public GiftInfo get(Integer id, boolean isClone){
        // With isClone false this returns the shared catalog object itself, so any change to it
        // shows up in every later lookup of that id. Pass true when the caller means to edit the
        // result.
        GiftInfo temp = getDefaultGiftList().get(id);
        if(temp != null && isClone){
            return clone(temp);
        }
        return temp;
    }
    
    /**
     * 获取指定的CS列表礼物信息
     * @param id 指定礼物Id
     * @return 没有找到,返回null
     */
    public GiftInfo getCS(Integer id, boolean isClone){
        // This works like get() but looks in the CS catalog, so ids from the default gift list
        // return null here.
        GiftInfo temp = getDefaultCSList().get(id);
        if(temp != null && isClone){
            return clone(temp);
        }
        return temp;
    }
    
    /**
     * 默认礼物列表
     */
    public synchronized List_HashMap<Integer, GiftInfo> getDefaultGiftList(){
        // The catalog is built once on the first call and then reused. The method locks on this
        // instance, so two first calls cannot both build it. Callers get the live cached map, not
        // a copy.
        if(list == null){
            list = new List_HashMap<Integer, GiftInfo>(34);
            GiftInfo temp;
            
            // Each entry's map key is its own id. The ids cover 1 to 36 once each, with 35 and 36
            // added after 10. Prices are decimal strings such as "0.1" or "1314" and must be
            // parsed before any arithmetic.
            temp  =  new GiftInfo();   temp.id = 1;     temp.mTitle = "鲜花";         temp.mMoney = "0.1"; temp.mIconResId = R.drawable.gift_1;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 2;     temp.mTitle = "棒棒糖";       temp.mMoney = "0.2"; temp.mIconResId = R.drawable.gift_2;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 3;     temp.mTitle = "蓝色妖姬";     temp.mMoney = "2.9"; temp.mIconResId = R.drawable.gift_3;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 4;     temp.mTitle = "钻戒";         temp.mMoney = "19.9"; temp.mIconResId = R.drawable.gift_4;    list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 5;     temp.mTitle = "丘比特";       temp.mMoney = "29.9"; temp.mIconResId = R.drawable.gift_5;    list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 6;     temp.mTitle = "香吻";         temp.mMoney = "5.9"; temp.mIconResId = R.drawable.gift_6;    list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 7;     temp.mTitle = "七夕鹊羽";     temp.mMoney = "0.5"; temp.mIconResId = R.drawable.gift_7;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 8;     temp.mTitle = "巧克力雨";     temp.mMoney = "3.9"; temp.mIconResId = R.drawable.gift_8;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 9;     temp.mTitle = "口红";         temp.mMoney = "9.9"; temp.mIconResId = R.drawable.gift_9;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 10;    temp.mTitle = "豪华邮轮";     temp.mMoney = "99.9"; temp.mIconResId = R.drawable.gift_10;   list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 35;    temp.mTitle = "私人飞机";     temp.mMoney = "520"; temp.mIconResId = R.drawable.gift_35;   list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 36;    temp.mTitle = "太空漫游";     temp.mMoney = "1314"; temp.mIconResId = R.drawable.gift_36;   list.add(temp.id, temp);

            temp  =  new GiftInfo();   temp.id = 11;    temp.mTitle = "杜蕾斯";       temp.mMoney = "0.5"; temp.mIconResId = R.drawable.gift_11;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 12;    temp.mTitle = "水果糖";       temp.mMoney = "0.1"; temp.mIconResId = R.drawable.gift_12;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 13;    temp.mTitle = "抱抱";         temp.mMoney = "0.6"; temp.mIconResId = R.drawable.gift_13;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 14;    temp.mTitle = "鼓掌";         temp.mMoney = "0.1"; temp.mIconResId = R.drawable.gift_14;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 15;    temp.mTitle = "蛋糕";         temp.mMoney = "0.9"; temp.mIconResId = R.drawable.gift_15;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 16;    temp.mTitle = "啤酒";         temp.mMoney = "0.3"; temp.mIconResId = R.drawable.gift_16;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 17;    temp.mTitle = "气球";         temp.mMoney = "0.3"; temp.mIconResId = R.drawable.gift_17;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 18;    temp.mTitle = "你最棒";       temp.mMoney = "0.3"; temp.mIconResId = R.drawable.gift_18;     list.add(temp.id, temp);

            temp  =  new GiftInfo();   temp.id = 19;    temp.mTitle = "荧光棒";       temp.mMoney = "0.3"; temp.mIconResId = R.drawable.gift_19;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 20;    temp.mTitle = "我爱你";       temp.mMoney = "0.9"; temp.mIconResId = R.drawable.gift_20;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 21;    temp.mTitle = "被雷了";       temp.mMoney = "0.9"; temp.mIconResId = R.drawable.gift_21;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 22;    temp.mTitle = "萝莉";         temp.mMoney = "1.5"; temp.mIconResId = R.drawable.gift_22;    list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 23;    temp.mTitle = "乌鸦";         temp.mMoney = "1.0"; temp.mIconResId = R.drawable.gift_23;    list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 24;    temp.mTitle = "歌神";         temp.mMoney = "1.5"; temp.mIconResId = R.drawable.gift_24;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 25;    temp.mTitle = "姜饼人";       temp.mMoney = "1.8"; temp.mIconResId = R.drawable.gift_25;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 26;    temp.mTitle = "亲嘴娃娃";     temp.mMoney = "2.9"; temp.mIconResId = R.drawable.gift_26;     list.add(temp.id, temp);

            temp  =  new GiftInfo();   temp.id = 27;    temp.mTitle = "泰迪熊";       temp.mMoney = "2.6"; temp.mIconResId = R.drawable.gift_27;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 28;    temp.mTitle = "香水";         temp.mMoney = "10.9"; temp.mIconResId = R.drawable.gift_28;    list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 29;    temp.mTitle = "项链";         temp.mMoney = "59.9"; temp.mIconResId = R.drawable.gift_29;    list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 30;    temp.mTitle = "吊炸";         temp.mMoney = "0.1"; temp.mIconResId = R.drawable.gift_30;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 31;    temp.mTitle = "萌哭";         temp.mMoney = "0.1"; temp.mIconResId = R.drawable.gift_31;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 32;    temp.mTitle = "笑尿";         temp.mMoney = "0.1"; temp.mIconResId = R.drawable.gift_32;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 33;    temp.mTitle = "给跪";         temp.mMoney = "0.1"; temp.mIconResId = R.drawable.gift_33;     list.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 34;    temp.mTitle = "平底锅";       temp.mMoney = "0.3"; temp.mIconResId = R.drawable.gift_34;     list.add(temp.id, temp);
        }
        return list;
    }
    
    /**
     * 动态GIF列表
     */
    public synchronized List_HashMap<Long, DB_GifList.DialogGifInfo> getDefaultGifList(){
        // Built once on the first call under this instance's lock. Keys are Long ids 26501 to
        // 26505. Entries hold only a title and a URL, with no price or icon.
        if(gifList == null){
            gifList = new List_HashMap<Long, DB_GifList.DialogGifInfo>(6);
            DB_GifList.DialogGifInfo temp;
            
            temp  =  new DB_GifList.DialogGifInfo();   temp.id = 26501L;     temp.mTitle = "520";           temp.mUrl = PlatformManager.ServerUrl("http://media.example:8078/uploads/520.gif");           gifList.add(temp.id, temp);
            temp  =  new DB_GifList.DialogGifInfo();   temp.id = 26502L;     temp.mTitle = "快趴好";        temp.mUrl = PlatformManager.ServerUrl("http://media.example:8078/uploads/get-down.gif");   gifList.add(temp.id, temp);
            temp  =  new DB_GifList.DialogGifInfo();   temp.id = 26503L;     temp.mTitle = "发射";          temp.mUrl = PlatformManager.ServerUrl("http://media.example:8078/uploads/missile.gif");    gifList.add(temp.id, temp);
            temp  =  new DB_GifList.DialogGifInfo();   temp.id = 26504L;     temp.mTitle = "钓鱼";          temp.mUrl = PlatformManager.ServerUrl("http://media.example:8078/uploads/nutshell.gif");   gifList.add(temp.id, temp);
            temp  =  new DB_GifList.DialogGifInfo();   temp.id = 26505L;     temp.mTitle = "优雅";          temp.mUrl = PlatformManager.ServerUrl("http://media.example:8078/uploads/Such-grace.gif"); gifList.add(temp.id, temp);
        }
        return gifList;
    }
    
    /**
     * 默认CS礼物列表
     */
    public synchronized List_HashMap<Integer, GiftInfo> getDefaultCSList(){
        // The CS entries use their own id ranges, 101 to 103 and 111 to 113. get() and
        // setGiftInfo() never see them. Built once on the first call under this instance's lock.
        if(csList == null){
            csList = new List_HashMap<Integer, GiftInfo>(3);
            GiftInfo temp;
            
            // Entries 101 to 103 are titled by day counts, with prices "6", "30" and "50".
            temp  =  new GiftInfo();   temp.id = 101;     temp.mTitle = "30天";             temp.mMoney = "6"; temp.mIconResId = R.drawable.gift_101;    csList.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 102;     temp.mTitle = "180天";            temp.mMoney = "30"; temp.mIconResId = R.drawable.gift_102;   csList.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 103;     temp.mTitle = "365天";            temp.mMoney = "50"; temp.mIconResId = R.drawable.gift_103;   csList.add(temp.id, temp);
            
            // Entries 111 to 113 are titled by data sizes, with prices "0.5", "5" and "45".
            temp  =  new GiftInfo();   temp.id = 111;     temp.mTitle = "100M";             temp.mMoney = "0.5"; temp.mIconResId = R.drawable.gift_111;   csList.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 112;     temp.mTitle = "1G";               temp.mMoney = "5"; temp.mIconResId = R.drawable.gift_112;	    csList.add(temp.id, temp);
            temp  =  new GiftInfo();   temp.id = 113;     temp.mTitle = "10G";              temp.mMoney = "45"; temp.mIconResId = R.drawable.gift_113;    csList.add(temp.id, temp);
        }
        return csList;
    }
}
