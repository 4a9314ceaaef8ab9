/*
 * Shows a list of SystemMenuInfo entries as a grid in a dialog pinned to the bottom of the screen
 * at full width. setMenu stores the list and also pushes it to the adapter once onCreate has built
 * one, so a list set before the first show is still used. Tapping an enabled item that has an
 * event fires it with its position and the item and then closes the menu; tapping the panel
 * outside the grid only closes it. ShowIng tracks visibility so the Menu key and show(true) toggle
 * the menu. SetListHead sizes the grid's columns and height from screen width and item count on
 * each creation and show.
 */
package com.calleren.myapp.widget.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.platform.codes.events.EventArges;
import com.calleren.myapp.R;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.model.SystemMenuInfo;
import com.calleren.myapp.tools.lib.AppLogs;

import java.util.List;
import java.util.Objects;

/**
 * 系统菜单
 */
public class DialogSystemMenu extends AlertDialog {

    /**
     * 上下文菜单文件
     */
    private List<SystemMenuInfo> sContextMenu;
    /**
     * 上下文
     */
    Context con;
    /**
     * 系统下面的按键Menu 选择的
     */
    private GridView items;
    /**
     * 菜单显示窗FRAME
     */
    LinearLayout LayoutPanel;
    /**
     * 菜单DATA ADAPTER
     */
    private MenuAdapter localMenuAdapter;
    /**
     * 菜单是否正在显示
     */
    public Boolean ShowIng = false;
    
    /**
     * 子按钮的默认高度
     */
    static final int m_menuItemMaxHeight = 70;

