package com.pelvaren.sdk.core.audio;

import com.pelvaren.sdk.natives.VoiceWorkEchoClear;

/**
 * 音频处理的全局设置（VoiceTransBufferOut 使用）：回声消除开关与处理器、语音处理器
 */
public class SdkContext {
	public static SdkContext g_instance = null;

	public boolean echoEnabled = false;
	public VoiceWorkEchoClear echoClear = null;
	// 未另行设置时原样输出
	public VoiceProcessor voiceProcessor = new VoiceProcessor();

	public static synchronized SdkContext getInstance() {
		if (g_instance == null) {
			g_instance = new SdkContext();
		}
		return g_instance;
	}

	/**
	 * 逐帧语音处理：输入一帧 PCM，写出处理后的一帧；本类把输入原样拷到输出
	 */
	public static class VoiceProcessor {
		public void ProcessStep(byte[] in, byte[] out) {
			System.arraycopy(in, 0, out, 0, Math.min(in.length, out.length));
		}
	}
}
