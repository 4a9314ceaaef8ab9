/*
 * Shows the history tab: a list of history items backed by historyList and historyAdapter, filled
 * by an AsyncWorker that reports to loadCallback, with a broadcast receiver for ACTION_HISTORY and
 * a Handler wired in as helpers. initView must run first, because it creates the list, the adapter
 * and the refresh bar that the other methods read. loadHistory then starts the fetch, and
 * updateUnread and updateFriendName patch items in place and refresh the adapter. The static
 * getters give the callback, handler and listener classes access to the private fields.
 */
package com.calleren.myapp.appUi.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ListView;

import com.calleren.myapp.R;
import com.calleren.myapp.appUi.view.ApiBaseView;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.widget.ProcessBarExt;

import java.util.ArrayList;

import unnamed.AsyncCallback;
import unnamed.AsyncWorker;
import unnamed.HistoryAdapter;
import unnamed.HistoryHandler;
import unnamed.HistoryItem;
import unnamed.HistoryItemClickListener;
import unnamed.HistoryItemLongClickListener;
import unnamed.HistoryLoadCallback;
import unnamed.HistoryReceiver;
import unnamed.HistoryStore;
import unnamed.HistoryTitleClickListener;
import unnamed.IntentFactory;
import unnamed.ResourceUtil;
import unnamed.StringUtil;
import unnamed.TaskParam;
import unnamed.UserAccount;
import unnamed.ViewLauncher;
import unnamed.ViewType;

public class MainHistory extends ApiBaseView {
	private ListView listView;
	private ArrayList historyList;
	private HistoryAdapter historyAdapter;
	ImageView titleGoButton;
	private ProcessBarExt refreshBar;
	private HistoryReceiver receiver;
	/**
	 * loadHistory only reads and sets this flag; while it stays true, a further call to
	 * loadHistory does nothing.
	 */
	public boolean loading = false;
	public HistoryStore historyState = new HistoryStore();
	AsyncCallback loadCallback = new HistoryLoadCallback(this);
	public Handler handler = new HistoryHandler(this);

	public MainHistory(BaseActivity activity){
		super(activity);
	}

	public static ArrayList getHistoryList(MainHistory history) {
		return history.historyList;
	}

	public static ProcessBarExt getRefreshBar(MainHistory history) {
		return history.refreshBar;
	}

	public static ListView getListView(MainHistory history) {
		return history.listView;
	}

	public static HistoryAdapter getHistoryAdapter(MainHistory history) {
		return history.historyAdapter;
	}
	
	public final void loadHistory(boolean offline) {
		// The check and the set sit in one synchronized block, so two threads cannot both see
		// false and start two loads.
		synchronized (this) {
			if (loading)
				return;
			loading = true;
		}
		// An online load always runs; an offline one runs only once initView has made the adapter.
		// The worker priority is 4 offline and 3 online, and loadCallback serves as both callbacks
		// and also travels in the task parameter with the offline flag.
		if (!offline || (offline && historyAdapter != null)) {
			AsyncWorker async = new AsyncWorker();
			async.setThreadPriority(offline ? 4 : 3);
			async.setCallbacks(loadCallback, loadCallback);
			async.setParam(new TaskParam(loadCallback, offline));
			async.execute();
		}
	}

	public final boolean updateUnread(Long userId, Long unread) {
		boolean b = false;
		// Only positive ids and counts are applied; anything else returns false without touching
		// the list.
		if (userId <= 0 || unread <= 0) {
			return false;
		}
		if ((historyList != null) && (historyAdapter != null)) {
			b = false;
			// Every item with a matching userId is updated, not just the first, and the adapter is
			// notified once after the loop.
			for (int i = 0; i < historyList.size(); i++) {
				if (((HistoryItem) historyList.get(i)).userId == userId.longValue()) {
					((HistoryItem) historyList.get(i)).unread = unread;
					b = true;
				}
			}
		}
		if (b) {
			historyAdapter.notifyDataSetChanged();
		}
		return b;
	}

