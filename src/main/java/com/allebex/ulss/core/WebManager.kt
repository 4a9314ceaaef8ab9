/*
 * Fetches server distribution data and stores it in DataCache. getWebServerData reads the cached
 * devid and appid, getDistribution encrypts them into a JSON body, and RunPostHttp posts it from a
 * coroutine on the IO dispatcher. parseHttpResponse fills a RequestCallBackInfo from the
 * connection, then getWebServerDataBack decrypts the reply, writes host, port, token and key
 * entries keyed by the app id's hash code, and reports a respCode map to the first registered
 * listener. The fields BOUNDARY, the timeouts, authorization, autoCheckLastModified and
 * lastModified are instance state read while building each connection, so they must be set before
 * RunPostHttp runs.
 */
package com.allebex.ulss.core

import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.allebex.ulss.ULSDKBuild
import com.allebex.ulss.api.listener.InterServiceListener
import com.allebex.ulss.api.sub.StateCode
import com.allebex.ulss.lib.DataCache
import com.allebex.ulss.lib.OperateJson
import com.allebex.ulss.natives.OrderTrans
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import java.nio.charset.Charset
import java.util.Date
import java.util.zip.GZIPInputStream
import java.util.zip.InflaterInputStream
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

// 网络数据解密/加密密钥
internal val deKey: String = "DECRYPT_KEY_0000"
/**
 * enKey encrypts the devId and appId sent by getDistribution; deKey decrypts the ip and sign
 * fields of the reply.
 */
internal val enKey: String = "ENCRYPT_KEY_0000"

/**
 * 接口调用远程管理类
 */
class WebManager {
    /**
     * Guarded by synchronizing on the list itself; getWebServerDataBack works on a copy.
     */
    private val webListenerList = ArrayList<InterServiceListener>(2)

    companion object {
        // Reads the "key" value that getWebServerDataBack stored under "stest" plus the app id's
        // hash code, e.g. appId "a" has hash 97 and uses key "stest97". Empty until a distribution
        // has succeeded.
        fun getServerToken(appId: String): String {
            return DataCache.getStringData("stest" + appId.hashCode(), "")
        }

        // Same scheme for the "keyId" value under the "stestv" prefix.
        fun getServerTokenId(appId: String): String {
            return DataCache.getStringData("stestv" + appId.hashCode(), "")
        }
    }

    /**
     * Setting false also empties the stored stime, so the next getDistribution sends no
     * If-Modified-Since header. The returned value is that of the sstate write.
     */
    private fun setState(appId: String, state: Boolean): Boolean {
        return if (!state) {
            DataCache.setStringData("stime" + appId.hashCode(), "")
            DataCache.setBooleanData("sstate" + appId.hashCode(), state)
        } else {
            DataCache.setBooleanData("sstate" + appId.hashCode(), state)
        }
    }

    /**
     * Last-Modified value saved after the last complete distribution; empty when none.
     */
    private fun getTime(appId: String): String {
        return DataCache.getStringData("stime" + appId.hashCode(), "")
    }

    /**
     * 获取服务接口调用令牌
     */
    fun getRestApiToken(appId: String): String {
        // Returns the decrypted sign stored under "stoken" plus the app id hash, or empty.
        return DataCache.getStringData("stoken" + appId.hashCode(), "")
    }

    /**
     * Does nothing unless both devid and appid are cached. The saved stime is passed along so the
     * request can carry If-Modified-Since.
     */
    fun getWebServerData() {
        val devId: String = DataCache.getStringData("devid", "")
        val appId: String = DataCache.getStringData("appid", "")
        if (devId.isNotEmpty() && appId.isNotEmpty()) {
            this.getDistribution(this.getTime(appId), devId, appId)
        }
    }

