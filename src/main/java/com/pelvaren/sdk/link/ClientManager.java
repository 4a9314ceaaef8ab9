/*
 * Manages one TCP link to a server through a singleton client. Connection resolves the server
 * address and opens a socket. On success it hands the socket's output stream to a ClientSend and
 * its input stream to a ClientRecever, starts both and marks the link online. Failed attempts are
 * counted, and after three in a row a new server is requested from DistributionUtil, at most
 * twice; tryConnentServer loops over this. ClientPause is the shared teardown path for reconnects,
 * keep-alive errors and resets: it pauses both workers, cancels alert 1, optionally saves the
 * sender's error packets and closes the static socket.
 */
package com.pelvaren.sdk.link;

import android.content.Intent;
import android.os.SystemClock;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.core.SdkServiceReceiver;
import com.pelvaren.sdk.core.SdkServices;
import com.pelvaren.sdk.lib.BRExt;
import com.pelvaren.sdk.lib.LoginLock;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.net.NetState;
import com.pelvaren.sdk.work.AppAlarmManager;
import com.pelvaren.sdk.work.DistributionUtil;
import com.pelvaren.sdk.work.LogInfoSwitch;
import com.pelvaren.sdk.work.SdkSessionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Random;

public class ClientManager {
    public static ClientManager m_instance;
    /**
     * Shared sequence counter for outgoing packets, seeded lazily by getSendPacketId.
     */
    public static int SendMsgPacketID;
    /**
     * Static and shared by every instance; Connection assigns a new socket and closeSocket nulls
     * it after closing.
     */
    public static Socket m_tcpSocket; // tcp 协议通信socket

    public int m_serverStatus = -1; // -1:新建连接，0：未连接服务器，1：已连接服务器
    public boolean m_clientStop = false; // 客户端管理器停止标记
    public int m_linkModel = 0; // 连接模式

    /**
     * Consecutive failed connects since the last success or reset; CheckToConnent allows another
     * try while it stays below m_tryConnentMax.
     */
    public int m_tryConnentCount = 0;
    public static final int m_tryConnentMax = 3;
    /**
     * Redistributions done in the current retry cycle, capped by m_tryDistButionMax.
     */
    public int m_tryDistButionCount = 0;
    public static final int m_tryDistButionMax = 2;
    /**
     * Built lazily by getServerInfo; Connection caches the resolved address on it after the first
     * lookup.
     */
    public ServerInfo m_serverInfo = null;

    public ClientSend m_iMSendClient = null;
    public ClientRecever m_iMReceverClient = null;
    /**
     * Shorthand that always sets the status to -1 and saves error packets with type 2; a non-zero
     * ticker keeps them. E.g. ClientPause(true, 0) pauses, saves with keep=false and closes the
     * socket.
     */
    public void ClientPause(boolean pause, int ticker) {
        ClientPause(pause, -1, ticker != 0, 2);
    }

    /**
     * Sets the status, pauses receiver and sender, then closes the socket. Returns true only when
     * a socket existed and closed without error. With pause false it only stores the status and
     * returns false. A saveClearType of 0 skips linkErrorPacketListToSave.
     */
    public boolean ClientPause(boolean pause, int serverStatus, boolean keepErrorPackets, int saveClearType) {
        if (pause) {
            LogInfoSwitch.write(7);
            m_serverStatus = serverStatus;
            if (m_iMReceverClient != null) {
                m_iMReceverClient.pause();
            }
            AppAlarmManager.cancelAlert(1);
            if (m_iMSendClient != null) {
                m_iMSendClient.pause();
                if (saveClearType != 0) {
                    m_iMSendClient.linkErrorPacketListToSave(keepErrorPackets, saveClearType);
                }
            }
            return closeSocket();
        } else {
            m_serverStatus = serverStatus;
            return false;
        }
    }

    /**
     * Creates each worker only if absent, so a repeat call keeps existing threads and queues.
     */
    public void init() {
        if (m_iMSendClient == null) {
            m_iMSendClient = new ClientSend();
        }
        if (m_iMReceverClient == null) {
            m_iMReceverClient = new ClientRecever();
        }
    }

    public ClientManager() {
    }

    /**
     * Creates the singleton with zeroed retry counters and both workers; unInit sets m_instance to
     * null, so the next call starts over.
     */
    static public ClientManager getInstance() {
        if (m_instance == null) {
            m_instance = new ClientManager();
            m_instance.m_tryConnentCount = 0;
            m_instance.m_tryDistButionCount = 0;
            m_instance.init();
        }
        return m_instance;
    }

