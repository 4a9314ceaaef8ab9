/*
 * Routes a ViewType to the screen that shows it. getActivityClass picks the Activity class,
 * getStartIntent builds the intent that names that class and records the type, and StartActivity
 * or StartActivityForResult launch it. Inside the launched container, CreateView turns the same
 * type into the view object it hosts. A type must be mapped in getActivityClass to be launchable
 * at all, and container types also need a case in CreateView or the container gets null.
 */
package com.calleren.myapp.appUi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.platform.codes.ui.SuperActivity;
import com.calleren.myapp.appUi.activity.EntityActivity;
import com.calleren.myapp.appUi.activity.UiBlackList;
import com.calleren.myapp.appUi.activity.UiCallMain;
import com.calleren.myapp.appUi.activity.UiCallRecord;
import com.calleren.myapp.appUi.activity.UiCircleRoom;
import com.calleren.myapp.appUi.activity.UiCloudStorage;
import com.calleren.myapp.appUi.activity.UiConsumptionList;
import com.calleren.myapp.appUi.activity.UiCreateInvitation;
import com.calleren.myapp.appUi.activity.UiForgetPwd;
import com.calleren.myapp.appUi.activity.UiGifList;
import com.calleren.myapp.appUi.activity.UiInvitationList;
import com.calleren.myapp.appUi.activity.UiMatchIng;
import com.calleren.myapp.appUi.activity.UiMoneyRecharge;
import com.calleren.myapp.appUi.activity.UiProperty;
import com.calleren.myapp.appUi.activity.UiQuoraDetail;
import com.calleren.myapp.appUi.activity.UiShare;
import com.calleren.myapp.appUi.activity.UiShareScreen;
import com.calleren.myapp.appUi.activity.UiShareScreenLogList;
import com.calleren.myapp.appUi.activity.UiShouxinList;
import com.calleren.myapp.appUi.activity.UiShowAccoutInfo;
import com.calleren.myapp.appUi.activity.UiShowData;
import com.calleren.myapp.appUi.activity.UiShowFriend;
import com.calleren.myapp.appUi.activity.UiShowImage;
import com.calleren.myapp.appUi.activity.UiSubmitQuora;
import com.calleren.myapp.appUi.activity.UiUploadGif;
import com.calleren.myapp.appUi.activity.UiUserCard;
import com.calleren.myapp.appUi.activity.util.CitySelect;
import com.calleren.myapp.appUi.view.gif.View_UploadGif;
import com.calleren.myapp.appUi.view.invitation.View_CreateInvitation;
import com.calleren.myapp.appUi.view.money.View_PayType_Select;
import com.calleren.myapp.appUi.view.money.View_Recharge_Goods;
import com.calleren.myapp.appUi.view.online.View_CircleRoom;
import com.calleren.myapp.appUi.view.online.View_UserDetail;
import com.calleren.myapp.appUi.view.publicUtil.View_ReadImageList;
import com.calleren.myapp.appUi.view.publicUtil.View_ShowData;
import com.calleren.myapp.appUi.view.quora.View_QuoraDetail;
import com.calleren.myapp.appUi.view.quora.View_SubmitQuora;
import com.calleren.myapp.appUi.view.userCenter.View_Album_Manager;
import com.calleren.myapp.appUi.view.userCenter.View_MyselfDetail;
import com.calleren.myapp.appUi.view.userCenter.View_User_GetPwd;

/**
 * 视图类型 -> 界面：以 V 开头的视图由 EntityActivity 的子类承载，其余类型打开自己的 Activity
 */
public class ViewInstance {

