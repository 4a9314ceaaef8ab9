/*
 * Records microphone audio on its own thread, encodes it to AAC-LC and passes each finished frame
 * to the listener on that same thread. start() launches record(), which sets up the recorder and
 * the encoder. It then loops: read PCM, queue it into the codec, and drain whatever output is
 * ready, until stop() clears m_running. On the way out, record() releases both the recorder and
 * the codec itself.
 */
package com.calleren.myapp.tools;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * 屏幕共享的声音：录音（44.1 kHz 单声道 16 位）编码为 AAC-LC，每个 AAC 帧交给 OnAudioRecordListener
 * （不带 ADTS 头；MediaAudioDecoder 用同样的参数解码）
 */
public class MediaAudioEncoder {
	static final String Tag = "MediaAudioEncoder";
	public static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
	public static final int SAMPLE_RATE = 44100;
	public static final int CHANNEL_COUNT = 1;
	public static final int BIT_RATE = 64000;

	public interface OnAudioRecordListener {
		void onAudioRecord(byte[] data, int offset, int length, long timestamp);
	}

	private OnAudioRecordListener m_listener = null;
	/**
	 * Volatile because stop() writes it on the caller's thread while record() polls it on the
	 * encoder thread.
	 */
	private volatile boolean m_running = false;
	private Thread m_thread = null;

	public void setOnAudioRecordListener(OnAudioRecordListener listener) {
		m_listener = listener;
	}

	public synchronized void start() {
		if (m_running)
			return;
		m_running = true;
		m_thread = new Thread(this::record, "audio_encoder");
		m_thread.start();
	}

	@SuppressLint("MissingPermission")
	private void record() {
		AudioRecord recorder = null;
		MediaCodec codec = null;
		try {
			int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// getMinBufferSize returns a negative code on error, so the max still yields 4096. At
			// 16-bit mono, 4096 bytes is 2048 samples, about 46 ms at 44.1 kHz.
			int bufferSize = Math.max(minSize, 4096);
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, CHANNEL_COUNT);
			format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
			// Set to the read buffer's size so that one read always fits in one input buffer.
			format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
			codec = MediaCodec.createEncoderByType(MIME_TYPE);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			recorder.startRecording();
			byte[] pcm = new byte[bufferSize];
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			while (m_running) {
				int read = recorder.read(pcm, 0, pcm.length);
				if (read > 0) {
					// If no input buffer frees up within 10 ms, this chunk of PCM is dropped
					// rather than stalling the next read.
					int inIndex = codec.dequeueInputBuffer(10000);
					if (inIndex >= 0) {
						ByteBuffer input = codec.getInputBuffer(inIndex);
						input.clear();
						input.put(pcm, 0, read);
						codec.queueInputBuffer(inIndex, 0, read, System.nanoTime() / 1000, 0);
					}
				}
				int outIndex = codec.dequeueOutputBuffer(info, 0);
				// Drains every output buffer ready now. A format-change notice is passed over, and
				// any other negative code, such as try-again-later, ends the drain until the next
				// read.
				while (outIndex >= 0 || outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					if (outIndex >= 0) {
						// Codec-config buffers are not forwarded, so the listener gets only audio
						// frames. Each frame is copied out because its buffer goes back to the
						// codec just below.
						if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
							ByteBuffer output = codec.getOutputBuffer(outIndex);
							byte[] data = new byte[info.size];
							output.position(info.offset);
							output.get(data, 0, info.size);
							if (m_listener != null)
								m_listener.onAudioRecord(data, 0, data.length, info.presentationTimeUs);
						}
						codec.releaseOutputBuffer(outIndex, false);
					}
					outIndex = codec.dequeueOutputBuffer(info, 0);
				}
			}
		} catch (Exception e) {
			Log.e(Tag, "record " + e);
		} finally {
			if (recorder != null) {
				try {
					recorder.stop();
				} catch (Exception e) {
				}
				recorder.release();
			}
			if (codec != null) {
				try {
					codec.stop();
				} catch (Exception e) {
				}
				codec.release();
			}
		}
	}

	public void stop() {
		Thread thread;
		synchronized (this) {
			m_running = false;
			thread = m_thread;
			m_thread = null;
		}
		// Skips the join when the encoder thread stops itself. Otherwise it waits at most 500 ms,
		// so the thread may still be releasing the recorder and codec when this returns.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(500);
			} catch (InterruptedException e) {
			}
		}
	}
}
