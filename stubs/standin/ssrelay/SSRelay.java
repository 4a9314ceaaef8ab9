// 替身：屏幕共享中转服务器（TCPBuild 连接的那一端）。只监听 127.0.0.1。
// 帧 = 4 字节命令号 + 4 字节长度（大端）+ 数据；命令号 0 为 UTF-8 文字命令 "A-1-SS-*"，其余（音视频 101）原样转给共享的另一端。
// 后台替身收到共享请求时登记一次共享（SSRelay.Expect）；观看端连上来回 Accept/Reject，共享端收到 ssAccept 后连上来发 Establish。
// 文字命令里没有请求号，这里按登记的先后把连接配给共享。
package standin.ssrelay;

import com.google.gson.Gson;

import standin.backend.BackendServer;
import standin.callsvc.CallServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SSRelay {
	static final String HOST = "127.0.0.1";
	static ServerSocket g_server;
	static final List<Share> g_shares = new ArrayList<>();

	/** 一次共享：请求方（共享屏幕）与被请求方（观看） */
	static class Share {
		final String m_rqId;
		final long m_from, m_to;
		boolean m_accepted = false;
		Conn m_sharer, m_viewer;

		Share(String rqId, long from, long to) {
			m_rqId = rqId;
			m_from = from;
			m_to = to;
		}
	}

	/** 一条 TCPBuild 连接 */
	static class Conn {
		final Socket m_socket;
		final DataOutputStream m_out;
		Share m_share;

		Conn(Socket socket) throws IOException {
			m_socket = socket;
			m_out = new DataOutputStream(socket.getOutputStream());
		}

		synchronized void Send(int cmd, byte[] data) {
			try {
				m_out.writeInt(cmd);
				m_out.writeInt(data.length);
				m_out.write(data);
				m_out.flush();
			} catch (IOException e) {
				Close();
			}
		}

		void Close() {
			try {
				m_socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** 启动（已在运行则沿用），并把地址告诉后台替身；port 为 0 时任选空闲端口，返回实际端口 */
	public static synchronized int Start(int port) throws IOException {
		if (g_server == null) {
			g_server = new ServerSocket();
			g_server.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
			Thread t = new Thread(SSRelay::AcceptLoop, "ssrelay-standin");
			t.setDaemon(true);
			t.start();
		}
		BackendServer.g_ssRelayHost = HOST;
		BackendServer.g_ssRelayPort = g_server.getLocalPort();
		return g_server.getLocalPort();
	}

	/** 后台替身：from 请 to 观看自己的屏幕 */
	public static synchronized void Expect(String rqId, long from, long to) {
		g_shares.add(new Share(rqId, from, to));
	}

	static void AcceptLoop() {
		ServerSocket server = g_server;
		while (true) {
			Socket s;
			try {
				s = server.accept();
			} catch (IOException e) {
				return;
			}
			Thread t = new Thread(() -> ReadLoop(s), "ssrelay-link");
			t.setDaemon(true);
			t.start();
		}
	}

	static void ReadLoop(Socket socket) {
		Conn c = null;
		try {
			c = new Conn(socket);
			socket.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				int cmd = in.readInt();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				if (cmd == 0)
					Command(c, new String(data, StandardCharsets.UTF_8));
				else
					Forward(c, cmd, data);
			}
		} catch (IOException e) {
			// 一端断开：共享结束，另一端也断开
		}
		if (c != null) {
			c.Close();
			End(c);
		}
	}

	static synchronized void Command(Conn c, String text) {
		Share sh = c.m_share;
		switch (text) {
			case "A-1-SS-Accept":
			case "A-1-SS-Reject":
				if (sh == null)
					for (Share s : g_shares)
						if (!s.m_accepted && s.m_viewer == null) {
							sh = s;
							break;
						}
				if (sh == null) {
					c.Close();
					return;
				}
				if (text.endsWith("Reject")) {
					g_shares.remove(sh);
					Event(sh.m_from, "ssReject", sh);
					c.Close();
					return;
				}
				sh.m_accepted = true;
				sh.m_viewer = c;
				c.m_share = sh;
				Event(sh.m_from, "ssAccept", sh);
				break;
			case "A-1-SS-Establish":
				if (sh == null)
					for (Share s : g_shares)
						if (s.m_accepted && s.m_sharer == null) {
							sh = s;
							sh.m_sharer = c;
							c.m_share = sh;
							break;
						}
				break;
			case "A-1-SS-Stop":
				if (sh != null && sh.m_sharer == c)
					Event(sh.m_to, "ssStop", sh, "reason", "stop");
				break;
			case "A-1-SS-Finish":
				End(c);
				c.Close();
				break;
		}
	}

	/** 音视频帧原样转给同一共享的另一端 */
	static void Forward(Conn c, int cmd, byte[] data) {
		Share sh = c.m_share;
		Conn to;
		synchronized (SSRelay.class) {
			to = sh == null ? null : (c == sh.m_sharer ? sh.m_viewer : sh.m_sharer);
		}
		if (to != null)
			to.Send(cmd, data);
	}

	static synchronized void End(Conn c) {
		Share sh = c.m_share;
		if (sh == null || !g_shares.remove(sh))
			return;
		Conn other = c == sh.m_sharer ? sh.m_viewer : sh.m_sharer;
		if (other != null)
			other.Close();
	}

	static void Event(long to, String type, Share sh, Object... more) {
		Map<String, Object> ev = new LinkedHashMap<>();
		ev.put("type", type);
		ev.put("tIp", HOST);
		ev.put("tPort", g_server.getLocalPort());
		ev.put("serverRqId", sh.m_rqId);
		for (int i = 0; i + 1 < more.length; i += 2)
			ev.put((String) more[i], more[i + 1]);
		CallServer.sendServerEvent(String.valueOf(to), new Gson().toJson(ev));
	}
}
