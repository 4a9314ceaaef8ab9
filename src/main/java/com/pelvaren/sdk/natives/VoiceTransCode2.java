/*
 * Instance bindings to a native encoder and decoder; the encoder is set up from sample rate,
 * channel count, encode type and a card flag, and the decoder from a codec id, while all state
 * stays on the native side.
 */
package com.pelvaren.sdk.natives;

import android.content.Context;

public class VoiceTransCode2
{
    static{
        System.loadLibrary("ULinkEngine");
    }
    
    public native int InitEncoder(Context ctx, int samplerate, int channel, int encodeType, boolean isDefaultCard);
    
    public native int InitDecoder(Context ctx, int codeId);
    
    public native void Destroy(boolean error);
    
    public native int Encoder(byte[] in, byte[] out, int length, int codeId);
    
    public native int Decoder(byte[] in, byte[] out, int length, int codeId);
}
