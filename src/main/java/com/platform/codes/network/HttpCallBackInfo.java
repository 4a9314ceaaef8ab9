/*
 * Holds the result of one HTTP request for subclasses to interpret: status, body, error text and
 * the Last-Modified value with its URL key.
 */
package com.platform.codes.network;

import com.platform.codes.libs.JsonHelper;

import java.net.URL;

import org.json.JSONObject;

public abstract class HttpCallBackInfo {

	public Boolean RequestStatus = false;

	public String m_LastModfied = null;
	public URL m_LastModfiedKey = null;

	public int ServerStatusCode = 500;// 服务器状态码
	public String ErrorInfo = "";// 错误信息
	public String ServerCallBackInfo = "";// 服务器返回信息
	public String ServerPathFilePath = "";// 服务器上文件的路径

	private JSONObject serverJson = null;

	public abstract boolean checkServerCmdStatus();

	public abstract int getServerCmdCode();

	public abstract String getServerContent();

	public JSONObject getServerJsonInfo() {
		// Parses once and caches; only a successful request with a non-empty body is parsed.
		if (serverJson == null && RequestStatus) {
			if (ServerCallBackInfo != null && !"".equals(ServerCallBackInfo)) {
				serverJson = JsonHelper.ReadJsonString(ServerCallBackInfo);
			}
		}

		return serverJson;
	}

	/**
	 * true stores an empty string under the key instead of the received value.
	 */
	public void updateLastModfied(boolean clear) {
		if (clear) {
			NetWorkData.setLastModifide(m_LastModfiedKey, "");
		} else {
			NetWorkData.setLastModifide(m_LastModfiedKey, m_LastModfied);
		}
	}
}
