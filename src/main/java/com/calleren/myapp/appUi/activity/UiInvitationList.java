/*
 * Shows the user's invitation records in a list under a 200 dp header image, fed from the local
 * invitation database and kept current by server downloads and broadcasts. On creation it reads
 * stored rows and then fetches the server list on a logic thread. New server records are written
 * to the database, after which the list is cleared and read again. Every change to mAlIr is made
 * under its lock, and message 2 of m_handler is the one place that notifies the adapter on the UI
 * thread. Broadcasts insert or replace single records, and a replaced record with status 5 starts
 * a finish request.
 */
package com.calleren.myapp.appUi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.drake.statusbar.StatusBarKt;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_InvitationRecord;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appDb.DB_RemoteDataBackup;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.widget.adapter.IRListAdapter;
import com.calleren.myapp.widget.layout.ZQListView;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邀请列表
 */
public class UiInvitationList extends ApiBaseActivity {
    private ZQListView mLvIr;
    private IRListAdapter mIrAdapter;
    /**
     * Rows backing mIrAdapter and also the lock for every read and write of the list, since the
     * logic thread scans it while the UI thread changes it.
     */
    private ArrayList<DB_InvitationRecord.IRInfo> mAlIr;

    /**
     * Shared by the queries on the logic thread; its m_maxCallId decides where QueryIR starts.
     */
    DB_InvitationRecord mDbIr = new DB_InvitationRecord();

