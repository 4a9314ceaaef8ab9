/*
 * Shows the user's received gifts as a list, the total and withdrawable earnings, and a pie chart
 * of earnings by source. getServerData starts two independent logic-thread jobs.
 * readProfitListener fetches the withdrawable amount and posts message 1 carrying a String array.
 * readSceneListListener parses the "giftlist" array, adds each price to iTotalProfit and to one
 * per-source sum chosen by its via code, then posts message 0. The handler applies message 0 to
 * the list, the total text and the chart, and message 1 to the withdrawable text.
 */
package com.calleren.myapp.appUi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.List_HashMap;
import com.calleren.myapp.R;
import com.calleren.myapp.appDb.DB_ShouxinList;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appNetwork.server.MoneyServerHelper;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.widget.adapter.ShouxinListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 显示收信箱
 */
public class UiShouxinList extends ApiBaseActivity {
	private TextView mAvailableProfit;//可提现
	private TextView mTodayProfit;//今天
	private TextView mTotalProfit;//总收益
	
	private Float iProfit;//可提现
	private Float iTodayProfit;//今天
	/**
	 * Holds the sum of every parsed gift price, and the per-source sums below split those same
	 * prices by via code, so together they add up to it.
	 */
	private Float iTotalProfit=0f;//总收益
	//收益
	private Float iYueliaoSum=0f;//约聊
	private Float iGifSum=0f;//gif吧
	private Float iRecSum=0f;//推荐/邀请
	private Float iQuoraSum=0f;//征集
	private Float iDonateSum=0f;//赠送
	private Float iOtherSum=0f;//其他
	
	private PieChart mChart;
	/**
	 * Index 0 pairs with iOtherSum, 1 with iDonateSum, 2 with iYueliaoSum, 3 with iGifSum, 4 with
	 * iRecSum and 5 with iQuoraSum, which is the order getPieData uses.
	 */
	private String[] source=new String[]{"其它","赠送","约聊", "GIF吧","推荐","征集"};
	
	ImageView mBack;
	TextView mTitle;
	
	//提现
	TextView mTixian;
	
