/*
 * Bottom-anchored gift picker: the constructor fills a grid with the locally available gifts plus
 * the default ones, and SetListener wires clicks once a callback is set. A tapped item goes
 * through sendGif, which blocks repeat taps with m_sendLock and passes the item to
 * m_eventListener. For a gift with a URL, the listener sends a call-background event built from
 * the ids given to bindUserId. It then posts the item to m_handler, which calls the callback and
 * closes the dialog. bindUserId must be called before a send, or the event carries an empty call
 * id and uid 0.
 */
package com.calleren.myapp.widget.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.List_HashMap;
import com.allebex.ulss.api.YLYService;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appContacts.GiftManager;
import com.calleren.myapp.appDb.DB_GifList;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.widget.adapter.DialogsGifListAdapter;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 礼物对话框
 */
public class DialogGif extends DialogBase {
    /** 回调接口对象 */
    private IDialogGifCallBack m_iViewCallBack = null;
    /** 适配器对象 */
    DialogsGifListAdapter m_dataListAdapter = null;
    /** 适配器字典数据 */
    List_HashMap<Long, DB_GifList.DialogGifInfo> m_adapterArrayList = null;
    /** 绑定和显示对方的Uid */
    private long m_bindUid = 0;
    /**
     * Sent as CallId in the event; stays empty until bindUserId is called.
     */
    private String m_bindCallId = "";
    /**
     * Boxed Boolean that is true from the first accepted tap until the event listener finishes or
     * show is called again.
     */
    Object m_sendLock = false;
    /** 对话框布局 */
    private LinearLayout mLlMainPanel;
    /** 列表控件 */
    private GridView mGvListCheck;
    /** 我的金币文本 */
    private TextView mTvMoney;
    /** 加载更多 */
    Button mBtMore;
    /**
     * 构造函数
     */
    public DialogGif(final Context c_s) {
        super(c_s, R.style.dialogbase);
        this.m_context_s = c_s;

        // Without a context nothing is inflated or loaded, so the panel, grid and item list all
        // stay null.
        if (this.m_context_s != null) {
            LayoutInflater inflater = LayoutInflater.from(this.m_context_s);
            mLlMainPanel = (LinearLayout) inflater.inflate(R.layout.widgetview_dialogs_gift, null);
            //礼物列表
            mGvListCheck = (GridView) mLlMainPanel.findViewById(R.id.widget_view_girft_list);
            mGvListCheck.setCacheColorHint(Color.TRANSPARENT);
            mTvMoney = (TextView) mLlMainPanel.findViewById(R.id.widget_view_girft_money);
            mBtMore =  mLlMainPanel.findViewById(R.id.widget_view_girft_recharge);
            //金额暂不可见
            mTvMoney.setVisibility(View.INVISIBLE);
            mBtMore.setText(R.string.gif_more);
            //获取本地可用礼物
            List_HashMap<Long, DB_GifList.DialogGifInfo> dbGifList = DB_GifList.QueryAvailable();
            //追加默认礼物
            dbGifList.addAll(GiftManager.getInstance().getDefaultGifList());
            this.SetItems(dbGifList);
        }

        this.m_window = this.getWindow();
        // Anchors the window to the bottom centre before it is ever shown.
        this.setProperty();
    }

    /**
     * 绑定对方的Uid和通话Id
     */
    public void bindUserId(final long uId, String callId) {
        m_bindUid = uId;
        m_bindCallId = callId;
    }

    /**
     * 设置是否可选择无屏显-发射屏显
     */
    public void setSelectable(final boolean selectable,String key) {
        // Inserts a blank-URL entry at index 0 under key 0. Once it is first, the empty-URL check
        // stops repeat calls from inserting it again. Picking it skips the network event but still
        // reaches the callback.
        if (!m_adapterArrayList.isEmpty() && !m_adapterArrayList.getIndex(0).mUrl.isEmpty()) {
            DB_GifList.DialogGifInfo dialogCheckInfo = new DB_GifList.DialogGifInfo();
            dialogCheckInfo.mUrl = "";
            dialogCheckInfo.mTitle = "无屏显";
            this.m_adapterArrayList.insert(0, (long) 0, dialogCheckInfo);
        }
        if (this.m_dataListAdapter != null) {
            this.m_dataListAdapter.setSelectable(selectable,key);
        }
    }

