/*
 * Public entry point for SDK setup and login. init validates the developer and app ids, records
 * the context and debug flag, and starts ControllerService. connect checks its preconditions and
 * hands the credentials to the service side through a broadcast. Shared state lives in a lazily
 * created singleton holding three listener lists, the context, the ids and the last client id,
 * while progress is the static SdkServices.m_initStatus, which init sets to 2 and which connect
 * requires to be 1. Results are reported through initNofication and connectNofication rather than
 * return values.
 */
package com.pelvaren.sdk.api;

import android.content.Context;
import android.content.Intent;

import com.pelvaren.sdk.Build;
import com.pelvaren.sdk.api.listener.ConnectionListener;
import com.pelvaren.sdk.api.listener.InitListener;
import com.pelvaren.sdk.api.listener.MessageListener;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.core.SdkServiceReceiver;
import com.pelvaren.sdk.core.SdkServices;
import com.pelvaren.sdk.lib.BRExt;
import com.pelvaren.sdk.lib.StringUtil;
import com.pelvaren.sdk.link.ClientManager;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.work.SdkSessionUtil;

import java.util.ArrayList;

/**
* 本类为`单例`类，不要Relese、new ULSService()
* 对外SDK的Service, 作为本SDK中唯一的服务端操作类
*/
public final class ULSService {
	
	/**
	 * Holds the singleton's monitor for the whole body; a null fixIdPrefix or APPID keeps the id
	 * already stored, for example by setDeveloper.
	 */
	public static void init(Context context, String fixIdPrefix, String APPID, boolean isDebug) {
		synchronized (getInstance()) {
			if (SdkServices.m_initStatus != 0) {
	    		// When already at 1 and not logged out, init only repeats the success
	    		// notification; after logout the old native state is torn down and setup starts
	    		// over. Any other non-zero status, such as 2 from an unfinished init, falls
	    		// through and restarts.
	    		if (SdkServices.m_initStatus == 1) {
					if (!SdkSessionUtil.checkLoginOut()) {
						SdkServices.initNofication(true, null);
				    	return;
					}
					//销毁老SDK
					OrderTrans.OrderUnInit();
					SdkServices.m_initStatus = 0;
				}
			}
			
			// Set to 2 before validation; each failure path below resets it to 0, so setDeveloper
			// and a later init work again.
			SdkServices.m_initStatus = 2;
			if (fixIdPrefix != null)
				ULSService.getInstance().m_devId = fixIdPrefix;
			
			if (APPID != null)
				ULSService.getInstance().m_appId = APPID;
			
			// The device id is checked before the app id, so with both missing only 701 is
			// reported.
			if (StringUtil.StringEmpty(ULSService.getInstance().m_devId)) {
				SdkServices.m_initStatus = 0;
				SdkServices.initNofication(false, new ULSReason(701));
				return;
			}
			
			if (StringUtil.StringEmpty(ULSService.getInstance().m_appId)) {
				SdkServices.m_initStatus = 0;
				SdkServices.initNofication(false, new ULSReason(702));
				return;
			}
			
			ULSService.getInstance().m_context = context;
			ULSService.getInstance().m_logSwitch = isDebug;
			SdkSessionUtil.setDeveloper(ULSService.getInstance().m_devId, ULSService.getInstance().m_appId);
			// Startup continues inside ControllerService; the status stays 2 here and reaches 1
			// only through code outside this method.
			ControllerService.startControllerServer(context);
		}
	}
	/**
	 * APP层SDK的初始化
	 * 调用该方法需要传入Context和Debug调试使用
	 * @param context 上下文Context
	 * @param isDebug 开启关闭log输出
	 * @return void
	 */
	public static void init(Context context, boolean isDebug) {
		init(context, null, null, isDebug);
	}
	
	/**
	 * 获取当前在线的clientId, 未登入时返回最近一次连接使用的clientId
	 * @return String 返回clientId。
	 */
	public static String getOnLineClientId() {
		// When logged in, the session's client id wins; otherwise the userId recorded by the last
		// connect call is returned.
		if (SdkSessionUtil.checkLogin()) return SdkSessionUtil.getClientId();
		
		return ULSService.getInstance().m_clientId;
	}
	
