// 替身：代替 Kotlin 呼叫 SDK（com.allebex.ulss）的呼叫服务：分发接口 POST /distribute/index.php，
// 以及 IM 长链接（TCP，帧 = 前缀字符 + 内容 + "\r\n\r\n"；c/1 明文 JSON，2 为会话 teaKey 加密）上的
// 登录、心跳、退出、踢下线、呼叫信令转发和服务器事件。只监听 127.0.0.1；加解密与客户端的原生库替身同用 NativeCipher。
package standin.callsvc;

import com.allebex.ulss.natives.NativeCipher;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CallServer {
	/** 客户端发给分发接口时加密用的密钥，分发回复用的密钥（与 SDK 的 enKey/deKey 相同） */
	static final String ENCRYPT_KEY = "ENCRYPT_KEY_0000";
	static final String DECRYPT_KEY = "DECRYPT_KEY_0000";
	static final String HOST = "127.0.0.1";

	static final Gson g_gson = new GsonBuilder().disableHtmlEscaping().create();
	static final Type g_mapType = new TypeToken<Map<String, String>>() {}.getType();
	static final SecureRandom g_random = new SecureRandom();

	static ServerSocket g_im;
	static HttpServer g_http;
	static DatagramSocket g_media;// 通话的媒体地址（本机回环 + 此端口）；音频由设备替身承担，这里只占住端口
	static String g_publicPem, g_privatePem, g_keyId;
	static final Map<String, Link> g_online = new HashMap<>();// clientId -> 当前登录的链接
	static final Map<String, Call> g_calls = new HashMap<>();// CallId -> 通话
	static final List<Link> g_links = new ArrayList<>();
	static long g_callSeq;

	/** 一条 IM 链接 */
	static class Link {
		final Socket m_socket;
		String m_clientId = "", m_token = "", m_teaKey = "";

		Link(Socket socket) {
			m_socket = socket;
		}

		/** 一帧一次写出；plain 为真时用明文 c 前缀，否则用 teaKey 加密、前缀 2 */
		synchronized void Send(Map<String, String> msg, boolean plain) {
			String json = g_gson.toJson(msg);
			String frame = plain ? "c" + json : "2" + NativeCipher.Encrypt(json, m_teaKey);
			try {
				OutputStream out = m_socket.getOutputStream();
				out.write((frame + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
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

	/** 一次呼叫：主叫与被叫的链接 */
	static class Call {
		final String m_id;
		final Link m_caller, m_callee;

		Call(String id, Link caller, Link callee) {
			m_id = id;
			m_caller = caller;
			m_callee = callee;
		}

		Link Other(Link l) {
			return l == m_caller ? m_callee : l == m_callee ? m_caller : null;
		}
	}

	// ---------------------------------------------------------------- 启动 / 停止

	/**
	 * 启动呼叫服务替身（已在运行则直接返回端口）。imPort 为 0 时任选空闲端口；httpPort 为 0 任选、
	 * 小于 0 则不起自己的 HTTP 服务（分发接口挂在别的服务器上，见 handleDistribution）。
	 * @return {IM 端口, 分发 HTTP 端口（未起时为 0）, 媒体端口}
	 */
	public static synchronized int[] start(int imPort, int httpPort) throws Exception {
		if (g_im == null) {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			KeyPair kp = kpg.generateKeyPair();
			g_publicPem = Pem("PUBLIC KEY", kp.getPublic().getEncoded());
			g_privatePem = Pem("PRIVATE KEY", kp.getPrivate().getEncoded());
			g_keyId = "k" + Long.toHexString(g_random.nextLong() & 0xffffffL);
			InetAddress lo = InetAddress.getByName(HOST);
			g_media = new DatagramSocket(new InetSocketAddress(lo, 0));
			g_im = new ServerSocket(imPort, 50, lo);
			final ServerSocket ss = g_im;
			Daemon("callsvc-accept", () -> {
				while (!ss.isClosed()) {
					try {
						Link link = new Link(ss.accept());
						synchronized (CallServer.class) {
							g_links.add(link);
						}
						Daemon("callsvc-link", () -> ReadLoop(link));
					} catch (IOException e) {
					}
				}
			});
			if (httpPort >= 0) {
				g_http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
				g_http.createContext("/distribute/index.php", ex -> {
					byte[] body = ex.getRequestBody().readAllBytes();
					byte[] resp = "POST".equals(ex.getRequestMethod()) ? handleDistribution(body) : new byte[0];
					ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
					ex.sendResponseHeaders(resp.length > 0 ? 200 : 405, resp.length > 0 ? resp.length : -1);
					try (OutputStream os = ex.getResponseBody()) {
						os.write(resp);
					}
				});
				g_http.start();
			}
		}
		return new int[]{g_im.getLocalPort(), g_http == null ? 0 : g_http.getAddress().getPort(), g_media.getLocalPort()};
	}

	public static synchronized void stop() {
		if (g_http != null)
			g_http.stop(0);
		try {
			if (g_im != null)
				g_im.close();
		} catch (IOException e) {
		}
		if (g_media != null)
			g_media.close();
		for (Link l : g_links)
			l.Close();
		g_links.clear();
		g_online.clear();
		g_calls.clear();
		g_http = null;
		g_im = null;
		g_media = null;
	}

	public static void main(String[] args) throws Exception {
		int[] p = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("call service stand-in: im 127.0.0.1:" + p[0] + ", distribution http://127.0.0.1:" + p[1] + "/distribute/index.php");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- 分发接口

	/**
	 * POST /distribute/index.php 的处理：body 为 {"devId":Encrypt(devId),"appId":Encrypt(appId)}（ENCRYPT_KEY_0000），
	 * 返回回复的 JSON：IM 地址 "host#port"、公钥 PEM 与其 keyId、令牌 sign（后两者以 DECRYPT_KEY_0000 加密）。
	 * devId/appId 解不出或为空时 respCode 为 400（SDK 对非 200 的回复不做处理）。
	 */
	public static byte[] handleDistribution(byte[] body) {
		Map<String, Object> r = new LinkedHashMap<>();
		Map<String, String> req = Parse(new String(body, StandardCharsets.UTF_8));
		String devId = req == null ? "" : NativeCipher.Decrypt(Str(req.get("devId")), ENCRYPT_KEY);
		String appId = req == null ? "" : NativeCipher.Decrypt(Str(req.get("appId")), ENCRYPT_KEY);
		int im;
		synchronized (CallServer.class) {
			im = g_im == null ? 0 : g_im.getLocalPort();
		}
		if (devId.isEmpty() || appId.isEmpty() || im == 0) {
			r.put("respCode", 400);
		} else {
			r.put("respCode", 200);
			r.put("ip", NativeCipher.Encrypt(HOST + "#" + im, DECRYPT_KEY));
			r.put("keyId", g_keyId);
			r.put("key", g_publicPem);
			r.put("sign", NativeCipher.Encrypt(RandomText(32), DECRYPT_KEY));
		}
		return g_gson.toJson(r).getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- 给后台替身用

	/** 向已登录的 clientId 推送服务器事件 ServerEvent{Event}；不在线返回 false */
	public static synchronized boolean sendServerEvent(String clientId, String eventJson) {
		Link l = g_online.get(clientId);
		if (l == null)
			return false;
		l.Send(Msg("ServerEvent", "Event", eventJson), false);
		return true;
	}

	public static synchronized boolean isOnline(String clientId) {
		return g_online.containsKey(clientId);
	}

	// ---------------------------------------------------------------- IM 链接

	static void ReadLoop(Link link) {
		try (InputStream in = link.m_socket.getInputStream()) {
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int b, tail = 0;
			while ((b = in.read()) >= 0) {
				frame.write(b);
				tail = (tail << 8) | b;
				if (tail == 0x0d0a0d0a) {// 一帧结束
					byte[] bs = frame.toByteArray();
					frame.reset();
					tail = 0;
					OnFrame(link, new String(bs, 0, bs.length - 4, StandardCharsets.UTF_8));
				}
			}
		} catch (IOException e) {
		} finally {
			synchronized (CallServer.class) {
				Leave(link);
				g_links.remove(link);
			}
			link.Close();
		}
	}

	static synchronized void OnFrame(Link link, String text) {
		if (text.isEmpty() || "KA".equals(text))// 登录前的心跳，无需应答
			return;
		char p = text.charAt(0);
		String json = p == 'c' || p == '1' ? text.substring(1)
				: link.m_teaKey.isEmpty() ? "" : NativeCipher.Decrypt(text.substring(1), link.m_teaKey);
		Map<String, String> m = Parse(json);
		if (m == null)
			return;
		String method = Str(m.get("Method"));
		if ("Login".equals(method)) {
			Login(link, m);
			return;
		}
		// 登录后的指令都带本次会话的 Token
		if (link.m_token.isEmpty() || !link.m_token.equals(m.get("Token")))
			return;
		switch (method) {
			case "KeepAlive":
				break;
			case "Exit":
				Leave(link);
				link.m_token = "";
				break;
			case "CallInvite":
				Invite(link, m);
				break;
			case "CallResponse":
			case "CallRing":
			case "CallAnswer":
			case "CallDTMF":
			case "CallFail":
			case "CallBye":
				Relay(link, method, m);
				break;
			case "ServerEvent":
				PeerEvent(link, m);
				break;
		}
	}

	/** From 须能用私钥解成 devId#appId#clientId#，KeyId 须为分发给出的公钥；否则回 Scode 401 */
	static void Login(Link link, Map<String, String> m) {
		String[] f = NativeCipher.CSRDecrypt(Str(m.get("From")), g_privatePem).split("#", -1);
		if (!g_keyId.equals(m.get("KeyId")) || f.length != 4 || f[0].isEmpty() || f[1].isEmpty() || f[2].isEmpty()) {
			link.Send(Msg("Login", "Scode", "401"), true);
			return;
		}
		String clientId = f[2];
		if (!link.m_clientId.isEmpty())
			Leave(link);
		Link old = g_online.get(clientId);
		if (old != null && old != link) {// 同一账号在别处登录：旧链接被踢下线
			old.Send(Msg("KickOff", "ClientId", clientId), false);
			Leave(old);
			old.m_token = "";
		}
		link.m_clientId = clientId;
		link.m_token = RandomText(32);
		link.m_teaKey = RandomText(16);
		g_online.put(clientId, link);
		// 先以明文回复（客户端此时还没有 teaKey），之后的帧都用 teaKey 加密
		link.Send(Msg("Login", "Scode", "200", "Token", link.m_token,
				"Key", NativeCipher.Encrypt(link.m_teaKey, NativeCipher.ULTempDataSwap(link.m_token)), "LinkModel", "TCP"), true);
	}

	/** 链接退出/断开/被踢：不再在线，其进行中的通话以 CallBye 通知对方 */
	static void Leave(Link link) {
		if (g_online.get(link.m_clientId) == link)
			g_online.remove(link.m_clientId);
		for (Call c : new ArrayList<>(g_calls.values())) {
			Link other = c.Other(link);
			if (other != null) {
				g_calls.remove(c.m_id);
				other.Send(Msg("CallBye", "CallId", c.m_id), false);
			}
		}
	}

	static boolean InCall(Link l) {
		for (Call c : g_calls.values())
			if (c.Other(l) != null)
				return true;
		return false;
	}

	/** 呼叫：被叫不在线回 CallFail 404（App 据此请后台推送后重拨），忙回 486；否则转给被叫并带上媒体地址 */
	static void Invite(Link caller, Map<String, String> m) {
		String callId = "C" + (++g_callSeq) + RandomText(8);
		Link callee = g_online.get(Str(m.get("To")));
		if (callee == null || callee == caller) {
			caller.Send(Msg("CallFail", "CallId", callId, "Scode", "404"), false);
			return;
		}
		if (InCall(callee) || InCall(caller)) {
			caller.Send(Msg("CallFail", "CallId", callId, "Scode", "486"), false);
			return;
		}
		g_calls.put(callId, new Call(callId, caller, callee));
		callee.Send(Msg("CallInvite", "CallId", callId, "From", caller.m_clientId, "Display", Str(m.get("Display")),
				"AttData", Str(m.get("AttData")), "AudioCodec", Str(m.get("AudioCodec")),
				"MediaIp", HOST, "MediaPort", String.valueOf(g_media.getLocalPort())), false);
	}

	/** 同一 CallId 的信令转给另一方；CallResponse 只由被叫发出，补上媒体地址；CallFail/CallBye 结束通话 */
	static void Relay(Link from, String method, Map<String, String> m) {
		Call c = g_calls.get(Str(m.get("CallId")));
		Link to = c == null ? null : c.Other(from);
		if (to == null || ("CallResponse".equals(method) && from != c.m_callee))
			return;
		Map<String, String> out = new LinkedHashMap<>(m);
		out.remove("Token");
		if ("CallResponse".equals(method)) {
			out.put("MediaIp", HOST);
			out.put("MediaPort", String.valueOf(g_media.getLocalPort()));
			out.put("CallType", "Direct");// 经服务器中转，不是 P2P
		}
		if ("CallFail".equals(method) || "CallBye".equals(method))
			g_calls.remove(c.m_id);
		to.Send(out, false);
	}

	/**
	 * 客户端 sendEpEvent 发来的 ServerEvent{ClientId,Event}：Event 若是通话事件的封套 {CallId,ClientId,Event}
	 * （DialogGif 的 callBG，外层 ClientId 填的是自己），送给封套里的 ClientId，内容为封套里的 Event；否则原样送给 ClientId。
	 */
	static void PeerEvent(Link from, Map<String, String> m) {
		String to = Str(m.get("ClientId"));
		String event = Str(m.get("Event"));
		Map<String, String> env = Parse(event);
		if (env != null && env.get("ClientId") != null && env.get("Event") != null) {
			to = env.get("ClientId");
			event = env.get("Event");
		}
		sendServerEvent(to, event);
	}

	// ---------------------------------------------------------------- 工具

	static Map<String, String> Msg(String method, String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("Method", method);
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** 扁平 JSON（值按字符串读）；不是这样的 JSON 返回 null */
	static Map<String, String> Parse(String json) {
		try {
			return g_gson.fromJson(json, g_mapType);
		} catch (Exception e) {
			return null;
		}
	}

	static String Str(String s) {
		return s == null ? "" : s;
	}

	static String RandomText(int n) {
		String cs = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++)
			sb.append(cs.charAt(g_random.nextInt(cs.length())));
		return sb.toString();
	}

	static String Pem(String type, byte[] der) {
		return "-----BEGIN " + type + "-----\n"
				+ Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(der)
				+ "\n-----END " + type + "-----";
	}

	static void Daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}
