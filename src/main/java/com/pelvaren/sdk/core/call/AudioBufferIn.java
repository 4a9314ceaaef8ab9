/*
 * Wraps a native inbound voice buffer that is set up at construction. Push adds audio and ReadData
 * drains it; after Free destroys the buffer, both do nothing and ReadData returns 0.
 */
package com.pelvaren.sdk.core.call;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.natives.VoiceTransBufferIn;

public class AudioBufferIn {

	public VoiceTransBufferIn voiceBuffer = null;

	public AudioBufferIn() {

		voiceBuffer = new VoiceTransBufferIn();
		voiceBuffer.Init(ULSService.getContext());

	}

	public synchronized void Free() {
		if (voiceBuffer != null) {
			voiceBuffer.Destroy();
		}
		voiceBuffer = null;
	}

	public synchronized void Push(byte[] data, int size, int rate) {
		if (voiceBuffer != null) {
			voiceBuffer.Add(data, size, rate);
		}
	}

	public synchronized int ReadData(byte[] out) { 
		if (voiceBuffer == null) {
			return 0;
		} else {
			return voiceBuffer.ReadData(out);

		}
	}

}