	/**
	 * 获取当前SDK的版本号
	 * @return String 返回SDK版本号
	 */
	public static String getSDKVersion() { return Build.SDK_VERSION_NAME; }
	
//-------------------------------------------	
	public static ULSService m_uLSService;
	public ArrayList<ConnectionListener> m_connListenerList = null;
	public ArrayList<InitListener> m_initListenerList = null;
	public ArrayList<MessageListener> m_messageListenerList = null;
	
	public Context 		m_context = null;
	public boolean 		m_logSwitch = false;	
	
	public String 			m_devId = "";
	public String 			m_appId = "";
	public String 			m_clientId = "";
	
	/**
	 * Created lazily with three empty listener lists of initial capacity 2; its public fields are
	 * read and written across the SDK.
	 */
	public static ULSService getInstance() {
		if (m_uLSService == null) {
			m_uLSService = new ULSService();
			m_uLSService.m_connListenerList = new ArrayList<ConnectionListener>(2);  
			m_uLSService.m_initListenerList = new ArrayList<InitListener>(2);  
			m_uLSService.m_messageListenerList = new ArrayList<MessageListener>(2);
		}
		
		return m_uLSService;
	}
	
	public static boolean checkLog() {
		return getInstance().m_logSwitch;
	}

	public static Context getContext() {
		return ULSService.getInstance().m_context;
	}
	public static void setContext(Context context) {
		ULSService.getInstance().m_context = context;
	}

	/**
	 * Identity hash of the singleton, since ULSService does not override hashCode.
	 */
	public static int hashSignCode() {
		return ULSService.getInstance().hashCode();
	}
	
	/**
	 * stopControllerServer uninitializes SDK work even when no context was stored, and stops the
	 * service only when one was.
	 */
	public static void unInit() {
		ControllerService.stopControllerServer(ULSService.getInstance().m_context);
	}
	
	/**
	 * 设置开发者信息, 仅在未初始化时有效
	 * @param developId 开发者Id
	 * @param appId		开发者APPID
	 * @return void
	 */
	public static void setDeveloper(String developId, String appId) {
		// Ignored once init has moved the status off 0; it returns to 0 after a failed init, or
		// when ControllerService is destroyed with m_serverInit other than 2.
		if (SdkServices.m_initStatus != 0) //标示曾经调init
			return;
		
		ULSService.getInstance().m_devId = developId;
		ULSService.getInstance().m_appId = appId;
	}
	
	/**
	* 获取当前application的全局上下文
	* 错误：返回null
	* 正确：返回过程对象
	* @return ApplicationContext
	*/
	public static Context getApplicationContext() {
		if (ULSService.getContext() == null)
			return null;
		
		return ULSService.getContext().getApplicationContext();
	}
	
	/**
	 * 取消监听APP和服务器的数据连接状态变化
	 * @param connectionListener 取消相应的监听接口
	 * @return void
	 */
	public static void removeConnectionListener(ConnectionListener connectionListener) {
		ULSService.getInstance().m_connListenerList.remove(connectionListener);
	}
	/**
	* 监听APP和服务器的数据连接状态变化，上下线
	* @param connectionListener 继承并保存监听回调对象
	* @return void
	*/
	public static void addConnectionListener(ConnectionListener connectionListener) {
		ULSService.getInstance().m_connListenerList.add(connectionListener);
	}
	/**
	 * 获取当前所有的连接对象队列
	 * See Also:{@link ConnectionListener}
	 * @return ArrayList<ConnectionListener>
	 */
	public static ArrayList<ConnectionListener> getConnectionListener() {
		// Returns the stored list itself, so callers that add or remove entries change who is
		// notified.
		return ULSService.getInstance().m_connListenerList;
	}

	/**
	* 移除SDK初始化监听回调队列中的对象
	* @param InitListener
	* @return void
	*/
	public static void removeInitListener(InitListener initListener) {
		ULSService.getInstance().m_initListenerList.remove(initListener);
	}
	
