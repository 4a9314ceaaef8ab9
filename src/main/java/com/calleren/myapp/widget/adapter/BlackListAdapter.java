/*
 * Shows blocked users in a list whose rows wrap the shared call-item layout in a ZQView. Each row
 * shows the user's mark from DB_MarkList if it is not empty, or else the nickname. It also shows
 * an avatar looked up by ylId and loaded with rounded corners, and the block time. Tapping a row's
 * delete holder removes the user from DB_BlackList and adds one to bltDel in the latest
 * remote-backup record. It then removes the row from the list given to the constructor, which the
 * caller shares with this adapter.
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
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appDb.DB_BlackList;
import com.calleren.myapp.appDb.DB_MarkList;
import com.calleren.myapp.appDb.DB_RemoteDataBackup;
import com.calleren.myapp.appDb.DB_UserHeader;
import com.calleren.myapp.widget.layout.ZQView;

import java.util.ArrayList;
import java.util.Objects;

public class BlackListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DB_BlackList.BlackListItem> adapterArrayList;
	private int resource;
	private LayoutInflater layoutInflater;

    /**
     * Overwritten on every bind, so it only holds the mark of the row bound last.
     */
    String mMark = "";
	
	public BlackListAdapter(Context context, ArrayList<DB_BlackList.BlackListItem> adapterArrayList) {
		this.context = context;
		this.adapterArrayList = adapterArrayList;
		this.resource = R.layout.widgetview_adapter_call_item;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public int getCount() {
        if(adapterArrayList != null)
		    return adapterArrayList.size();

		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Any position outside the list, or any position when the list is null or empty, gives
		// null rather than an exception.
		if(getCount() <= 0 || position < 0 || position >= adapterArrayList.size())
			return null;
		return adapterArrayList.get(position);
	}
	
	public DB_BlackList.BlackListItem getItemConvert(int position){
		Object obj = getItem(position);
		if(obj != null)
			return (DB_BlackList.BlackListItem) obj;
		return null;
	}

	public void RemoveItem(int position){

		// An out-of-range position leaves the list untouched, but the list is still refreshed
		// below.
		if(position  > -1 && position < adapterArrayList.size()){

			adapterArrayList.remove(position);
		}

		notifyDataSetChanged();
	}


	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DB_BlackList.BlackListItem item = getItemConvert(position);
		if(item == null)
			return convertView;

		// The cast relies on every recycled view being a ZQView built by this method.
		ZQView contentView = (ZQView) convertView;
		final ViewHolder holder;
		if (contentView == null) {
			View view = layoutInflater.inflate(resource, null, false);

			contentView = new ZQView(context);
			contentView.setContentView(view);

			holder = new ViewHolder(contentView);
			// The time view is hidden once at creation, because the block time is written into the
			// view found by the length id (see the holder).
			contentView.findViewById(R.id.widgetview_adpater_calllist_time).setVisibility(View.GONE);
			contentView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Called on every bind, for new and recycled rows alike.
		contentView.shrink();

		// The listener is replaced on every bind. It captures the position it was bound with and
		// reads the item again by that position when clicked.
		holder.deleteHolder.setOnClickListener(v -> {
			DB_BlackList.deleteByYlId(getItemConvert(position).ylId);
			DB_RemoteDataBackup.RDBItem lastRdb = DB_RemoteDataBackup.getLastRdb();
			lastRdb.bltDel++;
			DB_RemoteDataBackup.UpdateRdb(lastRdb.id, lastRdb);
			RemoveItem(position);
		});

        mMark = DB_MarkList.getMarkByYlId(item.ylId);
		if (!Objects.equals(mMark, "")){
			holder.name.setText(mMark);
		}else{
			holder.name.setText(item.nickname);
		}


		setHeadImageView(holder.header,DB_UserHeader.getUserHeaderSmallPicUrl(item.ylId));
		// A null createTime leaves only the label after it.
		holder.time.setText("拉黑时间：" + (item.createTime != null ? item.createTime : ""));

		
		return contentView;
	}

	private void setHeadImageView(ImageView imageView, String url){

		RoundedCorners roundedCorners = new RoundedCorners(AppSetting.userHeaderImgRoundSize);
		//通过RequestOptions扩展功能,override:采样率,因为ImageView就这么大,可以压缩图片,降低内存消耗
		RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(160,160);
		// The later transform call sets CenterCrop followed by the corner rounding, so the image
		// is cropped square before its corners are rounded. The fallback avatar is used when the
		// URL is null.
		Glide.with(context).load(url).fallback(R.drawable.user_header_default).apply(options).format(DecodeFormat.PREFER_ARGB_8888).transform(new MultiTransformation(new CenterCrop(), roundedCorners)).into(imageView);

	}

	private static class ViewHolder {
		public TextView name;
		public TextView time;
		public ImageView header;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.widgetview_adpater_calllist_name);
			// time is bound to the length id, which is the view that shows the block time.
			time = (TextView) view.findViewById(R.id.widgetview_adpater_calllist_length);
			header = view.findViewById(R.id.widgetview_adpater_calllist_ico);
			deleteHolder = view.findViewById(R.id.holder);
		}
	}
}