    /**
     * Runs on the IO coroutine after the response is parsed. The first listener, if any, gets
     * onStartHttpRequest even when the response is then ignored.
     */
    private fun getWebServerDataBack(resp: RequestCallBackInfo) {
        val serviceListener: ArrayList<InterServiceListener> = this.getWebListener()
        if (serviceListener.isNotEmpty())
            serviceListener[0].onStartHttpRequest()
        val appId: String = DataCache.getStringData("appid", "")
        // Continues only when a 200 body was read and its respCode equals StateCode.OK. Otherwise,
        // including an HTTP 304 (which leaves no body) or an unparsable body, nothing is cached
        // and onGetDistribution is not called.
        if (resp.requestStatus && resp.getServerCmdCode() != StateCode.NOT_MODIFIED && resp.getServerCmdCode() == StateCode.OK) {
            // ip and sign are decrypted with deKey; keyId and key are stored as received.
            var ip: String = OrderTrans.instance.Decrypt(
                OperateJson.getString(resp.getServerJsonInfo(), "ip"),
                deKey
            )
            var port = 0
            if (ip.isNotEmpty()) {
                val ipport: Array<String> = ip.split("#").toTypedArray()
                if (ipport.size == 2) {
                    ip = ipport[0]
                    port = ipport[1].toInt()
                }
            }
            val tv: String = OperateJson.getString(resp.getServerJsonInfo(), "keyId")
            val test: String = OperateJson.getString(resp.getServerJsonInfo(), "key")
            val token: String = OrderTrans.instance.Decrypt(
                OperateJson.getString(resp.getServerJsonInfo(), "sign"),
                deKey
            )
            // respCode 200 means all five values were present; 300 means one was empty or the port
            // was not positive. The map goes to the listener even if a cache write fails.
            val result: MutableMap<String, String> = mutableMapOf()
            result["respCode"] = "200"
            if (token.isNotEmpty() && tv.isNotEmpty() && test.isNotEmpty() && ip.isNotEmpty() && port > 0) {
                val id: Int = appId.hashCode()
                // The writes run in order, and && stops at the first failed commit. stime is saved
                // only when all five succeed, so a partial write does not record the new
                // Last-Modified value.
                if (DataCache.setStringData("shost$id", ip) && DataCache.setIntegerData(
                        "sport$id",
                        port
                    ) && DataCache.setStringData("stoken$id", token) && DataCache.setStringData(
                        "stestv$id",
                        tv
                    ) && DataCache.setStringData("stest$id", test)
                ) {
                    DataCache.setStringData("stime$id", resp.lastModified)
                }
            } else {
                result["respCode"] = "300"
            }
            if (serviceListener.isNotEmpty())
                serviceListener[0].onGetDistribution(result)
        }
    }

    /**
     * Duplicates are not filtered, and only the first listener in the list is ever notified.
     */
    fun addWebListener(listener: InterServiceListener) {
        synchronized(webListenerList) { webListenerList.add(listener) }
    }

    /**
     * This returns a copy of the list.
     */
    private fun getWebListener(): ArrayList<InterServiceListener> {
        // Copying under the lock lets callbacks run without holding it.
        return synchronized(webListenerList) { ArrayList(webListenerList) }
    }

    /**
     * A request still in flight that copies the list after this finds it empty and notifies
     * nobody.
     */
    fun release() {
        synchronized(webListenerList) { webListenerList.clear() }
    }

    /**
     * RunPostHttp sets this to "------" plus the current time in milliseconds before the
     * connection is built. It is only used in the multipart Content-Type.
     */
    private var BOUNDARY = ""

    /**
     * 15,000 ms each for connecting and for reading, applied in getConnectionHelperByExport.
     */
    private var connectionTimeout = 15 * 1000
    private var connectionResponseTimeout = 15 * 1000

    /**
     * 1 makes getConnectionHelper load the stored Last-Modified for the URL from NetworkData, and
     * makes parseHttpResponse save the new one. getDistribution sets 2, so both are skipped and
     * the lastModified field is used as the caller set it.
     */
    private var autoCheckLastModified = 0
    private var lastModified: String? = null
    /**
     * Sent as the Authorization header when not empty.
     */
    private var authorization: String? = null

    /**
     * Carries one request's outcome from parseHttpResponse to getWebServerDataBack. requestStatus
     * is true only after a 200 body was fully read. serverStatusCode starts at 500 and then holds
     * the HTTP code, or 500 for a thrown exception, or 504 for a socket timeout.
     */
    class RequestCallBackInfo() {

        var lastModifiedKey: URL? = null
        var requestStatus = false
        var serverStatusCode = 500
        var lastModified = ""
        var errorInfo = ""
        var serverCallBackInfo = ""
        private var serverCallBaseJson: JSONObject? = null

