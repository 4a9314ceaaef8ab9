/*
 * Shows a tabbed list of users: a server-paged online list, an optional server-paged
 * recommendation list, and a followed list read from the local database. Tab taps, pull-to-refresh
 * and the error tip call loadServerData, which runs readSceneListListener on a logic thread. That
 * listener fetches one page into a temporary list. It then drives the UI through myHandler
 * messages and a posted runnable that merges the page into onlineList. mListFlag, mSelectedTab,
 * mSTMode and offset are shared by the click listeners, the fetch callback and the broadcast
 * receiver, and onCreate must run first because it creates the lists, registers DBR and binds the
 * views.
 */
package com.calleren.myapp.appUi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.DateTimerUtil;
import com.platform.codes.libs.List_HashMap;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppUserData;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_FollowedList;
import com.calleren.myapp.appDb.DB_RemoteDataBackup;
import com.calleren.myapp.appDb.DB_UsersList;
import com.calleren.myapp.appNetwork.server.UserInfoServerHelper;
import com.calleren.myapp.appUi.view.ApiBaseView;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.widget.PublicToastProgress;
import com.calleren.myapp.widget.PullToRefreshView;
import com.calleren.myapp.widget.adapter.OnlineListAdapter;
import com.calleren.myapp.widget.dialogs.DialogSelectDialogs;

import java.util.Objects;

public class MainOnline extends ApiBaseView {
    TextView mErrorInfo;
    ListView mList;
    SegmentControl mScTab;
    ImageView mSearch;
    TextView mTitle;

    PullToRefreshView mRefresher;

    /**
     * Rows shown by both the online and the recommendation tab, keyed by Long; an appended page
     * drops rows whose key is already present.
     */
    public List_HashMap<Long, DB_UsersList.UsersListItem> onlineList = null;

    /**
     * Replaced, not refilled, by DB_FollowedList.QueryFollowed in initOnline and on broadcast 506,
     * so the adapter must be re-pointed with SetItems after each replacement.
     */
    public List_HashMap<Long, DB_UsersList.UsersListItem> followedList = null;

    OnlineListAdapter olListAdaptor = null;

    PublicToastProgress mLoadingToast = null;

    /**
     * 0 is online, 1 is recommendation, 2 is followed; it selects the server call in
     * readSceneListListener, and 2 turns off loading and turns on long-press delete.
     */
    private int mListFlag = 0;

    /**
     * Index of the last tapped tab, used to ignore taps on the tab already shown.
     */
    int mSelectedTab = 0;
    /**
     * 1 means three tabs (online, recommendation, followed) and 2 means two tabs (online,
     * followed), so the followed tab is index 2 in mode 1 but index 1 in mode 2.
     */
    int mSTMode = 1;

    /**
     * Row index for the next page request; load types 0 and 2 reset it to 0 and each successful
     * fetch advances it by the rows received, while limit is the page size.
     */
    int offset = 0;
    int limit = 40;

    private DBR mUpdateReceiver;

    public MainOnline(BaseActivity pActivity) {
        super(pActivity);
    }

    /**
     * The lists are created before initView because the adapter is built on onlineList, and the
     * receiver is registered before the first load so a 507 or 506 broadcast is handled from the
     * start.
     */
    @Override
    public void onCreate(Object arges) {
        setContentView(R.layout.ui_tab_online);

        if (this.onlineList == null) {
            this.onlineList = new List_HashMap<>();
        }
        if (this.followedList == null) {
            this.followedList = new List_HashMap<>();
        }

        mUpdateReceiver = new DBR();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BRExt.gMainOnlineAction);
        registerReceiver(mUpdateReceiver, mFilter);