    private InvitationBroadcastReceiver mUpdateReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_view_invitation_list);
        StatusBarKt.immersive(this, 0, false);

        // Registered before initView, but onReceive runs on the main thread, so no broadcast is
        // handled until onCreate has returned and mAlIr exists.
        mUpdateReceiver = new InvitationBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BRExt.gMainDiscoveryAction);
        // From Android 13 a runtime receiver must say whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mUpdateReceiver, filter);
        }

        initView();
        initListener();
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered; that exception is dropped,
        // and clearing the field makes a second call do nothing.
        try {
            if (mUpdateReceiver != null) {
                unregisterReceiver(mUpdateReceiver);
                mUpdateReceiver = null;
            }
        } catch (Exception ignored) {
        }
        System.gc();
        super.onDestroy();
    }

    void initView() {
        this.mLvIr = findViewById(R.id.ui_invitation_listview);
        this.mAlIr = new ArrayList<>(10);

        this.mIrAdapter = new IRListAdapter(this, this.mAlIr);
        this.mLvIr.setAdapter(mIrAdapter);

        ImageView vHeaderImage = new ImageView(this);
        // Header height is 200 dp converted to pixels, e.g. 600 px on a screen with density 3.
        RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, this.getResources().getDisplayMetrics()));
        vHeaderImage.setLayoutParams(slp);
        vHeaderImage.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(this)
                .load(R.drawable.bg2)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .centerInside()
                .into(vHeaderImage);
        // The header takes list position 0, so list positions are one ahead of adapter positions.
        this.mLvIr.addHeaderView(vHeaderImage);

        // Runs last, so the adapter that RefreshListView checks for already exists.
        RefreshListView();
    }

    void initListener() {
        findViewById(R.id.view_title_back_button).setOnClickListener(v -> finish());
    }

    /**
     * Runs two jobs, one after the other, on one logic thread: read stored records into the list,
     * then fetch the server list (so the read never sees half of the fetched records). Does
     * nothing until initView has created the adapter.
     */
    public void RefreshListView() {
        if (mIrAdapter != null) {
            DelegateAgent delegate = new DelegateAgent();
            delegate.SetListener_Logic_Thread(args -> {
                selectInvitationListener.EventActivated(args);
                downloadInvitationListener.EventActivated(args);
            });
            delegate.executeEvent_Logic_Thread();
        }
    }

    /**
     * Server records go to the database, not to mAlIr, so the list is cleared and read again from
     * the database (all rows: QueryIR starts again from the first).
     */
    public void reloadListView() {
        mDbIr.m_maxCallId = 0;
        DelegateAgent delegate = new DelegateAgent();
        // The same listener serves both the logic and the UI callback; it acts only on the non-UI
        // one.
        delegate.SetThreadListener(selectInvitationListener, selectInvitationListener);
        // 带上参数：消息 2 先清空列表再放入查询结果
        delegate.SetLogic_EventArges(new EventArges(true));
        delegate.executeEvent_Logic_Thread();
    }

    CallBackListener selectInvitationListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges args) {
            // Work is done only on the non-UI callback; the rows are handed to message 2, which
            // puts them in mAlIr on the UI thread (arg1 1: after clearing it, for reloadListView).
            if (!args.IsUiDelegateCallBack) {
                ArrayList<DB_InvitationRecord.IRInfo> list = mDbIr.QueryIR();
                if (list != null && !list.isEmpty()) {
                    // A non-null sender sets arg1 to 1 so message 2 clears first; an empty or null
                    // query sends nothing, so the list keeps its rows.
                    m_handler.obtainMessage(2, args.getSender() == null ? 0 : 1, 0, list).sendToTarget();
                }
            }
        }
    };

    /**
     * Runs after the database read in RefreshListView; a failed request or a failed server status
     * leaves the list as it was read.
     */
    CallBackListener downloadInvitationListener = args -> {
        if (!args.IsUiDelegateCallBack) {
            RequestCallBackInfo result = HttpInterfaceUri.getInvitationList(LoginUserSession.getUserId());
            if (result.RequestStatus && result.checkServerCmdStatus()) {
                JSONArray jArray = OperateJson.getJSONArray(result.getServerJsonInfo(), "invitationlist");
                parseInvitationList(jArray);
            }
        }
    };

    /**
     * Linear scan of the loaded rows by server id under the list lock; called on the logic thread
     * while the UI thread may edit the list.
     */
    private boolean isIRExist(long id) {
        synchronized (mAlIr) {
            for (int i = 0; i < mAlIr.size(); i++) {
                if (mAlIr.get(i).serverIrId == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills item from one server JSON object, stores it, and adds one to invAdd of the latest
     * remote backup row. Missing numbers become 0 and a missing creatorId becomes empty; the
     * creator nickname falls back to creatorId, and the invitee nickname comes from the local user
     * table.
     */
    public void parseInvitationInfo(JSONObject json, DB_InvitationRecord.IRInfo item) {
        item.creatorId = OperateJson.getString(json, "creatorId", "");
        item.creatorNickname = OperateJson.getString(json, "user_nickname", item.creatorId);
        item.creatorCredit = OperateJson.getLong(json, "creatorZan", 0L);
        item.createTime = OperateJson.getString(json, "createTime");
        item.giftId = OperateJson.getInt(json, "giftId", 0);
        item.inviteeId = OperateJson.getString(json, "inviteeId", "");
        item.inviteeNickname = DB_MyUsers.getNickname(Long.parseLong(item.inviteeId));
        item.message = OperateJson.getString(json, "message");
        item.minTime = OperateJson.getInt(json, "minTime", 0);
        item.subject = OperateJson.getString(json, "subject");
        item.serverIrId = OperateJson.getLong(json, "id", 0L);
        item.audioLasting = OperateJson.getInt(json, "audiolasting", 0);
        item.audio = OperateJson.getString(json, "audio", "");
        DB_InvitationRecord.InsertInvitation(item);

        // Read, increment, write: the count lives in the last backup row, not in memory.
        DB_RemoteDataBackup.RDBItem rdb1 = DB_RemoteDataBackup.getLastRdb();
        rdb1.invAdd++;
        DB_RemoteDataBackup.UpdateRdb(rdb1.id, rdb1);
    }

    /**
     * Does nothing for a null or empty array. Only new records are stored, and the list is
     * reloaded once at the end, not once per record. Example: three records, one already loaded,
     * give two inserts and one reload.
     */
    public void parseInvitationList(JSONArray jArray) {
        if (jArray != null && jArray.length() > 0) {
            int len = jArray.length();
            boolean hasInsert = false;
            for (int i = 0; i < len; i++) {
                JSONObject json = OperateJson.getJSONObject(jArray, i);
                long id = OperateJson.getLong(json, "id", 0L);
                // A record already loaded in mAlIr or already stored is not inserted again.
                if (!isIRExist(id) && DB_InvitationRecord.getIRInfoByServerId(id).irId == 0) {
                    hasInsert = true;
                    DB_InvitationRecord.IRInfo item = new DB_InvitationRecord.IRInfo();
                    parseInvitationInfo(json, item);
                }
            }
            // hasInsert skips the reload when every record was already known, so a repeated
            // download causes no rebuild.
            if (hasInsert) {
                reloadListView();
            }
        }
    }

    /**
     * Message codes: 0 shows msg.obj as a tip, 2 adds the rows in msg.obj and refreshes the list,
     * 3 sends the finish request for the record in msg.obj on the logic thread.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    if (msg.obj != null) {
                        AppTool.showTip(UiInvitationList.this, msg.obj.toString());
                    }
                    break;
                }
                case 2: {
                    // Changed under the same lock that isIRExist takes on the logic thread.
                    synchronized (mAlIr) {
                        if (msg.arg1 == 1) {
                            mAlIr.clear();
                        }
                        if (msg.obj != null) {
                            // Rows go to the front; after a clear the list holds just the query
                            // result in the order QueryIR gave it.
                            mAlIr.addAll(0, (ArrayList<DB_InvitationRecord.IRInfo>) msg.obj);
                        }
                    }
                    mLvIr.setVisibility(View.VISIBLE);
                    if (mIrAdapter != null) {
                        mIrAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 3: {
                    // The network call must not run on the UI thread, so the record goes to a
                    // logic-thread DelegateAgent as the event sender.
                    DelegateAgent delegate = new DelegateAgent();
                    delegate.SetListener_Logic_Thread(mFinishListener, new EventArges(msg.obj));
                    delegate.executeEvent_Logic_Thread();
                    break;
                }
            }
        }
    };
    /**
     * Only a record with status 5 is reported finished; the gift status the server returns is
     * written to the stored record, not to mAlIr.
     */
    CallBackListener mFinishListener = args -> {
        DB_InvitationRecord.IRInfo ir = (DB_InvitationRecord.IRInfo) args.getSender();
        if (ir.status == 5L) {
            RequestCallBackInfo result = HttpInterfaceUri.finishInvitation(ir);
            if (result.RequestStatus && result.checkServerCmdStatus()) {
                long giftStatus = OperateJson.getLong(result.getServerJsonInfo(), "giftStatus", 0L);
                DB_InvitationRecord.UpdateInvitationGiftStatus(ir.serverIrId, giftStatus);
            }
        }
    };

    /**
     * 收到插入一条邀请通话记录的广播,仅仅插入新的邀请，不做其它操作
     */
    public void rcvInsertInv(DB_InvitationRecord.IRInfo ir) {
        // Added at the front under the lock; the empty message 2 has arg1 0 and no obj, so it only
        // refreshes the view.
        synchronized (mAlIr) {
            this.mAlIr.add(0, ir);
        }
        m_handler.sendEmptyMessage(2);
    }

    /**
     * Rereads the record from the database by server id and puts it in place of the loaded copy
     * with that id.
     */
    public void rcvUpdateInvByServerId(long serverIrId) {
        DB_InvitationRecord.IRInfo newIr = DB_InvitationRecord.getIRInfoByServerId(serverIrId);
        synchronized (mAlIr) {
            // Replacing at the same index keeps the row's position; the loop breaks right after
            // the change, so the iterator never advances over the changed list.
            for (DB_InvitationRecord.IRInfo ir : mAlIr) {
                if (ir.serverIrId == newIr.serverIrId) {
                    int index = mAlIr.indexOf(ir);
                    mAlIr.remove(index);
                    mAlIr.add(index, newIr);
                    break;
                }
            }
        }
        m_handler.sendEmptyMessage(2);
        // giftStatus 1 shows the refund tip after the list refresh is queued.
        if (newIr.giftStatus == 1L) {
            m_handler.sendMessage(m_handler.obtainMessage(0, "由于对方未完成通话，礼物已经退回您的帐上"));
        }
    }

    /**
     * Same in-place replacement as rcvUpdateInvByServerId, but with the record carried by the
     * broadcast. If no loaded row matches, the list is unchanged but the refresh and the tip for
     * giftStatus 2 still happen.
     */
    public void rcvUpdateInv(DB_InvitationRecord.IRInfo newIr) {
        synchronized (mAlIr) {
            for (DB_InvitationRecord.IRInfo ir : mAlIr) {
                if (ir.serverIrId == newIr.serverIrId) {
                    int index = mAlIr.indexOf(ir);
                    mAlIr.remove(index);
                    mAlIr.add(index, newIr);
                    break;
                }
            }
        }
        m_handler.sendEmptyMessage(2);
        if (newIr.giftStatus == 2L) {
            m_handler.sendMessage(m_handler.obtainMessage(0, "约聊完成，礼物已到账！请保持良好信用记录。"));
        }
    }

    /**
     * Acts only on gMainDiscoveryAction intents that pass CheckBroadcastAuthentication; the
     * nofince extra picks the action, and any other value, including the default -1, is ignored.
     */
    class InvitationBroadcastReceiver extends BRExt {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), BRExt.gMainDiscoveryAction)) {

                if (!CheckBroadcastAuthentication(intent)) {
                    return;
                }

                int nofince = intent.getIntExtra("nofince", -1);

                switch (nofince) {
                    case 506: {
                        // 506 adds a new record at the top of the list.
                        DB_InvitationRecord.IRInfo ir = (DB_InvitationRecord.IRInfo) intent.getSerializableExtra("iri");
                        rcvInsertInv(ir);
                        break;
                    }
                    case 510: {
                        DB_InvitationRecord.IRInfo newIr = (DB_InvitationRecord.IRInfo) intent.getSerializableExtra("iri");
                        if (newIr != null) {
                            rcvUpdateInv(newIr);
                            // 510 refreshes the row, then queues message 3, which sends the finish
                            // request for it.
                            m_handler.sendMessage(m_handler.obtainMessage(3, newIr));
                        }
                        break;
                    }
                    case 509: {
                        // 509 carries only a server id; 0 or below is ignored.
                        long serverId = intent.getLongExtra("serverId", 0);
                        if (serverId > 0) {
                            rcvUpdateInvByServerId(serverId);
                        }
                        break;
                    }
                }
            }
        }
    }

}
