/*
 * Binds a list of recharge goods to the rows of a ListView. SetItems hides the bound list and,
 * while holding a lock on that ListView, swaps in the adapter's own copy of the goods. It then
 * requests a layout, notifies the adapter and shows the list again. getView either inflates a row
 * or reuses a recycled one through ViewHolder, then fills in the decorated title, the Glide image
 * and optional tags. A row click reports that row's position through m_AppDownCallBack.
 */
package com.calleren.myapp.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.platform.codes.events.SimpleCallBack;
import com.platform.codes.libs.StringUtil;
import com.platform.codes.libs.TextTagOperate;
import com.calleren.myapp.R;
import com.calleren.myapp.model.api.RechargeGoodsInfo;

import java.util.ArrayList;

public class RechargeGoodsAdapter   extends BaseAdapter {

    private LayoutInflater m_Inflater;
    Context mContext;
    private ArrayList<RechargeGoodsInfo> list=null;
    /**
     * Set by the owner of the adapter; a row click passes the clicked position and null to it, and
     * while it is null clicks do nothing.
     */
    public SimpleCallBack m_AppDownCallBack;

    /**
     * The ListView that SetItems hides, locks on and shows again while the item list is swapped.
     */
    ListView m_bindListView;

    public RechargeGoodsAdapter(Context context, ListView bindListView) {
        this.mContext=context;
        this.m_Inflater=LayoutInflater.from(context);
        this.m_bindListView=bindListView;
    }
    public void SetItems(final ArrayList<RechargeGoodsInfo> goods) {
        try{
            m_bindListView.setVisibility(View.GONE);
            synchronized(m_bindListView)
            {
                // The adapter keeps its own copy of the items, so clearing the old list leaves the
                // caller's collection intact, even when the same instance is passed again.
                if(list!=null) {
                    list.clear();
                    list = null;
                }
                // Passing null leaves list null, so getCount returns 0 and the list shows no rows.
                list =goods!=null ? new ArrayList<>(goods) : null;
                m_bindListView.requestLayout();
                this.notifyDataSetChanged();
                this.m_bindListView.setVisibility(ListView.VISIBLE);
            }
        }catch(Exception e){
        }
    }

    @Override
    public int getCount() {
        if(list!=null) return list.size();
        return 0;
    }

    @Override
    public RechargeGoodsInfo getItem(int position) {
        // Returns null when there are no items or the position is outside 0..size-1.
        if(list!=null && position>=0 && position<list.size()) return list.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow row order and do not identify a goods item
        // across SetItems calls.
        return position;
    }

    @Override
    public View getView(int position, View ConvertView, ViewGroup parent) {
        RechargeGoodsInfo itemInfo = getItem(position);
        // Happens when getItem finds no item for this position.
        if (itemInfo == null) return null;

        ViewHolder viewHolder;
        View v= ConvertView;
        if (ConvertView == null) {
            viewHolder = new ViewHolder();
            v = m_Inflater.inflate(R.layout.widgetview_adapter_rechargegoods_item, null);
            viewHolder.m_item_layout =(RelativeLayout) v.findViewById(R.id.widgetview_adapter_rechargegoods_item_layout);
            viewHolder.m_view_pay_liaodou_item_image = (ImageView) v.findViewById(R.id.widgetview_adapter_rechargegoods_item_image);
            viewHolder.m_view_pay_liaodou_item_texttitle = (TextView) v.findViewById(R.id.widgetview_adapter_rechargegoods_item_texttitle);
            viewHolder.m_view_pay_liaodou_item_text = (TextView) v.findViewById(R.id.widgetview_adapter_rechargegoods_item_text);
            viewHolder.m_view_pay_liaodou_item_tags = (TextView) v.findViewById(R.id.widgetview_adapter_rechargegoods_item_tags);

            // The listener is attached only when the row is first inflated; it reads the position
            // from the tag at click time, so a recycled row reports the item it currently shows.
            viewHolder.m_item_layout.setOnClickListener((view)->{
                if(m_AppDownCallBack!=null){
                    m_AppDownCallBack.callback((Integer)view.getTag(),null);
                }
            });
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)v.getTag();
        }
        // Must be refreshed on every bind, because the click listener above casts this tag to
        // Integer.
        viewHolder.m_item_layout.setTag(position);
        createShowTitle(itemInfo, viewHolder.m_view_pay_liaodou_item_texttitle);

        // When the image URL is null Glide shows the fallback drawable instead.
        Glide.with(mContext)
                .load(itemInfo.m_ImagePathUrl)
                .fallback(R.drawable.user_money_default_image)
                .into(viewHolder.m_view_pay_liaodou_item_image);

        // Hidden first because a recycled row may still show the tags of its previous item; it
        // becomes visible again only for non-empty tags.
        viewHolder.m_view_pay_liaodou_item_tags.setVisibility(View.GONE);
        if(!StringUtil.StringEmpty(itemInfo.m_tags)){
            viewHolder.m_view_pay_liaodou_item_tags.setText(itemInfo.m_tags);
            viewHolder.m_view_pay_liaodou_item_tags.setVisibility(View.VISIBLE);
        }
        return v;
    }
    /**
     * Builds the title text with TextTagOperate from the item's title name and title color.
     */
    void createShowTitle(RechargeGoodsInfo itemInfo, TextView textView) {
        textView.setText(TextTagOperate.createTextDecoration(itemInfo.m_titleName,itemInfo.m_titleNameColor,null));
    }

    private static class ViewHolder {
        private RelativeLayout m_item_layout;
        private ImageView m_view_pay_liaodou_item_image;
        private TextView m_view_pay_liaodou_item_texttitle;
        private TextView m_view_pay_liaodou_item_text;
        private TextView m_view_pay_liaodou_item_tags;
        ViewHolder() {

        }
    }

}
