/*
 * Binds group entries into rows with a title, member, call and quora counts, a description line, a
 * heat icon and a nested RecyclerView of member avatars. The description falls back from lastQuora
 * to description and then to a fixed slogan. Every bind builds a fresh wrapping
 * FlexboxLayoutManager and an OnlineGroupPicRecycleAdapter from the members' avatar paths. A group
 * with no members instead clears the adapter and shows a fixed drawable as background. Each branch
 * resets what the other sets, because rows are recycled between groups.
 */
package com.calleren.myapp.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.platform.codes.PlatformManager;
import com.platform.codes.libs.List_HashMap;
import com.calleren.myapp.R;
import com.calleren.myapp.appDb.DB_UsersGroupList;

public class OnlineGroupListAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Keyed by Integer and read by position through getIndex. A null list yields zero rows.
	 */
	private List_HashMap<Integer, DB_UsersGroupList.GroupItem> adapterArrayList;
	private LayoutInflater layoutInflater;
	private int resource;
	/**
	 * Overwritten on every getView call before use, so it holds only the row bound last.
	 */
	private ViewHolder viewHolder;
	private static class ViewHolder{
		public RecyclerView pic = null;//头像
		public TextView title = null;//标题
		public TextView members = null;//用户数量
		public TextView calls = null;//通话总数
		public TextView quoras = null;//征集总数
		public TextView description = null;//描述
		public ImageView heat = null;//热度
	}

	public OnlineGroupListAdapter(Context context, List_HashMap<Integer, DB_UsersGroupList.GroupItem> data)
	{
		super();
		this.context = context;
		this.adapterArrayList = data;
		this.resource = R.layout.widgetview_adapter_online_group_item;
	}

	public void SetItems(List_HashMap<Integer, DB_UsersGroupList.GroupItem> data)
	{
		this.adapterArrayList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		if(adapterArrayList != null)
		{
			return adapterArrayList.size();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public DB_UsersGroupList.GroupItem getItem(int position)
	{
		// With 2 groups, positions 0 and 1 return items and anything else returns null.
		if(getCount() > 0 &&  position >= 0 && position < adapterArrayList.size())
		{
			return adapterArrayList.getIndex(position);
		}
		else
		{
			return null;
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent)
	{
		final DB_UsersGroupList.GroupItem userItem = getItem(position);//need data
		if(userItem == null)
		{
			// Only an out-of-range position gets here. The incoming convertView is returned
			// untouched.
			return convertView;
		}
		if(convertView == null)
		{
			if(layoutInflater == null)
			{
				layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			convertView = layoutInflater.inflate(resource,null,false);
			viewHolder = new ViewHolder();
			viewHolder.pic = convertView.findViewById(R.id.widget_online_group_pic);
			viewHolder.title = convertView.findViewById(R.id.widget_online_group_title);
			viewHolder.members = convertView.findViewById(R.id.widget_online_group_members);
			viewHolder.calls = convertView.findViewById(R.id.widget_online_group_calls);
			viewHolder.quoras = convertView.findViewById(R.id.widget_online_group_quoras);
			viewHolder.description = convertView.findViewById(R.id.widget_online_group_desc);
			viewHolder.heat = convertView.findViewById(R.id.widget_online_heat);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		//数据绑定
		viewHolder.title.setText(userItem.title);
		viewHolder.members.setText("(" + userItem.userNo + ")");
		viewHolder.calls.setText("通话：" + userItem.callNo);
		viewHolder.quoras.setText("征集：" + userItem.quoraNo);
		// Both isEmpty calls need non-null strings. Example: lastQuora "" and description "abc"
		// shows "abc", while a non-empty lastQuora wins over both.
		if(userItem.lastQuora.isEmpty())
		{
			if(userItem.description.isEmpty())
			{
				viewHolder.description.setText("热聊天下事，畅谈百味生");
			}
			else
			{
				viewHolder.description.setText(userItem.description);
			}
		}
		else
		{
			viewHolder.description.setText(userItem.lastQuora);
		}
		// Only heat equal to 1 shows the icon. Any other value uses INVISIBLE, which keeps the
		// icon's space so the row layout does not shift.
		if(userItem.heat == 1)
		{
			viewHolder.heat.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.heat.setVisibility(View.INVISIBLE);
		}
		
		//绑定用户列表图片
		if(!userItem.members.isEmpty())
		{
			// The array keeps the members' order and length. Empty or null avatars become null
			// entries instead of being dropped.
			String[] urls = new String[userItem.members.size()];
			for(int i=0;i<userItem.members.size();++i)
			{
				// Each avatar is a relative path joined to the fixed upload base; an empty one shows the
				// fallback.
				String avatar = userItem.members.get(i).avatar;
				urls[i] = avatar == null || avatar.isEmpty() ? null : PlatformManager.ServerUrl("http://media.example:8078/uploads/") + avatar;
			}
			// A new manager and adapter are made on each bind because a recycled row may still
			// hold another group's avatars. Items wrap onto new lines, left to right from the
			// top-left.
			FlexboxLayoutManager mLayoutManagerZ = new FlexboxLayoutManager(context);
			mLayoutManagerZ.setFlexWrap(FlexWrap.WRAP);
			mLayoutManagerZ.setFlexDirection(FlexDirection.ROW);
			mLayoutManagerZ.setAlignItems(AlignItems.FLEX_START);
			mLayoutManagerZ.setJustifyContent(JustifyContent.FLEX_START);

			viewHolder.pic.setLayoutManager(mLayoutManagerZ);
			OnlineGroupPicRecycleAdapter _smiAdapter = new OnlineGroupPicRecycleAdapter(context,urls);
			viewHolder.pic.setAdapter(_smiAdapter);
			// Clearing the background undoes the fallback drawable a recycled row may have shown
			// for an empty group.
			viewHolder.pic.setBackgroundResource(0);
		}
		else
		{
			// A null adapter drops any avatars left from the group previously bound to this row.
			viewHolder.pic.setAdapter(null);
			viewHolder.pic.setBackgroundResource(R.drawable.jinli);
		}

		//禁用listItem获取焦点
		viewHolder.pic.setFocusable(false);

		return convertView;
	}
}
