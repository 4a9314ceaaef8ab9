/*
 * Keeps one shared login session for the SDK: staged credentials, a login-result flag, retry
 * counters and two in-progress flags. login() and TryConnent() each start a worker thread that
 * checks the network, waits out a back-off picked by tryLoginStatusErrorWait, connects through
 * ClientManager and sends a login order built by sendLogin. loginEnd and tryLoginEnd then take the
 * server's reply code and either mark success, report failure through sendConnectionError,
 * schedule another attempt by broadcast, or ask for new configuration. Staged credentials are
 * copied into the active fields only in setLoginSuccess, and getDevId and its siblings pick staged
 * or active values from m_loginOk.
 */
package com.pelvaren.sdk.work;

import android.os.SystemClock;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.core.SdkServiceReceiver;
import com.pelvaren.sdk.core.SdkServices;
import com.pelvaren.sdk.lib.AppLogs;
import com.pelvaren.sdk.lib.BRExt;
import com.pelvaren.sdk.lib.LoginLock;
import com.pelvaren.sdk.lib.MyCrpty;
import com.pelvaren.sdk.lib.Phone;
import com.pelvaren.sdk.link.ClientManager;
import com.pelvaren.sdk.link.PacketUtil;
import com.pelvaren.sdk.link.ServerInfo;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.net.NetState;

import java.util.HashMap;

public class SdkSessionUtil {
	/**
	 * Cap for m_tryLoginCount in checkTryLoginCountMax; a count of 4 or more counts as exhausted.
	 */
	public static final int m_maxTryCount = 4;
	public static SdkSessionUtil Instance;

	/**
	 * Handles the reply to login(). Both in-progress flags are cleared first so a new attempt can
	 * start. On 200 it marks the session logged in and resets the counters. Otherwise it pauses
	 * the client; code 957 goes to LoginConfigUpdate and returns without reporting, and any other
	 * code is reported with eventId, or with 951 when eventId is -1.
	 */
	public static void loginEnd(int code, int eventId) {
		getInstance().m_tryConnentStatus = Boolean.FALSE;
		getInstance().m_loginWaitObjectStatus = getInstance().m_tryConnentStatus;
		if (code == 200) {
			ClientManager.getInstance().WaitMessageNofince(null, true, 1);
			getInstance().m_loginOk = 1;
			getInstance().m_kickOffState = false;
			getInstance().m_tryLoginCount = 0;
			getInstance().m_loginUpdate = 0;
			SdkServices.connectNofication(true, null);
		} else {
			ClientManager.getInstance().ClientPause(true, 0);
			if (code == 957) {
				LogInfoSwitch.write(16);
				// LoginConfigUpdate returns true whenever a context exists, so the count resets
				// both when it re-broadcasts and when it gives up.
				if (LoginConfigUpdate()) {
					getInstance().m_tryLoginCount = 0;
				}
				return;
			}
			sendConnectionError(code, eventId == -1 ? 951 : eventId, null);
		}
	}

	/**
	 * -1 selects the default event code 951.
	 */
	public static void loginEnd(int code) {
		loginEnd(code, -1);
	}

	public static void tryLoginEnd(int code, boolean notify) {
		tryLoginEnd(code, -1, notify);
	}

	/**
	 * Handles the reply to a reconnect. Unlike loginEnd, code 957 returns early only when
	 * LoginConfigUpdate succeeds. Codes 504 and 955 retry instead of failing while not kicked off
	 * and under the cap: at count 2, checkTryLoginCountMax(false) is false, so broadcast 1003 asks
	 * for another round; at count 4 it falls through to pause.
	 */
	public static void tryLoginEnd(int code, int eventId, boolean notify) {
		getInstance().m_tryConnentStatus = Boolean.FALSE;
		getInstance().m_loginWaitObjectStatus = getInstance().m_tryConnentStatus;
		LogInfoSwitch.write(34, code);
		if (code == 200) {
			ClientManager.getInstance().WaitMessageNofince(null, true, 1);
			getInstance().m_tryLoginCount = 0;
			getInstance().m_loginOk = 1;
			getInstance().m_kickOffState = false;
			getInstance().m_loginUpdate = 0;
			SdkServices.connectNofication(true, null);
		} else {
			if (code == 957) {
				LogInfoSwitch.write(35);
				if (LoginConfigUpdate()) {
					getInstance().m_tryLoginCount = 0;
					return;
				}
			}
			if (code == 504 || code == 955) {
				LogInfoSwitch.write(36, code);
				if (!getKickOffState()) {
					if (!checkTryLoginCountMax(false)) {
						LogInfoSwitch.write(37, getInstance().m_tryLoginCount);
						BRExt.sendBroadcast(ULSService.getApplicationContext(), SdkServiceReceiver.createIntent(1003));
						return;
					}
				}
				LogInfoSwitch.write(38, getKickOffState(), getInstance().m_tryLoginCount);
			}
			ClientManager.getInstance().ClientPause(true, 0);
			LogInfoSwitch.write(39);
			// notify only decides whether listeners hear the error and the power manager is
			// released; the alarm below runs either way.
			if (notify) {
				sendConnectionError(code, eventId == -1 ? 709 : eventId, null);
				AppPowerManager.getInstance().setPowerManger(false);
			}
			// After a kick-off no alarm is scheduled and the count is left as kiffOff set it.
			if (!getKickOffState()) {
				AppAlarmManager.createAlert(3);
				getInstance().m_tryLoginCount = 0;
				LogInfoSwitch.write(40);
			}
		}
	}

