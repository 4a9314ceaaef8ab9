/*
 * Launch activity that works out the stored login state, then either forwards at once or shows a
 * splash with an optional channel logo before forwarding. onCreate computes the state only while
 * AppSetting.g_runCheckUserState is -1 and caches it there. State 1 skips the layout and forwards
 * immediately. Otherwise the first onResume runs openSplash, which posts a delayed call to
 * goBackToOnlineList. That method opens AppPreview or MainTabUI with the state, and closeUi
 * finishes this activity two seconds later.
 */
package com.calleren.myapp.appUi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drake.statusbar.StatusBarKt;
import com.platform.codes.libs.DateTimerUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppData;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appUi.activity.util.AppPreview;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.platform.push.VoipPushManager;
import com.calleren.myapp.tools.PadAdatperContoller;
import com.calleren.myapp.tools.TextTagContextListener;
import com.calleren.myapp.tools.TheFirstManager;
import com.calleren.myapp.tools.lib.AppLogs;

public class MainTab extends Activity {
    ImageView m_iv_linkIco;
    ImageView m_iv_linkIcoLong;
    LinearLayout m_main;
    long m_appMarketWait = 0;
    boolean addShort = false;
    boolean goToCheck = false;

    Handler handler = new Handler();
    Runnable splashRunnable;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogs.PrintLog("yuliaovip_start", DateTimerUtil.GetFormatDateTime());
        super.onCreate(savedInstanceState);
        // -1 marks the state as not yet computed; once set, later creations reuse the cached value
        // and skip the session and database lookup.
        if (AppSetting.g_runCheckUserState == -1){
            AppSetting.g_runCheckUserState = checkUserState();
            userCheckState = AppSetting.g_runCheckUserState;
        } else {
            userCheckState = AppSetting.g_runCheckUserState;
        }
        // Only state 0 (no stored account) sets addShort, which openSplash later uses to write the
        // "shortcut" flag.
        if (userCheckState == 0){
            addShort = true;
        }
        // A logged-in state forwards without ever setting a layout; closeUi still finishes this
        // activity after its delay.
        if (userCheckState == 1) {
            goBackToOnlineList();
            return;
        }

        setContentView(R.layout.ui_main_ui);
        StatusBarKt.immersive(this, 0, false);

