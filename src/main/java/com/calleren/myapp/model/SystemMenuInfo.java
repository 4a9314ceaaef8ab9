package com.calleren.myapp.model;

import com.platform.codes.events.CallBackListener;

import java.util.List;

/**
 * SystemMenuInfo
 * 
 */
public class SystemMenuInfo {

    /**
     * Leaves every field at its default: Menu_Id -1, empty name, no callback.
     */
    public SystemMenuInfo()
    {
    }
    /**
     * @param Menu_Id ID
     * @param MenuName 名称
     * @param MenuEvent MenuInfoEvent
     * @param MenuIco
     */
    public SystemMenuInfo(int Menu_Id, String MenuName,CallBackListener MenuEvent,int MenuIco)
    {
        // MenuInit takes the icon before the callback, the reverse of this constructor's order.
        MenuInit(Menu_Id, MenuName, MenuIco, MenuEvent,null);
    }
    public SystemMenuInfo(int Menu_Id, String MenuName,int MenuIco)
    {
        MenuInit(Menu_Id, MenuName, MenuIco, null,null);
    }
    public SystemMenuInfo(int Menu_Id, String MenuName, CallBackListener MenuEvent)
    {
        MenuInit(Menu_Id, MenuName, 0, MenuEvent,null);
    }
    
    public SystemMenuInfo(int Menu_Id, String MenuName, CallBackListener MenuEvent,Object MenuTag)
    {
        MenuInit(Menu_Id, MenuName, 0, MenuEvent,MenuTag);
    }
    /**
     * @param Menu_Id 菜单ID
     * @param MenuName 菜单名称
     */
    public SystemMenuInfo(int Menu_Id, String MenuName)
    {
        MenuInit(Menu_Id, MenuName, 0, null,null);
    }
        /**
     * 菜单父ID
     */
    public int Parent_Id = -1;
    /**
     *  菜单组ID
     */
    public int group_id = -1;

    /**
     * Describes one system menu entry: id, name, icon, an optional callback, tags, enabled and
     * visible flags, parent and group ids and an optional list of sub-entries. Every argument
     * constructor routes through MenuInit, which sets only the id, name, icon, callback and Tag1;
     * arguments a constructor lacks become 0 or null. Parent_Id and group_id start at -1 and
     * Sub_Menu at null, and nothing in this class sets them, so callers assign them to build
     * nested menus.
     */
    private void MenuInit(int Menu_Id, String MenuName, int MenuIco, CallBackListener MenuEvent,Object MenuTag)
    {
        this.Menu_Id = Menu_Id;
        this.MenuName = MenuName;
        this.MenuIco = MenuIco;
        this.MenuEvent = MenuEvent;
        this.Tag1 = MenuTag;
    }

    /**
     * 菜单ID
     */
    public int Menu_Id = -1;
    /**
     * 菜单TAG
     */
    public Object Tag1 = null;
    public Object Tag2 = null;
    public Object Tag3 = null;
    /**
     * 菜单名称
     */
    public String MenuName = "";
    /**
     * 覆盖默认图标
     */
    public int MenuIco = 0;

    /// <summary>
    /// 是否可用
    /// </summary>
    public boolean Enabled = true;

    /**
     * 是否可见
     */
    public boolean Visibility = true;

    /**
     * 子项
     */
    public List<SystemMenuInfo> Sub_Menu = null;
    /**
     * 事件
     */
    public CallBackListener MenuEvent = null;
}