        /**
         * @param removeTimer 为true将上次获取的最后修改时间清空为初始状态
         */
        fun updateLastModified(removeTimer: Boolean) {
            // With removeTimer true the stored value becomes empty, so the next request for this
            // URL carries no If-Modified-Since header. A null lastModifiedKey makes both branches
            // return without storing.
            if (removeTimer) NetworkData.setLastModified(lastModifiedKey, "") else NetworkData.setLastModified(
                lastModifiedKey,
                lastModified
            )
        }

        /**
         * @return 成功返回本次信息的JsonObject，失败返回null
         */
        fun getServerJsonInfo(): JSONObject? {
            // Parsed once and kept. A parse failure leaves null and is retried on the next call.
            if (serverCallBaseJson == null && requestStatus && "" != this.serverCallBackInfo) serverCallBaseJson =
                OperateJson.readJsonString(this.serverCallBackInfo)
            return serverCallBaseJson
        }

        /**
         * Returns the body's respCode, or SERVER_ERROR when that key is missing or not numeric, or
         * -1 when there is no parsed body.
         */
        fun getServerCmdCode(): Int {
            val jobj: JSONObject? = this.getServerJsonInfo()
            return if (jobj != null) {
                OperateJson.getInt(jobj, "respCode", StateCode.SERVER_ERROR)
            } else {
                -1
            }
        }
    }

    private var contentProducerPostParams: PostParameterArray? = null

    /**
     * m_valueType uses the same codes as addPostData: 0 form field, 1 file, 2 JSON.
     */
    class PostParameter {
        var key: String? = null
        var value: Any? = null
        var m_valueType = 0

        fun setPostData(key: String?, value: Any?, valueType: Int) {
            this.key = key
            this.value = value
            this.m_valueType = valueType
        }
    }

    /**
     * bodyType records the first non-zero value type added and stays fixed until clear; it selects
     * the Content-Type. For example, adding a form field and then a JSON string gives bodyType 2.
     */
    class PostParameterArray {
        val paramsList = ArrayList<PostParameter>()
        /**
         * When written, this JSON value becomes the whole request body.
         */
        fun addPostJson(value: String) {
            this.addPostData("json", value, 2)
        }

        /**
         * 设置HTTP POST 请求的内容实体
         *
         * @param key
         * @param value
         * @param valueType 0表示普通键值对类型 1表示文件 2表示JSON串
         */
        @JvmOverloads
        fun addPostData(key: String?, value: Any?, valueType: Int = 0) {
            val post = PostParameter()
            post.setPostData(key, value, valueType)
            if (bodyType == 0) {
                when (valueType) {
                    1 -> bodyType = 1
                    2 -> bodyType = 2
                }
            }
            paramsList.add(post)
        }

        fun clear() {
            paramsList.clear()
            bodyType = 0
        }

        var bodyType = 0
    }

    private var isGetResultData = true //true 读取返回的数据
    private var resultReplayEntry = true //true 去除返回数据中的<br/>标签和换行

    //写入HTTP POST 请求实体并关闭流，返回写入的字节数，若实体为 null 则返回0
    private fun WriteHttpPostStream(outstream: OutputStream?): Int {
        var writeLength = 0
        try {
            if (contentProducerPostParams != null) {
                val stringBuffer: StringBuilder = StringBuilder()
                // Type 0 entries become key=value& with URL-encoded values, e.g. a=1 and b="x y"
                // give "a=1&b=x+y&", trailing & included. A type 2 entry appends its raw value and
                // stops the loop, so later entries are dropped. Type 1 entries write nothing here.
                for (entity in contentProducerPostParams!!.paramsList) {
                    when (entity.m_valueType) {
                        0 -> {
                            stringBuffer.append(entity.key).append("=")
                            if (entity.value == null)
                                stringBuffer.append("")
                            else
                                stringBuffer.append(
                                    URLEncoder.encode(
                                        entity.value.toString(),
                                        "UTF-8"
                                    )
                                )
                            stringBuffer.append("&")
                        }
                        2 -> stringBuffer.append(entity.value)
                        else -> {
                        }
                    }
                    //JSON实体即为整个请求内容
                    if (entity.m_valueType == 2) break
                }
                //写字符类型
                if (stringBuffer.isNotEmpty()) {
                    val bb: ByteArray =
                        stringBuffer.toString().toByteArray(ULSDKBuild.SystemDataEncode)
                    // The count returned is the encoded byte length, not the character count.
                    writeLength = bb.size
                    outstream!!.write(bb)
                    stringBuffer.setLength(0)
                }
            }
        } catch (err: Exception) {
            // Errors are only logged. The return stays 0 and the caller still goes on to read the
            // response.
            Log.e(ULSDKBuild.SDK_LOG_TAG, err.toString())
        } finally {
            // Closing in finally ends the request body on every path.
            try {
                outstream?.close()
            } catch (err: IOException) {
            }
        }
        return writeLength
    }

