/*
 * Sends user-profile requests through HttpInterfaceUri and turns the JSON replies into local
 * records and return values. Each public method issues one request. It checks the transport flag
 * RequestStatus and then the server command status. It reports an EventArges whose sender flag
 * marks success, a page array, or a message string. Parsed users pass through parseUserBaseInfo,
 * which also writes each user's avatar URLs to DB_UserHeader, so listing, searching or fetching
 * users refreshes the local header table. Profile edits reach the local tables only after the
 * server accepts them.
 */
package com.calleren.myapp.appNetwork.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.platform.codes.PlatformManager;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.DateTimerUtil;
import com.platform.codes.libs.List_HashMap;
import com.platform.codes.libs.StringUtil;
import com.platform.codes.network.PostParameterArray;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appContacts.GiftManager;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appDb.DB_UserHeader;
import com.calleren.myapp.appDb.DB_UserSign;
import com.calleren.myapp.appDb.DB_UsersList;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.model.GiftInfo;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.tools.lib.OperateJson;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoServerHelper {
	/**
	 * 上传用户头像
	 * @param filePath
	 * @return
	 */
	public static EventArges updateUserInfoHeader(String filePath)
	{
		// Defaults the target to the logged-in user held in LoginUserSession.userId.
		return updateUserInfoHeader(filePath,LoginUserSession.userId);
	}
	
	public static EventArges updateUserInfoHeader(String filePath,Long userId)
	{
		Bitmap userHeader = null;
		
		// The result starts as failure; the sender turns true only when the upload succeeds and
		// returns a non-empty small-image URL.
		EventArges result = new EventArges(false);
		try
		{

			userHeader = BitmapFactory.decodeFile(filePath);

			//上传到服务器
			String[] returnUrl = updateUserHeaderPic(filePath);
			// Index layout follows updateUserHeaderPic: [0] "true" or "false", [1] large URL, [2]
			// small URL, [3] message.
			if("true".equals(returnUrl[0]))
			{
				if(returnUrl[2]!=null && !returnUrl[2].isEmpty())
				{
					// Stores the small URL before the large one, matching the argument order
					// parseUserBaseInfo uses for the same call.
					DB_UserHeader.editUserHeaderPic(userId, returnUrl[2],returnUrl[1]);
					result.setSender(true);
				}
			}
			// On success [3] is "", so the caller gets an empty message; on failure it carries the
			// server or network text.
			result.setEventAges(returnUrl[3]);
		}
		catch(Exception ex)
		{
			result.setEventAges("头像文件保存失败，请重试");
			result.setSender(false);
		}
		finally
		{
			// Releases the decoded bitmap's memory on every path, including after an exception.
			if(userHeader!=null && !userHeader.isRecycled())
				userHeader.recycle();
		}
		return result;
	}
	/**
	 * 上传用户头像图片
	 * @param headerFilePath
	 * @return	0上传结果(String类型)	1大图URL(String类型)	2小图URL(String类型)	3服务器返回信息(String类型)
	 */
	public static String[] updateUserHeaderPic(String headerFilePath)
    {
    	// Success needs both the transport flag and the server command check; missing "large" or
    	// "small" keys become "" rather than null, so a success without a small URL is rejected by
    	// updateUserInfoHeader.
    	RequestCallBackInfo http = HttpInterfaceUri.uploadUserHeader(headerFilePath);
    	if(http.RequestStatus)
    	{
    		if(http.checkServerCmdStatus())
    		{
    			return new String[]{"true",OperateJson.getString(http.getServerJsonInfo(),"large",""),
    									OperateJson.getString(http.getServerJsonInfo(),"small",""),""};
    		}
    		else
    			return new String[]{"false",null, null,http.getServerContent()==null?"":http.getServerContent()};
    	}
    	else
    	{
    		// Null messages are mapped to "" here and in the rejected-command branch, so index 3
    		// is never null.
    		String networkError = Function.GetResourcesString(R.string.http_network_response);
    		return new String[]{"false",null, null,networkError==null?"":networkError};
    	}
    }
	
	
	/// <summary>
	/// 上传用户其它信息
	/// </summary>
	public static EventArges upLoadUserInfo(DB_MyUsers.MyUsersInfo userInfo)
	{
		EventArges result = new EventArges(false);
		// Only set fields are posted: null strings are skipped and sex is sent only when it is 1
		// or 2, so 0 or any other value is not posted.
		PostParameterArray para = new PostParameterArray();
		if(userInfo!=null){
			if(userInfo.city!=null)
				para.add_PostDate("city", userInfo.city);
			if(userInfo.birthday!=null)
				para.add_PostDate("birthday", userInfo.birthday);
			if(userInfo.nickName!=null)
				para.add_PostDate("nickname", userInfo.nickName);
			if(userInfo.Tag1!=null)
				para.add_PostDate("sign", userInfo.Tag1.toString());
			if(userInfo.sex==1||userInfo.sex==2)
				para.add_PostDate("sex", userInfo.sex);
		}
		
		// With nothing to post, no request is made and success is reported with the localized
		// success text; this also covers a null userInfo.
		if(para.getListSize()<=0){
			result.setSender(true);
			result.setEventAges(Function.GetResourcesString(R.string.user_update_success));
			return result;
		}
		
		RequestCallBackInfo http = HttpInterfaceUri.updateUserInfo(para);
		if (http.RequestStatus)
		{
			if(http.checkServerCmdStatus())
			{
				result.setSender(true);
				// The same conditions as the posting step decide which local fields are updated,
				// so the local copy matches what was sent; the sign goes to DB_UserSign under the
				// logged-in user.
				if(userInfo.city!=null)
					DB_MyUsers.updateCity(userInfo.city);
				if(userInfo.birthday!=null)
					DB_MyUsers.updateBirthday(userInfo.birthday);
				if(userInfo.nickName!=null)
					DB_MyUsers.updateNickname(userInfo.nickName);
				if(userInfo.Tag1!=null)
					DB_UserSign.EditUserSign(LoginUserSession.userId, userInfo.Tag1.toString());
				if(userInfo.sex==1||userInfo.sex==2)
					DB_MyUsers.updateSex(userInfo.sex);
			}
			else
			{
				// A rejected command returns the server's content text, a transport failure
				// returns ServerCallBackInfo, and a success sets no message.
				result.setEventAges(http.getServerContent());
			}
		}
		else
			result.setEventAges(http.ServerCallBackInfo);
		return result;
			
	}
	/**
	 * 获取在线用户列表
	 * @param resultValue
	 * @param offset
	 * @param count
	 * @return 返回的通信信息
	 */
	public static int[] getUsersList(List_HashMap<Long, DB_UsersList.UsersListItem> resultValue,int offset,int count)
	{
		try
		{
			// Returns the page triple from parseUserBaseInfoRequest, or null on failure or
			// exception; parsed users are put into resultValue as they are read.
			return parseUserBaseInfoRequest(resultValue,HttpInterfaceUri.getOnlineUser(0, offset, count));
		}
		catch(Exception ex)
		{
			AppLogs.PrintException(ex);
		}
		return null;
	}
	/**
	 * 获取推荐用户列表
	 * @param resultValue
	 * @param offset
	 * @param count
	 * @return
	 */
	public static int[] getRecommendationList(List_HashMap<Long, DB_UsersList.UsersListItem> resultValue,int offset,int count)
	{
		try{
			// Same flow as getUsersList for recommended users; offset and count pass straight
			// through.
			return parseUserBaseInfoRequest(resultValue,HttpInterfaceUri.getRecommendationUser(offset, count));
		}
		catch(Exception ex)
		{
			AppLogs.PrintException(ex);
		}
		return null;
	}
	
	public static String getSearchList(List_HashMap<Long, DB_UsersList.UsersListItem> resultValue, String key)
	{
		try{
			RequestCallBackInfo http = HttpInterfaceUri.getUserById(key);
			// A failed request returns its error message. Otherwise a missing "cmd"
			// defaults to 0 and is handled as success.
			if(!http.RequestStatus)
				return http.ServerCallBackInfo;
			// Unlike the other methods, this reads the "cmd" field directly instead of calling
			// checkServerCmdStatus.
			int cmd = OperateJson.getInt(http.getServerJsonInfo(), "cmd",0);
			if (cmd == 0)
			{
				// A missing "list" and an empty one both yield the not-exist message; an empty
				// string return means each list element was parsed and put into resultValue keyed
				// by ylId.
				JSONArray values = OperateJson.getJSONArray(http.getServerJsonInfo(), "list");
				if(values==null)
					return Function.GetResourcesString(R.string.search_not_exist);
				else if(values.length()>0){
					for(int i=0,c=values.length();i<c;i++)
					{
						JSONObject json = OperateJson.getJSONObject(values, i);
						DB_UsersList.UsersListItem nl = new DB_UsersList.UsersListItem();
						if(UserInfoServerHelper.parseUserBaseInfo(json, nl))
						{
							
							resultValue.put(nl.ylId, nl);
						}
					}
					return "";
				}
				else
				{
					return Function.GetResourcesString(R.string.search_not_exist);
				}
			}
			else
			{
				// The server's "content" text is returned as the message.
				return OperateJson.getString(http.getServerJsonInfo(), "content");
			}
		}
		catch(Exception ex)
		{
			AppLogs.PrintException(ex);
		}
		// This is reached only after an exception and returns an error message to show.
		return Function.GetResourcesString(R.string.http_network_response);
	}
	
	//解析用户基本信息
	static boolean parseUserBaseInfo(JSONObject json,DB_UsersList.UsersListItem nl)
	{
		//基本信息
		nl.ylId =  OperateJson.getLong(json,"userId",0L);
		// Missing keys fall back to defaults: id 0, type 0, "" for name, birthday, age and city,
		// and "0" for charge; nickName and constellation use the overload without a default.
		nl.userType =  OperateJson.getInt(json,"type",0);
		nl.m_userName = OperateJson.getString(json,"name","");
		nl.mUserNickname = OperateJson.getString(json,"nickName");
		nl.userConstellation = OperateJson.getString(json, "constellation");
		nl.userBirthday = OperateJson.getString(json,"birthday","");
		nl.userAge = OperateJson.getString(json,"age","");
		nl.userCity = OperateJson.getString(json,"city","");
		nl.mCharge = OperateJson.getString(json,"charge","0");
		
    	// onlineTime is multiplied by 1000 before conversion, so 1200 is passed as 1200000; 0 or a
    	// missing key leaves m_lastOnlineTime unset.
    	long lastTimer = OperateJson.getLong(json,"onlineTime",0L);
    	if(lastTimer>0){
    		nl.m_lastOnlineTime = DateTimerUtil.getUnixToDate(lastTimer*1000);
    	}
    	
    	//签名信息
    	String signInfo = OperateJson.getString(json,"sign");
    	// A sign record is created only for a non-empty sign; otherwise m_SignInfo keeps the
    	// item's default.
    	if(!StringUtil.StringEmpty(signInfo)){
    		nl.m_SignInfo = new DB_UserSign.UserSignInfo();
    		nl.m_SignInfo.signBody = signInfo;
    	}
    	//头像信息
		String headerUrl = OperateJson.getString(json,"avatar");
		// headerInfo is always created. An avatar equal, ignoring case, to the uploads base from
		// PlatformManager.ServerUrl gets "1" appended, and an empty one is replaced by that base
		// plus "1", so the small URL is never empty.
		nl.headerInfo = new DB_UserHeader.UserHeaderInfo();
		if(!StringUtil.StringEmpty(headerUrl)){
			if(headerUrl.equalsIgnoreCase(PlatformManager.ServerUrl("http://images.example:8078/uploads/")))
				nl.headerInfo.mSmallHeaderPicUrl = headerUrl + "1";
			else
				nl.headerInfo.mSmallHeaderPicUrl = headerUrl;
		}
		else{
			nl.headerInfo.mSmallHeaderPicUrl = PlatformManager.ServerUrl("http://images.example:8078/uploads/1");
		}
		// The big avatar follows the same three cases as the small one.
		headerUrl = OperateJson.getString(json,"bigAvatar");
		if(!StringUtil.StringEmpty(headerUrl)){
			if(headerUrl.equalsIgnoreCase(PlatformManager.ServerUrl("http://images.example:8078/uploads/")))
				nl.headerInfo.mBigHeaderPicUrl = headerUrl + "1";
			else
				nl.headerInfo.mBigHeaderPicUrl = headerUrl;
		}else{
			nl.headerInfo.mBigHeaderPicUrl = PlatformManager.ServerUrl("http://images.example:8078/uploads/1");
		}
		//添加到数据库
		DB_UserHeader.editUserHeaderPic(nl.ylId, nl.headerInfo.mSmallHeaderPicUrl, nl.headerInfo.mBigHeaderPicUrl);
		
		//用户的性别
		nl.userSex = OperateJson.getInt(json, "sex", 0);
		// Returns true on every path through this method.
		return true;
	}
	
	//解析用户信誉基本信息
	static boolean parseUserCredit(JSONObject json,DB_UsersList.UsersListItem nl)
	{
    	// Each rate defaults to 0.0 when its key is missing; the item's other fields keep their
    	// defaults.
    	nl.mAccRate = OperateJson.getDouble(json, "accRate", 0.0);
    	nl.mCmpRate = OperateJson.getDouble(json, "cmpRate", 0.0);
    	nl.mCmmRate = OperateJson.getDouble(json, "cmmRate", 0.0);
    	
    	return true;
	}
	
//	解析用户基本信息
	static int[] parseUserBaseInfoRequest(Object resultValue,RequestCallBackInfo http)
	{
		// Returns null on transport failure, a rejected command, or a missing "extend" or "list";
		// an empty list still returns the page array.
		if (http.RequestStatus)
		{
			if (http.checkServerCmdStatus())
			{
				JSONObject pageData = OperateJson.getJSONObject(http.getServerJsonInfo(), "extend");
				if(pageData==null)
					return null;
				JSONArray values = OperateJson.getJSONArray(http.getServerJsonInfo(), "list");
				if(values==null)
					return null;
		    	int[] pages = new int[3];
		    	pages[0] = 0;
		    	pages[1] = 0;
		    	pages[2] = 0;
		    	// pages holds total, offset and count from "extend", each -1 when missing, so
		    	// {"total":40,"offset":20} gives [40, 20, -1].
		    	pages[0] = OperateJson.getInt(pageData,"total",-1);
		    	pages[1] = OperateJson.getInt(pageData,"offset",-1);
		    	pages[2] = OperateJson.getInt(pageData,"count",-1);
				
				if(values.length()>0){
					for(int i=0,c=values.length();i<c;i++)
					{
						JSONObject json = OperateJson.getJSONObject(values, i);
						DB_UsersList.UsersListItem nl = new DB_UsersList.UsersListItem();
						if(UserInfoServerHelper.parseUserBaseInfo(json, nl))
						{
							// Only an object whose class is exactly HashMap takes the first
							// branch; anything else, including a HashMap subclass, is cast to
							// List_HashMap.
							if(resultValue.getClass().equals(HashMap.class)){
								((HashMap)resultValue).put(nl.ylId, nl);
							}
							else{
								((List_HashMap)resultValue).put(nl.ylId, nl);
							}
						}
					}
				}
		    	return pages;
			}
		}
		return null;
	}
	
	/**
	 * 返回用户基本信息
	 */
	public static EventArges getUserBaseInfo(Long userId,boolean getGiftList)
	{
		EventArges result = new EventArges(false);
		RequestCallBackInfo http = HttpInterfaceUri.getUserInfo(userId);
		if(http.RequestStatus)
		{
			if(http.checkServerCmdStatus())
			{
				DB_UsersList.UsersListItem nl = new DB_UsersList.UsersListItem();
				// The user record is read from the "info" object; on success the parsed item
				// becomes the event args.
				if(UserInfoServerHelper.parseUserBaseInfo(OperateJson.getJSONObject(http.getServerJsonInfo(), "info"), nl))
				{
					result.setSender(true);
					result.setEventAges(nl);
					if(getGiftList){
						// Gifts are parsed only on request and attached as the other event args;
						// the list is null when "giftlist" is missing or empty.
						List_HashMap<Integer,GiftInfo> giftList = parseUserBaseGiftInfo(OperateJson.getJSONArray(http.getServerJsonInfo(), "giftlist"));
						result.setOtherEventAges(giftList);
					}
				}
				else
				{
					result.setEventAges(Function.GetResourcesString(R.string.http_network_response));
				}
			}
			else
			{
				result.setEventAges(http.getServerContent());
			}
		}
		else
		{
			result.setEventAges(http.ServerCallBackInfo);
		}
		return result;
	}
	
	/*
	 * 获取用户基本礼物信息
	 */
	public static List_HashMap<Integer,GiftInfo> parseUserBaseGiftInfo(JSONArray giftList)
	{
		List_HashMap<Integer,GiftInfo> userGiftList=null;
	    GiftInfo gift_pre=null;
		// Returns null for a null or empty array. Entries are added at their source index i; null
		// entries and those with giftid 0 or less are skipped.
		if(giftList!=null&&giftList.length()>0)
		{
			try 
			{
				userGiftList=new List_HashMap<Integer, GiftInfo>(giftList.length());
				for (int i = 0,c=giftList.length(); i < c; i++) 
				{
					JSONObject json = OperateJson.getJSONObject(giftList, i);
					if(json!=null)
					{
						int id= OperateJson.getInt(json,"giftid",0);
						if(id>0)
						{
							// An id equal to the last newly built gift reuses its stored clone
							// instead of querying GiftManager, so ids 5,5,5 give the original in
							// the first slot and one shared clone in the next two; skipped entries
							// do not reset this.
							if(gift_pre!=null&&gift_pre.id==id)
							{
								userGiftList.add(i, gift_pre);
								continue;
							}
							GiftInfo gift=new GiftInfo();
							gift.id=id;
							// Each new gift starts with count 1; setGiftInfo fills it in from
							// GiftManager before the clone is taken.
							gift.mCount=1;
							GiftManager.getInstance().setGiftInfo(gift);
							gift_pre=GiftManager.getInstance().clone(gift);
							userGiftList.add(i, gift);
						}
					}
				}
			} 
			catch (Exception e) 
			{
				AppLogs.PrintException(e);
				// On an exception the gifts built so far are returned.
				return userGiftList;
			}
		}
		return userGiftList;
	}
	
	/**
	 * 获取用户信誉基本信息
	 */
	public static EventArges getUserCreditInfo(Long userId)
	{
		EventArges result = new EventArges(false);
		RequestCallBackInfo http = HttpInterfaceUri.getUserCredit(userId);
		if(http.RequestStatus)
		{
			if(http.checkServerCmdStatus())
			{
				DB_UsersList.UsersListItem nl = new DB_UsersList.UsersListItem();
				// Rates are read from the "credit" object into a fresh item, which becomes the
				// event args on success.
				if(UserInfoServerHelper.parseUserCredit(OperateJson.getJSONObject(http.getServerJsonInfo(), "credit"), nl))
				{
					result.setSender(true);
					result.setEventAges(nl);
				}
				else
				{
					result.setEventAges(Function.GetResourcesString(R.string.http_network_response));
				}
			}
			else
			{
				result.setEventAges(http.getServerContent());
			}
		}
		else
		{
			result.setEventAges(http.ServerCallBackInfo);
		}
		return result;
	}
}
