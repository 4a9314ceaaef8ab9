package com.calleren.myapp.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.platform.codes.events.SimpleCallBack;
import com.platform.codes.libs.StringUtil;
import com.platform.codes.libs.TextTagOperate;
import com.calleren.myapp.R;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;

public class TextTagContextListener {

	/**
	 * Constant names must match a link's host exactly, case included, because
	 * ServerTagConvertAppTag looks them up with Enum.valueOf; NONE marks an unrecognised host.
	 */
	public enum ServerTag {
		NONE,
		ui_close,
		ui_systemhelp,
		ui_invite,
		ui_share,
		ui_online,
		ui_dialConfig,
		ui_feedback,
		ui_match,
		ui_history,
		ui_setting,
		ui_openurl,
		ui_bulletin,
		ui_assistant,
		ui_systemnews,//系统通知
		ui_completeinfo,//修改资料
		ui_weixin_friend,//微信朋友
		ui_weixin_friend_circle,//微信朋友圈
		ui_userinfo,//阅读用户资料
		ui_earn,//赚钱
		ui_earnmethod,//获取金币的方式
		ui_charge,//兑现
		ui_recharge,//充值
		ui_qq_friend,
		ui_qq_qzone,
	}
	
	//主页签的位置索引
	public static int getMainTextTagIndex(ServerTag tag){
		// Only the four main-tab tags have an index; for example ui_history gives 2, and NONE or
		// any other tag falls out of the switch and yields -1.
		if(!tag.equals(ServerTag.NONE)){
			switch (tag) {
			case ui_online:
				return 0;
			case ui_match:
				return 1;
			case ui_history:
				return 2;
			case ui_setting:
				return 3;
			}
		}
		return -1;
	}
	
	public static void UIConvertToTarget(Context attachActivity,ServerTag tag,Object param){
		UIConvertToTarget(attachActivity, tag, param,null);
	}
	
