/*
 * Runs as an Android service that coordinates SDK start-up, shutdown and reconnection.
 * startServerInitWork initialises the native order layer, refreshes server distribution data when
 * the cache check fails, and reports the outcome to init listeners. disConnectSdkWork and
 * uninitSdkWork tear down on worker threads. A broadcast receiver turns SDK and system broadcasts
 * into re-initialisation, login, connection attempts, keep-alive switching or a delayed message to
 * the handler, which logs in or pauses the client. Static status fields and Boolean-valued flag
 * fields are shared across these threads as re-entry guards.
 */
package com.pelvaren.sdk.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.api.listener.ConnectionListener;
import com.pelvaren.sdk.api.listener.InitListener;
import com.pelvaren.sdk.api.sub.IDataSwitch;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.core.call.CallManager;
import com.pelvaren.sdk.lib.MyCrpty;
import com.pelvaren.sdk.link.ClientManager;
import com.pelvaren.sdk.link.SendPacket;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.net.NetState;
import com.pelvaren.sdk.work.AppAlarmManager;
import com.pelvaren.sdk.work.AppPowerManager;
import com.pelvaren.sdk.work.DistributionUtil;
import com.pelvaren.sdk.work.LogInfoSwitch;
import com.pelvaren.sdk.work.SdkSessionUtil;

import java.util.ArrayList;

/**
 * Background service that drives SDK initialisation, login and reaction to
 * network and screen state changes.
 */
public class SdkServices extends Service {
    /**
     * Re-entry flag for resetInitLogin: it holds Boolean.TRUE while a reset runs and is read and
     * written under m_resetInitMonitor, not under its own value.
     */
    public Object m_resetInitLock = Boolean.FALSE;
    private final Object m_resetInitMonitor = new Object();
    /**
     * Re-entry flag for startServerInitWork: it is set TRUE on entry and reset to FALSE on every
     * exit path, including the end of the worker thread.
     */
    public Object m_InitLock = Boolean.FALSE;
    /**
     * The receiver sets this TRUE when it queues message 3, and the handler clears it there, so
     * further network broadcasts inside the 1500 ms delay queue nothing.
     */
    public Object m_networkChangeWait = Boolean.FALSE;

    /**
     * 1 after a successful init, otherwise 0. The receiver ignores every broadcast while it is 0,
     * and both teardown methods return early on 0.
     */
    public static short m_initStatus = 0;
    /**
     * Mirrors the last value passed to connectNofication: 1 means connected and 0 means not.
     */
    public static short m_connectStatus = 0;
    public static int m_serverInit = 0;
    /**
     * Shared by disConnectSdkWork and uninitSdkWork so that only one teardown thread runs at a
     * time; it is guarded by m_exitMonitor.
     */
    public static Object m_exitLock = Boolean.FALSE;
    private static final Object m_exitMonitor = new Object();
    public BroadcastReceiver m_controllReceiver;
    public Handler m_handler;
    public IDataSwitch m_sendDataRceiver;

    public static Context m_context = null;

