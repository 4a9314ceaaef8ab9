/*
 * Keeps one TCP connection to a relay server, using frames of a 4-byte command, a 4-byte
 * big-endian length and the payload. connect() drops any old connection, then a background thread
 * connects, reports the result and reads frames, posting each callback to the main looper. Sends
 * go through a single-thread executor created per connection, so frames leave whole and in call
 * order. Only the thread whose socket is still in m_socket may report, so a replaced or
 * disconnected thread stays silent.
 */
package com.calleren.myapp.tools;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 屏幕共享的 TCP 连接（连到共享中转服务器）。
 * 每帧：4 字节命令号 + 4 字节数据长度（大端）+ 数据。
 * 文字命令（"A-1-SS-Establish" 等）命令号为 0，数据为 UTF-8 文字；音视频数据命令号为 101。
 * 收到的每一帧交给 OnDataReceiveListener.onDataReceive(数据, 长度, 命令号)。
 * 监听者的回调都在主线程上（UiCallMain 在回调里直接改界面）。
 */
public class TCPBuild {
	static final String Tag = "TCPBuild";
	/**
	 * 连接超时（毫秒）
	 */
	static final int ConnectTimeout = 5000;

	public interface OnDataReceiveListener {
		void onConnectSuccess();

		void onConnectFail();

		void onDisconnect();

		void onDataReceive(byte[] buffer, int len, int direct);
	}

	private static TCPBuild g_instance = null;

	private OnDataReceiveListener m_listener = null;
	private final Handler m_main = new Handler(Looper.getMainLooper());
	private Socket m_socket = null;
	private DataOutputStream m_output = null;
	private volatile boolean m_isConnect = false;
	/**
	 * 发送按调用顺序在一个线程里进行，不占用调用者（UI、编码）线程
	 */
	private ExecutorService m_sender = null;

	public static synchronized TCPBuild getInstance() {
		if (g_instance == null)
			g_instance = new TCPBuild();
		return g_instance;
	}

	public void setOnDataReceiveListener(OnDataReceiveListener listener) {
		m_listener = listener;
	}

	public boolean isConnect() {
		return m_isConnect;
	}

	/**
	 * 在后台线程连接，结果通过 onConnectSuccess / onConnectFail 通知，之后在同一线程接收数据
	 */
	public synchronized void connect(final String ip, final int port) {
		disconnect();
		final Socket socket = new Socket();
		m_socket = socket;
		m_sender = Executors.newSingleThreadExecutor();
		new Thread("tcp_build") {
			@Override
			public void run() {
				DataInputStream input;
				try {
					socket.connect(new InetSocketAddress(ip, port), ConnectTimeout);
					socket.setTcpNoDelay(true);
					input = new DataInputStream(socket.getInputStream());
					synchronized (TCPBuild.this) {
						// A disconnect() or a newer connect() during the handshake has replaced
						// m_socket, so this thread quits without marking itself connected.
						if (m_socket != socket)
							return;
						m_output = new DataOutputStream(socket.getOutputStream());
						m_isConnect = true;
					}
				} catch (Exception e) {
					Log.e(Tag, "connect " + ip + ":" + port + " " + e);
					closeSocket(socket);
					if (isCurrent(socket) && m_listener != null)
						m_main.post(() -> m_listener.onConnectFail());
					return;
				}
				if (m_listener != null)
					m_main.post(() -> m_listener.onConnectSuccess());
				try {
					while (true) {
						// These calls block until a whole frame arrives. Closing the socket in
						// disconnect() makes them throw, which ends the loop.
						int cmd = input.readInt();
						int len = input.readInt();
						byte[] data = new byte[len];
						input.readFully(data);
						if (m_listener != null)
							m_main.post(() -> m_listener.onDataReceive(data, len, cmd));
					}
				} catch (IOException e) {
					// 对方关闭或网络断开；主动 disconnect 时不再通知
				}
				// A user-initiated disconnect() has already cleared m_socket, so only a drop
				// caused by the peer or the network reaches onDisconnect.
				if (isCurrent(socket)) {
					disconnect();
					if (m_listener != null)
						m_main.post(() -> m_listener.onDisconnect());
				}
			}
		}.start();
	}

	private synchronized boolean isCurrent(Socket socket) {
		return m_socket == socket;
	}

	/**
	 * 文字命令
	 */
	public void sendStrCmds(String cmds, int cmd) {
		sendByteCmd(cmds.getBytes(StandardCharsets.UTF_8), cmd);
	}

	/**
	 * 数据帧；未连接时丢弃
	 */
	public synchronized void sendByteCmd(final byte[] data, final int cmd) {
		if (!m_isConnect || m_sender == null)
			return;
		// The stream is captured now, so a queued frame goes to the connection that was live at
		// call time. For example, sendStrCmds("A-1-SS-Establish", 0) writes 0, then length 16,
		// then 16 bytes: 24 in all.
		final DataOutputStream output = m_output;
		m_sender.execute(() -> {
			try {
				output.writeInt(cmd);
				output.writeInt(data.length);
				output.write(data);
				output.flush();
			} catch (IOException e) {
				Log.e(Tag, "send " + e);
			}
		});
	}

	/**
	 * 主动断开（不回调 onDisconnect）；已排队的数据先发完
	 */
	public synchronized void disconnect() {
		m_isConnect = false;
		final Socket socket = m_socket;
		m_socket = null;
		m_output = null;
		if (m_sender != null) {
			// The close is queued behind any pending sends. shutdown() still runs those queued
			// tasks and only refuses new ones.
			m_sender.execute(() -> closeSocket(socket));
			m_sender.shutdown();
			m_sender = null;
		} else {
			closeSocket(socket);
		}
	}

	private static void closeSocket(Socket socket) {
		if (socket == null)
			return;
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
