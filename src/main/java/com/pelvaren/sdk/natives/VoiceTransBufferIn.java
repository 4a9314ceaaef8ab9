/*
 * Native-backed buffer: Init prepares it, Add feeds chunks tagged with a codec id, ReadData copies
 * into the caller's array and returns an int, and Destroy releases it.
 */
package com.pelvaren.sdk.natives;

import android.content.Context;

public class VoiceTransBufferIn
{
    static{
        System.loadLibrary("ULinkEngine");
    }
    
    public native void Init(Context ctx);
    
    public native void Destroy();
    
    public native void Add(byte[] data, int dataLen, int codeId);
    
    public native int ReadData(byte[] data);
}
