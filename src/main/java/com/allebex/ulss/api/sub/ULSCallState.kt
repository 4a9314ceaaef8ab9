/*
 * Maps integer codes and constant names to call states, falling back to UNKNOWN.
 */
package com.allebex.ulss.api.sub

enum class ULSCallState(private val code: Int) {
    UNKNOWN(-1),
    IDLE(0),             //空闲
    PROCEEDING(1),       //呼叫中
    RINGING(2),          //已振铃
    TALKING(3),          //通话中
    HANGUP(4),           //呼叫对方挂机
    REFUSE(5),
    NOANSWER(6),
    TIMEOUT(7);

    /**
     * Linear search over entries: 3 gives TALKING, while 9 matches no code and gives UNKNOWN.
     */
    fun valueOfDefault(value: Int): ULSCallState {
        for (callLineState in entries) {
            if (callLineState.code == value) return callLineState
        }
        return UNKNOWN
    }

    /**
     * Name lookup is exact and case-sensitive, so null or "talking" yields UNKNOWN.
     */
    fun valueOfString(obj: String?): ULSCallState {
        if (obj == null) return UNKNOWN
        return try {
            valueOf(obj)
        } catch (e: Exception) {
            UNKNOWN
        }
    }
}
