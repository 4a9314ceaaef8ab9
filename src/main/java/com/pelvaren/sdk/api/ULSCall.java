package com.pelvaren.sdk.api;

import android.content.Context;
import android.view.KeyEvent;

import com.pelvaren.sdk.api.listener.CallStateListener;
import com.pelvaren.sdk.api.sub.ULSCallState;
import com.pelvaren.sdk.api.sub.ULSCallType;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.core.call.CallController;
import com.pelvaren.sdk.core.call.CallManager;
import com.pelvaren.sdk.core.call.CallUserInfo;
import com.pelvaren.sdk.lib.StringUtil;
import com.pelvaren.sdk.work.CallAudioVolume;
import com.pelvaren.sdk.work.SdkSessionUtil;

import java.util.ArrayList;

/**
 * Static call facade. Every operation is forwarded to the CallManager singleton, and listeners are
 * kept on the lazily created instance.
 */
public final class ULSCall {
	
	public static ULSCall m_uLSCall;

	public String m_selfPhoneNumber = "";
	public ArrayList<CallStateListener> m_callListenerList = null;

	/**
	 * Lazily creates the instance together with its listener list, so the list is non-null for
	 * every caller of getInstance.
	 */
	public static ULSCall getInstance() {
		if (m_uLSCall == null) {
			m_uLSCall = new ULSCall();
			m_uLSCall.m_callListenerList = new ArrayList<CallStateListener>(2);  
		}
		
		return m_uLSCall;
	}
	
	/**
	 * 设置通话本人在运营商的号码
	 * @param phoneNumber - 通话账户 电话号码
	 * @return void
	 */
	public static void setSelfPhoneNumber(String phoneNumber) {
		// A null number is stored as "", so readers need no null check.
		getInstance().m_selfPhoneNumber = (phoneNumber == null) ? "" : phoneNumber;
	}
	
	/**
	 * APP 添加监听SDK通话事件的监听接口
	 * @param listener `CallStateListener`接口, 接收Call模块对应事件消息
	 * @return void
	 */
	public static void addCallStateListener(CallStateListener listener) {
		ULSCall.getInstance().m_callListenerList.add(listener);
	}
	/**
	 * 获取当前所有的call监听事件的对象
	 * See Also:{@link CallStateListener}
	 * @return 所有`CallStateListener`监听对象的列表
	 */
	public static ArrayList<CallStateListener> getCallStateListener() {
		return ULSCall.getInstance().m_callListenerList;
	}
	
	/**
	 * APP主动发起一路回拨通话
	 * 取消请调用cancelCallBack(callId)
	 * @see #cancelCallBack(String)
	 * @param context	上下文Context
	 * @param fromPhone	主叫号码
	 * @param toPhone 被叫号码
	 * @return	void
	 */
	public static synchronized void callBack(Context context,String fromPhone, String toPhone) {
		// Reads the stored number without creating the instance. It passes null if getInstance was
		// never called.
		callBack(context, fromPhone, toPhone, null, m_uLSCall == null ? null : m_uLSCall.m_selfPhoneNumber);
	}
	/**
	 * APP主动发起一路回拨通话
	 * 取消请调用cancelCallBack(callId)
	 * @see #cancelCallBack(String)
	 * @param context	上下文Context
	 * @param fromPhone	主叫号码
	 * @param toPhone 被叫号码
	 * @param tel_call_id 主叫显示号码
	 * @param tel_phone	运营商的号码
	 * @return	void
	 */
	public synchronized static void callBack(Context context, String fromPhone, 
												String toPhone, String tel_call_id, 
												String tel_phone) {	
		// Not logged in: the failure is reported with reason 401 and a null call id, and no
		// controller is created.
		if (!SdkSessionUtil.checkLogin()) {
			ULSReason reason = new ULSReason(401);
			CallManager.Event_CallFailed(null, reason);
			return;
		}
		
		// Only one call at a time. Any existing call makes a new one fail with 952.
		if (CallManager.getInstance().getCallCount(true) > 0) {
			CallManager.Event_CallFailed(null, new ULSReason(952));
			return;
		}
		
		CallUserInfo m_uInfo = new CallUserInfo();
		m_uInfo.m_callType = ULSCallType.CallBack;
		m_uInfo.m_mainCall = true;
		// m_display takes the operator number and m_callerDisplay the shown caller number. toPhone
		// is stored as given, even when null.
		m_uInfo.m_display = tel_phone;
	    m_uInfo.m_callerDisplay = tel_call_id;	
	   	m_uInfo.m_fromPhone = (fromPhone == null) ? "" : fromPhone;
	    m_uInfo.m_toPhone = toPhone;
	    m_uInfo.m_appId = SdkSessionUtil.getAppId();
	    m_uInfo.m_devId = SdkSessionUtil.getDevId();
		
		CallController controller = CallManager.getInstance().createCallControll();
		controller.StartCallBackPhone(m_uInfo);
	}
		
