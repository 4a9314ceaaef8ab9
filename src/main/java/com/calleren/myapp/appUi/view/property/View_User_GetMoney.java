/*
 * Builds a withdrawal screen inside a UiProperty activity. It has user id and name fields with a
 * clear icon for each, a submit button, two links to read views, and labels for the total and
 * today's amounts. The constructor lays out and wires the widgets, then initData starts a
 * background MoneyServerHelper.getUserTotal request whose results reach the screen through
 * m_handler messages 0, 1 and 2. Submitting checks both fields and runs HttpInterfaceUri.getMoney
 * on a logic thread through a DelegateAgent. updatePostdListener serves both that background step
 * and its UI-thread follow-up, telling them apart by IsUiDelegateCallBack.
 */
package com.calleren.myapp.appUi.view.property;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.StringUtil;
import com.platform.codes.ui.SuperView;
import com.calleren.myapp.R;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appNetwork.server.MoneyServerHelper;
import com.calleren.myapp.appUi.activity.UiProperty;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.widget.dialogs.DialogToast;

/**
 * Relies on SuperView for setContentView, findViewById, getView and getActivity; onCreate and
 * onDestroy are overridden with empty bodies.
 */
public class View_User_GetMoney extends SuperView
{
    /**
     * Host activity, used for tips, progress toasts, reading the window's soft input mode and as
     * the context for starting read views.
     */
    UiProperty m_bindEntityActivity;
    View m_v_main;
    EditText m_et_userId, m_et_userName;
    private TextView m_go_read, m_go_money,m_money_all,m_money_today;
    DialogToast m_infoTipdialog;
    Button m_save;
    /**
     * Clear icons for the user id and name fields; each text watcher shows or hides its icon.
     */
    private ImageView m_iv_clear1, m_iv_clear2;
    //** 键盘管理器 */
    InputMethodManager m_imm;
    /**
     * Order matters: initConView must follow setContentView so that findViewById resolves the
     * layout's widgets. m_imm is set before initData, and the touch listener only reads it on
     * later touches.
     */
    public View_User_GetMoney(UiProperty parentActivity)
    {
        super(parentActivity);
        
        m_bindEntityActivity = parentActivity;
        
        setContentView(R.layout.ui_view_user_withdrawals);
        initConView();
        m_imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        initData();
    }
    
    
    /**
     * Looks up every widget and shows zero amounts until the server answers. It then attaches one
     * shared click listener, two text watchers and a root touch listener.
     */
    private void initConView()
    {
        m_v_main = getView();
        
        m_et_userId = (EditText) findViewById(R.id.ui_withdrawals_input_user);
        m_et_userName = (EditText) findViewById(R.id.ui_withdrawals_input_name);
        m_save = (Button) findViewById(R.id.ui_withdrawals_save);
        m_iv_clear1 = (ImageView) findViewById(R.id.ui_withdrawals_input_user_clear);
        m_iv_clear2 = (ImageView) findViewById(R.id.ui_withdrawals_input_name_clear);
        
        m_go_money = (TextView) findViewById(R.id.ui_withdrawals_go_givemoney);
        m_go_read = (TextView) findViewById(R.id.ui_withdrawals_go_read);
        
        m_money_today = (TextView) findViewById(R.id.ui_withdrawals_today);
        m_money_all = (TextView) findViewById(R.id.ui_withdrawals_all);
        // Placeholder text so both labels read something before initData's request returns; the
        // first argument goes to the total label and the second to today's label.
        setMoneyInfo("0.0元", "0.0元");
        
        m_et_userId.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 显示正常文本
        m_et_userName.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 显示正常文本
        // One listener serves all five clickable widgets; clearListener picks the action by view
        // id.
        m_iv_clear1.setOnClickListener(clearListener);
        m_iv_clear2.setOnClickListener(clearListener);
        m_save.setOnClickListener(clearListener);
        m_go_money.setOnClickListener(clearListener);
        m_go_read.setOnClickListener(clearListener);
        //** 添加文本改变监听 */
        m_et_userId.addTextChangedListener(new TextWatcher()
        {
            
            // Shows the clear icon only while the field holds text. Typing "a" sets m_iv_clear1 to
            // VISIBLE, and the clear icon's setText("") fires this again with empty text, which
            // sets it to GONE. The visibility checks skip redundant setVisibility calls.
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count)
            {
                CharSequence orgString = (null == text) ? "" : text;
                if(String.valueOf(orgString).equals(""))
                {
                    if(View_User_GetMoney.this.m_iv_clear1.getVisibility() == View.VISIBLE)
                    {
                        View_User_GetMoney.this.m_iv_clear1.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if(View.VISIBLE != View_User_GetMoney.this.m_iv_clear1.getVisibility())
                    {
                        View_User_GetMoney.this.m_iv_clear1.setVisibility(View.VISIBLE);
                    }
                }
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        m_et_userName.addTextChangedListener(new TextWatcher()
        {
            
            // Same rule as the user id watcher, applied to the name field and m_iv_clear2.
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count)
            {
                CharSequence orgString = (null == text) ? "" : text;
                if(String.valueOf(orgString).equals(""))
                {
                    if(View_User_GetMoney.this.m_iv_clear2.getVisibility() == View.VISIBLE)
                    {
                        View_User_GetMoney.this.m_iv_clear2.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if(View.VISIBLE != View_User_GetMoney.this.m_iv_clear2.getVisibility())
                    {
                        View_User_GetMoney.this.m_iv_clear2.setVisibility(View.VISIBLE);
                    }
                }
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        // Touches on the root view can hide the keyboard; onTouch returns true for every event, so
        // each touch is consumed here.
        m_v_main.setOnTouchListener(new View.OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // The listener is only set on m_v_main, so v is that root view; the two
                        // input-field cases below do nothing.
                        int viewid = v.getId();
                        switch(viewid)
                        {
                            
                            case R.id.ui_withdrawals_input_name:
                                
                                break;
                            case R.id.ui_withdrawals_input_user:
                                
                                break;
                            default:
                                // 点击输入框以外区域时隐藏键盘
                                if(View_User_GetMoney.this.m_bindEntityActivity.getWindow().getAttributes().softInputMode != 2)
                                {
                                    // Skipped when the window's softInputMode equals 2; otherwise
                                    // the keyboard is hidden using the root view's window token.
                                    m_imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                }
                                
                                break;
                        }
                        break;
                }
                return true;
            }
            
        });
    }
    
    
    /**
     * Hands callers saveClickListener, which opens the VReadData view with
     * ViewIntent.View_ReadView(6).
     */
    public View.OnClickListener getSaveListener()
    {
        return saveClickListener;
    }
    
    private View.OnClickListener saveClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ViewInstance.StartActivity(ViewType.VReadData, m_bindEntityActivity, ViewIntent.View_ReadView(6));
        }
    };
    /**
     * Handles every click on this screen. The two links open VReadData with View_ReadView(8) or
     * (7), the clear icons empty their own field, and the save button checks and submits.
     */
    private View.OnClickListener clearListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.ui_withdrawals_go_givemoney:
                    ViewInstance.StartActivity(ViewType.VReadData, m_bindEntityActivity, ViewIntent.View_ReadView(8));
                    
                    break;
                case R.id.ui_withdrawals_go_read:
                    ViewInstance.StartActivity(ViewType.VReadData, m_bindEntityActivity, ViewIntent.View_ReadView(7));
                    
                    break;
                case R.id.ui_withdrawals_input_name_clear:
                    m_et_userName.setText("");
                    
                    break;
                case R.id.ui_withdrawals_input_user_clear:
                    m_et_userId.setText("");
                    
                    break;
                case R.id.ui_withdrawals_save:
                    String userS = m_et_userId.getText().toString();
                    String nameS =m_et_userName.getText().toString();
                    // The user id is checked first, so with both fields empty only the user id tip
                    // shows, and that field gets focus and the keyboard. Submission stops at the
                    // first empty field.
                    if(StringUtil.StringEmpty(userS)){
                        m_bindEntityActivity.showTips(R.string.money_input_userid);
                        m_et_userId.requestFocus();
                        Function.ShowInputKeyWord(getActivity(), m_et_userId);
                        return ;
                    }
                    if(StringUtil.StringEmpty(nameS)){
                        View_User_GetMoney.this.m_bindEntityActivity.showTips(R.string.money_input_username);
                        View_User_GetMoney.this.m_et_userName.requestFocus();
                        Function.ShowInputKeyWord(getActivity(),View_User_GetMoney.this.m_et_userName);
                        return ;
                    }
                    // The progress toast shown here is ended by showProgressToast(null, true) when
                    // updatePostdListener's UI branch runs.
                    View_User_GetMoney.this.m_bindEntityActivity.showProgressToast_Save(false);
                    DelegateAgent userTotalDelegateAgent = new DelegateAgent();
                    // The id and name become the event's arguments, which the background branch
                    // reads back as Strings through getEventAges and getOtherEventAges.
                    EventArges save_eventarges = new EventArges(View_User_GetMoney.this.updatePostdListener, userS, nameS);
                    userTotalDelegateAgent.SetLogic_EventArges(save_eventarges);
                    // The same listener is given for both the logic thread and the UI callback, so
                    // EventActivated must branch on IsUiDelegateCallBack.
                    userTotalDelegateAgent.SetThreadListener(View_User_GetMoney.this.updatePostdListener, View_User_GetMoney.this.updatePostdListener);
                    userTotalDelegateAgent.executeEvent_Logic_Thread();
                   
                    
                    break;
            }
            
            
        }
    };
    
    private CallBackListener updatePostdListener = new CallBackListener()
    {
        @Override
        public void EventActivated(EventArges e)
        {
            // Status codes passed as the UI event's sender. The UI branch compares them with
            // equals, so boxed Integer values match by value.
            Integer requestFailure = 0;
            Integer requestSuccess = 1;
            if(!e.IsUiDelegateCallBack)// 后台线程请求
            {
                // Runs off the UI thread and has three outcomes. A completed request with a good
                // server status sends success plus the server content, and a bad server status
                // sends failure plus the server content. A request that did not complete sends
                // failure plus ServerCallBackInfo.
                RequestCallBackInfo cacheClass = HttpInterfaceUri.getMoney((String) e.getEventAges(), (String) e.getOtherEventAges());
                if(cacheClass.RequestStatus) // 后台请求成功 没有抛出..
                {
                    if(cacheClass.checkServerCmdStatus()) // 服务器接口返回请求正确
                    {
                        
                        
                        e.getUI_DelegateAgent().SetUI_EventArges(
                                new EventArges(requestSuccess, cacheClass.getServerContent()));
                        e.getUI_DelegateAgent().executeEvent_UI_Thread();
                    }
                    else// 失败
                    {
                        
                        e.getUI_DelegateAgent().SetUI_EventArges(new EventArges(requestFailure, cacheClass.getServerContent()));
                        e.getUI_DelegateAgent().executeEvent_UI_Thread();
                    }
                }
                else
                {
                    e.getUI_DelegateAgent().SetUI_EventArges(new EventArges(requestFailure, cacheClass.ServerCallBackInfo));
                    e.getUI_DelegateAgent().executeEvent_UI_Thread();
                }
            }
            else
            {   // UI线程回调
                
                
                // Runs first on every UI callback, so the progress toast ends even when the sender
                // is null or matches no code.
                View_User_GetMoney.this.m_bindEntityActivity.showProgressToast(null, true);
                if(e.getSender() == null)
                {
                    
                }
                else
                {
                    // Success and failure both show the carried text as a tip; a sender equal to 2
                    // instead calls childCompleteNotify.
                    if(e.getSender().equals(requestFailure))
                    {
                        View_User_GetMoney.this.m_bindEntityActivity.showTips(e.getEventAges().toString());
                    }
                    else if(e.getSender().equals(requestSuccess))
                    {
                        View_User_GetMoney.this.m_bindEntityActivity.showTips(e.getEventAges().toString());
                        
                    }
                    else if(e.getSender().equals(2))
                    {
                      
                        View_User_GetMoney.this.m_bindEntityActivity.childCompleteNotify();
                    }
                    
                }
            }
            
        }
    };
    /**
     * Created without a Looper argument, so handleMessage runs on the looper of the thread that
     * constructs this view; readSceneListListener posts to it from its background thread. Message
     * 0 ends the progress toast, 1 shows msg.obj as a tip, and 2 expects a String array of at
     * least two elements.
     */
    Handler m_handler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            
            switch(msg.what)
            {
                case 0:
                    
                    View_User_GetMoney.this.m_bindEntityActivity.showProgressToast(null, true);
                    break;
                case 1:
                    AppTool.showTip(View_User_GetMoney.this.m_bindEntityActivity, msg.obj.toString());
                    break;
                case 2:
                    // Index 0 goes to the total label and index 1 to today's, following
                    // setMoneyInfo's parameter order.
                    String[] smloney = (String[]) msg.obj;
                    
                    setMoneyInfo(smloney[0], smloney[1]);
                    
                    break;
            }
            
            
            
        }
    };
    
    
    /**
     * Shows a progress toast, then runs readSceneListListener on a logic thread. No UI listener is
     * set, so results come back only through m_handler.
     */
    private void initData()
    {   
        m_bindEntityActivity.showProgressToast(null, false);
        DelegateAgent userTotalDelegateAgent = new DelegateAgent();
        userTotalDelegateAgent.SetListener_Logic_Thread(readSceneListListener);
        userTotalDelegateAgent.executeEvent_Logic_Thread();
    }
    
	CallBackListener readSceneListListener = new CallBackListener()
    {
        public void EventActivated(EventArges e)
        {
            // Only the background call does work; a UI-thread call does nothing.
            if(!e.IsUiDelegateCallBack)
            {
                
                try
                {
                    EventArges resObj = MoneyServerHelper.getUserTotal();
                    // Sent after getUserTotal returns and before its result is examined. If
                    // getUserTotal throws, the catch logs the exception and no message, this one
                    // included, is posted.
                    m_handler.sendEmptyMessage(0);
                    // The sender must be a Boolean, and a null sender throws on unboxing and ends
                    // in the catch. On true the event's arguments go out as message 2, otherwise
                    // as message 1 tip text.
                    if((Boolean) resObj.getSender())
                    {// 请求数据成功
                       
                        m_handler.sendMessage(m_handler.obtainMessage(2, resObj.getEventAges()));
                    }
                    else
                    {
                        m_handler.sendMessage(m_handler.obtainMessage(1, resObj.getEventAges()));
                    }
                }
                catch(Exception e2)
                {
                    AppLogs.PrintException(e2);
                }
                
            }
        }
    };
    
    /**
     * Formats each amount into its resource string, so callers pass display text such as "0.0元".
     */
    void setMoneyInfo(String all,String today){
        m_money_today.setText(Function.GetResourcesString(R.string.money_today, today));
        m_money_all.setText(Function.GetResourcesString(R.string.money_all, all));
    }
    
    
    /**
     * Empty; all setup happens in the constructor.
     */
    @Override
    public void onCreate(Object entityObj)
    {
        
        
    }
    
    
    /**
     * Empty; nothing in this class cancels the background requests or removes pending m_handler
     * messages.
     */
    @Override
    public void onDestroy()
    {
        
    }
    
    
}