	public final void openHistoryItem(HistoryItem item) {
		Intent intent;
		// There are three cases by friendId: the signed-in user's own id opens the user card, 0
		// (the entry made by addServerUserEntry) opens the property view, and any other id opens
		// that friend with its name.
		if (item.friendId.longValue() == UserAccount.selfId) {
			intent = new Intent();
			ViewLauncher.open(ViewType.VUserCard, getActivity(), intent);
		} else if (item.friendId.longValue() == 0) {
			intent = IntentFactory.createPropertyIntent();
			ViewLauncher.open(ViewType.AProperty, getActivity(), intent);
		} else {
			intent = IntentFactory.createFriendIntent(item.friendId, item.friendName);
			ViewLauncher.open(ViewType.VShowFriend, getActivity(), intent);
		}
	}

	public final boolean updateFriendName(Long friendId, String name) {
		boolean b = false;
		if (friendId <= 0 || StringUtil.isEmpty(name)) {
			return false;
		}
		if ((historyList != null) && (historyAdapter != null)) {
			b = false;
			for (int i = 0; i < historyList.size(); i++) {
				if (((HistoryItem) historyList.get(i)).friendId.longValue() == friendId.longValue()) {
					((HistoryItem) historyList.get(i)).friendName = name;
					b = true;
				}
			}
		}
		if (b) {
			historyAdapter.notifyDataSetChanged();
			// The stored name is updated only when at least one shown item matched.
			HistoryStore.updateName(friendId, name);
		}
		return b;
	}

	/**
	 * Keeps one server entry at the head of the list. The item with userId and friendId 0 is
	 * inserted only when the list is empty or its first item's userId is not 0. For example, an
	 * empty list gains the entry, while a list already starting with it stays unchanged, so
	 * repeated calls add no duplicate.
	 */
	public static void addServerUserEntry(ArrayList list) {
		if ((list.size() <= 0)
				|| (((HistoryItem) list.get(0)).userId.longValue() != 0)) {
			HistoryItem item = new HistoryItem();
			item.userId = Long.valueOf(0L);
			item.friendId = Long.valueOf(0L);
			item.friendName = ResourceUtil.getString(R.string.server_user_name);
			list.add(0, item);
		}
	}

	@Override
    public final void initView(){
		 setLayout(R.layout.ui_tab_history);
		
		  this.receiver = new HistoryReceiver(this);
		  IntentFilter intentFilter = new IntentFilter();
		  intentFilter.addAction(BRExt.ACTION_HISTORY);
		  registerReceiver(this.receiver, intentFilter);
		
		  this.titleGoButton = ((ImageView)findViewById(R.id.view_title_go_button));
	      this.refreshBar = ((ProcessBarExt)findViewById(R.id.ui_main_history_refresh));
	      this.refreshBar.start();
	      this.listView = ((ListView)findViewById(R.id.ui_main_history_listview));
	      // The list and the adapter exist before loadHistory(false) runs, so the adapter is ready
	      // for results; the receiver is registered before that as well.
	      this.historyList = new ArrayList(10);
	      this.historyAdapter = new HistoryAdapter(getActivity(), this.historyList);
	      this.listView.setAdapter(this.historyAdapter);
	      loadHistory(false);
	      this.listView.setOnItemClickListener(new HistoryItemClickListener(this));
	      this.listView.setOnItemLongClickListener(new HistoryItemLongClickListener(this));
	      this.titleGoButton.setOnClickListener(new HistoryTitleClickListener(this));
	}
	
	@Override
    public final void onDestroy() {
		// Exceptions from unregistering are swallowed and the field is nulled, so a second call
		// skips this step and super.onDestroy still runs.
		try {
		   if (this.receiver != null) {
		       unregisterReceiver(this.receiver);
		       this.receiver = null;
		   }
		} catch (Exception localException) {
		}
		super.onDestroy();
	}

}
