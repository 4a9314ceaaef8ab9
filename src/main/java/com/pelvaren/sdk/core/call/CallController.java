/*
 * Tracks one call's state and sends its signalling orders through OrderTrans. Outgoing calls start
 * in StartCallVoip, which sends an invite once login is settled, or in StartCallBackPhone, which
 * makes an HTTP callback request. Incoming calls go through calledOnIncoming, then
 * calledIncomingToRing, then calledAnswerCallToTalk. The ending paths (TransCallFail,
 * TransCallBye, receverHanUpCall) set the cancel flag and state 4, then on a new thread remove
 * this controller from CallManager, reset the voice engine and run checkCallEndModule. The
 * controller's own id is its hashCode as a decimal string; m_callSessionToken holds the
 * server-side call id.
 */
package com.pelvaren.sdk.core.call;

import android.os.SystemClock;

import com.pelvaren.sdk.api.sub.ULSCallType;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.core.call.util.AudioCapbilities;
import com.pelvaren.sdk.lib.OperateJson;
import com.pelvaren.sdk.link.ClientManager;
import com.pelvaren.sdk.link.PacketUtil;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.net.HttpInterfaceUrl;
import com.pelvaren.sdk.net.HttpNet;
import com.pelvaren.sdk.work.LogInfoSwitch;
import com.pelvaren.sdk.work.SdkSessionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class CallController {
	/**
	 * The first ending path switches this from 0 to 1; receverHanUpCall returns without doing
	 * anything if it is already set, and the cleanup threads run only while it reads 1 or null.
	 */
	public Object m_voipHangupRuning = 0; // 0未开启；1已开启
	public int m_callState = 0; // 当前通话状态
	public int m_audioCabiltie = -1; // 本次通话标准编码方式 -1：未关联编码
	public int m_videoCabiltie = 0; // 本次通话视频方式 0 未设置
	public ArrayList<CallUserInfo> m_callUserList = new ArrayList<CallUserInfo>(6); // 通话人信息列表

	public String m_voipIp = ""; // Voip服务Ip
	public int m_voipPort = 0; // Voip服务端口

	public boolean m_isMainCall = true; // 是否主动创建通话
	public String m_callSessionToken = null; // 通话对话内令
	public boolean m_callIsCancelState = false; // 通话是否已经取消

	public boolean m_isCallBackPhone = false; // 是否回拨电话
	/**
	 * Re-entry guard for StartCallBackPhone: while it is true, a second call returns at once; the
	 * worker's finally block sets it back to false.
	 */
	public Object m_callbackSync=false;
	/**
	 * Re-entry guard for StartCallVoip: while it is true, a second call returns without starting
	 * anything.
	 */
	public Object m_callP2PSync=false;

	/********************************************** VoIP **********************************************/

	/**
	 * 本地即时取消呼叫
	 * 
	 * @param isOtherThread
	 * @param scode
	 */
	private void sendCallOrderError(boolean isOtherThread, final int scode) {
		// Ends the call with fail order Scode 487 and raises Event_CallFailed with scode; when
		// isOtherThread is true the send runs on a new thread and this method returns at once.
		if (isOtherThread) {
			new Thread() {
				public void run() {
					TransCallFail(487, scode);
				}
			}.start();
		} else {
			TransCallFail(487, scode);
		}
	}

	/********************************************
	 * P2P
	 **********************************************/

	/**
	 * 开始回拨
	 * 
	 * @param info
	 */
	public void StartCallBackPhone(final CallUserInfo info) {
		// Only the first caller passes; later calls see true and return while the worker is still
		// running.
		synchronized (m_callbackSync) {
			if ((Boolean) m_callbackSync) return;
			m_callbackSync = true;
		}
		setCallState(1);
		m_isCallBackPhone = true;
		new Thread("b_c_phone") {
			public void run() {
				String callData="";
				int serverStatusCode=500;
				boolean callSuccess=false;
				try{
				CallManager.Event_CallReadyStart(info.getCalledNumber());
				try {
					// Only a request whose transport succeeded and whose server command code is
					// 200 counts as success; in that case callId is read from the JSON, defaulting
					// to "".
					HttpNet.RequestCallBackInfo resultInfo = HttpInterfaceUrl
							.CallBackPhone(info
									.getFromPhone(), info
									.getToPhone(),
									info.m_callerDisplay, info.m_display);
					// 发起回拨请求
					if (resultInfo.RequestStatus) {
						serverStatusCode=resultInfo.getServerCmdCode();
						if (serverStatusCode==200) {
							callSuccess=true;
							callData=OperateJson
									.getString(
											resultInfo.getServerJsonInfo(),
											"callId", "");
						}
					} else {
						// On a failed request the HTTP status is reported instead; if an exception
						// is thrown first, the failure event keeps the default 500.
						serverStatusCode=resultInfo.ServerStatusCode;
					}
				} catch (Exception e) {
					LogInfoSwitch.printException(e);
				}
				setCallCancelState(); // 禁止呼叫操作
				if (callSuccess==false) {
					setCallState(0);
					CallManager.Event_CallFailed(null, new ULSReason(
							serverStatusCode));
					SystemClock.sleep(500); // 等待返回
					// Removal is keyed by this controller's hashCode id, not by the server callId.
					CallManager.getInstance().removeController(getCallTokenToCallId());
				} else {
					// 触发回调事件
					m_callSessionToken=callData;
					// On success the server callId becomes the session token before the success
					// event is raised.
					CallManager.Event_CallBackSuccss(m_callSessionToken);
					setCallState(0);
					SystemClock.sleep(1500); // 等待返回
					CallManager.getInstance().removeController(getCallTokenToCallId());
				}
				CallManager.getInstance().checkCallEndModule();
				}finally{
					// Resets the guard even if an event handler throws, so a later callback can
					// start.
					m_callbackSync=false;
				}
			}
		}.start();
	}

	/**
	 * VoIP呼叫
	 * 
	 * @param info
	 */
	public void StartCallVoip(final CallUserInfo info) {
		synchronized (m_callP2PSync) {
			if ((Boolean) m_callP2PSync) return;
			m_callP2PSync = true;
		}
		setCallState(1);
		// Login is checked only here; if not logged in, the call fails synchronously with 401 and
		// no thread is started.
		if (SdkSessionUtil.checkLogin()) { // 已登录
			new Thread() {
				public void run() {
					ULSReason tsReason = null;
					CallManager.Event_CallReadyStart(info.getCalledNumber());
					if (SdkSessionUtil.checkLoginIng()) { // 登录进行中
						// Waits at most 20 × 500 ms, about 10 s, for an in-progress login, and
						// stops early if the call is cancelled.
						int count = 20;
						while ((count--) > 0
								&& !getCallCancelState()) {
							if (SdkSessionUtil.checkLoginIng()) { // 等待登录完成
								SystemClock.sleep(500);
							} else {
								if (SdkSessionUtil.checkLogin()) {
									m_callUserList.add(info);
									if (!TransCallInvite(info)) {
										setCallState(0);
										CallManager.Event_CallFailed(null, new ULSReason(710));
										CallManager.getInstance().removeController(getCallTokenToCallId());
										CallManager.getInstance().checkCallEndModule();
									}
								}
								else {
									setCallState(0);
									CallManager.Event_CallFailed(null,
											new ULSReason(401));
									CallManager.getInstance().removeController(getCallTokenToCallId());
									CallManager.getInstance().checkCallEndModule();
								}
								// Once login settles, the call either invites (710 if the invite cannot be sent) or fails with 401.
								// Returning here skips the shared failure path below.
								return;
							}
						}
						// The loop ended without a settled login: a cancel is reported as 487,
						// otherwise as the timeout code.
						setCallState(0);
						if (getCallCancelState()) {
							tsReason = new ULSReason(487);
						} else {
							tsReason = new ULSReason(504); // 请求登录超时
						}
					} else { // 非登录进行中
						// An invite is sent only when the server status is 1; a successful send
						// returns and leaves the controller alive to await signalling.
						if (ClientManager.getInstance().m_serverStatus == 1) {
							m_callUserList.add(info);
							if (TransCallInvite(info))
								return;
							tsReason = new ULSReason(710);
						}
						setCallState(0);
						// Reached only when the server status was not 1, because a failed invite
						// already set 710.
						if (tsReason == null)
							tsReason = new ULSReason(953);
					}
					// Shared failure path for the login-wait and not-logging-in branches.
					CallManager.Event_CallFailed(null, tsReason);
					CallManager.getInstance().removeController(getCallTokenToCallId());
					CallManager.getInstance().checkCallEndModule();
				}
			}.start();
		} else { // 未登录
			setCallState(0);
			CallManager.Event_CallFailed(null, new ULSReason(401));
			CallManager.getInstance().removeController(getCallTokenToCallId());
			CallManager.getInstance().checkCallEndModule();
		}
		
	}

	/********************************************
	 * 交互实现
	 **********************************************/

	/**
	 * 呼叫邀约[主动]
	 * 
	 * @param userInfo
	 * @return
	 */
	public synchronized boolean TransCallInvite(CallUserInfo userInfo) {
		// Builds an order keyed by this controller's id and sends it as command 7; a null AttData
		// is sent as "", and the audio codec list comes from the call type.
		HashMap<Object, Object> order = PacketUtil.createOrder(8,
				getCallTokenToCallId());
		order.put("To", userInfo.getUserId());
		order.put("ToPhone", userInfo.m_toPhone);
		order.put("Display", userInfo.m_display);
		String attdata = userInfo.m_attData;
		if (attdata == null)
			attdata = "";
		order.put("AttData", attdata);
		order.put("CallType", userInfo.m_callType.name());
		order.put("AudioCodec",
				AudioCapbilities.getCapbilities(userInfo.m_callType));

		return OrderTrans.getInstance().SendOrder(7, order);
	}

	/**
	 * IVR DTMF按键事件通知
	 * 
	 * @param dtmf
	 * @return
	 */
	public synchronized boolean TransCallDTMF(String dtmf) {
		HashMap<Object, Object> order = PacketUtil.createOrder(4,
				getCallTokenToCallId());
		// Both this and the ring, answer and response orders use the server session token as
		// CallId.
		order.put("CallId", m_callSessionToken);
		order.put("Char", dtmf);

		return OrderTrans.getInstance().SendOrder(10, order);
	}

	/**
	 * 正在响铃
	 * 
	 * @return
	 */
	private synchronized boolean TransCallRing() {
		HashMap<Object, Object> order = PacketUtil.createOrder(4,
				getCallTokenToCallId());
		order.put("CallId", m_callSessionToken);
		return OrderTrans.getInstance().SendOrder(9, order);
	}

	/**
	 * 邀请接听
	 * 
	 * @param userInfo
	 * @return
	 */
	public synchronized boolean TransCallResponse(CallUserInfo userInfo) {
		HashMap<Object, Object> order = PacketUtil.createOrder(6,
				getCallTokenToCallId());
		order.put("CallId", m_callSessionToken);
		order.put("AttData", "");
		// Echoes the audio capabilities received from the caller back in the response.
		order.put("AudioCodec", userInfo.m_audioCapbilities);
		return OrderTrans.getInstance().SendOrder(11, order);
	}

	/**
	 * 呼叫应答满足
	 * 
	 * @return
	 */
	public synchronized boolean TransCallAnswer() {
		HashMap<Object, Object> order = PacketUtil.createOrder(4,
				getCallTokenToCallId());
		order.put("CallId", m_callSessionToken);
		return OrderTrans.getInstance().SendOrder(12, order);
	}

	/**
	 * 快速响应
	 * 
	 * @return
	 */
	public synchronized boolean TransCallBG(String userId, String callId,
			String bustext) {
		// callId is written both as ClientId and as chokeeid, and the event map travels as a JSON
		// string in the Event field.
		HashMap<Object, Object> order = PacketUtil.createOrder(3,
				getCallTokenToCallId());
		HashMap<String, String> evt = new HashMap<String, String>(4);
		order.put("CallId", m_callSessionToken);
		order.put("ClientId", callId);
		evt.put("type", "callBG");
		evt.put("avatar", bustext);
		evt.put("chokerid", userId);
		evt.put("chokeeid", callId);
		JSONObject eventJson = new JSONObject(evt);
		order.put("Event", eventJson.toString());
		return OrderTrans.getInstance().SendOrder(6, order);
	}

	/**
	 * 失败/异常结束通话
	 * 
	 * @param scode
	 * @return
	 */
	public synchronized boolean TransCallFail(final int scode,
			final int eventCallFailCode) {
		// Unlike receverHanUpCall, this does not return when a hang-up is already running, so a
		// repeated fail still sends an order.
		synchronized (m_voipHangupRuning) {
			if (m_voipHangupRuning.equals(0)) {
				m_voipHangupRuning = 1;
			}
		}
		setCallCancelState();
		setCallState(4);
		HashMap<Object, Object> order = PacketUtil.createOrder(5,
				getCallTokenToCallId());
		String callid = m_callSessionToken;
		// A null token is replaced by "", so the order always carries a CallId.
		if (callid == null) {
			callid = "";
		}
		order.put("CallId", callid);
		order.put("Scode", String.valueOf(scode));
		Boolean result = OrderTrans.getInstance().SendOrder(13, order);
		// Cleanup runs on a new thread after the send; a failure event is raised only when
		// eventCallFailCode is non-zero, so passing 0 ends the call without one.
		new Thread() {
			@Override
			public void run() {
				Object hupRuning = m_voipHangupRuning;
				if (hupRuning == null || hupRuning.equals(1)) {
					if (eventCallFailCode != 0)
						CallManager.Event_CallFailed(null, new ULSReason(
								eventCallFailCode));
					CallManager.getInstance().removeController(getCallTokenToCallId());
					CallManager.getInstance().ResetVoiceEngine();
					CallManager.getInstance().checkCallEndModule();
				}
			}
		}.start();
		// Reports only whether the order was sent; cleanup happens either way.
		return result;
	}

	/**
	 * 挂断通话
	 * 
	 * @return
	 */
	public synchronized boolean TransCallBye() {
		synchronized (m_voipHangupRuning) {
			if (m_voipHangupRuning.equals(0)) {
				m_voipHangupRuning = 1;
			}
		}
		setCallCancelState(); // 点取消后 强制不在进入发起呼叫
		setCallState(4);

		boolean result = false;
		HashMap<Object, Object> order = PacketUtil.createOrder(4,
				getCallTokenToCallId());
		order.put("CallId", m_callSessionToken);
		result = OrderTrans.getInstance().SendOrder(8, order);
		// Normal hang-up: same cleanup as TransCallFail, but no failure event is raised.
		new Thread() {
			@Override
			public void run() {
				Object hupRuning = m_voipHangupRuning;
				if (hupRuning == null || hupRuning.equals(1)) {
					CallManager.getInstance().removeController(getCallTokenToCallId());
					CallManager.getInstance().ResetVoiceEngine();
					CallManager.getInstance().checkCallEndModule();
				}
			}
		}.start();
		return result;
	}

	/********************************************
	 * 流程触发
	 **********************************************/
	/**
	 * P2P 触发 - 本地发起响铃
	 */

	public void mainCallSendRing() {
		new Thread() {
			public void run() {
				setCallState(2);
				
				// Only after the ring order is sent does the engine start and the outgoing ringing
				// event (false) fire.
				if (TransCallRing()) {
					CallManager.getInstance().StartEngine(getCallTokenToCallId());
					CallManager.Event_CallRinging(getCallTokenToCallId(), false);

					// Waits up to 45 s while the state stays 2; an answer (3) or a hang-up (4)
					// ends the wait early.
					int timeout = 45;
					while ((timeout--) > 0
							&& m_callState == 2) {
						SystemClock.sleep(1000);
					}
					if (m_callState == 2) { // 超时未应答
						// Still ringing after 45 iterations of 1 s: the call is failed with 604 on
						// a further thread.
						sendCallOrderError(true, 604);
					}

				} else {
					// Already on a worker thread, so the failure is sent inline.
					sendCallOrderError(false, 710);
				}
			}
		}.start();
	}

	/**
	 * P2P 触发 - 接听来电
	 * 
	 * @return true/false
	 */
	public boolean calledAnswerCallToTalk() {
		// State 3 is set before the answer order, which also stops the ring timeout loop in
		// calledIncomingToRing.
		setCallState(3);
		if (TransCallAnswer()) {
			new Thread() {
				public void run() {
					CallManager.getInstance().StartEngine(getCallTokenToCallId());
				}
			}.start();
			return true;
		}
		// If the answer order cannot be sent, the call is failed with 710 in the background and
		// false is returned.
		sendCallOrderError(true, 710);
		return false;
	}

	/**
	 * P2P 触发 - 接听方界面呼出 收响铃事件
	 */
	public void calledIncomingToRing() {
		setCallState(2);
		// The incoming event fires only when the user list has an entry.
		CallUserInfo callInfo = getCalledUserInfo();
		if (callInfo != null)
			CallManager.Event_CallOnIncoming(callInfo
					.getInComingInfo(getCallTokenToCallId()));

		new Thread() {
			public void run() {

				// After a 500 ms delay, the incoming ringing event (true) fires only if the call
				// is still ringing.
				SystemClock.sleep(500);
				if (m_callState == 2) {
					CallManager.Event_CallRinging(getCallTokenToCallId(), true);
				}
				// Same 45 s no-answer timeout as the outgoing ring, failing with 604.
				int timeout = 45;
				while ((timeout--) > 0
						&& m_callState == 2) {
					SystemClock.sleep(1000);
				}
				if (m_callState == 2) { // 超时未应答
					sendCallOrderError(true, 604);
				}
			}
		}.start();
	}

	/**
	 * P2P 触发 - 来电
	 * 
	 * @param userInfo
	 */
	public void calledOnIncoming(CallUserInfo userInfo) {
		setCallState(1);
		// The caller's info is appended; if the list was empty it becomes the entry returned by
		// getCalledUserInfo.
		m_callUserList.add(userInfo);
		if (!TransCallResponse(userInfo)) {
			sendCallOrderError(true, 710);
		}
	}

	/**
	 * P2P 触发 - 挂机事件
	 * 
	 * @param failcode
	 *            failcode=0 正常挂机
	 */
	public void receverHanUpCall(final int failcode) {
		// Only the path that switches the flag from 0 to 1 continues; any later hang-up notice is
		// ignored.
		synchronized (m_voipHangupRuning) {
			if (m_voipHangupRuning.equals(0)) {
				m_voipHangupRuning = 1;
			} else {
				return;
			}
		}
		setCallCancelState();
		setCallState(4);
		new Thread() {
			public void run() {
				Object hupRuning = m_voipHangupRuning;
				if (hupRuning == null || hupRuning.equals(1)) {
					// failcode 0 raises a bye with 200; any other value raises a failure with that
					// code.
					if (failcode == 0)
						CallManager.Event_CallBye(getCallTokenToCallId(),
								new ULSReason(200));
					else
						CallManager.Event_CallFailed(getCallTokenToCallId(),
								new ULSReason(failcode));
					CallManager.getInstance().removeController(getCallTokenToCallId());
					CallManager.getInstance().ResetVoiceEngine();
					CallManager.getInstance().checkCallEndModule();
				}
			}
		}.start();
	}

	public void setCallCancelState() {
		m_callIsCancelState = true;
	}

	public boolean getCallCancelState() {
		return m_callIsCancelState;
	}

	/********************************************
	 * Get/Set 方法
	 **********************************************/
	public void setCallSession(String callToken) {
		m_callSessionToken = callToken;
	}

	public String getCallToken() {
		return m_callSessionToken;
	}

	public String getCallTokenToCallId() {
		// For example, a hashCode of 12345 gives the id "12345", the same form that
		// checkCallIdToToekn compares against.
		int hash = this.hashCode();
		return String.valueOf(hash);
	}

	public CallUserInfo getCalledUserInfo() {
		if (this.m_callUserList.size() > 0)
			return m_callUserList.get(0);
		return null;
	}

	public void setCallState(int callState) {
		CallManager.setCallState(callState);
		m_callState = callState;
	}

	public boolean checkCallToken(String token) {
		// Returns false if either value is null, instead of treating two nulls as a match.
		return null != m_callSessionToken && null != token
				&& m_callSessionToken.equals(token);
	}

	public boolean checkCallIdToToekn(String callid) {
		return null != callid
				&& callid.equals(String.valueOf(this.hashCode()));
	}

	public boolean checkCallUserList(String userName, String toPhone) {
		Iterator<CallUserInfo> it = m_callUserList.iterator();
		// Returns true at the first matching entry and false once the iterator runs out, including
		// for an empty list.
		while (true) {
			if (it.hasNext()) {
				CallUserInfo tempCallInfo = it.next();
				if (tempCallInfo.checkisSelfCallUser(userName, toPhone))
					break;
			} else {
				return false;
			}
		}
		return true;
	}

	public void setServerHost(String host, int port) {
		// 仅在尚未设置时赋值
		if (m_voipPort == 0 || m_voipIp.equals("")) {
			m_voipPort = port;
			m_voipIp = host;
		}
	}

	public String getHostAddress() {
		return m_voipIp;
	}

	public int getHostPort() {
		return m_voipPort;
	}

	public int getAudioCapbilitie() {
		// Computed once from the first user's capabilities and then cached; expects m_callUserList
		// to hold an entry on the first call.
		if (-1 == m_audioCabiltie) {
			CallUserInfo roleInfo = getCalledUserInfo();
			m_audioCabiltie = AudioCapbilities
					.getCapbilitieType(roleInfo.m_audioCapbilities);
		}
		return m_audioCabiltie;
	}

	public ULSCallType getCallType() {
		CallUserInfo roleInfo = getCalledUserInfo();
		if (roleInfo != null)
			return roleInfo.m_callType;
		// Falls back to AUTO when no user has been added yet.
		return ULSCallType.AUTO;
	}

	public int getVideoCapbilities() {
		// The first read fixes the video mode at 1 if nothing set it earlier.
		if (m_videoCabiltie == 0) {
			m_videoCabiltie = 1; // 默认置1
		}
		return m_videoCabiltie;
	}

	/**
	 * 检查挂机执行中
	 * 
	 * @return true 已关闭
	 */
	public boolean checkVoipHangupRuning() {
		// True once any ending path has claimed the hang-up flag.
		synchronized (m_voipHangupRuning) {
			if (m_voipHangupRuning.equals(1)) {
				return true;
			}
		}
		return false;
	}

	public void mainAnswerCallToTalk() {
		// Repeated calls once the call is talking raise no duplicate answer event.
		if (m_callState == 3)
			return;
		setCallState(3);
		CallManager.Event_CallAnswer(getCallTokenToCallId());
	}
}