    /**
     * Returns the HTTP status code, or -1 when httpObject is an error String, is not a connection,
     * or an exception occurs; pcb gets the details either way. The connection is disconnected in
     * finally, so it cannot be used after this call.
     */
    private fun parseHttpResponse(pcb: RequestCallBackInfo, httpObject: Any, isGet: Boolean): Int {
        if (httpObject is String) {
            pcb.requestStatus = false
            pcb.errorInfo = httpObject.toString()
            return -1
        }
        val connection: HttpURLConnection = try {
            httpObject as HttpURLConnection
        } catch (err: Exception) {
            SetExceptionToHttpCallBackInfo(err, pcb)
            return -1
        }
        try {
            // responseCode sends the request if it was not already sent and blocks until the
            // status line arrives.
            val state_code = connection.responseCode
            pcb.serverStatusCode = state_code
            if (isGetResultData) {
                var inputStream: InputStream? = null
                pcb.requestStatus = false
                // errorStream is non-null only when the server answered with an error status and a
                // body, so it is checked before the normal stream.
                inputStream = connection.errorStream
                // The body is read only for 200. Other codes without an error body, such as 304,
                // reach the last branch, and errorInfo gets the status code.
                if (inputStream == null && state_code == HttpURLConnection.HTTP_OK) {
                    inputStream = getHttpAccpetEcoding(connection)
                    if (inputStream != null) {
                        pcb.serverStatusCode = HttpURLConnection.HTTP_OK
                        // A failed read throws and is handled by the outer catch.
                        pcb.serverCallBackInfo =
                            readFileToString(inputStream, ULSDKBuild.SystemDataEncode.toString()).toString()
                        if (resultReplayEntry) {
                            pcb.serverCallBackInfo = formatNetResultData(pcb.serverCallBackInfo)
                        }
                        // A response without a Last-Modified header yields an empty string.
                        pcb.lastModified = getHttpLastModified(connection) ?: ""
                        // Only a complete 200 read records the new Last-Modified value for this
                        // URL.
                        if (autoCheckLastModified == 1) {
                            pcb.lastModifiedKey = connection.url
                            pcb.updateLastModified(false)
                        }
                        try {
                            inputStream.close()
                        } catch (err: IOException) {
                        }
                        pcb.requestStatus = true
                    } else {
                        pcb.requestStatus = false
                        pcb.errorInfo = "Request Entity is empty!"
                    }
                } else if (inputStream != null) {
                    // For an error status the error body becomes errorInfo, and requestStatus
                    // stays false.
                    pcb.errorInfo =
                        readFileToString(inputStream, ULSDKBuild.SystemDataEncode.toString()).toString()
                    try {
                        inputStream.close()
                    } catch (err: IOException) {
                    }
                } else {
                    pcb.errorInfo = "Http Error Code is :" + pcb.serverStatusCode
                }
            } else {
                // When isGetResultData is false no body is read, and only 200 counts as success.
                if (state_code == HttpURLConnection.HTTP_OK) {
                    pcb.serverStatusCode = HttpURLConnection.HTTP_OK
                    pcb.requestStatus = true
                } else {
                    pcb.requestStatus = false
                }
            }
            return state_code
        } catch (err: Exception) {
            SetExceptionToHttpCallBackInfo(err, pcb)
            return -1
        } finally {
            try {
                connection.disconnect()
            } catch (errc: Exception) {
                Log.e(ULSDKBuild.SDK_LOG_TAG, errc.toString())
            }
        }
    }

