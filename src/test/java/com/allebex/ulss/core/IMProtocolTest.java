package com.allebex.ulss.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.allebex.ulss.api.YLYService;
import com.allebex.ulss.api.listener.ULSServiceListener;
import com.allebex.ulss.api.sub.ULSCallState;
import com.allebex.ulss.lib.DataCache;
import com.allebex.ulss.natives.NativeCipher;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// IM 链路：本机回环上的一个小服务端，经 YLYService -> CallIMManager -> IMProtocol -> ULClient
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMProtocolTest
{
	private static final String END = "\r\n\r\n";
	private ServerSocket m_server;
	private Socket m_peer;
	private YLYService m_ulss;
	private KeyPair m_rsa;
	private final List<Integer> m_loginAcks = new ArrayList<>();
	private final List<Map<String, String>> m_events = new ArrayList<>();

	@Before
	public void setUp() throws Exception
	{
		m_server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		m_server.setSoTimeout(10000);
		m_rsa = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String pem = "-----BEGIN PUBLIC KEY-----" + Base64.getEncoder().encodeToString(m_rsa.getPublic().getEncoded()) + "-----END PUBLIC KEY-----";
		m_ulss = new YLYService(RuntimeEnvironment.getApplication(), false);
		YLYService.Companion.setInstance(m_ulss);
		m_ulss.addULSServiceListener(new Listener());
		assertEquals(0, m_ulss.setDevID("dev1", "app1", "u1"));
		int h = "app1".hashCode();
		DataCache.Companion.setStringData("shost" + h, "127.0.0.1");
		DataCache.Companion.setIntegerData("sport" + h, m_server.getLocalPort());
		DataCache.Companion.setStringData("stest" + h, pem);
		DataCache.Companion.setStringData("stestv" + h, "k1");
		m_ulss.reStartLink(false);
		m_peer = m_server.accept();
		m_peer.setSoTimeout(10000);
	}

	@After
	public void tearDown() throws Exception
	{
		m_ulss.release();
		m_peer.close();
		m_server.close();
	}

	// 明文 c 帧登录（From 用 RSA 公钥加密），登录应答带来 teaKey，之后 2 帧两个方向都用它加解密
	@Test
	public void loginThenEncryptedFrames() throws Exception
	{
		String login = ReadFrame();
		assertTrue(login.startsWith("c"));
		JSONObject lj = new JSONObject(login.substring(1).trim());
		assertEquals("Login", lj.getString("Method"));
		assertEquals("k1", lj.getString("KeyId"));
		String priv = "-----BEGIN PRIVATE KEY-----" + Base64.getEncoder().encodeToString(m_rsa.getPrivate().getEncoded()) + "-----END PRIVATE KEY-----";
		assertEquals("dev1#app1#u1#", NativeCipher.CSRDecrypt(lj.getString("From"), priv));

		String teaKey = "TEA_KEY_00000001";
		JSONObject ack = new JSONObject().put("Method", "Login").put("Scode", "200").put("Token", "tk1")
				.put("Key", NativeCipher.Encrypt(teaKey, NativeCipher.ULTempDataSwap("tk1"))).put("LinkModel", "0");
		Write("c" + ack + END);
		WaitFor(() -> !m_loginAcks.isEmpty());
		assertEquals(200, (int) m_loginAcks.get(0));

		JSONObject ev = new JSONObject().put("Method", "ServerEvent").put("Event", "{\"type\":\"matchOk\"}");
		Write("2" + NativeCipher.Encrypt(ev.toString(), teaKey) + END);
		WaitFor(() -> !m_events.isEmpty());
		assertEquals("{\"type\":\"matchOk\"}", m_events.get(0).get("Event"));

		assertTrue(m_ulss.sendCallInvite("u2", "u2", "", "{}"));
		String invite = ReadFrame();
		assertTrue(invite.startsWith("2"));
		JSONObject ij = new JSONObject(NativeCipher.Decrypt(invite.substring(1).trim(), teaKey));
		assertEquals("CallInvite", ij.getString("Method"));
		assertEquals("u2", ij.getString("To"));
		assertEquals("tk1", ij.getString("Token"));
	}

	// 一次读到两帧、一帧分两次读到：每帧都完整地到达
	@Test
	public void coalescedAndSplitFramesArriveWhole() throws Exception
	{
		ReadFrame();
		Write("c{\"Method\":\"ServerEvent\",\"Event\":\"e1\"}" + END + "c{\"Method\":\"ServerEvent\",\"Event\":\"e2\"}" + END);
		Write("c{\"Method\":\"ServerEvent\",\"Ev");
		Thread.sleep(300);
		Write("ent\":\"e3\"}" + END);
		WaitFor(() -> m_events.size() >= 3);
		assertEquals("e1", m_events.get(0).get("Event"));
		assertEquals("e2", m_events.get(1).get("Event"));
		assertEquals("e3", m_events.get(2).get("Event"));
	}

	private String ReadFrame() throws Exception
	{
		InputStream in = m_peer.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		while (!buf.toString("UTF-8").endsWith(END))
		{
			int b = in.read();
			if (b < 0)
			{
				break;
			}
			buf.write(b);
		}
		return buf.toString("UTF-8");
	}

	private void Write(String s) throws Exception
	{
		m_peer.getOutputStream().write(s.getBytes(StandardCharsets.UTF_8));
		m_peer.getOutputStream().flush();
	}

	// 收到的帧经主线程 Handler 处理：推进主 Looper 直到条件成立
	private void WaitFor(java.util.function.BooleanSupplier cond) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private class Listener implements ULSServiceListener
	{
		public void startTcpLink() {}
		public void tcpNetworkError(int stateCode) {}
		public void httpGetInitDataReturn(int stateCode) {}
		public void receiveServerEvent(Map<String, String> msgDic) { m_events.add(msgDic); }
		public void receiveLoginAck(int stateCode) { m_loginAcks.add(stateCode); }
		public void receiveKickOff(int stateCode) {}
		public void callReturnNotify(ULSCallState callState, int stateCode) {}
		public void startHttpRequest() {}
		public void httpCallBackStartReturn(Map<String, String> msgDic) {}
		public void httpCallBackStopReturn(Map<String, String> msgDic) {}
		public void calleeReceiveIncomingCall(String fromName, String display, String attData) {}
	}
}
