/*
 * Binds a List_HashMap of GIF records into list rows. Each row shows a title, a status label, a
 * download count, either the profit or the uploader id, and an animated image loaded by Glide.
 * Each row's delete button carries its current record as a tag. A click opens an ok/cancel dialog,
 * and choosing ok hands that record to mDelListener on a DelegateAgent logic thread. mDelListener
 * sends the delete request and reports every outcome as a BRExt.gMainDiscoveryAction broadcast, so
 * the adapter's own list is never edited here. It changes only through SetItems.
 */
package com.calleren.myapp.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.List_HashMap;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_GifList;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.widget.dialogs.DialogSelectDialogs;

public class MyGifListAdapter extends BaseAdapter
{
	/*
	 * 点击删除按钮回调事件
	 */
	CallBackListener mDelListener = e ->
	{
		DB_GifList.GifInfo _info = (DB_GifList.GifInfo)e.getSender();
		RequestCallBackInfo info = HttpInterfaceUri.delUserGif(_info.id);
		if(info.RequestStatus == true)
		{
			if(info.checkServerCmdStatus())
			{
				//通知UI删除成功
				Intent intent = new Intent(BRExt.gMainDiscoveryAction);
				// The success path reuses one intent. It is broadcast first with nofince 511 and
				// no content. Then the content extra is added, nofince is overwritten with 512,
				// and the intent is broadcast again.
				intent.putExtra("nofince",511);
				BRExt.SendBroadcast(AppSetting.ThisApplication, intent);

				//弹出提示
				intent.putExtra("content",info.getServerContent());
				intent.putExtra("nofince",512);
				BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
			}
			else
			{
				//删除失败，弹出错误提示
				Intent intent = new Intent(BRExt.gMainDiscoveryAction);
				intent.putExtra("content",info.getServerContent());
				intent.putExtra("nofince",512);
				BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
			}
		}
		else
		{
			//删除失败，弹出错误提示
			Intent intent = new Intent(BRExt.gMainDiscoveryAction);
			intent.putExtra("content",info.ServerCallBackInfo);
			intent.putExtra("nofince",512);
			BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
		}
	};


	private Context context;
	/**
	 * Keyed by Long but read by position through getIndex. A null list makes getCount report 0
	 * rows.
	 */
	private List_HashMap<Long, DB_GifList.GifInfo> adapterArrayList;
	private LayoutInflater layoutInflater;
	private int resource;
	/**
	 * Holds only the holder of the row bound most recently. getView reassigns it on every call
	 * before binding, so it means nothing outside that call.
	 */
	private ViewHolder viewHolder;

	private static class ViewHolder
	{
		public TextView title = null;//标题
		public ImageView content =null;//内容
		public TextView status = null;//状态
		public TextView download = null;//下载量
		public TextView profit = null;//收益或上传者
		public Button delete = null;//删除按钮
	}

	public MyGifListAdapter(Context context, List_HashMap<Long, DB_GifList.GifInfo> data)
	{
		super();
		this.context = context;
		this.adapterArrayList = data;
		this.resource = R.layout.widgetview_adapter_gif_item;
	}

	/**
	 * Replaces the list reference rather than merging into it, then asks the attached list view to
	 * redraw. Passing null empties the list.
	 */
	public void SetItems(List_HashMap<Long, DB_GifList.GifInfo> data)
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
	public DB_GifList.GifInfo getItem(int position)
	{
		// With 3 records, positions 0 to 2 return records, while -1 or 3 return null.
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
		// The id is the position, so it does not follow a record when SetItems changes the order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final DB_GifList.GifInfo userItem = getItem(position);//need data

		// Reached only for an out-of-range position. The given convertView is returned unchanged,
		// which may be null.
		if(userItem == null)
		{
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
			viewHolder.title = convertView.findViewById(R.id.widget_view_adapter_gif_mine_title);
			viewHolder.content = convertView.findViewById(R.id.widget_view_adapter_gif_mine_content);
			viewHolder.status = convertView.findViewById(R.id.widget_view_adapter_gif_mine_status);
			viewHolder.download = convertView.findViewById(R.id.widget_view_adapter_gif_mine_download);
			viewHolder.profit = convertView.findViewById(R.id.widget_view_adapter_gif_mine_profit);
			viewHolder.delete = convertView.findViewById(R.id.widget_view_adapter_gif_mine_delete);
			// The tag is set here when the row is inflated and again for recycled rows. The single
			// click listener therefore reads the record bound at click time through view.getTag,
			// not the userItem captured when the listener was created.
			viewHolder.delete.setTag(userItem);
			viewHolder.delete.setOnClickListener(view->{
				//弹出是否删除提示对话框
				DialogSelectDialogs dialogs = new DialogSelectDialogs(MyGifListAdapter.this.context);
				dialogs.setMessage(R.string.gif_list_delete_tips);
				// The dialog carries the record itself, and the ok callback reads it back from
				// _dialog.getTag. Cancel does nothing.
				dialogs.setTag(view.getTag());
				dialogs.setButtonProperty(SystemEnum.DialogType.ok_cancel,(_pick,_dialog,_tag1,_tag2)->{
					if(_pick.equals(SystemEnum.DialogPick.ok)){
						DB_GifList.GifInfo _info = (DB_GifList.GifInfo) _dialog.getTag();

						//开始执行删除操作，异步执行
						DelegateAgent agent = new DelegateAgent();
						// Hands the record to mDelListener as the event sender so the network call
						// runs off the UI thread.
						agent.SetListener_Logic_Thread(mDelListener,new EventArges(_dialog.getTag()));
						agent.executeEvent_Logic_Thread();
					}
				});
				dialogs.show();
			});

			//隐藏面板
			View _diView = convertView.findViewById(R.id.widget_view_adapter_gif_rl);
			// Hidden only at inflation. Recycled rows keep it hidden because nothing here makes it
			// visible again.
			_diView.setVisibility(View.GONE);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();

			viewHolder.delete.setTag(userItem);
		}

		viewHolder.title.setText(userItem.mTitle);
		int _status = userItem.mStatus;
		// Only statuses 1 to 4 set text. Any other value clears the text already in the view.
		switch (_status)
		{
			case 1:
				viewHolder.status.setText(R.string.gif_list_state_one);
				break;
			case 2:
				viewHolder.status.setText(R.string.gif_list_state_two);
				break;
			case 3:
				viewHolder.status.setText(R.string.gif_list_state_three);
				break;
			case 4:
				viewHolder.status.setText(R.string.gif_list_state_four);
				break;
			default:
				viewHolder.status.setText("");
				break;
		}
		//下载量
		viewHolder.download.setText("下载：" + String.valueOf(userItem.mDownload) + "次");
		// mOwnerId must be non-null for this equals call. When it matches the logged-in user the
		// row shows profit in yuan, otherwise it shows the uploader id.
		if(userItem.mOwnerId.equals(LoginUserSession.getUserId()))
		{
			viewHolder.profit.setText("收益：" + String.valueOf(userItem.mProfit) + "元");
		}
		else
		{
			viewHolder.profit.setText("上传者：" + userItem.mOwnerId);
		}

		//显示图片
		Glide.with(context)
			.asGif()
			.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
			.load(userItem.mUrl)
			.into(viewHolder.content);
		// Glide decodes the URL as an animated GIF with automatic disk caching. Loading into the
		// recycled ImageView replaces the earlier request for that view.
		return convertView;
	}
}
