package com.allebex.ulss.link

import java.nio.ByteBuffer
import org.tio.core.ChannelContext
import org.tio.core.TioConfig
import org.tio.core.intf.Packet
import org.tio.core.utils.ByteBufferUtils

@Suppress("UNUSED_PARAMETER")
class ULCodec {

    companion object {
        /**
         * There is no framing: all readable bytes become one packet, so one message can be split
         * or merged across packets.
         */
        fun decode(buffer: ByteBuffer, limit: Int, position: Int, readableLength: Int, channelContext: ChannelContext): ULPacket {
            val bs = ByteBufferUtils.readBytes(buffer, readableLength)

            //处理消息
            return ULPacket().also {
                it.body = bs
            }
        }

        fun encode(packet: Packet, tioConfig: TioConfig, channelContext: ChannelContext?): ByteBuffer {
            // Only ULPacket is accepted; any other packet type throws ClassCastException.
            return ByteBuffer.wrap((packet as ULPacket).body)
        }
    }

}
