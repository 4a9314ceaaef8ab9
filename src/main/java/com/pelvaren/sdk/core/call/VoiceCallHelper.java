/*
 * Owns one static voice engine: a UDP socket, the voice coder, the jitter buffer and three
 * threads. VoiceRecord sends to the given host, RtpReceiver fills the jitter buffer, and
 * VoiceTrack plays. StartEngine frees any previous instance before building a new one, and
 * StopCall frees the current one. free signals the threads, closes the socket and waits for their
 * stop flags before releasing the buffer and coder.
 */
package com.pelvaren.sdk.core.call;

import android.os.SystemClock;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.core.call.util.VoiceSetup;
import com.pelvaren.sdk.work.CallAudioVolume;
import com.pelvaren.sdk.work.LogInfoSwitch;

import java.net.DatagramSocket;
import java.net.SocketException;

public class VoiceCallHelper {
	public static VoiceCallHelper callHelperInstance = null;
	public DatagramSocket dSocket = null;
	public VoiceSetup m_voiceCoder = null;
	public VoiceRecord m_senderRecord = null;
	public RtpReceiver m_receiverRtp = null;
	public VoiceTrack m_playerTrack = null;
	public AudioBufferIn m_jitterBuffer = null;

	public static VoiceCallHelper getVoiceCallHelper() {
		return callHelperInstance;
	}

	public static AudioBufferIn getAudioBufferList() {
		if (callHelperInstance != null) {
			return callHelperInstance.m_jitterBuffer;
		}
		return null;
	}

	public static VoiceSetup getVoiceCoder() {
		if (callHelperInstance != null) {
			return callHelperInstance.m_voiceCoder;
		}
		return null;
	}

	/**
	 * Reports the player thread's run flag; false when there is no engine or no player.
	 */
	public static boolean CheckPhoneOnCallIng() {
		if (callHelperInstance != null && callHelperInstance.m_playerTrack != null) {
			return callHelperInstance.m_playerTrack.m_keep_running;
		}
		return false;
	}

	/**
	 * With no engine, volume is still uninitialised.
	 */
	public static synchronized void StopCall() {
		if (callHelperInstance != null) {
			synchronized (callHelperInstance) {
				callHelperInstance.free();
				callHelperInstance = null;
			}
		} else {
			CallAudioVolume.Instance().VolumeUnInit(true);
		}
	}

	/**
	 * If creating the socket or a handler fails, false is returned with the partly built instance
	 * left installed and the running flag still true; the next StopCall or StartEngine frees it.
	 */
	public static synchronized boolean StartEngine(String ip, int port, int audioCapbilties) {
		CallManager.g_voiceUnInitSuccess = false;
		if (callHelperInstance != null) {
			callHelperInstance.free();
			callHelperInstance = null;
		}
		// Set after the old engine's free() cleared it and before the threads start, so
		// RtpReceiver's loop condition already holds when it runs.
		CallManager.g_voiceEngineRuning = true;
		callHelperInstance = new VoiceCallHelper();

		// initialise the voice coder
		callHelperInstance.m_voiceCoder = new VoiceSetup(ULSService.getApplicationContext(), audioCapbilties);

		try {
			// One socket serves both the sender and the receiver, so the receiver reads on the
			// same local port the sender sends from.
			callHelperInstance.dSocket = new DatagramSocket();
		} catch (SocketException e1) {
			LogInfoSwitch.printException(e1);
			return false;
		}

		try {
			// initialise media handlers
			callHelperInstance.m_jitterBuffer = new AudioBufferIn();
			callHelperInstance.m_senderRecord = new VoiceRecord(callHelperInstance.dSocket, ip, port);
			callHelperInstance.m_receiverRtp = new RtpReceiver(callHelperInstance.dSocket);
			callHelperInstance.m_playerTrack = new VoiceTrack();
			// start media handlers
			callHelperInstance.m_senderRecord.start();
			callHelperInstance.m_receiverRtp.start();
			callHelperInstance.m_playerTrack.start();
		} catch (Exception e) {
			LogInfoSwitch.printException(e);
			return false;
		}
		return true;
	}

	public synchronized void free() {
		// Starts at 3 and drops by one for each missing handler; with all three present the first
		// wait is 200 ms, otherwise 100 ms.
		int runningCount = 3;
		CallManager.g_voiceEngineRuning = false;
		/*
		 * set false,than thread will stop.
		 */
		try {
			if (m_playerTrack != null) {
				m_playerTrack.free();
			} else {
				runningCount--;
			}
		} catch (Exception e) {
		}

		try {
			if (m_senderRecord != null) {
				m_senderRecord.free();
			} else {
				runningCount--;
			}
		} catch (Exception e) {

		}

		try {
			if (m_receiverRtp != null) {
				m_receiverRtp.free();
			} else {
				runningCount--;
			}
		} catch (Exception e) {

		}
		try {
			if (dSocket != null) {
				// Closing the socket makes RtpReceiver's pending receive throw SocketException, so
				// it stops without waiting for its timeout.
				dSocket.close();
			}
		} catch (Exception e) {

		}
		dSocket = null;

		/*
		 * 必须要在线程停止才能继释放
		 */
		if (runningCount > 0) {
			try {
				SystemClock.sleep(runningCount >= 3 ? 200 : 100);
				int sTime = 5;
				// Up to five checks 200 ms apart, nulling each handler that has stopped. With all
				// three running the longest wait is 200 + 5 × 200 = 1200 ms, after which free
				// continues regardless.
				while (sTime-- > 0) {
					int after_sleep = 3;
					if (m_senderRecord == null || m_senderRecord.ThreadSuccessStop) {
						m_senderRecord = null;
						after_sleep--;
					}

					if (m_receiverRtp == null || m_receiverRtp.ThreadSuccessStop) {
						m_receiverRtp = null;
						after_sleep--;
					}

					if (m_playerTrack == null || m_playerTrack.ThreadSuccessStop) {
						m_playerTrack = null;
						after_sleep--;
					}
					if (after_sleep <= 0) {
						break;
					}
					SystemClock.sleep(200);
				}

			} catch (Exception e) {

			}
		}

		if (m_jitterBuffer != null) {
			m_jitterBuffer.Free();
			m_jitterBuffer = null;
		}
		// free voice setup
		if (m_voiceCoder != null) {
			m_voiceCoder.destroy();
			m_voiceCoder = null;
		}
		// g_voiceUnInitSuccess is set true last, so checkCallStateOnReady reports ready only after
		// cleanup finishes.
		CallAudioVolume.Instance().VolumeUnInit(true);
		CallManager.g_micMuteStatus = false;
		CallManager.g_voiceUnInitSuccess = true;
	}
}