        // The splash is started from onResume, and this flag makes it run only on the first resume
        // after creation.
        goToCheck = true;
    }

    @Override
    protected void onResume() {
        if (goToCheck){
            goToCheck = false;
             openSplash();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (splashRunnable != null) handler.removeCallbacks(splashRunnable);
        super.onDestroy();
    }

    int userCheckState = 0;
    /**
     * Returns 1 for an active session or a stored user whose userExtStatus is false, 2 for a
     * stored user whose userExtStatus is true, and 0 when getUserInfo returns null.
     */
    public static int checkUserState(){
        /*
        0  未登录, 显示初始化界面.
        1  已登录
        2  掉线状态，显示初始化界面

         */
        if (LoginUserSession.CheckUserLogin()){
            //已登录账号
            return 1;
        } else {
            //未登录账号
            DB_MyUsers db = new DB_MyUsers();
            DB_MyUsers.MyUsersInfo userinfo = db.getUserInfo(null, false);
            if (userinfo != null){
                if (userinfo.userExtStatus){
                    //用户状态为掉落状态
                    return 2;
                } else {
                    //正常退出后的状态
                    return 1;
                }
            } else {
                //无账号状态
                return 0;
            }
        }
    }

    void openSplash(){
        findViewById(R.id.view_user_login_load).setVisibility(View.VISIBLE);

        // Runs before the wait is chosen because it may set m_appMarketWait from TheFirstManager's
        // timer, which the check below then keeps if positive.
        SetLinkIcoViewVisibility(View.VISIBLE);

        // Defaults are 2500 ms when showPreview is true, else 2000 ms; for example, a first-launch
        // logo with a 3000 ms timer skips this block and waits 3000 ms.
        if (m_appMarketWait <= 0){
            if (PadAdatperContoller.showPreview()) {
                m_appMarketWait = 2500;
            } else {
                m_appMarketWait = 2000;
            }
        }
        // Kept in a field so onDestroy can remove it if the activity ends before the delay passes.
        splashRunnable = new Runnable() {
            @Override
            public void run() {
                goBackToOnlineList();
            }
        };
        handler.postDelayed(splashRunnable, m_appMarketWait);

        // The flag is written only once; later launches read true and skip the write.
        if (addShort && !AppData.getBooleanData("shortcut", false)){
            AppData.setBooleanData("shortcut", true);
        }
    }

    void SetLinkIcoViewVisibility(int isShow){
        // Both logo views are looked up on the first call and reused afterwards.
        if (m_iv_linkIco == null) m_iv_linkIco = (ImageView)findViewById(R.id.view_user_login_channel_ico);
        if (m_iv_linkIcoLong == null) m_iv_linkIcoLong = (ImageView)findViewById(R.id.view_user_login_channel_ico_long);

        if (TheFirstManager.checkTheFirst()) {
            int logoId = TheFirstManager.getFirshLogoResId();
            // A positive logo id shows the logo in either the bottom view or the regular one and
            // overrides the wait; in every other case both views are hidden, whatever isShow asks
            // for.
            if (logoId > 0) {
                m_appMarketWait = TheFirstManager.getWaitTimer();
                if (TheFirstManager.checkFirshLogoOnButtom()) {
                    m_iv_linkIcoLong.setImageResource(logoId);
                    m_iv_linkIcoLong.setVisibility(isShow);
                } else {
                    m_iv_linkIco.setImageResource(logoId);
                    m_iv_linkIco.setVisibility(isShow);
                }
                return;
            }
        }
        m_iv_linkIco.setVisibility(View.GONE);
        m_iv_linkIcoLong.setVisibility(View.GONE);
    }

    void goBackToOnlineList(){
        // The preview screen is used only when showPreview and CheckShowIntroduce both return
        // true.
        if (PadAdatperContoller.showPreview() && AppData.CheckShowIntroduce()) {
            goToPreview(this, userCheckState);
            closeUi();
            return;
        }
        // If forwarding with the launch intent throws, it retries with a null intent so openMainUi
        // builds a fresh one.
        try {
            openMainUi(this, getIntent(), userCheckState);
        } catch (Exception e) {
            openMainUi(this, null, userCheckState);
        }
        closeUi();
    }

    public static void goToPreview(Activity ac, int userState) {
        Intent intent = new Intent();
        intent.setClass(ac, AppPreview.class);
        // Maps the state to the appGoTo extra: 1 to "main", 0 to "main_reg", 2 to "main_log"; any
        // other value adds no extra.
        if (userState == 1){
            intent.putExtra("appGoTo", "main");
        } else if (userState == 0){
            intent.putExtra("appGoTo", "main_reg");
        } else if (userState == 2){
            intent.putExtra("appGoTo", "main_log");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ac.startActivity(intent);
    }

    public static void openMainUi(Activity ac, Intent intent, int userState){
        try {
            // While a push tag other than NONE is recorded, the incoming intent is replaced by an
            // empty one, so its extras are not passed on.
            if (!VoipPushManager.m_pushTagLastTag.equals(TextTagContextListener.ServerTag.NONE)) {
                intent = new Intent();
            } else {
                if (intent == null) intent = new Intent();
            }

            // Passing -1 leaves out the preview_goto extra.
            if (userState != -1) intent.putExtra("preview_goto", userState);
            intent.setClass(ac,MainTabUI.class);
            ac.startActivity(intent);
        } catch (Exception e) {
            intent = new Intent();
            if (userState != -1) intent.putExtra("preview_goto", userState);
            intent.setClass(ac,MainTabUI.class);
            ac.startActivity(intent);
        }
    }

    void closeUi(){
        // Finishing waits 2000 ms and initializes the view config first; exceptions are swallowed
        // so this delayed task cannot crash the app.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ViewConfig.initViewConfig(MainTab.this);
                    finish();
                } catch (Exception e) {
                }
            }
        },2000);
    }


}
