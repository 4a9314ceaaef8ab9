/*
 * Reads server messages from the TCP socket on a background ThreadKeep thread and passes each one
 * to OrderTrans. Raw bytes are decoded into a text cache, holding back an unfinished UTF-8
 * sequence for the next read, and the cache is split on blank-line delimiters. m_threadKeepStatus
 * drives each session: start sets it and wakes or creates the thread, and pause clears it so the
 * read loop exits at its next check. Between sessions the thread waits on m_receverLock. End of
 * stream or a read error is reported to ClientManager, which may reset the session or tear down
 * the link.
 */
package com.pelvaren.sdk.link;

import android.os.SystemClock;

import com.pelvaren.sdk.lib.ThreadKeep;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.work.AppPowerManager;
import com.pelvaren.sdk.work.LogInfoSwitch;
import com.pelvaren.sdk.work.SdkSessionUtil;

import java.io.InputStream;
import java.net.Socket;

public class ClientRecever {
    public ThreadKeep m_thread_receveThread = null;
    public Socket m_tcpSocket = null;
    public InputStream m_inputStream = null;
    public byte[] m_TcpReadMessageBuffer;
    public int m_tcpReadLength = 1024;
    public boolean m_threadKeepStatus;
    public byte[] m_MessageBuffer;
    public String m_tcpTempString = null;
    /**
     * Monitor the receive thread waits on; start and stop notify it.
     */
    public Object m_receverLock = new Object();
    public String m_imServerReceverMessage;
    public String m_messageType;
    /**
     * Read buffer size in bytes; runReceiver allocates a fresh buffer of this size per session.
     */
    public int m_bufferSize = 1500;
    /**
     * Decoded text not yet split into messages; pause empties it so a new connection does not
     * continue an old partial message.
     */
    public StringBuffer m_tcpCommCach = null;
    public String m_tcpTempSuberString = null;
    /**
     * Bytes of an incomplete character kept at the buffer front from the previous read, at most 3.
     */
    private int m_pendingLength = 0;

    public void init(Socket socket, InputStream inputStream) {
        m_tcpSocket = socket;

        m_inputStream = inputStream;
    }