    /**
     * The first call seeds the counter with a random 1 to 1000, so the first id is between 2 and
     * 1001; later ids rise by one. If the int passes Integer.MAX_VALUE it wraps negative, that
     * value is returned once, and the next call reseeds.
     */
    static public long getSendPacketId() {
        if (SendMsgPacketID <= 0) {
            Random ran = new Random();
            SendMsgPacketID = ran.nextInt(1000) + 1;
        }
        return ++SendMsgPacketID;
    }

    /**
     * m_clientStop is set first so keepAliveException ignores errors raised while the workers and
     * socket are torn down.
     */
    public synchronized void unInit() {
        m_clientStop = true;
        m_tryConnentCount = 0;
        m_tryDistButionCount = 0;
        m_serverStatus = -1;
        AppAlarmManager.cancelAlert(1);
        if (m_iMSendClient != null) {
            m_iMSendClient.stop();
            m_iMSendClient = null;
        }
        if (m_iMReceverClient != null) {
            m_iMReceverClient.stop();
            m_iMReceverClient = null;
        }
        closeSocket();
        m_instance = null;
    }

    /**
     * On a close exception the field is still nulled, but false is returned.
     */
    public boolean closeSocket() {
        try {
            if (m_tcpSocket != null) {
                m_tcpSocket.close();
                m_tcpSocket = null;
                return true;
            }
        } catch (Exception e) {
            m_tcpSocket = null;
            LogInfoSwitch.printException(e);
        }
        return false;
    }

    /**
     * With the max of 3, returns true for counts 0, 1 and 2.
     */
    public boolean CheckToConnent() {
        boolean ret = false;
        synchronized (this) {
            ret = m_tryConnentCount < m_tryConnentMax;
        }
        return ret;
    }

    public boolean CheckToDistribution() {
        boolean ret = false;
        synchronized (this) {
            ret = m_tryDistButionCount < m_tryDistButionMax;
        }
        return ret;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        m_serverInfo = serverInfo;
    }

    /**
     * Rebuilt from DistributionUtil only when nothing is cached, so setServerInfo(null) forces a
     * fresh host and port.
     */
    public ServerInfo getServerInfo() {
        if (m_serverInfo == null) {
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.serverHost = DistributionUtil.getServerHost(SdkSessionUtil.getAppId());
            serverInfo.serverPort = DistributionUtil.getServerPort(SdkSessionUtil.getAppId());
            setServerInfo(serverInfo);
        }
        return m_serverInfo;
    }

    /**
     * Only successes are forwarded to the sender; a false flag does nothing.
     */
    public void WaitMessageNofince(String key, boolean sucess, int... returnType) {
        if (m_iMSendClient == null) {
            return;
        }
        if (sucess) {
            m_iMSendClient.waitPacketSuccess(key, returnType);
        }
    }

    public void clearPacket() {
        if (m_iMSendClient == null) {
            return;
        }
        m_iMSendClient.clearPacket();
    }

    public void addSendPacket(SendPacket packet) {
    }

    public void sendBroadcast(Intent i) {
        BRExt.sendBroadcast(ULSService.getApplicationContext(), i);
    }

    /**
     * With isSystem set, the sender's error packets are saved first. The link is then paused with
     * status -1, the session is logged out and both counters are zeroed. The 708 disconnect notice
     * and broadcast 1000 (1001 when isSendUserLogin is false) go out only if the session was not
     * kicked off and the login retry limit is not reached.
     */
    public void ResetClientManager(boolean isSendUserLogin, boolean isSystem) {
        if (isSystem) {
            if (m_iMSendClient != null) {
                m_iMSendClient.linkErrorPacketListToSave(false, 2);
            }
        }
        ClientManager.getInstance().ClientPause(true, 0);
        SdkSessionUtil.loginOut(false);
        m_tryDistButionCount = 0;
        m_tryConnentCount = 0;
        if (!SdkSessionUtil.getKickOffState() && !SdkSessionUtil.checkTryLoginCountMax(true)) {
            LogInfoSwitch.write(19);
            SdkServices.connectNofication(false, new ULSReason(708));
            sendBroadcast(SdkServiceReceiver.createIntent(isSendUserLogin ? 1000 : 1001));
        }
    }

    /**
     * True only when the status is 1 and the socket exists and reports connected. A status of 1
     * without such a socket is stale. With isCloseSocket it is torn down via ClientPause(true, 1),
     * which sets status -1 and keeps the error packets.
     */
    public boolean checkOnLine(boolean isCloseSocket) {
        if (m_serverStatus == 1) {
            if (m_tcpSocket != null && m_tcpSocket.isConnected()) {
                return true;
            }
            if (isCloseSocket) {
                ClientPause(true, 1);
            }
        }
        return false;
    }