    /**
     * 设置回调对象
     */
    public void SetListener(IDialogGifCallBack iViewCallBack) {
        this.m_iViewCallBack = iViewCallBack;
        // Listeners are wired only when a context exists, because the views are only inflated in
        // that case.
        if (this.m_context_s != null) {
            // 设置回调
            this.SetListener();
        }
    }

    /**
     * 创建
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; the framework rejects window features requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int screenHeight = ViewConfig.GetScreenSize().Height;
        // Large screens get a fifth of the height, others a third. A 2000px height gives 400, and
        // a 900px height gives 300.
        int height = screenHeight > 1024 ? (int) (0.2 * screenHeight) : (screenHeight / 3);

        super.setContentView(mLlMainPanel, new ViewGroup.LayoutParams(this.getDialogWidth(), height));
    }

    int getDialogWidth() {
        return ViewConfig.getDialogPublicWidth();
    }

    /**
     * 重新设置Items
     */
    public void SetItems(List_HashMap<Long, DB_GifList.DialogGifInfo> arrayList) {

        // The previous list is cleared before the reference is replaced. Passing the list that is
        // already held therefore empties it first.
        if (this.m_adapterArrayList != null) {
            this.m_adapterArrayList.clear();
        }
        this.m_adapterArrayList = arrayList;
        // The first call creates the adapter and attaches it to the grid. Later calls only hand
        // the new list to the existing adapter.
        if (this.m_dataListAdapter == null) {
            this.m_dataListAdapter = new DialogsGifListAdapter(this.m_context_s, m_adapterArrayList);
            this.mGvListCheck.setAdapter(this.m_dataListAdapter);
            return;
        }
        this.m_dataListAdapter.SetItems(arrayList);
    }

    /**
     * 获取列表适配器对象
     */
    public DialogsGifListAdapter getAdapter() {
        return this.m_dataListAdapter;
    }

    /**
     * 获取列表对象
     */
    public GridView getListView() {
        return this.mGvListCheck;
    }

    /**
     * 获取列表Item
     */
    public DB_GifList.DialogGifInfo GetItem(final long id) {
        if (this.m_adapterArrayList != null) {
            // Looks up by the map key (the gift id), not by grid position.
            return this.m_adapterArrayList.get(id);
        }
        return null;
    }

