package com.pelvaren.sdk.core.audio.config;

import com.pelvaren.sdk.core.call.util.VoiceSetup;

/**
 * 音频帧配置
 */
public class AudioConfig {

	/**
	 * 一帧 PCM 的字节数（16 位单声道，20 毫秒），同当前编码设置
	 */
	public static int getFrameSize() {
		return VoiceSetup.getBufferSize();
	}
}
