/*
 * Describes one dialog menu item: an id, one or two text lines with optional color resources, an
 * icon, and flags for enabling and cancel-on-click. Every constructor delegates to the
 * four-argument form, so anything a shorter constructor omits becomes null second text or a 0
 * icon. The color setters return the item, so they can be chained after construction. An item can
 * instead carry a ready-made View through setView, which also records the view's class and marks
 * the item as view based. The static helpers build the standard cancel entry with its localized
 * label.
 */
package com.calleren.myapp.model;

import android.view.View;

import com.calleren.myapp.R;
import com.calleren.myapp.tools.AppNewSetting;
import com.calleren.myapp.tools.Function;

/**
 * 菜单项信息
 */
public class DialogsMenuItemInfo {
    /**
     * 菜单项ID
     */
    public int MenuId = 0;
    /**
     * 第一行文本
     */
    public String MenuOneText = "";
    /**
     * 第二行文本
     */
    public String MenuTwoText = "";
    /**
     * 第一行文本色
     */
    public int OneTextColorResId = 0;
    /**
     * 第二行文本色
     */
    public int TwoTextColorResId = 0;
    /**
     * 图标ResId
     */
    public int DialIcoResId = 0;
    /**
     * 是否显示第二个文本
     */
    public boolean ShowTwoText = false;
    /**
     * 点击时是否触发OnClickCancel
     */
    public boolean CanOnClickCancel = true;
    /**
     * 是否可用
     */
    public boolean Enabled = true;
    /**
     * 是否是显示项UI Object
     */
    public boolean m_viewModel = false;
    public AppNewSetting.AppNewTipType m_netTipType = AppNewSetting.AppNewTipType.NONE;
    /**
     * UI Object
     */
    public View m_itemView = null;
    public Class  m_itemViewClass = null;
    /**
     * 其它数据
     */
    public Object Tag1 = null;
    public Object Tag2 = null;
    public Object Tag3 = null;

    /**
     * Needs a non-null view: getClass is called on it, so a null argument throws before
     * m_viewModel is set, leaving that flag unchanged.
     */
    public void setView(View itemView) {
        this.m_itemView = itemView;
        this.m_itemViewClass = itemView.getClass();
        this.m_viewModel = true;
    }
    /**
     * @param menuId  		菜单项ID
     * @param oneText    	文本内容1
     */
    public DialogsMenuItemInfo(int menuId, String oneText) {
        // Second text is null and the icon is 0, so only the first line is filled.
        this(menuId, oneText, null, 0);
    }
    /**
     * @param menuId 			菜单项ID
     * @param oneText 		文本内容1
     * @param twoText 		文本内容2
     */
    public DialogsMenuItemInfo(int menuId, String oneText, String twoText) {
        this(menuId, oneText, twoText, 0);
    }
    /**
     * @param menuId 			菜单项ID
     * @param oneText 		文本内容1
     * @param iconResId 	图标ResId
     */
    public DialogsMenuItemInfo(int menuId, String oneText, int iconResId) {
        this(menuId, oneText, null, iconResId);
    }
    /**
     * @param menuId 		菜单项ID
     * @param oneText 		文本1
     * @param twoText 		文本2
     * @param iconResId 	图标ResId
     */
    public DialogsMenuItemInfo(int menuId, String oneText, String twoText, int iconResId) {
        this.MenuId = menuId;
        this.MenuOneText = oneText;
        this.MenuTwoText = twoText;
        this.DialIcoResId = iconResId;
    }
    /**
     * 设置文本内容色
     */
    public DialogsMenuItemInfo SetOneTextColor(int colorResId) {
        this.OneTextColorResId = colorResId;
        return this;
    }
    /**
     * 设置文本内容色
     */
    public DialogsMenuItemInfo SetTwoTextColor(int colorResId) {
        this.TwoTextColorResId = colorResId;
        return this;
    }
    /**
     * 设置文本内容色
     */
    public DialogsMenuItemInfo SetTextColor(int oneColorResId,int twoColorResId) {
        // Same as calling both single setters in turn; either argument may be 0.
        this.SetOneTextColor(oneColorResId);
        this.SetTwoTextColor(twoColorResId);
        return this;
    }
    /**
     * 获取取消Item
     */
    public static DialogsMenuItemInfo getCancelMenuListItem() {
        // -5007 is the default id of the cancel item; use the overload when a menu needs a
        // different id.
        return getCancelMenuListItem(-5007);
    }
    public static DialogsMenuItemInfo getCancelMenuListItem(int menuId) {
        // Only the id and label are set; the two-argument constructor leaves the second text null
        // and the icon 0.
        return new DialogsMenuItemInfo(menuId, Function.GetResourcesString(R.string.dialog_cancel));
    }
}
