/*
 * Lists gifts held in a List_HashMap, reached by position through getIndex. Each row shows a
 * title, an icon from a drawable resource, and either the gift's price or its count. The choice
 * depends on m_model, which is read each time a row is bound. So after m_model changes, the
 * adapter must be refreshed for existing rows to switch. The row background comes from
 * setItemBackground and is applied only when a row is created.
 */
package com.calleren.myapp.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.platform.codes.libs.List_HashMap;
import com.calleren.myapp.R;
import com.calleren.myapp.model.GiftInfo;
import com.calleren.myapp.tools.Function;

public class DialogsGiftListAdapter extends BaseAdapter {
	private Context context;
	private List_HashMap<Integer, GiftInfo> adapterArrayList;
	private int mResource;
	private LayoutInflater layoutInflater;
	/**
	 * 0 shows the money line and hides the count; any other value does the reverse.
	 */
	public int m_model = 0;
	private int mBackgroundId = R.drawable.listitem_default_bg;
	
	public DialogsGiftListAdapter(Context context,  List_HashMap<Integer, GiftInfo> adapterArrayList) {
		this.context = context;
		this.adapterArrayList = adapterArrayList;
		this.mResource = R.layout.widgetview_dialogs_gift_item;
	}
	
	public void setItemBackground(int id){
		mBackgroundId = id;
	}
	
	public void SetItems(List_HashMap<Integer, GiftInfo> adapterArrayList)
	{
		this.adapterArrayList = adapterArrayList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return adapterArrayList == null ? 0 : adapterArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list or any out-of-range position gives null, and getView then returns the
		// convert view unchanged.
		if(adapterArrayList == null ||position < 0 || position >= adapterArrayList.size())
			return null;
		return adapterArrayList.getIndex(position);
	}
	
	public GiftInfo getItemMyOldCall(int position){
		Object obj = getItem(position);
		if(obj != null)
			return (GiftInfo) obj;
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftInfo callItem = getItemMyOldCall(position);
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

			// Recycled rows keep the background they were created with, so setItemBackground must
			// be called before rows are made.
			convertView.setBackgroundResource(mBackgroundId);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mTitle.setText(callItem.mTitle);
		holder.mTitle.setTag(position);
		// The icon is a local drawable resource id, so no image loader is involved.
		holder.mIcon.setImageResource(callItem.mIconResId);
		if(m_model == 0) {
			// The money value is formatted into the gift_view_money_item_money string, and the
			// count view is hidden so a recycled row cannot show both.
			holder.mMoney.setText(Function.GetResourcesString(R.string.gift_view_money_item_money, callItem.mMoney));
			holder.mMoney.setVisibility(View.VISIBLE);
			holder.mCount.setVisibility(View.GONE);
		} else {
			// The count value is formatted into the gift_view_money_item_count string in the same
			// way.
			holder.mCount.setText(Function.GetResourcesString(R.string.gift_view_money_item_count, callItem.mCount));
			holder.mCount.setVisibility(View.VISIBLE);
			holder.mMoney.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private static class ViewHolder {
		public TextView mTitle;
		public TextView mMoney;
		public TextView mCount;
		public ImageView mIcon;
	}
}
