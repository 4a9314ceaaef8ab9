/*
 * Shows a list of online circles. onCreate inflates the layout, builds the adapter over
 * onlineGroupList, shows a loading toast and starts a first load. loadServerData hands
 * readSceneListListener to a DelegateAgent together with the reload flag. The listener fetches the
 * group list over HTTP, builds local lists and posts their swap into onlineGroupList onto
 * myHandler. It then sends message 1 to cancel the toast and refresh the adapter, plus message 2
 * to close the pull-to-refresh header when the flag is 1. Tapping a row opens that circle's room.
 */
package com.calleren.myapp.appUi.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.DateTimerUtil;
import com.platform.codes.libs.List_HashMap;
import com.calleren.myapp.R;
import com.calleren.myapp.appDb.DB_UsersGroupList.GroupItem;
import com.calleren.myapp.appDb.DB_UsersGroupList.GroupMem;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appUi.view.ApiBaseView;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.widget.PublicToastProgress;
import com.calleren.myapp.widget.PullToRefreshView;
import com.calleren.myapp.widget.adapter.OnlineGroupListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子大厅 模块
 */
public class MainCircle extends ApiBaseView{
	public MainCircle(BaseActivity activity) {
		super(activity);
	}
	
	
	//**********************************************************
	//视图组件
	/** 标题*/
	TextView  mTitle;
	/** 网络异常提示 */
	TextView  mErrorInfo;
	/** 刷新组件*/
	PullToRefreshView mRefresher;
	/** 显示圈子列表*/
	ListView mList;
	/**从网络获取的 用户组信息*/
	public List_HashMap<Integer, GroupItem> onlineGroupList=null;
	/**圈子列表 适配器*/
	OnlineGroupListAdapter olGroupListAdaptor=null;
	/** 等待网络提示*/
	PublicToastProgress mLoadingToast=null;
	//**********************************************************
	@Override
	public void onCreate(Object bundle) 
	{
		//设置视图
		setContentView(R.layout.ui_tab_online);
		// An existing list is kept, so the adapter built in initView always gets a non-null list.
		if(onlineGroupList==null)
		{
			onlineGroupList=new List_HashMap<>();
		}
		
		initView();
		initListener();
		//加载 在线圈子列表
		initOnline();
	}
	@Override
	public void onDestroy() {
		//清空 圈子列表
		if(onlineGroupList!=null){
			onlineGroupList.clear();
		}
		super.onDestroy();
		//取消等待提示
		if(mLoadingToast!=null){
			mLoadingToast.Cancel();
		}
	}
	
	/**
	 * 初始化 组件
	 */
	void initView() 
	{
		//组件
		mErrorInfo=(TextView) findViewById(R.id.ui_online_error_tip);
		mList=(ListView) findViewById(R.id.ui_online_listview);
		//标题组件
		mTitle=(TextView) findViewById(R.id.view_title_search_text);		
		//加载标题
		mTitle.setText(R.string.circle_title_hall);		
		mTitle.setVisibility(View.VISIBLE);
		findViewById(R.id.view_title_tab).setVisibility(View.GONE);
		
		//设置 列表适配器
		olGroupListAdaptor=new OnlineGroupListAdapter(getActivity(), onlineGroupList);
		mList.setAdapter(olGroupListAdaptor);
		
		
		//刷新组件
		mRefresher=(PullToRefreshView)findViewById(R.id.ui_online_listview_refesh);
		mRefresher.setRefreshType(true, true);
		
		//等待网络
		mLoadingToast=new PublicToastProgress(getActivity());
		mLoadingToast.setRootLayout((ViewGroup)this.findViewById(PublicToastProgress.getRootDefaultLayoutId()));
		mLoadingToast.SetShowText(R.string.dial_user_money_load);
		// The toast shows at once and is cancelled by myHandler message 1 after each load attempt,
		// whether or not any data arrived.
		mLoadingToast.Show(0);
	}

	/**
	 * 添加事件监听
	 */
	void initListener() 
	{
		//点击刷新 网络异常
		mErrorInfo.setOnClickListener(v -> {
			// Only the error tip's own id triggers a reload. It uses isreload 1, which also closes
			// the header afterward.
			switch (v.getId()) {
				case R.id.ui_online_error_tip:
					//获取圈子列表
					mLoadingToast.Show(0);
					loadServerData(1);
					break;
				default:
					break;
			}
		});

		//点击 圈子
		mList.setOnItemClickListener((parent, view, position, id) -> {
            GroupItem item=olGroupListAdaptor.getItem(position);
            // A null item at the tapped position opens nothing.
            if(item!=null){
                Intent intent= ViewIntent.View_CircleRoom(
                        item.circleId, item.title, item.description);
                //进入 圈子房间
                ViewInstance.StartActivity(ViewType.VRoom,getActivity(),intent);
            }
        });
		//刷新事件
		mRefresher.setOnFooterRefreshListener(view -> {
			//加载更多
			mRefresher.onFooterRefreshComplete();
		});
		//刷新事件
		mRefresher.setOnHeaderRefreshListener(view -> {
			// loadServerData always returns true, so completion is left to message 2 from the
			// listener.
			if(!loadServerData(1)){
				mRefresher.onHeaderRefreshComplete();
			}
		});
	}

	/**
	 * 初始化 圈子列表
	 */
	void initOnline() 
	{
		//获取圈子列表
		loadServerData(0);
	}
	
