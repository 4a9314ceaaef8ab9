/*
 * Plays the other side of a screen share. Request asks the backend for a share as one user. The
 * constructor opens the app's own TCPBuild link to a relay and sends a first text command once
 * connected. TCPBuild callbacks record the connection state and append every received frame to
 * m_frames, which Count scans for media frames. SendMedia builds frames in the same
 * header-plus-data shape.
 */
package standin;

import com.calleren.myapp.natives.DataTransCode;
import com.calleren.myapp.tools.TCPBuild;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

/**
 * 测试里另一个用户的屏幕共享：像应用那样向后台请求共享，并用应用的 TCPBuild 连到中转（tIp、tPort），
 * 连上后先发一条文字命令，记下收到的每一帧，能按应用的格式（16 字节头 + 数据）发音视频帧。
 */
public class SSPeer {
	final TCPBuild m_tb = new TCPBuild();
	/** 收到的帧：{命令号, 数据} */
	public final List<Object[]> m_frames = new ArrayList<>();
	/**
	 * Written from TCPBuild callbacks and read by the test thread, hence volatile.
	 */
	public volatile boolean m_connected = false, m_disconnected = false;
	static int g_serial = 0;

	/** 连到中转，连上后发 firstCmd（"A-1-SS-Accept"、"A-1-SS-Reject"、"A-1-SS-Establish"） */
	public SSPeer(String ip, int port, String firstCmd) {
		m_tb.setOnDataReceiveListener(new TCPBuild.OnDataReceiveListener() {
			public void onConnectSuccess() {
				// The command is handed to TCPBuild before m_connected is set, so a test that sees
				// m_connected knows the command has gone out.
				m_tb.sendStrCmds(firstCmd, 0);
				m_connected = true;
			}

			public void onConnectFail() {
				m_disconnected = true;
			}

			public void onDisconnect() {
				m_disconnected = true;
			}

			public void onDataReceive(byte[] buffer, int len, int direct) {
				// Callbacks and Count run on different threads, so both lock the list.
				synchronized (m_frames) {
					m_frames.add(new Object[]{direct, buffer});
				}
			}
		});
		m_tb.connect(ip, port);
	}

	/** 收到的类型为 type（1 视频 2 音频）的媒体帧的个数 */
	public int Count(int type) {
		int n = 0;
		synchronized (m_frames) {
			// Counts only command-101 frames longer than the 16-byte header whose byte 7 matches
			// type; 101 is the same command SendMedia uses.
			for (Object[] f : m_frames)
				if ((int) f[0] == 101 && ((byte[]) f[1]).length > 16 && ((byte[]) f[1])[7] == type)
					n++;
		}
		return n;
	}

	/** 发一帧音视频（type 1 视频 2 音频） */
	public void SendMedia(int type, byte[] data) {
		// The serial runs 1, 2, …, 1024 and then wraps to 1. It is static, so all peers share one
		// sequence.
		g_serial = g_serial >= 1024 ? 1 : g_serial + 1;
		// The header goes in front of the payload, e.g. 100 bytes of data with the 16-byte header
		// make a 116-byte frame.
		byte[] head = DataTransCode.getInstance().RingBufferFormHTHeader(0, data.length, type, g_serial);
		byte[] frame = new byte[head.length + data.length];
		System.arraycopy(head, 0, frame, 0, head.length);
		System.arraycopy(data, 0, frame, head.length, data.length);
		m_tb.sendByteCmd(frame, 101);
	}

	/** 断开与中转的连接 */
	public void Close() {
		m_tb.disconnect();
	}

	public void SendText(String cmd) {
		m_tb.sendStrCmds(cmd, 0);
	}

	/** 以 from 的身份向后台请求与 to 共享屏幕（同应用的 ssRequest） */
	public static String Request(long from, long to) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("calleren.server") + "/Invitation/SSRequest/Info/").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("CALLEREN-USERID", String.valueOf(from));
		c.setRequestProperty("CALLEREN-TOKEN", BackendServer.UserToken(from));
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = c.getOutputStream()) {
			// The current time serves as the request id.
			os.write(("ssrequestid=" + System.currentTimeMillis() + "&touserid=" + URLEncoder.encode(String.valueOf(to), "UTF-8"))
					.getBytes(StandardCharsets.UTF_8));
		}
		// Returns the raw response body for the caller to parse.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
