/*
 * Holds the signed-in user's identity, a temporary fallback identity and backup settings in static
 * fields shared across the app, and restores a login from the local user database. FastLogin
 * copies a stored user into these fields through SetLoginInfo. It then starts a thread that loads
 * user settings, asks the background service to start by broadcast, waits briefly for the network
 * and broadcasts a start message. When enough records have changed, that thread also archives
 * table exports and invitation audio, uploads the archive and saves the returned backup URL and
 * timestamp. CheckUserLogin treats the session as signed in only when id, token, name and password
 * are all set, and ResetLoginInfo clears them.
 */
package com.calleren.myapp.appBase;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;

import com.hzy.libp7zip.P7ZipApi;
import com.platform.codes.libs.StringUtil;
import com.platform.codes.network.NetState;
import com.calleren.myapp.appDb.DB_BlackList;
import com.calleren.myapp.appDb.DB_CallDetailRecord;
import com.calleren.myapp.appDb.DB_FollowedList;
import com.calleren.myapp.appDb.DB_InvitationRecord;
import com.calleren.myapp.appDb.DB_MarkList;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appDb.DB_RemoteDataBackup;
import com.calleren.myapp.appDb.DB_UserSetting;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appNetwork.UserLoginUtil;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.platform.GloadReceiver;
import com.calleren.myapp.platform.CallerenService;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.MediaManager;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.tools.lib.YlCrypt;

import java.io.File;
import java.util.List;

/**
 * 用户客户端数据对象
 */

public class LoginUserSession {
    public static String userName = "";
    public static long userId;
    public static String userToken;
	/**
	 * Fallback identity returned by getTempUserId and getTempUserToken when the real id or token
	 * is unset; SetLoginInfo overwrites both with the stored user's values.
	 */
	public static Long tempUserId =0l;
	public static String tempUserToken =null;
	public static String password="";

	/**
	 * Reads an integer channel value from the application's manifest meta-data; a missing key,
	 * missing meta-data or any lookup failure gives 0.
	 */
	public static int getAppChannelId() {
		try {
			ApplicationInfo appInfo = AppSetting.ThisApplication.getPackageManager().getApplicationInfo(AppSetting.ThisApplication.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				return appInfo.metaData.getInt("UMENG_CHANNEL",0);
			}
		} catch (Exception ignored) {
		}
		return 0;
	}
	/**
	 * 获取APP的数据包类型
	 */
	public static int getAppPacketType()
	{
		return 0;
	}
	/**
	 * 获取WXAPI key
     */
	public static String getWeiXinKey(){
		return "YOUR_WEIXIN_APP_ID";
	}
	//快捷登录
	public static boolean UiFastLogin(Activity context,boolean checkUserLogin,boolean localLogin)
	{
		// Only result 1 counts as success. With checkExtStatus false FastLogin can also return 2
		// or -1, and both finish the calling activity and return false.
		int checkR = FastLogin(checkUserLogin,localLogin,false);
		if(checkR==1) return true;
		try {
			if (context != null)
				context.finish();
		}
		catch (Exception ex)
		{

		}
		return false;
	}

