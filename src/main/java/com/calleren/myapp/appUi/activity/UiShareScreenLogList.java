/*
 * Shows share-screen log entries fetched from the server, and opens a user's detail view when an
 * entry is tapped. onCreate builds the views and wires the listeners, then calls getServerData.
 * getServerData runs readSceneListListener through a DelegateAgent, and that listener parses the
 * "consumptionlist" array into mAlSsl and posts message 2. The handler then hides the loading bar,
 * shows the list and hands mAlSsl to the adapter.
 */
package com.calleren.myapp.appUi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.calleren.myapp.R;
import com.calleren.myapp.appDb.DB_ShareScreenLog;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.widget.ProcessBarExt;
import com.calleren.myapp.widget.adapter.ShareScreenLogAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UiShareScreenLogList extends ApiBaseActivity {
	ListView mList;
	TextView mTitle;
	private ProcessBarExt mPbLoadingTips;
	/**
	 * Replaced as a whole by the parsed result on the logic thread, then passed to the adapter
	 * through SetItems when message 2 is handled.
	 */
	private ArrayList<DB_ShareScreenLog.SSLogItem> mAlSsl;
	private ShareScreenLogAdapter mSslAdapter;

	/**
	 * Stays true from the start of a load until message 2 is handled, and getServerData returns
	 * early while it is set.
	 */
	boolean mIsLoadingData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_view_cdr);

		initView();
		initListener();
		getServerData();
	}

	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	void initView() {
		mTitle = ((TextView) findViewById(R.id.view_title_search_text));
		mTitle.setText(R.string.sharescreen_log_title);
		findViewById(R.id.view_title_go_button).setVisibility(View.GONE);

		mPbLoadingTips = (ProcessBarExt) findViewById(R.id.ui_main_history_refresh);
		mPbLoadingTips.setText(R.string.sharescreen_datalist_load);
		mList = (ListView) findViewById(R.id.ui_main_history_listview);
		mAlSsl = new ArrayList<>(10);
		mSslAdapter = new ShareScreenLogAdapter(this, mAlSsl);
		mList.setAdapter(mSslAdapter);
	}

	void initListener() {
		findViewById(R.id.view_title_back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// getItemConvert can return null for a position, and such taps are ignored.
				DB_ShareScreenLog.SSLogItem item = mSslAdapter.getItemConvert(position);
				if (null != item) {
					showCallUserDetail(item);
				}
			}
		});
	}

	/**
	 * Reads counterpart and credit as ints defaulting to 0 and avatar defaulting to "", and skips
	 * elements that are not objects. Returns null for a null or zero-length array. If an exception
	 * stops the loop it is logged, and the items parsed so far are returned.
	 */
	public static ArrayList<DB_ShareScreenLog.SSLogItem> parseSSLogInfo(JSONArray json) {
		ArrayList<DB_ShareScreenLog.SSLogItem> sslItems = null;

		if (null != json) {
			try {
				if (json.length() > 0) {
					int sslListSize = json.length();
					sslItems = new ArrayList<>(sslListSize);
					for (int i = 0; i < sslListSize; ++i) {
						JSONObject dataItem = OperateJson.getJSONObject(json, i);
						if (null != dataItem) {
							DB_ShareScreenLog.SSLogItem addItem = new DB_ShareScreenLog.SSLogItem();
							addItem.counterpart = OperateJson.getInt(dataItem, "counterpart", 0);
							addItem.avatar = OperateJson.getString(dataItem, "avatar", "");
							addItem.credit = OperateJson.getInt(dataItem, "credit", 0);
							addItem.date = OperateJson.getString(dataItem, "date");
							sslItems.add(addItem);
						}
					}// end for
				}
			} catch (Exception e) {
				AppLogs.PrintException(e);
			}
		}

		return sslItems;
	}

	CallBackListener readSceneListListener = new CallBackListener() {
		@Override
		public void EventActivated(EventArges event) {
			// The request and the parsing run only in the invocation that is not flagged
			// IsUiDelegateCallBack.
			if (!event.IsUiDelegateCallBack) {
				RequestCallBackInfo pRet = HttpInterfaceUri.getShareScreenLog();
				// Both the transport status and the server command status must pass, otherwise no
				// message is posted and mIsLoadingData stays set.
				if (pRet.RequestStatus && pRet.checkServerCmdStatus()) {
					JSONObject serverInfo = pRet.getServerJsonInfo();
					JSONArray data = OperateJson.getJSONArray(serverInfo, "consumptionlist");
					mAlSsl = parseSSLogInfo(data);
					m_handler.sendEmptyMessage(2);
				}
			}
		}
	};

	void getServerData() {
		// The check and the set happen under the activity's lock, so two callers cannot both read
		// false and start parallel loads.
		synchronized (this) {
			if (mIsLoadingData)
				return;
			mIsLoadingData = true;
		}
		DelegateAgent mDelegate = new DelegateAgent();
		mDelegate.SetListener_Logic_Thread(readSceneListListener);
		mDelegate.executeEvent_Logic_Thread();
	}

	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					mPbLoadingTips.setVisibility(View.GONE);
					mList.setVisibility(View.VISIBLE);
					if (null != mSslAdapter) {
						mSslAdapter.SetItems(mAlSsl);
					}
					// Clearing the flag after the adapter update lets a later getServerData call
					// load again.
					mIsLoadingData = false;
					break;
			}
		}
	};

	void showCallUserDetail(DB_ShareScreenLog.SSLogItem item) {
		Intent mIntent;
		// Opens the detail view for the entry's counterpart id, with an empty string as the second
		// argument.
		mIntent = ViewIntent.View_UserDetail(item.counterpart, "");
		ViewInstance.StartActivity(ViewType.VShowUserDetail, UiShareScreenLogList.this, mIntent);
	}
}
