/*
 * Lets the user view and buy cloud-storage time, then backs up local data to the server. onCreate
 * sets up three fixed plans, reads the stored balance and active days, and asks the server for
 * storage info on a worker thread. Message 1 then redraws the status, days and balance.
 * Subscribing shows a progress dialog and calls the server with plan number selectedItem + 1. On
 * success it updates the local balance and days. Whatever that outcome, it then zips packed table
 * files and recorded audio, uploads the archive, and logs a backup entry before message 0 closes
 * the dialog. sendMsg passes a chosen plan index to message 2, which changes selectedItem and the
 * shown price.
 */
package com.calleren.myapp.appUi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.hzy.libp7zip.P7ZipApi;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_BlackList;
import com.calleren.myapp.appDb.DB_CallDetailRecord;
import com.calleren.myapp.appDb.DB_FollowedList;
import com.calleren.myapp.appDb.DB_InvitationRecord;
import com.calleren.myapp.appDb.DB_MarkList;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appDb.DB_RemoteDataBackup;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.model.CloudStoragePaymentInfo;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.MediaManager;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.widget.adapter.csPaymentRecycleAdapter;

import java.util.ArrayList;

public class UiCloudStorage extends ApiBaseActivity {

    TextView mTvRules;
    TextView mTvStatus;
    Switch mSvStatus;
    TextView mTvDays;
    TextView mTvCost;
    TextView mTvBalance;
    Button mBtSubscribe;
    RecyclerView mRvPayment;

