package com.allebex.ulss.core

/**
 * The comma-separated order sets local preference; entries must match peer names exactly.
 */
var Local_AudioCodec: String = "Opus,G729,Speex"

var PACKET_TAG_NORMAL = 0

var PACKET_TAG_LOGIN = 1
