/*
 * Routing kinds for a call; a response's CallType chooses P2P or Direct.
 */
package com.allebex.ulss.core

enum class CallType(c: Int) {
    CallType_UnKnown(-1),
    CallType_Direct(1),
    CallType_P2P(2),
}
