/*
 * Acts as a second signed-in user on the call-signalling link. The constructor asks the distribute
 * endpoint for a server address and key, opens a socket, starts a daemon reader and logs in; the
 * call methods then send further frames. Each frame is a one-character prefix, then JSON, then
 * "\r\n\r\n". Plain frames go out with "c", later ones with "2" and encrypted with the key
 * received at login, and OnFrame decodes incoming frames the same way. Every received frame is
 * queued in m_received, and Take and both Await methods remove matching frames under the object's
 * monitor.
 */
package standin;

import com.allebex.ulss.natives.NativeCipher;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.backend.BackendServer;

/**
 * 测试里的另一个已登录用户：像 SDK 那样取分配地址、在 IM 链接上登录（帧 = 前缀 + JSON + "\r\n\r\n"），
 * 然后呼叫、应答、拒接、挂断、发事件，并记下收到的每一帧。
 */
public class ImPeer implements AutoCloseable {
	static final Gson g_gson = new Gson();
	final String m_clientId;
	final Socket m_socket;
	/**
	 * Guarded by this object's monitor: OnFrame adds to it and Take removes from it.
	 */
	public final List<Map<String, String>> m_received = new ArrayList<>();
	/**
	 * Both are set only by a successful Login reply in OnFrame, so encrypted sends and decrypts
	 * depend on login having finished.
	 */
	String m_token = "", m_teaKey = "";
	/** 当前通话（收到的 CallInvite 或回来的 CallResponse 的 CallId） */
	public volatile String m_callId = "";

