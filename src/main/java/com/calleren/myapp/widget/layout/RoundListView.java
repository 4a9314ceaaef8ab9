/*
 * Builds a vertical stack of RoundListViewItem rows from RoundListViewItemInfo entries and keeps
 * them in a map keyed by each entry's menu id, so single rows can be updated later.
 * FullSettingList copies the border style, colours, id and ViewCallBack into each row. It marks
 * the first and last rows so they draw end backgrounds, then fills each row from either an icon
 * resource or an image path. ViewCallBack and m_roundBorder are copied only at fill time, so they
 * must be set before FullSettingList; later changes do not reach existing rows.
 */
package com.calleren.myapp.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.platform.codes.events.SimpleCallBack;
import com.calleren.myapp.model.RoundListViewItemInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RoundListView extends TableLayout {
    public  SimpleCallBack ViewCallBack=null;
    public Context context;
    public   boolean             m_roundBorder=true;
    /**
     * Insertion-ordered map from menu id to row. If two entries share an id, both rows are shown,
     * but the map keeps only the later one, so updates by id reach only that row.
     */
    LinkedHashMap<Integer,RoundListViewItem> m_childList=null;
    public RoundListView(Context context) {
        super(context);
        this.context=context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public RoundListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Does nothing until the list has been filled or when the id is unknown; any exception from
     * the row is swallowed.
     */
    public void setNewTipVisible(int MenuId,Boolean isVisible)
    {
        if(m_childList==null){return;}
        try{
            if(m_childList.containsKey(MenuId)){
                m_childList.get(MenuId).setNewTipVisible(isVisible);
            }
        }catch (Exception ex)
        {

        }
    }

    /**
     * Sets the row's second text line by menu id; null hides it, and unknown ids or calls before
     * filling are ignored.
     */
    public void setContext(int MenuId,String _text)
    {
        if(m_childList==null){return;}
        try{
            if(m_childList.containsKey(MenuId)){
                m_childList.get(MenuId).setContext(_text);
            }
        }catch (Exception ex)
        {

        }
    }


    public void FullSettingList(ArrayList<RoundListViewItemInfo> IconArray, int type)
    {
        this.removeAllViews();

        if(IconArray!=null){
            boolean isTop=false;
            boolean isButtom=false;
            m_childList = new LinkedHashMap<>(IconArray.size());
            for(int i=0;i<IconArray.size();i++){
                RoundListViewItemInfo item=IconArray.get(i);
                RoundListViewItem roundListViewItem=new RoundListViewItem(context);
                roundListViewItem.m_roundBorder=this.m_roundBorder;
                roundListViewItem.m_menuId=item.m_Itemid;
                roundListViewItem.m_titleFontColor=item.m_titleFontColor;
                roundListViewItem.m_contentFontColor=item.m_ContentFontColor;
                roundListViewItem.ViewCallBack=ViewCallBack;

                // With 3 entries, index 0 is top, index 2 is bottom and index 1 is neither; a
                // single entry is both, which gives it the one-piece background.
                if(i==0){isTop=true;}else{isTop=false;}
                if(i==IconArray.size()-1){isButtom=true;}else{isButtom=false;}
                roundListViewItem.IsTopChild=isTop;
                roundListViewItem.IsButtomChild=isButtom;

                // Type 1 uses the icon resource id and type 2 the icon path. Any other type never
                // fills the row, so its layout is not inflated, the setContext call below returns
                // early, and an empty row is added.
                switch (type) {
                    case 1:
                        //图片资源模式
                        roundListViewItem.FullSettingList(item.m_ItemTitle, item.m_IconSource, item.m_IconNew);
                        break;
                    case 2:
                        //URL图片模式
                        roundListViewItem.FullSettingList(item.m_ItemTitle, item.m_IconPath, item.m_IconNew);
                        break;
                    default:
                        break;
                }
                // A null content hides the row's second line.
                roundListViewItem.setContext(item.m_ItemContent);

                m_childList.put(roundListViewItem.m_menuId,roundListViewItem);

                this.addView(roundListViewItem, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

}
