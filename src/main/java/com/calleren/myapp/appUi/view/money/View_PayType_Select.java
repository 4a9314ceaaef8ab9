/*
 * Lists the payment methods allowed for a recharge product and starts an Alipay or WeChat payment
 * for the one the user picks. onCreate requires fast login, parses the product from the "info"
 * extra and fills the list from its comma-separated pay modes. A pick reaches fastCallBack, which
 * sets that method's busy flag, shows a progress dialog and fires a listener through DelegateAgent
 * to request order data from MoneyServerHelper. The listeners post to handler: 3 carries an Alipay
 * order string that is paid on a new thread and comes back as 10001, 9 carries WeChat pay info,
 * and 6 carries an error text. Successful payments broadcast a reload request through
 * updateDialMoneyInfo.
 */
package com.calleren.myapp.appUi.view.money;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.events.SimpleCallBack;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appNetwork.server.MoneyServerHelper;
import com.calleren.myapp.appUi.activity.EntityActivity;
import com.calleren.myapp.appUi.view.ApiBaseView;
import com.calleren.myapp.appUi.view.money.alipay.PayResult;
import com.calleren.myapp.appUi.view.money.alipay.ResultChecker;
import com.calleren.myapp.model.PayModelInfo;
import com.calleren.myapp.model.api.RechargeGoodsInfo;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.widget.layout.PayTypeSelectList;
import com.calleren.myapp.wxapi.WeiXinManager;
import com.calleren.myapp.wxapi.WeiXinPayInfo;

import java.util.ArrayList;

public class View_PayType_Select extends ApiBaseView {

    private PayTypeSelectList m_payModelList;
    RechargeGoodsInfo m_goodInfo;
    /**
     * Each flag holds a Boolean that is true while an order request for that method is running.
     * The listener clears it after posting, and closeProgress also clears it.
     */
    Object m_openAliPay = false;
    Object m_openWeixinPay = false;
    TextView m_goodTitle = null;
    /**
     * Saved when the Alipay order is created and used in message 10001 to check the signature of
     * the payment result.
     */
    String m_aliPublicSign = null;

    //==============系统消息===================
    public View_PayType_Select(EntityActivity activity) {
        super(activity);
        // The layout is set in the constructor, so its views can be found before onCreate runs.
        setContentView(R.layout.ui_view_paytype_select);
    }

