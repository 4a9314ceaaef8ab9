/*
 * Gives MediaCodec an input surface fed by a daemon thread. Every FrameMs milliseconds the thread
 * renders the topmost window at half size to JPEG and queues those bytes as one input buffer. With
 * ScreenDevice's pass-through codec config, the encoder's output is those same JPEG bytes. The
 * thread stops when the surface is no longer valid or the codec throws IllegalStateException.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 宿主里设备的一部分：编码器的输入 Surface。录屏时虚拟屏幕画到这个 Surface 上，编码器把每一画面编成一帧；
 * 这里每 100 毫秒把最上面窗口的画面（缩成一半，压成 JPEG）作为一帧送进编码器，编码器的输出即这些数据。
 */
@Implements(MediaCodec.class)
public class ShadowScreenCodec extends ShadowMediaCodec {
	static final long FrameMs = 100;
	@RealObject
	MediaCodec m_codec;

	@Implementation
	protected Surface createInputSurface() {
		// A SurfaceTexture with name 0 only provides a Surface object to hand out.
		Surface surface = new Surface(new SurfaceTexture(0));
		Thread t = new Thread(() -> Feed(surface), "screen-frames");
		t.setDaemon(true);
		t.start();
		return surface;
	}

	void Feed(Surface surface) {
		while (surface.isValid()) {
			// This runs off the main thread, so with ShadowDeviceSleep installed it is a real 100
			// ms wait.
			SystemClock.sleep(FrameMs);
			byte[] frame = Screen();
			if (frame == null)
				continue;
			try {
				// Waits up to 10000 µs, i.e. 10 ms; if no buffer is free, this frame is dropped.
				int index = m_codec.dequeueInputBuffer(10000);
				if (index < 0)
					continue;
				ByteBuffer in = m_codec.getInputBuffer(index);
				in.clear();
				in.put(frame);
				// The presentation time is in microseconds: uptime in milliseconds times 1000.
				m_codec.queueInputBuffer(index, 0, frame.length, SystemClock.uptimeMillis() * 1000, 0);
			} catch (IllegalStateException e) {
				return;// 编码器已停止
			}
		}
	}

	/** 最上面窗口的画面 */
	static byte[] Screen() {
		try {
			List<View> views = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
			if (views.isEmpty())
				return null;
			// The last view in the window list is treated as the topmost window.
			View top = views.get(views.size() - 1);
			// Halves each side, e.g. 1080x1920 becomes 540x960. The floor of 1 keeps createBitmap
			// from getting a zero size before layout.
			int w = Math.max(1, top.getWidth() / 2), h = Math.max(1, top.getHeight() / 2);
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.scale(0.5f, 0.5f);
			top.draw(canvas);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 60, out);
			return out.toByteArray();
		} catch (RuntimeException e) {
			// Any runtime failure while drawing yields null, and Feed skips that tick.
			return null;
		}
	}
}
