/*
 * Sells screen-sharing data packages paid from the user's balance. onCreate fills three fixed
 * packages, reads the stored balance and builds the views. It then asks the server, on
 * DelegateAgent's logic thread, for the current credit. The subscribe button runs
 * subscribeListener on that thread to buy the selected package. Both listeners report through
 * m_handler, which updates the status, balance and cost labels on the main thread, and sendMsg
 * lets outside callers change the selected package.
 */
package com.calleren.myapp.appUi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.model.CloudStoragePaymentInfo;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.widget.adapter.csPaymentRecycleAdapter;

import java.util.ArrayList;

/**
 * 投屏流量购买页面。
 */
public class UiShareScreen extends ApiBaseActivity {

	TextView mTvRules,mTitle,mTvStatus,mTvCost,mTvBalance;

	Button mBtSubscribe;
	RecyclerView mRvPayment;

	/**
	 * Index into csPayment, starting at 2, the 10G package; the same value 2 is passed to the
	 * adapter.
	 */
	int selectedItem = 2;
	/**
	 * Balance as text, parsed, reduced and written back after each successful purchase.
	 */
	private String m_money="0.0";
	/**
	 * Credit total, shown with an "M" suffix; set from the server and raised by each purchase.
	 */
	int 	 ssCredit = 0;

