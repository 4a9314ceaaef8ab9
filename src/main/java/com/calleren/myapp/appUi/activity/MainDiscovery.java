/*
 * Discovery tab: builds three RoundListView groups from RoundListViewItemInfo entries. Every row
 * tap goes through the shared mTabOnClick callback, which maps the item code to a ViewType and
 * starts that screen. The back key sends the app to the desktop instead of closing, the menu key
 * is swallowed, and onFinish also finishes the hosting activity.
 */
package com.calleren.myapp.appUi.activity;

import android.content.Intent;
import android.view.KeyEvent;

import com.platform.codes.events.SimpleCallBack;
import com.calleren.myapp.R;
import com.calleren.myapp.appUi.view.ApiBaseView;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.model.RoundListViewItemInfo;
import com.calleren.myapp.tools.AppNewSetting;
import com.calleren.myapp.tools.MenuInfoManager;
import com.calleren.myapp.widget.layout.RoundListView;

import java.util.ArrayList;

/**
 * 发现 模块
 */
public class MainDiscovery extends ApiBaseView{
	public MainDiscovery(BaseActivity activity) {
		super(activity);
	}
	
	
	//**********************************************************
	//视图组件
	RoundListView mRlvOne=null;
	RoundListView mRlvTwo=null;
	RoundListView mRlvThree=null;

	//**********************************************************
	@Override
	public void onCreate(Object bundle) 
	{
		//设置视图
		setContentView(R.layout.ui_tab_discovery);
		initConView();
	}
	private void initConView() 
	{
		mRlvOne=(RoundListView)findViewById(R.id.ui_tab_discovery_list_one);
		// All three lists share one callback, so item codes must stay distinct across the lists.
		mRlvOne.ViewCallBack=mTabOnClick;
		mRlvTwo=(RoundListView)findViewById(R.id.ui_tab_discovery_list_two);
		mRlvTwo.ViewCallBack=mTabOnClick;
		mRlvThree=(RoundListView)findViewById(R.id.ui_tab_discovery_list_three);
		mRlvThree.ViewCallBack=mTabOnClick;

		ArrayList<RoundListViewItemInfo> al= new ArrayList<RoundListViewItemInfo>(1);
		// The first constructor argument is the code that mTabOnClick switches on; 7 here opens
		// AInvitationList.
		al.add(new RoundListViewItemInfo(7,
				getResources().getString(R.string.tab_discovery_yue), R.drawable.ui_discovery_date, false));
		mRlvOne.FullSettingList(al, 1);
	
		al= new ArrayList<RoundListViewItemInfo>(1);
		al.add(new RoundListViewItemInfo(10, 
				getResources().getString(R.string.tab_discovery_gif), R.drawable.ui_discovery_stroke, false));
		mRlvTwo.FullSettingList(al, 1);
	
		al= new ArrayList<RoundListViewItemInfo>(4);
		al.add(new RoundListViewItemInfo(6,
			getResources().getString(R.string.dial_title_calllist), R.drawable.ui_discovery_cdr, false));
		al.add(new RoundListViewItemInfo(8,
				getResources().getString(R.string.tab_discovery_shouxin), R.drawable.ui_discovery_gift, false));
		al.add(new RoundListViewItemInfo(11,
				getResources().getString(R.string.tab_discovery_blacklist), R.drawable.ui_discovery_blacklist, false));
		al.add(new RoundListViewItemInfo(12,
				getResources().getString(R.string.tab_discovery_consumptionlist), R.drawable.ui_discovery_consumption, false));
		al.add(new RoundListViewItemInfo(13,
				getResources().getString(R.string.tab_discovery_ss_list), R.drawable.ui_discovery_sslist, false));
		mRlvThree.FullSettingList(al, 1);
	}
	
	
	/**
	 * 处理 新气泡
	 * @param isopen
	 */
	void initAppNewSet(AppNewSetting.AppNewTipType appType,RoundListView rlv,int index ,boolean isopen)
	{
		// Does nothing for NONE, a null list or an index of 0 or less. Otherwise it sets the tip
		// on that row and passes the same flag to AppNewSetting.setState.
		if(appType==AppNewSetting.AppNewTipType.NONE || rlv==null  || index<=0)return;
		rlv.setNewTipVisible(index, isopen);	
		AppNewSetting.setState(appType, isopen);
	}
	/**
	 * 按钮点击事件
	 */
	SimpleCallBack mTabOnClick=new SimpleCallBack() 
	{
		@Override
		public void callback(int optionCode, Object arg1) {
			// Each case launches its screen with an empty Intent; codes without a case, such as 9,
			// are ignored.
			switch(optionCode)
			{
				case 6://呼叫记录
					ViewInstance.StartActivity(ViewType.CallRecord,getActivity(),new Intent());
					break;
				case 7:	//新邀请
					ViewInstance.StartActivity(ViewType.AInvitationList,getActivity(),new Intent());
					break;
				case 8://收信
					ViewInstance.StartActivity(ViewType.AShouxinList,getActivity(),new Intent());
					break;
				case 10:
					ViewInstance.StartActivity(ViewType.AGifList,getActivity(),new Intent());
					break;
				case 11://黑名单
					ViewInstance.StartActivity(ViewType.ABlackList,getActivity(),new Intent());
					break;
				case 12://消费记录
					ViewInstance.StartActivity(ViewType.AConsumptionList,getActivity(),new Intent());
					break;
				case 13://分享屏幕呼叫记录
					ViewInstance.StartActivity(ViewType.AShareScreenLogList,getActivity(),new Intent());
					break;
			}
		}
	};
	
	//**********************************************************

	@Override
	public void onFinish() {
		super.onFinish();
		// Finishing this view also finishes the activity that hosts it.
		getActivity().finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
	        	 // Back is consumed and goes to the desktop instead of finishing the activity
	        	 // here.
	        	 MenuInfoManager.GoToDesk();
	             return true;
			}
			if(keyCode == KeyEvent.KEYCODE_MENU)
			{
				// The menu key is consumed with no action.
				return true;
			}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
