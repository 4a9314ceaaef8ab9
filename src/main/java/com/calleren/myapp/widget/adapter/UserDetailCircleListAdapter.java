/*
 * Shows a user's circle items as rows, each a ring progress view plus a title. The ring shows the
 * item's call time as a share of a total passed in at construction. getView reuses rows through a
 * tagged ViewHolder and computes the percentage on every bind. SetItems swaps the items but leaves
 * the total unchanged.
 */
package com.calleren.myapp.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calleren.myapp.R;
import com.calleren.myapp.appDb.DB_UsersList;
import com.calleren.myapp.widget.layout.RingProgressView;

import java.util.ArrayList;

public class UserDetailCircleListAdapter extends BaseAdapter {

	private ArrayList<DB_UsersList.UsersCircleItem> adapterArrayList;

	private Context context;
	private LayoutInflater layoutInflater;

	private int resource;
	private ViewHolder viewHolder;
	
	/**
	 * The denominator for every row's percentage, set only by the constructor.
	 */
	private Long mTotal = 0L;
	
	// ConstructorS
	public UserDetailCircleListAdapter(Context context, ArrayList<DB_UsersList.UsersCircleItem> arrayList, Long mTotal) {
		super();
		this.context = context;
		adapterArrayList = arrayList;
		this.mTotal = mTotal;
		resource = R.layout.widgetview_adapter_user_detail_circle_item;
	}

	// Set a new dataSet
	public void SetItems(ArrayList<DB_UsersList.UsersCircleItem> arrayList) {
		adapterArrayList = arrayList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Unlike getItem, this has no null check, so the list must be non-null when the view asks
		// for a count.
		return adapterArrayList.size();
	}

	@Override
	public DB_UsersList.UsersCircleItem getItem(int position) {
		if (getCount()>0 && position>=0 && position<adapterArrayList.size())
			return adapterArrayList.get(position);
		else return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		DB_UsersList.UsersCircleItem mInfo = getItem(position);
		if (mInfo != null) {
			if (view == null) {
				if (layoutInflater == null)
					layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				view = layoutInflater.inflate(resource, null, false);
				viewHolder = new ViewHolder();
				viewHolder.circle = view.findViewById(R.id.progressBar);
				viewHolder.title = view.findViewById(R.id.user_detail_circle_tv_title);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// A total of zero or less skips the progress update, so there is no division by zero.
			if (mTotal > 0){
				// Multiplying by 100L before dividing keeps the math in long integers and
				// truncates; e.g. call time 30 of a total 120 gives 3000 / 120 = 25.
				int percent = (int)(mInfo.calltime * 100L / mTotal);
				viewHolder.circle.setCurrentProgress(percent);
			}

			viewHolder.title.setText(mInfo.title);
		}

		return view;
	}

	private class ViewHolder {
		public RingProgressView circle;
		public TextView title;
	}
}