	/**
	 * 网络服务数据 获取
	 * @param isreload 是否强制重载数据
	 * @return
	 */
	boolean loadServerData(int isreload) 
	{	
		DelegateAgent readSceneListDelegate = new DelegateAgent();
		readSceneListDelegate.SetListener_Logic_Thread(readSceneListListener);
		// isreload travels inside EventArges and is read back through getSender in the listener.
		readSceneListDelegate.SetLogic_EventArges(new EventArges(isreload));
		readSceneListDelegate.executeEvent_Logic_Thread();
		return true;
	}
	
	CallBackListener readSceneListListener=new CallBackListener() 
	{	
		@Override
		public void EventActivated(EventArges e) 
		{
			// Only the non-UI branch does work; the UI callback branch is empty.
			if(e.IsUiDelegateCallBack)
            {
				//这里执行逻辑线程回调 UI线程操作;
            }
			else
            {
				int isreload=(Integer) e.getSender();
				RequestCallBackInfo request=HttpInterfaceUri.getAllOnlineUserGroup();		
				parseGroupInfoRequest(request);
				//解析完成后 刷新显示 信息
				myHandler.sendEmptyMessage(1);
				if(isreload==1){
					//结束刷新提示  
					myHandler.sendEmptyMessage(2);	
				}
            }
		}
	};
	/**
	 * 解析 圈子列表请求
	 * @param request
	 */
	void parseGroupInfoRequest(RequestCallBackInfo request)
	{
		// A failed request status, a failed server command status or a missing "groups" array
		// returns without touching the list.
		if(!request.RequestStatus)
		{
			return;
		}
		if(!request.checkServerCmdStatus()){
			return;
		}
		//存储数据
		JSONArray groupsArr=OperateJson.getJSONArray(request.getServerJsonInfo(),"groups");
		if(groupsArr==null)return;	
		// An empty array also leaves the previous list in place.
		if(groupsArr.length()>0)
		{
			// The old list is cleared on the UI thread only once a non-empty array has arrived.
			final ArrayList<Integer> keys=new ArrayList<>();
			final ArrayList<GroupItem> items=new ArrayList<>();
			int len=groupsArr.length();
			JSONObject groupObj=null;
			GroupItem groupItem=null;
			for(int i=0;i<len;i++)
			{
				groupObj=OperateJson.getJSONObject(  groupsArr, i);
				groupItem=new GroupItem();
				// parseGroupInfo always returns true, so any filtering comes only from the next
				// check.
				if(parseGroupInfo(groupObj, groupItem))
				{
					//判断 是否存在会话或最新等待队列
					if(groupItem.userNo>0 || groupItem.quoraNo>0)
					{
						keys.add(i);
						items.add(groupItem);
					}
				}
			}
			// The shared list and the adapter are touched only inside this runnable, on the
			// handler's thread, after the items have been built here.
			myHandler.post(() -> {
				onlineGroupList.clear();
				for(int j=0;j<keys.size();j++){
					onlineGroupList.add(keys.get(j), items.get(j));
				}
				if(olGroupListAdaptor!=null)olGroupListAdaptor.notifyDataSetChanged();
			});
		}
	}
	/**
	 * 解析 单个圈子信息
	 * @param jItem
	 * @return
	 */
	static boolean parseGroupInfo(JSONObject jItem,GroupItem groupItem)
	{
		// Missing numeric fields fall back to 0 and a missing title to "". description and
		// lastQuora use the getString form that takes no default.
		groupItem.circleId=OperateJson.getLong(jItem, "id",0);//圈子id
		groupItem.userNo=OperateJson.getInt(jItem, "num",0);//通话中人数
		groupItem.callNo=OperateJson.getLong(jItem, "call",0);//正在通话人id
		groupItem.title=OperateJson.getString(jItem, "title", "");//圈子名字
		groupItem.quoraNo=OperateJson.getLong(jItem, "quora",0);//排麦人数
		groupItem.heat=OperateJson.getInt(jItem, "heat",0);//热度
		groupItem.description=OperateJson.getString(jItem, "desc");//描述
		groupItem.lastQuora = OperateJson.getString(jItem, "lastQuora");//排麦oid
		groupItem.userNo=OperateJson.getLong(jItem, "num",0);

		JSONArray memArr=OperateJson.getJSONArray(jItem,"member");
		groupItem.members=new ArrayList<>();
		// A missing "member" array leaves members as an empty list; a member without an avatar
		// gets "1".
		for(int i=0;memArr!=null && i<memArr.length();i++){
			JSONObject mem=OperateJson.getJSONObject(memArr,i);
			GroupMem groupMem=new GroupMem();
			groupMem.userId=OperateJson.getLong(mem,"id",0);
			groupMem.avatar=OperateJson.getString(mem,"avatar","1");
			groupItem.members.add(groupMem);
		}

		return true;
	}

	Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1://刷新列表
					if(mLoadingToast!=null)mLoadingToast.Cancel();
					if(olGroupListAdaptor!=null)olGroupListAdaptor.notifyDataSetChanged();
					break;
				case 2://结束刷新提示
					// The header is closed with the current formatted time.
					mRefresher.onHeaderRefreshComplete(DateTimerUtil.GetFormatDateTime());
					break;
			}
		}

	};

}