    public SdkServices() {

        super();

        m_handler = new Handler() {

            @Override
            public void dispatchMessage(final Message msg) {
                // Message 2 is sent by resetInitLogin. Message 3 is sent by the receiver's network
                // branch after a 1500 ms delay.
                switch (msg.what) {
                    case 2:
                        // Login is skipped while a session is logged in or a login is in progress,
                        // so repeated resets never start a second login.
                        if (!SdkSessionUtil.checkLogin() && !SdkSessionUtil.checkLoginIng()) {
                            SdkSessionUtil.login();
                        }
                        break;
                    case 3:
                        LogInfoSwitch.print(6, 14, null);
                        NetState.netWorkChange();
                        // Clearing the flag lets the receiver queue another message 3 on the next
                        // network change.
                        m_networkChangeWait = Boolean.FALSE;
                        if (SdkSessionUtil.checkLogin(true)) {
                            LogInfoSwitch.write(11,NetState.PhoneCurrentNetType);
                            // Type 0 pauses the client and reports a connection failure with
                            // reason 710. Any other type calls keepAliveException(true) on the
                            // client.
                            switch (NetState.PhoneCurrentNetType) {
                                case 0:
                                    LogInfoSwitch.write(12);
                                    LogInfoSwitch.printWarn(13);
                                    ClientManager.getInstance().ClientPause(true, 1);
                                    connectNofication(false, new ULSReason(710));
                                    break;
                                default: {
                                    LogInfoSwitch.write(13,NetState.PhoneCurrentNetType);
                                    ClientManager.getInstance().keepAliveException(true);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        m_sendDataRceiver = new IDataSwitch() {

            @Deprecated
            public Object testObject(final int class_client, Object OBJ) {
                switch (class_client) {
                    case 0:
                        if (OBJ == null) {
                            return null;
                        }
                        return MyCrpty.encryptByBase64(DistributionUtil.getServerToken(SdkSessionUtil.getAppId()), (String) OBJ,
                                true);
                    case 1:
                        if (OBJ == null) {
                            return null;
                        }
                        return MyCrpty.decryptByBase64(DistributionUtil.getServerToken(SdkSessionUtil.getAppId()), (String) OBJ, true);
                    case 2:
                        return String.valueOf(System.currentTimeMillis());
                    default:
                        break;
                }
                return null;
            }

            @Override
            public boolean testBool(final int class_client, Object OBJ) {
                boolean ret = false;
                if (OBJ == null) {
                    return ret;
                }
                if (class_client == 1) {
                    BridgeOrderHelper.Instance().sendMessage(BridgeDataType.SERVER_ORDER, OBJ);
                    LogInfoSwitch.write(33,OBJ.toString());
                    ret = true;
                    return ret;
                }
                SendPacket pack = (SendPacket) OBJ;
                LogInfoSwitch.printWarn(11,pack.m_packetType);
                // Types 1, 3 and 10000 are always queued. Type 4 needs m_serverStatus 1, and any
                // other type also needs a logged-in session. For example, a type 4 packet with
                // m_serverStatus 0 returns false without being queued.
                switch (pack.m_packetType) {
                    case 1:
                    case 3:
                    case 10000:
                        break;
                    case 4:
                        if (ClientManager.getInstance().m_serverStatus != 1) {
                            return ret;
                        }
                        break;
                    default:
                        if (ClientManager.getInstance().m_serverStatus != 1) {
                            return ret;
                        }
                        if (!SdkSessionUtil.checkLogin()) {
                            return ret;
                        }
                        break;
                }
                ret = ClientManager.getInstance().PushMessageToSend(pack, true, true);
                return ret;
            }
        };
        m_controllReceiver = new SdkServiceReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (m_initStatus == 0) {
                    return;
                }
                // check(intent) maps SDK broadcasts to 1000 to 1003. Anything else falls through
                // to checkServices for system broadcasts.
                switch (check(intent)) {
                    case 1000:
                        resetInitLogin(true);
                        break;
                    case 1001:
                        resetInitLogin(false);
                        break;
                    case 1002:
                        if (!SdkSessionUtil.checkLogin() && !SdkSessionUtil.checkLoginIng()) {
                            // The credentials in the extras "cid" and "cpwd" are stored only when
                            // no session exists or is being set up, and then login starts.
                            SdkSessionUtil.setLoginInfo(intent.getStringExtra("cid"), intent.getStringExtra("cpwd"));
                            SdkSessionUtil.login();
                        }
                        break;
                    case 1003:
                        SdkSessionUtil.TryConnent();
                        break;
                    default:
                        // System broadcasts: 1 network change, 2 user present, 3 screen off
                        switch (checkServices(intent)) {
                            case 1:
                                try {
                                    // The type is captured before netWorkChange updates it, so old
                                    // and new can be compared below.
                                    final int oldNetState = NetState.PhoneCurrentNetType;
                                    NetState.netWorkChange();
                                    // Nothing is queued while there is no network or while
                                    // checkLogin(true) fails.
                                    if (NetState.PhoneCurrentNetType == 0) {
                                        break;
                                    }
                                    if (!SdkSessionUtil.checkLogin(true)) {
                                        break;
                                    }
                                    LogInfoSwitch.print(6, 1);
                                    if (m_handler == null) {
                                        break;
                                    }
                                    if (m_networkChangeWait == null) {
                                        break;
                                    }
                                    // The check-and-set of the wait flag runs under the flag's
                                    // current value. An unchanged type clears the flag and queues
                                    // nothing. For example, old type 1 and new type 2 set the flag
                                    // TRUE and queue message 3.
                                    synchronized (m_networkChangeWait) {
                                        if ((Boolean) m_networkChangeWait) {
                                            break;
                                        }
                                        m_networkChangeWait = Boolean.TRUE;
                                        if (oldNetState == NetState.PhoneCurrentNetType) {
                                            LogInfoSwitch.write(2, oldNetState);
                                            m_networkChangeWait = Boolean.FALSE;
                                            break;
                                        }
                                    }
                                    // After 1500 ms the handler re-reads the network type, clears
                                    // the flag and acts on the new type.
                                    m_handler.sendEmptyMessageDelayed(3, 1500L);
                                } catch (Exception e) {
                                    LogInfoSwitch.write(1);
                                }
                                break;
                            case 2:
                                // Screen on and screen off each record the new screen state before
                                // switchKeepAlive is called.
                                AppPowerManager.getInstance().m_screenState = true;
                                AppAlarmManager.switchKeepAlive();
                                break;
                            case 3:
                                AppPowerManager.getInstance().m_screenState = false;
                                AppAlarmManager.switchKeepAlive();
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind to this service.
        return null;
    }

    /**
     * m_connectStatus is updated before any listener runs. True calls onConnectionSuccessfull on
     * each listener, and false calls onConnectionFailed with the reason.
     */
    public static void connectNofication(boolean value, ULSReason reason) {
        ArrayList<ConnectionListener> temp = ULSService.getConnectionListener();
        m_connectStatus = (value == true) ? (short) 1 : (short) 0;

        for (ConnectionListener control : temp) {
            if (value) {
                control.onConnectionSuccessfull();
                continue;
            }
            control.onConnectionFailed(reason);
        }
    }

    /**
     * Each init listener gets onInitSuccessfull when value is true, otherwise onInitFailed with
     * the reason. Callers pass null as the reason on success.
     */
    public static void initNofication(boolean value, ULSReason reason) {

        ArrayList<InitListener> temp = ULSService.getInitListener();
        for (final InitListener in : temp) {
            if (value) {
                in.onInitSuccessfull();
                continue;
            }
            in.onInitFailed(reason);
        }
    }

    /**
     * After each init listener is told, the connection and message listener lists and the init
     * list it iterated are cleared.
     */
    public static void unInitNofication() {
        ArrayList<InitListener> temp = ULSService.getInitListener();
        for (final InitListener in : temp) {
            in.onUnInitSuccessfull();
        }

        ULSService.getConnectionListener().clear();
        ULSService.getMessageListener().clear();
        temp.clear();
    }

    /**
     * A call made while a reset is running returns at once. imsicheck true always refreshes server
     * data, and false refreshes only when checkCache fails.
     */
    public void resetInitLogin(boolean imsicheck) {
        synchronized (m_resetInitMonitor) {
            if ((Boolean) m_resetInitLock) {
                return;
            }
            m_resetInitLock = Boolean.TRUE;
        }

        // The refresh runs on a worker thread. Any result other than 200 reports a connection
        // failure with reason 500, and 200 sends message 2 to start login. Both branches release
        // the reset flag when they finish.
        if (imsicheck || !DistributionUtil.checkCache(SdkSessionUtil.getAppId())) {

            new Thread() {
                @Override
                public void run() {
                    DistributionUtil.setState(SdkSessionUtil.getAppId(), false);
                    int rs = DistributionUtil.updateServer(SdkSessionUtil.getDevId(), SdkSessionUtil.getAppId());
                    if (rs != 200) {
                        connectNofication(false, new ULSReason(500));
                    } else {
                        m_handler.sendEmptyMessage(2);
                    }
                    synchronized (m_resetInitMonitor) {
                        m_resetInitLock = Boolean.FALSE;
                    }
                }
            }.start();

        } else {
            m_handler.sendEmptyMessage(2);
            synchronized (m_resetInitMonitor) {
                m_resetInitLock = Boolean.FALSE;
            }
        }
    }

    /**
     * The method is synchronized and also uses the m_InitLock flag. It returns at once if init
     * already succeeded or an init is running.
     */
    public synchronized void startServerInitWork(final Intent intent, int flags, int startId) {
        synchronized (m_InitLock) {
            if (m_initStatus == 1 || (Boolean) m_InitLock) {
                return;
            }
            m_InitLock = Boolean.TRUE;
        }
        NetState.netWorkChange();
        // With no network, init fails with reason 710 before the native layer is touched.
        if (NetState.PhoneCurrentNetType == 0) {
            m_initStatus = 0;
            initNofication(false, new ULSReason(710));
            m_InitLock = Boolean.FALSE;
            return;
        }
        // If OrderInit fails, init reports reason 706. If it succeeds and the cache check fails,
        // updateServer runs on a worker thread, and its result code becomes the failure reason
        // when it is not 200.
        if (OrderTrans.OrderInit(this, m_sendDataRceiver, SendPacket.class)) {
            if (!DistributionUtil.checkCache(SdkSessionUtil.getAppId())) {
                new Thread() {
                    @Override
                    public void run() {
                        int ret = DistributionUtil.updateServer(SdkSessionUtil.getDevId(), SdkSessionUtil.getAppId());

                        if (ret == 200) {
                            m_initStatus = 1;
                            initNofication(true, null);
                            // Alert 2, created on success, is cancelled again by uninitSdkWork.
                            AppAlarmManager.createAlert(2);
                        } else {
                            m_initStatus = 0;
                            initNofication(false, new ULSReason(ret));
                            OrderTrans.OrderUnInit();
                        }
                        m_InitLock = Boolean.FALSE;
                    }
                }.start();
            } else {
                m_initStatus = 1;
                initNofication(true, null);
                AppAlarmManager.createAlert(2);
                m_InitLock = Boolean.FALSE;
            }
        } else {
            m_initStatus = 0;
            initNofication(false, new ULSReason(706));
            m_InitLock = Boolean.FALSE;
        }
    }

    /**
     * Returns without work while another teardown runs or before init has succeeded. Unlike
     * uninitSdkWork, it keeps m_initStatus and the native order layer, cancels alert 1, and ends
     * by reporting a connection failure with reason 709.
     */
    public static void disConnectSdkWork() {

        synchronized (m_exitMonitor) {
            if ((Boolean) m_exitLock) {
                return;
            }
            if (m_initStatus == 0) {
                return;
            }
            m_exitLock = Boolean.TRUE;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    AppAlarmManager.cancelAlert(1);
                    ClientManager.getInstance().clearPacket();

                    // When loginOut returns true, the thread waits one second before resetting and
                    // uninitialising the client.
                    if (SdkSessionUtil.loginOut(true)) {
                        SystemClock.sleep(1000);
                    }
                    CallManager.distReset();
                    ClientManager.getInstance().unInit();
                } catch (Exception e) {
                    LogInfoSwitch.printException(e);
                } finally {
                    // The exit flag is released in finally, so a failed teardown step does not
                    // block later teardown calls.
                    synchronized (m_exitMonitor) {
                        m_exitLock = Boolean.FALSE;
                    }
                    connectNofication(false, new ULSReason(709));
                    AppPowerManager.getInstance().setPowerManger(false);
                }
            }
        }.start();
    }

    public static void uninitSdkWork() {
        synchronized (m_exitMonitor) {
            if ((Boolean) m_exitLock) {
                return;
            }
            if (m_initStatus == 0) {
                return;
            }
            m_exitLock = Boolean.TRUE;
        }

        // Set on the caller's thread before the teardown thread starts.
        m_serverInit = 2;
        new Thread() {
            @Override
            public void run() {
                // Clearing the status first on the worker makes the receiver ignore broadcasts,
                // and both teardown methods return early, while teardown proceeds.
                m_initStatus = 0;
                try {
                    AppAlarmManager.cancelAlert(2);
                    ClientManager.getInstance().clearPacket();

                    if (SdkSessionUtil.loginOut(true)) {
                        SystemClock.sleep(1000);
                    }
                    CallManager.unInit();
                    BridgeOrderHelper.DestoryBridge();
                    ClientManager.getInstance().unInit();
                    OrderTrans.OrderUnInit();
                } catch (Exception e) {
                    LogInfoSwitch.printException(e);
                } finally {
                    synchronized (m_exitMonitor) {
                        m_exitLock = Boolean.FALSE;
                    }
                    unInitNofication();
                    AppPowerManager.getInstance().setPowerManger(false);
                }
            }
        }.start();
    }

    /**
     * On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED. A registration
     * failure is logged, not thrown.
     */
    public void bindReceiver() {
        try {
            // Not exported: the SDK's own broadcasts and the system's still arrive, other apps' do not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(m_controllReceiver, SdkServiceReceiver.createFilter(), RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(m_controllReceiver, SdkServiceReceiver.createFilter());
            }
        } catch (Exception e) {
            LogInfoSwitch.printException(e);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that exception is caught and logged.
     */
    public void unBindBreceiver() {
        try {
            unregisterReceiver(m_controllReceiver);
        } catch (Exception e) {
            LogInfoSwitch.printException(e);
        }
    }
}