        initView();
        initListener();
        initOnline();
    }

    @Override
    public void onDestroy() {
        // Clearing the shared lists empties whatever the adapter currently shows.
        if (onlineList != null){
            onlineList.clear();
        }
        if (this.followedList != null){
            this.followedList.clear();
        }
        if (this.mLoadingToast != null)
            this.mLoadingToast.Cancel();
        // An unregister failure is ignored so super.onDestroy still runs, and nulling the receiver
        // makes a second call skip the unregister.
        try {
            if (mUpdateReceiver != null) {
                unregisterReceiver(mUpdateReceiver);
                mUpdateReceiver = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Finishes by showing the loading toast, which the fetch callback later hides with message 0.
     */
    void initView() {
        mErrorInfo = (TextView) this.findViewById(R.id.ui_online_error_tip);
        mList = (ListView) this.findViewById(R.id.ui_online_listview);

        mTitle = (TextView) this.findViewById(R.id.view_title_search_text);
        mTitle.setVisibility(View.GONE);
        mSearch = (ImageView) this.findViewById(R.id.view_title_switch);
        mSearch.setImageResource(R.drawable.widgetview_search_icon);
        // Converts 25 dip to pixels for the current density; at a density of 2.0 the icon height
        // becomes 50 px.
        mSearch.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        mSearch.setVisibility(View.VISIBLE);

        olListAdaptor = new OnlineListAdapter(this.getActivity(), onlineList);
        mList.setAdapter(olListAdaptor);

        mScTab = (SegmentControl) this.findViewById(R.id.view_title_tab);
        if (!AppUserData.getNoRecommendation()){
            mScTab.setText(Function.GetResourcesString(R.string.list_online), Function.GetResourcesString(R.string.list_recommendation), Function.GetResourcesString(R.string.list_followed));
            mSTMode = 1;
        }
        else {
            mScTab.setText(Function.GetResourcesString(R.string.list_online), Function.GetResourcesString(R.string.list_followed));
            mSTMode = 2;
        }

        mRefresher = (PullToRefreshView) findViewById(R.id.ui_online_listview_refesh);
        mRefresher.setRefreshType(true, true);

        mLoadingToast = new PublicToastProgress(getActivity());
        mLoadingToast.setRootLayout((ViewGroup) findViewById(PublicToastProgress.getRootDefaultLayoutId()));
        mLoadingToast.SetShowText(R.string.dial_user_money_load);
        mLoadingToast.Show(0);
    }

    /**
     * Rebuilds the tabs after the recommendation setting changes, then forces tab 0 and a fresh
     * online load with a new loading toast, so mSelectedTab, mSTMode and mListFlag agree with the
     * new tab layout.
     */
    void reloadView(){
        if (!AppUserData.getNoRecommendation()){
            mScTab.setText(Function.GetResourcesString(R.string.list_online), Function.GetResourcesString(R.string.list_recommendation), Function.GetResourcesString(R.string.list_followed));
            mSTMode = 1;
        }
        else {
            mScTab.setText(Function.GetResourcesString(R.string.list_online), Function.GetResourcesString(R.string.list_followed));
            mSTMode = 2;
        }
        mSelectedTab = 0;
        mScTab.setSelectedIndex(0);

        mLoadingToast = new PublicToastProgress(getActivity());
        mLoadingToast.setRootLayout((ViewGroup) findViewById(PublicToastProgress.getRootDefaultLayoutId()));
        mLoadingToast.SetShowText(R.string.dial_user_money_load);
        mLoadingToast.Show(0);

        olListAdaptor.SetItems(onlineList);
        mRefresher.setRefreshType(true, true);
        mListFlag = 0;
        loadServerData(0);
    }

    void initListener() {
        mErrorInfo.setOnClickListener(v -> {
            switch (v.getId()) {
                case R.id.view_title_switch:
                    Intent i = new Intent(getContext(), UiSearch.class);
                    getActivity().startActivity(i);
                    break;
                // Tapping the error tip retries with type 2, which resets offset just like a fresh
                // load.
                case R.id.ui_online_error_tip:
                    mLoadingToast.Show(0);
                    loadServerData(2);
                    break;
            }
        });

        mSearch.setOnClickListener(v -> {
            switch (v.getId()) {
                case R.id.view_title_switch:
                    Intent i = new Intent(getContext(), UiSearch.class);
                    getActivity().startActivity(i);
                    break;
                case R.id.ui_online_error_tip:
                    mLoadingToast.Show(0);
                    loadServerData(2);
                    break;
            }
        });

        mList.setOnItemClickListener((parent, view, _position, id) -> {
            DB_UsersList.UsersListItem i = olListAdaptor.getItem(_position);
            if (i != null) {
                // userType 1 opens the row's big header picture URL in the read-data view;
                // userType 0 opens a user page; other types do nothing.
                if (i.userType == 1){
                    Intent it = ViewIntent.View_OpenUrl(Function.GetResourcesString(R.string.online_ad), i.headerInfo.mBigHeaderPicUrl);
                    ViewInstance.StartActivity(ViewType.VReadData, getActivity(), it);
                }
                else if (i.userType == 0){
                    // The user's own row opens their own card rather than the detail page.
                    if (i.ylId == LoginUserSession.userId) {
                        Intent _intent = new Intent();
                        ViewInstance.StartActivity(ViewType.VUserCard, getActivity(), _intent);
                    }
                    else {
                        Intent it = ViewIntent.View_UserDetail(i.ylId, i.mUserNickname);
                        // The extra is the clicked row itself.
                        it.putExtra("item", i);
                        ViewInstance.StartActivity(ViewType.VShowUserDetail, getActivity(), it);
                    }
                }
            }
        });

        mList.setOnItemLongClickListener((parent, view, position, id) -> {
            // Only the followed tab offers deletion; returning false on other tabs leaves the
            // press unconsumed.
            if (mListFlag != 0 && mListFlag != 1){
                DB_UsersList.UsersListItem i = olListAdaptor.getItem(position);
                // Rows with ylId 0 get no delete dialog.
                if (i != null && i.ylId != 0) {
                    DialogSelectDialogs mBackConfirm = new DialogSelectDialogs(getContext());
                    mBackConfirm.setTag(position);
                    mBackConfirm.setTag2(i);
                    mBackConfirm.setMessage(R.string.friend_look_delete_item_tip);
                    mBackConfirm.setButtonProperty(SystemEnum.DialogType.ok_cancel,
                            (pick, dialog, data, extra) -> {
                                if (pick.equals(SystemEnum.DialogPick.ok)) {
                                    DB_UsersList.UsersListItem deleteItem = (DB_UsersList.UsersListItem) dialog.getTag2();
                                    DB_FollowedList.DeleteFollowedByID(deleteItem.ylId);

                                    // Each confirmed deletion adds one to flrDel in the latest
                                    // remote-backup record, after the row is removed from the
                                    // local followed table.
                                    DB_RemoteDataBackup.RDBItem rdb = DB_RemoteDataBackup.getLastRdb();
                                    rdb.flrDel = rdb.flrDel + 1;
                                    DB_RemoteDataBackup.UpdateRdb(rdb.id, rdb);

                                    // The in-memory list is keyed by ylId, so removal by that key
                                    // and a notify update the visible list without re-querying the
                                    // database.
                                    followedList.remove(deleteItem.ylId);
                                    olListAdaptor.notifyDataSetChanged();
                                }
                            });
                    mBackConfirm.show();
                    return true;
                }
            }
            return false;
        });

		mScTab.setOnSegmentControlClickListener(index -> {
		    // Tapping the already selected tab only reassigns mSelectedTab, so it neither reloads
		    // nor rebinds.
		    if (mSTMode == 1){
                if (index == 0 && index != mSelectedTab){
                    olListAdaptor.SetItems(onlineList);
                    mRefresher.setRefreshType(true, true);
                    mListFlag = 0;
                    loadServerData(0);
                }
                else if (index == 1 && index != mSelectedTab){
                    olListAdaptor.SetItems(onlineList);
                    mRefresher.setRefreshType(true, true);
                    mListFlag = 1;
                    loadServerData(0);
                }
                else if (index == 2 && index != mSelectedTab){
                    olListAdaptor.SetItems(followedList);
                    mRefresher.setRefreshType(false, false);
                    mListFlag = 2;
                }
                mSelectedTab = index;
            }
            else if (mSTMode == 2) {
                if (index == 0 && index != mSelectedTab) {
                    olListAdaptor.SetItems(onlineList);
                    mRefresher.setRefreshType(true, true);
                    mListFlag = 0;
                    loadServerData(0);
                } else if (index == 1 && index != mSelectedTab) {
                    olListAdaptor.SetItems(followedList);
                    mRefresher.setRefreshType(false, false);
                    mListFlag = 2;
                }
                mSelectedTab = index;
            }
		});

        mRefresher.setOnFooterRefreshListener(view -> {
            // On the followed tab nothing is fetched, so the footer spinner is closed at once.
            if (mListFlag == 2){
                mRefresher.onFooterRefreshComplete();
            }
            else {
                if (!loadServerData(1))
                    mRefresher.onFooterRefreshComplete();
            }
        });

        mRefresher.setOnHeaderRefreshListener(view -> {
            // On the followed tab nothing is fetched, so the header spinner is closed at once.
            if (mListFlag == 2){
                mRefresher.onHeaderRefreshComplete();
            }
            else {
                if (!loadServerData(0))
                    mRefresher.onHeaderRefreshComplete();
            }
        });
    }

    void initOnline() {
        // The server load is asynchronous, so the followed rows are queried from the database
        // while the fetch runs.
        loadServerData(0);
        this.followedList = DB_FollowedList.QueryFollowed();
    }
    
    /**
     * type 0 is a fresh or header reload, 1 appends the next page, 2 is a retry from the error
     * tip; the type travels as the EventArges sender and the method returns right after scheduling
     * the work.
     */
    boolean loadServerData(int type) {
        DelegateAgent agent = new DelegateAgent();
        agent.SetListener_Logic_Thread(readSceneListListener);
        agent.SetLogic_EventArges(new EventArges(type));
        agent.executeEvent_Logic_Thread();
        return true;

    }

    CallBackListener readSceneListListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges arges) {
            // Work is done only in the logic-thread call, not in the UI delegate callback.
            if (arges.IsUiDelegateCallBack)
                return;

            long lastTime = System.currentTimeMillis();

            int type = (int) arges.getSender();
            List_HashMap<Long, DB_UsersList.UsersListItem> scSceneList = new List_HashMap<Long, DB_UsersList.UsersListItem>();
            if (type == 0 || type == 2){
                offset = 0;
            }

            int[] offectLimit = null;
		
		    // With mListFlag 2 no request is made and offectLimit stays null, so the else branch
		    // below picks the list or the error tip from the adapter's row count.
		    if (mListFlag == 0) {
                offectLimit = UserInfoServerHelper.getUsersList(scSceneList, offset, limit);
            }
            else if (mListFlag == 1){
                offectLimit = UserInfoServerHelper.getRecommendationList(scSceneList, offset, limit);
            }

            controlShowLoadUser(offectLimit);

            // keep the loading indicator visible for at least one second
            long tmpTime = 1000 - (System.currentTimeMillis() - lastTime);
            // For example, a fetch that took 300 ms sleeps a further 700 ms before hiding the
            // toast.
            if (tmpTime > 0)
                SystemClock.sleep(tmpTime);
            myHandler.sendEmptyMessage(0);

            // An append closes the footer spinner (message 3); other types close the header
            // spinner and stamp it with the current time (message 2).
            if (type == 1){
                myHandler.sendEmptyMessage(3);
            }
            else {
                myHandler.sendEmptyMessage(2);
            }
            if (offectLimit != null) {
                // With offset 0 and a full page of 40 rows, the next footer load starts at 40;
                // rows later dropped as duplicates still count here.
                offset += scSceneList.size();
                // A successful load after the error tip was shown brings the list back with
                // message 5.
                if (mRefresher.getVisibility() == View.GONE) {
                    myHandler.sendEmptyMessage(5);
                }
                // The page is copied because scSceneList is cleared at the end of this method,
                // which can happen before the posted runnable runs.
                final List_HashMap<Long, DB_UsersList.UsersListItem> loaded = new List_HashMap<Long, DB_UsersList.UsersListItem>();
                loaded.addAll(scSceneList);
                // The merge runs on myHandler's thread, so onlineList, which backs the adapter,
                // changes on that thread and not on the logic thread.
                myHandler.post(() -> {
                    if (type != 1){
                        if (onlineList != null && !onlineList.isEmpty()){
                            onlineList.clear();
                            NotifyContactItem();
                        }
                    }
                    else {
                        // With onlineList keys {5, 7} and a page {7, 9}, key 7 is removed and i
                        // steps back to re-check index 0, leaving {9} to append.
                        for (int i = 0; i < loaded.size(); i++) {
                            if (onlineList.containsKey(loaded.getKey(i))) {
                                loaded.removeIndex(i);
                                i--;
                            }
                        }
                    }
                    if (!loaded.isEmpty()) {
                        onlineList.addAll(loaded);
                        NotifyContactItem();
                    }
                });
            } 
            else {
                // On a failed or skipped fetch, rows already shown stay visible; with an empty
                // adapter the error tip replaces the list.
                if (olListAdaptor.getCount() > 0)
                    myHandler.sendEmptyMessage(5);
                else
                    myHandler.sendEmptyMessage(6);
            }

            scSceneList.clear();
        }
    };

    /**
     * Reads offsetLimit as count, offset and limit, and returns 0 for null or any -1 entry. It
     * returns 1 when offset plus limit reaches count (count 100, offset 80, limit 40 gives 120, so
     * 1) and 2 otherwise (count 100, offset 0, limit 40 gives 2).
     */
    public int controlShowLoadUser(int[] offsetLimit) {
        int result = 0;
        if (offsetLimit == null) {
            return result;
        }
        int count = offsetLimit[0];
        if (count != -1) {
            int offset = offsetLimit[1];
            if (offset != -1) {
                int limit = offsetLimit[2];
                if (limit != -1) {
                    if (offset + limit >= count) {
                        result = 1;
                    } else {
                        result = 2;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Bound to the looper of the thread that constructs this view. It maps codes to UI steps: 0
     * hides the toast, 1 refreshes the adapter, 2 and 3 close the header or footer spinner, 5
     * shows the list and 6 shows the error tip.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mLoadingToast != null) mLoadingToast.Cancel();
                    break;
                case 1:
                    NotifyContactItem();
                    break;
                case 2:
                    mRefresher.onHeaderRefreshComplete(DateTimerUtil.GetFormatDateTime());
                    break;
                case 3:
                    mRefresher.onFooterRefreshComplete();
                    break;
                case 5:
                    mErrorInfo.setVisibility(View.GONE);
                    mRefresher.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    mErrorInfo.setVisibility(View.VISIBLE);
                    mRefresher.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    public void NotifyContactItem() {
        if(olListAdaptor != null){
            olListAdaptor.notifyDataSetChanged();
        }
    }

    /**
     * Handles update broadcasts for this tab, registered in onCreate and unregistered in
     * onDestroy.
     */
    class DBR extends BRExt {
        public DBR() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Objects.equals(action, BRExt.gMainOnlineAction)) {
                // Intents that fail CheckBroadcastAuthentication are ignored, as are a missing or
                // unknown "nofince" extra, which reads as -1.
                if (CheckBroadcastAuthentication(intent)) {
                    int nofince = intent.getIntExtra("nofince", -1);
                    switch (nofince) {
                        case 507:
                            reloadView();
                            break;
                        case 506:
                            // The followed list is re-read from the database, and the adapter is
                            // re-pointed only while the followed tab is showing, since otherwise
                            // it holds onlineList.
                            followedList.clear();
                            followedList = DB_FollowedList.QueryFollowed();

                            if (mListFlag == 2)
                                olListAdaptor.SetItems(followedList);
                            break;
                    }
                }
            }
        }
    }
}