	/**
	 * Asks for new configuration up to five times in a row (m_loginUpdate 0 to 4), sleeping one
	 * second on the calling thread before each broadcast 1000; the sixth call resets the counter
	 * and reports 957 with event 0. Returns false only when there is no application context.
	 */
	public static boolean LoginConfigUpdate() {
		if (ULSService.getApplicationContext() == null) {
			return false;
		}
		if (getInstance().m_loginUpdate <= 4) {
			SystemClock.sleep(1000);
			getInstance().m_loginUpdate++;
			BRExt.sendBroadcast(ULSService.getApplicationContext(), SdkServiceReceiver.createIntent(1000));
		} else {
			LogInfoSwitch.write(15);
			getInstance().m_loginUpdate = 0;
			sendConnectionError(957, 0, null);
		}
		return true;
	}

	/**
	 * Reads only the reconnect flag; checkLoginIng also covers login().
	 */
	public static boolean checkTryLoginIng() {
		synchronized (getInstance().m_tryConnentStatus) {
			if ((Boolean) getInstance().m_tryConnentStatus)
				return true;
		}
		return false;
	}

	/**
	 * Starts at most one background reconnect, and none after a logout with m_loginOk -1. The
	 * check-and-set under m_tryConnentLock makes a second call return at once while one is
	 * running.
	 */
	public static void TryConnent() {
		if (checkLoginOut()) {
			return;
		} else {
			synchronized (m_tryConnentLock) {
				if ((Boolean) getInstance().m_tryConnentStatus)
					return;
				getInstance().m_tryConnentStatus = Boolean.TRUE;
			}
		}
		// Every failure path clears m_tryConnentStatus so later calls can start; after a sent
		// login the flag stays set until tryLoginEnd clears it.
		new Thread() {
			@Override
			public void run() {
				LogInfoSwitch.write(21);
				if (!NetState.isNetWorkConnect(false)) {
					LogInfoSwitch.write(22);
					SdkSessionUtil.sendConnectionError(710, 709, null);
					getInstance().m_tryConnentStatus = Boolean.FALSE;
					ClientManager.getInstance().ClientPause(false, 0);
					AppPowerManager.getInstance().setPowerManger(false);
					return;
				}
				// False when the count is above 6 or the wait was cut short because no login was
				// in progress.
				if (getInstance().tryLoginStatusErrorWait() == false) {
					LogInfoSwitch.write(23);
					sendConnectionError(957, 709, null);
					getInstance().m_tryConnentStatus = Boolean.FALSE;
					getInstance().m_tryLoginCount = 0;
					ClientManager.getInstance().ClientPause(false, 0);
					AppPowerManager.getInstance().setPowerManger(false);
					return;
				}
				if (ClientManager.getInstance().tryConnentServer() != 200) {
					LogInfoSwitch.write(24);
					getInstance().m_tryConnentStatus = Boolean.FALSE;
					// Not kicked off: the count grows and broadcast 1003 asks for another round,
					// whose back-off is longer.
					if (getKickOffState() == false) {
						LogInfoSwitch.write(25, getInstance().m_tryLoginCount);
						getInstance().m_tryLoginCount++;
						BRExt.sendBroadcast(ULSService.getApplicationContext(), SdkServiceReceiver.createIntent(1003));
					} else {
						// Kicked off: the increment is reset to 0 straight away and the failure is
						// reported.
						getInstance().m_tryLoginCount++;
						LogInfoSwitch.write(26);
						getInstance().m_tryConnentStatus = Boolean.FALSE;
						getInstance().m_tryLoginCount = 0;
						sendConnectionError(709, 722, null);
						AppPowerManager.getInstance().setPowerManger(false);
					}
				} else {
					// Counted before sending so that, if the reply fails, the next back-off step
					// is longer.
					getInstance().m_tryLoginCount++;
					if (sendLogin(true) == false) {
						LogInfoSwitch.write(27);
						sendConnectionError(709, 715, null);
						getInstance().m_tryConnentStatus = Boolean.FALSE;
						ClientManager.getInstance().ClientPause(true, 0);
					}
				}
			}
		}.start();
	}

