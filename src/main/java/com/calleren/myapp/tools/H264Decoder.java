/*
 * Decodes H.264 onto a Surface. The constructor configures a decoder at the fixed VideoUtils size
 * and binds it to the surface; decodeFrame feeds one buffer and renders every output ready by
 * then; freeMediaCodec releases the decoder. A failed constructor leaves the codec null, which
 * turns decodeFrame into a no-op.
 */
package com.calleren.myapp.tools;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * 共享画面的 H.264 解码，直接显示到给定的 Surface。
 * decodeFrame 依次接收 SPS、PPS 和各帧（带起始码）
 */
public class H264Decoder {
	static final String Tag = "H264Decoder";
	private MediaCodec m_codec = null;
	private final MediaCodec.BufferInfo m_info = new MediaCodec.BufferInfo();

	public H264Decoder(Surface surface) {
		try {
			MediaFormat format = MediaFormat.createVideoFormat(VideoUtils.MIME_TYPE, VideoUtils.DECODE_WIDTH, VideoUtils.DECODE_HEIGHT);
			m_codec = MediaCodec.createDecoderByType(VideoUtils.MIME_TYPE);
			m_codec.configure(format, surface, null, 0);
			m_codec.start();
		} catch (Exception e) {
			Log.e(Tag, "create " + e);
			freeMediaCodec();
		}
	}

	/**
	 * 送入一帧并把已解出的画面显示出来
	 */
	public synchronized void decodeFrame(byte[] frame) {
		if (m_codec == null)
			return;
		// Waits at most 10000 µs (10 ms) for an input buffer; if none frees up in that time, this
		// frame is dropped.
		int inIndex = m_codec.dequeueInputBuffer(10000);
		if (inIndex >= 0) {
			ByteBuffer buffer = m_codec.getInputBuffer(inIndex);
			buffer.clear();
			buffer.put(frame);
			// System.nanoTime()/1000 converts nanoseconds to the microseconds MediaCodec expects.
			m_codec.queueInputBuffer(inIndex, 0, frame.length, System.nanoTime() / 1000, 0);
		}
		int outIndex = m_codec.dequeueOutputBuffer(m_info, 0);
		// Loops until the codec reports nothing more is ready. A format change carries no buffer,
		// so polling just continues. releaseOutputBuffer with true draws the frame on the surface.
		while (outIndex >= 0 || outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			if (outIndex >= 0)
				m_codec.releaseOutputBuffer(outIndex, true);
			outIndex = m_codec.dequeueOutputBuffer(m_info, 0);
		}
	}

	public synchronized void freeMediaCodec() {
		if (m_codec == null)
			return;
		try {
			// stop can throw when the codec is in an error state; the exception is ignored so that
			// release still runs.
			m_codec.stop();
		} catch (Exception e) {
		}
		m_codec.release();
		m_codec = null;
	}
}
