/*
 * Checks that a second login of the same account on the call service ends the app's session. The
 * user is seeded and logged in through the UI, and the test waits until CallServer lists that user
 * id as online. loginElsewhere then opens its own socket and logs in with the same id, after which
 * the app must show the login screen and report no logged-in user. The socket stays open in
 * try-with-resources until both assertions finish, so the competing login is still live while the
 * app reacts.
 */
package com.calleren.myapp.jobs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allebex.ulss.natives.NativeCipher;
import com.calleren.myapp.appBase.LoginUserSession;
import com.google.gson.Gson;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import standin.AppJob;
import standin.backend.BackendServer;
import standin.callsvc.CallServer;

/** 被踢下线：同一账号在另一台设备登录呼叫服务，应用回到登录页 */
public class KickOffJobTest extends AppJob {
	@Test
	public void secondLoginKicksOff() throws Exception {
		long uid = seedUser("13900000819", "pass819", "小踢");
		loginFromStart("13900000819", "pass819");
		assertTrue(host.screen(), loggedIn(60000));
		// Waiting for online status first means the app's own registration is in place before the
		// second login arrives.
		assertTrue(host.waitUntil(() -> CallServer.isOnline(String.valueOf(uid)), 30000));
		try (Socket other = loginElsewhere(uid)) {
			assertNotNull(host.screen(), host.waitFor("view_user_login_username", 30000));
			assertFalse(LoginUserSession.CheckUserLogin());
		}
	}

	/** 另一台设备：经分发接口取得 IM 地址与公钥，再在 IM 链接上以同一 clientId 登录 */
	static Socket loginElsewhere(long uid) throws Exception {
		Gson gson = new Gson();
		Map<String, String> req = new HashMap<>();
		req.put("devId", NativeCipher.Encrypt(BackendServer.g_devId, "ENCRYPT_KEY_0000"));
		req.put("appId", NativeCipher.Encrypt(BackendServer.g_appId, "ENCRYPT_KEY_0000"));
		// The distribution reply is parsed into an untyped map that must hold ip, keyId and key,
		// all used below.
		Map<?, ?> d = gson.fromJson(new String(CallServer.handleDistribution(gson.toJson(req).getBytes(UTF_8)), UTF_8), Map.class);
		// The decrypted address is split on '#': ip[0] is the host and ip[1] the port, so
		// "host#9000" connects to port 9000.
		String[] ip = NativeCipher.Decrypt((String) d.get("ip"), "DECRYPT_KEY_0000").split("#");
		Socket s = new Socket(ip[0], Integer.parseInt(ip[1]));
		Map<String, String> login = new HashMap<>();
		login.put("Method", "Login");
		login.put("KeyId", (String) d.get("keyId"));
		login.put("From", NativeCipher.CSREncrypt(BackendServer.g_devId + "#" + BackendServer.g_appId + "#" + uid + "#", (String) d.get("key")));
		OutputStream out = s.getOutputStream();
		// A frame is a leading "c", the JSON body and a blank line "\r\n\r\n" that ends the
		// message.
		out.write(("c" + gson.toJson(login) + "\r\n\r\n").getBytes(UTF_8));
		out.flush();
		InputStream in = s.getInputStream();
		StringBuilder reply = new StringBuilder();
		// Reads byte by byte, casting each byte to a char, until the text ends with the same
		// terminator.
		while (!reply.toString().endsWith("\r\n\r\n"))
			reply.append((char) in.read());
		// Success is recognised only by the literal "Scode":"200" appearing in the reply text.
		assertTrue(reply.toString(), reply.toString().contains("\"Scode\":\"200\""));
		return s;
	}
}