	/**
	 * 快捷登录(需使用异步)
	 * @checkUserLogin	是否检查已有用户登录
	 * @localLogin	是否允许本地登录
     */
	public static int FastLogin(boolean checkUserLogin,boolean localLogin,boolean checkExtStatus)
	{
		// Returns 1 when a login already exists or a stored user was restored, 0 when
		// checkExtStatus is set and the stored user has userExtStatus, -1 when no stored user
		// exists, and 2 when localLogin is false.
		if(checkUserLogin) {
			if (CheckUserLogin()) {
				return 1;
			}
		}
		if (localLogin) {
            DB_MyUsers.MyUsersInfo localUser = new DB_MyUsers().getUserInfo(null,false);
            if (localUser != null) {
                if(checkExtStatus)
				{
					if(localUser.userExtStatus) return 0;
				}
				// Session fields are set before the thread starts, so the caller sees a signed-in
				// state as soon as 1 is returned; the work below runs afterwards on its own
				// thread.
				SetLoginInfo(localUser);
				/*****************异步加载应用启动必要数据(支持等待)***********************************/
				new Thread(() -> {
					// Reads the static userName just set by SetLoginInfo, so the name, not the
					// numeric id, is passed as the settings key.
					String userId = userName;
					DB_UserSetting.LoginFullUserSetting(userId);
					SystemClock.sleep(500);
					if(!AppTool.checkServiceIsRunning(CallerenService.class))
					{//后台服务未运行
						// The start broadcast is skipped only when the channel is 201805 and
						// backend consent is not 1.
						if(getAppChannelId()!=201805|| AppData.getAgreeToBackend()==1) {
							Intent bpss = new Intent(BRExt.gLoadReceiverAction);
							bpss.putExtra("nofince", 509);
							BRExt.SendBroadcast(AppSetting.ThisApplication, bpss);
							SystemClock.sleep(500);
						}
					}
					{//等待后台服务开启成功
						// After waiting for the service, polls for a network connection at most
						// four times, half a second apart, so about two seconds in the worst case;
						// rc-- ends the loop once rc reaches 0.
						int rc=4;
						if(getAppChannelId()!=201805||AppData.getAgreeToBackend()==1) {
							CallerenService.waitingServerRunCheck(0);
							while (rc-- > 0 && !NetState.CheckNetConnection()) {
								SystemClock.sleep(500);
							}
						}
					}
					// The shared logging-in flag is cleared only after the service and network
					// waits, just before the start broadcast.
					UserLoginUtil.isLogining=false;
					Intent ptsi = new Intent(BRExt.gServerAction);
					ptsi.putExtra("nofince", 508);
					ptsi.putExtra("start", true);
					ptsi.putExtra("main", true);
					BRExt.SendBroadcast(AppSetting.ThisApplication, ptsi);
					SystemClock.sleep(2000);
					GloadReceiver.IsBootRunAppModel=3;
					if(getCsActiveDays()>0)
					{//尝试备份差量数据
						DB_RemoteDataBackup.RDBItem lrsi = DB_RemoteDataBackup.getLastRdb();
						// Backup runs only when the add and delete counts of the last backup
						// record, summed across the four kinds, reach 5; for example 3 call
						// additions plus 2 blacklist deletions trigger it.
						if(((lrsi.invAdd+lrsi.invDel)+(lrsi.cdrAdd+lrsi.cdrDel)+(lrsi.flrAdd+lrsi.flrDel)+(lrsi.bltAdd+lrsi.bltDel))>=5)
						{
							DB_CallDetailRecord.packData(AppSetting.ThisApplication);
							DB_BlackList.packData(AppSetting.ThisApplication);
							DB_FollowedList.packData(AppSetting.ThisApplication);
							DB_InvitationRecord.packData(AppSetting.ThisApplication);
							DB_MarkList.packData(AppSetting.ThisApplication);
							File du = AppSetting.ThisApplication.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
							String duPath = du.getPath();
							// Adds every .csv under the app's external documents directory,
							// recursively, to rdb.zip there, so it picks up whatever the pack
							// calls left in that directory.
							P7ZipApi.executeCommand("7z a " + duPath + "/rdb.zip " + duPath +"/*.csv -r");
							//**附加包含邀请彩铃列表绑定的音频文件****/
							List<DB_InvitationRecord.IRInfo> laurs=DB_InvitationRecord.GetAllIRWithAudio();
							for(DB_InvitationRecord.IRInfo laur:laurs){
								String as=laur.audio;
								// A bare file name is resolved against the app's external music
								// directory, so tone.mp3 becomes that directory plus /tone.mp3;
								// values containing a slash are used as given. du is reassigned,
								// but duPath keeps the documents path, so the archive stays in one
								// place.
								if(!as.contains("/")) {
									du=AppSetting.ThisApplication.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
									as = du.getPath() + "/" + as;
								}
								P7ZipApi.executeCommand("7z a " + duPath + "/rdb.zip " + as);
							}
							RequestCallBackInfo ncb = HttpInterfaceUri.uploadRDB(duPath + "/rdb.zip");
							// The URL and timestamp are saved only when both the request and the
							// server command succeed, and the new backup row takes that timestamp
							// as both lastUpdate and packTime.
							if(ncb.RequestStatus&&(ncb.checkServerCmdStatus())){
								setCSUrl(OperateJson.getString(ncb.getServerJsonInfo(),"rdbfile",""));
								setCSTimestamp(OperateJson.getInt(ncb.getServerJsonInfo(),"timestamp",0));
								DB_RemoteDataBackup.RDBItem rsi = new DB_RemoteDataBackup.RDBItem();
								rsi.lastUpdate=rsi.packTime=(long) getCsTimestamp();
								DB_RemoteDataBackup.InsertRdb(rsi);
							}
							// The archive is deleted whether or not the upload succeeded.
							MediaManager.DeleteFile(duPath + "/rdb.zip");
						}
					}
				}).start();
                return  1;
			}
			return -1;
		}
		return 2;
	}
	//用户登录状态检测
	public static Boolean CheckUserLogin()
	{
		return CheckUserLogin(false);
	}
	//用户登录状态检测
	public static Boolean CheckUserLogin(boolean isBnv) {
		// The id must be positive, and token, name and password must all be non-empty.
		if ((userId <=0) || StringUtil.StringEmpty(userToken)||StringUtil.StringEmpty(userName)||StringUtil.StringEmpty(password)) {
			return false;
		}
		return true;
	}
	//设置用户登录TOKEN
    public static void setLoginToken(long id, String token) {
        userId = id;
        userToken = token;
    }
    public static String getUserId(){return String.valueOf(userId);}

