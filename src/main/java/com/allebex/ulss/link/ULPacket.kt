/*
 * Holds one frame's raw bytes in body, which must be assigned before encode reads it.
 */
package com.allebex.ulss.link

import java.nio.charset.Charset
import org.tio.core.intf.Packet

class ULPacket : Packet() {
    companion object {
        val HEADER_LENGTH = 0
        val CHARSET: Charset = Charsets.UTF_8
    }

    private val serialVersionUID = -172060606924066412L

    lateinit var body: ByteArray
}
