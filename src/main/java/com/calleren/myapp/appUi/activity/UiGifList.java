/*
 * Shows a paged list of GIF entries fetched from a server, with three online tabs that differ only
 * in the mode sent with the request and a fourth tab for the user's own entries. Tab clicks,
 * pull-to-refresh at the footer and a broadcast all go through loadServerData, which hands a page
 * flag to readSceneListListener on a background logic thread. That listener fetches one page, then
 * posts the results to the UI thread, where they are merged into onlineList or myList and the
 * active adapter is notified. Progress, refresh completion and visibility changes reach the UI as
 * numbered messages to m_handler.
 */
package com.calleren.myapp.appUi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.DateTimerUtil;
import com.platform.codes.libs.List_HashMap;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.calleren.myapp.R;
import com.calleren.myapp.appDb.DB_GifList;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.widget.PublicToastProgress;
import com.calleren.myapp.widget.PullToRefreshView;
import com.calleren.myapp.widget.adapter.GifListAdapter;
import com.calleren.myapp.widget.adapter.MyGifListAdapter;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class UiGifList extends ApiBaseActivity {
    ListView mList;
    ImageView mBack, mPlus;

    SegmentControl mScTab;
    /**
     * Receiver registered in onCreate and unregistered in onDestroy; it lets other components
     * trigger a reload or show a tip.
     */
    private DBR mUpdateReceiver;

    /**
     * Backing data for the online tabs; the same instance is handed to GifListAdapter, so the list
     * is mutated in place rather than replaced.
     */
    public List_HashMap<Long, DB_GifList.GifInfo> onlineList = null;
    public List_HashMap<Long, DB_GifList.GifInfo> myList = null;//data
    GifListAdapter olListAdaptor = null;
    MyGifListAdapter myListAdaptor = null;

    PullToRefreshView mRefresher;
    PublicToastProgress mLoadingToast = null;

    // 0: online list, 1: my list
    private int mListFlag = 0;

    int mPageIndex = 0;
    /**
     * Mode value sent to getOnlineGif: tab 0 uses 2 (also the default at start), tab 1 uses 1, tab
     * 2 uses 3.
     */
    int mMode = 2;
    int offset = 0;
    /**
     * Page size; the offset requested is mPageIndex times this value, so after two loaded pages
     * the next request asks for offset 6, limit 3.
     */
    int limit = 3;
    int mSelectedTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initView creates mLoadingToast and the adapters that initListener and
        // initOnline rely on, so it must run first.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ui_tab_online);
        if (null == onlineList)
            onlineList = new List_HashMap<Long, DB_GifList.GifInfo>();
        if (null == myList)
            myList = new List_HashMap<Long, DB_GifList.GifInfo>();

        {
            mUpdateReceiver = new DBR();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BRExt.gMainDiscoveryAction);
            // From Android 13 an explicit export flag is required when registering a receiver;
            // RECEIVER_EXPORTED allows broadcasts from outside the app, which DBR then filters by
            // action and authentication.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(mUpdateReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                this.registerReceiver(mUpdateReceiver, filter);
            }
        }

        this.initView();
        this.initListener();
        initOnline();
    }

    @Override
    public void onDestroy() {
        // Unregistering twice or after a failed registration throws; the exception is swallowed so
        // the rest of the teardown still runs.
        try {
            if (null != mUpdateReceiver) {
                unregisterReceiver(mUpdateReceiver);
                mUpdateReceiver = null;
            }
        } catch (Exception e) {
        }
        if (null != onlineList)
            onlineList.clear();

        if (null != myList)
            myList.clear();

        if (null != mLoadingToast)
            mLoadingToast.Cancel();
        System.gc();
        super.onDestroy();
    }

    void initView() {
        mList = findViewById(R.id.ui_online_listview);
        mList.setDivider(Drawable.createFromPath("#00000000"));
        mList.setDividerHeight(40);
        mBack = findViewById(R.id.view_title_back_button);
        mBack.setVisibility(View.VISIBLE);
        mPlus = findViewById(R.id.view_title_switch);
        mPlus.setVisibility(View.VISIBLE);

        mScTab = findViewById(R.id.view_title_tab);
        mScTab.setText(Function.GetResourcesString(R.string.gif_list_new), Function.GetResourcesString(R.string.gif_list_pay),
                Function.GetResourcesString(R.string.gif_list_free), Function.GetResourcesString(R.string.gif_mine));

        // Both adapters are built once; switching tabs only swaps which one the ListView uses.
        olListAdaptor = new GifListAdapter(this, onlineList);
        myListAdaptor = new MyGifListAdapter(this, myList);
        mList.setAdapter(olListAdaptor);

        mRefresher = findViewById(R.id.ui_online_listview_refesh);
        mRefresher.setRefreshType(true, true);

        mLoadingToast = new PublicToastProgress(this);
        mLoadingToast.setRootLayout((ViewGroup) findViewById(PublicToastProgress.getRootDefaultLayoutId()));
        mLoadingToast.SetShowText(R.string.dial_user_money_load);
        mLoadingToast.Show(0);
    }

    void initListener() {

        View.OnClickListener listener = v -> {
            int id = v.getId();
            if (id == R.id.view_title_back_button) {
                finish();
            } else if (id == R.id.view_title_switch) {
                ViewInstance.StartActivity(ViewType.VUploadGif, this, null);
            }
        };
        mBack.setOnClickListener(listener);
        mPlus.setOnClickListener(listener);


        // Each branch runs only when the tapped tab differs from mSelectedTab, so tapping the
        // current tab again does nothing. The online tabs share one adapter and one list and
        // differ only in mMode, so changing tabs reloads the first page.
        mScTab.setOnSegmentControlClickListener(index -> {
            if (index == 0 && index != mSelectedTab) {
                olListAdaptor.SetItems(onlineList);
                mList.setAdapter(olListAdaptor);
                mRefresher.setRefreshType(true, true);
                mListFlag = 0;
                mMode = 2;
                // 刷新最新数据
                loadServerData(0);

            } else if (index == 1 && index != mSelectedTab) {
                olListAdaptor.SetItems(onlineList);
                mList.setAdapter(olListAdaptor);
                mRefresher.setRefreshType(true, true);
                mListFlag = 0;
                // 刷新最新数据
                mMode = 1;
                loadServerData(0);

            } else if (index == 2 && index != mSelectedTab) {
                olListAdaptor.SetItems(onlineList);
                mList.setAdapter(olListAdaptor);
                mRefresher.setRefreshType(true, true);
                mListFlag = 0;
                mMode = 3;
                // 刷新最新数据
                loadServerData(0);

            } else if (index == 3 && index != mSelectedTab) {
                // The own-entries tab sets the second refresh flag to false, and the footer
                // listener below also returns at once for it, so this tab is never paged.
                myListAdaptor.SetItems(myList);
                mList.setAdapter(myListAdaptor);
                mRefresher.setRefreshType(true, false);
                mListFlag = 1;
                // load list from server
                loadServerData(0);
            }
            mSelectedTab = index;

        });


        // Pulling the header only closes the refresh indicator; reloading the first page happens
        // on tab changes and broadcast 511.
        mRefresher.setOnHeaderRefreshListener(view -> mRefresher.onHeaderRefreshComplete());
        // Footer refresh asks for the next page (flag 1) of the current online tab.
        mRefresher.setOnFooterRefreshListener(view -> {
            if (mListFlag == 1) {
                mRefresher.onFooterRefreshComplete();  //no more data
                return;
            }
            boolean bOk = loadServerData(1);
            if (!bOk)
                mRefresher.onFooterRefreshComplete();
        });
    }

    void initOnline() {
        loadServerData(0);
    }

    /**
     * pageFlag 1 appends the next page; 0 (and 2, which is handled the same way) restarts at page
     * 0 and replaces the list. The work runs asynchronously, so this method returns before any
     * data arrives.
     */
    boolean loadServerData(int pageFlag) {
        DelegateAgent aDelegate = new DelegateAgent();
        aDelegate.SetListener_Logic_Thread(readSceneListListener);
        aDelegate.SetLogic_EventArges(new EventArges(Integer.valueOf(pageFlag)));
        aDelegate.executeEvent_Logic_Thread();
        mLoadingToast.Cancel();

        return true;
    }

    CallBackListener readSceneListListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges args) {
            // Only the logic-thread invocation does work; a UI-thread callback on the same
            // listener is ignored.
            if (!args.IsUiDelegateCallBack) {

                long timer = System.currentTimeMillis();
                int pageFlag = (Integer) args.getSender();

                List_HashMap<Long, DB_GifList.GifInfo> items = new List_HashMap<Long, DB_GifList.GifInfo>();

                // A non-append request resets paging so the offset becomes 0.
                if (pageFlag == 0 || pageFlag == 2)
                    mPageIndex = 0;
                int offs = mPageIndex * limit;

                if (mListFlag == 0) {
                    getGifsList(items, mMode, offs, limit);
                } else if (mListFlag == 1) {
                    getMyGifsList(items, offs, limit);
                }


                // An empty result, including one left empty by a failed request, leaves mPageIndex
                // and the shown list unchanged, so a later footer refresh asks for the same offset
                // again.
                if (!items.isEmpty()) {
                    mPageIndex++;

                    if (mRefresher.getVisibility() == View.GONE)
                        m_handler.sendEmptyMessage(5);

                    // A first-page load replaces the list, but the old items are cleared only now
                    // that new ones have arrived. The shown lists change only on the UI thread.
                    final int listFlag = mListFlag;
                    // A copy is posted because items is cleared at the end of this method, which
                    // can happen before the posted runnable runs.
                    final List_HashMap<Long, DB_GifList.GifInfo> got = new List_HashMap<Long, DB_GifList.GifInfo>();
                    got.addAll(items);
                    m_handler.post(() -> {
                        if (pageFlag != 1) {
                            if (listFlag == 0) {
                                if (onlineList != null && !onlineList.isEmpty()) {
                                    onlineList.clear();
                                    m_handler.sendEmptyMessage(1);
                                }
                            } else if (listFlag == 1) {
                                if (myList != null && !myList.isEmpty()) {
                                    myList.clear();
                                    m_handler.sendEmptyMessage(1);
                                }

                            }

                        }
                        // listFlag was captured before posting, so results go to the list they
                        // were fetched for even if the user switches tabs first.
                        if (listFlag == 0) {
                            onlineList.addAll(got);
                        } else if (listFlag == 1) {
                            myList.addAll(got);
                        }
                        NotifyContactItem();
                    });
                    // For the own-entries list the local table is fully replaced by the page just
                    // fetched, keeping the database in step with what is shown.
                    if (listFlag == 1) {
                        DB_GifList.DeleteAllGifs();

                        if (!items.isEmpty()) {
                            for (int i = 0; i < items.size(); i++) {
                                DB_GifList.GifInfo _gif = items.getIndex(i);
                                DB_GifList.InsertGif(_gif);
                            }
                        }
                    }
                    m_handler.sendEmptyMessage(1);

                }

                // keep the loading state visible for at least one second
                long runtime = (System.currentTimeMillis() - timer);
                // Example: a fetch taking 300 ms sleeps a further 700 ms; a fetch over 1000 ms
                // does not sleep.
                long sleeptime = 1000 - runtime;
                if (sleeptime > 0)
                    SystemClock.sleep(sleeptime);

                // Message 0 hides the loading toast, then 3 or 2 closes the footer or header
                // indicator matching the request type; this runs even when no items arrived.
                m_handler.sendEmptyMessage(0);
                if (pageFlag == 1) {
                    m_handler.sendEmptyMessage(3);
                } else {
                    m_handler.sendEmptyMessage(2);
                }
                items.clear();
            }
        }
    };

    /**
     * Created with no Looper argument during activity construction, so it uses the main thread's
     * looper and all UI updates from the background listener go through here.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mLoadingToast != null)
                        mLoadingToast.Cancel();
                    break;
                case 1:
                    NotifyContactItem();

                    break;
                case 2:
                    // The header indicator is closed with the current formatted time as its
                    // last-updated label.
                    mRefresher.onHeaderRefreshComplete(DateTimerUtil.GetFormatDateTime());
                    break;
                case 3:
                    mRefresher.onFooterRefreshComplete();
                    break;

                case 5:
                    mRefresher.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    mRefresher.setVisibility(View.GONE);
                    break;
                default:

                    break;
            }
        }
    };

    /**
     * Notifies whichever adapter matches the current mListFlag, not the list that was changed, so
     * it relies on the tab state at the moment it runs.
     */
    public void NotifyContactItem() {
        if (mListFlag == 0 && olListAdaptor != null)
            olListAdaptor.notifyDataSetChanged();
        else if (mListFlag == 1 && myListAdaptor != null) {
            myListAdaptor.notifyDataSetChanged();
        }
    }

    /**
     * Missing fields fall back to defaults (0, empty string or 0.0), so an entry without an id is
     * stored under key 0. The method always returns true.
     */
    static boolean parseGifBaseInfo(JSONObject _json, DB_GifList.GifInfo pitem) {
        pitem.id = OperateJson.getLong(_json, "id", 0L);
        pitem.mTitle = OperateJson.getString(_json, "title", "");
        pitem.mOwnerId = OperateJson.getString(_json, "ownerId", "");
        pitem.mUrl = OperateJson.getString(_json, "url", "");
        pitem.mGiftId = OperateJson.getInt(_json, "giftId", 0);
        pitem.mStatus = OperateJson.getInt(_json, "status", 0);
        pitem.mCreateTime = OperateJson.getString(_json, "time", "");
        pitem.mDownload = OperateJson.getInt(_json, "download", 0);
        pitem.mPrice = (float) OperateJson.getDouble(_json, "price", 0.0);
        pitem.mProfit = (float) OperateJson.getDouble(_json, "profit", 0.0);
        return true;
    }

    /**
     * Nothing is added unless both the transport status and the server command status report
     * success. items may be a plain HashMap or a List_HashMap; entries are keyed by id, so a
     * repeated id is put under the same key.
     */
    static void parseGifInfoRequest(Object items, RequestCallBackInfo CallBackInfo) {
        if (CallBackInfo.RequestStatus && CallBackInfo.checkServerCmdStatus()) {
            JSONArray cArry = OperateJson.getJSONArray(CallBackInfo.getServerJsonInfo(), "list");
            if (cArry != null && cArry.length() > 0) {
                int icount = cArry.length();
                for (int i = 0; i < icount; i++) {
                    JSONObject json = OperateJson.getJSONObject(cArry, i);
                    DB_GifList.GifInfo pitem = new DB_GifList.GifInfo();
                    if (parseGifBaseInfo(json, pitem)) {
                        if (items.getClass().equals(HashMap.class)) {
                            ((HashMap<Long, DB_GifList.GifInfo>) items).put(pitem.id, pitem);
                        } else {
                            ((List_HashMap<Long, DB_GifList.GifInfo>) items).put(pitem.id, pitem);
                        }

                    }
                }

            }
        }
    }

    public static void getGifsList(List_HashMap<Long, DB_GifList.GifInfo> items, int mode, int offset, int limit) {
        try {
            // Any exception from the request or parsing is logged and swallowed, leaving items as
            // filled so far; callers treat an empty result as no data.
            RequestCallBackInfo CallBackInfo = HttpInterfaceUri.getOnlineGif(mode,offset,limit);
            parseGifInfoRequest(items, CallBackInfo);
        } catch (Exception e) {
            AppLogs.PrintException(e);
        }
    }

    public static void getMyGifsList(List_HashMap<Long, DB_GifList.GifInfo> items, int offset, int limit) {
        try {
            RequestCallBackInfo CallBackInfo = HttpInterfaceUri.getMyGif(offset,limit);
            parseGifInfoRequest(items, CallBackInfo);
        } catch (Exception e) {
            AppLogs.PrintException(e);
        }
    }

    class DBR extends BRExt {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with another action or failing CheckBroadcastAuthentication are dropped
            // before any extra is read.
            if (!Objects.equals(intent.getAction(), BRExt.gMainDiscoveryAction))
                return;
            if (!CheckBroadcastAuthentication(intent))
                return;
            // A missing extra yields -1, which falls to the default case and is ignored.
            int _nofinceCode = intent.getIntExtra("nofince", -1);
            switch (_nofinceCode) {
                case 511:

                        // Code 511 reloads the first page of whichever list is currently shown.
                        loadServerData(0);

                    break;

                case 512:
                    // Code 512 shows the broadcast's text as a tip on this activity.
                    String msg = intent.getStringExtra("content");
                    AppTool.showTip(UiGifList.this, msg);
                    break;

                default:
                    break;
            }

        }
    }

}