    @Override
    public void onCreate(Object bundle) {
        // If the fast login check fails, nothing is set up and the screen stays empty.
        if (!LoginUserSession.UiFastLogin(getActivity(), true, false)) {
            return;
        }
        initView();
        // When the product cannot be read, only a toast is shown and initListener is skipped, so
        // tapping the list does nothing.
        if (!initData()) {
            Toast.makeText(getActivity(), Function.GetResourcesString(R.string.pay_goods_red_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        initListener();

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a "pay_result" of "success" (case ignored) does anything: it triggers a money
        // reload and shows the OK message. "fail", "cancel" and any other value are ignored.
        if (data != null) {
            String payResult = data.getStringExtra("pay_result");
            if (payResult != null) {
                if (payResult.equalsIgnoreCase("success")) {
                    updateDialMoneyInfo();
                    AppTool.showErrorMsg(
                            getActivity(),
                            Function.GetResourcesString(R.string.pay_submit_ok));
                } else if (payResult.equalsIgnoreCase("fail")) {
                } else if (payResult.equalsIgnoreCase("cancel")) {
                }
            }
        }
    }

    private void initView() {
        m_payModelList = (PayTypeSelectList) findViewById(R.id.ui_view_paytype_select_playtype_list);
        m_goodTitle = (TextView) findViewById(R.id.ui_view_paytype_select_goods_title);
    }

    private void initListener() {
        // The list reports the picked PayModelInfo through its ViewCallBack field.
        m_payModelList.ViewCallBack = fastCallBack;
        findViewById(R.id.view_title_back_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
    }

    private boolean initData() {
        String goodInfoStr = this.getIntent().getStringExtra("info");

        RechargeGoodsInfo goodInfo = OperateJson.getClassFromString(
                goodInfoStr, RechargeGoodsInfo.class);
        m_goodInfo = goodInfo;
        // A product that did not parse, or whose id is 0 or less, is rejected.
        if (m_goodInfo == null || m_goodInfo.m_id <= 0) {
            return false;
        }
        // Pay modes are comma-separated ids, and only ids above 0 are kept; for example "2,0,3"
        // gives list entries 2 and 3.
        ArrayList<String> payTypeList = StringUtil.StringToArrayList(
                m_goodInfo.m_paymodes, ",");
        ArrayList<PayModelInfo> datavalue = new ArrayList<PayModelInfo>(
                payTypeList.size());
        for (String payType : payTypeList) {
            PayModelInfo item = new PayModelInfo();
            item.m_Itemid = StringUtil.StringToInt(payType, 0);
            if (item.m_Itemid > 0) {
                datavalue.add(item);
            }
        }
        m_payModelList.FullSettingList(datavalue);

        // The title parts are joined with no separator.
        m_goodTitle.setText(StringUtil.ArrayListStringJoinString(
                m_goodInfo.m_titleName, ""));

        return true;
    }

    public SimpleCallBack fastCallBack = new SimpleCallBack() {
        @Override
        public void callback(int FastId, Object eventAges) {
            if (FastId != 1 && eventAges == null) {
                return;
            }
            // Id 2 starts Alipay and id 3 starts WeChat; any other id does nothing.
            int payModelid = ((PayModelInfo) eventAges).m_Itemid;
            if (payModelid == 2) {
                // Checking and setting the flag together makes repeat taps return while that
                // method's order request is running.
                synchronized (m_openAliPay) {
                    if ((Boolean) m_openAliPay) {
                        return;
                    }
                    m_openAliPay = true;
                }
                GetProgreeDialogs()
                        .setTitle(
                                Function.GetResourcesString(R.string.pay_lib_create_info));
                // The dialog cannot be dismissed by the user; it is closed by the handler messages
                // 3, 6, 9 and 10001.
                GetProgreeDialogs().setCancelable(false);
                GetProgreeDialogs().show();
                DelegateAgent ExecuteAgent = new DelegateAgent();
                ExecuteAgent.SetListener_Logic_Thread(readSceneListListener);
                ExecuteAgent.executeEvent_Logic_Thread();
            } else if (payModelid == 3) {
                synchronized (m_openWeixinPay) {
                    if ((Boolean) m_openWeixinPay) {
                        return;
                    }
                    m_openWeixinPay = true;
                }
                GetProgreeDialogs()
                        .setTitle(
                                Function.GetResourcesString(R.string.pay_lib_create_info));
                GetProgreeDialogs().setCancelable(false);
                GetProgreeDialogs().show();
                DelegateAgent ExecuteAgent = new DelegateAgent();
                ExecuteAgent
                        .SetListener_Logic_Thread(readWeixinListListener);
                ExecuteAgent.executeEvent_Logic_Thread();
            }
        }
    };

    CallBackListener readWeixinListListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges eArges) {
            // Calls flagged IsUiDelegateCallBack return at once; only the other call makes the
            // network request.
            if (eArges.IsUiDelegateCallBack) {
                return;
            }
            EventArges event = MoneyServerHelper.PayWeiXinPay(
                    m_goodInfo.m_id);
            // The sender Boolean marks success. On success the event args are a WeiXinPayInfo sent
            // as message 9; on failure they are the error text sent as message 6.
            if (((Boolean) event.getSender())) {
                WeiXinPayInfo data = (WeiXinPayInfo) event.getEventAges();
                Message msg = handler.obtainMessage(9, data);
                handler.sendMessage(msg);

            } else {
                Message msg = handler.obtainMessage(6, event.getEventAges());
                handler.sendMessage(msg);
            }
            // Cleared after the message is posted, so a new WeChat attempt is allowed.
            m_openWeixinPay = false;

        }
    };

    CallBackListener readSceneListListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges eArges) {
            if (eArges.IsUiDelegateCallBack) {
                return;
            }
            EventArges event = MoneyServerHelper.PayAliPay(
                    m_goodInfo.m_id);
            if (((Boolean) event.getSender())) {
                // The sign is stored before message 3 is posted, so it is in place by the time
                // result 10001 is checked.
                m_aliPublicSign = (String) event.getOtherEventAges();
                Message msg = handler.obtainMessage(3, event.getEventAges());
                handler.sendMessage(msg);

            } else {
                Message msg = handler.obtainMessage(6, event.getEventAges());
                handler.sendMessage(msg);
            }
            m_openAliPay = false;

        }
    };

