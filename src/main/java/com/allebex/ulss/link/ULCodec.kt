package com.allebex.ulss.link

import java.nio.ByteBuffer
import org.tio.core.ChannelContext
import org.tio.core.TioConfig
import org.tio.core.intf.Packet
import org.tio.core.utils.ByteBufferUtils

@Suppress("UNUSED_PARAMETER")
class ULCodec {

    companion object {
        private const val CR: Byte = 13
        private const val LF: Byte = 10

        /**
         * One frame per packet: a frame ends with "\r\n\r\n" (kept in the body). Bytes after the
         * end stay in the buffer for the next decode; with no end yet, null makes t-io wait for
         * more bytes.
         */
        fun decode(buffer: ByteBuffer, limit: Int, position: Int, readableLength: Int, channelContext: ChannelContext): ULPacket? {
            var end = -1
            var i = position
            while (end < 0 && i + 4 <= limit) {
                if (buffer.get(i) == CR && buffer.get(i + 1) == LF && buffer.get(i + 2) == CR && buffer.get(i + 3) == LF) {
                    end = i + 4
                }
                i++
            }
            if (end < 0) {
                return null
            }
            val bs = ByteBufferUtils.readBytes(buffer, end - position)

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
