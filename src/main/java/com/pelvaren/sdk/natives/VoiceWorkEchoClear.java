package com.pelvaren.sdk.natives;

/**
 * 回声消除（本地库 ULinkWork）
 */
public class VoiceWorkEchoClear
{
    static{
        System.loadLibrary("ULinkWork");
    }
    
    public native void SetConfig(int config);
    
    public native void ProcessStep(byte[] mic, byte[] processed, byte[] echoRef, byte[] out);
}
