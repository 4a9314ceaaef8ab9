/*
 * Keeps SDK-wide constants in a companion object, so callers read them from the class without
 * creating an instance.
 */
package com.allebex.ulss

import java.nio.charset.Charset

class ULSDKBuild {
    companion object {
        val SDK_VERSION_NAME = "1.1.0"
        val SDK_VERSION_CODE = 10
        val SDK_TAG = "ULink"
        /**
         * Built from SDK_TAG, so it reads "ULinkLog".
         */
        val SDK_LOG_TAG = "${SDK_TAG}Log"
        const val NativeEngine = "ULinkMediaEngine"
        const val networkDefaultTimeout = 15000
        val SystemDataEncode: Charset = Charsets.UTF_8
    }

}