	/**
	* 加入SDK初始化监听回调队列中接收对象
	* @param InitListener
	* @return void
	*/
	public static void addInitListener(InitListener initListener) {
		ULSService.getInstance().m_initListenerList.add(initListener);
	}
	/**
	 * 获取当前所有的初始化监听对象
	 * See Also:{@link InitListener}
	 * @return `InitListener`
	 */
	public static ArrayList<InitListener> getInitListener() {
		return ULSService.getInstance().m_initListenerList;
	}

	/**
	 * 取消SDK上下线后接收，会话消息回调队列中通知对象
	 * @param messageListener 取消相应的监听接口
	 * @return void
	 * See Also:{@link MessageListener}
	 */
	public static void removeMessageListener(MessageListener messageListener) {
		ULSService.getInstance().m_messageListenerList.remove(messageListener);
	}
	/**
	* 加入SDK上下线后接收，会话消息回调队列
	* @param messageListener 继承并保存监听回调对象
	* @return void
	*/
	public static void addMessageListener(MessageListener messageListener) {
		ULSService.getInstance().m_messageListenerList.add(messageListener);
	}
	
	public static ArrayList<MessageListener> getMessageListener() {
		return ULSService.getInstance().m_messageListenerList;
	}
	
	/**
	 * 调用该方法发起登陆操作，登陆结果通过connectNofication通知
	 * @param String userId 用户id
	 * @param String userPwd 用户密码
	 * @return void
	 */
	public static void connect (String userId, String userPwd) {
		// Non-null only after startControllerServer stored a context or the service was created;
		// otherwise the call fails with 950.
		if (ControllerService.getInstance() != null) {
			if (StringUtil.StringEmpty(userId)) {
				SdkServices.connectNofication(false, new ULSReason(703));
				return; //帐号不能为null
			}
			if (StringUtil.StringEmpty(userPwd)) {
				SdkServices.connectNofication(false, new ULSReason(704));
				return; //密码不能为空
			}
			//避免异常服务错误引起的
			ControllerService.checkControllerServer(false);
			
			if (SdkServices.m_initStatus != 1) { 
				SdkServices.connectNofication(false, new ULSReason(705));
				return; //SDK未初始化不可以进行注册工作
			}
			
			// An already logged-in session with server status 1 just gets the success notification
			// again instead of a second login.
			if (SdkSessionUtil.checkLogin() && ClientManager.getInstance().m_serverStatus == 1) {
				SdkServices.connectNofication(true, null);
				return; //已经建立通信注册成功
			}
			
			// Recorded before the broadcast, so getOnLineClientId returns this userId even if the
			// login later fails.
			ULSService.getInstance().m_clientId = userId;
    	    // Login is asynchronous: the credentials travel in a broadcast with code 1002 and type
    	    // 1, and the outcome arrives later through connectNofication.
    	    Intent intent = SdkServiceReceiver.createIntent(1002);
    		intent.putExtra("type", 1);			
    		intent.putExtra("cid", userId);				//帐号 
    		intent.putExtra("cpwd", userPwd == null ? "" : userPwd);  	//密码   
        	BRExt.sendBroadcast(ULSService.getContext(),intent);
			return;
		}
		
		SdkServices.connectNofication(false, new ULSReason(950));
	}
	
	/**
	 * 断开与服务器的网络连接。
	 */
	public static void disConnect() {
		SdkServices.disConnectSdkWork();
	}

	/**
	 * 是否已经从服务端登入成功，即处于登入状态,
	 * 网络不正常，重启动中，断网和异常和网络测试中均是false
	 * 仅在ULSService初始化成功后有效
	 * @return boolean 是否已经从服务端登入成功
	 */
	public static boolean isConnected() {
		// Both the session flag and the client manager's online check must hold, so either one
		// failing gives false.
		return SdkSessionUtil.checkLogin() && ClientManager.getInstance().checkOnLine(false);
	}
}