	/**
	 * Wraps the state code and message in a ULSReason, sets the event code on it, and delivers it
	 * as a failed connect notification.
	 */
	public static void sendConnectionError(int stateCode, int eventCode, String message) {
		ULSReason retason = new ULSReason(stateCode, message);
		retason.setEventCode(eventCode);
		SdkServices.connectNofication(false, retason);
	}

	/**
	 * reset clears the flags and active credentials; m_loginOk -1 then blocks TryConnent and makes
	 * checkLogin(true) false until a login succeeds.
	 */
	public static void kiffOff(int stateCode) {
		getInstance().reset();
		getInstance().m_kickOffState = true;
		getInstance().m_loginOk = -1;
		getInstance().m_tryLoginCount = 0;
		sendConnectionError(stateCode, 951, null);
	}

	public static boolean getKickOffState() {
		return getInstance().m_kickOffState;
	}

	/**
	 * First-time login. The guard under m_loginWaitLock lets only one run at a time, and the count
	 * is reset to 0 so the back-off below returns at once.
	 */
	public static void login() {
		synchronized (m_loginWaitLock) {
			if ((Boolean) getInstance().m_loginWaitObjectStatus)
				return;
			getInstance().m_loginWaitObjectStatus = Boolean.TRUE;
			getInstance().m_tryLoginCount = 0;
		}
		new Thread() {

			@Override
			public void run() {
				if (!NetState.isNetWorkConnect(false)) {
					sendConnectionError(710, 951, null);
					getInstance().m_loginWaitObjectStatus = Boolean.FALSE;
					ClientManager.getInstance().ClientPause(false, 0);
					return;
				}
				if (getInstance().tryLoginStatusErrorWait() == false) {
					sendConnectionError(957, 951, null);
					getInstance().m_tryConnentStatus = Boolean.FALSE;
					getInstance().m_tryLoginCount = 0;
					LogInfoSwitch.write(20);
					ClientManager.getInstance().ClientPause(false, 0);
					return;
				}
				final LoginLock login_lock = new LoginLock();
				int conCode = 0;
				ServerInfo info = new ServerInfo();
				info.serverHost = DistributionUtil.getServerHost(getAppId());
				info.serverPort = DistributionUtil.getServerPort(getAppId());
				ClientManager.getInstance().setServerInfo(info);
				// Retries Connection until it returns 200 or login_lock.m_end is true; the loop
				// never sets m_end itself, so it ends on failure only if Connection sets it.
				while (true) {
					if (login_lock.m_end) {
						break;
					}
					conCode = ClientManager.getInstance().Connection(login_lock);
					if (conCode == 200) {
						if (sendLogin(false) == false) {
							ClientManager.getInstance().ClientPause(true, 0);
							// Forces the block below to report; the reported state code comes from
							// login_lock.m_stateCode, not from conCode.
							conCode = 954;
							login_lock.m_nofication = true;
						}
						break;
					}
				}
				// Without m_nofication nothing is reported and m_loginWaitObjectStatus stays set
				// until loginEnd clears it.
				if (login_lock.m_nofication) {
					if (conCode != 200) {
						sendConnectionError(login_lock.m_stateCode, 951, null);
						getInstance().m_loginWaitObjectStatus = Boolean.FALSE;
					} else {
						getInstance().m_tryLoginCount++;
					}
				} 
			}
		}.start();
	}

	/**
	 * True while either login() or TryConnent() is running; tryLoginStatusErrorWait polls this
	 * each second.
	 */
	public static boolean checkLoginIng() {
		synchronized (m_loginWaitLock) {
			if ((Boolean) getInstance().m_loginWaitObjectStatus)
				return true;
			synchronized (getInstance().m_tryConnentStatus) {
				if ((Boolean) getInstance().m_tryConnentStatus)
					return true;
			}
		}
		return false;
	}

