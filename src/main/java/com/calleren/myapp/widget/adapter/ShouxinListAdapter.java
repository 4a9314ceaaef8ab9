/*
 * Lists gift records as rows, each showing the gift icon, the other party's user id, how the gift
 * came about, a shortened time and the price. The wording follows one of two directions chosen by
 * mode at construction. Items are read from a List_HashMap by position through getIndex, and
 * getView reuses rows via a tagged ViewHolder. The icon comes from GiftManager through one of two
 * lookups, split on the item id. SetItems swaps the map and notifies; mode cannot change after
 * construction.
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
import com.calleren.myapp.appContacts.GiftManager;
import com.calleren.myapp.appDb.DB_ShouxinList;

public class ShouxinListAdapter extends BaseAdapter {
	// 1收入 0支出
	
	private List_HashMap<Integer, DB_ShouxinList.GiftItem> adapterArrayList;

	private Context context;
	private LayoutInflater layoutInflater;

	private int resource;
	
	private ViewHolder viewHolder;

	/**
	 * Compared only against 1; any other value takes the second wording.
	 */
	private int mode;
	
	// ConstructorS
	public ShouxinListAdapter(Context context, List_HashMap<Integer, DB_ShouxinList.GiftItem> arrayList, int mode) {
		super();

		this.context = context;
		adapterArrayList = arrayList;
		resource = R.layout.widgetview_adapter_shouxin_item;
		this.mode  = mode;
	}

	// Set a new dataSet
	public void SetItems(List_HashMap<Integer, DB_ShouxinList.GiftItem> arrayList) {

		adapterArrayList = arrayList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// There is no null check here, so the map must be non-null whenever the list queries the
		// adapter.
		return adapterArrayList.size();
	}

	@Override
	public DB_ShouxinList.GiftItem getItem(int position) {
		// getIndex fetches by position in the map's order, not by key.
		if (getCount()>0 && position>=0 && position<adapterArrayList.size())
			return adapterArrayList.getIndex(position);
		else return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		DB_ShouxinList.GiftItem mInfo = getItem(position);
		if (mInfo != null) {
			if (view == null) {
				if (layoutInflater == null) {
					layoutInflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				view = layoutInflater.inflate(resource, null, false);

				viewHolder = new ViewHolder();

				viewHolder.pic = view.findViewById(R.id.widgetview_shouxin_pic);
				viewHolder.user = view.findViewById(R.id.widgetview_shouxin_user);
				viewHolder.via = view.findViewById(R.id.widgetview_shouxin_via);
				viewHolder.time = view.findViewById(R.id.widgetview_shouxin_time);
				viewHolder.price = view.findViewById(R.id.widgetview_shouxin_price);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// In mode 1 the row names the sender; otherwise user id 0 gets a fixed consumption
			// label and any other id names the receiver.
			if (mode==1){
				viewHolder.user.setText(mInfo.userId + "赠送了");
			}
			else{
				if (mInfo.userId == 0){
					viewHolder.user.setText("消费项目      ");
				}
				else {
					viewHolder.user.setText("赠送给" + mInfo.userId);
				}
			}

			// Codes 1 to 5 and the default get a label whose prefix depends on mode; codes 6 and 7
			// name a purchase and read the same in both modes.
			switch(mInfo.via){
				case 1:
					if (mode==1){
						viewHolder.via.setText("来源：赠送");
					}
					else{
						viewHolder.via.setText("通过：赠送");
					}
					break;
				case 2:
					if (mode==1){
						viewHolder.via.setText("来源：约聊");
					}
					else{
						viewHolder.via.setText("通过：约聊");
					}
					break;
				case 3:
					if (mode==1){
						viewHolder.via.setText("来源：GIF吧");
					}
					else{
						viewHolder.via.setText("通过：GIF吧");
					}
					break;
				case 4:
					if (mode==1){
						viewHolder.via.setText("来源：推荐");
					}
					else{
						viewHolder.via.setText("通过：推荐");
					}
					break;
				case 5:
					if (mode==1){
						viewHolder.via.setText("来源：征集");
					}
					else{
						viewHolder.via.setText("通过：征集");
					}
					break;
				case 6:
					viewHolder.via.setText("购买云存储");
					break;
				case 7:
					viewHolder.via.setText("购买投屏流量");
					break;
				default:
					if (mode==1){
						viewHolder.via.setText("来源：其它");
					}
					else{
						viewHolder.via.setText("通过：其它");
					}
					break;
			}

			// The time is cut to the eleven characters at indices 5 to 15; a null time clears the
			// field so a recycled row shows nothing stale.
			if (mInfo.time != null) {
				viewHolder.time.setText(mInfo.time.substring(5, 16));
			}
			else{
				viewHolder.time.setText("");
			}

			// The price is appended as-is with a yuan suffix, behind an income or consumption
			// prefix chosen by mode.
			if (mode==1)
				viewHolder.price.setText("收益：" + mInfo.price + "元");
			else
				viewHolder.price.setText("消耗：" + mInfo.price + "元");

			// Ids up to 100 come from GiftManager.get and larger ids from getCS, with the id cast
			// to int for both; e.g. id 101 goes to getCS.
			if (mInfo.id <= 100) {
				viewHolder.pic.setImageResource(GiftManager.getInstance().get((int) mInfo.id, true).mIconResId);
			} else {
				viewHolder.pic.setImageResource(GiftManager.getInstance().getCS((int) mInfo.id, true).mIconResId);
			}

		}

		return view;
	}

	private class ViewHolder {
		public ImageView pic;
		public TextView user, via, time, price;
	}
	
}
