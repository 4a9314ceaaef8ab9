/*
 * Shows the recharge goods list with the user's balance and opens payment type selection when an
 * item is chosen. onCreate checks login, then builds the views, wires listeners, registers a
 * receiver for balance updates and starts loading. Loading runs readSceneListListener on a logic
 * thread through DelegateAgent: it shows a cached JSON file first, then asks the server, and posts
 * each result to the handler as message codes 1 to 4. The handler is where the progress bar,
 * adapter items and error tip are changed, and the receiver is released in onDestroy.
 */
package com.calleren.myapp.appUi.view.money;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appNetwork.server.MoneyServerHelper;
import com.calleren.myapp.appUi.activity.EntityActivity;
import com.calleren.myapp.appUi.view.ApiBaseView;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.model.api.RechargeGoodsInfo;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.MediaManager;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.widget.ProcessBarExt;
import com.calleren.myapp.widget.adapter.RechargeGoodsAdapter;

import java.util.ArrayList;
import java.util.Objects;

/**
 * 商品充值界面
 */
public class View_Recharge_Goods extends ApiBaseView {
    private ListView m_liteView;
    private TextView m_moneyErrorTip;
    private TextView m_moneySelec;
    private RechargeGoodsAdapter m_Adapter;
    private TextView m_userMoney;
    private Button m_showExplain;
    ProcessBarExt m_LoadProcessBar;
    Object m_isLoadData = false;

    public View_Recharge_Goods(EntityActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Object intent) {
        // If the fast login check fails, this returns before the layout, listeners, receiver and
        // load are set up.
        if (!LoginUserSession.UiFastLogin(
                getActivity(), true, false)
        ) {
            return;
        }
        setContentView(R.layout.ui_view_money_recharge);
        initView();
        initListener();
        // A registration failure is swallowed, so the balance text then keeps whatever initView
        // showed.
        try {
            m_receiver_updateBalance = new BalanceReceiver();
            IntentFilter i = new IntentFilter();
            i.addAction(BRExt.gRechargeAction);
            registerReceiver(m_receiver_updateBalance, i);
        } catch (Exception ignored) {

        }
        initData();
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where onCreate returned early and never created the
        // receiver.
        try {
            if (m_receiver_updateBalance != null) {
                unregisterReceiver(m_receiver_updateBalance);
            }
        } catch (Exception ignored) {

        }
        super.onDestroy();
    }

    private void initView() {
        m_showExplain = findViewById(R.id.view_title_go_button);
        m_LoadProcessBar = findViewById(R.id.ui_main_money_refresh);
        m_moneySelec = findViewById(R.id.ui_main_money_user_money_select);
        m_moneyErrorTip = findViewById(R.id.ui_main_money_error_tip);
        m_userMoney = findViewById(R.id.ui_main_money_user_money);
        m_liteView = findViewById(R.id.ui_main_money_listview);
        m_Adapter = new RechargeGoodsAdapter(getActivity(), m_liteView);
        m_liteView.setAdapter(m_Adapter);
        // isFirst true with null text broadcasts a reload request and shows the balance stored
        // locally until the receiver reports a new one.
        updateBalanceText(true, null);
    }

