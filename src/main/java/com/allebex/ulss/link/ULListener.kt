/*
 * Turns t-io connection and message events into calls on the first registered InterSocketListener
 * and tracks whether the link is up. A connect result sets isConnected and keeps the channel on
 * success, a close clears the flag, and each handled frame is passed on as a UTF-8 string.
 * ULClient.writeData sends on the kept channel until connect() has returned its own.
 */
package com.allebex.ulss.link

import com.allebex.ulss.api.listener.InterSocketListener
import com.allebex.ulss.api.sub.StateCode
import org.tio.client.intf.TioClientListener
import org.tio.core.ChannelContext
import org.tio.core.intf.Packet

@Suppress("UNUSED_ANONYMOUS_PARAMETER", "RedundantOverride", "unused", "DuplicatedCode")
class ULListener : TioClientListener {
    var socketListenerList = ArrayList<InterSocketListener>(2)
    private var isConnected = false
    /** The channel of the last successful connect, as t-io hands it over. */
    var channelContext: ChannelContext? = null

    override fun onAfterConnected(channelContext: ChannelContext?, isConnected: Boolean, isReconnect: Boolean) {
        // Set on success and on failure; a failed attempt leaves the previous channelContext in
        // place.
        this.isConnected = isConnected
        if (isConnected) {
            this.channelContext = channelContext
            println("Connected to server")
            // Only index 0 is notified; other entries in the list receive nothing from this class.
            if (!socketListenerList.isNullOrEmpty()) {
                socketListenerList[0].didConnectToHost()
            }
        } else {
            println("Failed to connect to server")
            if (!socketListenerList.isNullOrEmpty()) {
                socketListenerList[0].disconnectWithError(StateCode.SERVER_NO_CONNECT)
            }
        }
    }

    override fun onAfterDecoded(channelContext: ChannelContext?, packet: Packet?, packetSize: Int) {
    }

    override fun onAfterReceivedBytes(channelContext: ChannelContext?, receivedBytes: Int) {
    }

    override fun onAfterSent(channelContext: ChannelContext?, packet: Packet?, isSentSuccess: Boolean) {
        val _p = packet as ULPacket
    }

    /**
     * @param cost           处理耗时，单位：毫秒
     */
    override fun onAfterHandled(channelContext: ChannelContext?, packet: Packet?, cost: Long) {
        val _p = packet as ULPacket
        val json = String(_p.body, Charsets.UTF_8)
        // The decoded body keeps its "\r\n\r\n" end, so "{}\r\n\r\n" finds it at index 2 and is
        // delivered, while a body of only "\r\n\r\n" finds it at 0 and is dropped.
        if (json.indexOf("\r\n\r\n") > 0) {
            if (!socketListenerList.isNullOrEmpty()) {
                socketListenerList[0].didReadDataWithData(json)
            }
        }
    }

    override fun onBeforeClose(channelContext: ChannelContext?, throwable: Throwable?, remark: String?, isRemove: Boolean) {
        // Cleared before the listener is told, so isLinkOk already returns false inside
        // disconnectWithError.
        isConnected = false
        if (!socketListenerList.isNullOrEmpty()) {
            socketListenerList[0].disconnectWithError(StateCode.NETWORK_CLOSE)
        }
    }

    fun isLinkOk(): Boolean {
        return this.isConnected
    }
}
