/*
 * Plugs the link's framing into t-io: decode and encode go to ULCodec, and each heartbeat is a
 * ULPacket carrying IMProtocol's keep-alive text as UTF-8. handler does nothing, so incoming
 * frames reach the app only through ULListener.onAfterHandled.
 */
package com.allebex.ulss.link

import com.allebex.ulss.core.IMProtocol
import java.nio.ByteBuffer
import org.tio.client.intf.TioClientHandler
import org.tio.core.ChannelContext
import org.tio.core.TioConfig
import org.tio.core.intf.Packet

@Suppress("FunctionName")
class ULClientHandler: TioClientHandler {

    override fun decode(buffer: ByteBuffer, limit: Int, position: Int, readableLength: Int, channelContext: ChannelContext): ULPacket? {
        return ULCodec.decode(buffer, limit, position, readableLength, channelContext)
    }

    override fun encode(packet: Packet, tioConfig: TioConfig, channelContext: ChannelContext?): ByteBuffer {
        return ULCodec.encode(packet, tioConfig, channelContext)
    }

    override fun heartbeatPacket(channelContext: ChannelContext?): Packet {
        val packet = ULPacket()
        packet.body = IMProtocol.instance.getKAPacket().toByteArray(Charsets.UTF_8)
        return packet
    }

    override fun handler(packet: Packet?, channelContext: ChannelContext?) {
    }
}
