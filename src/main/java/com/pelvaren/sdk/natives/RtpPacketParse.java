/*
 * Static bindings to native routines that fill a buffer from a payload type, lengths and a
 * sequence number, and read a codec id and a sequence back from a byte array.
 */
package com.pelvaren.sdk.natives;

public class RtpPacketParse
{
    static{
        System.loadLibrary("ULinkEngine");
    }

    public native static void create(int pt, int packetlen, int headerlen, long seq, byte[] out);
    
    public native static int getCodecId(byte[] in);
    
    public native static int getSequence(byte[] in);
}
