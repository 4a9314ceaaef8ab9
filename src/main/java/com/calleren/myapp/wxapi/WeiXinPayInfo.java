/*
 * Holds the payment fields, empty by default, that weixinPay copies into a PayReq.
 */
package com.calleren.myapp.wxapi;

//微信支付签名
public class WeiXinPayInfo {
	public String m_partnerid = "";
	public String m_prepayid = "";
	public String m_noncestr = "";
	public String m_timestamp = "";
	public String m_sign = "";
}