	ArrayList<CloudStoragePaymentInfo> csPayment = new ArrayList<>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_view_cloud_storage);
		// The packages must exist before initView, which reads csPayment.get(selectedItem) for the
		// cost label.
		csPayment.add(new CloudStoragePaymentInfo(0,"100M",0.5f,100));
		csPayment.add(new CloudStoragePaymentInfo(1,"1G",5f,1000));
		csPayment.add(new CloudStoragePaymentInfo(2,"10G",45f,10000));
		m_money =DB_MyUsers.getBalance(1);
		initView ();
		initListener ();
		// initData runs last, once mTvStatus and the other labels exist for message 1 to update.
		initData ();
	}

	@Override
	public void onDestroy() {
		System. gc();
		super.onDestroy();
	}


	void initView (){
		mTitle = (TextView) findViewById(R.id.view_title_search_text);
		mTitle.setText ("投屏流量");
		mTvRules = (TextView) findViewById (R.id.tv_cloud_storage_rules);
		mTvRules.setText (R.string.ss_rules);
		mTvStatus = (TextView) findViewById (R.id.tv_cloud_storage_status);
		findViewById(R.id.sw_cloud_storage).setVisibility (View.GONE);
		findViewById(R.id.tv_cloud_storage_days).setVisibility (View.GONE);
		mTvCost = (TextView) findViewById(R.id.tv_cloud_storage_cost);
		mTvCost .setText (String.valueOf(csPayment.get(selectedItem).mPrice));
		mTvBalance = (TextView) findViewById (R.id.tv_cloud_storage_balance);
		mTvBalance.setText (Function.GetResourcesString(R.string.gift_view_money_lab,m_money));
		mBtSubscribe = (Button) findViewById(R.id.bt_cloud_storage_subscribe);
		mRvPayment = (RecyclerView) findViewById (R.id.rv_cloud_storage_payment);
		FlexboxLayoutManager manager = new FlexboxLayoutManager(this);
		manager.setFlexDirection (FlexDirection.COLUMN);
		mRvPayment.setLayoutManager (manager);
		mRvPayment.setAdapter (new csPaymentRecycleAdapter (this,csPayment,2));

	}

	void initListener (){
		findViewById(R.id.view_title_back_button).setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

    mBtSubscribe.setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doRecharge();
			}
		});

	}

	void initData (){
		DelegateAgent lDelegate = new DelegateAgent ();
			lDelegate.SetListener_Logic_Thread (getSSListener);
		lDelegate.executeEvent_Logic_Thread ();
	}

	CallBackListener subscribeListener = new CallBackListener() {

		@Override
		public void EventActivated(EventArges pArges) {
			if (pArges.IsUiDelegateCallBack)
				return;
			try {
				// The server counts packages from one, so index 2 is sent as 3.
				RequestCallBackInfo result = HttpInterfaceUri.rechargeSS (selectedItem+1);
				if(result.RequestStatus){
					if(result.checkServerCmdStatus()){
						// The balance is reduced locally and clamped at zero: "50.0" minus 45
						// gives "5.0", while "40.0" minus 45 gives "0.0".
						float reMainder = StringUtil.StringToFloat(m_money, 0)- csPayment.get(selectedItem).mPrice;
						float money = (reMainder < 0) ? 0 : reMainder;
						m_money = String.valueOf(money);
						DB_MyUsers.updateBalance(m_money);
						// Broadcasts a load request with the extras shown so that other receivers
						// can refresh.
						Intent intent=new Intent(BRExt.gLoadReceiverAction);
						intent.putExtra("nofince", 519);
						intent.putExtra("cache", false);
						BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
                        // Adds the package's mDays to the local credit without asking the server
                        // again.
                        ssCredit += csPayment.get(selectedItem).mDays;
						LoginUserSession.setSsCredits(ssCredit);
						m_handler.sendEmptyMessage (1);
					}else{
						// The server refused the command, so its content is shown as a tip.
						m_handler.sendMessage(m_handler.obtainMessage(3, result.getServerContent()));
					}
				}else{
					// The request itself failed, so the callback info is shown instead.
					m_handler.sendMessage(m_handler.obtainMessage(3, result.ServerCallBackInfo));
				}
                // Message 0 is sent on every path, including the catch, so the progress dialog
                // closes.
                m_handler.sendEmptyMessage(0);
			} catch (Exception e) {
				AppLogs.PrintException(e);
                m_handler.sendEmptyMessage(0);
			}
		}
	};

	public void doRecharge(){
		GetProgreeDialogs().show();
		DelegateAgent lDelegate = new DelegateAgent ();
		lDelegate. SetListener_Logic_Thread (subscribeListener);
		lDelegate.executeEvent_Logic_Thread ();
	};
	CallBackListener getSSListener = new CallBackListener () {
		@Override
		public void EventActivated(EventArges pArges) {
			if (pArges.IsUiDelegateCallBack)
				return;
			try {
				RequestCallBackInfo callBack = HttpInterfaceUri.getSSCredit();
				// A failed request sends no message, so the labels keep their initial state. The
				// credit is the sum of sscredit and ssgiftcredit, each 0 when missing; e.g. 300
				// and 50 give 350.
				if(callBack.RequestStatus && callBack.checkServerCmdStatus()){
					ssCredit = OperateJson.getInt(callBack.getServerJsonInfo(),"sscredit",0)+
								  OperateJson.getInt(callBack.getServerJsonInfo(),"ssgiftcredit",0);
					LoginUserSession.setSsCredits(ssCredit);
					m_handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				AppLogs.PrintException(e);
			}
		}
	};

	Handler m_handler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					GetProgreeDialogs().cancel();
					break;
				case 1:
					// Positive credit shows the credit text followed by, for example, "350M" on
					// green; zero shows the not-subscribed text on orange.
					if(ssCredit>0){
						mTvStatus.setText((getResources().getString(R.string.ss_credit_info))+String.valueOf(ssCredit)+"M");
						mTvStatus.setBackgroundColor(getResources().getColor(R.color.green_while));
					}else {
						mTvStatus.setText(R.string.cs_status_nonsubscribed);
						mTvStatus.setBackgroundColor(getResources().getColor(R.color.orangeLighten));
					}
					mBtSubscribe.setText("点击购买投屏流量");
					mTvBalance.setText(Function.GetResourcesString(R.string.gift_view_money_lab,m_money));
					break;
				case 2:
					if (msg.obj!=null) {
						// obj holds the Integer boxed by sendMsg, so the cast unboxes it; the cost
						// label then follows the new selection.
						selectedItem = (int) msg.obj;
						mTvCost .setText (String.valueOf(csPayment.get(selectedItem).mPrice));
					}
					break;
				case 3:
					if (msg.obj!=null)
						AppTool.showTip(UiShareScreen.this,msg.obj.toString());
					break;
				default:
					break;
			}
		}
	};

	public void sendMsg(int value) {
		// value becomes selectedItem and must be a valid csPayment index (0 to 2), because message
		// 2 looks it up.
		m_handler.sendMessage(m_handler.obtainMessage(2,value));
	}

}
