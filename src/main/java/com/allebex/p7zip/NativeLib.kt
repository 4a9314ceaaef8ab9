package com.allebex.p7zip

class NativeLib {

    /**
     * A native method that is implemented by the 'p7zip' native library.
     */
    external fun stringFromJNI(): String

    companion object {
        init {
            // Runs once at first class use; a missing library throws UnsatisfiedLinkError.
            System.loadLibrary("p7zip")
        }
    }

}
