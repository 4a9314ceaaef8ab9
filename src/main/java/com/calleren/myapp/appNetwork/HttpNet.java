/*
 * Extends HttpHelper with app-specific headers, conversion of HttpURLConnection responses into
 * RequestCallBackInfo, and one re-login retry. RunPostHttp posts through the inherited
 * executePost; if the result has status 888, checkUserAuthenticate asks ActionServerHelper to
 * check the stored LoginUserSession credentials, and on success the post is sent once more.
 * explanHttpResponse sorts a response into success, error body or plain failure, and httpException
 * gives a status-500 result for thrown errors. setCustomHeader adds the user agent, the temporary
 * user id and token, and an optional Authorization header.
 */
package com.calleren.myapp.appNetwork;

import android.os.Build;

import com.platform.codes.events.EventArges;
import com.platform.codes.libs.MyBase64;
import com.platform.codes.libs.StringUtil;
import com.platform.codes.network.HttpCallBackInfo;
import com.platform.codes.network.HttpHelper;
import com.platform.codes.network.NetState;
import com.platform.codes.network.PostParameterArray;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appNetwork.server.ActionServerHelper;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.MediaManager;
import com.calleren.myapp.tools.lib.AppLogs;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class HttpNet extends HttpHelper {
	/**
	 * The server answers with this HTTP status when the user's identity check fails.
	 * explanHttpResponse returns such a response at once so RunPostHttp can detect it.
	 */
	static final int g_httpUserAuthenticateCode = 888;// 用户身份验证失败
	/**
	 * When non-empty, it is sent Base64-encoded in the Authorization header.
	 */
	public String m_authorization = null;

	@Override
	public void setTimerOut(boolean Post) {
		// The connect and read timeouts get the same value, chosen by whether the request is a
		// POST.
		SetTimerOut(AppSetting.getNetworkTimeout(Post), AppSetting.getNetworkTimeout(Post));
	}
	
	public RequestCallBackInfo RunPostHttp(String actionUrl, PostParameterArray entitysParams) {
		RequestCallBackInfo responseInfo = (RequestCallBackInfo) executePost(actionUrl, entitysParams);
		// A result of 1 means re-login succeeded, so the post is repeated once. The second check
		// runs with isReCheck true, so a second 888 only swaps in the login prompt text and no
		// further retry happens. executePost must return a RequestCallBackInfo or the cast throws.
		int userAuthenticate = checkUserAuthenticate(responseInfo, false);
		if (userAuthenticate == 1) {
			responseInfo = (RequestCallBackInfo) executePost(actionUrl, entitysParams);
			checkUserAuthenticate(responseInfo, true);
		}
		return responseInfo;
	}

	public RequestCallBackInfo httpExceptionUnknownHost(Exception e) {
		return httpException(e);
	}

	@Override
	public RequestCallBackInfo httpException(Exception e) {
		RequestCallBackInfo info = new RequestCallBackInfo();
		info.ServerStatusCode = 500;
		info.RequestStatus = false;
		info.ErrorInfo = e.getMessage();
		if (e.getClass().equals(SocketTimeoutException.class)) {
			info.ServerCallBackInfo = Function.GetResourcesString(R.string.http_network_timeout);
			if (info.ErrorInfo == null)
				info.ErrorInfo = "timeout";
		} else {
			info.ServerCallBackInfo = Function.GetResourcesString(R.string.http_network_response);
			if (info.ErrorInfo == null)
				info.ErrorInfo = "unknown error";
		}
		AppLogs.PrintException(e);
		return info;
	}
	
	/**
	 * Returns 0 when the status is not 888, 1 when re-login succeeds, 2 when the re-check is
	 * already done or the server reports token failure, and 3 otherwise. getOtherEventAges is
	 * compared with the boxed int through equals, so only an Integer 888 counts as token failure.
	 */
	public int checkUserAuthenticate(HttpCallBackInfo info, boolean isReCheck) {
		if (info.ServerStatusCode == g_httpUserAuthenticateCode) {
			if (isReCheck) {
				info.ServerStatusCode = g_httpUserAuthenticateCode;
				info.ServerCallBackInfo = Function.GetResourcesString(R.string.http_network_userlogin);
				return 2;
			} else {
				EventArges EA = ActionServerHelper.checkUserAuthenticate(LoginUserSession.userName, LoginUserSession.password);
				if ((Boolean) EA.getSender()) {
					return 1;
				} else if (EA.getOtherEventAges() != null && EA.getOtherEventAges().equals(g_httpUserAuthenticateCode)) {
					return 2;//Token失败
				} else {
					return 3;
				}
			}
		} else {
			return 0;
		}
	}

	@Override
	public RequestCallBackInfo explanHttpResponse(Object responseHandler) {
		RequestCallBackInfo info = new RequestCallBackInfo();
		// With no connection object or no network, it disconnects if possible and returns a
		// default info carrying only the start-response text.
		if(responseHandler==null||!NetState.CheckNetConnection()) {
			if (responseHandler instanceof HttpURLConnection) {
				((HttpURLConnection) responseHandler).disconnect();
			}
			info.ServerCallBackInfo = Function.GetResourcesString(R.string.http_network_start_response);
			return info;
		}else if(responseHandler.getClass()==String.class){
			info.RequestStatus = false;
			info.ServerCallBackInfo = Function.GetResourcesString(R.string.http_network_start_response);
			info.ErrorInfo = responseHandler.toString();
			return info;
		}
		HttpURLConnection httpResponse = null;
		try {
			httpResponse = (HttpURLConnection) responseHandler;
			// On status 888 the info holds only the status code, and the finally block still
			// disconnects.
			int state = info.ServerStatusCode = httpResponse.getResponseCode();
			//用户身份验证失败
			if (info.ServerStatusCode == g_httpUserAuthenticateCode) {
				return info;
			}
			info.ServerStatusCode = state;
			// When the inherited IsGetResultData is false, no body is read and only status 200
			// counts as success.
			if (IsGetResultData) {
				info.RequestStatus = false;
				InputStream in_errorStream = httpResponse.getErrorStream();
				// The body is read only when there is no error stream and the status is 200. A
				// null stream from getHttpAccpetEcoding is treated as an empty entity.
				if (in_errorStream == null && state == 200) {
					InputStream in = null;
					if ((in = getHttpAccpetEcoding(httpResponse)) != null) {
						info.ServerStatusCode = 200;
						info.ServerCallBackInfo = MediaManager.GetFileDataString(in);
						if (info.ServerCallBackInfo != null && m_resultReplayEntry) {
							info.ServerCallBackInfo = formatNetResultData(info.ServerCallBackInfo);
						}
						info.m_LastModfied = getHttpLastModfied(httpResponse);
						// When automatic Last-Modified checking is on, the value is stored under
						// the request URL.
						if (this.m_autoCheckLastModifide != 0) {
							info.m_LastModfiedKey = httpResponse.getURL();
							info.updateLastModfied(false);
						}
						try {
							in.close();
						} catch (IOException e) {}
						info.RequestStatus = true;
						return info;
					} else {
						info.RequestStatus = false;
						info.ServerCallBackInfo = Function.GetResourcesString(R.string.http_network_response);
						info.ErrorInfo = "Request Entity is empty!";
						return info;
					}
				} else if (in_errorStream != null) {
					info.ServerCallBackInfo = Function.GetResourcesString(R.string.http_network_response);
					info.ErrorInfo = MediaManager.GetFileDataString(in_errorStream);
					try {
						in_errorStream.close();
					} catch (IOException e) {

					}
					return info;
				} else {
					// For example, status 204 with no error stream gives "Http Error Code is
					// :204".
					info.ServerCallBackInfo = Function.GetResourcesString(R.string.http_network_response);
					info.ErrorInfo = "Http Error Code is :" + info.ServerStatusCode;
					return info;
				}
			} else {
				if (state == 200) {
					info.ServerStatusCode = 200;
					info.RequestStatus = true;
					return info;
				} else {
					info.RequestStatus = false;
					info.ServerCallBackInfo = Function.GetResourcesString(R.string.http_network_response);
					return info;
				}
			}
		} catch (UnknownHostException unknownhost) {
			return httpExceptionUnknownHost(unknownhost);
		} catch (Exception justexc) {
			return httpException(justexc);
		} finally {
			// Runs on every path after the cast, including each early return, so the connection is
			// always released here.
			if (httpResponse != null) {
				try {
					httpResponse.disconnect();
				} catch (Exception e) {
					AppLogs.PrintException(e);
				}
			}
		}

	}

	@Override
	public void setCustomHeader(HttpURLConnection connection) {
		try {
			// A failure to set the user agent is ignored, and the token headers are still added.
			connection.setRequestProperty("User-Agent", getUserAgent());
		} catch (Exception e) {

		}
		SetHttpAuthenticateToken(connection);
		if (!StringUtil.StringEmpty(this.m_authorization)) {
			connection.setRequestProperty("Authorization", MyBase64.encodeToString(this.m_authorization, 0));
		}
	}

	public static String getUserAgent() {
		// For example, SDK level 30 adds "OS/30; ". The string ends with "Branchs " plus the
		// device model and a closing ") ".
		StringBuilder sb = new StringBuilder();
		sb.append("Mozilla/5.0 (Android; ");
		sb.append("OS/").append(Build.VERSION.SDK_INT).append("; ");
		sb.append("Version/").append(AppTool.getVersionName()).append("; ");
		sb.append("Channels/").append(LoginUserSession.getAppChannelId()).append("; ");
		sb.append("Category/").append(LoginUserSession.getAppPacketType()).append("; ");
		sb.append(AppSetting.getAppLanguage()).append("; ");
		sb.append("Brand/").append(AppSetting.getAppPlatformTag()).append("; ");
		sb.append("Branchs ").append(Build.MODEL).append(") ");
		return sb.toString();
	}

	public static HttpURLConnection SetHttpDefaultTimerOut(HttpURLConnection connection, boolean longTImer) {
		connection.setConnectTimeout(AppSetting.getNetworkTimeout(longTImer));
		connection.setReadTimeout(AppSetting.getNetworkTimeout(longTImer));
		return connection;
	}

	public static HttpURLConnection SetHttpAuthenticateToken(HttpURLConnection connection) {
		// Uses the temporary user id and token held in LoginUserSession.
		return SetHttpAuthenticateToken(connection, Long.valueOf(LoginUserSession.getTempUserId()), LoginUserSession.getTempUserToken());
	}

	public static HttpURLConnection SetHttpAuthenticateToken(HttpURLConnection connection, Long userId,
			String tmpUserAuthenticate) {
		connection.setRequestProperty("CALLEREN-USERID", String.valueOf(userId));
		// A null token is sent as an empty header value instead of being left out.
		connection.setRequestProperty("CALLEREN-TOKEN", tmpUserAuthenticate == null ? "" : tmpUserAuthenticate);
		return connection;
	}
}