    /**
     * 获取列表Item
     */
    public DB_GifList.DialogGifInfo GetItemPostion(final int postion) {
        if (this.m_adapterArrayList != null) {
            // Positions outside 0 to size-1 give null instead of throwing.
            if (postion >= 0 && postion < this.m_adapterArrayList.size()) {
                return this.m_adapterArrayList.getIndex(postion);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * 获取上下文对象
     */
    public Context getSuperContext() {
        return this.m_context_s;
    }

    /**
     * 设置监听
     */
    void SetListener() {

        // With no callback, neither the "more" button nor the grid gets a listener, so taps do
        // nothing.
        if (this.m_iViewCallBack == null) {
            return;
        }

        //打开礼物列表
        mBtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full gift list screen and closes this dialog.
                ViewInstance.StartActivity(ViewType.AGifList, m_context_s, new Intent());
                cancel();
            }
        });

        //点击
        this.mGvListCheck.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The grid position maps straight to the list index, because the adapter is
                    // built on this same list.
                    DB_GifList.DialogGifInfo checkInfo = m_adapterArrayList.getIndex(position);
                    sendGif(checkInfo);
                } catch (final Exception ee) {
                    AppLogs.PrintException(ee);
                }

            }
        });

    }

    /**
     * 发送礼物
     * @param info 所选择的礼物
     */
    void sendGif(DB_GifList.DialogGifInfo info){
        //防止多次点击
        synchronized (m_sendLock) {

            // A second tap while a send is pending returns here. The flag is cleared at the end of
            // m_eventListener or on the next show.
            if ((boolean) m_sendLock) {
                return;
            } else {
                m_sendLock = true;
            }

        }
        DelegateAgent eventBridge = new DelegateAgent();
        // The chosen item travels inside EventArges and is read back with getSender in
        // m_eventListener.
        eventBridge.SetListener_Logic_Thread(m_eventListener, new EventArges(info));

        // 执行回调
        eventBridge.executeEvent_Logic_Thread();
    }


    /**
     * 回调线程-传入列表信息
     */
    CallBackListener m_eventListener = new CallBackListener()
    {
        @Override
        public void EventActivated(final EventArges eventArges)
        {
            DB_GifList.DialogGifInfo gifInfo = (DB_GifList.DialogGifInfo) eventArges.getSender();
            String giftUrl = gifInfo.mUrl;

            // Only gifts with a URL produce a network event. The blank first entry skips straight
            // to the handler.
            if( !giftUrl.isEmpty()){
                // callBG	通话背景
                HashMap<String,String> event = new HashMap<String,String>(4);
                HashMap data = new HashMap(3);
                data.put("CallId",m_bindCallId);
                data.put("ClientId",String.valueOf(m_bindUid));
                event.put("type","callBG");
                event.put("avatar",giftUrl);
                event.put("chokerid", LoginUserSession.getUserId());
                event.put("chokeeid",String.valueOf(m_bindUid));
                //Event数据
                data.put("Event",new JSONObject(event).toString());
                JSONObject something = new JSONObject(data);
                YLYService.Companion.getInstance().sendEpEvent(LoginUserSession.getUserId(),something.toString());
            }

            // Hands the chosen item to m_handler as message 2, which runs the callback and closes
            // the dialog.
            m_handler.sendMessage(m_handler.obtainMessage(2,gifInfo));

            // Reset after the message is posted, so a new tap can start only once this send has
            // been queued.
            m_sendLock = false;
        }
    };
    /** 异步对象 */
    Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    //toast
                    AppTool.showTip(m_context_s, msg.obj.toString());
                }
                break;
                case 2: {
                    DB_GifList.DialogGifInfo dialogGifInfo = (DB_GifList.DialogGifInfo) msg.obj;
                    if (m_iViewCallBack != null) {
                        // Reports the gift's id and URL; the URL is empty for the blank entry.
                        m_iViewCallBack.CallBack(DialogGif.this, dialogGifInfo.id, dialogGifInfo.mUrl);
                    }
                    cancel();
                }
                break;
            }
        }

    };


    /**
     * 设置对话框属性
     */
    public void setProperty() {

        final WindowManager.LayoutParams property = this.m_window.getAttributes();

        property.alpha = 1.0f;
        property.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        this.setProperty(property);
    }

    /**
     * 显示自己
     */
    public void show() {
        try {
            // Clearing the flag lets a reopened dialog accept a tap even if a previous send left
            // it set.
            this.m_sendLock = false;
            super.show();
        } catch (final Exception ee) {
            AppLogs.PrintException(ee);
        }
    }

    /**
     * 销毁资源
     */
    void onDestroy() {
        System.gc();
    }

    /**
     * 取消
     */
    public void cancel() {
        // Both cancel and dismiss ask for garbage collection before closing.
        onDestroy();
        super.cancel();
    }

    /**
     *	取消
     */
    public void dismiss() {
        onDestroy();
        super.dismiss();
    }

    /**
     * 回调接口
     */
    public interface IDialogGifCallBack {
        /**
         * 回调函数
         */
        public void CallBack(DialogGif dialog, long id, String url);

    }

}
