/*
 * Searches users by an all-digit ID typed into the title bar and lists the matches. The search
 * button validates the input, shows a progress dialog and hands the request to DelegateAgent's
 * logic thread. There, searchListener queries the server and reports back through m_handler on the
 * main thread. The shared resultList backs the adapter, so it is changed only inside a posted
 * runnable followed by a refresh message. Tapping a row opens that user's detail screen.
 */
package com.calleren.myapp.appUi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.List_HashMap;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appDb.DB_UsersList;
import com.calleren.myapp.appNetwork.server.UserInfoServerHelper;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.widget.adapter.OnlineListAdapter;

public class UiSearch extends ApiBaseActivity {
	
	Button     mBtSearch;
	EditText   mEtSearchId;
	ImageView  mIvClear;
	ListView   mLvResult;
	OnlineListAdapter olListAdaptor=null;
	/**
	 * Passed to the adapter as its data, so searchListener clears and refills this same object
	 * instead of replacing it.
	 */
	public List_HashMap<Long, DB_UsersList.UsersListItem> resultList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_view_search);

		initView ();
		initListener ();
	}

	@Override
	public void onDestroy() {
		System.gc ();
		super.onDestroy ();
	}

	void initView (){
		mBtSearch = (Button) findViewById (R.id.view_title_search);
		mEtSearchId = (EditText) findViewById (R.id.view_title_search_text);
		mIvClear = (ImageView) findViewById (R.id.ui_search_input_user_clear);
		
		mLvResult = (ListView) findViewById (R.id.ui_online_listview);
		resultList = new List_HashMap<>(1);
		olListAdaptor=new OnlineListAdapter(this, resultList);
		mLvResult.setAdapter (olListAdaptor);
	}
	
	void initListener (){
		findViewById (R.id.view_title_back_button).setOnClickListener (v->{
			finish ();
		});
		

		mBtSearch.setOnClickListener (v->{
			// Input that fails the all-digit check only shows a tip, and no request is made.
			if(!StringUtil.checkStringIsAllNumber(mEtSearchId.getText().toString(), true)){
				AppTool.showTip (this,"请输入正确的语聊号");
				return;
			}
			doSearch ();
		});
		
		// The third lambda argument is the row position used to fetch the item.
		mLvResult.setOnItemClickListener ((idnex,v, re,i)->{
			DB_UsersList.UsersListItem item = olListAdaptor.getItem (re);
			if (item != null)
				showCallUserDetail(item);
		});

		mIvClear.setOnClickListener (v->{
			mEtSearchId.setText ("");
		});

		mEtSearchId.addTextChangedListener (new TextWatcher () {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon shows only while the field has text, and its visibility is set
				// only when it differs.
				if ((s==null?"":s).toString().isEmpty ()){
					if (mIvClear.getVisibility()==View.VISIBLE)
						mIvClear.setVisibility (View.GONE);
				}else {
					if (mIvClear.getVisibility()!=View.VISIBLE)
						mIvClear .setVisibility (View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void doSearch(){
		GetProgreeDialogs ().show ();
		DelegateAgent lDelegate = new DelegateAgent ();
		lDelegate.SetListener_Logic_Thread (searchListener);
		lDelegate.executeEvent_Logic_Thread ();
	}
	
	CallBackListener searchListener = new CallBackListener () {
		@Override
		public void EventActivated(EventArges pArges) {
			// The listener also fires for the UI delegate callback; only the logic-thread call
			// does the work.
			if (pArges.IsUiDelegateCallBack)
				return;

			List_HashMap<Long, DB_UsersList.UsersListItem> result = new List_HashMap<>();
			// Fills result with the users found and returns a text that is shown when nothing was
			// found.
			String rString = UserInfoServerHelper.getSearchList (result, mEtSearchId.getText ().toString());
			// Message 0 closes the progress dialog before either outcome is handled.
			m_handler.sendEmptyMessage (0);
			if (!result.isEmpty ()) {
				// The list is changed on the main thread, and message 2 is queued after this
				// runnable, so the adapter refresh sees the new rows.
				m_handler.post (()->{
					UiSearch.this. resultList.clear ();
					UiSearch.this. resultList .addAll(result);
					result.clear ();
				});
				m_handler.sendEmptyMessage (2);
				return;
			}
			// When nothing is found, the returned text is sent as message 1 and shown as a toast
			// if it is not null.
			m_handler.sendMessage (m_handler.obtainMessage (1,rString));
		}
	};

	/**
	 * Created on the activity's thread, so handleMessage runs there: 0 closes the progress dialog,
	 * 1 shows msg.obj as a toast and 2 refreshes the list.
	 */
	Handler m_handler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				GetProgreeDialogs ().cancel ();
				break;
			case 1:
				if (msg.obj!=null)
					GetToast (false).SetShowText (msg.obj.toString ())
					.Show (2);
				break;
			case 2:
				if (olListAdaptor!=null)
					olListAdaptor.notifyDataSetChanged ();
				break;
			default:
				break;
			}
		}
	};
	
	void showCallUserDetail(DB_UsersList.UsersListItem item){
    	// Passes the whole item as the "item" extra, as well as its id and nickname.
    	Intent intent_detail=ViewIntent.View_UserDetail(item.ylId, item.mUserNickname);
    	intent_detail.putExtra("item", item);
    	ViewInstance.StartActivity(ViewType.VShowUserDetail,this, intent_detail);
    }
}
