package com.calleren.myapp.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appNetwork.UserLoginUtil;
import com.calleren.myapp.appUi.MainTabUI;
import com.calleren.myapp.appUi.activity.MainCircle;
import com.calleren.myapp.appUi.activity.MainDiscovery;
import com.calleren.myapp.appUi.activity.MainOnline;
import com.calleren.myapp.appUi.activity.MainSetting;
import com.calleren.myapp.appUi.activity.UiBlackList;
import com.calleren.myapp.appUi.activity.UiCallMain;
import com.calleren.myapp.appUi.activity.UiMatchIng;
import com.calleren.myapp.appUi.view.money.View_Recharge_Goods;
import com.calleren.myapp.tools.lib.AppLogs;

/**
 * Base broadcast receiver holding the in-app action names and the helpers for sending and checking
 * app-bound broadcasts. Each action is AppSetting's shared prefix followed by a class name, so
 * each screen or service has its own action. SendBroadcast limits implicit intents to this
 * package, stamps the attest extra and sends the intent. Receivers call
 * CheckBroadcastAuthentication to compare that extra with the running application's hash code.
 * onReceive is empty here; GloadReceiver overrides it.
 */
public class BRExt extends BroadcastReceiver{
	
	/**
	 * Main界面
	 */
    public final static String gMainTabAction = AppSetting.BroadcastBaseAction + MainTabUI.class.getName();

	/**
	 * 登陆界面
	 */
    public final static String gLoginUtilAction = AppSetting.BroadcastBaseAction + UserLoginUtil.class.getName();
    /**
     * 发现界面
     */
    public final static String gMainDiscoveryAction = AppSetting.BroadcastBaseAction + MainDiscovery.class.getName();
    /**
     * 设置界面
     */
    public final static String gMainSettingAction = AppSetting.BroadcastBaseAction + MainSetting.class.getName();
	/**
	 * 匹配界面
	 */
    public final static String gMainMatchAction = AppSetting.BroadcastBaseAction + UiMatchIng.class.getName();
	/**
	 * 圈子界面
	 */
    public final static String gMainCircleAction = AppSetting.BroadcastBaseAction + MainCircle.class.getName();
    /**
     * 通话事件
     */
    public final static String gCallEventAction = AppSetting.BroadcastBaseAction + UiCallMain.class.getName();
    /**
     * 充值界面
     */
    public final static String gRechargeAction = AppSetting.BroadcastBaseAction + View_Recharge_Goods.class.getName();
    /**
     * LoadReceiver
     */
    public final static String gLoadReceiverAction = AppSetting.BroadcastBaseAction + GloadReceiver.class.getName();
	/**
	 * 后台服务
	 */
    public final static String gServerAction = AppSetting.BroadcastBaseAction + CallerenService.class.getName();
	/**
	 * 在线 界面
	 */
    public final static String gMainOnlineAction = AppSetting.BroadcastBaseAction + MainOnline.class.getName();
    /**
     * UiBlackList Action
     */
    public final static String gMainSettingBlackListAction = AppSetting.BroadcastBaseAction + UiBlackList.class.getName();
    /**
     * 设置信息有效证书
	 * Authentication
     */
    public static void setIntentAuthentication(Intent _intent){
    	if(_intent != null){
    		// The stored value is what CheckBroadcastAuthentication compares against.
    		_intent.putExtra("attest", AppSetting.ThisApplication.hashCode());
    	}
    }
    /**
     * 与当前App绑定
     * @param _context 上下文
     * @param _intent 意图
     */
    public static void SendBroadcast(Context _context,Intent _intent){
    	// A null context drops the broadcast without any log.
    	if(_context == null)return;
    	try{
    		// A null intent is replaced by an empty one, which is still sent within this package.
    		if(_intent == null) _intent = new Intent();
    		// Explicit intents keep their target; only implicit ones are restricted to this
    		// package, so other apps don't receive them.
    		if(_intent.getPackage() == null && _intent.getComponent() == null){
    			_intent.setPackage(_context.getPackageName());
    		}
    		setIntentAuthentication(_intent);
    		_context.sendBroadcast(_intent);
    	}catch(Exception e){
    		// Any failure, including one from sendBroadcast, is logged and not rethrown.
    		AppLogs.PrintException(e);
    	}
    }
    /**
     * 检查广播验证信息
     */
    public static boolean CheckBroadcastAuthentication(Intent _intent){
    	if(_intent == null) return false;
    	// An intent without the extra reads as 0, so it fails unless the hash code itself is 0.
    	return _intent.getIntExtra("attest", 0) == AppSetting.ThisApplication.hashCode();
    }
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
	}
}
