/*
 * Tags which side of a call this client is on.
 */
package com.allebex.ulss.core

/**
 * The code is a plain constructor parameter and is not kept as a property.
 */
enum class CallDir(code: Int) {
    CallDir_UnKnown(-1),//未知
    CallDir_Caller(1),//主叫
    CallDir_Callee(2);
}