    public boolean checkPacketOnWait(String key, int type) {
        if (m_iMSendClient != null) {
            return m_iMSendClient.checkPacketOnWait(key, type);
        }
        return false;
    }

    /**
     * Synchronized, and the pause below sets status 0, so a second error report after the first
     * returns false instead of tearing the link down twice.
     */
    synchronized public boolean keepAliveException(boolean isTimerOut) {
        if (m_clientStop) {
            return false;
        }
        // 断网后 断开连接
        if (NetState.PhoneCurrentNetType == 0
                || m_serverStatus == 0
                || SdkSessionUtil.checkLoginIng() || SdkSessionUtil.checkLoginOut()) {
            // Also skipped during login or logout.
            LogInfoSwitch.write(14, NetState.PhoneCurrentNetType, m_serverStatus, SdkSessionUtil.checkLoginIng(), SdkSessionUtil.checkLoginOut());
            return false;
        }
        // Error packets are saved with type 4, kept only on a timeout; broadcast 1003 then reports
        // the drop.
        ClientManager.getInstance().ClientPause(true, 0, isTimerOut, 4);
        sendBroadcast(SdkServiceReceiver.createIntent(1003));
        // 马上取消登录状态
        if (isTimerOut) {
            SdkServices.connectNofication(false, new ULSReason(708));
        }
        return true;
    }

    public boolean sendKeepAlive() {
        // checkOnLine(true) also tears down a stale link before the keep-alive is refused.
        if (checkOnLine(true) && SdkSessionUtil.checkLogin() && !SdkSessionUtil.checkLoginIng()) {
            return OrderTrans.getInstance().SendOrder(2, PacketUtil.createOrder(4));
        } else {
            return false;
        }
    }

    public void setLinkModel(int model) { //设置连接模式
        m_linkModel = model;
    }

