/*
 * Feeds group members into a grid-style list as round avatar cells, and opens a popup card for a
 * member when the avatar is tapped. getView inflates or reuses a cell and loads the avatar through
 * Glide at a size computed once in the constructor. It also stores the member on the image as its
 * tag. The tap handler reads that tag and picks arrow and tip placement from the cell's place in
 * rows of five. It then shows a TransformersTip; tapping the tip's content starts the user detail
 * screen and dismisses the tip. SetItems swaps the list and asks the attached view to redraw.
 */
package com.calleren.myapp.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.transformerstip.TransformersTip;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.platform.codes.PlatformManager;
import com.calleren.myapp.R;
import com.calleren.myapp.appDb.DB_UsersGroupList;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;

import java.util.ArrayList;

public class RoomPicAdapter extends BaseAdapter {

	/**
	 * The list is held by reference as passed in; null is allowed and counts as an empty adapter.
	 */
	private ArrayList<DB_UsersGroupList.GroupMem> adapterArrayList;

	private Context context;
	private LayoutInflater layoutInflater;

	private int resource;
	
	/**
	 * Holds only the holder of the most recently bound cell; each getView call overwrites it
	 * before use.
	 */
	private ViewHolder viewHolder;

	/**
	 * Side length in pixels of every avatar cell; half of it is also used as the corner radius,
	 * which turns the square crop into a circle.
	 */
	private int mPicWidth;
	
	// ConstructorS
	public RoomPicAdapter(Context context, ArrayList<DB_UsersGroupList.GroupMem> arrayList) {
		super();

		this.context = context;
		adapterArrayList = arrayList;
		resource = R.layout.widgetview_adapter_online_group_pic_item;
		// Screen width minus a fixed 420 px, shared among five columns; on a 1080 px wide screen
		// this is (1080 - 420) / 5 = 132 px, and integer division drops any remainder.
		mPicWidth = (context.getResources().getDisplayMetrics().widthPixels - 420) / 5;
	}

