/*
 * Builds a horizontally scrolling single-row strip: a GridView with a fixed column width and no
 * column limit sits in a LinearLayout inside a HorizontalScrollView, all inflated from a layout
 * resource by both constructors. changeUpdate gives the inner layout the full width of all items
 * and caps the scroll view at the screen width, so a row wider than the screen scrolls. setAdapter
 * registers a DataSetObserver so that every data change reruns the sizing, and the size and
 * spacing setters rerun it too. Item clicks and long clicks pass through to optional outer
 * listeners.
 */
package com.calleren.myapp.widget.mygallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.platform.codes.events.SimpleCallBack;
import com.platform.codes.libs.Size;
import com.calleren.myapp.R;
import com.calleren.myapp.appUi.view.ViewConfig;

/**
 * 描述: 水平滚动的类Gallery,但是它有固定的item大小不可做自动缩放，如果间隔较大的时候会保持大小，只有在无法填满全部才会做缩小处理.
 */

public class MySimpleGallery  extends LinearLayout {

    private GridView m_gay_userList;
    /**
     * Current adapter. It is null until setAdapter is called, and until then getCount returns 0.
     */
    ListAdapter m_adpater_SwitchUser ;
    private LinearLayout m_lly_listLayout;
    /**
     * Created once in bindLinearLayout, and this one instance is registered on each adapter in
     * turn.
     */
    private MyApaderDataChange m_adpaterDataChange = null;
    private HorizontalScrollView m_hsv_listLayoutScroll;
    public SimpleCallBack m_iBarOnClickListener = null;
    public Context m_context;

    Size m_showItem = new Size(ViewConfig.GetScreenScaleSize(94),ViewConfig.GetScreenScaleSize(120));
    int m_horizontalSpacing = 0;

    public MySimpleGallery(Context context) {
        super(context);
        m_context = context;
        bindLinearLayout();
    }

    public MySimpleGallery(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        m_context = context;
        bindLinearLayout();
    }

    /**
     * 插入item数据
     *
     * @param adapter Adapter
     */
    public void setAdapter(ListAdapter adapter) {
        // Detaches the previous adapter so that its data changes no longer resize this view.
        if (this.m_adpater_SwitchUser != null) {
            this.m_adpater_SwitchUser.unregisterDataSetObserver(this.m_adpaterDataChange);
        }
        this.m_adpater_SwitchUser = adapter;
        // The adapter must be non-null, since it is used here without a check.
        this.m_adpater_SwitchUser.registerDataSetObserver(this.m_adpaterDataChange);
        this.m_gay_userList.setAdapter(this.m_adpater_SwitchUser);
        changeUpdate();
    }
    /**
     * 单个Item得尺寸
     *
     * @param w 宽度
     * @param h 高度
     */
    public void setShowItemSize(int w,int h){
        m_showItem.Width = ViewConfig.GetScreenScaleSize(w);
        m_showItem.Height = ViewConfig.GetScreenScaleSize(h);
        // The column width must equal the item width used by getListWidth, or the computed total
        // width would not match the row.
        this.m_gay_userList.setColumnWidth(m_showItem.Width);
        changeUpdate();
    }
    /**
     * 设置item 之间的间隔
     */
    public void setHorizontalSpacing(int spacing){
        m_horizontalSpacing =ViewConfig.GetScreenScaleSize(spacing);
        this.m_gay_userList.setHorizontalSpacing(m_horizontalSpacing);
        changeUpdate();
    }
    AdapterView.OnItemClickListener m_ItemClickListener = null;
    /**
     * Read at click time, so the listener may be set before or after setAdapter.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        m_ItemClickListener = listener;
    }
    AdapterView.OnItemLongClickListener m_ItemLongClickListener = null;
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        m_ItemLongClickListener = listener;
    }

    /**
     * 绑定
     */
    void bindLinearLayout() {
        // The observer must exist before setAdapter runs, and both constructors create it here.
        this.m_adpaterDataChange = new MyApaderDataChange();
        LayoutInflater inflater = (LayoutInflater) this.m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widgetview_my_simple_gallery, this, true);
        m_gay_userList = (GridView) findViewById(R.id.widgetview_my_simple_gallery_list);
        m_gay_userList.setColumnWidth(m_showItem.Width);
        // An unbounded column count keeps every item in one row.
        m_gay_userList.setNumColumns(Integer.MAX_VALUE);
        m_lly_listLayout = (LinearLayout) findViewById(R.id.widgetview_my_simple_gallery_layout);
        m_hsv_listLayoutScroll = (HorizontalScrollView) findViewById(R.id.widgetview_my_simple_gallery_scroll);

        m_gay_userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (m_ItemClickListener!=null){
                    m_ItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        m_gay_userList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
                if (m_ItemLongClickListener!=null){
                    return m_ItemLongClickListener.onItemLongClick(parent, view,position, id);
                }
                // Without an outer listener, the long press is reported as not consumed.
                return false;
            }
        });
    }

    /**
     * item数量
     */
    public int getCount(){
        if(this.m_adpater_SwitchUser !=null){
            return this.m_adpater_SwitchUser.getCount();
        }
        return 0;
    }

    /**
     * Item slots across the screen, rounded up unless the fraction is under 0.1. With a 1080-pixel
     * screen, item width 94 and spacing 0: 1080/94 = 11.49, plus 0.9 gives 12.39, so 12.
     */
    public int getShowCount(){
        float count =  (float) ViewConfig.screenWidth / (m_showItem.Width+m_horizontalSpacing)+0.9f;
        return (int)count;
    }
    /**
     * 数据改变适配大小
     */
    void changeUpdate() {
        int count = getCount();
        if (count > 0) {
            // The scroll view gets the width capped at the screen and the inner layout gets the
            // full width, so content wider than the screen scrolls.
            this.m_hsv_listLayoutScroll.getLayoutParams().width = getListWidth(count,false);
            this.m_lly_listLayout.getLayoutParams().width = getListWidth(count,true);
        } else {
            // With no items, both views collapse to zero width.
            this.m_hsv_listLayoutScroll.getLayoutParams().width = 0;
            this.m_lly_listLayout.getLayoutParams().width = 0;
        }
    }
    /**
     * 获取所有item布满后的宽度
     */
    int getListWidth(int count,boolean equIdth){
        if(count<=0){
            return 0;
        }
        // Adds count items and count+1 gaps, one gap before each item and one at the end. For
        // example, 5 items of 100 with spacing 10 give 500 + 60 = 560.
        int allw  = (m_showItem.Width*count)+(count*m_horizontalSpacing+m_horizontalSpacing);
        // equIdth true returns the uncapped width. Otherwise the width is capped at the screen, so
        // on a 540-pixel screen the 560 case gives 540.
        if(equIdth|| allw <= ViewConfig.screenWidth ) {
            return allw;
        }else{
            return ViewConfig.screenWidth;
        }
    }
    class  MyApaderDataChange extends DataSetObserver {
        @Override
        public void onChanged() {
            // Resizes before passing the notification on to the superclass.
            changeUpdate();
            super.onChanged();
        }
    }


}
