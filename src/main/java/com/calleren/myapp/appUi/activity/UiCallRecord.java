/*
 * Shows the stored call history and keeps it current while the screen is open. onCreate registers
 * a broadcast receiver, builds the list, and starts a query on a worker thread through
 * DelegateAgent. The query result is posted back to the main thread and put at the front of
 * mAlCdr. Message 2 on m_handler then hides the loading bar and releases the mIsLoadingData guard.
 * Broadcast notices can re-run the query, set one call's stop time, or rename a friend in memory
 * and in the database, and message 3 redraws the list afterwards.
 */
package com.calleren.myapp.appUi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appDb.DB_CallDetailRecord;
import com.calleren.myapp.appDb.DB_CallDetailRecord.CdrInfo;
import com.calleren.myapp.appDb.DB_RemoteDataBackup;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.widget.ProcessBarExt;
import com.calleren.myapp.widget.adapter.CDRListAdapter;
import com.calleren.myapp.widget.dialogs.DialogSelectDialogs;
import com.calleren.myapp.widget.layout.ZQListView;

import java.util.ArrayList;
import java.util.Objects;

public class UiCallRecord extends ApiBaseActivity {

    ImageView mIvDeleteAll;
    private ZQListView mLvCdr;
    private ProcessBarExt mPbLoadingTips;

    /**
     * The list the adapter is built with; later updates change this list and then call
     * notifyDataSetChanged on mCdrAdapter.
     */
    private ArrayList<CdrInfo> mAlCdr;
    private CDRListAdapter mCdrAdapter;
    /**
     * Stops two loads from running at once: it is set under a lock on this in RefreshListView and
     * cleared by message 2 on the main thread.
     */
    boolean mIsLoadingData = false;
    DB_CallDetailRecord mDbCdr = new DB_CallDetailRecord();

