package com.allebex.ulnl

class NativeLib {

    /**
     * A native method that is implemented by the 'ULinkEngine' native library.
     */
    external fun stringFromJNI(): String

    companion object {
        init {
            // Must run before stringFromJNI, else the external call cannot be bound.
            System.loadLibrary("ULinkEngine")
        }
    }

}