    /**
     * True shows the selection label and list; false hides both and shows the error tip.
     */
    void setUiStatus(boolean isNinaYuan) {
        if (isNinaYuan) {
            m_moneyErrorTip.setVisibility(View.GONE);
            m_moneySelec.setVisibility(View.VISIBLE);
            m_liteView.setVisibility(View.VISIBLE);
        } else {
            m_moneyErrorTip.setVisibility(View.VISIBLE);
            m_moneySelec.setVisibility(View.GONE);
            m_liteView.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        // The item at the tapped position is passed to the pay type view as JSON, and a null item
        // opens nothing.
        m_Adapter.m_AppDownCallBack = (position, o) -> {
            RechargeGoodsInfo goodsInfo = m_Adapter.getItem(position);
            if (goodsInfo != null) {
                ViewInstance.StartActivity(
                        ViewType.VPayTypeSelect, getActivity(), ViewIntent.View_PayType_Select(OperateJson.getJsonToClass(goodsInfo))
                );
            }
        };
        m_showExplain.setOnClickListener(v -> {

        });
        // 返回
        findViewById(R.id.view_title_back_button).setOnClickListener(v -> {
            getActivity().finish();
        });
    }

    private void initData() {
        // The flag stops a second load from starting while one is running; the listener clears it
        // when it finishes.
        synchronized (m_isLoadData) {
            if ((boolean) m_isLoadData) {
                return;
            }
            m_isLoadData = true;
        }
        // readSceneListListener is run on the logic thread so file and network reads stay off the
        // caller's thread.
        DelegateAgent action = new DelegateAgent();
        action.SetListener_Logic_Thread(readSceneListListener);
        action.executeEvent_Logic_Thread();
    }

    public BalanceReceiver m_receiver_updateBalance;

    /**
     * Codes: 1 hides the progress bar and shows the list, 2 refreshes the adapter, 3 sets a new
     * item list, and 4 shows the error state.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    m_LoadProcessBar.setVisibility(View.GONE);
                    m_liteView.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    // 刷新界面
                    synchronized (m_Adapter) {
                        m_Adapter.notifyDataSetChanged();
                    }
                    break;
                }
                // msg.obj is expected to be an ArrayList of RechargeGoodsInfo; any exception while
                // applying it is ignored and the old items stay.
                case 3: {
                    try {
                        if (msg.obj != null) {
                            synchronized (getActivity()) {
                                synchronized (m_Adapter) {
                                    ArrayList<RechargeGoodsInfo> list = (ArrayList<RechargeGoodsInfo>) msg.obj;
                                    m_Adapter.SetItems(list);
                                    setUiStatus(true);
                                }
                            }
                        }
                    } catch (Exception ignored) {

                    }
                    break;
                }
                case 4: {
                    setUiStatus(false);
                    break;
                }
            }
        }
    };
    CallBackListener readSceneListListener = eventArges -> {
        // Work is done only on the logic-thread call, not on the UI delegate callback.
        if (!eventArges.IsUiDelegateCallBack) {
            try {
                String path = MediaManager.CreateMediaFilePath(MediaManager.MediaModel.USER, MediaManager.FileType.Text, "RechargeGoodsData");
                boolean isRefresh = false;
                // A cached file that parses to a non-empty list is shown at once, before the
                // server answers.
                if (MediaManager.CheckFileExists(path)) {
                    ArrayList<RechargeGoodsInfo> arrayList = MoneyServerHelper.getMoneyIndexData(OperateJson.ReadJsonFile(path));
                    if (arrayList != null && !arrayList.isEmpty()) {
                        handler.sendMessage(handler.obtainMessage(3, arrayList));
                        handler.sendEmptyMessage(1);
                        isRefresh = true;
                    }
                }
                boolean flag = isRefresh;
                // The server call gets the cache path and whether cached data is already shown;
                // the sender is a Boolean success flag and the event args hold the list.
                EventArges argesEvent = MoneyServerHelper.getMoneyIndexServer(path, flag);
                // The progress bar is hidden whatever the server returned.
                handler.sendEmptyMessage(1);
                if ((Boolean) argesEvent.getSender()) {
                    ArrayList<RechargeGoodsInfo> arrayList = (ArrayList<RechargeGoodsInfo>) argesEvent.getEventAges();
                    if (arrayList != null && !arrayList.isEmpty()) {
                        handler.sendMessage(handler.obtainMessage(3, arrayList));
                        flag = true;
                    }
                } else {
                    // Only a failure whose other args equal true switches to the error tip; other
                    // failures leave any cached list on screen.
                    if (argesEvent.getOtherEventAges() != null && argesEvent.getOtherEventAges().equals(true)) {
                        handler.sendEmptyMessage(4);
                        handler.sendEmptyMessage(1);
                    }
                }
                // The flag is true when either the cache or the server supplied a list. For
                // example, cache shown and server failing without the error flag posts 3, 1, 1, 2,
                // so the cached list stays visible.
                if (flag) {
                    handler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                AppLogs.PrintException(e);
            }
            // The flag is cleared even after an exception, so a later initData can load again.
            m_isLoadData = false;
        }
    };

    class BalanceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action carrying the code 506 in the nofince extra updates the balance.
            if (Objects.equals(intent.getAction(), BRExt.gRechargeAction)) {
                if (intent.getIntExtra("nofince", -1) == 506) {
                    updateBalanceText(
                            intent.getBooleanExtra("status", false),
                            intent.getStringExtra("money")
                    );
                }
            }
        }
    }

    /**
     * 更新余额显示
     */
    void updateBalanceText(boolean isFirst, String text) {
        // With isFirst true, non-null text is shown as given; with isFirst false, the text
        // argument is ignored and the locally stored balance is shown.
        if (isFirst) {
            if (text == null) {
                Intent intent = new Intent(BRExt.gLoadReceiverAction);
                intent.putExtra("nofince", 519);
                intent.putExtra("cache", true);
                BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
                text = DB_MyUsers.getBalance(1);
            }
        } else {
            text = DB_MyUsers.getBalance(1);
        }
        // The balance string is inserted into the gift_view_money_lab resource format.
        m_userMoney.setText(Function.GetResourcesString(R.string.gift_view_money_lab, text));
    }
}
