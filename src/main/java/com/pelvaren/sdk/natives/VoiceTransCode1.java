/*
 * Instance bindings to native encoder and decoder entry points, each with its own init call; the
 * class holds no Java fields, so all state and the meaning of the int results live in the loaded
 * library.
 */
package com.pelvaren.sdk.natives;

import android.content.Context;

public class VoiceTransCode1
{   
    static{
        System.loadLibrary("ULinkEngine");
    }
    
    public native int InitEncoder(Context ctx);
    public native int InitDecoder(Context ctx);
    
    public native void Destroy(boolean isCodec1);
    
    public native int Encoder(byte[] in, byte[] out, int dataLen, int recordtime);
    public native int Decoder(byte[] in, byte[] out, int length, int codeId);
}