    /**
     * Built without a Looper argument, so messages run on the thread that created the view, which
     * is where the dialogs and toasts are touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: {
                    // An empty order string only closes the dialog; the Alipay flag was already
                    // cleared by the listener.
                    GetProgreeDialogs().cancel();
                    String payInfo = (String) msg.obj;
                    if (StringUtil.StringEmpty(payInfo)) {
                        break;
                    }
                    try {
                        final String payInfoString = payInfo;
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(getActivity());
                                // 调用支付接口，获取支付结果
                                String result = alipay.pay(payInfoString, true);
                                Message msg = new Message();
                                msg.what = 10001;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } catch (Exception e) {
                        GetToast(false).SetShowText(R.string.pay_create_ord_error)
                                .Show();
                    }
                    break;
                }
                case 99001: {
                    closeProgress();
                    AppTool.showErrorMsg(
                            getActivity(),
                            Function.GetResourcesString(R.string.pay_submit_ok));
                    break;
                }
                case 9: {
                    WeiXinPayInfo weiXinPayInfo = (WeiXinPayInfo) msg.obj;
                    // Both branches close the dialog. A false return from weixinPay shows an
                    // error, and true shows a toast asking the user to wait.
                    if (!WeiXinManager.weixinPay(getActivity(), weiXinPayInfo)) {
                        GetProgreeDialogs().cancel();
                        AppTool.showErrorMsg(getActivity(),
                                Function.GetResourcesString(R.string.pay_open_weixin_error));

                    } else {
                        GetProgreeDialogs().cancel();
                        Toast.makeText(getActivity(), R.string.pay_open_weixin_wait,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 6: {
                    closeProgress();
                    AppTool.showErrorMsg(getActivity(), msg.obj.toString());
                    break;
                }
                case 10001: {
                    closeProgress();
                    try {
                        PayResult payResult = new PayResult((String) msg.obj);
                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        String resultInfo = payResult.getResultStatus();
                        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档

                        if (TextUtils.equals(resultInfo, "9000")) {
                            if (ResultChecker.checkSign(payResult.getResult(),
                                    m_aliPublicSign) == 1) {
                                AppTool.showErrorMsg(
                                        getActivity(),
                                        Function.GetResourcesString(R.string.pay_submit_error_order_error));
                                break;
                            } else {
                                updateDialMoneyInfo();
                                AppTool.showErrorMsg(
                                        getActivity(),
                                        Function.GetResourcesString(R.string.pay_submit_ok));
                            }
                        } else if (TextUtils.equals(resultInfo, "8000")) {
                            updateDialMoneyInfo();
                            AppTool.showErrorMsg(
                                    getActivity(),
                                    Function.GetResourcesString(R.string.pay_submit_ok));
                        } else {
                            AppTool.showErrorMsg(getActivity(),
                                    Function.GetResourcesString(R.string.pay_submit_error));
                        }
                    } catch (Exception ex) {
                        AppLogs.PrintException(ex);
                        AppTool.showErrorMsg(
                                getActivity(),
                                Function.GetResourcesString(R.string.pay_submit_error_exp));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Asks the load receiver to refresh, passing "nofince" 519 and "cache" true.
     */
    void updateDialMoneyInfo() {
        Intent intent = new Intent(BRExt.gLoadReceiverAction);
        intent.putExtra("nofince", 519);
        intent.putExtra("cache", true);
        BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
    }

    /**
     * Clears both busy flags and closes the dialog; an exception while cancelling is logged rather
     * than thrown into the handler.
     */
    void closeProgress() {
        try {
            m_openAliPay = false;
            m_openWeixinPay = false;
            GetProgreeDialogs().cancel();
        } catch (Exception ex) {
            AppLogs.PrintException(ex);
        }
    }
}