	public static boolean checkLoginOut() {
		return getInstance().m_loginOk == -1;
	}

	/**
	 * out true also reports 709/954 and clears the reconnect state; tryLoginEnd passes false only
	 * to test.
	 */
	public static boolean checkTryLoginCountMax(boolean out) {
		if (getInstance().m_tryLoginCount >= m_maxTryCount) {
			if (out) {
				sendConnectionError(709, 954, null);
				getInstance().m_tryConnentStatus = Boolean.FALSE;
				getInstance().m_tryLoginCount = 0;
			}
			return true;
		}
		return false;
	}

	public static boolean checkLogin() {
		return getInstance().m_loginOk == 1;
	}

	/**
	 * With ignoreError a value of 0 also passes; only -1 fails.
	 */
	public static boolean checkLogin(boolean ignoreError) {
		if (ignoreError)
			return getInstance().m_loginOk != -1;
		return getInstance().m_loginOk == 1;
	}

	/**
	 * Sends the Logout order only when logged in, so it returns false otherwise. logout true
	 * stores -1, which blocks TryConnent; false stores 0.
	 */
	public static boolean loginOut(boolean logout) {
		boolean retValue = false;
		if (checkLogin()) {
			retValue = OrderTrans.getInstance().Logout();
		}
		getInstance().m_loginOk = (logout ? -1 : 0);
		getInstance().reset();
		return retValue;
	}

	/**
	 * Builds order 9. "From" holds userLoginInfo encrypted with the server token from
	 * DistributionUtil. A reconnect (isTry) adds "try" and sends the getter values; a first login
	 * sends the staged values.
	 */
	public static boolean sendLogin(boolean isTry) {
		HashMap<Object, Object> data = PacketUtil.createOrder(9);
		if (isTry)
			data.put("try", "true");
		data.put("KeyId", DistributionUtil.getServerTokenId(getAppId()));
		data.put("Uagent", getUserAgent());
		data.put("Device", getDeviceInfo(true));
		data.put("TestData2", getDeviceInfo(false));
		data.put("From", MyCrpty.encryptByBase64(DistributionUtil.getServerToken(getAppId()), userLoginInfo(isTry), false));
		return OrderTrans.getInstance().Login(data);
	}

	/**
	 * Joins four values with '#', as in "d#a#c#p"; current reads through the getters, otherwise
	 * the staged fields.
	 */
	public static String userLoginInfo(boolean current) {
		StringBuilder comLoginInfo = new StringBuilder();
		if (current) {
			comLoginInfo.append(getDevId()).append("#");
			comLoginInfo.append(getAppId()).append("#");
			comLoginInfo.append(getClientId()).append("#");
			comLoginInfo.append(getClientPwd());
		} else {
			comLoginInfo.append(getInstance().m_tempDevId).append("#");
			comLoginInfo.append(getInstance().m_tempAppId).append("#");
			comLoginInfo.append(getInstance().m_tempClientId).append("#");
			comLoginInfo.append(getInstance().m_tempClientPwd);
		}
		return comLoginInfo.toString();
	}

	/**
	 * Yields "1#<net tag>#android".
	 */
	public static String getUserAgent() {
		StringBuilder uagent = new StringBuilder();
		uagent.append("1").append("#");
		uagent.append(NetState.PhoneCurrentNetTag).append("#");
		uagent.append("android");
		return uagent.toString();
	}

	/**
	 * Joins IMEI, IMSI, Wi-Fi MAC and device id with '#'; isLogin adds one fixed extra field.
	 */
	public static String getDeviceInfo(boolean isLogin) {
		StringBuilder device = new StringBuilder();
		device.append(Phone.GetImei(ULSService.getContext())).append("#");
		device.append(Phone.GetImsi(ULSService.getContext())).append("#");
		device.append(NetState.GetWifiMac()).append("#");
		device.append(Phone.DeviceId(ULSService.getContext()));
		if (isLogin)
			device.append("#12312341234");
		return device.toString();
	}

	/**
	 * Creates the shared instance on first use; every static method reads and writes state through
	 * it.
	 */
	public static SdkSessionUtil getInstance() {
		if (Instance == null)
			Instance = new SdkSessionUtil();
		return Instance;
	}

	public void UserLoginUtil() {
	}

	/**
	 * Holds Boolean.TRUE or FALSE; set under m_loginWaitLock in login(), cleared without the lock
	 * elsewhere.
	 */
	public volatile Object m_loginWaitObjectStatus = Boolean.FALSE;
	private static final Object m_loginWaitLock = new Object();
	public volatile Object m_tryConnentStatus = Boolean.FALSE;
	private static final Object m_tryConnentLock = new Object();