	ListView mList;
	/**
	 * Given to the adapter in initView, replaced by the parsed list on the logic thread, then
	 * passed to the adapter again on message 0.
	 */
	public List_HashMap<Integer, DB_ShouxinList.GiftItem> giftList=null;
	public ShouxinListAdapter giftListAdapter =null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ui_view_shouxin_list);
		// This must run before initView, which hands the list to the adapter.
		if(giftList==null)
			giftList = new List_HashMap<Integer, DB_ShouxinList.GiftItem>();

		initView();
		initListener();
		getServerData();
	}
	
	@Override
	public void onDestroy() {
		if(giftList!=null)
			giftList.clear();
		System.gc();
		super.onDestroy();
	}
	
	//绑定界面
	public void initView(){
		mTitle=(TextView)findViewById(R.id.view_title_search_text);
		mTitle.setText(R.string.gift_view_show_list);
		
		mTixian=(TextView)findViewById(R.id.view_title_go_button);
		mTixian.setText(R.string.money_tixian);
		
		mBack=(ImageView)findViewById(R.id.view_title_back_button);
		
		mAvailableProfit=(TextView)findViewById(R.id.shouxin_profit);
		mAvailableProfit.setText("可提现收益\n0.0元");
		mTodayProfit=(TextView)findViewById(R.id.shouxin_profit_today);
		mTodayProfit.setText("今天收益\n0.0元");
		mTotalProfit=(TextView)findViewById(R.id.shouxin_profit_total);
		mTotalProfit.setText("总收益\n0.0元");
		
		mList =(ListView) findViewById(R.id.shouxin_gift_list);
		giftListAdapter = new ShouxinListAdapter(this, giftList, 1);
		mList.setAdapter(giftListAdapter);
		
		mChart=(PieChart)findViewById(R.id.shouxin_pieChart);
	}
		
	//绑定控件事件
	void initListener(){
		View.OnClickListener mOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// One listener serves both title buttons: back finishes the activity and the go
				// button opens the withdrawal screen.
				switch (v.getId()) {
				case R.id.view_title_back_button:
					finish();
					break;
				case R.id.view_title_go_button:
					Intent mIntent;
					mIntent=ViewIntent.updateChild_GetMoney();
					ViewInstance.StartActivity(ViewType.AProperty, UiShouxinList.this, mIntent);
					break;
				default:
					break;
				}
			}
		};

		mBack.setOnClickListener(mOnClick);
		mTixian.setOnClickListener(mOnClick);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// Null items are ignored, and userId is the gift's "from" value, so the tap opens
				// the sender's detail view.
				DB_ShouxinList.GiftItem item=giftListAdapter.getItem(pos);
				if(item!=null){
					Intent mIntent;
					mIntent = ViewIntent.View_UserDetail(item.userId,"");
					ViewInstance.StartActivity(ViewType.VShowUserDetail, UiShouxinList.this, mIntent);
				}
			}
		});
	}
	
	//读取信息
	void getServerData(){
		//查询总收益
		DelegateAgent mDelegate = new DelegateAgent();
		mDelegate.SetListener_Logic_Thread(readProfitListener);
		mDelegate.executeEvent_Logic_Thread();

		//查询收信箱列表
		DelegateAgent mDelegate2 = new DelegateAgent();
		mDelegate2.SetListener_Logic_Thread(readSceneListListener);
		mDelegate2.executeEvent_Logic_Thread();
	}
	
	CallBackListener readProfitListener = new CallBackListener() {
		@Override
		public void EventActivated(EventArges event) {
			if (!event.IsUiDelegateCallBack) {
				try {
					EventArges mRequest = MoneyServerHelper.getUserTotal();
					// The sender of the returned event is read as a Boolean success flag, and only
					// when it is true is the payload posted as message 1. Any exception, including
					// a failed cast, is logged and nothing is posted.
					if ((Boolean)mRequest.getSender()) {
						m_handler.sendMessage(m_handler.obtainMessage(1,mRequest.getEventAges()));
					}
				} catch (Exception e) {
					AppLogs.PrintException(e);
				}
			}
		}
	};
	
	//查询赠送的礼物列表
	CallBackListener readSceneListListener = new CallBackListener() {
		@Override
		public void EventActivated(EventArges event) {
			if (!event.IsUiDelegateCallBack) {
				RequestCallBackInfo pRet = HttpInterfaceUri
						.getShouxinList();
				if (pRet.RequestStatus && pRet.checkServerCmdStatus()) {
					JSONObject mObject = pRet.getServerJsonInfo();
					JSONArray mArray = OperateJson.getJSONArray(mObject,"giftlist");
					// giftList is replaced on the logic thread before message 0 is sent. A missing
					// or empty array gives an empty list, as in UiConsumptionList.
					giftList=parseGiftInfo(mArray);
					if(giftList==null)
						giftList = new List_HashMap<Integer, DB_ShouxinList.GiftItem>();
					// Via 1 goes to donate, 2 to Yueliao, 3 to GIF, 4 to recommend, 5 to Quora,
					// and any other code to other. Example: prices 3.0 with via 1 and 2.0 with via
					// 9 give a total of 5.0, iDonateSum 3.0 and iOtherSum 2.0.
					for(int i=0;giftList!=null && i<giftList.size();i++){
						iTotalProfit=iTotalProfit+giftList.get(i).price;
						switch(giftList.get(i).via){
						case 1:
							iDonateSum=iDonateSum+giftList.get(i).price;
							break;
						case 2:
							iYueliaoSum=iYueliaoSum+giftList.get(i).price;
							break;
						case 3:
							iGifSum=iGifSum+giftList.get(i).price;
							break;
						case 4:
							iRecSum=iRecSum+giftList.get(i).price;
							break;
						case 5:
							iQuoraSum=iQuoraSum+giftList.get(i).price;
							break;
						default:
							iOtherSum=iOtherSum+giftList.get(i).price;
							break;
						}
						
					}
					m_handler.sendEmptyMessage(0);
				}
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The if governs only SetItems, and the total text and the chart update below run
				// for every message 0.
				if (giftListAdapter != null)
					giftListAdapter.SetItems(giftList);
					// "%.2f" keeps two decimals, so 12.5 becomes "12.50".
					mTotalProfit.setText("总收益\n"+String.format("%.2f", iTotalProfit)+"元");
					// 开始装载数据
					PieData mPieData = getPieData();
					showChart(mChart, mPieData);
				break;
			case 1:
				String[] strs = (String[]) msg.obj;
                // Only the first element of the payload is shown.
                mAvailableProfit.setText("可提现收益\n"+strs[0]);
				break;
			default:
				break;
			}
		}
	};
	
	private void showChart(PieChart pieChart, PieData pieData) {
        // MPAndroidChart takes these radii as percentages of the chart radius, so the translucent
        // ring shows as a band between 50 and 54 percent.
        pieChart.setHoleRadius(50f);
        pieChart.setTransparentCircleRadius(54f);
        pieChart.setDescription(null);
        pieChart.setDrawCenterText(false);//是否绘制饼状图中间的文字
        pieChart.setDrawHoleEnabled(true);//设置饼状图是否是空心的
        pieChart.setRotationAngle(90);// 初始旋转角度
        pieChart.setRotationEnabled(false);// 禁止手动旋转
        pieChart.setUsePercentValues(false);//不显示为百分比
        pieChart.setEntryLabelTextSize(12f);//显示占比标题的字体大小,Label文本大小
        pieChart.setData(pieData);
        Legend mLegend = pieChart.getLegend();  //设置比例图  
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);
        pieChart.animateXY(1000, 1000);  //设置动画
    }
	
	private PieData getPieData() {  
        ArrayList<PieEntry> intensity = new ArrayList<PieEntry>();  
       
        // A source gets a slice only when its sum is positive.
        if(iOtherSum>0)intensity.add(new PieEntry(iOtherSum, source[0]));
        if(iDonateSum>0)intensity.add(new PieEntry(iDonateSum, source[1]));
        if(iYueliaoSum>0)intensity.add(new PieEntry(iYueliaoSum, source[2]));
        if(iGifSum>0)intensity.add(new PieEntry(iGifSum, source[3]));
        if(iRecSum>0)intensity.add(new PieEntry(iRecSum, source[4]));
        if(iQuoraSum>0)intensity.add(new PieEntry(iQuoraSum, source[5]));
                
        // 把数据集给PieDataSet对象,并转换为IPieDataSet对象  
        PieDataSet pieDataSet = new PieDataSet(intensity,"收益来源分布");  
        pieDataSet.setSliceSpace(0f);  
  
        /**饼状图颜色的设置,每个颜色块对应于饼状图Label上的颜色
         * */  
        ArrayList<Integer> colors = new ArrayList<Integer>();  
        // Colors are added under the same conditions and in the same order as the entries, so the
        // n-th color lands on the n-th slice. Changing one list without the other puts colors on
        // the wrong sources.
        if(iOtherSum>0)colors.add(Color.rgb(114, 188, 223));//其它
        if(iDonateSum>0)colors.add(Color.rgb(255, 123, 124));//赠送
        if(iYueliaoSum>0)colors.add(Color.rgb(57, 135, 200));//约聊
        if(iGifSum>0)colors.add(Color.parseColor("#feb64d"));//gif
        if(iRecSum>0)colors.add(Color.parseColor("#9287e7"));//推荐
        if(iQuoraSum>0)colors.add(Color.rgb(205, 205, 205));//征集
        
        pieDataSet.setColors(colors); 
        // 字体大小
        pieDataSet.setValueTextSize(12);
        DisplayMetrics metrics = getResources().getDisplayMetrics();   
        // 选中态多出的长度，触摸某个块块，往外多出的距离
        float px = 5 * (metrics.densityDpi / 160f);   
        // 设置选中时拉伸的长度
        pieDataSet.setSelectionShift(px); 
        PieData pieData = new PieData();  
        pieData.setDataSet(pieDataSet);
        
        return pieData;  
    }

	/**
	 * Skips elements that are not objects and any with a missing or non-positive giftid. Returns
	 * null for null or empty input, which the caller swaps for an empty list. An exception is
	 * logged, and the items added so far are returned.
	 */
	public static List_HashMap<Integer, DB_ShouxinList.GiftItem> parseGiftInfo(JSONArray json) {
		List_HashMap<Integer, DB_ShouxinList.GiftItem> mlist = null;

		if (null != json) {
			try {
				if (json.length() > 0) {
					int gifList = json.length();
					mlist = new List_HashMap<Integer, DB_ShouxinList.GiftItem>(gifList);
					for (int i = 0; i < gifList; ++i) {
						JSONObject dataItem = OperateJson.getJSONObject(json, i);
						if (null != dataItem) {
							int giftid=OperateJson.getInt(dataItem, "giftid", 0);
							if(giftid > 0){
								DB_ShouxinList.GiftItem addItem = new DB_ShouxinList.GiftItem();
								addItem.id =giftid;
								addItem.via = OperateJson.getInt(dataItem, "via", 0);
								addItem.userId = OperateJson.getInt(dataItem, "from", 0);
								// The server price is halved, so 10.0 becomes 5.0, and that halved
								// value is what the totals and the chart sum.
								addItem.price = (float)(OperateJson.getDouble(dataItem, "price", 0.00)/2);
								addItem.time = OperateJson.getString(dataItem, "time");
								// The array index i is passed with the item, so skipped elements
								// make the passed indices non-contiguous.
								mlist.add(i,addItem);
							}
						}
					}// end for
				}
			} catch (Exception e) {
				AppLogs.PrintException(e);
			}
		}

		return mlist;
	}
}
