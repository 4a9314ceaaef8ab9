/*
 * Instance bindings to a native encoder and decoder with separate init calls and a Destroy that
 * takes a boolean; each call works on caller-supplied source and destination arrays.
 */
package com.pelvaren.sdk.natives;

import android.content.Context;

public class VoiceTransCode3
{
    static{
        System.loadLibrary("ULinkEngine");
    }
    
    public native int InitEncoder(Context ctx);
    
    public native int InitDecoder(Context ctx);
    
    public native void Destroy(boolean encoder);
    
    public native int Encoder(byte[] src, byte[] des, int length, int encodeType);
    
    public native int Decoder(byte[] src, byte[] des, int length, int recordTime);
}
