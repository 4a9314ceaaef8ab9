/*
 * Lists GIF entries held in a List_HashMap, reached by position through getIndex. Each row shows a
 * title and an animated GIF that Glide loads from the entry's URL. In selectable mode, the row
 * whose URL equals sUrl also shows a select mark. The money and count views of the shared gift
 * layout are always hidden. The background set with setItemBackground only reaches rows created
 * after the call, and setSelectable does not refresh the list, so the caller must call
 * notifyDataSetChanged itself.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.platform.codes.libs.List_HashMap;
import com.calleren.myapp.R;
import com.calleren.myapp.appDb.DB_GifList;

public class DialogsGifListAdapter extends BaseAdapter {
	private Context context;
	private List_HashMap<Long, DB_GifList.DialogGifInfo> adapterArrayList;
	private int mResource;
	private LayoutInflater layoutInflater;
	/**
	 * Selectable mode changes two things: how entries without a URL are drawn, and whether the
	 * select mark can show.
	 */
	private boolean bSelectable = false;
	private String sUrl = "";
	/**
	 * Applied only when a row view is first created.
	 */
	private int mBackgroundId = R.drawable.listitem_default_bg;
	
	public DialogsGifListAdapter(Context context, List_HashMap<Long, DB_GifList.DialogGifInfo> adapterArrayList) {
		this.context = context;
		this.adapterArrayList = adapterArrayList;
		this.mResource = R.layout.widgetview_dialogs_gift_item;
	}
	
	public void setItemBackground(int id){
		mBackgroundId = id;
	}
	
	@Override
	public int getCount() {
		return adapterArrayList == null ? 0 : adapterArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		if(adapterArrayList == null ||position < 0 || position >= adapterArrayList.size())
			return null;
		// The entry is taken by its index in the map's order, not by key.
		return adapterArrayList.getIndex(position);
	}

	public void SetItems(List_HashMap<Long, DB_GifList.DialogGifInfo> adapterArrayList)
	{
		this.adapterArrayList = adapterArrayList;
		this.notifyDataSetChanged();
	}
	/**
	 * Only stores the mode and the selected URL; rows keep their old look until the adapter is
	 * refreshed.
	 */
	public void setSelectable(boolean bSelectable, String s)
	{
		this.bSelectable = bSelectable;
		this.sUrl = s;
	}
	public DB_GifList.DialogGifInfo getItemMyOldCall(int position){
		Object obj = getItem(position);
		if(obj != null)
			return (DB_GifList.DialogGifInfo) obj;
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DB_GifList.DialogGifInfo callItem = getItemMyOldCall(position);
		if(callItem == null)
			return convertView;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			// The inflater is fetched only when a new row has to be created.
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(mResource, null, false);
			
			holder.mTitle = (TextView) convertView.findViewById(R.id.widgetview_dialogl_gift_item_txt);
			holder.mMoney = (TextView) convertView.findViewById(R.id.widgetview_dialogl_gift_item_money);
			holder.mCount = (TextView) convertView.findViewById(R.id.widgetview_dialogl_gift_item_count);
			holder.mIcon =  (ImageView) convertView.findViewById(R.id.widgetview_dialogl_gift_item_ico);
			holder.mSelect =  (ImageView) convertView.findViewById(R.id.widgetview_dialogl_gift_item_select);

			// Recycled rows keep the background they were created with.
			convertView.setBackgroundResource(mBackgroundId);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mTitle.setText(callItem.mTitle);
		holder.mTitle.setTag(position);


		// mUrl must not be null here, because isEmpty and equals are called on it.
		if (!callItem.mUrl.isEmpty()) {
			Glide.with(context).asGif().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).load(callItem.mUrl).into(holder.mIcon);
		} else {
			if(bSelectable) {
				Glide.with(context).load(R.drawable.ui_calling_default_header).into(holder.mIcon);
			} else {
				// Clearing the request stops a GIF still loading for the recycled row from
				// appearing, and the drawable is then set to null.
				Glide.with(context).clear(holder.mIcon);
				holder.mIcon.setImageDrawable(null);
			}

		}

		if(bSelectable && callItem.mUrl.equals(sUrl)) {
			holder.mSelect.setVisibility(View.VISIBLE);
		} else {
			// Hidden explicitly, so a recycled row that was selected before loses its mark.
			holder.mSelect.setVisibility(View.GONE);
		}
		holder.mCount.setVisibility(View.GONE);
		holder.mMoney.setVisibility(View.GONE);
		return convertView;
	}
	
	private static class ViewHolder {
		public TextView mTitle;
		public TextView mMoney;
		public TextView mCount;
		public ImageView mIcon;
		public ImageView mSelect;
	}
}