	/**
	 * 1 logged in, 0 logged out, -1 logged out or kicked off (the start value); TryConnent refuses
	 * to run only at -1.
	 */
	public int m_loginOk = -1;
	public String m_devId = null;
	public String m_appId = null;
	public String m_clientId = null;
	public String m_clientPwd = null;

	/**
	 * Staged by setDeveloper and setLoginInfo; copied to the active fields by setLoginSuccess.
	 */
	public String m_tempDevId = null;
	public String m_tempAppId = null;
	public String m_tempClientId = null;
	public String m_tempClientPwd = null;

	public int m_tryLoginCount = 0;
	public boolean m_kickOffState = false;
	/**
	 * Counts consecutive LoginConfigUpdate rounds; cleared on a 200 reply.
	 */
	public int m_loginUpdate = 0;

	/**
	 * Back-off by retry count: 0 returns at once; 1 to 6 wait 1, 5, 15, 20, 25 or 30 seconds, so
	 * count 3 waits 15 seconds; anything higher returns false.
	 */
	public boolean tryLoginStatusErrorWait() {
		int second;
		switch (m_tryLoginCount) {
			case 0://立即尝试
				return true;
			case 1:// 等待1秒再尝试登录
				second = 1;
			break;
			case 2:// 等待5秒再尝试登录
				second = 5;
			break;
			case 3:// 等待15秒再尝试登录
				second = 15;
			break;
			case 4:// 等待20秒再尝试登录
				second = 20;
			break;
			case 5:// 等待25秒再尝试登录
				second = 25;
			break;
			case 6:// 等待30秒再尝试登录
				second = 30;
			break;
			default:// 超过尝试登录的次数
				return false;
		}

		AppLogs.PrintLog(6, "login error try wait:" + second);
		// wait one second at a time, aborting once no login is in progress
		while (second > 0) {
			second--;
			SystemClock.sleep(1000);
			// Stops early once loginEnd, tryLoginEnd or reset has cleared both flags.
			if (!SdkSessionUtil.checkLoginIng())
				return false;
		}
		return true;
	}

	/**
	 * Active credentials become "" while the staged ones remain, so a later login can reuse them.
	 */
	private void reset() {
		this.m_tryConnentStatus = Boolean.FALSE;
		this.m_loginWaitObjectStatus = Boolean.FALSE;

		this.m_devId = "";
		this.m_appId = "";
		this.m_clientId = "";
		this.m_clientPwd = "";
	}

	/**
	 * null is stored as "" so userLoginInfo never appends "null".
	 */
	public static void setDeveloper(String devId, String appId) {
		getInstance().m_tempDevId = devId != null ? devId : "";
		getInstance().m_tempAppId = appId != null ? appId : "";
	}

	public static void setLoginInfo(String clientId, String clientPwd) {
		getInstance().m_tempClientId = clientId != null ? clientId : "";
		getInstance().m_tempClientPwd = clientPwd != null ? clientPwd : "";
	}

	/**
	 * Clears both in-progress flags and promotes the staged credentials.
	 */
	public static void setLoginSuccess() {
		getInstance().m_loginUpdate = 0;
		getInstance().m_loginOk = 1;
		getInstance().m_kickOffState = false;
		getInstance().m_loginWaitObjectStatus = Boolean.FALSE;
		getInstance().m_tryConnentStatus = getInstance().m_loginWaitObjectStatus;
		getInstance().m_devId = getInstance().m_tempDevId;
		getInstance().m_appId = getInstance().m_tempAppId;
		getInstance().m_clientId = getInstance().m_tempClientId;
		getInstance().m_clientPwd = getInstance().m_tempClientPwd;
	}

	/**
	 * Active value after success, otherwise the staged one, also when m_loginOk is 0 after
	 * loginOut.
	 */
	public static String getDevId() {
		return checkLogin() ? getInstance().m_devId : getInstance().m_tempDevId;
	}

	public static String getAppId() {
		return checkLogin() ? getInstance().m_appId : getInstance().m_tempAppId;
	}

	public static String getClientId() {
		return checkLogin() ? getInstance().m_clientId : getInstance().m_tempClientId;
	}

	public static String getClientPwd() {
		return checkLogin() ? getInstance().m_clientPwd : getInstance().m_tempClientPwd;
	}
}