	// Set a new dataSet
	public void SetItems(ArrayList<DB_UsersGroupList.GroupMem> arrayList) {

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
	public DB_UsersGroupList.GroupMem getItem(int position) {
		// Returns null for any out-of-range position or an empty or null list, and getView then
		// skips binding.
		if (getCount()>0 && position>=0 && position<adapterArrayList.size())
			return adapterArrayList.get(position);
		else return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		final DB_UsersGroupList.GroupMem mInfo = getItem(position);
		if (mInfo != null){
			if (view == null) {
				if (layoutInflater == null) {
					layoutInflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				// Passing no parent means the layout params on the XML root are not applied when
				// inflating.
				view = layoutInflater.inflate(resource, null, false);

				viewHolder = new ViewHolder();

				viewHolder.pic = (ImageView) view.findViewById(R.id.iv);
				viewHolder.pic2 = (ImageView) view.findViewById(R.id.iv2);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// A radius of half the width rounds the square into a circle, and CenterCrop runs
			// first in the transform chain so the image fills the square before rounding.
			RoundedCorners roundedCorners = new RoundedCorners(mPicWidth/2);
			RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(mPicWidth, mPicWidth);
			// A null or empty avatar loads null, so Glide shows the default header drawable
			// through fallback; otherwise the avatar path is appended to the server base URL.
			Glide.with(context)
					.load(mInfo.avatar == null || mInfo.avatar.isEmpty() ? null : PlatformManager.ServerUrl("http://app.example:8078/uploads/") + mInfo.avatar)
					.fallback(R.drawable.user_header_default)
					.apply(options)
					.format(DecodeFormat.PREFER_ARGB_8888)
					.transform(new MultiTransformation<>(new CenterCrop(), roundedCorners))
					.into(viewHolder.pic);
			viewHolder.pic.setClickable(true);
			// The tag carries the member to the click handler and is reset on every bind, so a
			// recycled cell reports the member it now shows.
			viewHolder.pic.setTag(mInfo);
			
			viewHolder.pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final DB_UsersGroupList.GroupMem mInfo = (DB_UsersGroupList.GroupMem) view.getTag();

					// Arrow and tip gravity codes of TransformersTip, chosen by the cell's column and row
					int position_cell = position % 5;
					// position is the final parameter captured by the getView call that set this
					// listener, so it matches the tagged member; e.g. position 7 gives column 2,
					// row 1 and keeps the defaults 144, 129 and offset 0.
					int position_row = position / 5;
					int UArrowGravity = 144;
					int UTipGravity = 129;
					int UArrowOffsetXDp = 0;
					// First column uses arrow gravity 80; last column uses 272 and shifts the
					// arrow by -50 dp.
					if (position_cell == 0) {
						UArrowGravity = 80;
					}
					if (position_cell == 4) {
						UArrowGravity = 272;
						UArrowOffsetXDp = -50;
					}

					// The first row overrides everything above: tip and arrow gravity become 144
					// and 129, and the edge columns use 65 and 257; e.g. position 4 gives column
					// 4, row 0, arrow 257, tip 144, offset -50.
					if (position_row == 0) {
						UArrowOffsetXDp = 0;
						UTipGravity = 144;
						UArrowGravity = 129;
						if (position_cell == 0) {
							UArrowGravity = 65;
							UArrowOffsetXDp = 0;
						}
						if (position_cell == 4) {
							UArrowGravity = 257;
							UArrowOffsetXDp = -50;
						}
					}

					// initView fills the popup from the member read off the tag, so a later
					// SetItems call does not change a popup that is already open.
					new TransformersTip(view, R.layout.widgetview_circle_room_pic_popup) {
						@Override
						protected void initView(View contentView) {
							contentView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = ViewIntent.View_UserDetail(mInfo.userId, mInfo.name);
									ViewInstance.StartActivity(ViewType.VShowUserDetail, RoomPicAdapter.this.context, intent);
									dismissTip();
								}
							});
							TextView popup_tv_name = contentView.findViewById(R.id.popup_tv_name);
							popup_tv_name.setText(mInfo.name);

							ImageView popup_iv_sex = contentView.findViewById(R.id.popup_iv_sex);
							// Values 1 and 2 each pick their own icon; any other value, including
							// 0, shows the third icon.
							if (mInfo.sex == 1) {
								popup_iv_sex.setImageResource(R.drawable.sex_man);
							} else if (mInfo.sex == 2) {
								popup_iv_sex.setImageResource(R.drawable.sex_woman);
							} else {
								popup_iv_sex.setImageResource(R.drawable.sex_both);
							}

							TextView popup_tv_sign = contentView.findViewById(R.id.popup_tv_sign);
							popup_tv_sign.setText(mInfo.sign);

							ImageView popup_iv_avatar = contentView.findViewById(R.id.popup_iv_avatar);

							// The popup avatar uses a fixed 350 px size and 50 px radius,
							// independent of mPicWidth.
							RoundedCorners roundedCorners = new RoundedCorners(50);
							RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(350, 350);
							Glide.with(RoomPicAdapter.this.context)
									.load(mInfo.avatar == null || mInfo.avatar.isEmpty() ? null : PlatformManager.ServerUrl("http://app.example:8078/uploads/") + mInfo.avatar)
									.fallback(R.drawable.user_header_default)
									.apply(options)
									.format(DecodeFormat.PREFER_ARGB_8888)
									.transform(new MultiTransformation<>(new CenterCrop(), roundedCorners))
									.into(popup_iv_avatar);
						}
					}.setArrowGravity(UArrowGravity)
							.setBgColor(Color.GRAY)
							.setArrowHeightDp(6)
							.setRadiusDp(10)
							.setArrowOffsetXDp(UArrowOffsetXDp)
							.setArrowOffsetYDp(0)
							.setShadowSizeDp(6)
							.setTipGravity(UTipGravity)
							.setTipOffsetXDp(0)
							.setTipOffsetYDp(6)
							.setBackgroundDimEnabled(false)
							.setDismissOnTouchOutside(true)
							.show();
				}
			});

			// The second image is hidden on every bound cell, recycled ones included.
			viewHolder.pic2.setVisibility(View.GONE);
		}

		return view;
	}

	private class ViewHolder {
		public ImageView pic, pic2;
	}
	
}