    /**
     * Window gravity and width are set before the layout is inflated. A tap on the panel
     * background cancels the menu.
     */
    public DialogSystemMenu(Context context, int maxnum, int weight, int heigth) {
        super(context, R.style.system_menu_style);
        this.setProperty();
        con = context;
        LayoutPanel = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widgetview_system_menu, null);
        LayoutPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        items = (GridView) LayoutPanel.findViewById(R.id.widgetview_system_menu_list);
    }

    public DialogSystemMenu(Context context) {
        this(context, 10, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter exists only from here on, so setMenu called earlier just stores the list.
        this.localMenuAdapter = new MenuAdapter(con);
        this.localMenuAdapter.SetItems(sContextMenu);
        items.setAdapter(this.localMenuAdapter);
        items.setVerticalFadingEdgeEnabled(true);
        items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	SystemMenuInfo mi = localMenuAdapter.getItem(position);
				// Disabled items, and items without a MenuEvent, only close the menu.
				if (mi != null && mi.Enabled && mi.MenuEvent != null) {
					mi.MenuEvent.EventActivated(new EventArges(Integer.valueOf(position), mi));
				}
                cancel();
            }
        });
        this.setContentView(LayoutPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.setCanceledOnTouchOutside(true);
        SetListHead();
    }

    @Override
    public void show() {
        // A plain show never toggles; it always shows.
        show(false);
    }

    public void show(Boolean clickShow) {
        // When toggling and the menu is already showing, it is hidden instead of shown again.
        if (clickShow && ShowIng) {
            hide();
            return;
        }
        // Layout is recomputed on every show because the item count may have changed.
        SetListHead();
        try {
            super.show();
            // Set only when the base show did not throw, so ShowIng matches a visible menu.
            ShowIng = true;
        } catch (Exception e) {
            AppLogs.PrintException(e);
        }
    }

    @Override
    public void hide() {
        ShowIng = false;
        super.hide();
    }

    @Override
    public void dismiss() {
        ShowIng = false;
        super.dismiss();
    }

    /**
     * Number of columns that fit the screen, recomputed in SetListHead.
     */
    int lastcount = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Menu key toggles the menu and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            show(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 根据屏幕宽度和菜单数量设置列数及列表大小
     */
    private void SetListHead() {
        // Before onCreate there is no adapter, so nothing is sized.
        if (localMenuAdapter == null) {
            return;
        }
        // Columns equal screen width divided by the scaled size of 75. For example, a 1080-wide
        // screen with a scaled size of 150 gives 7 columns.
        lastcount = ViewConfig.screenWidth / ViewConfig.GetScreenScaleSize(75);
        int count = localMenuAdapter.getCount();
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) items.getLayoutParams());
        // With enough items to fill a row, the grid spans the screen width and its height is rows
        // times the scaled item height.
        if (count >= lastcount) {
            items.setNumColumns(lastcount);
            lp.width = ViewConfig.GetScreenSize().Width;
            // Rounds the row count up. For example, 7 items in 7 columns gives 1 row,
            // and 8 items gives 2 rows.
            int n = (int) Math.ceil(count / (float) lastcount);
            n = (n <= 1 ? 1 : n);
            lp.height = n * ViewConfig.GetScreenScaleSize(m_menuItemMaxHeight);
        } else {
            // With fewer items, the grid is a single wrap-width row with one column per item.
            items.setNumColumns(count);
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewConfig.GetScreenScaleSize(m_menuItemMaxHeight);
        }
        items.setLayoutParams(lp);
    }

    /**
     * 更新菜单
     */
    public void setMenu(List<SystemMenuInfo> sContextMenu) {
		// The previous list is cleared in place before being replaced, so a caller's reference to
		// it becomes empty. This happens only when the new list is non-null and a different list.
		if (sContextMenu != null && this.sContextMenu != null && this.sContextMenu != sContextMenu) {
			this.sContextMenu.clear();
		}
        this.sContextMenu = sContextMenu;
        // Without an adapter, the new list is picked up when onCreate runs.
        if (this.localMenuAdapter != null) {
            this.localMenuAdapter.SetItems(sContextMenu);
            this.localMenuAdapter.RefreshList();
        }
    }

    /**
     * 获得菜单列表
     */
    public List<SystemMenuInfo> getMenuList() {
        return this.sContextMenu;
    }

    /**
     * 菜单布局
     */
    static class MenuAdapter extends BaseAdapter {
        protected LayoutInflater mInflater;
        private List<SystemMenuInfo> Items;

        public MenuAdapter(Context con) {
            mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void SetItems(List<SystemMenuInfo> Items) {
            this.Items = Items;
        }


        public void RefreshList() {
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled cells are reused, and only their text, icon and enabled state are
                // reset.
                convertView = this.mInflater.inflate(R.layout.widgetview_system_menu_item, parent, false);
            }
            SystemMenuInfo item = getItem(position);
            ((TextView) convertView.findViewById(R.id.widgetview_system_menu_item_name)).setText(item.MenuName);
            SetItemListIco((ImageView) convertView.findViewById(R.id.widgetview_system_menu_item_ico), item);
            convertView.setEnabled(item.Enabled);
            return convertView;
        }

        private void SetItemListIco(ImageView img, SystemMenuInfo item) {
            // A MenuIco of 0 or less shows a transparent drawable instead of an icon.
            if (item.MenuIco > 0) {
                img.setImageResource(item.MenuIco);
            } else {
                img.setImageResource(R.drawable.transparent);
            }
        }

        @Override
        public int getCount() {
            // With no list set, the adapter reports 0 items and getItem returns null.
            if (this.Items == null) {
                return 0;
            }
            return this.Items.size();
        }

        @Override
        public SystemMenuInfo getItem(int position) {
            if (this.Items == null) {
                return null;
            }
            return this.Items.get(position);
        }

        @Override
        public long getItemId(int position) {
            SystemMenuInfo item = getItem(position);
            if (item != null) {
                // Each item's id is its Menu_Id, or 0 when no list is set.
                return item.Menu_Id;
            }
            return 0;
        }

    }

    int chgPos;
    int chgIcon;
    String chgTitle;
    boolean needchg;

    /**
     * 设置当前Dialog的属性，菜单在底部撑满宽度
     */
    public void setProperty() {
        // The menu is pinned to the bottom and stretched to the full window width.
        WindowManager.LayoutParams lp = Objects.requireNonNull(getWindow()).getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

}
