/*
 * Builds JSON bodies for the SDK's HTTP endpoints and sends them with HttpNet, returning HttpNet's
 * callback info. Call-back and cancel requests sign the account, a REST token and a timestamp. The
 * same timestamp feeds both the sig query parameter and the Base64 authorization value set on
 * HttpNet.
 */
package com.pelvaren.sdk.net;

import com.pelvaren.sdk.api.tools.Base64Util;
import com.pelvaren.sdk.lib.MyCrpty;
import com.pelvaren.sdk.lib.OperateJson;
import com.pelvaren.sdk.lib.StringUtil;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.work.DistributionUtil;
import com.pelvaren.sdk.work.SdkSessionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class HttpInterfaceUrl 
{
    /**
     * true picks the HTTPS host with an explicit port 443 and false the plain HTTP host; each
     * caller in this class passes true.
     */
    public static String getHttpHost(boolean issafe)
    {
        return issafe ? "https://app.voice-cloud.example:443" : "http://app.voice-cloud.example";
    }
    
    public static String getHeaderDate()
    {
        // A fresh formatter is made per call because SimpleDateFormat instances hold mutable state
        // and must not be shared between threads; the output is 14 digits in the device's default
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date());
    }
    
    public static String getSignature(String account, String token, String headerDate)
    {
        // Plain concatenation with no separators, hashed by MyCrpty.MD5; the headerDate passed
        // here must be the same string given to getAuthorization, or the signature and the header
        // carry different timestamps.
        return MyCrpty.MD5(account + token + headerDate);
    }
    
    public static String getAuthorization(String account, String headerDate)
    {
        // Base64 of the account, a colon and the timestamp.
        return Base64Util.encodeStr(account + ":" + headerDate);
    }
    
    public static HttpNet.RequestCallBackInfo getDistribution(String lastModify, String account, String appid)
    {
        HttpNet gNet = new HttpNet();
        // Hands the caller's stored lastModify value to HttpNet along with the mode value 2.
        gNet.m_autoCheckLastModifide=2;
        gNet.m_Last_Modified=lastModify;
                
        org.json.JSONObject data = new org.json.JSONObject();
        // Both ids pass through the native TestServer before sending; getInstance does not need
        // OrderInit to have run for this.
        OperateJson.setString(data, "devId", OrderTrans.getInstance().TestServer(account));
        OperateJson.setString(data, "appId", OrderTrans.getInstance().TestServer(appid));

        HttpNet.PostParameterArray parm = new HttpNet.PostParameterArray();
        parm.add_PostJson(data.toString());
        
        return gNet.RunPostHttp(getHttpHost(true) + "/distribute/index.php",parm);
    }
    
    /*{"devId":"客户端唯一标识",
    "appId":"用户appId","bugInfo":"bug日志信息",
    "ua":"Client Brower Info"}*/
    public static HttpNet.RequestCallBackInfo DebugSystem(String ua ,String bugInfo)
    {
        HttpNet gNet = new HttpNet();
                
        JSONObject data = new org.json.JSONObject();        
        String account = SdkSessionUtil.getDevId();       
        // An empty device id is sent as an empty string without calling TestServer; unlike
        // getDistribution, appId is sent unchanged.
        OperateJson.setString(data, "devId", StringUtil.StringEmpty(account)?"":OrderTrans.getInstance().TestServer(account));
        OperateJson.setString(data, "appId", SdkSessionUtil.getAppId());
        
        // A null bug text or user agent becomes an empty string, so both keys are always present.
        OperateJson.setString(data, "bugInfo", null!=bugInfo?bugInfo:"");
        OperateJson.setString(data, "ua", null!=ua?ua:"");

        HttpNet.PostParameterArray parm = new HttpNet.PostParameterArray();
        parm.add_PostJson(data.toString());
        
        return gNet.RunPostHttp(HttpInterfaceUrl.getHttpHost(true) + "/mutual/buginfo.php", parm);
    }
    
    public static HttpNet.RequestCallBackInfo CallBackPhone(String fromNum, String toNum, String fromAlias, String toAlias)
    {
        // date is read once and reused for sig and authorization, so both carry the same
        // timestamp.
        String date = getHeaderDate();
        String sig = getSignature(SdkSessionUtil.getDevId(), DistributionUtil.getRestApiToken(SdkSessionUtil.getAppId()),date);
        String authorization = getAuthorization(SdkSessionUtil.getDevId(), date);
        
        HttpNet gNet = new HttpNet();
        gNet.m_authorization = authorization;
        
        JSONObject data = new org.json.JSONObject();
        OperateJson.setString(data, "appId", SdkSessionUtil.getAppId());
        OperateJson.setString(data, "clientId", SdkSessionUtil.getClientId());
        OperateJson.setString(data, "callerDisplay", fromAlias != null ? fromAlias : "");
        OperateJson.setString(data, "caller", fromNum != null ? fromNum : "");
        // callee is put as given, while the other three caller fields turn null into an empty
        // string.
        OperateJson.setString(data, "callee", toNum);
        OperateJson.setString(data, "calleeDisplay", toAlias != null ? toAlias : "");

        HttpNet.PostParameterArray parm = new HttpNet.PostParameterArray();
        parm.add_PostJson(data.toString());
        
        // The device id is part of the path and the signature travels as a query parameter, while
        // the authorization goes through HttpNet's m_authorization.
        String url = HttpInterfaceUrl.getHttpHost(true) +"/Accounts/"+SdkSessionUtil.getDevId()+"/Calls/callBack?sig="+sig;
        return gNet.RunPostHttp(url, parm);
    }
    
    public static HttpNet.RequestCallBackInfo CancelCallBackPhone(String callID)
    {
        // Same signing as CallBackPhone, computed afresh with a new timestamp.
        String date = getHeaderDate();
        String sig = getSignature(SdkSessionUtil.getDevId(), DistributionUtil.getRestApiToken(SdkSessionUtil.getAppId()),date);
        String authorization = getAuthorization(SdkSessionUtil.getDevId(), date);
        
        HttpNet gNet = new HttpNet();
        gNet.m_authorization = authorization;
        
        JSONObject data = new org.json.JSONObject();
        OperateJson.setString(data, "appId", SdkSessionUtil.getAppId());
        OperateJson.setString(data, "callId", callID);

        HttpNet.PostParameterArray parm = new HttpNet.PostParameterArray();
        parm.add_PostJson(data.toString());
        
        String url = HttpInterfaceUrl.getHttpHost(true) + "/Accounts/"+ SdkSessionUtil.getDevId()+"/Calls/callCancel?sig="+sig;
        return gNet.RunPostHttp(url, parm);
    }
}
