/*
 * Shows share-screen log entries as rows with the counterpart's avatar, name, date and credit
 * used. getView reuses rows through a ViewHolder kept in the row's tag and fills the text fields
 * from an SSLogItem fetched via getItemConvert. It passes the avatar URL to setHeadImageView,
 * which loads it with Glide as a rounded 160 px square. SetItems replaces the backing list and
 * notifies the view.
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
import com.platform.codes.PlatformManager;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appDb.DB_ShareScreenLog;
import com.calleren.myapp.tools.Function;

import java.util.ArrayList;

public class ShareScreenLogAdapter extends BaseAdapter {

	private ArrayList<DB_ShareScreenLog.SSLogItem> adapterArrayList;// 原始数据

	private Context context;
	private LayoutInflater layoutInflater;

	private int resource;
	
	private ViewHolder viewHolder;
	
	// ConstructorS
	public ShareScreenLogAdapter(Context context,
								 ArrayList<DB_ShareScreenLog.SSLogItem> arrayList) {
		super();

		this.context = context;
		adapterArrayList = arrayList;
		resource = R.layout.widgetview_adapter_call_item;
		// The inflater is fetched here already; getView still checks it for null before inflating.
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// Set a new dataSet
	public void SetItems(ArrayList<DB_ShareScreenLog.SSLogItem> arrayList) {

		adapterArrayList = arrayList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if (adapterArrayList != null) {
			return adapterArrayList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (getCount()>0 && position>=0 && position<adapterArrayList.size())
			return adapterArrayList.get(position);
		else return null;
	}
	
	/**
	 * Casts the Object from getItem to the log type, passing null through for empty lists and
	 * out-of-range positions.
	 */
	public DB_ShareScreenLog.SSLogItem getItemConvert(int position){
		Object dataSet_temp = getItem(position);
		if (dataSet_temp != null){
			return (DB_ShareScreenLog.SSLogItem) dataSet_temp;
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		DB_ShareScreenLog.SSLogItem mInfo = getItemConvert(position);
		if (mInfo != null) {
			if (view == null) {
				if (layoutInflater == null)
					layoutInflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(resource, null, false);

				viewHolder = new ViewHolder();

				viewHolder.name = (TextView) view
						.findViewById(R.id.widgetview_adpater_calllist_name);
				viewHolder.time = (TextView) view
						.findViewById(R.id.widgetview_adpater_calllist_time);
				viewHolder.credit = (TextView) view
						.findViewById(R.id.widgetview_adpater_calllist_length);

				viewHolder.header = (ImageView) view
						.findViewById(R.id.widgetview_adpater_calllist_ico);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// counterpart goes through String.valueOf, so it is shown as text whatever its type.
			viewHolder.name.setText(String.valueOf(mInfo.counterpart));
			// A null or empty avatar gives a null path, which makes setHeadImageView show the
			// default drawable.
			setHeadImageView(viewHolder.header, mInfo.avatar == null || mInfo.avatar.isEmpty() ? null : PlatformManager.ServerUrl("http://app.example:8078/uploads/") + mInfo.avatar);

			viewHolder.time.setText(mInfo.date);
			// The text is a string resource followed by the credit and a literal "M"; e.g. credit
			// 5 appends "5M".
			viewHolder.credit.setText(Function.GetResourcesString(R.string.sharescreen_used_credit) + String.valueOf(mInfo.credit) + "M");
			// Visibility is set on each bind so a recycled row always shows the time and credit
			// fields.
			viewHolder.time.setVisibility(View.VISIBLE);
			viewHolder.credit.setVisibility(View.VISIBLE);
		}

		return view;
	}

	private class ViewHolder {
		public TextView name;
		public TextView time;
		public TextView credit;
		public ImageView header;
	}

	/**
	 * userPicPath may be null, in which case Glide shows the fallback drawable; CenterCrop runs
	 * before the rounding in the transform chain.
	 */
	private void setHeadImageView(ImageView imageView, String userPicPath) {
		// 设置圆角矩形 半径
		RoundedCorners roundedCorners = new RoundedCorners(AppSetting.userHeaderImgRoundSize);

		// 圆角矩形 剪裁大小（不受了 xml 中定义的设置限制）
		RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(160, 160);

		Glide.with(context)
				.load(userPicPath)
				.fallback(R.drawable.user_header_default)
				.apply(options)
				.format(DecodeFormat.PREFER_ARGB_8888)
				.transform(new MultiTransformation<>(new CenterCrop(), roundedCorners))
				.into(imageView);
	}
}