	/** 以 clientId（即用户 id）登录呼叫服务，等到登录成功 */
	public ImPeer(long userId) throws Exception {
		m_clientId = String.valueOf(userId);
		String devId = BackendServer.g_devId, appId = BackendServer.g_appId;
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("calleren.server") + "/distribute/index.php").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream os = c.getOutputStream()) {
			os.write(g_gson.toJson(Map.of("devId", NativeCipher.Encrypt(devId, "ENCRYPT_KEY_0000"),
					"appId", NativeCipher.Encrypt(appId, "ENCRYPT_KEY_0000"))).getBytes(StandardCharsets.UTF_8));
		}
		Map<String, String> d = Parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// The decrypted address has the form host#port and is split into the socket's host and
		// port.
		String[] ip = NativeCipher.Decrypt(d.get("ip"), "DECRYPT_KEY_0000").split("#");
		m_socket = new Socket(ip[0], Integer.parseInt(ip[1]));
		// The reader starts before Login is sent so the reply cannot arrive unread.
		Thread t = new Thread(this::ReadLoop, "im-peer-" + userId);
		t.setDaemon(true);
		t.start();
		Send(true, "Method", "Login", "From", NativeCipher.CSREncrypt(devId + "#" + appId + "#" + m_clientId + "#", d.get("key")),
				"Pwd", "", "Uagent", "1.1.0#peer#wifi", "Device", "###android_id##", "Timestamp", "" + System.currentTimeMillis(),
				"Sign", "", "KeyId", d.get("keyId"), "Token", "");
		// Uses the monitor-based Await; a missing or non-200 reply aborts construction.
		Map<String, String> ack = Await("Login", 10000);
		if (ack == null || !"200".equals(ack.get("Scode")))
			throw new IllegalStateException("对端登录失败：" + ack);
	}

	void ReadLoop() {
		// The loop ends when the socket closes or fails; the IOException is swallowed and the
		// thread exits.
		try (InputStream in = m_socket.getInputStream()) {
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int b, tail = 0;
			while ((b = in.read()) >= 0) {
				frame.write(b);
				// tail holds the last four bytes read. When it equals 0x0d0a0d0a the frame has
				// just ended with "\r\n\r\n", and the text without those four characters is handed
				// to OnFrame.
				tail = (tail << 8) | b;
				if (tail == 0x0d0a0d0a) {
					String text = new String(frame.toByteArray(), StandardCharsets.UTF_8);
					frame.reset();
					tail = 0;
					OnFrame(text.substring(0, text.length() - 4));
				}
			}
		} catch (IOException e) {
		}
	}

	synchronized void OnFrame(String text) {
		char p = text.charAt(0);
		// Prefix 'c' or '1' means plain JSON; any other prefix is decrypted with m_teaKey. Text
		// that does not parse gives null and the frame is dropped.
		Map<String, String> m = Parse(p == 'c' || p == '1' ? text.substring(1) : NativeCipher.Decrypt(text.substring(1), m_teaKey));
		if (m == null)
			return;
		if ("Login".equals(m.get("Method")) && "200".equals(m.get("Scode"))) {
			m_token = m.get("Token");
			// The session key arrives encrypted and is unlocked with a value derived from the
			// token in the same reply.
			m_teaKey = NativeCipher.Decrypt(m.get("Key"), NativeCipher.ULTempDataSwap(m_token));
		}
		if (("CallInvite".equals(m.get("Method")) || "CallResponse".equals(m.get("Method"))) && m.get("CallId") != null)
			m_callId = m.get("CallId");
		m_received.add(m);
		// Wakes the monitor-based Await so it can look for its frame.
		notifyAll();
	}

	/** 发一帧；登录后的都带 Token、用 teaKey 加密 */
	public synchronized void Send(boolean plain, String... kv) throws IOException {
		Map<String, String> m = new LinkedHashMap<>();
		// Arguments come as key, value pairs; a trailing odd key is dropped, and LinkedHashMap
		// keeps the given order in the JSON.
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		if (!plain)
			m.put("Token", m_token);
		String json = g_gson.toJson(m);
		String frame = plain ? "c" + json : "2" + NativeCipher.Encrypt(json, m_teaKey);
		// Runs under the monitor, so two threads cannot interleave the bytes of separate frames.
		m_socket.getOutputStream().write((frame + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		m_socket.getOutputStream().flush();
	}

	/** 取走一帧尚未取走的 method 帧，没有时返回 null */
	public synchronized Map<String, String> Take(String method) {
		// Returns the oldest matching frame. Removing inside the loop is fine because the method
		// returns at once.
		for (Map<String, String> m : m_received)
			if (method.equals(m.get("Method"))) {
				m_received.remove(m);
				return m;
			}
		return null;
	}

	/** 等到收到 method 帧（登录时用，不经主线程）；超时返回 null */
	synchronized Map<String, String> Await(String method, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		Map<String, String> m;
		while ((m = Take(method)) == null && System.currentTimeMillis() < end)
			wait(Math.max(1, end - System.currentTimeMillis()));
		return m;
	}

	/** 等到收到 method 帧，其间让应用（主线程）照常运行；超时返回 null */
	public Map<String, String> Await(String method, long ms, AppHost host) {
		// The one-slot array lets the lambda hand out the frame it took.
		Map<String, String>[] got = new Map[1];
		host.waitUntil(() -> (got[0] = Take(method)) != null, ms);
		return got[0];
	}

	/** 呼叫对方（与 SDK 的 CallInvite 相同的字段）；attData 为应用的通话附加数据 */
	public void Invite(long to, String attData) throws IOException {
		// Cleared so that m_callId is next filled from the CallResponse that answers this invite.
		m_callId = "";
		Send(false, "Method", "CallInvite", "To", String.valueOf(to), "ToPhone", String.valueOf(to), "Display", "",
				"AudioCodec", "Opus,G729,Speex", "CallType", "Auto", "AttData", attData);
	}

	/** 被叫：收到呼叫后回编码（SDK 收到呼叫即回 CallResponse） */
	public void Respond() throws IOException {
		// Uses the CallId recorded from the last CallInvite received.
		Send(false, "Method", "CallResponse", "CallId", m_callId, "AudioCodec", "Opus");
	}

	/** 主叫：收到 CallResponse 后振铃 */
	public void Ring() throws IOException {
		Send(false, "Method", "CallRing", "CallId", m_callId);
	}

	public void Answer() throws IOException {
		Send(false, "Method", "CallAnswer", "CallId", m_callId);
	}

	public void Refuse(String scode) throws IOException {
		Send(false, "Method", "CallFail", "CallId", m_callId, "Scode", scode);
	}

	public void Bye() throws IOException {
		Send(false, "Method", "CallBye", "CallId", m_callId);
	}

	/** 给 clientId 发事件（SDK 的 sendEpEvent） */
	public void Event(long to, String eventJson) throws IOException {
		Send(false, "Method", "ServerEvent", "ClientId", String.valueOf(to), "Event", eventJson);
	}

	@Override
	public void close() throws IOException {
		m_socket.close();
	}

	/**
	 * Returns null instead of throwing when the text is not a JSON object of strings.
	 */
	static Map<String, String> Parse(String json) {
		try {
			return g_gson.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
