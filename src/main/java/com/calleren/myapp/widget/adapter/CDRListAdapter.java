/*
 * Shows call records in swipe rows built from the same call-item layout. Each row has the
 * contact's mark or nickname, an avatar, a call time relative to now, and the call length in
 * seconds. The list can be swapped with SetItems, cleared in place with ClearItems, or shrunk with
 * either RemoveItem; each of these refreshes the view. The delete holder removes the record from
 * DB_CallDetailRecord, adds one to cdrDel in the latest remote-backup record, and then drops the
 * row by its position.
 */
package com.calleren.myapp.widget.adapter;

import android.content.Context;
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
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appDb.DB_CallDetailRecord;
import com.calleren.myapp.appDb.DB_MarkList;
import com.calleren.myapp.appDb.DB_RemoteDataBackup;
import com.calleren.myapp.appDb.DB_UserHeader;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.widget.layout.ZQView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class CDRListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DB_CallDetailRecord.CdrInfo> adapterArrayList;
	private int resource;
	private LayoutInflater layoutInflater;

    String mMark = "";
	
	public CDRListAdapter(Context context, ArrayList<DB_CallDetailRecord.CdrInfo> adapterArrayList) {
		this.context = context;
		this.adapterArrayList = adapterArrayList;
		this.resource = R.layout.widgetview_adapter_call_item;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void SetItems(ArrayList<DB_CallDetailRecord.CdrInfo> adapterArrayList)
	{
		this.adapterArrayList = adapterArrayList;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Clears the caller's list in place rather than replacing it, so anyone holding the same
	 * reference sees it emptied.
	 */
	public void ClearItems()
	{
        if(adapterArrayList != null)
    		adapterArrayList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Linear search by callId that removes only the first match. The break is needed because a
	 * for-each loop that keeps going after a remove would throw ConcurrentModificationException.
	 */
	public void RemoveItem(Long objectId){
        if(adapterArrayList == null)
            return;

		for(DB_CallDetailRecord.CdrInfo info:adapterArrayList)
		{
			if(info.callId == objectId.longValue())
			{
				adapterArrayList.remove(info);
				break;
			}
		}	
				
		notifyDataSetChanged();
	}

	public void RemoveItem(int position){

		// An out-of-range position is ignored, but the list is still refreshed.
		if(position  > -1 && position < adapterArrayList.size()){

			adapterArrayList.remove(position);
		}

		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list, not a copy, so changes to it skip notifyDataSetChanged unless the
	 * caller triggers it.
	 */
	public ArrayList<DB_CallDetailRecord.CdrInfo> GetItems() {
		return adapterArrayList;
	}
	
	@Override
	public int getCount() {
        if(adapterArrayList != null)
		    return adapterArrayList.size();

		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(getCount() <= 0 || position < 0 || position >= adapterArrayList.size())
			return null;
		return adapterArrayList.get(position);
	}
	
	public DB_CallDetailRecord.CdrInfo getItemConvert(int position){
		Object obj = getItem(position);
		if(obj != null)
			return (DB_CallDetailRecord.CdrInfo) obj;
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DB_CallDetailRecord.CdrInfo item = getItemConvert(position);
		if(item == null)
			return convertView;

		ZQView contentView = (ZQView) convertView;
		final ViewHolder holder;
		if (contentView == null) {
			View view = layoutInflater.inflate(resource, null, false);

			contentView = new ZQView(context);
			contentView.setContentView(view);

			holder = new ViewHolder(contentView);
			contentView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		contentView.shrink();

		// Bound again on every bind with the current position; the item is fetched again by that
		// position at click time.
		holder.deleteHolder.setOnClickListener(v -> {
			DB_CallDetailRecord.DeleteOldCallByID(getItemConvert(position).callId);
			DB_RemoteDataBackup.RDBItem lastRdb = DB_RemoteDataBackup.getLastRdb();
			lastRdb.cdrDel++;
			DB_RemoteDataBackup.UpdateRdb(lastRdb.id, lastRdb);
			RemoveItem(position);
		});



        // The mark lookup is keyed on friendID; a non-empty mark replaces friendNickname.
        mMark = DB_MarkList.getMarkByYlId(item.friendID);
		if (!Objects.equals(mMark, "")){
			holder.name.setText(mMark);
		}else{
			holder.name.setText(item.friendNickname);
		}


		setHeadImageView(holder.header,DB_UserHeader.getUserHeaderSmallPicUrl(item.friendID));
		// The creation time is formatted against the current moment taken at bind time.
		holder.time.setText(DateTimerUtil.FormatTimeDial(item.createTime, new Date()));

		// The length is the difference in milliseconds divided down to whole seconds, for example
		// start 10000 and stop 75500 give 65. If either timestamp is 0, 0 is shown instead.
		if(item.stopTime != 0 && item.startTime != 0)
			holder.callDuration.setText(String.format(Function.GetResourcesString(R.string.dial_call_length), (item.stopTime - item.startTime)/1000));
		else
			holder.callDuration.setText(String.format(Function.GetResourcesString(R.string.dial_call_length), 0));

		// Both views are made visible on every bind whatever the layout's defaults are.
		holder.time.setVisibility(View.VISIBLE);
		holder.callDuration.setVisibility(View.VISIBLE);


		
		return contentView;
	}

	private void setHeadImageView(ImageView imageView, String url){

		RoundedCorners roundedCorners = new RoundedCorners(AppSetting.userHeaderImgRoundSize);
		//通过RequestOptions扩展功能,override:采样率,因为ImageView就这么大,可以压缩图片,降低内存消耗
		RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(160,160);
		Glide.with(context).load(url).fallback(R.drawable.user_header_default).apply(options).format(DecodeFormat.PREFER_ARGB_8888).transform(new MultiTransformation(new CenterCrop(), roundedCorners)).into(imageView);

	}

	private static class ViewHolder {
		public TextView name;
		public TextView time;
		public TextView callDuration;
		public ImageView header;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.widgetview_adpater_calllist_name);
			time = (TextView) view.findViewById(R.id.widgetview_adpater_calllist_time);
			callDuration = view.findViewById(R.id.widgetview_adpater_calllist_length);
			header = view.findViewById(R.id.widgetview_adpater_calllist_ico);
			deleteHolder = view.findViewById(R.id.holder);
		}
	}
}