    /**
     * Index into csPayment, 0 to 2; the default 2 is the 365-day plan, sent to the server as 3.
     */
    int selectedItem = 2;
    /**
     * Written by the worker threads and mirrored into LoginUserSession.
     */
    int csDays = 0;
    /**
     * Kept as text; subscribing parses it with StringToFloat, falling back to 0.
     */
    private String m_money = "0.0"; // 余额
    ArrayList<CloudStoragePaymentInfo> csPayment = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_view_cloud_storage);

        // Each entry's index equals its list position, which csPayment.get(selectedItem) depends
        // on; the arguments are index, label, price and days.
        csPayment.add(new CloudStoragePaymentInfo(0, "30天", (float) 6, 30));
        csPayment.add(new CloudStoragePaymentInfo(1, "180天", (float) 30, 180));
        csPayment.add(new CloudStoragePaymentInfo(2, "365天", (float) 50, 365));

        // Read before initView, which shows it in the balance label.
        m_money = DB_MyUsers.getBalance(1);
        csDays = LoginUserSession.getCsActiveDays();

        initView();
        initListener();
        initData();
    }

    @Override
    public void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    void initView() {
        // 规则
        mTvRules = (TextView) findViewById(R.id.tv_cloud_storage_rules);
        mTvRules.setText(R.string.cs_rules);
        // 状态
        mTvStatus = (TextView) findViewById(R.id.tv_cloud_storage_status);
        mSvStatus = findViewById(R.id.sw_cloud_storage);
        // 剩余天数
        mTvDays = findViewById(R.id.tv_cloud_storage_days);
        // 费用
        mTvCost = findViewById(R.id.tv_cloud_storage_cost);
        // Shows the default plan's price, 50.0.
        mTvCost.setText(String.valueOf(csPayment.get(selectedItem).mPrice));
        // 余额
        mTvBalance = findViewById(R.id.tv_cloud_storage_balance);
        mTvBalance.setText(Function.GetResourcesString(R.string.gift_view_money_lab, m_money));

        // 订阅
        mBtSubscribe = findViewById(R.id.bt_cloud_storage_subscribe);
        // 套餐
        mRvPayment = findViewById(R.id.rv_cloud_storage_payment);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.COLUMN);
        mRvPayment.setLayoutManager(flexboxLayoutManager);
        mRvPayment.setAdapter(new csPaymentRecycleAdapter(this, csPayment, 1));
    }

    void initListener() {
        // 返回
        this.findViewById(R.id.view_title_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 订阅
        mBtSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubscribe();
            }
        });
    }

    void initData() {
        DelegateAgent agent = new DelegateAgent();
        // Only the logic-thread listener is set, yet the callback still checks
        // IsUiDelegateCallBack before working.
        agent.SetListener_Logic_Thread(getCSListener);
        agent.executeEvent_Logic_Thread();
    }

    CallBackListener getCSListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges eventArges) {
            if (!eventArges.IsUiDelegateCallBack) {
                try {
                    RequestCallBackInfo callback = HttpInterfaceUri.getCSInfo();
                    // On a failed request or refused status nothing is stored and message 1 is not
                    // sent, so the status views keep their layout state.
                    if (callback.RequestStatus && callback.checkServerCmdStatus()) {
                        csDays = OperateJson.getInt(callback.getServerJsonInfo(), "activedays", 0);
                        LoginUserSession.setCsActiveDays(csDays);
                        // URL and timestamp are stored only when the server reports active days.
                        if (csDays > 0) {
                            LoginUserSession.setCSUrl(OperateJson.getString(callback.getServerJsonInfo(), "rdbfile", ""));
                            LoginUserSession.setCSTimestamp(OperateJson.getInt(callback.getServerJsonInfo(), "timestamp", 0));
                        }

                        m_handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    AppLogs.PrintException(e);
                }
            }
        }
    };

    public void doSubscribe() {
        // The dialog is shown first; the normal path and the catch both send message 0 to close
        // it.
        GetProgreeDialogs().show();

        DelegateAgent agent = new DelegateAgent();
        agent.SetListener_Logic_Thread(subscribeListener);
        agent.executeEvent_Logic_Thread();
    }

    CallBackListener subscribeListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges eventArges) {
            if (!eventArges.IsUiDelegateCallBack) {
                try {
                    RequestCallBackInfo callback = HttpInterfaceUri.subscribeCS(selectedItem + 1);
                    if (callback.RequestStatus) {
                        if (callback.checkServerCmdStatus()) {
                            //更新账户余额信息
                            float tempMoney = StringUtil.StringToFloat(m_money, 0F) - csPayment.get(selectedItem).mPrice;
                            tempMoney = tempMoney < 0F ? 0F : tempMoney;
                            m_money = String.valueOf(tempMoney);
                            DB_MyUsers.updateBalance(m_money);

                            // 广播更新Main状态
                            Intent intent = new Intent(BRExt.gLoadReceiverAction);
                            // Tells the main screen to refresh its state through notice 519 with
                            // cache set to false.
                            intent.putExtra("nofince", 519);
                            intent.putExtra("cache", false);
                            BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
                            //更新UI状态
                            csDays += csPayment.get(selectedItem).mDays;
                            LoginUserSession.setCsActiveDays(csDays);
                            m_handler.sendEmptyMessage(1);
                        } else {
                            // The server refused the order, and its reply text is shown as a toast
                            // through message 3.
                            m_handler.sendMessage(m_handler.obtainMessage(3, callback.getServerContent()));
                        }
                    } else {
                        m_handler.sendMessage(m_handler.obtainMessage(3, callback.ServerCallBackInfo));
                    }

                    // The backup below runs after either branch, whether or not the subscription
                    // succeeded.
                    DB_CallDetailRecord.packData(UiCloudStorage.this);
                    DB_BlackList.packData(UiCloudStorage.this);
                    DB_FollowedList.packData(UiCloudStorage.this);
                    DB_InvitationRecord.packData(UiCloudStorage.this);
                    DB_MarkList.packData(UiCloudStorage.this);

                    // getExternalFilesDir returns null when storage is unavailable; getPath then
                    // throws, and the catch closes the dialog.
                    String docFile = UiCloudStorage.this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath();
                    // The 7-Zip "a" command adds every .csv file in the documents directory to
                    // rdb.zip, searching subfolders because of -r.
                    P7ZipApi.executeCommand("7z a " + docFile + "/rdb.zip " + docFile + "/*.csv -r");
                    ArrayList<DB_InvitationRecord.IRInfo> irWithAudioList = DB_InvitationRecord.GetAllIRWithAudio();
                    for (DB_InvitationRecord.IRInfo info : irWithAudioList) {
                        String audioFile = info.audio;
                        // A value with no slash is taken as a file name in the app's music
                        // directory; any other value is used as a full path.
                        if (!audioFile.contains("/")) {  // 录音
                            audioFile = UiCloudStorage.this.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath() + "/" + audioFile;
                        }
                        P7ZipApi.executeCommand("7z a " + docFile + "/rdb.zip " + audioFile);
                    }

                    // The archive is uploaded, and on success the new URL and timestamp are saved.
                    callback = HttpInterfaceUri.uploadRDB(docFile + "/rdb.zip");
                    if (callback.RequestStatus && callback.checkServerCmdStatus()) {
                        LoginUserSession.setCSUrl(OperateJson.getString(callback.getServerJsonInfo(), "rdbfile", ""));
                        LoginUserSession.setCSTimestamp(OperateJson.getInt(callback.getServerJsonInfo(), "timestamp", 0));
                    }
                    // The archive is deleted whether or not the upload succeeded.
                    MediaManager.DeleteFile(docFile + "/rdb.zip");

                    DB_RemoteDataBackup.RDBItem item = new DB_RemoteDataBackup.RDBItem();
                    // Both times come from the session timestamp, which is the new one only if the
                    // upload succeeded; otherwise it is the value stored earlier.
                    item.lastUpdate = item.packTime = (long) LoginUserSession.getCsTimestamp();
                    DB_RemoteDataBackup.InsertRdb(item);

                    m_handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    AppLogs.PrintException(e);
                    m_handler.sendEmptyMessage(0);
                }
            }
        }
    };
    /**
     * Built on the main thread with its Looper, so every case below may change views.
     */
    Handler m_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 关闭框
                    GetProgreeDialogs().cancel();
                    break;
                case 1:
                    // Reads the days from LoginUserSession rather than csDays; both paths store
                    // the new count there before sending message 1.
                    if (LoginUserSession.getCsActiveDays() > 0) {
                        mTvStatus.setText(R.string.cs_status_subscribed);
                        mTvStatus.setBackgroundColor(getResources().getColor(R.color.green_while));
                        mSvStatus.setChecked(true);
                        mBtSubscribe.setText(R.string.cs_renew);
                    } else {
                        mTvStatus.setText(R.string.cs_status_nonsubscribed);
                        mTvStatus.setBackgroundColor(getResources().getColor(R.color.orangeLighten));
                        mSvStatus.setChecked(false);
                        mBtSubscribe.setText(R.string.cs_subscribe);
                    }

                    mTvDays.setText(Function.GetResourcesString(R.string.cs_active_days, LoginUserSession.getCsActiveDays()));
                    mTvBalance.setText(Function.GetResourcesString(R.string.gift_view_money_lab, m_money));
                    break;
                case 2:
                    if (msg.obj != null) {
                        // msg.obj is the boxed int passed by sendMsg.
                        selectedItem = (Integer) msg.obj;
                        mTvCost.setText(String.valueOf(csPayment.get(selectedItem).mPrice));
                    }
                    break;
                case 3: // Toast
                    if (msg.obj != null) {
                        AppTool.showTip(UiCloudStorage.this, msg.obj.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * index must be 0 to 2, or csPayment.get in message 2 throws on the main thread.
     */
    public void sendMsg(int index) {
        m_handler.sendMessage(m_handler.obtainMessage(2, index));
    }
}