	/**
	 * 视图类型对应的 Activity，NONE 为 null
	 */
	static Class<? extends Activity> getActivityClass(ViewType type) {
		// VPayTypeSelect and AMoneyRecharge both open UiMoneyRecharge. Only the type name that
		// getStartIntent stores in the intent tells them apart, so CreateView can build
		// View_PayType_Select for the first and View_Recharge_Goods for the second. Any type
		// without a case returns null, and getStartIntent turns that into a null intent.
		switch (type) {
			// 自己的 Activity
			case Calling: return UiCallMain.class;
			case CallRecord: return UiCallRecord.class;
			case AMatchIng: return UiMatchIng.class;
			case AProperty: return UiProperty.class;
			case ACitySelect: return CitySelect.class;
			case ABlackList: return UiBlackList.class;
			case AInvitationList: return UiInvitationList.class;
			case AGifList: return UiGifList.class;
			case AShouxinList: return UiShouxinList.class;
			case AConsumptionList: return UiConsumptionList.class;
			case ACloudStorage: return UiCloudStorage.class;
			case AShareScreenLogList: return UiShareScreenLogList.class;
			case AShareScreen: return UiShareScreen.class;
			// EntityActivity 容器
			case VGetPwd: return UiForgetPwd.class;
			case VShowUserDetail: return UiShowFriend.class;
			case VUserCard: return UiUserCard.class;
			case VReadData: return UiShowData.class;
			case VShowImageList: return UiShowImage.class;
			case VUserAlbumManager: return UiShowAccoutInfo.class;
			case VPayTypeSelect: return UiMoneyRecharge.class;
			case AMoneyRecharge: return UiMoneyRecharge.class;
			case VCreateInvitation: return UiCreateInvitation.class;
			case VUploadGif: return UiUploadGif.class;
			case VShare: return UiShare.class;
			case VRoom: return UiCircleRoom.class;
			case VSubmitQuora: return UiSubmitQuora.class;
			case VQuoraDetail: return UiQuoraDetail.class;
			default: return null;
		}
	}

	/**
	 * 创建 EntityActivity 承载的视图；不是容器视图的类型返回 null。
	 * 视图通过 SuperView.getIntent() 读取容器的 intent
	 */
	public static Object CreateView(ViewType type, EntityActivity activity, Intent intent) {
		// Types that open their own Activity, such as Calling or AShareScreen, fall to default and
		// return null, as does any type added to getActivityClass without a case here. The return
		// type is Object, so the caller has to cast to the view class it expects.
		switch (type) {
			case VGetPwd: return new View_User_GetPwd(activity, activity);
			case VShowUserDetail: return new View_UserDetail(activity);
			case VUserCard: return new View_MyselfDetail(activity);
			case VReadData: return new View_ShowData(activity);
			case VShowImageList: return new View_ReadImageList(activity);
			case VUserAlbumManager: return new View_Album_Manager(activity);
			case VPayTypeSelect: return new View_PayType_Select(activity);
			case AMoneyRecharge: return new View_Recharge_Goods(activity);
			case VCreateInvitation: return new View_CreateInvitation(activity);
			case VUploadGif: return new View_UploadGif(activity);
			case VShare: return new View_Share(activity);
			case VRoom: return new View_CircleRoom(activity);
			case VSubmitQuora: return new View_SubmitQuora(activity);
			case VQuoraDetail: return new View_QuoraDetail(activity);
			default: return null;
		}
	}

	/**
	 * 打开视图类型的 intent：设置目标 Activity 和 "ViewType"；intent 为 null 时新建，
	 * 上下文不是 Activity（Application、Service）时加 NEW_TASK
	 */
	public static Intent getStartIntent(ViewType type, Context context, Intent intent) {
		// Returning here before touching the intent leaves a caller-supplied intent unchanged when
		// the type has no Activity.
		Class<? extends Activity> cls = getActivityClass(type);
		if (cls == null)
			return null;
		// A supplied intent is changed in place and returned, so any extras the caller put on it
		// travel to the new screen.
		if (intent == null)
			intent = new Intent();
		intent.setClass(context, cls);
		// The type is stored by its enum name under SuperActivity.ViewCreateKey; for example,
		// VRoom becomes the string "VRoom", so renaming an enum constant changes this string.
		intent.putExtra(SuperActivity.ViewCreateKey, type.name());
		// The platform requires FLAG_ACTIVITY_NEW_TASK when an Activity is started from a
		// non-Activity context such as the Application or a Service. Callers that are Activities
		// stay in their own task.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Does nothing when the type maps to no Activity, rather than throwing.
	 */
	public static void StartActivity(ViewType type, Context context, Intent intent) {
		Intent startIntent = getStartIntent(type, context, intent);
		if (startIntent != null)
			context.startActivity(startIntent);
	}

	/**
	 * Works like StartActivity, but the result comes back to activity.onActivityResult with
	 * requestCode. The activity is also the context, so NEW_TASK is never added here.
	 */
	public static void StartActivityForResult(ViewType type, Intent intent, Activity activity, int requestCode) {
		Intent startIntent = getStartIntent(type, activity, intent);
		if (startIntent != null)
			activity.startActivityForResult(startIntent, requestCode);
	}
}