    /**
     * A call creates the thread when none is alive. Otherwise it just wakes the thread waiting on
     * m_receverLock.
     */
    public void start() {
        // The run loop waits only while the flag is false, so it is set before any notify. If the
        // flag was already set, or the thread is still alive, no thread is made and the notify
        // below wakes the existing one.
        if (!m_threadKeepStatus) {
            m_threadKeepStatus = true;
            if (m_thread_receveThread == null || !m_thread_receveThread.isAlive()) {
                m_thread_receveThread = new ThreadKeep() {
                    @Override
                    public void run() {
                        super.run();
                        while (true) {
                            if (!m_thread_receveThread.ThreadKeepRunning) {
                                break;
                            }
                            runReceiver();
                            // Checked again after a session so a stop during it ends the thread
                            // instead of waiting.
                            if (!m_thread_receveThread.ThreadKeepRunning) {
                                break;
                            }
                            synchronized (m_receverLock) {
                                try {
                                    // If start set the flag again while the session was ending,
                                    // the next session begins without waiting.
                                    if (!m_threadKeepStatus) {
                                        m_receverLock.wait();
                                    }
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                    }
                };
                m_thread_receveThread.start();
                return;
            }
        }
        synchronized (m_receverLock) {
            m_receverLock.notify();
        }
    }

    public void stop() {
        if (m_thread_receveThread != null) {
            // The notify follows stopKeep so a thread blocked on m_receverLock wakes and rechecks
            // ThreadKeepRunning.
            m_thread_receveThread.stopKeep();
            try {
                synchronized (m_receverLock) {
                    m_receverLock.notify();
                }
            } catch (Exception e) {
            }
        }
        m_inputStream = null;
        m_tcpSocket = null;
        m_threadKeepStatus = false;
    }

    /**
     * Neither notifies nor closes anything; a read already blocked keeps waiting until the socket
     * is closed, as ClientPause does right after.
     */
    public void pause() {
        m_threadKeepStatus = false;
        if (m_tcpCommCach != null) {
            m_tcpCommCach.setLength(0);
        }
    }

    /**
     * E.g. a cache of "A\r\n\r\nB" yields "A" and keeps "B"; null means no full message yet.
     */
    private String getTcpCacheComm() {
        String tcpComm = null;
        int position = m_tcpCommCach.indexOf("\r\n\r\n");
        if (position > -1) {
            m_tcpTempSuberString = m_tcpCommCach.substring(0, position);
            m_tcpCommCach.delete(0, position + 4);
            tcpComm = m_tcpTempSuberString;
        }
        return tcpComm;
    }

    /**
     * Returns how many leading bytes end on a whole character. It steps back over up to three
     * continuation bytes (10xxxxxx), takes the lead byte's expected length and cuts before the
     * lead if too few bytes follow. E.g. for a buffer ending E4 B8, the lead E4 needs 3 bytes but
     * only 2 are present, so the result is length - 2. All-continuation input returns length
     * unchanged.
     */
    private static int completeCharLength(byte[] buffer, int length) {
        int start = length;
        while (start > 0 && length - start < 3 && (buffer[start - 1] & 0xC0) == 0x80) {
            start--;
        }
        if (start == 0) {
            return length;
        }
        int lead = buffer[start - 1] & 0xFF;
        int need = lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 1;
        return length - start + 1 < need ? start - 1 : length;
    }

    private void runReceiver() {
        // Fresh buffer and no carried bytes, so nothing from a previous connection leaks into this
        // session.
        m_MessageBuffer = new byte[m_bufferSize];
        m_pendingLength = 0;
        while (m_threadKeepStatus && m_thread_receveThread.ThreadKeepRunning) {
            // Copied to locals so fields nulled by a concurrent stop cannot change between the
            // check and the read.
            Socket tcpSocket = m_tcpSocket;
            InputStream inputStream = m_inputStream;
            if (tcpSocket == null || inputStream == null || tcpSocket.isClosed()) {
                waitRecever();
                continue;
            }
            try {
                // Reads in after the carried-over partial bytes so they join the new data.
                int length = inputStream.read(m_MessageBuffer, m_pendingLength, m_MessageBuffer.length - m_pendingLength);
                if (length > 0) {
                    if (m_tcpCommCach == null) {
                        m_tcpCommCach = new StringBuffer();
                    }
                    int total = m_pendingLength + length;
                    int complete = completeCharLength(m_MessageBuffer, total);
                    // Decodes only the complete part with the platform default charset; the
                    // remainder moves to the buffer front.
                    m_tcpCommCach.append(new String(m_MessageBuffer, 0, complete));
                    m_pendingLength = total - complete;
                    System.arraycopy(m_MessageBuffer, complete, m_MessageBuffer, 0, m_pendingLength);
                    // One read may finish several messages; all are dispatched before the next
                    // read.
                    while ((m_imServerReceverMessage = getTcpCacheComm()) != null) {
                        OrderTrans.getInstance().ReceiveFormatOrder(m_imServerReceverMessage);
                    }
                } else { // 读出正常的结束
                    checkReceiveErrorToTryConnent(0);
                }
            } catch (Exception e) {
                LogInfoSwitch.printException(e);
                checkReceiveErrorToTryConnent(-1);
            }
        }
    }

    /**
     * errorType 0 means the stream ended, -1 means a read exception.
     */
    public void checkReceiveErrorToTryConnent(int errorType) {
        if (errorType == 0) {
            // A logged-in session is reset after 1 s with isSystem true, saving error packets.
            // During login, the sender is told type 1 succeeded and the login is ended with 951
            // and 954. The method then returns without waiting.
            if (SdkSessionUtil.checkLogin(true)) {
                LogInfoSwitch.write(3);
                SystemClock.sleep(1000);
                ClientManager.getInstance().ResetClientManager(false, true);
            } else if (SdkSessionUtil.checkLoginIng()) {
                ClientManager.getInstance().WaitMessageNofince(null, true, 1);
                LogInfoSwitch.write(4);
                SdkSessionUtil.loginEnd(951, 954);
                AppPowerManager.getInstance().setPowerManger(false);
                return;
            }
        } else {
            // Only an online link escalates to keepAliveException(true). Its ClientPause pauses
            // this receiver, so the wait below falls through and the session loop ends.
            if (ClientManager.getInstance().m_serverStatus == 1) {
                LogInfoSwitch.write(5);
                LogInfoSwitch.printWarn(3);
                SystemClock.sleep(100);
                ClientManager.getInstance().keepAliveException(true);
            } else {
                LogInfoSwitch.write(6);
            }
        }
        waitRecever();
    }

    /**
     * Waits only while a session is wanted; a paused receiver returns at once so runReceiver can
     * exit, and otherwise start or stop must notify.
     */
    public void waitRecever() {
        synchronized (m_receverLock) {
            if (m_threadKeepStatus) {
                try {
                    m_receverLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
