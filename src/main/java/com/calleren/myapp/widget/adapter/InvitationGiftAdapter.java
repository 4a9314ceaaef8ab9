/*
 * Lists gift choices from a List_HashMap of GiftInfo, one row per entry with its icon, title and
 * price followed by "元". Each lookup passes the row position as the argument.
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

public class InvitationGiftAdapter extends BaseAdapter {

	private Context mContext;
	private List_HashMap<Integer, GiftInfo> mList;


	public InvitationGiftAdapter(Context context, List_HashMap<Integer, GiftInfo> giftList) {
		super();
		mContext = context;
		mList = giftList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int id) {
		return mList.get(id);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call rather than reusing convertView.
		View v = LayoutInflater.from(mContext).inflate(R.layout.widgetview_spinner_gift_item, null);
		if (v != null) {
			ImageView imageView = (ImageView) v.findViewById(R.id.widgetview_spinner_gift_item_ico);
			imageView.setImageResource(mList.get(position).mIconResId);

			TextView textView = (TextView) v.findViewById(R.id.widgetview_spinner_gift_item_txt);

			TextView textViewMoney = v.findViewById(R.id.widgetview_spinner_gift_item_money);

			textView.setText(mList.get(Integer.valueOf(position)).mTitle);

			textViewMoney.setText(mList.get(Integer.valueOf(position)).mMoney + "元");
		}
		return v;
	}
}
