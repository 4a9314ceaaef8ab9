/*
 * Captures the screen as H.264. start builds a Surface-input encoder, mirrors the projection onto
 * a virtual display that draws into that surface, and launches a drain thread. The thread reads
 * encoded output and passes it to the OnFrameListener: SPS and PPS come from the output format,
 * then each frame follows with its key flag and timestamp. stop clears the running flag, waits
 * briefly for the thread and releases the display, codec and surface; the projection's onStop
 * callback also calls stop.
 */
package com.calleren.myapp.tools;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * 屏幕录制的 H.264 编码：MediaProjection 的虚拟屏幕画到编码器的输入 Surface，
 * 编码输出在后台线程取出，SPS/PPS 与每一帧分别交给 OnFrameListener
 */
public class H264Encoder {
	static final String Tag = "H264Encoder";
	/**
	 * 帧类型：1 关键帧（及 SPS/PPS），0 普通帧
	 */
	public static final int FrameKey = 1;
	public static final int FrameNormal = 0;

	/**
	 * Both callbacks run on the drain thread, not on the thread that called start.
	 */
	public interface OnFrameListener {
		void onSpsPpsListener(int type, byte[] sps, int sps_len, byte[] pps, int pps_len);

		void onFameListener(int type, byte[] data, int len, long timestamp);
	}

	private final MediaProjection m_projection;
	private final int m_density;
	private OnFrameListener m_listener = null;
	private MediaCodec m_codec = null;
	private Surface m_surface = null;
	private VirtualDisplay m_display = null;
	private volatile boolean m_running = false;
	private Thread m_thread = null;

	public H264Encoder(MediaProjection projection, int density) {
		m_projection = projection;
		m_density = density;
	}

	public void setOnFrameListener(OnFrameListener listener) {
		m_listener = listener;
	}

	public synchronized void start() {
		// Calling start again while it is running does nothing.
		if (m_running)
			return;
		try {
			MediaFormat format = MediaFormat.createVideoFormat(VideoUtils.MIME_TYPE, VideoUtils.DECODE_WIDTH, VideoUtils.DECODE_HEIGHT);
			// COLOR_FormatSurface means frames arrive through createInputSurface rather than
			// through input buffers, so this class never queues input itself.
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			format.setInteger(MediaFormat.KEY_BIT_RATE, VideoUtils.BIT_RATE);
			format.setInteger(MediaFormat.KEY_BITRATE_MODE, VideoUtils.BITRATE_MODE);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, VideoUtils.FRAME_RATE);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, VideoUtils.I_FRAME_INTERVAL);
			m_codec = MediaCodec.createEncoderByType(VideoUtils.MIME_TYPE);
			m_codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			// MediaCodec requires createInputSurface to come after configure and before start.
			m_surface = m_codec.createInputSurface();
			m_codec.start();
			// Android 14 起须先登记回调才能建虚拟屏幕；录屏被系统停止时停止编码
			m_projection.registerCallback(new MediaProjection.Callback() {
				@Override
				public void onStop() {
					H264Encoder.this.stop();
				}
			}, null);
			// Width and height match the encoder format, so the display fills the encoder surface
			// without scaling.
			m_display = m_projection.createVirtualDisplay("calleren_screen", VideoUtils.DECODE_WIDTH, VideoUtils.DECODE_HEIGHT,
					m_density, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, m_surface, null, null);
		} catch (Exception e) {
			Log.e(Tag, "start " + e);
			// A failure at any step releases whatever was already created and leaves m_running
			// false, so start can be tried again.
			release();
			return;
		}
		m_running = true;
		m_thread = new Thread(this::drain, "h264_encoder");
		m_thread.start();
	}

	/**
	 * 取编码输出：输出格式里的 csd-0/csd-1 是 SPS/PPS，其后每个输出缓冲是一帧
	 */
	private void drain() {
		// The local copy keeps the loop on the same codec after release sets the field to null.
		// Once that codec is released, dequeueOutputBuffer throws and the loop exits.
		MediaCodec codec = m_codec;
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (m_running) {
			int index;
			try {
				// The 10000 µs timeout makes the loop recheck m_running at least every 10 ms when
				// no output arrives.
				index = codec.dequeueOutputBuffer(info, 10000);
			} catch (Exception e) {
				break;
			}
			if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				MediaFormat format = codec.getOutputFormat();
				// csd-0 and csd-1 hold the SPS and PPS; if either is missing, the listener is not
				// called.
				byte[] sps = getBytes(format.getByteBuffer("csd-0"));
				byte[] pps = getBytes(format.getByteBuffer("csd-1"));
				if (m_listener != null && sps != null && pps != null)
					m_listener.onSpsPpsListener(FrameKey, sps, sps.length, pps, pps.length);
			} else if (index >= 0) {
				// Codec-config buffers repeat what csd-0 and csd-1 already gave, so they are
				// skipped, and so are empty buffers. Each frame is copied into a new array because
				// the output buffer is handed back to the codec right after.
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
					ByteBuffer buffer = codec.getOutputBuffer(index);
					byte[] data = new byte[info.size];
					buffer.position(info.offset);
					buffer.get(data, 0, info.size);
					int type = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? FrameKey : FrameNormal;
					if (m_listener != null)
						m_listener.onFameListener(type, data, data.length, info.presentationTimeUs);
				}
				// Every dequeued buffer goes back to the codec, skipped ones included, or the
				// encoder would run out of output buffers.
				codec.releaseOutputBuffer(index, false);
			}
		}
	}

	private static byte[] getBytes(ByteBuffer buffer) {
		if (buffer == null)
			return null;
		// Copies from the buffer's position to its limit, which moves the position of the buffer
		// passed in.
		byte[] data = new byte[buffer.remaining()];
		buffer.get(data);
		return data;
	}

	public void stop() {
		Thread thread;
		synchronized (this) {
			m_running = false;
			thread = m_thread;
			m_thread = null;
		}
		// The join is skipped when stop runs on the drain thread itself, since the thread would
		// otherwise wait on itself; in other cases it waits at most 500 ms.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(500);
			} catch (InterruptedException e) {
			}
		}
		release();
	}

	private synchronized void release() {
		// The display is released before the codec and surface it draws into.
		if (m_display != null) {
			m_display.release();
			m_display = null;
		}
		if (m_codec != null) {
			try {
				m_codec.stop();
			} catch (Exception e) {
			}
			m_codec.release();
			m_codec = null;
		}
		if (m_surface != null) {
			m_surface.release();
			m_surface = null;
		}
	}
}
