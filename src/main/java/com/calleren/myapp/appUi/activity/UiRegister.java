/*
 * Runs a three-step sign-up screen. Step 1 takes an account name (six characters or a mobile
 * number) and requests a verification code. Step 2 takes that code and a password and registers
 * the account. Step 3 collects nickname, birthday, sex and a cropped avatar, uploads them, stores
 * the user locally and hands it to the login screen. Network calls run on logic threads through
 * DelegateAgent listeners or by posting to myHandler, which updates views on the main thread.
 * m_courryIndex tracks the visible step, getValTimer drives the code-button countdown across
 * threads, and m_regUserInfo, filled by registration, must exist before the step 3 upload.
 */
package com.calleren.myapp.appUi.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.drake.statusbar.StatusBarKt;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.XPopup;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.StringUtil;
import com.platform.codes.network.NetState;
import com.theartofdev.edmodo.cropper.CropImage;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppData;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appNetwork.server.ActionServerHelper;
import com.calleren.myapp.appNetwork.server.UserInfoServerHelper;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.PhoneNumberUtil;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.tools.lib.SystemRegex;
import com.calleren.myapp.widget.dialogs.DialogProgress;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UiRegister extends ApiBaseActivity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: PHOTOHRAPH
     * marks a camera capture and SELECT_PICTURE a gallery pick.
     */
    public static final int PHOTOHRAPH = 1;
    public static final int SELECT_PICTURE = 2;
    /**
     * Content URI the camera writes into; openCamera sets it and onActivityResult reads it back,
     * so it must not change between the two.
     */
    private Uri mCameraPicUri;
    private EditText m_username;
    private EditText m_pass1;
    private EditText m_valCode;
    /**
     * Trimmed copies of the inputs taken when a step button is clicked; the registration listener
     * reads these on its logic thread rather than the views, and the clear buttons reset them to
     * empty.
     */
    private String m_strname;
    private String m_strpass1;
    private String m_strValCode = "";

    private EditText m_nickName;
    private TextView m_selectBird;
    CheckBox m_sex_man;
    CheckBox m_sex_woman;
    private ImageView m_userHeader;

    private LinearLayout m_layout_step1;
    private LinearLayout m_layout_step2;
    private LinearLayout m_layout_step3;

    private LinearLayout m_layout_header;
    private TextView m_setupServerTip;

    private Button m_step1;
    private Button m_step2;
    private Button m_ok;
    private Button m_getVal;
    private Button m_goLogin;
    private EditText mEtRecCode;

    CheckBox m_agree_protocol;
    TextView mTvAgreement;
    TextView mTvTitle;                       //顶部提示信息

    /**
     * Stays null until registration succeeds on the logic thread. The profile upload, the local
     * database insert and the login hand-off all reuse it, and step 3 is reachable only after that
     * success.
     */
    DB_MyUsers.MyUsersInfo m_regUserInfo = null;

    public DialogProgress progress = null;
    /**
     * Countdown state for the code button: 61 means idle, 1 to 60 mean a countdown is running, and
     * the logic-thread loop runs it down to -1 before message 10 resets it to 61.
     */
    int getValTimer = 61;
    /**
     * Read from mEtRecCode when step 1 is submitted and sent later with the registration request.
     */
    private String m_strRecCode;//邀请码

    /**
     * Local path of the cropped avatar. It stays empty until a crop succeeds, and step 3 refuses
     * to submit while it is empty unless the channel id is 201805.
     */
    private String m_cropHeaderPath = "";

    private LinearLayout m_countList = null;
    /**
     * Index of the visible step, 1 to 3. Starting at 0 lets the first setStepUi(1) call take
     * effect, because setStepUi ignores the index it already shows.
     */
    int m_courryIndex = 0;
    private TextView m_country_list_id = null;
    private TextView m_country_list_name = null;
    private ImageView m_delete_username;
    private ImageView m_delete_password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_view_register);
        UiModeManager mUiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // The immersive white status bar is applied only when the system reports night mode as
        // off.
        if (mUiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_NO) {
            StatusBarKt.immersive(this, Color.WHITE, true);
        }
        SetActivityBackBound(null);

        // 初始化控件
        initConView();
        // 设置控件的监听
        setViewListener();
        setStepUi(1);
    }

    private void initConView() {
        m_goLogin = this.findViewById(R.id.view_title_go_button);
        mTvAgreement = findViewById(R.id.reg_read_link);
        m_agree_protocol = findViewById(R.id.reg_agree_protocol);
        // The agreement box starts ticked only when the channel id is not 201805 and the stored
        // privacy flag equals 1; in every other case the user must tick it.
        if (LoginUserSession.getAppChannelId() != 201805 && AppData.getAgreeToPrivacy() == 1) {
            m_agree_protocol.setChecked(true);
        } else {
            m_agree_protocol.setChecked(false);
        }

        mTvTitle = this.findViewById(R.id.view_title_search_text);
        m_username = this.findViewById(R.id.view_user_reg_username);
        m_pass1 = this.findViewById(R.id.view_user_reg_pwd);
        m_valCode = this.findViewById(R.id.ui_view_user_phone_val);
        m_username.requestFocus();

        m_nickName = this.findViewById(R.id.ui_register_input_nickname);
        m_sex_man = this.findViewById(R.id.ui_register_sex_man);
        m_sex_woman = this.findViewById(R.id.ui_register_sex_woman);

        m_userHeader = findViewById(R.id.ui_register_input_header);
        m_step1 = this.findViewById(R.id.ui_register_setp_1_next);
        m_step2 = this.findViewById(R.id.ui_register_setp_2_next);
        m_ok = this.findViewById(R.id.ui_register_setp_3_ok);
        m_getVal = this.findViewById(R.id.user_bind_phone_get);
        mEtRecCode = findViewById(R.id.view_user_reg_reccode);

        m_layout_step1 = findViewById(R.id.ui_register_setp_1);
        m_layout_step2 = findViewById(R.id.ui_register_setp_2);
        m_layout_step3 = findViewById(R.id.ui_register_setp_3);

        m_layout_header = findViewById(R.id.ui_register_input_header_layout);

        m_selectBird = findViewById(R.id.ui_register_input_brid);

        m_setupServerTip = findViewById(R.id.ui_view_register_2_tip);

        m_countList = findViewById(R.id.view_user_reg_select_courny);
        m_country_list_id = findViewById(R.id.view_user_reg_select_courny_id);
        m_country_list_name = findViewById(R.id.view_user_reg_select_courny_name);

        m_delete_username = findViewById(R.id.view_user_reg_username_clear);
        m_delete_username.setVisibility(View.GONE);

        m_delete_password = findViewById(R.id.view_user_reg_pwd_clear);
        m_delete_password.setVisibility(View.GONE);
        // This already shows step 1, so the later setStepUi(1) in onCreate finds the index
        // unchanged and does nothing.
        setStepUi(1);

        // 延迟弹出软键盘
        final Thread thread = new Thread(() -> {
            // Waits half a second on a background thread, then posts message 14 so myHandler
            // toggles the soft keyboard for the focused name field on the main thread.
            SystemClock.sleep(500);
            myHandler.sendEmptyMessage(14);
        });
        thread.start();
    }

    /**
     * Shows one of the three step panels and sets the "n/3" title, with the go-to-login button
     * visible only on step 1. A call with the current index, or with any value other than 1, 2 or
     * 3, changes nothing.
     */
    void setStepUi(int courryIndex)
    {
        if(m_courryIndex != courryIndex)
        {
            if(courryIndex == 1)
            {
                m_courryIndex = 1;
                m_goLogin.setVisibility(View.VISIBLE);
                m_layout_step1.setVisibility(View.VISIBLE);
                m_layout_step2.setVisibility(View.GONE);
                m_layout_step3.setVisibility(View.GONE);
                mTvTitle.setText(Function.GetResourcesString(R.string.reg_title,"1/3"));
            }
            else if(courryIndex == 2)
            {
                m_courryIndex = 2;
                m_goLogin.setVisibility(View.GONE);
                m_layout_step1.setVisibility(View.GONE);
                m_layout_step2.setVisibility(View.VISIBLE);
                m_layout_step3.setVisibility(View.GONE);
                mTvTitle.setText(Function.GetResourcesString(R.string.reg_title,"2/3"));
            }
            else if(courryIndex == 3)
            {
                m_courryIndex = 3;
                m_goLogin.setVisibility(View.GONE);
                m_layout_step1.setVisibility(View.GONE);
                m_layout_step2.setVisibility(View.GONE);
                m_layout_step3.setVisibility(View.VISIBLE);
                mTvTitle.setText(Function.GetResourcesString(R.string.reg_title,"3/3"));
            }
        }
    }


    //注册用户
    CallBackListener UserReadListener = new CallBackListener() {

        @Override
        public void EventActivated(EventArges eventArges) {
            // Logic-thread branch: registers with the cached name, password, verification code and
            // invitation code, then hands an EventArges to the UI branch below through the
            // delegate agent.
            if (!eventArges.IsUiDelegateCallBack) {
                EventArges eventArgesRequst = ActionServerHelper.userRegister(m_strname, m_strpass1, m_strValCode, m_strRecCode);

                if ((Boolean) eventArgesRequst.getSender()) {
                    // Keeps the returned user record for step 3. The UI side only needs a true
                    // sender, so an EventArges with an empty message is passed.
                    m_regUserInfo = (DB_MyUsers.MyUsersInfo) eventArgesRequst.getEventAges();
                    //关闭进度条,并绑定视图
                    eventArges.getUI_DelegateAgent().SetUI_EventArges(new EventArges(true, ""));
                    eventArges.getUI_DelegateAgent().executeEvent_UI_Thread();
                } else {
                    // On failure the request's own EventArges is forwarded; its sender is false
                    // and its payload holds the server text shown in the dialog below.
                    eventArges.getUI_DelegateAgent().SetUI_EventArges(eventArgesRequst);
                    eventArges.getUI_DelegateAgent().executeEvent_UI_Thread();
                }

            } else {
                // UI branch: a false sender shows the error dialog with the server text, or a
                // generic message if that text is empty, and re-enables the step 2 button for a
                // retry. Any other non-null sender closes the dialogs and moves to step 3.
                if (eventArges.getSender() != null) {
                    if (eventArges.getSender().equals(false)) {
                        GetProgreeDialogs().dismiss();
                        m_step2.setEnabled(true);
                        GetDialogs().setCancelable(true);
                        GetDialogs().setButtonProperty(SystemEnum.DialogType.ok);

                        String strMsg = eventArges.getEventAges().toString();
                        if (StringUtil.StringEmpty(strMsg))
                            strMsg = Function.GetResourcesString(R.string.reg_sumbit_error);
                        GetDialogs().setMessage(strMsg);
                        GetDialogs().show();

                        return;
                    }
                    GetProgreeDialogs().dismiss();
                    GetDialogs().cancel();
                    GetDialogs().setCancelable(false);
                    m_step2.setEnabled(true);

                    setStepUi(3);
                }
            }
        }

    };

    //完善用户信息
    CallBackListener UserUpdateListener = new CallBackListener() {

        @Override
        public void EventActivated(EventArges eventArges) {
            if (!eventArges.IsUiDelegateCallBack) {
                // Logic-thread branch: installs the new user's id and token as the temporary login
                // before the upload calls, then copies the step 3 form into m_regUserInfo. It
                // reads m_regUserInfo, which is set only after step 2 succeeded.
                LoginUserSession.setTempLoginInfo(m_regUserInfo.userID, m_regUserInfo.userToken);

                m_regUserInfo.nickName = m_nickName.getText().toString().trim();
                m_regUserInfo.birthday = m_selectBird.getText().toString().trim();
                // Sex is encoded as 1 when the male box is ticked and 2 otherwise; step 3
                // validation guarantees that one of the boxes is ticked.
                m_regUserInfo.sex = (m_sex_man.isChecked()) ? 1 : 2;

                //上传用户资料，成功后再上传头像
                EventArges eventArgesRequst = UserInfoServerHelper.upLoadUserInfo(m_regUserInfo);

                // The avatar goes up only after the profile upload succeeds, and its result alone
                // decides what the UI branch shows. A failed profile upload forwards that failure
                // and skips the avatar. For channel 201805, m_cropHeaderPath may still be empty
                // here.
                if ((Boolean) eventArgesRequst.getSender()) {
                    EventArges eventArgeUser = UserInfoServerHelper.updateUserInfoHeader(m_cropHeaderPath, m_regUserInfo.userID);
                    eventArges.getUI_DelegateAgent().SetUI_EventArges(eventArgeUser);
                    eventArges.getUI_DelegateAgent().executeEvent_UI_Thread();
                } else {
                    eventArges.getUI_DelegateAgent().SetUI_EventArges(eventArgesRequst);
                    eventArges.getUI_DelegateAgent().executeEvent_UI_Thread();
                }

            } else {
                // A false sender shows the error and re-enables the create button. Otherwise the
                // dialogs close and stepSuccess stores the user and leaves the screen.
                if (eventArges.getSender() != null) {
                    if (eventArges.getSender().equals(false)) {
                        GetProgreeDialogs().dismiss();
                        m_ok.setEnabled(true);
                        GetDialogs().setCancelable(true);
                        GetDialogs().setButtonProperty(SystemEnum.DialogType.ok);

                        String strMsg = eventArges.getEventAges().toString();
                        if (StringUtil.StringEmpty(strMsg))
                            strMsg = Function.GetResourcesString(R.string.reg_sumbit_error);
                        GetDialogs().setMessage(strMsg);
                        GetDialogs().show();

                        return;
                    }
                    GetProgreeDialogs().dismiss();
                    GetDialogs().cancel();
                    stepSuccess();
                    m_ok.setEnabled(true);
                }
            }
        }

    };


    /**
     * Saves the registered user through DB_MyUsers, then passes the same record to GoToLogin,
     * which also finishes this activity.
     */
    void stepSuccess()
    {
        //注册成功写入数据库
        DB_MyUsers dbLogin = new DB_MyUsers();
        dbLogin.InsertUser(m_regUserInfo);
        this.GoToLogin(m_regUserInfo);
    }

    void  getPhoneValNumber()
    {
        // The network check comes first, so an offline tap neither consumes the countdown nor
        // shows a progress dialog.
        if(!NetState.CheckNetConnection())
        {
            AppTool.ShowNetMissToSetting(this);
            return;
        }
        // 倒计时进行中时不再重复请求
        if(getValTimer > 0 && getValTimer < 61)
            return;

        // Dropping 61 to 60 marks the countdown as started before the logic thread runs. A second
        // tap while the request is in flight is therefore rejected by the range check above.
        getValTimer--;
        m_getVal.setBackgroundResource(R.drawable.square_no_enabled);

        progress = GetProgreeDialogs();
        // The progress title depends on the step: a first request from step 1 and a resend from
        // step 2 show different titles.
        if(m_courryIndex == 1)
            progress.setTitle(R.string.reg_user_name_check);
        else
            progress.setTitle(R.string.user_manager_bind_phone_val_tip_3);
        progress.setCancelable(true);
        progress.show();

        //请求验证码
        m_getVal.setTag(m_strname);
        // The name reaches the logic thread through the button's tag. Only a logic-thread listener
        // is registered, so every UI change from that request goes through myHandler messages.
        DelegateAgent valDa = new DelegateAgent();
        valDa.SetListener_Logic_Thread(codeCallBackListener);
        valDa.executeEvent_Logic_Thread();
    };

    //定义一个接收请求验证码的监听
    CallBackListener codeCallBackListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges eventArges) {
            if (!eventArges.IsUiDelegateCallBack) {
                // 不是UI线程
                // 业务逻辑处理

                RequestCallBackInfo requestCallBackInfo = HttpInterfaceUri.getUserRegisterValCode(m_getVal.getTag().toString());
                // eventArgesRequst is the success flag. It is true only when the HTTP call went
                // through and the server command status checks out; strResMsg carries the server
                // text or a network-error string.
                boolean eventArgesRequst;
                String strResMsg;
                if(requestCallBackInfo.RequestStatus)
                {
                    eventArgesRequst = requestCallBackInfo.checkServerCmdStatus();
                    strResMsg = requestCallBackInfo.getServerContent();
                }
                else
                {
                    strResMsg = Function.GetResourcesString(R.string.http_network_error);
                    eventArgesRequst = false;
                }

                //返回验证码
                if (!eventArgesRequst)
                {
                    // Message 0 closes the progress dialog and shows strResMsg as an error. On
                    // success, message 12 only closes the progress dialog.
                    myHandler.sendMessage(myHandler.obtainMessage(0,strResMsg));
                }
                else
                {
                    myHandler.sendEmptyMessage(12);
                }
                if(eventArgesRequst)
                {
                    // Success moves the screen to step 2 only while it is still on step 1,
                    // carrying the server text into the step 2 tip. A resend from step 2 only
                    // restarts the countdown.
                    if(m_courryIndex ==1)
                    {
                        //获取用户激活验证码成功！
                        myHandler.sendMessage(myHandler.obtainMessage(3,requestCallBackInfo.getServerContent()));
                    }

                    // Each pass shows the counter and sleeps one second. Starting from 60, the
                    // first check sees 60 and leaves 59 on screen, the last passing check sees 1
                    // and leaves 0, and the failing check at 0 leaves -1, giving about sixty
                    // ticks. A reset to -1 from uiCallBack ends the loop at its next check.
                    while (tickValTimer())
                    {
                        myHandler.sendEmptyMessage(11);
                        SystemClock.sleep(1000);
                    }
                }
                // Sent after both success and failure. Message 10 restores the button text and
                // background and resets the counter to 61, so a new request is accepted again.
                myHandler.sendEmptyMessage(10);
            }
        }
    };


    /**
     * The read and the post-decrement happen as one step under the activity's lock, the same lock
     * uiCallBack holds when it forces the counter to -1. A value of 1 returns true and leaves 0.
     */
    private synchronized boolean tickValTimer() {
        return getValTimer-- > 0;
    }

    /**
     * Created as a field on the main thread, so every message below is handled there. Background
     * threads send codes 0, 3, 10, 11, 12 and 14, and the agreement dialog sends 7 and 8.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 显示错误信息
                case 0:
                // Codes 0 and 1 both close any open progress dialog. Code 1 shows the text as a
                // toast and code 0 as an error message.
                case 1:
                    if (progress != null) {
                        progress.dismiss();
                        progress = null;
                    }
                    if(msg.what ==  1)
                    {
                        GetToast(false).SetShowText(msg.obj.toString()).Show();
                    }
                    else
                    {
                        AppTool.showErrorMsg(UiRegister.this,msg.obj.toString());
                    }
                    break;
                //获取激活页面验证码，成功回显
                case 3:
                    // Shows the text returned with the code request on the step 2 panel, then
                    // switches to that step.
                    m_setupServerTip.setText(msg.obj.toString());
                    setStepUi(2);
                    break;
                // 验证码倒计时
                case 11:
                    // Shows the counter as it is when the message is handled, not when it was
                    // sent.
                    m_getVal.setText(Function.GetResourcesString(R.string.user_manager_bind_phone_val_timer_tip,String.valueOf(getValTimer)));
                    break;
                // 倒计时结束
                case 10:
                    m_getVal.setText(R.string.user_login_button_reg_get_val);
                    m_getVal.setBackgroundResource(R.drawable.ui_button_ok_bg);
                    // 61 returns the counter to idle so getPhoneValNumber accepts a new request.
                    getValTimer = 61;
                    break;
                // 关闭等待框
                case 12:
                    if (progress != null) {
                        progress.dismiss();
                        progress = null;
                    }
                    break;
                // 同意协议
                case 7:
                    // For channel id 201805, the dialog buttons leave the box as it is, so there
                    // only the user's own tap ticks it.
                    if(LoginUserSession.getAppChannelId() != 201805){
                        m_agree_protocol.setChecked(true);
                    }
                    break;
                // 不同意协议
                case 8:
                    if(LoginUserSession.getAppChannelId() != 201805)
                        m_agree_protocol.setChecked(false);
                    break;
                // 弹出软键盘
                case 14:
                    // toggleSoftInput flips the keyboard's current state, so the keyboard appears
                    // only if it is hidden when this message runs.
                    if (m_username.isFocusable()) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        // 设置软键盘的状态相反，传入源状态
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Routes every button to the one shared click listener. The watchers keep each clear icon
     * visible only while its field has focus and non-blank text.
     */
    private void setViewListener() {
        m_goLogin.setOnClickListener(m_viewClickListener);
        m_delete_username.setOnClickListener(m_viewClickListener);
        m_delete_password.setOnClickListener(m_viewClickListener);
        m_getVal.setOnClickListener(m_viewClickListener);
        m_ok.setOnClickListener(m_viewClickListener);
        m_step1.setOnClickListener(m_viewClickListener);
        m_step2.setOnClickListener(m_viewClickListener);
        m_layout_header.setOnClickListener(m_viewClickListener);
        m_selectBird.setOnClickListener(m_viewClickListener);
        this.findViewById(R.id.view_title_back_button).setOnClickListener(m_viewClickListener);
        mTvAgreement.setOnClickListener(m_viewClickListener);
        m_countList.setOnClickListener(m_viewClickListener);
        m_delete_username.setOnClickListener(m_viewClickListener);
        m_delete_password.setOnClickListener(m_viewClickListener);

        m_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visibility is based on trimmed text, so a field holding only spaces keeps the
                // clear icon hidden.
                if (!m_username.getText().toString().trim().isEmpty()) {
                    m_delete_username.setVisibility(View.VISIBLE);
                } else {
                    m_delete_username.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        m_username.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                if (!m_username.getText().toString().trim().isEmpty()) {
                    m_delete_username.setVisibility(View.VISIBLE);
                } else {
                    m_delete_username.setVisibility(View.GONE);
                }
            }else{
                m_delete_username.setVisibility(View.GONE);
            }
        });


        m_pass1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!m_pass1.getText().toString().trim().isEmpty()) {
                    m_delete_password.setVisibility(View.VISIBLE);
                } else {
                    m_delete_password.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        m_pass1.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                if (!m_pass1.getText().toString().trim().isEmpty()) {
                    m_delete_password.setVisibility(View.VISIBLE);
                } else {
                    m_delete_password.setVisibility(View.GONE);
                }
            }else{
                m_delete_password.setVisibility(View.GONE);
            }
        });


        // Makes the two sex boxes act as a pair: ticking one unticks the other and shows a tip.
        // The unticking call fires the other listener with false, which does nothing, so the two
        // listeners never loop.
        m_sex_woman.setOnCheckedChangeListener((compoundButton, checked) -> {
            if(checked){
                m_sex_man.setChecked(false);
                AppTool.showTip(this, R.string.reg_check_sex_tip);
            }
        });

        m_sex_man.setOnCheckedChangeListener((compoundButton, checked) -> {
            if(checked){
                m_sex_woman.setChecked(false);
                AppTool.showTip(this, R.string.reg_check_sex_tip);
            }
        });
    }

    /**
     * One listener serves all clickable views and dispatches by view id. The step buttons validate
     * their inputs in a fixed order and stop at the first failure with a toast.
     */
    View.OnClickListener m_viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View clickedView) {
            switch (clickedView.getId()) {
                case R.id.view_title_back_button://返回上一页面
                {
                    uiCallBack();
                    break;
                }
                case R.id.view_title_go_button://返回登录页面
                {
                    finish();
                    break;
                }
                case R.id.view_user_reg_username_clear:
                {
                    // Clears both the field and its cached string, then hides the icon; the text
                    // watcher would hide it as well.
                    m_strname="";
                    m_username.setText(m_strname);
                    m_delete_username.setVisibility(View.GONE);
                    break;
                }
                case R.id.view_user_reg_pwd_clear:
                {
                    m_strpass1="";
                    m_pass1.setText(m_strpass1);
                    m_delete_password.setVisibility(View.GONE);
                    break;
                }
                //点击下一步，获取激活验证码，准备跳转步骤2
                case R.id.ui_register_setp_1_next:
                {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard from whichever view holds focus. With nothing focused
                    // there is no window token, and this is skipped.
                    View v = UiRegister.this.getCurrentFocus();
                    if (v != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    m_strname=m_username.getText().toString().trim();
                    // Accepts either exactly six characters or a number that PhoneNumberUtil takes
                    // as a mobile number. "abc123" passes by length alone, while "abc12" fails
                    // both tests and refocuses the field.
                    if (m_strname.length() != 6 && !PhoneNumberUtil.isMobilePhoneNumber(m_strname))
                    {
                        GetToast(false).SetShowText(R.string.user_manager_bind_phone_val_tip_0).Show();
                        m_username.requestFocus();
                        Function.ShowInputKeyWord(UiRegister.this,m_username);
                        return;
                    }
                    // Only channel 201805 requires the agreement box before the code request.
                    if(LoginUserSession.getAppChannelId() == 201805 && !m_agree_protocol.isChecked()){
                        GetToast(false).SetShowText(R.string.reg_check_protocol).Show();
                        return;
                    }
                    // The invitation code is captured now and sent later with the registration
                    // request.
                    m_strRecCode = mEtRecCode.getText().toString().trim();
                    getPhoneValNumber();
                    break;
                }
                //跳转步骤3, 完善基本信息, 输入生日昵称等信息
                case R.id.ui_register_setp_2_next://点击下一步，判断激活
                {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View v = UiRegister.this.getCurrentFocus();
                    if (v != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Step 2 checks run in order: non-empty code, trimmed password length from 6
                    // to 12, the SystemRegex password check, then the network. A 13-character
                    // password, for example, fails the second length check and never reaches the
                    // pattern test.
                    m_strValCode=m_valCode.getText().toString().trim();
                    if(StringUtil.StringEmpty(m_strValCode))
                    {
                        GetToast(false).SetShowText(R.string.user_manager_bind_phone_val_tip_1).Show();
                        m_valCode.requestFocus();
                        Function.ShowInputKeyWord(UiRegister.this,m_valCode);
                        return;
                    }

                    m_strpass1=m_pass1.getText().toString().trim();
                    if(m_strpass1.length()<6)
                    {
                        GetToast(false).SetShowText(Function.GetResourcesString(R.string.pwd_input_min_count,"")).Show();
                        m_pass1.requestFocus();
                        Function.ShowInputKeyWord(UiRegister.this,m_pass1);
                        return;
                    }

                    if(m_strpass1.length()>12)
                    {
                        GetToast(false).SetShowText(Function.GetResourcesString(R.string.pwd_input_max,"")).Show();
                        m_pass1.requestFocus();
                        Function.ShowInputKeyWord(UiRegister.this,m_pass1);
                        return;
                    }

                    if(!SystemRegex.checkPasswodVer(m_strpass1)){
                        GetToast(false).SetShowText(Function.GetResourcesString(R.string.userpassword_var_pwd_error)).Show(2);
                        m_pass1.requestFocus();
                        Function.ShowInputKeyWord(UiRegister.this,m_pass1);
                        return;
                    }

                    if(!NetState.CheckNetConnection())
                    {
                        AppTool.ShowNetMissToSetting(UiRegister.this);
                        return;
                    }

                    //请求网络注册
                    m_step2.setEnabled(false);
                    // The step 2 button stays disabled until the UI branch of UserReadListener
                    // re-enables it, which blocks duplicate submissions; the non-cancelable
                    // progress dialog covers the same span.
                    GetDialogs().setMessage(R.string.reg_user_phone_check);
                    GetProgreeDialogs().setCancelable( false );
                    GetProgreeDialogs().setTitle( R.string.reg_user_phone_check );
                    GetProgreeDialogs().show();

                    //请求服务器注册
                    DelegateAgent da = new DelegateAgent();
                    // The same listener is passed for both threads; its IsUiDelegateCallBack flag
                    // separates the network call from the UI callback.
                    da.SetThreadListener( UserReadListener,UserReadListener );
                    da.executeEvent_Logic_Thread();
                    break;
                }
                //点击获取验证码
                case R.id.user_bind_phone_get:
                    getPhoneValNumber();
                    break;
                //点击选择头像
                case R.id.ui_register_input_header_layout:
                    chooseUserPicture();
                    break;
                //点击选择生日
                case R.id.ui_register_input_brid:
                {
                    showTimeChoose();
                    break;
                }
                //点击创建，校验资料并提交
                case R.id.ui_register_setp_3_ok:
                {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View v = UiRegister.this.getCurrentFocus();
                    if (v != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Step 3 checks run in order: nickname, birthday, sex, then avatar (waived for
                    // channel 201805), then the network.
                    if(StringUtil.StringEmpty(m_nickName.getText().toString().trim()))
                    {
                        GetToast(false).SetShowText(R.string.reg_check_nickname).Show();
                        m_valCode.requestFocus();
                        Function.ShowInputKeyWord(UiRegister.this,m_nickName);
                        return;
                    }
                    if(StringUtil.StringEmpty(m_selectBird.getText().toString().trim()))
                    {
                        GetToast(false).SetShowText(R.string.reg_check_bird).Show();
                        m_valCode.requestFocus();
                        return;
                    }

                    if(!m_sex_woman.isChecked() && !m_sex_man.isChecked())
                    {
                        GetToast(false).SetShowText(R.string.reg_check_sex).Show();
                        m_valCode.requestFocus();
                        return;
                    }
                    if(StringUtil.StringEmpty(m_cropHeaderPath) && LoginUserSession.getAppChannelId() != 201805)
                    {
                        GetToast(false).SetShowText(R.string.user_update_header).Show();
                        return;
                    }


                    if(!NetState.CheckNetConnection())
                    {
                        AppTool.ShowNetMissToSetting(UiRegister.this);
                        return;
                    }

                    //提交用户资料
                    m_ok.setEnabled(false);
                    // The create button stays disabled until the UI branch of UserUpdateListener
                    // re-enables it.
                    GetDialogs().setMessage(R.string.reg_sumbit_load);
                    GetProgreeDialogs().setCancelable( false );
                    GetProgreeDialogs().setTitle( R.string.reg_sumbit_load );
                    GetProgreeDialogs().show();

                    DelegateAgent da = new DelegateAgent();
                    da.SetThreadListener( UserUpdateListener,UserUpdateListener );
                    da.executeEvent_Logic_Thread();

                    break;
                }
                case R.id.reg_read_link:
                {
                    // Shows the service terms in a WebView inside a dialog. Its buttons post
                    // messages 7 and 8, so the agreement box changes through myHandler.
                    AlertDialog.Builder builder = new AlertDialog.Builder(UiRegister.this,R.style.alert_dialog);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View content = inflater.inflate(R.layout.widget_dialog_privacy, null);
                    TextView title = content.findViewById(R.id.textView11);
                    title.setText(R.string.reg_read_server_info);

                    WebView view = content.findViewById(R.id.web_privacy);
                    view.setWebViewClient(new WebViewClient());
                    view.loadUrl(HttpInterfaceUri.UserServerInfo());
                    builder.setView(content);
                    builder.setPositiveButton(R.string.privacy_agree, (dialog, which) -> {
                        myHandler.sendEmptyMessage(7);
                    });
                    builder.setNegativeButton(R.string.privacy_notagree, (dialog, which) -> {
                        myHandler.sendEmptyMessage(8);
                    });
                    builder.show();
                    break;
                }
            }

        }
    };

    /**
     * 跳转登录
     * @param info
     */
    private void GoToLogin(DB_MyUsers.MyUsersInfo info) {
        // Sends code 10 with the new user record to the login screen's handler only when
        // UiLogin.g_userLoginIns is set; this activity finishes in both cases.
        if (UiLogin.g_userLoginIns != null) {
            UiLogin.g_userLoginIns.LoginHandler.sendMessage(UiLogin.g_userLoginIns.LoginHandler.obtainMessage(10,info));//注册成功直接登录
        }
        finish();
    }

    /**
     * 选择时间
     */
    public void showTimeChoose() {
        // Formats the picked date as four-digit year, two-digit month and two-digit day joined by
        // hyphens, so month 3 day 5 ends in "-03-05". This text is later sent as the birthday.
        TimePickerView pvTime = new TimePickerBuilder(this, (date, v) -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String date1 = format.format(date);
            m_selectBird.setText(date1);
        }).build();
        pvTime.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through uiCallBack and is consumed, so steps 2 and 3 step back instead
        // of closing the screen.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                uiCallBack();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    // 打开相机或者相册选择头像
    private void chooseUserPicture() {
        // Offers camera (position 0) or gallery (position 1). Without the needed permission, a tip
        // is shown and the system request follows 2500 ms later. A denial opens the app's
        // permission settings page instead of asking again.
        new XPopup.Builder(this)
                .asCenterList("请选择", new String[]{getResources().getString(R.string.public_user_head_set_paizhao), getResources().getString(R.string.public_user_head_set_local)},
                (position, text) -> {
                    switch (position) {
                        //相机
                        case 0:
                            if (!XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
                                AppTool.showTip(this, getResources().getString(R.string.right_request_camera));
                                Handler handler2 = new Handler();
                                handler2.postDelayed(() -> XXPermissions.with(this)
                                        .permission(Manifest.permission.CAMERA)
                                        .request(new OnPermissionCallback() {
                                            @Override
                                            public void onGranted(List<String> permissions, boolean all) {
                                                openCamera();
                                            }

                                            @Override
                                            public void onDenied(List<String> permissions, boolean never) {
                                                XXPermissions.startPermissionActivity(UiRegister.this, Manifest.permission.CAMERA);
                                            }
                                        }), 2500);

                            } else {
                                openCamera();
                            }

                            break;
                        //图库
                        case 1:
                            if (!XXPermissions.isGranted(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                                AppTool.showTip(this, getResources().getString(R.string.right_request_storage));
                                Handler handler4 = new Handler();
                                handler4.postDelayed(() -> XXPermissions.with(this)
                                        .permission(Manifest.permission.READ_MEDIA_IMAGES)
                                        .request(new OnPermissionCallback() {
                                            @Override
                                            public void onGranted(List<String> permissions, boolean all) {
                                                // Gallery pick through a chooser; the result comes
                                                // back under SELECT_PICTURE and is sent on to the
                                                // cropper.
                                                Intent intent = new Intent(Intent.ACTION_PICK);
                                                intent.setType("image/*");
                                                startActivityForResult(
                                                        Intent.createChooser(
                                                                intent,
                                                                getResources().getString(R.string.public_user_head_set_photo)
                                                        ), SELECT_PICTURE);
                                            }

                                            @Override
                                            public void onDenied(List<String> permissions, boolean never) {
                                                XXPermissions.startPermissionActivity(UiRegister.this, Manifest.permission.READ_MEDIA_IMAGES);
                                            }
                                        }), 2500);

                            } else {
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                startActivityForResult(
                                        Intent.createChooser(
                                                intent,
                                                getResources().getString(R.string.public_user_head_set_photo)
                                        ), SELECT_PICTURE);
                            }

                            break;
                    }
                }).show();

    }


    /**
     * 系统相机拍照
     */
    private void openCamera() {
        // The camera writes the full image into the file from saveFileName, exposed through
        // FileProvider with write permission granted. If no file was made, no capture starts.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File path = saveFileName();
        if (path != null) {
            mCameraPicUri = FileProvider.getUriForFile(this, "com.calleren.stg.rouge.activity.fileprovider", path);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPicUri);
            startActivityForResult(intent, PHOTOHRAPH);
        }
    }



    /**
     * 裁剪图片的目标地址
     *
     */
    private Uri getDestinationUri() {
        // Builds a file URI in the app's external pictures folder, named from a fixed prefix and
        // the current time in milliseconds.
        String fileName = String.format("calleren_%s.jpg",
                System.currentTimeMillis());
        return Uri.fromFile(new File(getExternalFilesDir(Environment
                .DIRECTORY_PICTURES), fileName));


    }
    /**
     * 创建图片地址
     *
     */
    private File saveFileName() {
        // Names the file by the current time to the second, so a capture at 09:05:07 gets a name
        // ending in 090507.jpg, and two captures in the same second share a name. A failure to
        // create the file is ignored and the File object is still returned.
        File file = null;
        File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String realName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()))+".jpg";
        try {
            file = new File(path + "/" + realName);
            file.createNewFile();//创建
        } catch (Exception e) {
        }
        return file;
    }

    /**
     * 退出提示
     */
    private void uiCallBack() {

        //完善信息页面，返回时提示
        if(this.m_courryIndex == 3)
        {
            // On step 3, asks for confirmation first; OK returns to step 2 while m_regUserInfo
            // keeps the already registered account.
            GetDialogs().cancel();
            GetDialogs().setCancelable( true );

            GetDialogs().setMessage(R.string.reg_callback_tip);
            GetDialogs().setButtonProperty(SystemEnum.DialogType.ok_cancel, (pick, dialogs, extra1, extra2) -> {
                if(pick == SystemEnum.DialogPick.ok)
                {
                    setStepUi(2);
                }
            });
            GetDialogs().show();
        }
        else if (this.m_courryIndex == 2)
        {
            // A counter below 61 means a countdown loop may be running. Setting -1 under the
            // activity lock makes tickValTimer fail at its next check, and message 10 then resets
            // the counter to 61.
            synchronized (this) {
                if (getValTimer < 61)
                    getValTimer = -1;
            }
            setStepUi(1);
        }
        else{
            // On step 1 the back action closes the screen.
            finish();
        }
    }
    // 取到图片后裁剪并设置到头像上
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 因为也可能是取消的拍照，所以要确定是那种状况
        if (resultCode ==0) {
            // A result code of 0 (cancelled) ends handling for every request code, including a
            // cancelled crop.
            return;
        }

        // Both camera and gallery results feed CropImage, whose own result returns to this method
        // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (requestCode == PHOTOHRAPH) {
            // 开始现在截取
            CropImage.activity(mCameraPicUri).start(this);
        }
        else if (requestCode == SELECT_PICTURE) {
            if (data != null) {
                CropImage.activity(data.getData()).start(this);
            }
        }
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // This path is what step 3 uploads as the avatar. Glide shows it as a 120x120
                // preview with rounded corners.
                m_cropHeaderPath = resultUri.getPath();

                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(AppSetting.userHeaderImgRoundSize)).override(120, 120);
                Glide.with(this)
                        .load(resultUri.getPath())
                        .apply(options)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .into(m_userHeader);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error is shown as a toast only when the library supplies an exception.
                Exception error = result.getError();
                if(error!=null)
                    Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }else {
            // Results with any other request code go to the base activity.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