    private CallRecordReceiver mUpdateReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_view_cdr);

        // 注册广播接收
        mUpdateReceiver = new CallRecordReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BRExt.gMainDiscoveryAction);
        // From API 33 the export flag can be passed explicitly; RECEIVER_EXPORTED lets broadcasts
        // from other apps reach this receiver, and onReceive checks each one with
        // CheckBroadcastAuthentication before acting on it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mUpdateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        else
            registerReceiver(mUpdateReceiver, intentFilter);

        initView();
        initListener();
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered; that exception is swallowed
        // so onDestroy still reaches super.onDestroy.
        try {
            if (mUpdateReceiver != null) {
                unregisterReceiver(mUpdateReceiver);
                mUpdateReceiver = null;
            }
        } catch (Exception ignore) {
        }
        System.gc();
        super.onDestroy();
    }

    void initView() {
        mIvDeleteAll = this.findViewById(R.id.view_title_go_button);

        mPbLoadingTips = (ProcessBarExt) findViewById(R.id.ui_main_history_refresh);
        mPbLoadingTips.setText(R.string.dial_datalist_load);

        mLvCdr = (ZQListView) findViewById(R.id.ui_main_history_listview);

        // Starts empty with room for 10 rows; rows are added only through the posted insert in
        // selectOldCallListener.
        mAlCdr = new ArrayList<>(10);
        mCdrAdapter = new CDRListAdapter(this, mAlCdr);
        mLvCdr.setAdapter(mCdrAdapter);

        // The first load starts as soon as the list and adapter exist.
        RefreshListView();
    }

    void initListener() {
        // 返回
        this.findViewById(R.id.view_title_back_button).setOnClickListener(v -> finish());

        // ListView事件
        mLvCdr.setOnItemClickListener((parent, view, position, id) -> {
            // getItemConvert can yield null for a position, and such taps are ignored.
            CdrInfo item = mCdrAdapter.getItemConvert(position);
            if (item != null) {
                showCallUserDetail(item);
            }
        });

        // 清空按钮
        mIvDeleteAll.setOnClickListener(v -> {
            DialogSelectDialogs builder = new DialogSelectDialogs(UiCallRecord.this);
            builder.setMessage(R.string.dial_delete_all_tip);
            builder.setButtonProperty(SystemEnum.DialogType.ok_cancel, (pick, dialog, extra1, extra2) -> {
                if (pick.equals(SystemEnum.DialogPick.ok)) {
                    // Clears the stored records, then adds a fixed 5 to cdrDel of the latest
                    // backup entry, whatever number of rows was removed.
                    DB_CallDetailRecord.DeleteOldCall();
                    DB_RemoteDataBackup.RDBItem item = DB_RemoteDataBackup.getLastRdb();
                    item.cdrDel += 5;
                    DB_RemoteDataBackup.UpdateRdb(item.id, item);
                    // Empties the in-memory rows directly, so the list goes blank without a new
                    // query.
                    if (!mAlCdr.isEmpty()) {
                        mAlCdr.clear();
                    }
                    mCdrAdapter.notifyDataSetChanged();
                }
            });
            builder.show();
        });
    }

    public void RefreshListView() {
        // The check and the set happen together under the lock, so a second call, such as a 507
        // broadcast during the first load, returns without queuing another load.
        synchronized (this) {
            if (mIsLoadingData)
                return;
            mIsLoadingData = true;
        }

        if (mCdrAdapter != null) {
            DelegateAgent agent = new DelegateAgent();
            // The same listener is given for both callbacks; only the non-UI call does any work,
            // as EventActivated tests IsUiDelegateCallBack.
            agent.SetThreadListener(selectOldCallListener, selectOldCallListener);
            agent.executeEvent_Logic_Thread();
        }
    }

    CallBackListener selectOldCallListener = new CallBackListener() {

        @Override
        public void EventActivated(EventArges eventArges) {
            if (!eventArges.IsUiDelegateCallBack) {
                // Runs on the worker thread, so the database query stays off the main thread.
                ArrayList<CdrInfo> al = mDbCdr.QueryOldCall();
                // The insert is posted to the main thread so the adapter's data only changes
                // there; new rows go first, so existing [A, B] plus query [C, D] becomes [C, D, A,
                // B].
                m_handler.post(() -> {
                    if (al != null && !al.isEmpty()) {
                        synchronized (mAlCdr) {
                            mAlCdr.addAll(0, al);
                        }
                        al.clear();
                    }
                });
                // This message is queued behind the posted insert on the same handler, so the rows
                // are in place before notifyDataSetChanged runs and the guard is cleared.
                m_handler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so handleMessage can touch views.
     */
    Handler m_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    mPbLoadingTips.setVisibility(View.GONE);
                    mLvCdr.setVisibility(View.VISIBLE);
                    if (mCdrAdapter != null) {
                        mCdrAdapter.notifyDataSetChanged();
                    }
                    // Clearing the guard here, after the redraw, lets the next RefreshListView
                    // start a new load.
                    mIsLoadingData = false;
                    break;
                // Redraw only, sent after an in-place edit of rows.
                case 3:
                    if (mCdrAdapter != null) {
                        mCdrAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    void showCallUserDetail(CdrInfo item) {
        Intent intent = ViewIntent.View_UserDetail(item.friendID, item.friendNickname);
        ViewInstance.StartActivity(ViewType.VShowUserDetail, this, intent);
    }

    /**
     * callId and stopTime must not be null, because comparing them with 0 unboxes them; every row
     * with that callId is updated, not just the first, and true means at least one row matched.
     */
    public boolean editCallLogTime(Long callId, Long stopTime) {
        boolean rtnStatus = false;
        if (callId > 0 && stopTime > 0) {
            if (mAlCdr != null && mCdrAdapter != null) {
                for (int i = 0; i < mAlCdr.size(); i++) {
                    if (mAlCdr.get(i).callId == callId) {
                        mAlCdr.get(i).stopTime = stopTime;
                        rtnStatus = true;
                    }
                }
            }
            // The redraw is requested only when a row changed.
            if (rtnStatus) {
                m_handler.sendEmptyMessage(3);
            }
        }
        return rtnStatus;
    }

    /**
     * Renames every row whose friendID equals friendId; the database rename runs only if at least
     * one shown row matched, so a friend missing from the list is not renamed in storage.
     */
    public boolean editCallLogName(Long friendId, String friendNickname) {
        boolean rtnStatus = false;
        if (friendId > 0 && !StringUtil.StringEmpty(friendNickname)) {
            if (mAlCdr != null && mCdrAdapter != null) {
                for (int i = 0; i < mAlCdr.size(); i++) {
                    if (Objects.equals(mAlCdr.get(i).friendID, friendId)) {
                        mAlCdr.get(i).friendNickname = friendNickname;
                        rtnStatus = true;
                    }
                }
            }
            if (rtnStatus) {
                DB_CallDetailRecord.UpdateOldCallsName(friendId, friendNickname);
                m_handler.sendEmptyMessage(3);
            }
        }
        return rtnStatus;
    }

    class CallRecordReceiver extends BRExt {

        @Override
        public void onReceive(Context context, Intent intent) {
            //更新界面的广播消息
            if (Objects.equals(intent.getAction(), BRExt.gMainDiscoveryAction)) {
                // 合法性校验
                if (!CheckBroadcastAuthentication(intent)) {
                    return;
                }

                // A missing "nofince" extra reads as -1 and falls to the default branch.
                int noticeType = intent.getIntExtra("nofince", -1);
                switch (noticeType) {
                    // 507 reloads the list and is dropped while a load is already running.
                    case 507:
                        RefreshListView();
                        break;
                    case 508:
                        // 508 needs a positive cid and time; a missing extra reads as 0 and the
                        // notice is skipped.
                        long callID = intent.getLongExtra("cid", 0L);
                        if (callID > 0) {
                            long stopTime = intent.getLongExtra("time", 0L);
                            if (stopTime > 0) {
                                editCallLogTime(callID, stopTime);
                            }
                        }
                        break;
                    case 513:
                        // 513 passes the extras unchecked; editCallLogName ignores a uid of 0 or
                        // less and an empty name.
                        editCallLogName(intent.getLongExtra("uid", 0L),
                                intent.getStringExtra("name"));
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
