/*
 * Backs a list widget with album entries that a subclass renders in getView, holding the caller's
 * list by reference so both see the same entries. Dragging calls swap to move an entry, which
 * reorders the list, reports the lowest changed position through m_IUpdataChange and refreshes the
 * view. setFlag and reFlag set or clear each entry's flag and refresh.
 */
package com.calleren.myapp.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.platform.codes.events.SimpleCallBack;
import com.calleren.myapp.model.DragUserAlbumInfo;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class DragAdapter extends BaseAdapter {
    protected Context mContext;
    /**
     * 相册列表
     */
    protected ArrayList<DragUserAlbumInfo> mlist;

    /**
     * 位置变化时的回调
     */
    public SimpleCallBack m_IUpdataChange;

    public DragAdapter(Context context, ArrayList<DragUserAlbumInfo> mlist) {
        this.mContext = context;
        this.mlist = mlist;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget shows nothing instead of failing.
        return mlist != null ? mlist.size() : 0;
    }
    //返回所有已处理完毕的相册
    public ArrayList<DragUserAlbumInfo> getAlbumInfoList() {
        // Returns the adapter's own list instance, so it reflects every swap and flag change made
        // so far.
        return mlist;
    }

    @Override
    public DragUserAlbumInfo getItem(int position) {
        if (mlist == null)
            return null;
        if (position < 0 || position >= mlist.size())
            return null;
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public abstract  View getView(int position, View convertView, ViewGroup parent);

    /***
     * 动态加载一个新相册
     * @param info
     */
    public void addMsg(DragUserAlbumInfo info){
        mlist.add(info);
    }

    /**
     * 去掉所有标示
     */
    public final void reFlag() {
        Iterator<DragUserAlbumInfo> it=mlist.iterator();
        while (it.hasNext()) {
            DragUserAlbumInfo drag= it.next();
            drag.flag = 0;
        }
        notifyDataSetChanged();
    }

    /**
     * 通知位置变化
     */
    public void Updata(int position) {
        if(m_IUpdataChange!=null){
            // Reports event code 1 with the first position whose entry changed, and does nothing
            // when no callback is set.
            this.m_IUpdataChange.callback(1,position);
        }
    }

    /**
     * 拖拽时相互交换项的位置
     * @param startPosition
     * @param endPosition
     */
    public final void swap(int startPosition, int endPosition) {
        DragUserAlbumInfo s = getItem(startPosition );
        // Moves rather than exchanges: the entry is removed at startPosition and reinserted at
        // endPosition, so the entries between shift by one. For example, start 4 and end 1 put it
        // at index 1, shift the old indices 1 to 3 to 2 to 4, and report 1. Either position being
        // 0 skips everything, so index 0 never moves.
        if(startPosition!=0&&endPosition!=0){
            mlist.remove(startPosition);
            mlist.add(endPosition,s);
            Updata(Math.min(startPosition, endPosition));
            notifyDataSetChanged();
        }
    }

    /**
     * 动态设置对应item的标示状态
     * @param position  对应的位置
     * @param isChecked 标示状态
     */
    public final void setFlag(int position, int isChecked) {
        DragUserAlbumInfo item = getItem(position);
        item.flag=isChecked;
        notifyDataSetChanged();
    }
}