	/**
	* 取消由立即回拨线路产生的Call
	* @param tel_call_id  回拨通话的`callId`
	* @return boolean true - 已提交取消处理, false - callId为空
	*/
	public synchronized static boolean cancelCallBack(String tel_call_id) {
		// An empty id returns false without reaching CallManager.
		if (StringUtil.StringEmpty(tel_call_id))
			return false;
		
		CallManager.cancelCallBackPhone(tel_call_id);

		return true;
	}
	/**
	 * APP 主动发起一路VOIP电话(对方也必须在线, 与普通电话不冲突)
	 * @param contact 联系人信息
	 * @return void
	 */
	public synchronized static void dial(Context context, ULSCallType calltype, String contact) {
		// The contact serves as both the user id and the destination.
		dial(context, calltype, contact, contact, "");
	}
		
	public synchronized static void dial(Context context, ULSCallType calltype, String contact, String attData) {
		dial(context, calltype, contact, contact, attData);
	}
	
	public synchronized static void dial(Context context, ULSCallType m_callType, String m_userid, 
										String m_toPhone,  String attData) {
		//检测Login状态 是否应该发起
		if (!SdkSessionUtil.checkLogin()) {
			ULSReason reason = new ULSReason(401);
			CallManager.Event_CallFailed(null, reason);
			return;
		}
		
		//发生呼叫:同时发起两路时
		if (CallManager.getInstance().getCallCount(true) > 0) {
			CallManager.Event_CallFailed(null, new ULSReason(952));
			return;
		}
		
		// CallBack is routed to callBack with an empty caller. Login and busy checks run there
		// again, which is harmless.
		if (m_callType == ULSCallType.CallBack) {
			callBack(context, "", m_toPhone);
			return;
		}
		
		CallUserInfo m_uInfo = new CallUserInfo();
		m_uInfo.m_callType = m_callType;
		m_uInfo.m_mainCall = true;
	    m_uInfo.m_display = m_uLSCall == null ? "" : m_uLSCall.m_selfPhoneNumber;
	    m_uInfo.m_appId = SdkSessionUtil.getAppId();
	    m_uInfo.m_devId = SdkSessionUtil.getDevId();
	    
	    // Short-circuit order matters: setUserId runs only for non-DIRECT calls. m_toPhone is left
	    // unset only when the id is accepted and equals the destination.
	    if (m_callType != ULSCallType.DIRECT && m_uInfo.setUserId(m_userid) && m_userid.equals(m_toPhone))
	    	//peer 的userId, 是userId就不备份出ULCAll通知, 即通知m_userid
	    	//如果不是userId, 则备份出m_toPhone, 通过ULCall通知
	    	;
	    else
	    	m_uInfo.m_toPhone = m_toPhone;
	    
	    // A null attData is sent as "".
	    m_uInfo.m_attData = (attData == null) ? "" : attData;
	    
		CallController controller = CallManager.getInstance().createCallControll();
		controller.StartCallVoip(m_uInfo);
	}

	/**
	 * APP 主动挂断电话
	 * @param callId 唯一标示电话的`callId`
	 * @return boolean VOIP电话挂断是否成功
	 */
	public synchronized static boolean hangUp(String callId) {
		
		CallController controller = CallManager.getInstance().getControll(callId, true);
		if (controller != null) {
			// Queued transmit messages are dropped before the controller is marked cancelled.
			CallManager.getInstance().clearTransOrderMessage();
			controller.setCallCancelState(); //控制器状态挂断
			// State 3 ends with BYE in both directions. Otherwise an outgoing call fails with 487.
			// An incoming call fails with 486 when the global state is 3, and 406 otherwise.
			if (controller.m_isMainCall) {
				if (controller.m_callState == 3) {
					return controller.TransCallBye();
				} else {
					return controller.TransCallFail(487, 0);
				}
			} else {
				if (controller.m_callState == 3) {
					return controller.TransCallBye();
				} else {
					if (CallManager.g_CallState == 3)
						return controller.TransCallFail(486, 0);
					else
						return controller.TransCallFail(406, 0);
				}
			}
		}
		
		// No controller for the id: the current call is failed with 487 and the voice engine is
		// reset. The method still returns false.
		CallManager.getInstance().CallFail(487, null);
        CallManager.getInstance().ResetVoiceEngine();
        CallManager.getInstance().checkCallEndModule();
        
        return false;
	}
	
