/*
 * Builds HTTP and HTTPS requests on HttpURLConnection, sends them and folds each outcome into a
 * RequestCallBackInfo. A call to RunGetHttp or RunPostHttp goes through getConnectionHelper, which
 * adds timeouts, Accept-Encoding, Authorization and If-Modified-Since on top of the static
 * builders. For POST, WriteHttpPostStream then writes the PostParameterArray held in
 * ContentProducer_PostParmes as a form, multipart or raw body. explanHttpResponse then reads the
 * status, decodes the body and disconnects. Timeouts, BOUNDARY, the pending parameters and the
 * Last-Modified value are instance fields shared across calls, so BOUNDARY and
 * ContentProducer_PostParmes must be set before the connection is built and the body is written.
 */
package com.pelvaren.sdk.net;

import android.os.Build;
import android.text.TextUtils;

import com.pelvaren.sdk.api.tools.FileTools;
import com.pelvaren.sdk.core.SdkBuildConfig;
import com.pelvaren.sdk.lib.OperateJson;
import com.pelvaren.sdk.work.LogInfoSwitch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * 本类功能说明：Http连接助手类
 */

public class HttpNet
{
    /**
     * 是否已设置自定义超时
     */
    public boolean IsSetTimerOut = false;

    /**
     * 连接超时
     */
    public int ConnectionTimerOut = 15000;

    /**
     * 响应超时
     */
    public int ConnectionResponseTimerOut = 15000;

    /**
     * 是否获得返回数据，为false时只获得Status Code
     */
    public boolean IsGetResultData = true;

    /**
     * 是否替换返回数据中的换行字符
     */
    public boolean m_resultReplayEntry = true;

    /**
     * 是否打开服务器Gzip
     */
    public boolean m_downOpenGzip = true;

    /**
     * 是否上传GZip
     */
    public boolean m_uploadOpenGzip = false;

    /**
     * 是否启动Last-Modifded标识，1 启动，0关闭
     */
    public int m_autoCheckLastModifide = 0;

    /**
     * Last_Modifed 值获得或设置
     */
    public String m_Last_Modified = null;

    /**
     * Authorization 请求头的值
     */
    public String m_authorization = null;

    /**
     * Holds the parameters of the POST in progress. RunPostHttp sets it before building the
     * connection, WriteHttpPostStream reads it, and RunPostHttp resets it to null only when
     * writing and response handling finish without an exception.
     */
    public PostParameterArray ContentProducer_PostParmes = null;

    /**
     * Post 边界标识
     */
    public String BOUNDARY = "";

    /**
     * 上传开尾和结尾标识
     */
    public String EndSplite = "\r\n";

    /**
     * 系统默认的主机名校验对象
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * host校验对象(使用系统默认主机名校验)
     */
    public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier()
    {
        // Delegates to the platform verifier captured when the class was initialised, so this
        // verifier accepts and rejects exactly what that default accepted and rejected then; a
        // later setDefaultHostnameVerifier call does not change it.
        public boolean verify(String hostname, SSLSession session)
        {
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }
    };

