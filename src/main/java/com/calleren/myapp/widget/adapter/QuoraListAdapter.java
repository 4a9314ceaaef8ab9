/*
 * Binds quora items into rows and puts a fixed notice row at position 0 ahead of the data.
 * getCount reports the list size plus one, and getItem maps a position p above 0 to list index
 * p-1. For position 0 it builds a new QuoraItem that has only content set. getView shows the
 * notice in blue with every other field hidden, and shows data rows in white with status, optional
 * gift, relative time and reply count. Text colour and visibility are reset on every bind because
 * one recycled row can hold either kind.
 */
package com.calleren.myapp.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.platform.codes.libs.DateTimerUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appContacts.GiftManager;
import com.calleren.myapp.appDb.DB_QuoraList;

import java.util.ArrayList;
import java.util.Date;

/**
 * 语聊主页面征集列表适配器
 */

public class QuoraListAdapter extends BaseAdapter
{

    private Context context;
    /**
     * Must be non-null, since getCount calls size without a check.
     */
    private ArrayList<DB_QuoraList.QuoraItem> adapterArrayList;
    private LayoutInflater layoutInflater;
    private int resource;
    /**
     * Reassigned at the start of every getView, so it is valid only within that call.
     */
    private ViewHolder viewHolder;

    private static class ViewHolder{
        public TextView content = null;//征集内容
        public TextView status = null;//征集状态
        public ImageView ivGift = null;//礼物图标
        public TextView tvGift = null;//礼物
        public TextView time = null;//最后更新时间
        public TextView reply = null;//回复总数

    }

    public QuoraListAdapter(Context context, ArrayList<DB_QuoraList.QuoraItem> data) {
        super();
        this.context = context;
        this.adapterArrayList = data;
        this.resource = R.layout.widgetview_adapter_quora_item;
    }

    public void SetItems(ArrayList<DB_QuoraList.QuoraItem> data)
    {
        this.adapterArrayList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 3 items give 4 rows, and an empty list still gives 1 row, the notice.
        return adapterArrayList.size() + 1; //增加一个提示公告
    }

    @Override
    public DB_QuoraList.QuoraItem getItem(int position) {
        // With 3 items, positions 0 to 3 are valid. Position 3 maps to list index 2, and position
        // 4 returns null.
        if(getCount() > 0 &&  position >= 0 && position < adapterArrayList.size() + 1) {

            if(position == 0){
                //增加一个提示信息
                DB_QuoraList.QuoraItem item = new DB_QuoraList.QuoraItem();
                item.content = "热聊圈倡导营造绿色健康聊天娱乐。任何传播违法、涉及时政、诋毁攻击等违规行为将会被封禁处理。";
                return item;
            }
            else{
                return adapterArrayList.get(position-1);
            }
        }else{
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final DB_QuoraList.QuoraItem userItem = getItem(position);//need data

        if( userItem == null )
        {
            return convertView;
        }

        if(convertView == null) {
            if(layoutInflater == null){
                layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            convertView = layoutInflater.inflate(resource, null, false);
            viewHolder = new ViewHolder();

            viewHolder.ivGift = (ImageView) convertView.findViewById(R.id.quora_iv_gift);
            viewHolder.content = (TextView) convertView.findViewById(R.id.quora_tv_content);
            viewHolder.status = (TextView) convertView.findViewById(R.id.quora_tv_status);
            viewHolder.time = (TextView) convertView.findViewById(R.id.quora_tv_time);
            viewHolder.reply = (TextView) convertView.findViewById(R.id.quora_tv_reply);
            viewHolder.tvGift = (TextView) convertView.findViewById(R.id.quora_tv_gift);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //说明
        viewHolder.content.setText(userItem.content);

        //公告
        if(position == 0){
            viewHolder.content.setTextColor(Color.BLUE);
            viewHolder.status.setVisibility(View.INVISIBLE);
            viewHolder.ivGift.setVisibility(View.INVISIBLE);
            viewHolder.tvGift.setVisibility(View.INVISIBLE);
            viewHolder.time.setVisibility(View.INVISIBLE);
            viewHolder.reply.setVisibility(View.INVISIBLE);
        }else {

            // White must be set again here because a recycled view may have last shown the blue
            // notice.
            viewHolder.content.setTextColor(Color.WHITE);

            //状态
            String status = "";
            // Case 0 shares the default label, so any status other than 2 or 3, for example 1,
            // shows as in progress.
            switch (userItem.status)
            {
                case 0:
                default:
                    status = "进行中";
                    break;
                case 2:
                    status = "已完结";
                    break;
                case 3:
                    status = "已过期";
                    break;
            }
            viewHolder.status.setText(status);
            viewHolder.status.setVisibility(View.VISIBLE);

            //礼物
            if(userItem.giftId > 0){
                viewHolder.ivGift.setImageResource(GiftManager.getInstance().get(userItem.giftId,false).mIconResId);
                viewHolder.ivGift.setVisibility(View.VISIBLE);
                viewHolder.tvGift.setVisibility(View.VISIBLE);
            }else{
                viewHolder.ivGift.setVisibility(View.INVISIBLE);
                viewHolder.tvGift.setVisibility(View.INVISIBLE);
            }

            //更新日期
            Date time = DateTimerUtil.GetDataBaseDataTime(userItem.time);
            viewHolder.time.setText(DateTimerUtil.FormatTimeDial(time,new Date()));
            viewHolder.time.setVisibility(View.VISIBLE);

            //回复总数
            viewHolder.reply.setText("应答数：" + userItem.reply);
            viewHolder.reply.setVisibility(View.VISIBLE);
        }

        // Every path through the branches above sets the visibility of each field it uses, so a
        // recycled row carries nothing over from the other row kind.
        return convertView;
    }
}
