package com.pelvaren.sdk.core.call;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Process;
import android.os.SystemClock;

import com.pelvaren.sdk.core.call.util.VoiceSetup;
import com.pelvaren.sdk.work.CallAudioVolume;
import com.pelvaren.sdk.work.LogInfoSwitch;

/**
 * 放音线程：从抖动缓冲按序取出一帧编码数据，解码后写入通话音频流。
 * free() 或引擎标志清除后结束。
 */
public class VoiceTrack extends Thread {
	public volatile boolean m_keep_running;
	/**
	 * run() 开始前与结束后为 true，VoiceCallHelper.free() 据此等待线程停止
	 */
	public volatile boolean ThreadSuccessStop = true;

	public VoiceTrack() {
		m_keep_running = true;
	}

	public void free() {
		m_keep_running = false;
	}

	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		ThreadSuccessStop = false;
		AudioTrack track = null;
		try {
			VoiceSetup coder = VoiceCallHelper.getVoiceCoder();
			if (coder == null || !coder.initDecoder()) {
				return;
			}
			int sampleRate = VoiceSetup.getSampleSize();
			int frameBytes = VoiceSetup.getBufferSize();
			int minBuffer = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(CallAudioVolume.getAudioPlayType(), sampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, frameBytes * 4), AudioTrack.MODE_STREAM);
			track.play();

			byte[] encoded = new byte[VoiceSetup.g_voiceMaxEncoderBuffer];
			byte[] pcm = new byte[frameBytes];

			while (m_keep_running && CallManager.g_voiceEngineRuning) {
				AudioBufferIn buffer = VoiceCallHelper.getAudioBufferList();
				int len = buffer == null ? 0 : buffer.ReadData(encoded);
				if (len <= 0) {
					// 缓冲中暂无下一帧
					SystemClock.sleep(5);
					continue;
				}
				int pcmLen = coder.decoder(encoded, pcm, len, frameBytes);
				if (pcmLen > 0) {
					track.write(pcm, 0, Math.min(pcmLen, frameBytes));
				}
			}
		} catch (Exception e) {
			LogInfoSwitch.printException(e);
		} finally {
			if (track != null) {
				try {
					track.stop();
				} catch (Exception e) {
				}
				track.release();
			}
			m_keep_running = false;
			ThreadSuccessStop = true;
		}
	}
}
