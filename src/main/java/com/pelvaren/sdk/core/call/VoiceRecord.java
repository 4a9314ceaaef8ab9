package com.pelvaren.sdk.core.call;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Process;

import com.pelvaren.sdk.core.call.util.RtpPacket;
import com.pelvaren.sdk.core.call.util.VoiceSetup;
import com.pelvaren.sdk.work.CallAudioVolume;
import com.pelvaren.sdk.work.LogInfoSwitch;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * 录音发送线程：每次读一帧 PCM，编码后封成 RTP，从引擎共用的 socket 发往媒体地址。
 * 静音时照常读取但不发送；free() 或引擎标志清除后结束。
 */
public class VoiceRecord extends Thread {
	public DatagramSocket m_socket = null;
	public String m_ip = null;
	public int m_port = 0;
	public volatile boolean m_keep_running;
	/**
	 * run() 开始前与结束后为 true，VoiceCallHelper.free() 据此等待线程停止
	 */
	public volatile boolean ThreadSuccessStop = true;

	public VoiceRecord(DatagramSocket dSock, String ip, int port) {
		m_keep_running = true;
		m_socket = dSock;
		m_ip = ip;
		m_port = port;
	}

	public void free() {
		m_keep_running = false;
	}

	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		ThreadSuccessStop = false;
		AudioRecord record = null;
		try {
			VoiceSetup coder = VoiceCallHelper.getVoiceCoder();
			if (coder == null || !coder.initEncoder()) {
				return;
			}
			int sampleRate = VoiceSetup.getSampleSize();
			int frameBytes = VoiceSetup.getBufferSize();
			int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			record = new AudioRecord(CallAudioVolume.getAudioRecordType(), sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, frameBytes * 4));
			record.startRecording();

			byte[] pcm = new byte[frameBytes];
			byte[] encoded = new byte[VoiceSetup.g_voiceMaxEncoderBuffer];
			// 与 RtpReceiver 相同：一个 RTP 包最多 320 字节（含 12 字节包头）
			RtpPacket rtp = new RtpPacket(VoiceSetup.g_voiceMaxEncoderBuffer);
			rtp.setType(coder.voiceAudioType, true);
			InetSocketAddress target = new InetSocketAddress(m_ip, m_port);
			int sequence = 0;

			while (m_keep_running && CallManager.g_voiceEngineRuning) {
				int read = record.read(pcm, 0, frameBytes);
				if (read < 0) {
					break;
				}
				if (read == 0 || CallManager.g_micMuteStatus) {
					continue;
				}
				int len = coder.encoder(pcm, encoded, read);
				if (len <= 0 || len > rtp.m_packetLength - RtpPacket.getHeaderSize()) {
					continue;
				}
				rtp.setSequenceNumber(sequence);
				sequence = (sequence + 1) & 0xFFFF;
				rtp.setData(encoded, len);
				// 时间戳按每帧采样数递增
				rtp.create(VoiceSetup.getMinSamplesSize());
				m_socket.send(new DatagramPacket(rtp.m_packet, rtp.getDataTotalSize(), target));
			}
		} catch (Exception e) {
			// free() 关闭 socket 后发送失败，线程在此结束
			LogInfoSwitch.printException(e);
		} finally {
			if (record != null) {
				try {
					record.stop();
				} catch (Exception e) {
				}
				record.release();
			}
			ThreadSuccessStop = true;
		}
	}
}
