/*
 * Runs as an Android background service that ties the call and messaging SDK (YLYService) to the
 * rest of the app. onCreate creates and publishes the SDK instance, may promote the service to the
 * foreground, and registers a receiver for authenticated server broadcasts. onStartCommand then
 * attaches this service as the SDK listener. A 508 broadcast starts a background login from the
 * stored user record, and the login callback either saves the user or releases the login guard.
 * SDK callbacks for incoming calls, call-state changes, kick-off and server events become app
 * broadcasts, activity launches and database writes, while the static ServerModel lets other code
 * poll the service's lifecycle stage.
 */
package com.calleren.myapp.platform;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.platform.codes.PlatformManager;
import com.platform.codes.events.SimpleCallBack;
import com.platform.codes.libs.DateTimerUtil;
import com.platform.codes.network.FileDownloader;
import com.platform.codes.network.NetState;
import com.allebex.ulss.api.YLYService;
import com.allebex.ulss.api.listener.ULSServiceListener;
import com.allebex.ulss.api.sub.ULSCallState;
import com.allebex.ulss.core.CallDir;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.AppUserData;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appBase.ScreenManager;
import com.calleren.myapp.appDb.DB_BlackList;
import com.calleren.myapp.appDb.DB_CallDetailRecord;
import com.calleren.myapp.appDb.DB_FollowedList;
import com.calleren.myapp.appDb.DB_InvitationRecord;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appDb.DB_RemoteDataBackup;
import com.calleren.myapp.appNetwork.UserLoginUtil;
import com.calleren.myapp.appUi.activity.UiCallMain;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.call.CallSwitchManager;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.MyRingAudio;
import com.calleren.myapp.tools.NotificationHelper;
import com.calleren.myapp.tools.PackageUtil;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.tools.lib.DB_Base;
import com.calleren.myapp.tools.lib.OperateJson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ULSServiceListener so that the SDK instance created in onCreate can call back into
 * this object once onStartCommand has added it as a listener.
 */
public class CallerenService extends Service implements ULSServiceListener {
    public CallerenService() {
    }

    /**
     * Lifecycle marker read by waitingServerRunCheck: it is the int default 0 until onCreate sets
     * 1, onStart sets 2 and DestroyInfo sets 3; the poller treats 1 or 2 as running.
     */
    public static int ServerModel;//服务状态 1已创建 2已启动 3已销毁

    /**
     * Holds a Boolean and acts as a once-only flag: onStartCommand flips it to true when it adds
     * the SDK listener, and DestroyInfo puts it back to false after removing the listener so that
     * a later start can add it again.
     */
    Object setListener = false;
    /**
     * Created and registered in onCreate and unregistered in DestroyInfo; the null check there
     * covers cleanup that runs before onCreate has assigned it.
     */
    SR appServerReceive = null; //接收服务器请求广播
    DB_MyUsers dbUser;
    /**
     * Stored user record loaded by the ServerLogin thread; it stays null when no stored user
     * exists, and in that case no login is attempted.
     */
    DB_MyUsers.MyUsersInfo DBUserInfo = null;//数据库登录信息

    /**
     * SDK instance made once per service object in onCreate and published through
     * Companion.setInstance, so the callbacks below and other code reach it through
     * Companion.getInstance().
     */
    YLYService ulss = null;


    /**
     * The order matters here: the SDK instance must exist before onStartCommand adds this service
     * as its listener, and ServerModel is only set to 1 after the receiver is registered, so
     * pollers never see "created" before broadcasts can arrive.
     */
    @Override
    public void onCreate() {
        if (ulss == null) {
            ulss = new YLYService(AppSetting.ThisApplication, true);
            YLYService.Companion.setInstance(ulss);
        }
        // The notification and foreground promotion happen only while the app is in the
        // foreground; otherwise no channel is created and the service stays a plain started
        // service without a notification.
        if (PackageUtil.isAppInForeground(AppSetting.ThisApplication.getApplicationContext())) {
            String CHANNEL_ONE_ID = "com.yuliaovip.service";
            String CHANNEL_ONE_NAME = "语聊";
            // A high-importance channel is created under a fixed id; the Notification.Builder
            // below must use the same id or the notification has no channel.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            //用于在系统设置中显示
            final NotificationManager notificationHelper = NotificationHelper.getInstance();
            notificationHelper.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(this, CHANNEL_ONE_ID)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.icon)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .build();
            //在Android 14及以上,需要使用多参数更新startForeground
            if (Build.VERSION.SDK_INT >= 34) {
                // The notification id 100 identifies the ongoing notification; on API 34 and
                // later, the foreground service type passed here must also be declared for this
                // service in the manifest, or startForeground throws.
                this.startForeground(100, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING);
            } else {
                this.startForeground(100, notification);
            }
        }
        super.onCreate();

