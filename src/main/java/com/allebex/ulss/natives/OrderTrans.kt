/*
 * Wraps string-to-string functions implemented in the native ULinkMediaEngine library, which init
 * loads on construction; instance must be assigned before it is read.
 */
package com.allebex.ulss.natives

class OrderTrans {
    companion object {
        lateinit var instance: OrderTrans
    }
    init {
        System.loadLibrary("ULinkMediaEngine")
    }


    external fun CSRDecrypt(text: String, key: String) : String

    external fun CSREncrypt(text: String, key: String) : String

    external fun ULTempDataSwap(csToken: String) : String

    external fun Encrypt(text: String, key: String) : String

    external fun Decrypt(text: String, key: String) : String
}