    /**
     * Only 2 passes through; every other value, including the initial 0, reports mode 1.
     */
    public int getLinkModel() {
        switch (m_linkModel) {
            case 2:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Retries with 500 ms pauses while CheckToConnent allows, returning 200 or the last failure
     * code, or 713 if no attempt ran. Connection zeroes the try count after each successful
     * redistribution. So one call can make three attempts on each of up to three servers, nine in
     * all, before the counters are reset for the next call.
     */
    public int tryConnentServer() {
        int code = 713;
        while (CheckToConnent()) {
            code = Connection(null);
            if (code == 200) {
                return code;
            }
            SystemClock.sleep(500);
        }
        m_tryDistButionCount = 0;
        m_tryConnentCount = 0;
        return code;
    }

    public int Connection(LoginLock lock) { //勿改此处==建立socket连接
        // Returns 200 on success, otherwise a failure code, and updates the retry counters and the
        // optional lock on every call.
        int connectTimeout = 4000;
        int code = 712;
        int httpCode = 500;

        // Cleared so keepAliveException works again after an unInit.
        m_clientStop = false;
        try {
            ServerInfo serverInfo = getServerInfo();
            if (serverInfo.m_serverAddress == null) {
                // A resolve failure escapes to the outer catch and leaves code 712.
                serverInfo.m_serverAddress = InetAddress.getByName(serverInfo.serverHost);
            }
            // Closes any previous socket without saving error packets (type 0); the short sleep
            // follows only when one was actually closed.
            if (ClientPause(true, 0, false, 0)) {
                SystemClock.sleep(50);
            }
            try {
                m_tcpSocket = new Socket(); // 新建一个socket连接，并设置其参数

                m_tcpSocket.setTrafficClass(0x14);
                // Relative weights for connection time, latency and bandwidth, ranking bandwidth
                // highest.
                m_tcpSocket.setPerformancePreferences(2, 1, 3);
                m_tcpSocket.setTcpNoDelay(true);
                // Set before connect, since changing SO_REUSEADDR after the socket is bound is
                // undefined in Java's Socket contract.
                m_tcpSocket.setReuseAddress(true);
                // Gives up after 4000 ms with SocketTimeoutException, mapped to 504 below.
                m_tcpSocket.connect(new InetSocketAddress(serverInfo.m_serverAddress,
                        serverInfo.serverPort), connectTimeout);
                if (m_tcpSocket.isConnected()) {
                    code = 200;
                } else {
                    code = 713;
                }
            } catch (UnknownHostException e) {
                LogInfoSwitch.printException(e);
            } catch (SocketTimeoutException e) { // 连接超时
                code = 504;
                LogInfoSwitch.printException(e);
            } catch (SocketException e) {
                code = 500;
                LogInfoSwitch.printException(e);
            } catch (IOException e) {
                code = 711;
                LogInfoSwitch.printException(e);
            } catch (NullPointerException e) {
                code = 705;
                LogInfoSwitch.printException(e);
            } catch (Exception e) {
                code = 713;
                LogInfoSwitch.printException(e);
            }
        } catch (UnknownHostException e) {
            LogInfoSwitch.printException(e);
        } catch (NullPointerException e) {
            code = 705;
            LogInfoSwitch.printException(e);
        }
        if (code == 200) { // 连接服务器成功
            try {
                // If fetching a stream or starting a worker throws, httpCode stays at 500 and the
                // attempt is counted as a failure below.
                OutputStream outputStream = m_tcpSocket.getOutputStream();
                InputStream inputStream = m_tcpSocket.getInputStream();

                m_iMSendClient.init(m_tcpSocket, outputStream);
                m_iMSendClient.start();
                m_iMReceverClient.init(m_tcpSocket, inputStream);
                m_iMReceverClient.start();
                // Success zeroes both counters so the next failure starts a new retry cycle.
                m_tryConnentCount = 0;
                m_tryDistButionCount = 0;
                if (lock != null) {
                    lock.m_nofication = true;
                    lock.m_end = true;
                }
                // Status 1 is set only after both workers have started, so checkOnLine does not
                // report online earlier.
                m_serverStatus = 1;  // 设置状态
                return code;
            } catch (Exception e) {
                LogInfoSwitch.printException(e);
            }
        } else {
            // Waits 500 ms, and the failure code becomes the returned httpCode.
            SystemClock.sleep(500);
            httpCode = code;
        }

        // E.g. the third failure in a row raises the count to 3, so CheckToConnent turns false and
        // a new server is requested below.
        m_tryConnentCount++;
        if (lock != null) {
            lock.m_stateCode = httpCode;
        }
        // After every failed attempt the status becomes -1 and error packets are saved with type
        // 2.
        ClientPause(true, 0);

        // If fewer than two redistributions happened and DistributionUtil returns 200, the try
        // count is reset and connecting may continue. Otherwise retrying stops. With a lock, both
        // outcomes end the lock and the counters are zeroed below.
        if (!CheckToConnent()) {
            // 获取新的地址
            if (CheckToDistribution() && DistributionUtil.updateServer(SdkSessionUtil.getDevId(), SdkSessionUtil.getAppId()) == 200) {
                // 重置连接状态
                m_tryDistButionCount++;
                m_tryConnentCount = 0;
                if (lock != null) {
                    lock.m_nofication = true;
                    lock.m_end = true;
                }
            } else {
                if (lock != null) {
                    lock.m_nofication = true;
                    lock.m_end = true;
                }
            }
        }
        if (lock != null) {
            if (lock.m_end) {
                m_tryDistButionCount = 0;
                m_tryConnentCount = 0;
            }
        }
        return httpCode;
    }

    /**
     * Returns false without queuing for a null packet, or when checkSocket is set and the socket
     * is missing or unconnected. Otherwise it stamps a new sequence id, the send time and both
     * timeouts for the packet type, then hands the packet to the sender with checkLogin.
     */
    public boolean PushMessageToSend(SendPacket packet, boolean checkSocket, boolean checkLogin) {
        if (packet == null) {
            return false;
        }

        if (checkSocket) {
            if (m_tcpSocket == null || !m_tcpSocket.isConnected()) {
                return false;
            }
        }
        packet.m_seq = getSendPacketId();
        packet.m_sendTime = System.currentTimeMillis();
        packet.m_timeOut = PacketUtil.getTimeOut(packet.m_packetType);
        packet.m_receverTimeOut = PacketUtil.getServiceTimerOut(packet.m_packetType);
        m_iMSendClient.addMeessageQueue(packet, checkLogin);
        return true;
    }

    /**
     * Reads the cache only, so it never triggers getServerInfo's lazy lookup.
     */
    public String debugGetLoginServerIPInfo() {
        return m_serverInfo == null ? "server info is empty" : m_serverInfo.serverHost + ":" + m_serverInfo.serverPort;
    }

    /**
     * -1 when there is no socket.
     */
    public int getSendSocketLocalPort() {
        if (m_tcpSocket != null) {
            return m_tcpSocket.getLocalPort();
        } else {
            return -1;
        }
    }
}