    /**
     * 在SDK版本不高于8的系统上,通过设置http.keepAlive值为false,关闭连接复用
     */
    public static void disableConnectionReuseIfNecessary()
    {
        try
        {
            // Build.VERSION.SDK is a string, so it is parsed first; FROYO is API level 8. The
            // property change is process-wide and affects every later connection, and a parse
            // failure is swallowed, leaving the property unchanged.
            if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.FROYO)
            {
                System.setProperty("http.keepAlive", "false");
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * 特殊字符专项对格式化数据
     *
     * @param datastr 返回的特定数据对的字符串
     * @return 格式化后的返回字符串
     */
    public static String formatNetResultData(String datastr)
    {
        // Removes both spellings of the br tag and then line breaks. A null argument is not
        // handled here; explanHttpResponse only passes non-null text. Example: "a<br/>b\r\nc"
        // becomes "abc".
        if (datastr.indexOf("<br/>") >= 0)
        {
            datastr = datastr.replaceAll("<br/>", "");
        }

        if (datastr.indexOf("<br />") >= 0)
        {
            datastr = datastr.replaceAll("<br />", "");
        }

        // The CRLF pair is removed before lone LF, so a lone CR survives: "x\ry" is returned
        // unchanged.
        datastr = datastr.replace("\r\n", "");
        datastr = datastr.replace("\n", "");

        return datastr;
    }

    /**
     * 构建连接HttpURLConnection,并设置默认超时
     *
     * @param url           连接用url
     * @param bodyType      Body类型 0 表单,1 multipart,2 json
     * @param isSetTimerOut 是否POST请求
     * @param boundary      multipart边界标识
     * @return HttpURLConnection
     */
    public static HttpURLConnection getConnectionHelperByExport(String url, int bodyType, boolean isSetTimerOut, String boundary)
    {
        // Replaces any timeout with the SdkBuildConfig value for the POST flag, using the same
        // value for connect and read.
        HttpURLConnection ret = getConnectionHelperByExportBase(url, bodyType, isSetTimerOut, boundary, true);
        setHttpDefaultTimerOut(ret, isSetTimerOut);
        return ret;
    }


    /**
     * 构建连接HttpURLConnection,并设置指定超时
     *
     * @param url            连接用url
     * @param bodyType       Body类型 0 表单,1 multipart,2 json
     * @param isSetTimerOut  是否POST请求
     * @param boundary       multipart边界标识
     * @param connectTimeout 连接超时
     * @param readTimeout    读取超时
     * @return HttpURLConnection
     */
    public static HttpURLConnection getConnectionHelperByExport(String url, int bodyType, boolean isSetTimerOut, String boundary, int connectTimeout, int readTimeout)
    {
        // Values are in milliseconds and override any default the base builder may leave.
        HttpURLConnection ret = getConnectionHelperByExportBase(url, bodyType, isSetTimerOut, boundary, true);
        ret.setConnectTimeout(connectTimeout);
        ret.setReadTimeout(readTimeout);
        return ret;
    }


    /**
     * 构建连接HttpURLConnection
     *
     * @param url            连接用url
     * @param bodyType       Body类型 0 表单,1 multipart,2 json,其它不设置Content-Type
     * @param isSetTimerOut  是否POST请求
     * @param boundary       multipart边界标识
     * @param isSetUserAgent 是否设置User-Agent
     * @return HttpURLConnection,失败时返回null
     */
    public static HttpURLConnection getConnectionHelperByExportBase(String url, int bodyType, boolean isSetTimerOut, String boundary, boolean isSetUserAgent)
    {
        HttpURLConnection ret = null;
        try
        {
            // Runs before the connection is opened so that the keep-alive property is already in
            // place on old platforms.
            disableConnectionReuseIfNecessary();
            URL realurl = new URL(url);
            // The HTTPS branch only casts; no per-connection socket factory or verifier is set, so
            // the process-wide defaults apply, including whatever trustAllHosts last installed.
            if ("https".equals(realurl.getProtocol()))
            {
                HttpsURLConnection https = (HttpsURLConnection) realurl.openConnection();
                ret = https;
            }
            else
            {
                ret = (HttpURLConnection) realurl.openConnection();
            }

            ret.setDoInput(true);
            // Redirects are followed automatically on this instance, so the caller only sees the
            // status of the final response.
            ret.setInstanceFollowRedirects(true);
            if (isSetUserAgent) {
                try {
                    ret.setRequestProperty("User-Agent", getUserAgent());
                } catch (Exception e) {
                }
            }
            // Asks the server to close the socket after the response, which matches the disconnect
            // done after every response in explanHttpResponse.
            ret.setRequestProperty("Connection", "Close");
            ret.setRequestProperty("Charset", "UTF-8");
            // Despite its name, this flag selects POST: it enables output and disables caching.
            if (isSetTimerOut)
            {
                ret.setDoOutput(true);
                ret.setRequestMethod("POST");
                ret.setUseCaches(false);
                String content_type = null;
                // Maps bodyType to Content-Type. Example: bodyType 1 with boundary "------123"
                // gives "multipart/form-data;boundary=------123". Any value other than 0, 1 or 2
                // sends no Content-Type header.
                switch (bodyType)
                {
                    case 0:
                        content_type = "application/x-www-form-urlencoded";
                        break;
                    case 1:
                        content_type = "multipart/form-data;boundary=" + boundary;
                        break;
                    case 2:
                        content_type = "application/json";
                        break;
                }
                if (content_type != null)
                {
                    ret.setRequestProperty("Content-Type", content_type);
                }
            }
            else
            {
                // GET requests allow the HTTP cache, unlike POST.
                ret.setRequestMethod("GET");
                ret.setUseCaches(true);
            }
        }
        catch (Exception ex)
        {
            // Any failure, such as a malformed URL or a non-HTTP protocol failing the cast,
            // discards the partial connection and returns null, so every caller must handle null.
            if (ret != null)
            {
                try
                {
                    ret.disconnect();
                }
                catch (Exception disexp)
                {
                    LogInfoSwitch.printException(disexp);
                }
            }

            ret = null;
        }
        return ret;
    }

    /**
     * Http GET请求方法
     *
     * @param geturl 连接用url
     * @return RequestCallBackInfo动作结果封装对象
     */
    public RequestCallBackInfo RunGetHttp(String geturl)
    {
        // A new result starts with RequestStatus false and ServerStatusCode 500 until the response
        // handling overwrites them.
        RequestCallBackInfo ret = new RequestCallBackInfo();
        try
        {
            // Fills the instance timeouts from SdkBuildConfig and sets IsSetTimerOut only if no
            // custom value was given yet, so values from SetTimerOut are kept.
            if (!IsSetTimerOut)
            {
                // 设置Get超时
                setTimerOut(true);
            }

            // If the connection cannot be built, null is handed on and explanHttpResponse records
            // status 710 and returns -1.
            HttpURLConnection connection = getConnectionHelper(geturl, 0, false);
            // 对返回值进行处理
            explanHttpResponse(ret, connection, true);
        }
        catch (Exception ex)
        {
            SetExceptionToHttpCallBackInfo(ex, ret);
        }
        return ret;
    }

    /**
     * Http POST请求方法,无参数时按GET请求处理
     *
     * @param posturl 连接用url
     * @return RequestCallBackInfo动作结果封装对象
     */
    public RequestCallBackInfo RunPostHttp(String posturl, PostParameterArray postpamers)
    {
        // A null or empty parameter array sends the request as a plain GET instead.
        if (postpamers != null && postpamers.getListSize() > 0)
        {
            ContentProducer_PostParmes = postpamers;
            // The boundary is the current epoch milliseconds after six dashes. It must be set
            // before getConnectionHelper, which puts it in the Content-Type header, and
            // WriteHttpPostStream reuses the same value for every part.
            BOUNDARY = "------" + (new Date().getTime());
            if (!IsSetTimerOut)
            {
                setTimerOut(false);
            }

            RequestCallBackInfo ret = new RequestCallBackInfo();
            // The array's m_bodyType chooses form (0), multipart (1) or JSON (2).
            HttpURLConnection connection = getConnectionHelper(posturl, postpamers.m_bodyType, true);
            try {
                // When the connection is null no body is written, and explanHttpResponse then
                // records status 710.
                if (connection != null) {
                    // getOutputStream connects and sends the headers, so all request properties
                    // must already be set at this point.
                    OutputStream ous = connection.getOutputStream();
                    WriteHttpPostStream(ous);
                }
                // 对返回值进行处理
                explanHttpResponse(ret, connection, false);
                ContentProducer_PostParmes = null;
            } catch (Exception ex) {
                // Failures while writing arrive here, because WriteHttpPostStream wraps them in a
                // RuntimeException; the connection is disconnected and the message is recorded.
                setExceptionInfo(connection, ret, ex);
            }
            return ret;
        }
        else
        {
            return RunGetHttp(posturl);
        }
    }

    /**
     * 设置自定义超时
     *
     * @param connecttimerout       连接超时值
     * @param connectionresponsetime 相应超时值
     */
    public void SetTimerOut(int connecttimerout, int connectionresponsetime)
    {
        // Setting IsSetTimerOut makes RunGetHttp and RunPostHttp keep these values instead of
        // loading them from SdkBuildConfig.
        ConnectionTimerOut = connecttimerout;
        ConnectionResponseTimerOut = connectionresponsetime;
        IsSetTimerOut = true;
    }

    /**
     * 对返回值进行处理
     *
     * @param reCallInfo 处理结果封装对象
     * @param obj_Ret    需要处理的动作结果对象(HttpURLConnection或错误信息字符串)
     * @param IsGetAction 是否Get 动作
     * @return 处理状态 返回-1 处理错误,返回其它数为连接HttpStatusCode
     */
    public int explanHttpResponse(RequestCallBackInfo reCallInfo, Object obj_Ret, boolean IsGetAction)
    {
        // Stays -1 unless a status code is actually read from the server.
        int ret_requeststatue = -1;

        // A null object, or a false result from NetState.isNetWorkConnect(false), skips everything
        // else: only ServerStatusCode 710 is set, and RequestStatus keeps its previous value.
        if (obj_Ret != null && NetState.isNetWorkConnect(false))
        {
            Class<?> retType = obj_Ret.getClass();
            // A String is an error message passed in by setExceptionInfo. Any other type is cast
            // to HttpURLConnection, and a failing cast lands in the generic catch as status 500.
            if (retType != String.class)
            {
                HttpURLConnection connectionObject = null;
                try
                {
                    connectionObject = (HttpURLConnection) obj_Ret;
                    // 获得状态码
                    int resultcode = connectionObject.getResponseCode();
                    reCallInfo.ServerStatusCode = resultcode;
                    ret_requeststatue = resultcode;
                    if (IsGetResultData)
                    {
                        // Cleared first so that only a fully read 200 body sets it back to true.
                        reCallInfo.RequestStatus = false;
                        InputStream errorInputStream = connectionObject.getErrorStream();
                        // Only an exact 200 reads the body. Any other code, such as 204 or the 304
                        // answer to If-Modified-Since, ends as ErrorInfo "Http Error Code is :304"
                        // with RequestStatus false.
                        if (errorInputStream == null && resultcode == 200)
                        {
                            // Returns a gzip, deflate or plain stream according to
                            // Content-Encoding, or null if opening it failed.
                            InputStream objinpstreamResult = getHttpAccpetEcoding(connectionObject);
                            if (objinpstreamResult != null)
                            {
                                reCallInfo.ServerStatusCode = 200;
                                reCallInfo.ServerCallBackInfo = FileTools.readFileToString(objinpstreamResult);
                                // Line breaks and br tags are stripped only when
                                // m_resultReplayEntry is true.
                                if (reCallInfo.ServerCallBackInfo != null  && m_resultReplayEntry)
                                {
                                    reCallInfo.ServerCallBackInfo = formatNetResultData(reCallInfo.ServerCallBackInfo);
                                }

                                // 获取 最后更新时间,与本地 Last-Modifed 字段判断
                                reCallInfo.m_LastModfied = getHttpLastModfied(connectionObject);
                                // With auto-check on, the response's Last-Modified value (null if
                                // absent) is stored under connection.getURL(), so the next
                                // getConnectionHelper for that URL sends it as If-Modified-Since.
                                if (m_autoCheckLastModifide == 1)
                                {
                                    reCallInfo.m_LastModfiedKey = connectionObject.getURL();
                                    // 更新最后更新时间,与本地 Last-Modifed 字段
                                    reCallInfo.updateLastModfied(false);
                                }

                                try {
                                    // Close errors are ignored because the body has already been
                                    // read.
                                    objinpstreamResult.close();
                                } catch (IOException e) {
                                }

                                reCallInfo.RequestStatus = true;
                            }
                            else
                            {
                                reCallInfo.RequestStatus = false;
                                reCallInfo.ErrorInfo = "Request Entity is empty!";
                            }
                        }
                        else
                        {
                            // With no error stream only the code is reported; otherwise the
                            // server's error body becomes ErrorInfo.
                            if (errorInputStream == null)
                            {
                                reCallInfo.ErrorInfo = "Http Error Code is :" + reCallInfo.ServerStatusCode;
                            }
                            else
                            {
                                reCallInfo.ErrorInfo = FileTools.readFileToString(errorInputStream);
                                try
                                {
                                    errorInputStream.close();
                                }
                                catch (IOException e)
                                {

                                }
                            }
                        }
                    }
                    else
                    {
                        // With IsGetResultData false the body is never read, and success means a
                        // status of exactly 200.
                        if (resultcode == 200)
                        {
                            reCallInfo.ServerStatusCode = 200;
                            reCallInfo.RequestStatus = true;
                        }
                        else
                        {
                            reCallInfo.RequestStatus = false;
                        }
                    }
                }
                catch (UnknownHostException ex)
                {
                    // Unknown hosts are reported the same way as other failures: status 500 and
                    // the exception message.
                    SetExceptionToHttpCallBackInfo(ex, reCallInfo);
                    ret_requeststatue = -1;
                }
                catch (Exception ex)
                {
                    SetExceptionToHttpCallBackInfo(ex, reCallInfo);
                    ret_requeststatue = -1;
                }
                finally
                {
                    // Runs on success and failure alike, so the connection is always released
                    // after its response is handled.
                    if (connectionObject != null)
                    {
                        try
                        {
                            connectionObject.disconnect();
                        }
                        catch (Exception e)
                        {
                            LogInfoSwitch.printException(e);
                        }
                    }
                }
            }
            else
            {
                // ServerStatusCode is left unchanged here, which for a new result is 500.
                reCallInfo.RequestStatus = false;
                reCallInfo.ErrorInfo = obj_Ret.toString();
                ret_requeststatue = -1;
            }
        }
        else
        {
            // 710 marks "no connection object, or no network" as opposed to a server or transport
            // error.
            reCallInfo.ServerStatusCode = 710;
        }

        return ret_requeststatue;
    }

    /**
     * 通过返回异常设置RequestCallBackInfo
     *
     * @param objexec     发生的服务器异常对象
     * @param RequestInfo 需要设置的RequestCallBackInfo对象
     */
    private void SetExceptionToHttpCallBackInfo(Exception objexec, RequestCallBackInfo RequestInfo)
    {
        // Starts from 500 and a null-safe message; only a timeout changes the code.
        RequestInfo.ServerStatusCode = 500;
        RequestInfo.RequestStatus = false;
        RequestInfo.ErrorInfo = objexec.getMessage();

        // The comparison is on the exact class, so only SocketTimeoutException itself maps to 504,
        // and subclasses stay at 500.
        if (objexec.getClass().equals(SocketTimeoutException.class))
        {
            RequestInfo.ServerStatusCode = 504;
            if (RequestInfo.ErrorInfo == null)
            {
                RequestInfo.ErrorInfo = "timer out";
            }
        }
        else if (RequestInfo.ErrorInfo == null)
        {
            RequestInfo.ErrorInfo = "unknow error";
        }

        LogInfoSwitch.printException(objexec);
    }

    /**
     * 按SdkBuildConfig的网络超时设置连接和响应超时
     *
     * @param is_post 传给SdkBuildConfig.getNetWorkTimerout的标识
     */
    public void setTimerOut(boolean is_post)
    {
        // The same SdkBuildConfig value is used for both the connect and the read timeout.
        SetTimerOut(SdkBuildConfig.getNetWorkTimerout(is_post), SdkBuildConfig.getNetWorkTimerout(is_post));
    }

    /**
     * 设置异常到服务端的返回对象
     *
     * @param connection  发生异常的HttpURLConnection对象
     * @param reCallInfo  需要处理的提交结果所包装Result 包
     * @param objexception 异常对象
     */
    public void setExceptionInfo(HttpURLConnection connection, RequestCallBackInfo reCallInfo, Exception objexception)
    {
        // Disconnects first so the failed request does not keep its socket while the error is
        // recorded.
        if (connection != null)
        {
            try
            {
                connection.disconnect();
            }
            catch (Exception e)
            {
                LogInfoSwitch.printException(e);
            }
        }

        // The message is passed as a String to take the error branch of explanHttpResponse; a null
        // message instead hits the null check there and records 710.
        explanHttpResponse(reCallInfo, objexception.getMessage(), true);
        LogInfoSwitch.printException(objexception);
    }

    /**
     * 构建连接HttpURLConnection
     *
     * @param url
     * @param bodyType
     * @param p_isSetTimerOut 是否POST请求
     * @return HttpURLConnection
     */
    public HttpURLConnection getConnectionHelper(String url, int bodyType, boolean p_isSetTimerOut)
    {
        HttpURLConnection ret = null;
        try
        {
            // Only POST requests carry a boundary; GET passes null, which the builder ignores.
            String boundary = p_isSetTimerOut ? BOUNDARY : null;
            // With m_uploadOpenGzip on, the connect timeout doubles and the read timeout grows
            // eightfold: 15000 becomes 30000 and 120000.
            ret = getConnectionHelperByExport(url, bodyType, p_isSetTimerOut, boundary, m_uploadOpenGzip ? ConnectionTimerOut * 2 : ConnectionTimerOut, m_uploadOpenGzip ? ConnectionResponseTimerOut * 8 : ConnectionResponseTimerOut);
            if (ret != null)
            {
                if (m_downOpenGzip)
                {
                    setHttpDownOpenGzip(ret, true);
                }

                // TextUtils.isEmpty treats both null and "" as absent, so no Authorization header
                // is sent for them.
                if (!TextUtils.isEmpty(m_authorization))
                {
                    setAuthorization(ret, m_authorization);
                }

                // 设置Last_Modifed
                if (m_autoCheckLastModifide == 1)
                {
                    // Overwrites the field with the stored value for this URL. When auto-check is
                    // 0, a value assigned to m_Last_Modified earlier is sent on every request of
                    // this instance.
                    m_Last_Modified = NetWorkData.getLastModifide(ret.getURL());
                }

                // Empty strings are skipped, matching the check inside SetHttpLastModfied.
                if (m_Last_Modified != null && !"".equals(m_Last_Modified))
                {
                    SetHttpLastModfied(ret, m_Last_Modified);
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure while adding headers discards the connection and returns null.
            if (ret != null)
            {
                try
                {
                    ret.disconnect();
                }
                catch (Exception disexp)
                {
                    LogInfoSwitch.printException(disexp);
                }
            }

            ret = null;
        }
        return ret;
    }

    /**
     * 进行Http Post的流输出,完成后关闭输出流
     *
     * @param objoutputstream 输出流
     * @return 返回总共数据长度
     */
    private int WriteHttpPostStream(OutputStream objoutputstream)
    {
        // Counts every byte written, including part headers, file data and the closing boundary.
        int ret = 0;
        StringBuilder sb = null;
        boolean isPost = false;
        try
        {
            // Returns 0 with nothing written, but the finally block still closes the stream.
            if (ContentProducer_PostParmes == null)
            {
                return 0;
            }

            // Multipart layout applies only to body type 1; types 0 and 2 take the form/raw branch
            // below.
            isPost = (ContentProducer_PostParmes != null && ContentProducer_PostParmes.m_bodyType == 1);
            PostParameter objparaters = null;
            sb = new StringBuilder();
            Iterator<PostParameter> itmap = ContentProducer_PostParmes.getParmesList().iterator();
            while (itmap.hasNext())
            {
                objparaters = itmap.next();
                // Null entries in the list are skipped silently.
                if (objparaters != null)
                {
                    File fuploadtemp = null;
                    if (isPost)
                    {
                        // 单个multipart部分的头和内容
                        StringBuilder part = new StringBuilder();
                        String tmpValue = "";
                        // File parts take their path from Value. When FileTools.getFile returns
                        // null the whole part, header included, is left out.
                        if (objparaters.m_valueType == 1)
                        {
                            fuploadtemp = FileTools.getFile(objparaters.Value.toString());
                            if (fuploadtemp == null)
                            {
                                continue;
                            }
                            // Builds the tail of the file header. For key "f" and file "x.png" the
                            // final header is "--B\r\nContent-Disposition: form-data; name=\"f\";
                            // filename=\"x.png\"\r\nContent-Type:
                            // application/octet-stream\r\n\r\n".
                            part.append("; filename=\"").append(fuploadtemp.getName()).append("\"");
                            part.append(EndSplite);
                            part.append("Content-Type: application/octet-stream");
                            tmpValue += EndSplite + EndSplite;
                        }
                        else
                        {
                            // Text parts end their header with a blank line and then carry the
                            // value plus CRLF, e.g. "--B\r\nContent-Disposition: form-data;
                            // name=\"a\"\r\n\r\n1\r\n".
                            part.append(EndSplite + EndSplite);
                            tmpValue += objparaters.Value.toString() + EndSplite;
                        }
                        part.append(tmpValue);
                        // The disposition line is inserted at the front because it needs the key
                        // and must come before the filename part already built.
                        part.insert(0, "--" + BOUNDARY + EndSplite + "Content-Disposition: form-data; name=\"" + objparaters.Key + "\"");

                        // File parts are streamed at once, while text parts are buffered in sb and
                        // written after the loop, so in the body every file part precedes every
                        // text part whatever the list order.
                        if (objparaters.m_valueType == 1)
                        {
                            byte[] bstr = part.toString().getBytes("UTF-8");
                            ret += bstr.length;
                            objoutputstream.write(bstr);

                            byte[] buf = new byte[2048];
                            int ln;
                            RandomAccessFile raf_uploadfile = new RandomAccessFile(fuploadtemp, "r");
                            int tmplenght = 0;
                            try
                            {
                                // 超过最大上传长度时只上传文件末尾部分
                                if (objparaters.m_uploadMaxLenght > 0 && raf_uploadfile.length() > objparaters.m_uploadMaxLenght)
                                {
                                    // Seeks so that exactly the last m_uploadMaxLenght bytes are
                                    // sent: a 10000-byte file with a limit of 4096 starts at
                                    // offset 5904.
                                    raf_uploadfile.seek(raf_uploadfile.length() - objparaters.m_uploadMaxLenght);
                                }

                                // Reads until read returns -1 at end of file; a 2048-byte buffer
                                // never makes it return 0.
                                while ((ln = raf_uploadfile.read(buf, 0, 2048)) > 0)
                                {
                                    tmplenght += ln;
                                    objoutputstream.write(buf, 0, ln);
                                }
                            }
                            finally
                            {
                                // The file is closed even when writing to the network fails.
                                raf_uploadfile.close();
                            }

                            ret += tmplenght;
                            // The separator bytes use the platform charset; CRLF is 2 bytes in any
                            // ASCII-compatible charset.
                            tmplenght = EndSplite.getBytes().length;
                            ret += tmplenght;
                            objoutputstream.write(EndSplite.getBytes());
                        }
                        else
                        {
                            sb.append(part.toString());
                        }
                    }
                    else
                    {
                        // Form mode writes key=value& with only the value URL-encoded and a
                        // trailing '&' left in. Example: a="x y" gives "a=x+y&", and a null value
                        // gives "a=&".
                        switch (objparaters.m_valueType)
                        {
                            case 0:
                                // 普通文本数据
                                sb.append(objparaters.Key);
                                sb.append("=");
                                String tmpValue = "";
                                if (objparaters.Value != null)
                                {
                                    tmpValue = URLEncoder.encode(objparaters.Value.toString(), "UTF-8");
                                }
                                sb.append(tmpValue);
                                sb.append("&");
                                break;

                            // Raw entries write Value as is, and the check below stops the loop
                            // after the first one, so later entries are not sent. Value types
                            // other than 0 and 2 write nothing in this mode.
                            case 2:
                                // 原样输出的文本
                                sb.append(objparaters.Value);
                                break;
                        }
                        if (objparaters.m_valueType == 2)
                        {
                            break;
                        }
                    }
                }
            }
            // The closing boundary line is appended after all parts.
            if (isPost)
            {
                // Written after the buffered text parts, so it terminates the whole multipart
                // body.
                sb.append("--").append(BOUNDARY).append("--").append(EndSplite);
            }

            // The buffer is empty when only file parts were sent or every entry was skipped.
            if (sb.length() > 0)
            {
                byte[] bstr = sb.toString().getBytes("UTF-8");
                ret += bstr.length;
                objoutputstream.write(bstr);
                sb.setLength(0);
            }
        }
        catch (Exception exp)
        {
            LogInfoSwitch.printException(exp);
            // Rethrown unchecked so that RunPostHttp's catch records the failure; the finally
            // block closes the stream first.
            throw new RuntimeException(exp);
        }
        finally
        {
            // The stream is closed even on early return or failure.
            if (objoutputstream != null)
            {
                try
                {
                    objoutputstream.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return ret;
    }

    /**
     * Returns the same connection so the call can be chained; a null or empty value leaves the
     * request unchanged.
     */
    public static HttpURLConnection SetHttpLastModfied(HttpURLConnection connection, String lastmodifided)
    {
        if (lastmodifided != null && !"".equals(lastmodifided))
        {
            connection.setRequestProperty("If-Modified-Since", lastmodifided);
        }
        return connection;
    }

    /**
     * 获得Http动作Last-Modified头
     */
    public static String getHttpLastModfied(HttpURLConnection connection)
    {
        try
        {
            // Returns null when the response has no Last-Modified header or the header lookup
            // fails.
            return connection.getHeaderField("Last-Modified");
        }
        catch (Exception exp)
        {
            LogInfoSwitch.printException(exp);
        }
        return null;
    }

    /**
     * HttpResult执行结果包装
     */
    public static class RequestCallBackInfo
    {
        /**
         * HTTP 执行是否成功
         */
        public Boolean RequestStatus = false;

        /**
         * Raw Last-Modified header from the last 200 response read into this object.
         */
        public String m_LastModfied = null;
        /**
         * URL under which updateLastModfied stores the value; it is only set when auto-check is
         * on.
         */
        public URL m_LastModfiedKey = null;

        /**
         * 服务器状态码
         */
        public int ServerStatusCode = 500;

        /**
         * 错误信息
         */
        public String ErrorInfo = "";

        /**
         * 服务器返回内容
         */
        public String ServerCallBackInfo = "";

        public String ServerPathFilePath = "";

        /**
         * 服务器返回内容的Json包装对象
         */
        public JSONObject ServerCallBaseJson = null;

        /**
         * 检查服务器返回的respCode是否为200
         */
        public boolean checkServerCmdStatus()
        {
            // Returns false both for a non-200 respCode and for a missing body, which gives -1.
            int cmdcode = getServerCmdCode();
            if (cmdcode == 200)
            {
                return true;
            }
            return false;
        }

        /**
         * 获得服务器返回Json中的respCode,无Json时返回-1
         */
        public int getServerCmdCode()
        {
            int ret = -1;
            JSONObject tmpobj = getServerJsonInfo();
            if (tmpobj != null)
            {
                // A JSON body without respCode counts as 500.
                ret = OperateJson.getInt(tmpobj, "respCode", 500);
            }
            return ret;
        }

        /**
         * 获得服务器返回描述内容
         */
        public String getServerContent()
        {
            String ret = "";
            JSONObject tmpobj = getServerJsonInfo();
            if (tmpobj != null)
            {
                // Returns "" when there is no JSON or no reason field.
                ret = OperateJson.getString(tmpobj, "reason", "");
            }
            return ret;
        }

        /**
         * 将服务器返回内容解析为JSONObject
         */
        public JSONObject getServerJsonInfo()
        {
            // Parses lazily and caches the result. Parsing only happens after a successful request
            // with non-empty text, and if ReadJsonString yields null, the next call tries again.
            if (ServerCallBaseJson == null && RequestStatus)
            {
                if (ServerCallBackInfo != null && !"".equals(ServerCallBackInfo))
                {
                    ServerCallBaseJson = OperateJson.ReadJsonString(ServerCallBackInfo);
                }
            }
            return ServerCallBaseJson;
        }

        public void updateLastModfied(boolean is_emptylastmodified)
        {
            URL key = m_LastModfiedKey;

            // True stores an empty string for the key; false stores the received header value,
            // which may be null.
            if (is_emptylastmodified)
            {
                NetWorkData.setLastModifide(key, "");
            }
            else
            {
                NetWorkData.setLastModifide(key, m_LastModfied);
            }
        }
    }

    /**
     * 按Content-Encoding获得下行输入流
     *
     * @param connection
     * @return 输入流,失败时返回null
     */
    public static InputStream getHttpAccpetEcoding(HttpURLConnection connection)
    {
        try
        {
            // The comparison is exact and case-sensitive, so an encoding such as "GZIP" falls
            // through to the plain stream.
            String type = connection.getContentEncoding();
            if (type != null && "gzip".equals(type))
            {
                // The GZIPInputStream constructor reads the gzip header at once, so a malformed
                // body throws here and null is returned.
                return new GZIPInputStream(connection.getInputStream());
            }
            else if (type != null && "deflate".equals(type))
            {
                return new InflaterInputStream(connection.getInputStream());
            }
            else
            {
                return connection.getInputStream();
            }
        }
        catch (Exception expio)
        {

        }
        // Reached on any failure, including getInputStream throwing for error status codes;
        // callers treat null as an empty entity.
        return null;
    }

    public static void setHttpDownOpenGzip(HttpURLConnection connection, boolean openGZip)
    {
        // With false, an empty Accept-Encoding header is still sent rather than none.
        connection.setRequestProperty("Accept-Encoding", openGZip ? "gzip, deflate" : "");
    }

    public static HttpURLConnection setHttpUploadOpenGzip(HttpURLConnection connection, boolean openGZip)
    {
        return connection;
    }

    public static void setAuthorization(HttpURLConnection connection, String authorization)
    {
        // The value is sent as given; no scheme such as Basic or Bearer is added.
        connection.setRequestProperty("Authorization", authorization);
    }

    public static void setHttpDefaultTimerOut(HttpURLConnection connection, boolean isPost)
    {
        // 连接和读取使用同一超时值
        connection.setConnectTimeout(SdkBuildConfig.getNetWorkTimerout(isPost));
        connection.setReadTimeout(SdkBuildConfig.getNetWorkTimerout(isPost));
    }

    /**
     * GetUserAgent 格式： <br>
     * Mozilla/5.0 (Android; OS/SDK版本; Version/1.0.8; Branchs 机型)
     **/
    public static String getUserAgent()
    {
        // Example: with SDK_INT 30 and model "ABC" this gives "Mozilla/5.0 (Android; OS/30;
        // Version/1.0.8; Branchs ABC) ", trailing space included.
        String user_agn = "Mozilla/5.0 (Android; OS/" + Build.VERSION.SDK_INT + "; Version/1.0.8; Branchs " + Build.MODEL + ") ";
        return user_agn;
    }

    /**
     * 使用系统默认证书校验 每次调用创建新的SSLContext并设为默认
     */
    public static void trustAllHosts()
    {
        try {
            // Initialising with a null KeyStore loads the platform's default trust store.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] tm = tmf.getTrustManagers();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, tm, new SecureRandom());
            // Replaces the process-wide default socket factory on every call; only
            // HttpsURLConnection objects created afterwards use it.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            LogInfoSwitch.printException(e);
        }
    }

    public static class PostParameter {

        public String Key;

        public Object Value;

        public PostParameter() {

        }

        public void setPostData(String key, Object vaule) {
            // The two-argument form always uses value type 0, plain text.
            setPostData(key, vaule, 0);
        }

        /**
         * 以简单文本类型(0)创建参数
         *
         * @param key
         * @param vaule
         */
        public PostParameter(String key, Object vaule) {
            setPostData(key, vaule);
        }

        /**
         *
         * @param key
         * @param vaule
         * @param paternnum 参数类型
         */
        public void setPostData(String key, Object vaule, int paternnum) {
            Key = key;
            Value = vaule;
            m_valueType = paternnum;// 0简单文本，1文件路径，2原样输出的文本
        }

        public PostParameter(String key, Object vaule, int paternnum) {
            setPostData(key, vaule, paternnum);
        }

        public PostParameter(String key, Object vaule, int paternnum, long maxlenght) {
            setPostData(key, vaule, paternnum);
            // The limit only affects file parts (type 1), and 0 means no limit.
            m_uploadMaxLenght = maxlenght;
        }

        public int m_valueType = 0;

        /**
         * 最大上传长度
         */
        public long m_uploadMaxLenght = 0;
    }

    /**
     * m_bodyType starts at 0 and takes the type of the first file (1) or raw (2) parameter added.
     * After that it stays fixed until Clear, e.g. text then file then raw gives 1.
     */
    public static class PostParameterArray {

        public ArrayList<PostParameter> list_P = new ArrayList<PostParameter>();

        public int m_bodyType = 0;

        public void add_PostDate(PostParameter postdate) {
            // The parameter is added to the list before the body type is updated.
            list_P.add(postdate);
            if (m_bodyType == 0) {
                switch (postdate.m_valueType) {
                    case 1:
                        m_bodyType = 1;
                        break;

                    case 2:
                        m_bodyType = 2;
                        break;
                }
            }
        }

        public PostParameterArray(PostParameter postdate) {
            add_PostDate(postdate);
        }

        public void add_PostDate(String key, Object value) {
            add_PostDate(key, value, 0);
        }

        public PostParameterArray() {
        }

        public PostParameterArray(PostParameter[] postarray) {
            for (PostParameter tmppara : postarray) {
                add_PostDate(tmppara);
            }
        }

        /**
         * Applies the same body-type rule as the other overload, but builds a new parameter and
         * adds it after the type check.
         */
        public void add_PostDate(String key, Object value, int valuetype) {
            PostParameter tmppostpara = new PostParameter();
            tmppostpara.setPostData(key, value, valuetype);
            if (m_bodyType == 0) {
                switch (valuetype) {
                    case 1:
                        m_bodyType = 1;
                        break;

                    case 2:
                        m_bodyType = 2;
                        break;
                }
            }
            list_P.add(tmppostpara);
        }

        public void Clear() {
            list_P.clear();
            // Resetting the type lets the next additions choose the body type again.
            m_bodyType = 0;
        }

        public void add_PostJson(String p_JsonKey) {
            // Stores the JSON text as a raw parameter under key "json". In raw mode only Value is
            // written, so the key does not appear in the body.
            add_PostDate("json", p_JsonKey, 2);
        }

        public int getListSize() {
            // list_P is public and could be replaced by null, which then counts as 0 entries.
            return list_P == null ? 0 : list_P.size();
        }

        public ArrayList<PostParameter> getParmesList() {
            // Returns the live list, so changes made through it also change the body that is
            // written.
            return list_P;
        }

        public PostParameter getPostData(int index) {
            // Indexes outside 0 to size-1 return null instead of throwing.
            if (index > -1 && list_P.size() > 0 && index < list_P.size()) {
                return list_P.get(index);
            }
            return null;
        }

        public PostParameter[] toArray() {
            // Copies references only, so the PostParameter objects are shared with the list.
            PostParameter[] reu = new PostParameter[list_P.size()];
            for (int i = 0; i < list_P.size(); i++) {
                reu[i] = list_P.get(i);
            }
            return reu;
        }
    }
}
