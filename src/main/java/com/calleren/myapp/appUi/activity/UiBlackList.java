/*
 * Shows the blocked-contacts list, filled from DB_BlackList into an adapter that wraps an
 * in-memory list. A delete-all button asks for confirmation, then clears the database table,
 * raises a counter on the latest remote backup record and empties the list. An authenticated
 * broadcast makes the receiver post message 2 to a handler, which reloads the whole list from the
 * database. onDestroy unregisters the receiver.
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

import com.calleren.myapp.R;
import com.calleren.myapp.appDb.DB_BlackList;
import com.calleren.myapp.appDb.DB_RemoteDataBackup;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.widget.adapter.BlackListAdapter;
import com.calleren.myapp.widget.dialogs.DialogSelectDialogs;
import com.calleren.myapp.widget.layout.ZQListView;

import java.util.ArrayList;
import java.util.Objects;

/**
 * 黑名单界面
 *
 */
public class UiBlackList extends ApiBaseActivity {
    ImageView mIvDeleteAll;
    private ZQListView mLvBlackList;
    private DBR mUpdateReceiver;
    /**
     * This list is passed to the adapter at creation. The code changes its contents in place and
     * then calls notifyDataSetChanged, and never assigns a new list.
     */
    private ArrayList<DB_BlackList.BlackListItem> mAlBlackList;
    private BlackListAdapter mBlackListAdapter;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.ui_view_black_list);
        // initConView must run before the load below, since it creates mAlBlackList and the
        // adapter.
        initConView();
        initListener();

        // With an empty table nothing is added and the list view stays empty.
        if (DB_BlackList.getSize() > 0) {
            mAlBlackList.addAll(DB_BlackList.getList());
            mBlackListAdapter.notifyDataSetChanged();
        }

        mUpdateReceiver = new DBR();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BRExt.gMainSettingBlackListAction);

        // The RECEIVER_EXPORTED flag exists from API 33 (TIRAMISU); older versions use the
        // two-argument registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mUpdateReceiver, filter, Context.RECEIVER_EXPORTED);
        }else {
            registerReceiver(mUpdateReceiver, filter);
        }
    }

    private void initConView() {
        mIvDeleteAll = findViewById(R.id.view_title_go_button);

        mLvBlackList = findViewById(R.id.ui_black_list_view);
        mLvBlackList.setVisibility(View.VISIBLE);
        mAlBlackList = new ArrayList<>(10);

        mBlackListAdapter = new BlackListAdapter(this, mAlBlackList);
        mLvBlackList.setAdapter(mBlackListAdapter);
    }

    void initListener() {
        findViewById(R.id.view_title_back_button).setOnClickListener(view -> {
            finish();
        });

        mIvDeleteAll.setOnClickListener(view -> {

            final DialogSelectDialogs dialogs = new DialogSelectDialogs(UiBlackList.this);
            dialogs.setMessage(R.string.back_contact_delall_tip);

            dialogs.setButtonProperty(SystemEnum.DialogType.ok_cancel,
                    (buttonFlag, dialog, type, s) -> {
                        // Only the ok button on a non-empty list acts; cancel, or ok on an empty
                        // list, leaves the database and backup record as they were.
                        if (buttonFlag.equals(SystemEnum.DialogPick.ok) && !mAlBlackList.isEmpty()) {
                            DB_BlackList.clearBlackList();

                            DB_RemoteDataBackup.RDBItem rdbItem = DB_RemoteDataBackup.getLastRdb();
                            // The latest backup record's bltDel value is raised by 5 and saved
                            // under that record's own id, before the screen list is cleared.
                            rdbItem.bltDel += 5;
                            DB_RemoteDataBackup.UpdateRdb(rdbItem.id, rdbItem);

                            mAlBlackList.clear();
                            mBlackListAdapter.notifyDataSetChanged();
                        }
                    });
            dialogs.show();
        });
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates it, here the
     * thread constructing the activity, so the reload in case 2 runs there.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Clearing before addAll replaces the contents with the current table, so
                    // repeated reloads never duplicate rows.
                    mAlBlackList.clear();
                    mAlBlackList.addAll(DB_BlackList.getList());
                    mBlackListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    class DBR extends BRExt {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Intents with another action, or that fail BRExt's CheckBroadcastAuthentication, are
            // dropped.
            if (!Objects.equals(action, BRExt.gMainSettingBlackListAction) || !CheckBroadcastAuthentication(intent)) {
                return;
            }

            // A missing extra yields -1 and matches no case.
            int bNotify = intent.getIntExtra("nofince", -1);

            switch (bNotify) {
                case 506:
                    // The receiver sends only the message code; the handler reads the data from
                    // the database itself.
                    m_handler.sendEmptyMessage(2);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The same unregister pattern as in other screens: the field is nulled and exceptions are
        // swallowed so super.onDestroy always runs.
        try {
            if (mUpdateReceiver != null) {
                unregisterReceiver(mUpdateReceiver);
                mUpdateReceiver = null;
            }
        } catch (Exception e) {
        }
        System.gc();
        super.onDestroy();
    }
}
