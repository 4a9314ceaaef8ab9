/*
 * Keeps one shared CallManager that holds the call controllers keyed by id, plus static flags for
 * call state and the voice engine. The static Event_* methods pass each call event to every
 * listener that ULSCall.getCallStateListener returns, and do nothing when that list is null. The
 * Receive* handlers look up a controller through getReceiveControll. They then mark that
 * controller failed or hung up, or, when none is found, report a failure to the listeners on a new
 * thread. StartEngine starts VoiceCallHelper for the self controller only; ResetVoiceEngine and
 * distReset stop it.
 */
package com.pelvaren.sdk.core.call;

import android.util.Log;

import com.pelvaren.sdk.api.ULSCall;
import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.api.listener.CallStateListener;
import com.pelvaren.sdk.api.sub.ULSCallIncomingInfo;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.core.call.util.CallState;
import com.pelvaren.sdk.lib.ListHashMap;
import com.pelvaren.sdk.lib.StringUtil;
import com.pelvaren.sdk.link.ClientManager;
import com.pelvaren.sdk.link.PacketUtil;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.net.HttpInterfaceUrl;
import com.pelvaren.sdk.net.HttpNet;
import com.pelvaren.sdk.work.CallAudioVolume;
import com.pelvaren.sdk.work.LogInfoSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CallManager {
	/**
	 * Created lazily by getInstance. distReset reads this field directly and does nothing while it
	 * is null.
	 */
	public static CallManager g_instance = null;

	/**
	 * Volatile because RtpReceiver reads it in its loop on another thread.
	 * VoiceCallHelper.StartEngine sets it true and VoiceCallHelper.free sets it false.
	 */
	public static volatile boolean g_voiceEngineRuning = false;
	public static boolean g_micMuteStatus = false;
	/**
	 * Set false when the engine starts and true only at the end of VoiceCallHelper.free. While it
	 * is false, checkCallStateOnReady returns false.
	 */
	public static boolean g_voiceUnInitSuccess = true;

	/**
	 * Written through setCallState, which delegates to CallState.callStateCheckAndSet. distReset
	 * writes 0 to it directly.
	 */
	public static int g_CallState = 0;
	
	/**
	 * Key of the controller this device owns, or "" when there is none. removeController and
	 * distReset clear it.
	 */
	public String m_thisControllId = "";
	public String m_thisCallSession = "";
	/**
	 * createCallControll clears this map before adding, so right after that call it holds exactly
	 * one controller; getIndex(0) reads it by position.
	 */
	public ListHashMap<String, CallController> m_callControllList = new ListHashMap<String, CallController>(2);

	public static int getCallState() {
		return g_CallState;
	}

	public static void setCallState(int callState) {
		CallState.callStateCheckAndSet(callState);
	}

	/**
	 * Like every Event_* method here, this calls each listener in list order on the caller's
	 * thread.
	 */
	public static void Event_CallBackSuccss(final String callToken) {
		ArrayList<CallStateListener> uls_call_state_list = ULSCall.getCallStateListener();
		if (uls_call_state_list != null) {
			for (CallStateListener one : uls_call_state_list) {
				one.onCallBackSuccess(callToken);
			}
		}

	}

	public static void Event_CallBackState(final String callToken, final ULSReason reason) {
		ArrayList<CallStateListener> uls_call_state_list = ULSCall.getCallStateListener();
		if (uls_call_state_list != null) {
			for (CallStateListener one : uls_call_state_list) {
				one.onCancelCallBackStatus(callToken, reason);
			}
		}

	}

	/* Call */
	public static void Event_CallOnIncoming(final ULSCallIncomingInfo info) {
		ArrayList<CallStateListener> uls_call_state_list = ULSCall.getCallStateListener();
		if (uls_call_state_list != null) {
			for (CallStateListener one : uls_call_state_list) {
				one.onIncoming(info);
			}
		}
	}

	/**
	 * isRinging chooses onRingIng; otherwise the listeners get onAlerting.
	 */
	public static void Event_CallRinging(final String callToken, final boolean isRinging) {
		ArrayList<CallStateListener> uls_call_state_list = ULSCall.getCallStateListener();
		if (uls_call_state_list != null) {
			for (CallStateListener one : uls_call_state_list) {
				if (isRinging) {
					one.onRingIng(callToken);
				} else {
					one.onAlerting(callToken);
				}
			}
		}
	}

	public static void Event_CallAnswer(final String callToken) {
		ArrayList<CallStateListener> uls_call_state_list = ULSCall.getCallStateListener();
		if (uls_call_state_list != null) {
			for (CallStateListener one : uls_call_state_list) {
				one.onAnswer(callToken);
			}
		}
	}

	public static void Event_CallReadyStart(final String callToken) {
		ArrayList<CallStateListener> uls_call_state_list = ULSCall.getCallStateListener();
		if (uls_call_state_list != null) {
			for (CallStateListener one : uls_call_state_list) {
				one.onCallReadyStart(callToken);
			}
		}
	}

	public static void Event_CallBye(final String callToken, final ULSReason reason) {
		ArrayList<CallStateListener> uls_call_state_list = ULSCall.getCallStateListener();
		if (uls_call_state_list != null) {
			for (CallStateListener one : uls_call_state_list) {
				one.onHangUp(callToken, reason);
			}
		}
	}

	public static void Event_CallFailed(final String callToken, final ULSReason reason) {
		ArrayList<CallStateListener> uls_call_state_list = ULSCall.getCallStateListener();
		if (uls_call_state_list != null) {
			for (CallStateListener one : uls_call_state_list) {
				one.onCallFailed(callToken, reason);
			}
		}
	}

	public static void Event_CallEnd() {
		ArrayList<CallStateListener> uls_call_state_list = ULSCall.getCallStateListener();
		if (uls_call_state_list != null) {
			for (CallStateListener one : uls_call_state_list) {
				one.onCallFinish();
			}
		}
	}

	/**
	 * Fires Event_CallEnd and sets the state to 0 only once no entries remain, so the ended
	 * controller has to be removed before this is called.
	 */
	public void checkCallEndModule() {
		if (m_callControllList.size() <= 0) {
			Event_CallEnd();
			setCallState(0);
		}
	}

	/**
	 * Returns at once on an empty token. The HTTP request runs on its own thread, so synchronized
	 * guards only the thread start. On success the server command code is reported, otherwise
	 * ServerStatusCode. An exception is logged and no event fires.
	 */
	public static synchronized void cancelCallBackPhone(final String callToken) {
		if (StringUtil.StringEmpty(callToken)) return;
		new Thread("c_b_c_phone") {
			@Override
			public void run() {
				try {
					HttpNet.RequestCallBackInfo info = HttpInterfaceUrl.CancelCallBackPhone(callToken);
					if (info.RequestStatus) {
						int scode = info.getServerCmdCode();	
						Event_CallBackState(callToken, new ULSReason(scode));
					} else {
						Event_CallBackState(callToken, new ULSReason(info.ServerStatusCode));
					}

				} catch (Exception e) {
					LogInfoSwitch.printException(e);
				}
			}
		}.start();
	}

	/*
	 * get call controll instance
	 */
	public static CallManager getInstance() {
		if (g_instance == null) {
			g_instance = new CallManager();
		}
		return g_instance;
	}

	/* create a new callControll instance */
	public CallController createCallControll() {
		this.m_callControllList.clear();
		CallController call_controll = new CallController();
		this.m_thisControllId = call_controll.getCallTokenToCallId();
		this.m_callControllList.put(this.m_thisControllId, call_controll);
		return call_controll;
	}

	public CallController getSelfController() {
		return this.m_callControllList.get(this.m_thisControllId);
	}

	public boolean checkIsCallControllSelf(CallController callControll) {
		if (callControll != null) {
			String callid = callControll.getCallTokenToCallId();
			if (callid == this.m_thisControllId) {
				return true;
			}
		}
		return false;
	}

	public void removeController(final String callToken) {
		if (callToken != null) {
			this.m_callControllList.remove(callToken);

			if (callToken.equals(this.m_thisControllId)) {
				this.m_thisControllId = "";
			}
		}
	}
	
	/**
	 * With callId true, an empty token falls back to the self id; the self id is read by key, and
	 * any other id is matched by scanning with checkCallIdToToekn. With callId false, the scan
	 * uses checkCallToken. The first match wins.
	 */
	public CallController getControll(final String callToken, boolean callId) {
		if (callId) {
			String cid = StringUtil.StringEmpty(callToken) ? this.m_thisControllId : callToken;	
			if (StringUtil.StringEmpty(cid)) return null;
			CallController callController = null;
			if (cid.equals(m_thisControllId)) {
				callController = this.m_callControllList.get(m_thisControllId);
			} else {
				for (Map.Entry<String, CallController> tmp : m_callControllList.entrySet()) {
					if (tmp.getValue() != null && tmp.getValue().checkCallIdToToekn(cid)) {
						callController = tmp.getValue();
						break;
					}
				}
			}
			return callController;
			
		} else {
			if (StringUtil.StringEmpty(callToken)) return null;
			
			for (Map.Entry<String, CallController> tmp : m_callControllList.entrySet()) {
				if (tmp.getValue() != null && tmp.getValue().checkCallToken(callToken)) {
					return tmp.getValue();
				}
			}
		}
		return null;
	}

	/* 当前是否处于通话中状态 */
	public static boolean checkCallTake() {
		if (g_CallState == 3) {
			return true;
		}
		return false;
	}

	public static boolean checkCallStateOnReady() {
		if (g_CallState != 0 && g_CallState != 4) {
			return false;
		}
		if (!g_voiceUnInitSuccess) return false;
		return true;
	}

	/**
	 * With exactly one controller and no userId, that controller is returned only if its
	 * m_callState is 1, and phone is ignored. Example: count 1, userId "", phone "p" leads to the
	 * first branch. Otherwise userId or phone is needed, and the first controller in state 1 that
	 * passes checkCallUserList is returned.
	 */
	public CallController getCallInviteControl(final String userId, final String phone) {
		int count = getCallCount(false);
		if (count > 0) {
			if (StringUtil.StringEmpty(userId) && count == 1) {
				if (m_callControllList.getIndex(0).m_callState == 1) {
					return m_callControllList.getIndex(0);
				}
			} else {
				if (StringUtil.StringEmpty(userId) && StringUtil.StringEmpty(phone)) return null;
				for (Map.Entry<String, CallController> tmp : m_callControllList.entrySet()) {
					CallController temp = tmp.getValue();
					if (temp != null && temp.m_callState == 1 && temp.checkCallUserList(userId, phone))
						return temp;
				}
			}
		}
		return null;
	}

	/* Count */
	public int getCallCount(boolean rs) {
		int count = m_callControllList.size();
		if (rs) {
			if (count == 0) return 0;
			if (count == 1) {
				CallController cc = m_callControllList.getIndex(0);
				if (cc == null) return 0;
			}
		}
		return count;
	}

	/**
	 * Counts only non-null controllers and stops the engine when at most one remains, so the
	 * engine keeps running while two or more calls are held.
	 */
	public void ResetVoiceEngine() {
		int callCount = 0;
		for (Map.Entry<String, CallController> tmp : m_callControllList.entrySet()) {
			if (tmp.getValue() != null) callCount++;
		}
		if (callCount <= 1) VoiceCallHelper.StopCall();
	}

	/* Reset */
	public static void unInit() {
		distReset();
		ArrayList<CallStateListener> uls_call_list = ULSCall.getCallStateListener();
		uls_call_list.clear();
		ULSService.getMessageListener().clear();
	}
	
	/**
	 * Holds the instance lock while it clears controllers, stops the engine and resets the session
	 * and self id. It writes g_CallState directly rather than through setCallState.
	 */
	public static void distReset() {
		CallManager cc = CallManager.g_instance;
		if (cc != null) {
			synchronized (cc) {
				cc.m_callControllList.clear();
				VoiceCallHelper.StopCall();
				g_CallState = 0;
				
				cc.m_thisCallSession = "";
				cc.m_thisControllId = "";
			}
		}
	}

	public void clearTransOrderMessage() {
		ClientManager.getInstance().WaitMessageNofince(null, true, PacketUtil.getCallPacketTypeList());
	}

	/**
	 * Runs only for the self id and only while the engine is stopped, so repeated calls do not
	 * restart it. Volume is set from the self controller's m_isMainCall flag. Failures are logged
	 * and not rethrown.
	 */
	public void StartEngine(String callId) {
		LogInfoSwitch.printWarn(9);
		// start if this session is self controll
		if (!StringUtil.StringEmpty(callId) && callId.equals(m_thisControllId) && !g_voiceEngineRuning) {
			try {
				CallController callController = this.getSelfController();
				VoiceCallHelper.StartEngine(callController.getHostAddress(), callController.getHostPort(), callController.getAudioCapbilitie());
				CallAudioVolume.Instance().VolumeInit(this.getSelfController().m_isMainCall);
			} catch (Exception e) {
				Log.e("Calleren SDK Lib:","CallManager StartEngine failed for " + e.toString());
			}
		}
	}

	/**
	 * A found controller gets TransCallFail(487, code). With no controller, listeners get
	 * Event_CallFailed with a null token on a new thread.
	 */
	public void ReceiveErrorResponse(final String sdpTo, final String callId, final int errorStateCode) {
		CallController controll = getReceiveControll(sdpTo, callId);
		if (controll != null) {
			controll.TransCallFail(487, errorStateCode);
		} else {
			new Thread() {
				public void run() {
					Event_CallFailed(null, new ULSReason(errorStateCode));
				}
			}.start();
		}
	}

	/**
	 * Lookup order is the map key callToken, then an invite match with clientId passed as both
	 * userId and phone, then the self controller. The result can still be null when the self id is
	 * empty or absent from the map.
	 */
	public CallController getReceiveControll(final String callToken, final String clientId) {
		CallController callController = null;
		if (!StringUtil.StringEmpty(callToken)) {
			callController = this.m_callControllList.get(callToken);
		}
		if (callController == null && !StringUtil.StringEmpty(clientId)) {
			callController = getCallInviteControl(clientId, clientId);			
		}
		if (callController == null) {
			callController = this.getSelfController();
		}
		return callController;
	}

	/**
	 * Same handling as ReceiveErrorResponse.
	 */
	public void ReceiveErrorInvite(final String sdpTo, final String callId, final int errorStateCode) {
		CallController controll = getReceiveControll(sdpTo, callId);
		if (controll != null) {
			controll.TransCallFail(487, errorStateCode);
		} else {
			new Thread() {
				public void run() {
					Event_CallFailed(null, new ULSReason(errorStateCode));
				}
			}.start();
		}
	}

	/**
	 * Unlike the other Receive* handlers, a found controller is hung up through receverHanUpCall
	 * with the server code.
	 */
	public void ReceiveServerErrorInvite(final String sdpTo, final String callId, final int scode) {
		CallController controll = getReceiveControll(sdpTo, callId);
		if (controll != null) {
			controll.receverHanUpCall(scode);
		} else {
			new Thread() {
				public void run() {
					Event_CallFailed(null, new ULSReason(scode));
				}
			}.start();
		}
	}

	/**
	 * Same handling as ReceiveErrorResponse.
	 */
	public void ReceiveErrorRing(final String sdpTo, final String callId, final int errorStateCode) {
		CallController controll = getReceiveControll(sdpTo, callId);
		if (controll != null) {
			controll.TransCallFail(487, errorStateCode);
		} else {
			new Thread() {
				public void run() {
					Event_CallFailed(null, new ULSReason(errorStateCode));
				}
			}.start();
		}
	}

	/**
	 * An empty callId returns false without sending anything. Otherwise order 5 is built with
	 * CallId and Scode as strings and sent as order 13; SendOrder's result is returned.
	 */
	public boolean CallFail(int errorStateCode, final String callId) {
		synchronized (this) {
			if (StringUtil.StringEmpty(callId)) {
				return false;
			}
			HashMap<Object, Object> tmpMap = PacketUtil.createOrder(5);
			tmpMap.put("CallId", callId == null ? "" : callId);
			tmpMap.put("Scode", String.valueOf(errorStateCode));
			return OrderTrans.getInstance().SendOrder(13, tmpMap);
		}
	}

	private void pauseCall(final String callId) {
		
	}

	/**
	 * Only switches which controller counts as self.
	 */
	private void resumeCall(String callId) {
		m_thisControllId = callId;
	}

	/**
	 * Registers callToken with a null value; getCallCount(true) and ResetVoiceEngine count null
	 * entries differently from real controllers.
	 */
	private void callBackSuccessSet(final String callToken, final String controllId) {
		this.m_thisControllId = controllId;
		this.m_callControllList.put(callToken, null);
		
	}
}
