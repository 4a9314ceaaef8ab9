/*
 * Wraps the recharge and payment server calls: each public method sends one request through
 * HttpInterfaceUri and folds the outcome into an EventArges whose Sender flag is true only on
 * success. On failure EventAges carries a message instead of a result: the raw callback text when
 * the request itself failed, or the server's content when the command was rejected. Successful
 * calls also update local state: the balance in DB_MyUsers, the pay mark in AppData, and a saved
 * copy of the recharge goods response. Goods parsing runs getMoneyIndexData, which hands each
 * entry to ExplainGoodsInfo.
 */
package com.calleren.myapp.appNetwork.server;

import com.platform.codes.events.EventArges;
import com.platform.codes.libs.MediaManagerBase;
import com.platform.codes.libs.MyBase64;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppData;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.model.api.RechargeGoodsInfo;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.wxapi.WeiXinPayInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 充值相关处理
public class MoneyServerHelper {
	public static final String Tag = "u_monay_";

	/**
	 * Returns the balance as a string in EventAges; a missing money field reads as "0", and that
	 * value is still written to DB_MyUsers before returning.
	 */
	public static EventArges getBalance() {
		RequestCallBackInfo request = HttpInterfaceUri.getBalance();
		EventArges arges = new EventArges(false);
		if (request.RequestStatus) {
			if (request.checkServerCmdStatus()) {
				String balance = OperateJson.getString(request.getServerJsonInfo(), "money", "0");
				// 更新余额
				DB_MyUsers.updateBalance(balance);

				arges.setSender(true);
				arges.setEventAges(balance);
			} else {
				arges.setEventAges(request.getServerContent());
			}
		} else {
			// The request itself failed, so the callback text is returned instead of a server
			// message.
			arges.setEventAges(request.ServerCallBackInfo);
		}
		return arges;
	}

	/**
	 * Within a successful response, FilePath receives the raw response text only when parsing
	 * yields a list, and updateLastModfied(true) is called whenever that file is not written: on
	 * an empty product list, a failed save or a rejected command. OtherEventAges is false for a
	 * rejected command and for HTTP 304, and true for other request failures.
	 */
	public static EventArges getMoneyIndexServer(String FilePath, boolean IsRefresh) {
		EventArges arges = new EventArges(false);
		RequestCallBackInfo request = HttpInterfaceUri.getRechargeGoodsIndex(IsRefresh);

		if (request.RequestStatus) {
			if (request.checkServerCmdStatus()) {
				ArrayList<RechargeGoodsInfo> list = MoneyServerHelper.getMoneyIndexData(request.getServerJsonInfo());
				if (list != null) {
					if (!MediaManagerBase.SaveFile(FilePath, request.ServerCallBackInfo)) {
						// 无法保存到文件
						request.updateLastModfied(true);
					}
				} else {
					request.updateLastModfied(true);
				}
				// Sender is true even when list is null, so callers must check EventAges for null
				// before using it.
				arges.setEventAges(list);
				arges.setSender(true);
			} else {
				request.updateLastModfied(true);
				arges.setEventAges(request.getServerContent());
				arges.setOtherEventAges(false);
			}
		} else {
			arges.setEventAges(request.ServerCallBackInfo);
			// 304 表示内容未修改
			arges.setOtherEventAges(request.ServerStatusCode != 304);
		}
		return arges;
	}

	/**
	 * Stores paymark first, defaulting to -1, so it is updated even when productlist is missing.
	 * Returns null for a missing or empty array, but an empty list when every entry is rejected,
	 * for example three entries that all have id 0.
	 */
	public static ArrayList<RechargeGoodsInfo> getMoneyIndexData(JSONObject serverJson) {
		AppData.setIntegerData("paymark", OperateJson.getInt(serverJson, "paymark", -1));// 支付标志
		JSONArray serverArray = OperateJson.getJSONArray(serverJson, "productlist");
		if (serverArray != null && serverArray.length() > 0) {
			int count = serverArray.length();
			ArrayList<RechargeGoodsInfo> arrays = new ArrayList<RechargeGoodsInfo>(count);
			for (int i = 0; i < count; i++) {
				JSONObject json = OperateJson.getJSONObject(serverArray, i);
				if (json != null) {
					RechargeGoodsInfo goods = ExplainGoodsInfo(json);
					if (goods != null) {
						arrays.add(goods);
					}
				}
			}
			return arrays;
		}
		return null;
	}

	/**
	 * Builds one goods record, or returns null when id is absent or not positive. The title and
	 * color strings are passed with the "@|@" separator to build lists. Tags, hot color, info
	 * color, url and pay tip default to null when absent, while the other text fields use
	 * OperateJson's default.
	 */
	static RechargeGoodsInfo ExplainGoodsInfo(JSONObject json) {
		long id = OperateJson.getLong(json, "id", 0);
		if (id > 0) {
			RechargeGoodsInfo goods = new RechargeGoodsInfo();
			goods.m_id = id;
			goods.m_isNew = (1 == OperateJson.getInt(json, "id", 0));
			goods.m_ImagePathUrl = OperateJson.getString(json, "ico");
			goods.m_paymodes = OperateJson.getString(json, "paytype");

			goods.m_info = OperateJson.getString(json, "intro");
			goods.m_fullInfo = OperateJson.getString(json, "content");

			goods.m_money = OperateJson.getString(json, "money");
			goods.m_titleName = StringUtil.StringToArrayListMulite(OperateJson.getString(json, "title"), "@|@");
			goods.m_titleNameColor = StringUtil.StringToArrayListMulite(OperateJson.getString(json, "color"), "@|@");
			goods.m_tags = OperateJson.getString(json, "tags", null);
			goods.m_hotColor = OperateJson.getString(json, "hotcolor", null);
			goods.m_infoColor = OperateJson.getString(json, "infocolor", null);

			goods.m_infoUrl = OperateJson.getString(json, "url", null);

			goods.m_payCardTip = OperateJson.getString(json, "payinfo", null);
			return goods;
		}
		return null;
	}