        appServerReceive = new SR();
        IntentFilter intentFilter_server = new IntentFilter();
        intentFilter_server.addAction(BRExt.gServerAction);
        //在Android 13及以上注册接收指定intent-action的广播时，需要明确指定receive exported信息
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver;
            // broadcasts sent from inside this app still reach it.
            registerReceiver(appServerReceive, intentFilter_server, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(appServerReceive, intentFilter_server);
        }
        ServerModel = 1;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The platform's default onStartCommand calls onStart, so this runs from the super call in
        // onStartCommand, after the listener has already been added.
        ServerModel = 2;
        super.onStart(intent, startId);
        // Set on every start; the login callback sets the same value on its failure paths.
        GloadReceiver.IsBootRunAppModel = 3;
    }

    /**
     * Binding is not supported; returning null gives bind requests no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each start request comes through here, but the flag means the SDK listener is added only
     * once until DestroyInfo resets the flag.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (setListener) {
            if (!(Boolean) setListener) {
                setListener = true;
                ulss.addULSServiceListener(this);
            }
        }
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until something starts it again explicitly.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Both onDestroy and stopService run the same cleanup; when it runs twice,
        // unregisterReceiver throws for a receiver that is no longer registered, and the empty
        // catch in DestroyInfo absorbs it.
        DestroyInfo();
        super.onDestroy();
    }

    /**
     * Any stopService call made on this service's own context runs the cleanup before the stop
     * request is passed on.
     */
    @Override
    public boolean stopService(Intent name) {
        DestroyInfo();
        return super.stopService(name);
    }

    /**
     * The steps run in order: remove the SDK listener, clear the flag, mark ServerModel as 3, then
     * unregister the receiver; if an earlier step throws, the later ones are skipped and the
     * exception is swallowed.
     */
    private void DestroyInfo() {
        try {
            ulss.removeULSServiceListener(this);
            setListener = false;

            ServerModel = 3;
            if (appServerReceive != null) unregisterReceiver(appServerReceive);
        } catch (Exception e) {
        }
    }

    /**
     * 等待当前服务器运行状态
     *
     * @param seconds 最大等待时间
     * @return false 失败/没服务
     */
    public static boolean waitingServerRunCheck(int seconds) {
        // Blocks the calling thread. If the service is not running, it sends the 509 load
        // broadcast and sleeps 500 ms, then checks ServerModel once per second; for example, with
        // seconds = 60 it checks at most 59 times over roughly 59.5 seconds, so it stalls the UI
        // if called on the main thread.
        if (!AppTool.checkServiceIsRunning(CallerenService.class)) {
            Intent bsrintent = new Intent(BRExt.gLoadReceiverAction);
            bsrintent.putExtra("nofince", 509);//通知广播接收者，服务初始化
            BRExt.SendBroadcast(AppSetting.ThisApplication, bsrintent);
            SystemClock.sleep(500);
        }
        // A zero or negative timeout falls back to 60 seconds.
        if (seconds <= 0) seconds = 60;
        boolean yes = false;
        for (int i = 1; i < seconds; i++) {
            // The check comes before the sleep, so a service that is already created or started
            // returns true at once without waiting.
            if (ServerModel == 2 || ServerModel == 1) {
                yes = true;
                break;
            }
            SystemClock.sleep(1000);
            // Resends the load broadcast at i = 10, 20, 30 and so on, in case an earlier request
            // did not start the service.
            if (i % 10 == 0) {
                Intent bsrintent = new Intent(BRExt.gLoadReceiverAction);
                bsrintent.putExtra("nofince", 509);//通知广播接收者，服务初始化
                BRExt.SendBroadcast(AppSetting.ThisApplication, bsrintent);
            }
        }
        return yes;
    }

    //启动数据服务
    Object ServerLoginLock = false;

    /**
     * Starts the stored-user login at most once at a time. The ServerLoginLock Boolean guard is
     * taken here and stays held until the thread fails, login() returns false, BackLoginCallBack
     * reports result 2 or 3, or the LoginSuccess thread finishes. load and login set
     * ThisServerLoginModel: both true gives 2, load only gives 1, and load false gives 0.
     */
    void ServerLogin(boolean load, boolean login) {
        // receiveKickOff sets isLogining to true, so after a kick-off no broadcast can start this
        // login.
        if (UserLoginUtil.isLogining) return;//用户登录中，关闭登录响应

        synchronized (ServerLoginLock) {
            if ((Boolean) ServerLoginLock) return;
            ServerLoginLock = true;
        }
        if (load) {
            if (login) ThisServerLoginModel = 2;
            else ThisServerLoginModel = 1;
        } else ThisServerLoginModel = 0;
        // The database read and the network login run on the "BSL" thread, off the receiver's
        // thread.
        new Thread("BSL") {
            public void run() {// 启动一个线程
                try {
                    if (dbUser == null) dbUser = new DB_MyUsers();
                    DBUserInfo = dbUser.getUserInfo(null, false);
                    if (DBUserInfo != null) {

                        // The session is filled from the stored record before the network login,
                        // so it holds the stored user even if the login later fails.
                        LoginUserSession.SetLoginInfo(DBUserInfo);

                        // When login() returns true, the guard stays held here and is left for
                        // BackLoginCallBack or the LoginSuccess thread to release.
                        boolean ok = UserLoginUtil.CreateInstance(true, BackLoginCallBack).login(false, DBUserInfo.loginUserName, DBUserInfo.userPassword, true);
                        if (!ok) {
                            ServerLoginLock = false;
                            return;
                        }
                    } else ServerLoginLock = false;
                } catch (Exception ex) {
                    // Any exception releases the guard so that a later 508 broadcast can retry.
                    ServerLoginLock = false;
                    AppLogs.PrintException(ex);
                }
            }
        }.start();
    }

    /**
     * Set by ServerLogin from its load and login arguments: 0, 1 or 2.
     */
    int ThisServerLoginModel = 0;
    /**
     * Results 2 and 3 release the login guard and reset IsBootRunAppModel, and only 3 also
     * broadcasts 508 to the main tab; result 1 hands the logged-in user to LoginSuccess; any other
     * result leaves the guard held.
     */
    SimpleCallBack BackLoginCallBack = (Result, ResultInfo) -> {
        switch (Result) {
            case 3:
            case 2://需要重新登录
                ServerLoginLock = false;//下次服务能够启动
                GloadReceiver.IsBootRunAppModel = 3;
                if (Result == 3) {
                    //通知，用户登录已过期，修复后请重新登录
                    Intent intent = new Intent(BRExt.gMainTabAction);
                    intent.putExtra("nofince", 508);//通知登录过期
                    // setPackage limits this implicit broadcast to receivers inside this app.
                    intent.setPackage(AppSetting.ThisApplication.getPackageName());
                    AppSetting.ThisApplication.sendBroadcast(intent);
                }
                break;
            case 1:
                LoginSuccess(UserLoginUtil.getInstance().getUserInfo());
                break;
        }
    };

    //登录成功
    void LoginSuccess(final DB_MyUsers.MyUsersInfo data) {
        // On the "BSLOK" thread, stores the user, stamps the last login time and sets the exit
        // status to 0; the login helper is destroyed and the guard released after the try block,
        // so both happen even when a database write throws.
        new Thread("BSLOK") {
            public void run() {// 登录成功操作线程
                try {
                    // A null user skips the insert, but the timestamp and exit-status updates
                    // still run.
                    if (data != null)
                        new DB_MyUsers().InsertUser(data);
                    DB_MyUsers.updateLastLoginTime();
                    DB_MyUsers.updateExitStatus(0);

                    System.gc();
                } catch (Exception ex) {
                    AppLogs.PrintException(ex);
                }
                UserLoginUtil.Destroy();
                ServerLoginLock = false;//下次服务能够启动
            }
        }.start();
    }

    /**
     * Handles only broadcasts whose action is the server action and that pass
     * CheckBroadcastAuthentication; among those, only the 508 code does anything.
     */
    protected class SR extends BRExt {
        public SR() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BRExt.gServerAction.equals(intent.getAction())
                    && CheckBroadcastAuthentication(intent)
            ) {//已授权的广播
                int nofince = intent.getIntExtra("nofince", -1);
                switch (nofince) {
                    case 508://启动
                        // A broadcast with boot = true skips the network check; any other
                        // broadcast proceeds only while a connection is up.
                        if ((intent.getBooleanExtra("boot", false) || NetState.CheckNetConnection())) {
                            // The extras map to ServerLogin's arguments: "start" becomes load and
                            // "main" becomes login.
                            boolean load = intent.getBooleanExtra("start", false);
                            boolean login = intent.getBooleanExtra("main", false);
                            ServerLogin(load, login);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Stops the ring, then, when a call manager exists, either retries the call or reports the end
     * reason and clears the call data. The 507 standby broadcast at the end is sent on every path
     * except the retry, including when no manager exists.
     */
    void callHangUp(int stateCode) {
        MyRingAudio.getCallMusicPlayer().stop(); //结束铃声

        CallSwitchManager callSwitchManager = CallSwitchManager.getInstance(false);
        if (callSwitchManager != null) {
            // Example: stateCode 404 while checkCanTryCall() is true makes isQueue true, so no
            // hang-up message reaches the UI and the call is retried below.
            boolean isQueue = (stateCode == 404) && callSwitchManager.checkCanTryCall();
            if (!isQueue) //可以重新呼叫时不做挂断界面通知
            {
                Intent intent = new Intent(BRExt.gCallEventAction);//通知来电挂断
                // Every branch sends code 513 and differs only in the status text: 406 and 600
                // mean refused, 486 and 604 mean busy, 726 means closing, and any other code gets
                // the cancel text.
                switch (stateCode) {
                    case 0:
                        intent.putExtra("nofince", 513);
                        intent.putExtra("body", Function.GetResourcesString(R.string.calling_status_user_end));
                        intent.putExtra("nofince", 513);
                        intent.putExtra("body", Function.GetResourcesString(R.string.calling_status_closeing));
                        break;
                    case 406:
                    case 600:
                        intent.putExtra("nofince", 513);
                        intent.putExtra("body", Function.GetResourcesString(R.string.calling_status_refuse));
                        break;
                    case 486:
                    case 604:
                        intent.putExtra("nofince", 513);
                        intent.putExtra("body", Function.GetResourcesString(R.string.calling_status_busy));
                        break;
                    case 726:
                        intent.putExtra("nofince", 513);
                        intent.putExtra("body", Function.GetResourcesString(R.string.calling_status_closeing));
                        break;
                    default:
                        intent.putExtra("nofince", 513);
                        intent.putExtra("body", Function.GetResourcesString(R.string.calling_status_cancel_main));
                        break;
                }
                intent.setPackage(AppSetting.ThisApplication.getPackageName());
                AppSetting.ThisApplication.sendBroadcast(intent);
            }

            // The call timer is stopped before the retry decision, so it ends on both paths.
            callSwitchManager.endCallTimer();
            if (stateCode == 404
                    && callSwitchManager.checkCanTryCall()) {
                // Retries with this service as the context and returns early, keeping the call
                // data and skipping the standby broadcast.
                callSwitchManager.tryCall(this);
                return;
            } else {
                //统计通话时长
                CallSwitchManager.UpdateDialEndTimer();
                //清理当前呼叫数据
                CallSwitchManager.resetSwitchInstance();
            }
        }
        // Tells the match screen that the standby state changed once the call is fully over.
        Intent intent = new Intent(BRExt.gMainMatchAction);
        intent.putExtra("nofince", 507);//待机状态改变
        BRExt.SendBroadcast(this, intent);
    }

    /**
     * Parses the attached JSON for userId and rejects the call with sendCallFail("406") when
     * do-not-disturb is on, when the caller is blacklisted, or when no-stranger mode is on and the
     * caller is not followed. These checks run in that order, so do-not-disturb rejects the call
     * before any database lookup; a call that passes all three opens the calling screen.
     */
    @Override
    public void calleeReceiveIncomingCall(String callSessionId, String callChannel, String attJson) {
        String userId;
        JSONObject jsonObject = OperateJson.ReadJsonString(attJson);
        try {
            userId = jsonObject.getString("userId");
        } catch (JSONException e) {
            // A missing or non-string userId turns into an unchecked exception that leaves this
            // callback.
            throw new RuntimeException(e);
        }
        if (AppUserData.getDoNotDisturb()) {
            YLYService.Companion.getInstance().sendCallFail("406");
            return;
        }
        // The id string must be numeric, or Long.valueOf throws NumberFormatException before any
        // reply is sent.
        if (DB_BlackList.isInBlackList(Long.valueOf(userId))) {
            YLYService.Companion.getInstance().sendCallFail("406");
            return;
        }
        boolean isFocus = DB_FollowedList.isFollowedById(Long.parseLong(userId));
        if (AppUserData.getNoStranger() && !isFocus) {
            YLYService.Companion.getInstance().sendCallFail("406");
            return;
        }
        // call_type 1 with isOutgoing false marks an incoming call; callId and call_client both
        // carry the caller's id, and attData carries the parsed JSON again as a string.
        Intent intent = new Intent(this, UiCallMain.class);
        intent.putExtra("call_type", 1);
        intent.putExtra("isOutgoing", false);
        intent.putExtra("callId", userId);
        intent.putExtra("attData", jsonObject.toString());
        intent.putExtra("call_client", userId);
        // NEW_TASK is required to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ViewInstance.StartActivity(ViewType.Calling, this, intent);
        Intent match = new Intent(BRExt.gMainMatchAction);
        match.putExtra("nofince", 507);//待机状态改变
        BRExt.SendBroadcast(this, match);
    }

    /**
     * The first switch acts on the call state: RINGING and TALKING fall through to the stateCode
     * switch, while HANGUP, TIMEOUT, REFUSE and NOANSWER hang up and return. Any other state also
     * reaches the stateCode switch.
     */
    @Override
    public void callReturnNotify(ULSCallState state, int stateCode) {
        Log.i("ulink-call", "callReturnNotify:  callState = " + state + " stateCode = " + stateCode);
        // The local call direction decides which side of the RINGING branch runs.
        CallDir localCallDir = YLYService.Companion.getInstance().getLocalCallDir();
        switch (state) {
            // 振铃(呼叫响铃，主叫和被叫都有，被叫代表来电振铃）
            case RINGING: {
                // On the caller side, the UI gets 509 and the ring tone doubles as the dial-wait
                // sound; on the callee side, only the 509 broadcast is sent.
                if (localCallDir == CallDir.CallDir_Caller) // 主叫
                {
                    Intent intent = new Intent(BRExt.gCallEventAction);
                    intent.putExtra("nofince", 509);//呼叫服务器成功
                    intent.setPackage(AppSetting.ThisApplication.getPackageName());
                    AppSetting.ThisApplication.sendBroadcast(intent);

                    //铃声响动，这里等同于拨号等待
                    MyRingAudio.getCallMusicPlayer().playRing(3);
                    Log.i("ulink-call", "通知主叫可以响铃");
                } else // 被叫来电振铃
                {
                    Log.i("ulink-call", "收到回铃音通知");
                    Intent intent = new Intent(BRExt.gCallEventAction);
                    intent.putExtra("nofince", 509);//呼叫服务器成功
                    intent.setPackage(AppSetting.ThisApplication.getPackageName());
                    AppSetting.ThisApplication.sendBroadcast(intent);
                }
            }
            break;
            // 通话连接成功
            case TALKING: // 创建会话成功
            {
                Log.i("ulink-call", "被叫接听电话");
                {
                    // The timer, the call-log start time and the 512 "in call" broadcast need an
                    // active call manager; the ring stops whether or not one exists.
                    CallSwitchManager callSwitchManager = CallSwitchManager.getInstance(false);
                    if (callSwitchManager != null) {
                        callSwitchManager.startCallTimer();

                        //更新开始时间
                        DB_CallDetailRecord.updatePhoneCallStartTimer(callSwitchManager.m_callLogId);
                        Intent intent = new Intent(BRExt.gCallEventAction);
                        intent.putExtra("nofince", 512);//呼叫通话中
                        intent.setPackage(AppSetting.ThisApplication.getPackageName());
                        AppSetting.ThisApplication.sendBroadcast(intent);
                    }


                    MyRingAudio.instance().p2PStopRing(false);
                }
            }
            break;
            // 挂断（本地挂断，或者对方挂断，亦或者呼叫过程超时，错误日志的stateReasonCode会提示具体原因）
            case HANGUP:
            case TIMEOUT:
                callHangUp(stateCode);
                return;
            // 被叫拒绝呼叫
            case REFUSE:
                callHangUp(stateCode);
                return;
            case NOANSWER: // 无人回复
                callHangUp(stateCode);
                return;
        }

        // Reached only for RINGING, TALKING or other states not handled above. Example: a RINGING
        // notice with stateCode 486 first sends the 509 broadcast and then hangs up through
        // callHangUp.
        switch (stateCode) {
            case 402:
            case 486:
                Log.i("ulink-call", "呼叫失败,错误码:" + stateCode);
                callHangUp(stateCode);
                break;
            default:

                break;
        }
    }

    /**
     * Only logs; the SDK's HTTP start notice needs no handling here.
     */
    @Override
    public void startHttpRequest() {
        Log.d("CallerenService", "startHttpRequest!!!!");
    }

    /**
     * The two HTTP callback-return hooks take no action.
     */
    @Override
    public void httpCallBackStartReturn(Map<String, String> data) {

    }

    @Override
    public void httpCallBackStopReturn(Map<String, String> data) {

    }

    /**
     * Init-data results are only logged, including error codes.
     */
    @Override
    public void httpGetInitDataReturn(int errorCode) {
        Log.d("CallerenService", "httpGetInitDataReturn " + errorCode + "!!!!");

    }

    @Override
    public void startTcpLink() {
        Log.d("CallerenService", "server start tcp link!!!!");
    }

    /**
     * Only error code 200 broadcasts the connect action with state true; any other code is logged
     * and no broadcast is sent.
     */
    @Override
    public void receiveLoginAck(int errorCode) {
        Log.d("CallerenService", "receive login ack!!!!" + errorCode);
        if (errorCode == 200) {
            Log.d("CallerenService", "receive login ack!!!!");
            Intent intent = new Intent("com.calleren.connect.action");
            intent.putExtra("state", true);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    /**
     * Marks a login as in progress first, so ServerLogin ignores requests from here on. It then
     * clears the SDK, records exit status 2 before closing the database helper, resets the
     * session, cancels notifications, tells the main tab with 511 and clears the activity stack.
     */
    @Override
    public void receiveKickOff(int errorCode) {
        UserLoginUtil.isLogining = true;

        ulss.clear();
        DB_MyUsers.updateExitStatus(2);//被踢出登录
        DB_Base.closeDbHelper();
        LoginUserSession.ResetLoginInfo(true);
        NotificationHelper.cancelAll();
        Intent intent = new Intent(BRExt.gMainTabAction);
        intent.putExtra("nofince", 511);//被踢下线
        intent.setPackage(AppSetting.ThisApplication.getPackageName());
        AppSetting.ThisApplication.sendBroadcast(intent);

        ScreenManager.getScreenManager().clearActivity(false);
    }

    /**
     * Copies the event map, parses its "Event" JSON, and dispatches on "type". The whole map is
     * then forwarded as JSON on the system-message action. The invitation branch returns early for
     * blacklisted senders and known records, so the forward is skipped in those two cases.
     */
    @Override
    public void receiveServerEvent(Map<String, String> map) {
        HashMap<String, String> dataMap = new HashMap<>(map);

        if (dataMap.containsKey("Event")) {
            String eventString = dataMap.get("Event");
            // Flattens a nested JSON string in callBG events. Example:
            // {"type":"callBG","d":"{\"a\":1}"} loses its backslashes to give
            // {"type":"callBG","d":"{"a":1}"}, and the quote-brace replacements then yield
            // {"type":"callBG","d":{"a":1}}.
            if (eventString.contains("callBG")) {
                eventString = eventString.replaceAll("\\\\n", "");
                eventString = eventString.replaceAll("\\\\", "");
                eventString = eventString.replaceAll("\"\\{", "{");
                eventString = eventString.replaceAll("\\}\"", "}");
            }
            JSONObject oJson = OperateJson.ReadJsonString(eventString);
            // When the parser yields null, no type is dispatched, but the map is still forwarded
            // below.
            if (oJson != null) {
                String eventType = OperateJson.getString(oJson, "type", "");
                // A positive userId opens an outgoing call built from the event's nickName and
                // avatar and the user's call gif setting; the standby broadcast is sent even when
                // userId is 0.
                if ("matchOk".equals(eventType)) {
                    long userId = OperateJson.getLong(oJson, "userId", 0);
                    if (userId > 0) {
                        Intent callIntent = ViewIntent.Activity_CallOut(userId, CallSwitchManager.createCallAttData(OperateJson.getString(oJson, "nickName"), OperateJson.getString(oJson, "avatar"), true, AppUserData.getCallGif()));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ViewInstance.StartActivity(ViewType.Calling, CallerenService.this, callIntent);
                    }
                    Intent intent = new Intent(BRExt.gMainMatchAction);
                    intent.putExtra("nofince", 507);//待机状态改变
                    BRExt.SendBroadcast(this, intent);
                } else if ("giveGift".equals(eventType)) {
                    // Both userId and giftId must be positive; the notification falls back to the
                    // id string when nickName is absent, and the UI gets 514 with both ids.
                    long userId = OperateJson.getLong(oJson, "userId", 0);
                    if (userId > 0) {
                        int giftId = OperateJson.getInt(oJson, "giftId", 0);
                        if (giftId > 0) {
                            NotificationHelper.giftReceivedNotify(
                                    OperateJson.getString(oJson, "nickName", String.valueOf(userId)),
                                    giftId);
                            Intent callIntent = new Intent(BRExt.gCallEventAction);
                            callIntent.putExtra("nofince", 514);
                            callIntent.putExtra("userId", userId);
                            callIntent.putExtra("giftId", giftId);
                            callIntent.setPackage(AppSetting.ThisApplication.getPackageName());
                            AppSetting.ThisApplication.sendBroadcast(callIntent);
                        }
                    }
                } else if ("invitation".equals(eventType)) {
                    // Invitations from blacklisted users are dropped, and so are those whose
                    // serverIrId already has a local row (irId > 0). An invitation with audio is
                    // downloaded and stored on the "DLIA" thread; one without audio is stored on
                    // the calling thread.
                    long uid = OperateJson.getLong(oJson, "userId", 0);
                    if (uid > 0) {
                        if (DB_BlackList.isInBlackList(uid))
                            return;
                        long serverIrId = OperateJson.getLong(oJson, "serverIrId", 0);
                        DB_InvitationRecord.IRInfo localInfo = DB_InvitationRecord.getIRInfoByServerId(serverIrId);
                        if (localInfo.irId > 0) // 本地数据库已存在相同记录
                            return;
                        int audioLasting = OperateJson.getInt(oJson, "audioLasting", 0);
                        if (audioLasting > 0) {
                            // Copies are made for capture by the anonymous thread.
                            final long irId = serverIrId;
                            final long userId = uid;
                            new Thread("DLIA") {// 启动一个线程
                                public void run() {// 启动一个线程
                                    try {
                                        // The audio path from the event is appended to the server
                                        // base URL returned by PlatformManager.ServerUrl.
                                        FileDownloader fileDownloader = new FileDownloader(PlatformManager.ServerUrl("http://files.example:8078/uploads/") + OperateJson.getString(oJson, "audio"), null);

                                        // getExternalFilesDir returns null when shared storage is
                                        // unavailable; the getPath call then throws, the catch
                                        // logs it, and no record is stored.
                                        File strPath = AppSetting.ThisApplication.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
                                        // The timestamp keeps file names distinct; only the name
                                        // goes into the record, and the music directory is
                                        // implied.
                                        String fileName = "invitation" + DateTimerUtil.GetDateTimeStamp() + ".aac";
                                        String savePath = strPath.getPath() + "/" + fileName;
                                        fileDownloader.setSavePath(savePath);
                                        // Downloads on this thread, so the record is inserted only
                                        // after the download call returns.
                                        fileDownloader.downFile_NoThread();

                                        DB_InvitationRecord.IRInfo db_irInfo = new DB_InvitationRecord.IRInfo();
                                        db_irInfo.creatorId = String.valueOf(userId);
                                        db_irInfo.creatorNickname = OperateJson.getString(oJson, "nickName", String.valueOf(userId));
                                        db_irInfo.creatorCredit = OperateJson.getLong(oJson, "cCredit", 0);
                                        db_irInfo.createTime = OperateJson.getString(oJson, "cTime");
                                        db_irInfo.giftId = OperateJson.getInt(oJson, "giftId", 0);
                                        db_irInfo.inviteeId = LoginUserSession.getUserId();
                                        // The session's user id must parse as a long; otherwise
                                        // the exception is logged and nothing is stored or
                                        // announced.
                                        db_irInfo.inviteeNickname = DB_MyUsers.getNickname(Long.parseLong(db_irInfo.inviteeId));
                                        db_irInfo.message = OperateJson.getString(oJson, "message");
                                        db_irInfo.minTime = OperateJson.getInt(oJson, "minTime", 0);
                                        db_irInfo.subject = OperateJson.getString(oJson, "subject");
                                        db_irInfo.serverIrId = irId;
                                        db_irInfo.audioLasting = audioLasting;
                                        db_irInfo.audio = fileName;
                                        DB_InvitationRecord.InsertInvitation(db_irInfo);

                                        // Counts the new invitation in the latest remote-backup
                                        // row by reading it, incrementing invAdd and writing it
                                        // back.
                                        DB_RemoteDataBackup.RDBItem rdbItem = DB_RemoteDataBackup.getLastRdb();
                                        rdbItem.invAdd++;
                                        DB_RemoteDataBackup.UpdateRdb(rdbItem.id, rdbItem);

                                        NotificationHelper.invitationReceivedNotify(db_irInfo.creatorNickname, db_irInfo.subject);
                                        Intent intent = new Intent(BRExt.gMainDiscoveryAction);
                                        intent.putExtra("nofince", 506);//告知MainActivity查询信件列表
                                        intent.putExtra("iri", db_irInfo);
                                        // Passing the record as an extra requires IRInfo to be
                                        // Serializable or Parcelable.
                                        BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
                                    } catch (Exception e) {
                                        AppLogs.PrintException(e);
                                    }
                                }
                            }.start();
                        } else {
                            // Builds the same fields as the download path but without audio or
                            // audioLasting; any exception here propagates out of
                            // receiveServerEvent.
                            DB_InvitationRecord.IRInfo db_irInfo = new DB_InvitationRecord.IRInfo();
                            db_irInfo.creatorId = String.valueOf(uid);
                            db_irInfo.creatorNickname = OperateJson.getString(oJson, "nickName", String.valueOf(uid));
                            db_irInfo.creatorCredit = OperateJson.getLong(oJson, "cCredit", 0);
                            db_irInfo.createTime = OperateJson.getString(oJson, "cTime");
                            db_irInfo.giftId = OperateJson.getInt(oJson, "giftId", 0);
                            db_irInfo.inviteeId = LoginUserSession.getUserId();
                            db_irInfo.inviteeNickname = DB_MyUsers.getNickname(Long.parseLong(db_irInfo.inviteeId));
                            db_irInfo.message = OperateJson.getString(oJson, "message");
                            db_irInfo.minTime = OperateJson.getInt(oJson, "minTime", 0);
                            db_irInfo.subject = OperateJson.getString(oJson, "subject");
                            db_irInfo.serverIrId = serverIrId;
                            DB_InvitationRecord.InsertInvitation(db_irInfo);

                            DB_RemoteDataBackup.RDBItem rdbItem = DB_RemoteDataBackup.getLastRdb();
                            rdbItem.invAdd++;
                            DB_RemoteDataBackup.UpdateRdb(rdbItem.id, rdbItem);

                            NotificationHelper.invitationReceivedNotify(db_irInfo.creatorNickname, db_irInfo.subject);
                            Intent intent = new Intent(BRExt.gMainDiscoveryAction);
                            intent.putExtra("nofince", 506);//告知MainActivity查询信件列表
                            intent.putExtra("iri", db_irInfo);
                            BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
                        }
                    }
                } else if ("invComplete".equals(eventType)) {
                    // A positive serverIrId updates the stored call times, status and gift status,
                    // then sends 509 to the discovery screen with that id.
                    long serverIrId = OperateJson.getLong(oJson, "serverIrId", 0);
                    if (serverIrId > 0) {
                        DB_InvitationRecord.UpdateInvitationCallTimeAndStatus(serverIrId,
                                OperateJson.getString(oJson, "startTime"),
                                OperateJson.getString(oJson, "stopTime"),
                                OperateJson.getLong(oJson, "status", 0)
                        );
                        DB_InvitationRecord.UpdateInvitationGiftStatus(serverIrId, OperateJson.getLong(oJson, "giftStatus", 0));
                        Intent intent = new Intent(BRExt.gMainDiscoveryAction);
                        intent.putExtra("nofince", 509);//更新通话信息
                        intent.putExtra("serverId", serverIrId);
                        BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
                    }
                } else if ("callBG".equals(eventType)) {
                    // Forwards chokerid and avatar to the call screen as 515.
                    Intent BGintent = new Intent(BRExt.gCallEventAction);
                    BGintent.putExtra("nofince", 515);
                    BGintent.putExtra("chokerid", OperateJson.getString(oJson, "chokerid"));
                    BGintent.putExtra("avatar", OperateJson.getString(oJson, "avatar"));
                    BGintent.setPackage(AppSetting.ThisApplication.getPackageName());
                    AppSetting.ThisApplication.sendBroadcast(BGintent);
                } else if ("shareScreen".equals(eventType)) {
                    // Screen-share events forward tIp, tPort (0 when absent) and serverRqId: a
                    // request goes out as 516 and an accept as 517.
                    Intent ssintent = new Intent(BRExt.gCallEventAction);
                    ssintent.putExtra("nofince", 516);
                    ssintent.putExtra("tip", OperateJson.getString(oJson, "tIp"));
                    ssintent.putExtra("tport", OperateJson.getInt(oJson, "tPort", 0));
                    ssintent.putExtra("serverrqid", OperateJson.getString(oJson, "serverRqId"));
                    ssintent.setPackage(AppSetting.ThisApplication.getPackageName());
                    AppSetting.ThisApplication.sendBroadcast(ssintent);
                } else if ("ssAccept".equals(eventType)) {
                    Intent ssintent = new Intent(BRExt.gCallEventAction);
                    ssintent.putExtra("nofince", 517);
                    ssintent.putExtra("tip", OperateJson.getString(oJson, "tIp"));
                    ssintent.putExtra("tport", OperateJson.getInt(oJson, "tPort", 0));
                    ssintent.putExtra("serverrqid", OperateJson.getString(oJson, "serverRqId"));
                    ssintent.setPackage(AppSetting.ThisApplication.getPackageName());
                    AppSetting.ThisApplication.sendBroadcast(ssintent);
                } else if ("ssStop".equals(eventType)) {
                    // A stop goes out as 518 with its reason, which defaults to "empty"; reject
                    // and timeout send 519 and 520 with only serverRqId.
                    Intent ssintent = new Intent(BRExt.gCallEventAction);
                    ssintent.putExtra("nofince", 518);
                    ssintent.putExtra("serverrqid", OperateJson.getString(oJson, "serverRqId"));
                    ssintent.putExtra("reason", OperateJson.getString(oJson, "reason", "empty"));
                    ssintent.setPackage(AppSetting.ThisApplication.getPackageName());
                    AppSetting.ThisApplication.sendBroadcast(ssintent);
                } else if ("ssReject".equals(eventType)) {
                    Intent ssintent = new Intent(BRExt.gCallEventAction);
                    ssintent.putExtra("nofince", 519);
                    ssintent.putExtra("serverrqid", OperateJson.getString(oJson, "serverRqId"));
                    ssintent.setPackage(AppSetting.ThisApplication.getPackageName());
                    AppSetting.ThisApplication.sendBroadcast(ssintent);
                } else if ("ssTimeout".equals(eventType)) {
                    Intent ssintent = new Intent(BRExt.gCallEventAction);
                    ssintent.putExtra("nofince", 520);
                    ssintent.putExtra("serverrqid", OperateJson.getString(oJson, "serverRqId"));
                    ssintent.setPackage(AppSetting.ThisApplication.getPackageName());
                    AppSetting.ThisApplication.sendBroadcast(ssintent);
                }
            }
        }
        // Every event map that reaches this point is forwarded, whatever its type, including
        // unknown types and unparsable events.
        Intent intent = new Intent("com.calleren.systemmessage.action");
        intent.putExtra("ulink-message", OperateJson.HashMapToJson(dataMap));
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Only error 953 triggers action: it restarts the link after 5000 ms on the main looper. Each
     * 953 schedules its own restart, and other codes are only logged.
     */
    @Override
    public void tcpNetworkError(int errorCode) {
        Log.i("CallerenService", "tcpNetworkError: " + errorCode);

        switch (errorCode) {
            case 953:
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    ulss.reStartLink(false);
                }, 5000);
                break;
            default:
                break;
        }
    }

}