	/**
	 * APP 主动接听电话
	 * @param callId 通话的`callId`
	 * @return boolean 是否正常处理
	 */
	public synchronized static boolean answer(String callId) {
		CallController controller = CallManager.getInstance().getControll(callId, true);

		if (controller != null)
			return controller.calledAnswerCallToTalk();
		
		// An unknown call id is failed with 505 and reported as not handled.
		CallManager.getInstance().CallFail(505, null);			
        return false;
	}

	/**
	 * APP 主动发出DTMF按键消息
	 * @param callId VOIP电话的`callId`
	 * @param dtmf DTMF按键
	 * @return boolean 是否正常处理
	*/
	public synchronized static boolean sendDTMF(String callId, String dtmf) {
		CallController controller = CallManager.getInstance().getControll(callId, true);

		if (controller != null)
			return controller.TransCallDTMF(dtmf);

		return false;
	}

	/**
	 * APP 主动发送通话中告知后台的背景业务数据
	 * @param callId 通话的`callId`
	 *  @param callBgData 通过后台发给对方的背景数据
	 * @return boolean 是否发送成功
	 */
	public synchronized static boolean sendCallBG(String callId, String callBgData, String nmId, String flag) {
		CallController controller = CallManager.getInstance().getControll(callId, true);
		
		if (controller != null)
			return controller.TransCallBG(callBgData, nmId, flag);
		
		return false;
	}

	/**
	 * 根据callId对应的控制器获取服务器为本次电话分配的callToken
	 * @param callId 通话的`callId`
	 * @return 当前通话的callToken
	 */
	public static String getServerCallId(String callId) {
		// The id is looked up with true first. The second lookup with false happens only for a
		// non-empty id.
		CallController controller = CallManager.getInstance().getControll(callId, true);
		if (controller == null) {
			if (StringUtil.StringEmpty(callId))
				return null;
			
			controller = CallManager.getInstance().getControll(callId, false);
		}
		if (controller != null)
			return controller.getCallToken();
		
		return null;
	}
	
	/**
	 * 返回当前的通话状态
	 * @param callId 通话的`callId`
	 * @return `ULSCallState` 当前通话状态
	 */
	public static ULSCallState getCallState(String callId) {
		// callId is ignored; the result reflects the single global CallManager state.
		return ULSCallState.valueOfDefault(CallManager.getCallState());
	}
	
	/**
	 * 判断是否有通话处于摘机状态
	 * @return boolean 有摘机的通话时为true
	 */
	public static boolean checkCallOffhook() {
		return CallManager.checkCallTake();
	}

	/**
	* 判断当前音箱状态
	* @return boolean true-打开状态, false-关闭状态
	*/
	public static boolean isSpeakerphoneOn() {
		return CallAudioVolume.Instance().boolIsOpenVolume;
	}

	/**
	 * 设置音箱状态
	 * @param on true-打开状态, false-关闭状态
	 * @return void
	 */
	public static void setSpeakerphone(boolean on) {
		CallAudioVolume.Instance().setSpeakerPhone(on);
	}
	
	/**
	 * 设置麦克风状态
	 * @param micMute - 麦克风状态, true-mute, false-open
	 * @return void
	 */
	public static void setMicMute(boolean micMute) {
		// Only the stored flag changes here, and isMicMute reads the same flag back.
		CallManager.g_micMuteStatus = micMute;
	}

	/**
	* 判断麦克风状态
	* @return boolean true-静音状态, false-打开状态
	*/
	public static boolean isMicMute() {
		return CallManager.g_micMuteStatus;
	}

	/**
	 * 增大音量大小
	 * @return void
	 * @see #reduceVolume();
	 */
	public static void addVolume() {
		CallAudioVolume.Instance().CheckKeyVolume(KeyEvent.KEYCODE_VOLUME_UP);
	}

	/**
	 * 减小音量大小
	 * @return void
	 * @see #addVolume();
	 */
	public static void reduceVolume() {
		CallAudioVolume.Instance().CheckKeyVolume(KeyEvent.KEYCODE_VOLUME_DOWN);	
	}

	/**
	 * 通话模块不支持时调用, 以505结束对应的Call
	 * @return 是否处理成功
	 */

	public synchronized static boolean callModuleNotSupper(String tel_call_id) {
		return CallManager.getInstance().CallFail(505, tel_call_id);
	}
}
