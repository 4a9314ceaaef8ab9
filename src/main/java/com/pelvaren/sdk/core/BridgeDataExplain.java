/*
 * Interprets server packets that arrive as key/value maps and turns them into login, session and
 * call actions. ServerOrder reads the "Method" entry, maps it to a packet type through PacketUtil
 * and dispatches to one handler per type. The call handlers find the call by its "CallId" token in
 * CallManager, clear matching packet waits in ClientManager and then move the CallController to
 * its next state. The static helpers read map values as strings with defaults and report unknown
 * tokens to CallManager.
 */
package com.pelvaren.sdk.core;

import android.content.Intent;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.api.listener.MessageListener;
import com.pelvaren.sdk.api.sub.ULSCallType;
import com.pelvaren.sdk.core.call.CallController;
import com.pelvaren.sdk.core.call.CallManager;
import com.pelvaren.sdk.core.call.CallUserInfo;
import com.pelvaren.sdk.core.call.util.AudioCapbilities;
import com.pelvaren.sdk.lib.StringUtil;
import com.pelvaren.sdk.link.ClientManager;
import com.pelvaren.sdk.link.LinkModel;
import com.pelvaren.sdk.link.PacketUtil;
import com.pelvaren.sdk.work.AppAlarmManager;
import com.pelvaren.sdk.work.AppPowerManager;
import com.pelvaren.sdk.work.SdkSessionUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class BridgeDataExplain {
	public BridgeDataExplain() {

	}

	public static String getMapValue(HashMap<Object, Object> model,
			String key) {
		return getMapValue(model, key, "");
	}

	/**
	 * Returns the value's toString() for the key, or defaultStr when the map is null or the key is
	 * absent or mapped to null. For example, {"Scode"=200} with key "Scode" gives "200".
	 */
	public static String getMapValue(HashMap<Object, Object> model, String key,
			String defaultStr) {
		if (model != null) {
			Object val = model.get(key);
			if (val != null)
				return val.toString();
		}
		return defaultStr;
	}

	public static Intent CreateIntent(String action) {
		return new Intent(action);
	}

	public static String getCallToken(HashMap<Object, Object> model) {
		return getMapValue(model, "CallId", "");
	}

	public static CallController checkCallTokenOnSystem(String token) {
		return checkCallTokenOnSystem(token, true);
	}

	/**
	 * Looks the token up without creating a controller. An empty token yields null silently. An
	 * unknown non-empty token yields null and, when report is true, also reports failure 604 for
	 * that token.
	 */
	public static CallController checkCallTokenOnSystem(String token,
			boolean report) {
		CallController call = CallManager.getInstance().getControll(token,
				false);
		if (call == null) {
			if (StringUtil.StringEmpty(token))
				return null;
			if (report)
				CallManager.getInstance().CallFail(604, token);
		}
		return call;
	}

	/**
	 * Reads "Scode" as an int. 713 is returned when the map or entry is missing, and it is also
	 * the fallback passed to StringToInt for text that cannot be converted.
	 */
	public static int getMethodStateCode(HashMap<Object, Object> model) {
		if (model != null) {
			Object val = model.get("Scode");
			if (val != null) {
				int code = StringUtil.StringToInt(val.toString(), 713);
				return code;
			}
		}
		return 713;
	}

	/*********************** 与服务器交互的函数 ***********************/

	/**
	 * 服务器登录返回
	 */
	public void Login(HashMap<Object, Object> model) {
		int code = getMethodStateCode(model);

		// Captured before the success branch runs, and used at the end to choose between
		// tryLoginEnd and loginEnd, both of which receive the final code.
		boolean TryLogin = SdkSessionUtil.checkTryLoginIng();
		if (code == 200) {
			String linkModel = BridgeDataExplain.getMapValue(model,
					"LinkModel");
			// The "LinkModel" text is converted and then passed through setLinkModel, and the
			// value that call returns is the one used. Only state 2 also loads the "TaskTimer"
			// entry.
			int state = LinkModel.getLinkModel(linkModel);
			state = LinkModel.setLinkModel(state);
			if (state == 2) {
				String data = BridgeDataExplain.getMapValue(model, "TaskTimer");
				LinkModel.setTaskTimer(data);
			}
			ClientManager.getInstance().setLinkModel(state);
			SdkSessionUtil.setLoginSuccess();

			AppAlarmManager.getInstance().m_lastKeepAlive = 0L;
			AppAlarmManager.createAlert(1);
		} else {
			// On failure the pending wait for packet type 1 (Login in ServerOrder's table) is
			// released, and code 88 is passed on as 956.
			ClientManager.getInstance().WaitMessageNofince(null, true, 1);
			if (code == 88)
				code = 956;
		}

		if (TryLogin)
			SdkSessionUtil.tryLoginEnd(code, true);
		else
			SdkSessionUtil.loginEnd(code);
		// Runs for both success and failure, after the login end callback.
		AppPowerManager.getInstance().setPowerManger(false);
	}

	/**
	 * 调试指令，不做处理
	 * 
	 * @param model
	 */
	public void TEST(HashMap<Object, Object> model) {

	}

	public void KickOff(HashMap<Object, Object> mode) {
		int code = getMethodStateCode(mode);

		// Pauses the client, reports the kick-off with the packet's Scode (713 if absent), then
		// releases the power manager.
		ClientManager.getInstance().ClientPause(true, 1);
		SdkSessionUtil.kiffOff(code);
		AppPowerManager.getInstance().setPowerManger(false);
	}

	/**
	 * 收到呼叫失败
	 * 
	 * @param model
	 */
	public void CallFail(HashMap<Object, Object> model) {
		String token = getCallToken(model);
		// No 604 is reported by this lookup; the branches below decide what to report.
		CallController call = checkCallTokenOnSystem(token, false);

		if (call != null) {
			// A call in state 3 is left unchanged. Otherwise every call-related wait is cleared
			// and the call is hung up with the packet's Scode.
			if (call.m_callState != 3) {
				ClientManager.getInstance().WaitMessageNofince(null, true,
						PacketUtil.getCallPacketTypeList());
				int code = getMethodStateCode(model);
				call.receverHanUpCall(code);
			}
		} else {
			// With no matching call, a failure that arrives while the global call state is 1 and
			// an invite (type 7) wait is pending is passed to ReceiveServerErrorInvite. Anything
			// else is reported as 604 with no token.
			if (CallManager.g_CallState == 1
					&& ClientManager.getInstance().checkPacketOnWait(null, 7)) {
				ClientManager.getInstance().WaitMessageNofince(null, true, 7);
				int code = getMethodStateCode(model);
				CallManager.getInstance().ReceiveServerErrorInvite(null, null,
						code);
			} else {
				CallManager.getInstance().CallFail(604, null);
			}
		}
	}

	/**
	 * 收到呼叫成功返回，此时通信底层建立成功
	 * 
	 * @param model
	 */
	public void CallResponse(HashMap<Object, Object> model) {
		String token = getCallToken(model);
		CallController call = checkCallTokenOnSystem(token, false);
		// Acts only when the token is not yet bound to a controller. The call is then found
		// through the "From" user's invite, and it must still be in state 1 and have called user
		// info.
		if (call == null) {
			call = CallManager.getInstance().getCallInviteControl(
					getMapValue(model, "From"), "");
			if (call == null) {
				CallManager.getInstance().CallFail(604, token);
				return;
			}
			if (call.m_callState != 1)
				return;
			CallUserInfo userInfo = call.getCalledUserInfo();
			if (userInfo == null) {
				CallManager.getInstance().CallFail(604, token);
				return;
			}

			// 获取双方支持的最大媒体协商
			ULSCallType recverCallType = ULSCallType.valueOfString(getMapValue(
					model, "CallType"));
			// Matches the user's call type against the peer's "AudioCodec" text. A result of -1
			// means no common match and fails the call with 415.
			int matchingType = AudioCapbilities.getMainMatching(
					userInfo.m_callType,
					getMapValue(model, "AudioCodec"));
			if (matchingType == -1) {
				call.TransCallFail(415, 0);
				return;
			}

			// After a match, the invite wait is cleared and the token becomes the call session,
			// and also the current session if this controller is the manager's own. The media host
			// and port are then set (0 is the port fallback), and the negotiated type and
			// capability string are stored before ringing.
			ClientManager.getInstance().WaitMessageNofince(null, true, 7);
			call.setCallSession(token);
			if (CallManager.getInstance().checkIsCallControllSelf(call)) {
				CallManager.getInstance().m_thisCallSession = token;
			}
			call.setServerHost(
					getMapValue(model, "MediaIp"),
					StringUtil.StringToInt(getMapValue(model, "MediaPort"), 0));
			userInfo.m_callType = recverCallType;
			userInfo.m_audioCapbilities = AudioCapbilities
					.getCapbilitieStr(matchingType);
			call.mainCallSendRing();
		}
	}

	/**
	 * 收到被叫SIP信令回铃回执
	 * 
	 * @param model
	 */
	public void CallRing(HashMap<Object, Object> model) {
		String token = getCallToken(model);
		CallController call = checkCallTokenOnSystem(token);
		// Ring receipts apply only to calls in state 1. Unknown tokens are reported as 604 by the
		// one-argument lookup.
		if (call != null && call.m_callState == 1) {
			ClientManager.getInstance().WaitMessageNofince(null, true, 11);
			call.calledIncomingToRing();
		}
	}

	/**
	 * 收到被叫SIP信令铃声回响回执
	 */
	@Deprecated
	public void CallTrying(HashMap<Object, Object> model) {
		String token = getCallToken(model);
		CallController call = checkCallTokenOnSystem(token, false);
		if (call == null) {
			call = CallManager.getInstance().getCallInviteControl(
					getMapValue(model, "From"), "");
			if (call == null) {
				CallManager.getInstance().CallFail(604, token);
				return;
			}
			// Binds the token only while the invite is in state 1, and fails with 604 when there
			// is no called user info.
			if (call.m_callState != 1)
				return;
			if (call.getCalledUserInfo() == null)
				CallManager.getInstance().CallFail(604, token);
			else
				call.setCallSession(token);
		}
	}

	/**
	 * 收到呼叫应答
	 * 
	 * @param model
	 */
	public void CallAnswer(HashMap<Object, Object> model) {
		String token = getCallToken(model);
		CallController call = checkCallTokenOnSystem(token);
		// Answers apply only in state 2. This clears the type 9 wait and moves the call to
		// talking.
		if (call != null && call.m_callState == 2) {
			ClientManager.getInstance().WaitMessageNofince(null, true, 9);
			call.mainAnswerCallToTalk();
		}
	}

	/**
	 * 收到分发服务器呼叫成功返回，此时通信通道在网关服务器建立成功
	 * 
	 * @param model
	 */
	public void CallInvite(HashMap<Object, Object> model) {
		String token = getCallToken(model);
		// Empty tokens are ignored without any reply.
		if (StringUtil.StringEmpty(token))
			return;

		// The invite is refused with 486 if getCallCount reports any call or the manager is not
		// ready.
		if (CallManager.getInstance().getCallCount(false) > 0
				|| !CallManager.checkCallStateOnReady()) {
			CallManager.getInstance().CallFail(486, token);
			return;
		}

		// 获取双方支持的最大媒体协商
		ULSCallType recverCallType = ULSCallType.valueOfString(getMapValue(
				model, "CallType"));
		int matchingType = AudioCapbilities.getCalledCapbiliteType(
				recverCallType, getMapValue(model, "AudioCodec"));
		// A -1 result refuses the invite with 415 before any controller is created.
		if (matchingType == -1) {
			CallManager.getInstance().CallFail(415, token);
			return;
		}
		CallController call = CallManager.getInstance().createCallControll();
		call.setCallSession(token);
		CallManager.getInstance().m_thisCallSession = token;
		// The new controller is marked as the called side, and the caller's user info is flagged
		// as the main caller.
		call.m_isMainCall = false;
		call.setServerHost(
				getMapValue(model, "MediaIp"),
				StringUtil.StringToInt(getMapValue(model, "MediaPort"), 0));
		CallUserInfo userInfo = new CallUserInfo();
		userInfo.m_callType = recverCallType;
		userInfo.m_mainCall = true;
		userInfo.setUserId(getMapValue(model, "From"));
		userInfo.m_display = getMapValue(model, "Display");
		// Literal backslash-n pairs are removed first, then any remaining backslashes. For
		// example, the text a\nb\"c (with literal backslashes) becomes ab"c.
		userInfo.m_attData = getMapValue(model, "AttData").replace("\\n", "")
				.replace("\\", "");
		userInfo.m_audioCapbilities = AudioCapbilities
				.getCapbilitieStr(matchingType);

		call.calledOnIncoming(userInfo);
	}

	/**
	 * 收到呼叫释放
	 * 
	 * @param model
	 */
	public void CallBye(HashMap<Object, Object> model) {
		String token = getCallToken(model);
		// A bye clears every call-related wait and hangs up with code 0. Unknown tokens are
		// reported as 604.
		CallController call = checkCallTokenOnSystem(token);

		if (call != null) {
			ClientManager.getInstance().WaitMessageNofince(null, true,
					PacketUtil.getCallPacketTypeList());
			call.receverHanUpCall(0);
		}
	}

	/**
	 * 收到服务器通知
	 * 
	 * @param model
	 */
	public void ServerEvent(HashMap<Object, Object> model) {
		String eventData = getMapValue(model, "Event");
		// Regex unescaping: a backslash before a quote is dropped, and a backslash before u is
		// dropped. For example, {\"a\":1} becomes {"a":1}. The map is updated in place before it
		// is given to each registered listener.
		eventData = eventData.replaceAll("\\\\\"", "\"").replaceAll("\\\\u",
				"u");
		model.put("Event", eventData);
		ArrayList<MessageListener> messagelist = ULSService
				.getMessageListener();
		if (messagelist != null)
			for (MessageListener handler : messagelist)
				handler.ServerMessage(model);
	}

	/**
	 * 服务器主动下达指令
	 * 
	 * @param model
	 */
	public void ServerOrder(HashMap<Object, Object> model) {
		Object packetType = model.get("Method");
		// Packets without a "Method" entry are dropped, and types not listed in the switch are
		// ignored.
		if (packetType == null)
			return;

		switch (PacketUtil.getPacketType(packetType
				.toString())) {
		case 1:
			this.Login(model);
			break;
		case 5:
			this.KickOff(model);
			break;
		case 7:
			this.CallInvite(model);
			break;
		case 13:
			this.CallFail(model);
			break;
		case 11:
			this.CallResponse(model);
			break;
		case 12:
			this.CallAnswer(model);
			break;
		case 9:
			this.CallRing(model);
			break;
		case 8:
			this.CallBye(model);
			break;
		case 6:
			this.ServerEvent(model);
			break;
		case 10000:// 调试
			this.TEST(model);
			break;
		}
	}

}