    /**
     * Prefers the real id when positive, otherwise the temporary one, which is 0 after
     * ResetLoginInfo.
     */
    public static long getTempUserId() {
		if(userId>0)return userId;
		else return tempUserId;
	}
	/***
	 * 获取登录的TOKEN
	 * */
	public static String getTempUserToken() {
		// Returns the real token when non-empty, else the temporary one, which is null until
		// setTempLoginInfo or SetLoginInfo runs and empty after ResetLoginInfo.
		if(!StringUtil.StringEmpty(userToken)){
			return userToken;
		}else{
			return tempUserToken;
		}

	}

	//设置临时聊天登录服务器
	public static void setTempLoginInfo(long tempUserId, String tempUserToken) {
		LoginUserSession.tempUserId = tempUserId;
		LoginUserSession.tempUserToken = tempUserToken;
	}
	public static String inAppGame = "";
	public static String iagId = "";
	public static int csActiveDays = 0;
	public static int csTimestamp = 0;
	public static String csUrl = "";
	public static int ssCredits = 0;
	public static int showAd = 0;
	public static void setCSUrl(String _csUrl)
	{
		csUrl = _csUrl;
	}
	public static void setCSTimestamp(int _csTimestamp)
	{
		csTimestamp = _csTimestamp;
	}
	public static void setCsActiveDays(int cs){csActiveDays = cs;}
	public static void setSsCredits(int cs){ssCredits = cs;}

	public static int getCsActiveDays() {
		return csActiveDays;
	}

	public static int getSsCredits() {
		return ssCredits;
	}

	public static int getCsTimestamp() {
		return csTimestamp;
	}

	public static String getCsUrl() {
		return csUrl;
	}

	//设置登录信息
	public static void SetLoginInfo(DB_MyUsers.MyUsersInfo ui)
	{
		// The logout flag is cleared even when ui is null, in which case no other field changes.
		UserLoginUtil.isLogout =false;
		if(ui == null)return;
		// Real and temporary identity both take the stored values, so the getTemp accessors return
		// the same id and token afterwards.
		tempUserId = ui.userID;
		tempUserToken = ui.userToken;
		userId = ui.userID;
		userName = ui.loginUserName;
		password = ui.userPassword;
		userToken = ui.userToken;
		csActiveDays = ui.mCsActiveDays;
		csTimestamp = ui.mCsTimestamp;
		csUrl = ui.mCsUrl;
	}
	//重置登录信息 参数表示改变登录状态
	public static void ResetLoginInfo(boolean isLogout)
	{
		// Sets identity and backup fields to zero or empty and resets YlCrypt state; isLogout is
		// passed straight to the shared logout flag.
		userToken = "";
		userName = "";
		password = "";
		userId = 0;
		tempUserId = 0l;
		tempUserToken ="";
		YlCrypt.resetSeverCrpty();//重置安全算法
		UserLoginUtil.isLogout =isLogout;
		csActiveDays = 0;
		csTimestamp = 0;
		csUrl = "";
	}
}