	/**
	 *
	 * @param PayId
	 *            支付ID
	 * @return EventAges:提示信息或WeiXinPayInfo
	 */
	public static EventArges PayWeiXinPay(long PayId) {
		EventArges arges = new EventArges(false);
		RequestCallBackInfo request = HttpInterfaceUri.PayWeixinMoney(PayId);
		if (request.RequestStatus) {
			if (request.checkServerCmdStatus()) {
				// The result field holds a JSON document stored as a string, so it is parsed a
				// second time here.
				JSONObject jsonPayInfo = OperateJson.ReadJsonString(OperateJson.getString(request.getServerJsonInfo(), "result"));
				if (jsonPayInfo != null) {
					WeiXinPayInfo Info = new WeiXinPayInfo();
					// 下面字段需要判断
					String Str = OperateJson.getString(jsonPayInfo, "mch_id", "");
					if (StringUtil.StringEmpty(Str)) {
						arges.setEventAges(Function.GetResourcesString(R.string.http_network_response));
						return arges;
					} else {
						Info.m_partnerid = Str;
					}

					Str = OperateJson.getString(jsonPayInfo, "nonce_str", "");
					if (StringUtil.StringEmpty(Str)) {
						arges.setEventAges(Function.GetResourcesString(R.string.http_network_response));
						return arges;
					} else {
						Info.m_noncestr = Str;
					}

					Str = OperateJson.getString(jsonPayInfo, "prepay_id", "");
					if (StringUtil.StringEmpty(Str)) {
						arges.setEventAges(Function.GetResourcesString(R.string.http_network_response));
						return arges;
					} else {
						Info.m_prepayid = Str;
					}

					Str = OperateJson.getString(jsonPayInfo, "sign", "");
					if (StringUtil.StringEmpty(Str)) {
						arges.setEventAges(Function.GetResourcesString(R.string.http_network_response));
						return arges;
					} else {
						Info.m_sign = Str;
					}

					Str = OperateJson.getString(jsonPayInfo, "timestamp", "");
					if (StringUtil.StringEmpty(Str)) {
						arges.setEventAges(Function.GetResourcesString(R.string.http_network_response));
						return arges;
					} else {
						Info.m_timestamp = Str;
					}
					arges.setEventAges(Info);
					arges.setSender(true);
				} else {
					arges.setEventAges(Function.GetResourcesString(R.string.http_network_response));
				}

			} else {
				// The command code is appended to the server text, so the message carries the code
				// that was returned.
				arges.setEventAges(request.getServerContent() + request.getServerCmdCode());
			}
		} else {
			arges.setEventAges(request.ServerCallBackInfo);
		}

		return arges;
	}

	/**
	 *
	 * @param PayId
	 *            支付ID
	 * @return EventAges:提示信息或签名,OtherEventAges:key
	 */
	public static EventArges PayAliPay(long PayId) {
		EventArges arges = new EventArges(false);
		RequestCallBackInfo request = HttpInterfaceUri.PayAlipayMoney(PayId);
		if (request.RequestStatus) {
			if (request.checkServerCmdStatus()) {
				// Both sign and key arrive Base64 encoded and are decoded with flag 0.
				String Str = MyBase64.decodeStr(OperateJson.getString(request.getServerJsonInfo(), "sign", ""), 0);
				if (StringUtil.StringEmpty(Str)) {
					arges.setEventAges(Function.GetResourcesString(R.string.http_network_response));
				} else {
					arges.setEventAges(Str);
					Str = MyBase64.decodeStr(OperateJson.getString(request.getServerJsonInfo(), "key", ""), 0);
					if (StringUtil.StringEmpty(Str)) {
						// A missing key replaces the sign already stored in EventAges with the
						// error message, so the caller never gets a sign without its key.
						arges.setEventAges(Function.GetResourcesString(R.string.http_network_response));
					} else {
						arges.setOtherEventAges(Str);
						arges.setSender(true);
					}
				}
			} else {
				arges.setEventAges(request.getServerContent());
			}
		} else {
			arges.setEventAges(request.ServerCallBackInfo);
		}
		return arges;
	}

	/**
	 * On success EventAges is a two-element array: index 0 holds cashMoney and index 1 holds
	 * todayMoney, each defaulting to "0.0" when absent.
	 */
	public static EventArges getUserTotal() {
		EventArges arges = new EventArges(false);
		RequestCallBackInfo request = HttpInterfaceUri.getUserTotal();
		if (request.RequestStatus) {
			if (request.checkServerCmdStatus()) {
				String[] list = new String[] { "0元", "0元" };
				list[0] = OperateJson.getString(request.getServerJsonInfo(), "cashMoney", "0.0");
				list[1] = OperateJson.getString(request.getServerJsonInfo(), "todayMoney", "0.0");
				arges.setEventAges(list);
				arges.setSender(true);
			} else {
				arges.setEventAges(request.getServerContent());
			}
		} else {
			arges.setEventAges(request.ServerCallBackInfo);
		}
		return arges;
	}
}
