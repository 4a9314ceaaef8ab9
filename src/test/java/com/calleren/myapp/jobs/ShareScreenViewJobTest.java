/*
 * Checks the receiving side of a screen share. A shadow AVC decoder records each input buffer as
 * text. acceptShare has the peer request a share, accepts it in the dialog and connects the sharer
 * in the establish role. Frames must reach the decoder in send order and the video container must
 * show; after the sharer closes, a second share must show video again.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.SSPeer;

/** 对方请求向我共享屏幕，我接受：对方的画面经中转与环形缓冲按序送进解码器，通话界面显示画面 */
public class ShareScreenViewJobTest extends ShareCall {
	@Test
	public void framesReachViewer() throws Exception {
		inCall("13900001211", "13900001212");
		List<String> decoded = new ArrayList<>();
		// Registered before any share so the app's H.264 decoder is this one; it passes each
		// buffer through unchanged and appends its UTF-8 text to decoded.
		ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> {
			byte[] b = new byte[in.remaining()];
			in.get(b);
			synchronized (decoded) {
				decoded.add(new String(b, StandardCharsets.UTF_8));
			}
			out.put(b);
		}));
		SSPeer sharer = acceptShare();
		host.waitMs(300);
		sharer.SendMedia(1, "画面1".getBytes(StandardCharsets.UTF_8));
		host.waitMs(300);// 画面出现，Surface 建好后解码器才在
		for (int i = 2; i <= 4; i++)
			sharer.SendMedia(1, ("画面" + i).getBytes(StandardCharsets.UTF_8));
		// Frame 1 only brings the picture up and may not be decoded, so only the last three
		// entries are compared: frames 2, 3 and 4 in send order.
		assertTrue(host.waitUntil(() -> decoded.size() >= 3, 30000));
		assertEquals(List.of("画面2", "画面3", "画面4"), decoded.subList(decoded.size() - 3, decoded.size()));
		View video = host.current().findViewById(com.calleren.myapp.R.id.rl_call_video_container);
		assertEquals(View.VISIBLE, video.getVisibility());

		// 对方断开后再请求一次：第二次共享的画面照样显示
		sharer.Close();
		// Closing the sharer must hide the container before the second share starts.
		assertTrue(host.waitUntil(() -> video.getVisibility() == View.GONE, 30000));
		SSPeer second = acceptShare();
		host.waitMs(300);
		second.SendMedia(1, "画面5".getBytes(StandardCharsets.UTF_8));
		assertTrue(host.screen(), host.waitUntil(() -> video.getVisibility() == View.VISIBLE, 30000));
	}

	/** 对方请求共享，我接受；返回连上中转的对方 */
	private SSPeer acceptShare() throws Exception {
		SSPeer.Request(m_peerId, m_me);
		host.waitFor("widgetiew_dialogs_dialogs_button_ok", 10000);
		assertTrue(host.screen(), host.screen().contains("对方请求向您投屏，是否接受？"));
		host.tap("widgetiew_dialogs_dialogs_button_ok");
		Map<String, Object> ev = peerEvent("ssAccept", 10000);
		assertNotNull("对方没有收到接受", ev);
		SSPeer sharer = new SSPeer((String) ev.get("tIp"), port(ev), "A-1-SS-Establish");
		// Returns only once the sharer reports connected, so callers can send media straight away.
		assertTrue(host.waitUntil(() -> sharer.m_connected, 30000));
		return sharer;
	}
}
