/*
 * Supplies the device pieces screen sharing needs under Robolectric. Install registers a silent
 * microphone that takes real time, plus pass-through AVC and AAC codecs. AllowCapture answers the
 * capture-permission screen with a working projection token, and IsCapturePrompt recognises the
 * intent it should answer. Surfaces gives shown SurfaceViews their surface callbacks. m_created is
 * the only instance state and records which SurfaceViews currently have a surface.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * 宿主里设备与系统的那一部分（屏幕共享用）：录屏授权对话框（用户点“立即开始”）和它给出的 MediaProjection，
 * 按实际速度出声的麦克风，编解码器（编出的数据即输入本身），窗口里显示出来的 SurfaceView 的画面。
 */
class ScreenDevice {
	/** 编解码器一帧的大小上限 */
	static final int CodecBuffer = 512 * 1024;
	/**
	 * Weak keys let views that leave the hierarchy be collected without an explicit removal.
	 */
	final Set<SurfaceView> m_created = java.util.Collections.newSetFromMap(new WeakHashMap<>());

	/** 装上设备：麦克风与编解码器 */
	static void Install() {
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				// 静音，按采样率等到录够这么多
				SystemClock.sleep(1000L * sizeInBytes / (record.getSampleRate() * record.getChannelCount() * 2));
				return sizeInBytes;
			}
		});
		// One config serves both directions: each call copies input to output unchanged, with
		// buffers capped at CodecBuffer.
		ShadowMediaCodec.CodecConfig same = new ShadowMediaCodec.CodecConfig(CodecBuffer, CodecBuffer, (in, out) -> out.put(in));
		for (String mime : new String[]{MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC}) {
			ShadowMediaCodec.addEncoder(mime, same);
			ShadowMediaCodec.addDecoder(mime, same);
		}
	}

	static boolean IsCapturePrompt(Intent intent) {
		// Matched by class-name suffix only, whatever package qualifies that activity name.
		return intent.getComponent() != null && intent.getComponent().getClassName().endsWith("MediaProjectionPermissionActivity");
	}

	/** 录屏授权对话框：用户同意，交回带 MediaProjection 令牌的结果 */
	static void AllowCapture(ShadowActivity requester, Intent request) {
		IMediaProjectionCallback[] callback = new IMediaProjectionCallback[1];
		IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
				new Class<?>[]{IMediaProjection.class}, (p, m, args) -> {
					switch (m.getName()) {
						case "start":
						case "registerCallback":
							// start and registerCallback both keep the callback so that stop can
							// report onStop to it.
							callback[0] = (IMediaProjectionCallback) args[0];
							return null;
						case "stop":
							if (callback[0] != null)
								callback[0].onStop();
							return null;
						case "isValid":
						case "canProjectVideo":
						case "canProjectAudio":
							return true;
						case "applyVirtualDisplayFlags":
							// Returns the flags it was given, unchanged.
							return args[0];
						case "asBinder":
							return null;
					}
					Class<?> r = m.getReturnType();
					// Any other method gets false, 0 or null according to its return type.
					return r == boolean.class ? false : r == int.class ? 0 : null;
				});
		Binder token = new Binder();
		// attachInterface makes the Binder report the proxy as its local interface, so code that
		// reads the extra back finds the projection in-process.
		token.attachInterface(projection, IMediaProjection.class.getName());
		Intent data = new Intent();
		data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
		// Delivered as an OK activity result to the activity that made the request.
		requester.receiveResult(request, Activity.RESULT_OK, data);
	}

	/** 窗口系统：显示出来的 SurfaceView 得到画面（surfaceCreated），不再显示时收回（surfaceDestroyed） */
	void Surfaces(View v) {
		if (v instanceof SurfaceView) {
			SurfaceView sv = (SurfaceView) v;
			ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(sv)).getFakeSurfaceHolder();
			// add and remove report whether the set changed, so each callback fires once per show
			// and once per hide even when Surfaces is called repeatedly.
			if (sv.isShown() && m_created.add(sv)) {
				// The callbacks are copied to an array first, so a callback that changes the list
				// does not disturb the loop.
				for (SurfaceHolder.Callback cb : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
					cb.surfaceCreated(holder);
			} else if (!sv.isShown() && m_created.remove(sv)) {
				for (SurfaceHolder.Callback cb : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
					cb.surfaceDestroyed(holder);
			}
		} else if (v instanceof ViewGroup) {
			// Other view groups are walked depth first so that nested SurfaceViews are reached.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				Surfaces(((ViewGroup) v).getChildAt(i));
		}
	}
}