    /**
     * Wraps the body stream according to Content-Encoding: gzip and deflate get a decompressing
     * stream, anything else the raw stream. Any exception, such as a bad gzip header, gives null,
     * which parseHttpResponse reports as an empty entity.
     */
    private fun getHttpAccpetEcoding(connection: HttpURLConnection): InputStream? {
        try {
            val encoding = connection.contentEncoding
            return if (encoding != null && "gzip" == encoding) {
                GZIPInputStream(connection.inputStream)
            } else if (encoding != null && "deflate" == encoding) {
                InflaterInputStream(connection.inputStream)
            } else {
                connection.inputStream
            }
        } catch (err: Exception) {
        }
        return null
    }

    /**
     * Reads to the end of the stream in 1024-byte chunks and decodes once at the end, so a
     * multibyte character split across chunks stays whole. A null stream gives null, and a null or
     * empty charset name falls back to SystemDataEncode. Read errors go to the caller, and only
     * the output buffer is closed here, not fin.
     */
    private fun readFileToString(fin: InputStream?, tformat: String?): String? {
        if (fin == null) {
            return null
        }
        val charsetName =
            if (tformat == null || tformat == "") ULSDKBuild.SystemDataEncode.toString() else tformat
        val out = ByteArrayOutputStream()
        try {
            var read: Int
            val buffer = ByteArray(1024) //定义一个合适的Buffer大小
            while (fin.read(buffer).also { read = it } != -1) {
                out.write(buffer, 0, read)
            }
            return String(out.toByteArray(), Charset.forName(charsetName))
        } finally {
            try {
                out.close()
            } catch (err: Exception) {
            }
        }
    }

    /**
     * Strips "<br/>", "<br />" and every CR and LF, e.g. "a<br/>\r\nb" becomes "ab".
     */
    private fun formatNetResultData(d: String): String {
        var d = d
        if (d.indexOf("<br/>") >= 0) d = d.replace("<br/>".toRegex(), "")
        if (d.indexOf("<br />") >= 0) d = d.replace("<br />".toRegex(), "")
        d = d.replace("\r\n", "")
        return d.replace("\n", "")
    }

    /**
     * 返回Http请求 Last-Modified头信息通常为获取内容的最后一次修改的时间
     *
     * @param object
     * @return 服务器未返回此头信息时为 null
     */
    private fun getHttpLastModified(`object`: HttpURLConnection): String? {
        return try {
            `object`.getHeaderField("Last-Modified")
        } catch (err: Exception) {
            Log.e(ULSDKBuild.SDK_LOG_TAG, err.toString())
            null
        }
    }

    /**
     * Any exception sets status 500 and requestStatus false. Only the exact class
     * SocketTimeoutException, not a subclass, changes the status to 504.
     */
    private fun SetExceptionToHttpCallBackInfo(err: Exception, pcb: RequestCallBackInfo) {
        pcb.serverStatusCode = HttpURLConnection.HTTP_INTERNAL_ERROR
        pcb.requestStatus = false
        pcb.errorInfo = err.message.toString()
        if (err.javaClass == SocketTimeoutException::class.java) pcb.serverStatusCode =
            HttpURLConnection.HTTP_GATEWAY_TIMEOUT
        Log.e(ULSDKBuild.SDK_LOG_TAG, err.toString())
    }

    /**
     * Nothing is written to a RequestCallBackInfo here, so listeners get no callback for these
     * failures.
     */
    private fun setExceptionInfo(connection: HttpURLConnection?, err: Exception) {
        if (connection != null) {
            try {
                connection.disconnect()
            } catch (errc: Exception) {
                Log.e(ULSDKBuild.SDK_LOG_TAG, errc.toString())
            }
        }
        Log.e(ULSDKBuild.SDK_LOG_TAG, err.toString())
    }