	/**
	 * Handled cases that reach the end call finishCallBack.callback(0, tag). The SMS and share
	 * paths return early once they start their activity, so the callback is skipped there.
	 * Unlisted tags such as ui_close or ui_charge hit default and return without any callback.
	 */
	public static void UIConvertToTarget(Context attachActivity,ServerTag tag,Object param,SimpleCallBack finishCallBack){
		Intent intent = null;
		switch (tag) {
		case ui_online:
			AppTool.GotoMainTabIndex(getMainTextTagIndex(tag));
			break;
		case ui_match:
			AppTool.GotoMainTabIndex(getMainTextTagIndex(tag));
			break;
		case ui_history:
			AppTool.GotoMainTabIndex(getMainTextTagIndex(tag));
			break;
		case ui_setting:
			AppTool.GotoMainTabIndex(getMainTextTagIndex(tag));
			break;
		case ui_invite: {
			// The SMS invite runs only when param is an Intent whose "content" extra is non-empty;
			// otherwise the case just breaks and the callback still fires.
			if(param != null && param instanceof Intent){
				try {
					String content = ((Intent)param).getStringExtra("content");
					if(!StringUtil.StringEmpty(content)){
						//短信邀请
						intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.putExtra("sms_body", content);
						intent.setType("vnd.android-dir/mms-sms");
						attachActivity.startActivity(intent);
						return;
					}
				} catch (Exception e) {
				}
			}
		}
			break;
		case ui_feedback: {
			intent = ViewIntent.updateChild_Suggestion();
			ViewInstance.StartActivity(ViewType.AProperty, attachActivity, intent);
		}
			break;
		case ui_dialConfig: {
			intent = ViewIntent.updateChild_AppSetting();
			ViewInstance.StartActivity(ViewType.AProperty, attachActivity, intent);
		}
			break;
		case ui_assistant: {
			intent = ViewIntent.openAssistant();
			ViewInstance.StartActivity(ViewType.AProperty, attachActivity, intent);
		}
			break;
		case ui_openurl: {
			// param may be an Intent carrying "target", "url" and "mini_title" extras, or a plain
			// String URL; any other type does nothing.
			if(param != null){
				try {
					Intent urlParam = null;
					if(param instanceof Intent){
						urlParam = (Intent)param;
					}
					if(urlParam!= null){
						String target = urlParam.getStringExtra("target");
						// Only the exact target "self" opens the page inside the app; a missing or
						// different target hands the URL to the system with ACTION_VIEW.
						if("self".equals(target)){
							//在应用内打开
							intent = ViewIntent.View_OpenUrl(urlParam.getStringExtra("mini_title"), urlParam.getStringExtra("url"));
							ViewInstance.StartActivity(ViewType.VReadData, attachActivity, intent);
						}
						else{
							//用应用外打开
							intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri url = Uri.parse(urlParam.getStringExtra("url"));
							intent.setData(url);
							attachActivity.startActivity(intent);
						}
					}
					else if(param instanceof String){
						intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri url = Uri.parse(param.toString());
						intent.setData(url);
						attachActivity.startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		}
			break;
		case ui_systemhelp: {
			// Each read-view tag passes its own page number to View_ReadView: 1 here, 2 for
			// ui_share, 3 for ui_bulletin and 8 for ui_earnmethod.
			intent = ViewIntent.View_ReadView(1);
			ViewInstance.StartActivity(ViewType.VReadData, attachActivity, intent);
		}
			break;
		case ui_share: {
			intent = ViewIntent.View_ReadView(2);
			ViewInstance.StartActivity(ViewType.VReadData, attachActivity, intent);
		}
			break;
		case ui_bulletin: {
			intent = ViewIntent.View_ReadView(3);
			ViewInstance.StartActivity(ViewType.VReadData, attachActivity, intent);
		}
			break;
			
		case ui_weixin_friend: {
			if(param != null && (param instanceof Intent)){
				try {
					Intent urlParam = (Intent)param;
					if(urlParam!= null){
						String miniContent = urlParam.getStringExtra("weixincontent");
						String title = urlParam.getStringExtra("weixintitle");
						@SuppressWarnings("unused")
						String friendContent = urlParam.getStringExtra("pengyoucontent");
						String url = urlParam.getStringExtra("weixinurl");
						if(!StringUtil.StringEmpty(miniContent) && !StringUtil.StringEmpty(title) && !StringUtil.StringEmpty(url)){
							Bitmap thumb = BitmapFactory.decodeResource(attachActivity.getResources(), R.drawable.calleren_share);
							AndroidShare.shareWeChatFriend(attachActivity, title, miniContent + url , AndroidShare.DRAWABLE, thumb);
							return;
						}
					}
				} catch (Exception e) {
				}
			}
		}
			break;
		case ui_weixin_friend_circle: {
			if(param != null && (param instanceof Intent)){
				try {
					Intent urlParam = (Intent)param;
					if(urlParam!= null){
						String title = urlParam.getStringExtra("weixintitle");
						String friendContent = urlParam.getStringExtra("pengyoucontent");
						String url = urlParam.getStringExtra("weixinurl");
						if(!StringUtil.StringEmpty(friendContent) && !StringUtil.StringEmpty(title) && !StringUtil.StringEmpty(url)){
							Bitmap thumb = BitmapFactory.decodeResource(attachActivity.getResources(), R.drawable.icon_small);
							AndroidShare.shareWeChatFriendCircle(attachActivity, title, friendContent + url , thumb);
							// The decoded thumbnail is recycled as soon as the share call returns.
							if(thumb != null){
								thumb.recycle();
							}
							return;
						}
					}
				} catch (Exception e) {
				}
			}
		}
			break;
			
		case ui_qq_friend: {
			if(param != null && (param instanceof Intent)){
				try {
					Intent urlParam = (Intent)param;
					if(urlParam!= null){
						String miniContent = urlParam.getStringExtra("qqcontent");
						String title = urlParam.getStringExtra("qqtitle");
						String url = urlParam.getStringExtra("qqurl");
						if(!StringUtil.StringEmpty(miniContent) && !StringUtil.StringEmpty(title) && !StringUtil.StringEmpty(url)){
							Bitmap thumb = BitmapFactory.decodeResource(attachActivity.getResources(), R.drawable.calleren_share);
							AndroidShare.shareQQFriend(attachActivity, title, miniContent + url , AndroidShare.DRAWABLE, thumb);
							return;
						}
					}
				} catch (Exception e) {
				}
			}
		}
			break;
		case ui_qq_qzone: {
			if(param != null && (param instanceof Intent)){
				try {
					Intent urlParam = (Intent)param;
					if(urlParam!= null){
						String miniContent = urlParam.getStringExtra("qqcontent");
						String title = urlParam.getStringExtra("qqtitle");
						String url = urlParam.getStringExtra("qqurl");
						if(!StringUtil.StringEmpty(miniContent) && !StringUtil.StringEmpty(title) && !StringUtil.StringEmpty(url)){
							Bitmap thumb = BitmapFactory.decodeResource(attachActivity.getResources(), R.drawable.icon_small);
							AndroidShare.shareQQZone(attachActivity, title, miniContent + url , AndroidShare.DRAWABLE, thumb);
							if(thumb != null){
								thumb.recycle();
							}
							return;
						}
					}
				} catch (Exception e) {
				}
			}
		}
			break;
		//完善个人资料
		case ui_completeinfo:
		{
			ViewInstance.StartActivity(ViewType.VUserCard, attachActivity, new Intent());
		}
			break;
		case ui_userinfo: {
			if(param != null && (param instanceof Intent)){
				Intent urlParam = (Intent)param;
				// A missing or non-numeric "userid" parses to the default 0, so no screen opens,
				// yet the callback still runs after the break.
				long userID = StringUtil.StringToLong(urlParam.getStringExtra("userid"),0L);
				if(userID > 0){
					intent = ViewIntent.View_UserDetail(userID, "");
					ViewInstance.StartActivity(ViewType.VShowUserDetail, attachActivity, intent);
				}
			}
		}
			break;
		case ui_earn: {
			//我要赚钱 - 获取金币
			intent = ViewIntent.updateChild_GetMoney();
			ViewInstance.StartActivity(ViewType.AProperty, attachActivity, intent);
		}
			break;
		case ui_earnmethod: {
			//我要赚钱 - 赚钱方式
			ViewInstance.StartActivity(ViewType.VReadData, attachActivity, ViewIntent.View_ReadView(8));
		}
			break;
		case ui_recharge: {
			//我的余额 - 充值
			ViewInstance.StartActivity(ViewType.AMoneyRecharge, attachActivity, new Intent());
		}
			break;
        // Returning here skips the completion callback for every tag not handled above.
        default:
            return;

		}
		//分享成功时已直接返回，其余情况通知调用方
		if(finishCallBack != null){
			finishCallBack.callback(0, tag);
		}
	}
	
	/**
	 * A null or empty host, or one that is not a constant name, gives NONE. For example,
	 * "ui_match" maps to ui_match, while "UI_MATCH" throws IllegalArgumentException inside
	 * valueOf, which is caught, so NONE is returned.
	 */
	public static ServerTag ServerTagConvertAppTag(String host){
		if(host != null && !"".equals(host)){
			ServerTag tag = ServerTag.NONE;
    		try {
    			tag = Enum.valueOf(ServerTag.class, host);
			} catch (IllegalArgumentException e) {
			}
    		return tag;
		}
		return ServerTag.NONE;
	}
	

	
	public static boolean ServerTagConvertUrlTag(Context attachActivity,String textTag,boolean callSystem,SimpleCallBack callBack){
		// Same as the full overload, with tipForUnsupport set to false.
		return ServerTagConvertUrlTag(attachActivity, textTag, callSystem,false,callBack);
	}
	
	public static boolean ServerTagConvertUrlTag(Context attachActivity,String textTag,boolean callSystem,boolean tipForUnsupport,SimpleCallBack callBack){
		if(textTag == null){
			return false;
		}
        if(textTag.startsWith("calleren://")){
        	try {
				Uri data = Uri.parse(textTag);
				// The converted Intent becomes the param that UIConvertToTarget reads its extras
				// from.
				Intent param = TextTagOperate.TextTagConvert(data);
	    		if(callSystem){
	    			ServerTag tag = ServerTagConvertAppTag(data.getHost());
	    			if(!tag.equals(ServerTag.NONE)){
	    				UIConvertToTarget(attachActivity, tag,param,callBack);
	    				return true;
	    			}
				}
			} catch (Exception e) {
			}
    		// Reached when the host maps to NONE or parsing throws. The unsupported-version prompt
    		// shows only if the caller both allowed dispatch and asked for the tip.
    		if(callSystem && tipForUnsupport){
    			//老版本无法支持
    			AppTool.ShowVersionNotSupper(attachActivity);
    		}
        	return true;
        }
		return false;
	}
	
}
