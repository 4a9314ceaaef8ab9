/*
 * Wraps a t-io client for one text connection. start stores host and port and connects once; later
 * starts reconnect the kept channel, and stop closes it and drops all listeners. Outgoing strings
 * travel as ULPacket through Tio.send. Connection state and incoming frames come back through the
 * shared ULListener, which also answers isLinkOk.
 */
package com.allebex.ulss.link

import android.util.Log
import com.allebex.ulss.ULSDKBuild
import com.allebex.ulss.api.listener.InterSocketListener
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.tio.client.ClientChannelContext
import org.tio.client.ReconnConf
import org.tio.client.TioClient
import org.tio.client.TioClientConfig
import org.tio.core.Node
import org.tio.core.Tio

@Suppress("UNUSED_ANONYMOUS_PARAMETER", "unused")
class ULClient {

    /**
     * Applied in init as the config's heartbeat timeout, before the TioClient is built from that
     * config.
     */
    private val TIMEOUT: Long = 50000
    private var _host: String = ""
    private var _port: UInt = 0u
    private val tioClientHandler = ULClientHandler()
    private val reconConf = ReconnConf(5000)
    private val tioListener = ULListener()
    /**
     * Handler, listener and the reconnect config built with 5000 all go into this one config
     * shared by the client.
     */
    private val tioClientConfig = TioClientConfig(tioClientHandler, tioListener, reconConf)
    private val tioClient: TioClient

    /**
     * Null before the first connect and after stop; startAsyncSocket uses that to choose between a
     * fresh connect and a reconnect.
     */
    private var clientChannelContext: ClientChannelContext? = null

    init {
        tioClientConfig.heartbeatTimeout = TIMEOUT
        tioClient = TioClient(tioClientConfig)
    }

    fun addSocketListener(listener: InterSocketListener) {
        // ULListener calls back only the listener at index 0, so later additions get no events.
        tioListener.socketListenerList.add(listener)
    }

    private fun getSocketListener(): ArrayList<InterSocketListener> {
        return this.tioListener.socketListenerList
    }

    /**
     * host and port are used for a new Node only while no channel exists; otherwise the kept
     * channel is reconnected and the new values are ignored.
     */
    fun start(host: String, port: UInt) {
        this._host = host
        this._port = port
        startAsyncSocket(this._host, this._port)
    }

    fun stop() {
        stopAsyncSocket()
        // After this, events have no receiver until addSocketListener is called again.
        tioListener.socketListenerList.clear()
    }

    fun reStart() {
        tioClient.reconnect(clientChannelContext, 0)
    }

    fun isLinkOk(): Boolean {
        return this.tioListener.isLinkOk()
    }

    /**
     * Every exception is logged under the SDK tag and swallowed, so start never throws; a failed
     * connect leaves clientChannelContext null, and the next start tries a fresh connect.
     */
    private fun startAsyncSocket(host: String, port: UInt) {
        try {
            if (clientChannelContext == null) {
                val node = Node(host, port.toInt())
                clientChannelContext = tioClient.connect(node)
            } else {
                reStart()
            }
        } catch (e: UnknownHostException) {
            Log.e(ULSDKBuild.SDK_LOG_TAG ,e.toString())
        } catch (e: SocketTimeoutException) {
            Log.e(ULSDKBuild.SDK_LOG_TAG ,e.toString())
        } catch (e: SocketException) {
            Log.e(ULSDKBuild.SDK_LOG_TAG ,e.toString())
        } catch (e: IOException) {
            Log.e(ULSDKBuild.SDK_LOG_TAG ,e.toString())
        } catch (e: NullPointerException) {
            Log.e(ULSDKBuild.SDK_LOG_TAG ,e.toString())
        } catch (e: Exception) {
            Log.e(ULSDKBuild.SDK_LOG_TAG ,e.toString())
        }
    }

    private fun stopAsyncSocket() {
        Tio.close(clientChannelContext, "")
        clientChannelContext = null
    }

    /**
     * msg is encoded as UTF-8 and ULCodec.encode sends those bytes as they are, with no "\r\n\r\n"
     * appended.
     */
    fun writeData(msg: String, @Suppress("UNUSED_PARAMETER") tag: Int): Boolean {
        val packet = ULPacket()
        packet.body = msg.encodeToByteArray()
        // t-io reports the connect (and the login goes out) before connect() has returned the
        // context, so until then the connected channel from the listener is used.
        Tio.send(clientChannelContext ?: tioListener.channelContext, packet)
        return true
    }

}
