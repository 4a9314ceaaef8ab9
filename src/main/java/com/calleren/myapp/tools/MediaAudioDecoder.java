/*
 * Plays AAC audio. start configures an AAC decoder from MediaAudioEncoder's MIME type, sample rate
 * and channel count plus a fixed codec-config buffer, then opens a streaming 16-bit mono
 * AudioTrack at the same rate. decode feeds one encoded frame and writes every PCM buffer ready by
 * then to the track, and stop releases both. All three methods share one lock. m_track is non-null
 * whenever m_codec is, because a failure in start calls stop, which clears both.
 */
package com.calleren.myapp.tools;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * 屏幕共享的声音播放：把 MediaAudioEncoder 编出的 AAC 帧解码后用 AudioTrack 播放
 */
public class MediaAudioDecoder {
	static final String Tag = "MediaAudioDecoder";
	private MediaCodec m_codec = null;
	private AudioTrack m_track = null;
	private final MediaCodec.BufferInfo m_info = new MediaCodec.BufferInfo();

	public synchronized void start() {
		// Calling start again while running changes nothing.
		if (m_codec != null)
			return;
		try {
			MediaFormat format = MediaFormat.createAudioFormat(MediaAudioEncoder.MIME_TYPE,
					MediaAudioEncoder.SAMPLE_RATE, MediaAudioEncoder.CHANNEL_COUNT);
			// AudioSpecificConfig：AAC-LC(2)、44.1 kHz(序号 4)、单声道(1)
			format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{(byte) 0x12, (byte) 0x08}));
			m_codec = MediaCodec.createDecoderByType(MediaAudioEncoder.MIME_TYPE);
			m_codec.configure(format, null, null, 0);
			m_codec.start();
			// getMinBufferSize can return a negative error code; Math.max with 4096 still gives a
			// usable size, for example max(-2, 4096) = 4096.
			int minSize = AudioTrack.getMinBufferSize(MediaAudioEncoder.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			m_track = new AudioTrack.Builder()
					.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
					.setAudioFormat(new AudioFormat.Builder().setSampleRate(MediaAudioEncoder.SAMPLE_RATE)
							.setChannelMask(AudioFormat.CHANNEL_OUT_MONO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
					.setBufferSizeInBytes(Math.max(minSize, 4096))
					.setTransferMode(AudioTrack.MODE_STREAM)
					.build();
			m_track.play();
		} catch (Exception e) {
			Log.e(Tag, "start " + e);
			stop();
		}
	}

	/**
	 * 解码一个 AAC 帧并播放解出的声音
	 */
	public synchronized void decode(byte[] data, int offset, int length) {
		if (m_codec == null)
			return;
		// Waits up to 10 ms for an input buffer and drops the frame if none is free; offset and
		// length pick the AAC frame out of a larger array.
		int inIndex = m_codec.dequeueInputBuffer(10000);
		if (inIndex >= 0) {
			ByteBuffer input = m_codec.getInputBuffer(inIndex);
			input.clear();
			input.put(data, offset, length);
			m_codec.queueInputBuffer(inIndex, 0, length, System.nanoTime() / 1000, 0);
		}
		int outIndex = m_codec.dequeueOutputBuffer(m_info, 0);
		// Drains every ready output. Each PCM buffer is copied out and written to the track before
		// it goes back to the codec; in streaming mode the write blocks until the track has room.
		while (outIndex >= 0 || outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			if (outIndex >= 0) {
				ByteBuffer output = m_codec.getOutputBuffer(outIndex);
				byte[] pcm = new byte[m_info.size];
				output.position(m_info.offset);
				output.get(pcm, 0, m_info.size);
				m_track.write(pcm, 0, pcm.length);
				m_codec.releaseOutputBuffer(outIndex, false);
			}
			outIndex = m_codec.dequeueOutputBuffer(m_info, 0);
		}
	}

	/**
	 * Also cleans up after a failed start, so each part is checked for null, and stop errors are
	 * ignored so that release still runs.
	 */
	public synchronized void stop() {
		if (m_codec != null) {
			try {
				m_codec.stop();
			} catch (Exception e) {
			}
			m_codec.release();
			m_codec = null;
		}
		if (m_track != null) {
			try {
				m_track.stop();
			} catch (Exception e) {
			}
			m_track.release();
			m_track = null;
		}
	}
}
