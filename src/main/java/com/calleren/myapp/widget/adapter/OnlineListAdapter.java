/*
 * Binds online users into rows showing a display name, signature, constellation, relative
 * last-online time, sex icon and rounded avatar. The name prefers a mark stored in DB_MarkList for
 * the user's ylId, then the nickname, and then a default string formatted with the ylId. Optional
 * fields that are null set empty text, so a recycled row never keeps a previous user's values. The
 * avatar goes through Glide with a fallback drawable, a 160 by 160 size and a center-crop plus
 * rounded-corner transform.
 */
package com.calleren.myapp.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.platform.codes.libs.DateTimerUtil;
import com.platform.codes.libs.List_HashMap;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appDb.DB_MarkList;
import com.calleren.myapp.appDb.DB_UsersList;
import com.calleren.myapp.tools.Function;

import java.util.Date;
import java.util.Objects;

/**
 * @功能：在线用户适配器
 * @描述：用户小头像列表适配器
 */

public class OnlineListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Keyed by Long and read by position. A null list yields zero rows.
     */
    private List_HashMap<Long,DB_UsersList.UsersListItem> adapterArrayList;
    private LayoutInflater layoutInflater;
    private int resource;
    /**
     * Reassigned on every getView call, so it refers only to the row bound last.
     */
    private ViewHolder viewHolder;
    /**
     * Holds the mark looked up for the row bound most recently. It is overwritten on each getView
     * before it is read, so no value carries between rows.
     */
    String mMark = "";

    private static class ViewHolder{
        public TextView name = null;
        public ImageView header =null;
        public ImageView sex = null;
        public TextView sign = null;
        public TextView star = null;
        public TextView time = null;
    }

    public OnlineListAdapter(Context context, List_HashMap<Long,DB_UsersList.UsersListItem> data) {
        super();
        this.context = context;
        this.adapterArrayList = data;
        this.resource = R.layout.widgetview_adapter_online_item;
    }

    public void SetItems(List_HashMap<Long,DB_UsersList.UsersListItem> data)
    {
        this.adapterArrayList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(adapterArrayList != null) {
            return adapterArrayList.size();
        }else{
            return 0;
        }
    }

    @Override
    public DB_UsersList.UsersListItem getItem(int position) {
        // With 4 users, positions 0 to 3 return users and 4 or -1 return null.
        if(getCount() > 0 &&  position >= 0 && position < adapterArrayList.size()) {

            return (DB_UsersList.UsersListItem)adapterArrayList.getIndex(position);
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
        final DB_UsersList.UsersListItem userItem = getItem(position);//need data

        // An out-of-range position returns the given convertView as is.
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

            viewHolder.header = (ImageView) convertView.findViewById(R.id.widgetview_adapter_contact_item_picture);
            viewHolder.sex = (ImageView) convertView.findViewById(R.id.widgetview_adapter_contact_item_sex);
            viewHolder.name = (TextView) convertView.findViewById(R.id.widgetview_adapter_contact_item_name);
            viewHolder.sign = (TextView) convertView.findViewById(R.id.widgetview_adapter_contact_item_sign);
            viewHolder.time = (TextView) convertView.findViewById(R.id.widgetview_adapter_contact_item_time);
            viewHolder.star = (TextView) convertView.findViewById(R.id.widgetview_adapter_contact_item_brid);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //名称
        mMark = DB_MarkList.getMarkByYlId(Long.valueOf(userItem.ylId));
        // Any mark other than the empty string wins. An empty mark falls through to the nickname,
        // and an empty nickname to the default name built from the ylId.
        if(!Objects.equals(mMark,"")){
            viewHolder.name.setText(mMark);
        }else if(StringUtil.StringEmpty(userItem.mUserNickname)) {
            viewHolder.name.setText(Function.GetResourcesString(R.string.calling_user_default_name, String.valueOf(userItem.ylId)));
        }else{
            viewHolder.name.setText(userItem.mUserNickname);
        }

        //个性签名
        if(userItem.m_SignInfo != null && userItem.m_SignInfo.signBody != null){
            viewHolder.sign.setText(userItem.m_SignInfo.signBody);
        }else{
            viewHolder.sign.setText("");
        }

        //星座
        if(userItem.userConstellation != null){
            viewHolder.star.setText(userItem.userConstellation);
        }else{
            viewHolder.star.setText("");
        }

        //最后一次在线时间
        Date currentTime = new Date();
        if(userItem.m_lastOnlineTime != null) {
            viewHolder.time.setText(DateTimerUtil.FormatTimeDial(userItem.m_lastOnlineTime, currentTime));
        }else{
            viewHolder.time.setText("");
        }

        //性别
        if(userItem.userSex == 1){
            viewHolder.sex.setImageResource(R.drawable.sex_man);
        }else if(userItem.userSex == 2){
            viewHolder.sex.setImageResource(R.drawable.sex_woman);
        }else{
            viewHolder.sex.setImageResource(R.drawable.sex_both);
        }

        //头像图片 设置圆角
        RoundedCorners Corners = new RoundedCorners(AppSetting.userHeaderImgRoundSize);
        // override(160,160) makes Glide decode the avatar at 160 by 160 pixels whatever the view
        // size.
        RequestOptions options = RequestOptions.bitmapTransform(Corners).override(160,160);

        // headerInfo must be non-null. A null URL makes Glide show user_header_default as the
        // fallback.
        Glide.with(context)
                .load(userItem.headerInfo.mSmallHeaderPicUrl)
                .fallback(R.drawable.user_header_default)
                .apply(options)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .transform(new MultiTransformation<Bitmap>(new CenterCrop(), Corners))
                .into(viewHolder.header);

        return convertView;
    }
}
