/*
 * A thread that reads datagrams from the engine's shared socket while both its own flag and
 * CallManager.g_voiceEngineRuning hold. It drops packets shorter than the header and those whose
 * RTP type model is not 1, and pushes the rest into the jitter buffer from VoiceCallHelper.
 * ThreadSuccessStop tells VoiceCallHelper.free when the loop has ended.
 */
package com.pelvaren.sdk.core.call;

import android.os.Process;

import com.pelvaren.sdk.core.call.util.RtpPacket;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.work.LogInfoSwitch;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class RtpReceiver extends Thread {
	public DatagramSocket getSocket = null;
	public volatile boolean m_keep_running;
	/**
	 * True before run starts and again once it exits; VoiceCallHelper.free polls it.
	 */
	public volatile boolean ThreadSuccessStop = true;

	/** Creates new RtpReceiver */
	public RtpReceiver(DatagramSocket dSock) {
		try {
			m_keep_running = true;
			getSocket = dSock;
		} catch (Exception e) {
			LogInfoSwitch.printException(e);
		}
	}
    /**
     * Only clears the flag; the loop sees it at its next check, at the latest after the 400 ms
     * receive timeout.
     */
    public void free() {
    	m_keep_running= false;
    }

	/** start thread */
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		try {
			ThreadSuccessStop = false;
			// One 320-byte buffer is reused for every receive and decode.
			RtpPacket rtp_packet = new RtpPacket(320);
			byte[] m_receiveBuffer = rtp_packet.m_packet;
			// The logging switch is read once, when the thread starts.
			boolean write_Log = OrderTrans.checkDataState();

			while (m_keep_running && CallManager.g_voiceEngineRuning) {
				DatagramPacket pack = new DatagramPacket(m_receiveBuffer, 320);
				try {
					// The timeout makes receive return regularly so the loop can re-check both run
					// flags.
					getSocket.setSoTimeout(400);

					/* Receive rtp packet */
					getSocket.receive(pack);
				} catch (InterruptedIOException iioe) {
					if (write_Log) {
						LogInfoSwitch.print(6, 15, null);
					}
					continue;
				} catch (SocketException se) {
					if (write_Log) {
						LogInfoSwitch.print(6, 16, null);
					}
					if (this.getSocket.isClosed()) {
						ThreadSuccessStop = true;
						free();
						LogInfoSwitch.printException(se);
						return;
					}
					continue;
				}
				if (pack.getLength() < RtpPacket.getHeaderSize()) {
					continue;
				}
				/* parse data */
				rtp_packet.decode(pack.getLength());
				if (rtp_packet.getRtpTypeModel() != 1) {
					continue;
				}
				// Add packet to buffer
			    AudioBufferIn buf = VoiceCallHelper.getAudioBufferList();
			    buf.Push(rtp_packet.m_packet, rtp_packet.getSequenceNumber(), rtp_packet.getDataTotalSize());
			}/* end while */
			ThreadSuccessStop = true;
		} catch (Exception e) {
			LogInfoSwitch.printException(e);
			ThreadSuccessStop = true;
			free();
		}
	}
}