    /**
     * Returns at once, and the outcome arrives only through getWebServerDataBack. The connection
     * is built on the calling thread, but connecting starts when the coroutine asks for its output
     * stream.
     */
    private fun RunPostHttp(url: String, pda: PostParameterArray?) {
        var connection: HttpURLConnection? = null
        // Must be set before getConnectionHelper, which reads it for the multipart Content-Type.
        this.BOUNDARY = "------" + Date().time
        // A null pda is sent as form type 0 with an empty body.
        connection = getConnectionHelper(url, pda?.bodyType ?: 0, true)
        if (connection != null) {
            try {
                // The network work runs on the IO dispatcher. Exceptions raised inside the
                // coroutine are caught there.
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        val info = RequestCallBackInfo()
                        // contentProducerPostParams is a single shared field, so it is set and
                        // written under a lock.
                        synchronized(this@WebManager) {
                            contentProducerPostParams = pda
                            WriteHttpPostStream(connection.outputStream)
                            contentProducerPostParams = null
                        }
                        parseHttpResponse(info, connection, false)
                        getWebServerDataBack(info)
                        withContext(Dispatchers.Main) {
                        }
                    } catch (err: Exception) {
                        setExceptionInfo(connection, err)
                    }
                }
            } catch (err1: UnknownHostException) {
                setExceptionInfo(connection, err1)
            } catch (err: Exception) {
                setExceptionInfo(connection, err)
            }
        }
    }

    /**
     * 获取一个验证过的 HttpUrlConnection的请求句柄
     *
     * @param urlstr   请求地址
     * @param bodyType HTTP请求内容实体类型 (1表示文件 2表示JSON串 0表示普通键值对类型)
     * @param isPost   是否为POST 否为GET
     * @return 失败返回null
     */
    private fun getConnectionHelper(
        urlstr: String,
        bodyType: Int,
        isPost: Boolean
    ): HttpURLConnection? {
        var connection: HttpURLConnection? = null
        try {
            connection = getConnectionHelperByExport(
                urlstr,
                bodyType,
                isPost,
                if (isPost) BOUNDARY else null,
                connectionTimeout,
                connectionResponseTimeout
            )
            if (connection != null) {
                if (!TextUtils.isEmpty(authorization)) {
                    setAuthorization(connection, authorization)
                }
                // With flag 1 the stored value for this URL replaces the lastModified field.
                // Otherwise the field the caller set is used, as in getDistribution.
                if (autoCheckLastModified == 1) {
                    lastModified = NetworkData.getLastModified(connection.url)
                }
                SetHttpLastModified(connection, lastModified)
            }
            return connection
        } catch (err: Exception) {
            if (connection != null) {
                try {
                    connection.disconnect()
                } catch (err1: Exception) {
                    Log.e(ULSDKBuild.SDK_LOG_TAG, err1.toString())
                }
            }
        }
        return null
    }

    /**
     * 设置Http请求的 If-Modified-Since 头
     * Last-Modified 为服务器返回的数据的最后修改时间 如果数据没有变化则服务器会返回304 的http响应码
     *
     * @param connection
     * @param lastModified 最后修改时间
     */
    private fun SetHttpLastModified(
        connection: HttpURLConnection,
        lastModified: String?
    ): HttpURLConnection {
        if (lastModified != null && "" != lastModified) {
            connection.setRequestProperty("If-Modified-Since", lastModified)
        }
        return connection
    }

    private fun setAuthorization(connection: HttpURLConnection, authorization: String?) {
        connection.setRequestProperty("Authorization", authorization)
    }

    /**
     * 获取一个验证过的HttpUrlConnection的请求句柄
     *
     * @param urlstr             请求地址
     * @param bodyType           HTTP请求内容实体类型 (1表示文件 2表示JSON串 0表示普通键值对类型)
     * @param isPost             是否为POST 否为GET
     * @param boundary           内容实体间分割标识
     * @param connectTimeout     连接超时毫秒
     * @param readResponseTimeout http数据接收超时 毫秒
     * @return 失败返回null
     */
    private fun getConnectionHelperByExport(
        urlstr: String, bodyType: Int,
        isPost: Boolean, boundary: String?, connectTimeout: Int,
        readResponseTimeout: Int
    ): HttpURLConnection? {
        // This call passes true, so a User-Agent header is set whenever setting it does not throw.
        val connection = getConnectionHelperByExportBase(urlstr, bodyType, isPost, boundary, true)
        if (connection != null) {
            connection.connectTimeout = connectTimeout
            connection.readTimeout = readResponseTimeout
        }
        return connection
    }

    private fun getConnectionHelperByExportBase(
        urlstr: String,
        bodyType: Int,
        isPost: Boolean,
        boundary: String?,
        setAgent: Boolean
    ): HttpURLConnection? {
        var connection: HttpURLConnection? = null
        try {
            // Runs before each connection is opened.
            disableConnectionReuseIfNecessary()
            val url = URL(urlstr)
            // Both branches yield an HttpURLConnection. The https cast only checks the type, and
            // no TLS settings are changed here.
            if ("https" == url.protocol) {
                val httpsConnection =
                    url.openConnection() as HttpsURLConnection
                connection = httpsConnection
            } else {
                connection = url.openConnection() as HttpURLConnection
            }
            connection.doInput = true
            connection.instanceFollowRedirects = true
            if (setAgent) {
                try {
                    connection.setRequestProperty("User-Agent", this.userAgent)
                } catch (err: Exception) {
                }
            }
            // Asks the server to close the connection after the response; parseHttpResponse
            // disconnects it anyway.
            connection.setRequestProperty("Connection", "Close") //控制 HTTP 长链接 Keep_Alive
            connection.setRequestProperty("Charset", "UTF-8")
            if (isPost) {
                connection.doOutput = true
                connection.requestMethod = "POST"
                connection.useCaches = false
                // bodyType 1 gets multipart with the current BOUNDARY, 2 JSON, and 0 form
                // encoding. Any other value sets no Content-Type.
                when (bodyType) {
                    1 -> connection.setRequestProperty(
                        "Content-Type",
                        "multipart/form-data" + ";boundary=" + boundary
                    )
                    2 -> connection.setRequestProperty(
                        "Content-Type",
                        "application/json"
                    )
                    0 -> connection.setRequestProperty(
                        "Content-Type",
                        "application/x-www-form-urlencoded"
                    )
                }
            } else {
                connection.requestMethod = "GET"
                // GET requests may use caches; POST requests never do.
                connection.useCaches = true
            }
            return connection
        } catch (err: Exception) {
            if (connection != null) {
                try {
                    connection.disconnect()
                } catch (errc: Exception) {
                    Log.e(ULSDKBuild.SDK_LOG_TAG, errc.toString())
                }
            }
        }
        return null
    }

    private val userAgent: String
        /**
         * Rebuilt on each read from the API level, the SDK version name and the device model.
         */
        private get() = "Mozilla/5.0 (Android; OS/" + Build.VERSION.SDK_INT + "; Version/" + ULSDKBuild.SDK_VERSION_NAME + "; Branchs " + Build.MODEL + ") "

    private fun disableConnectionReuseIfNecessary() {
        // Disable HTTP keep-alive on API level 8 and below
        try {
            // Build.VERSION.SDK is the API level as a string. Keep-alive is turned off only on
            // level 8 or lower.
            if (Build.VERSION.SDK.toInt() <= Build.VERSION_CODES.FROYO) {
                System.setProperty("http.keepAlive", "false")
            }
        } catch (err: Exception) {
        }
    }

    /**
     * Setting autoCheckLastModified to 2 makes the request use the stime value passed in instead
     * of the per-URL NetworkData entry. devId and appId are each encrypted with enKey and posted
     * as a JSON object with those two keys.
     */
    private fun getDistribution(lastModified: String, devId: String, appId: String) {
        this.autoCheckLastModified = 2
        this.lastModified = lastModified
        val param: JSONObject = JSONObject()
        OperateJson.setString(param, "devId", OrderTrans.instance.Encrypt(devId, enKey))
        OperateJson.setString(param, "appId", OrderTrans.instance.Encrypt(appId, enKey))
        val array: PostParameterArray = PostParameterArray()
        array.addPostJson(param.toString())
        this.RunPostHttp(this.getHttpHost(true) + "/distribute/index.php", array)
    }

    private fun getHttpHost(ishtts: Boolean): String {
        // 本机设置 calleren.server 设置时替换协议、主机与端口（同 PlatformManager.ServerUrl）
        val server = System.getProperty("calleren.server")
        // The override is used as is, and ishtts is ignored. The caller appends
        // "/distribute/index.php", so the value should not end with a slash.
        if (!server.isNullOrEmpty()) return server
        return if (ishtts) {
            "https://distribute.vendor.example:443"
        } else {
            "http://distribute.vendor.example"
        }
    }
}
