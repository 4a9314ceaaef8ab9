package com.calleren.myapp.tools;

import android.media.MediaCodecInfo;

public class VideoUtils {
    //硬编码
    public static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    //设置码率模式码率模式可以用来控制实际的bit 输出
    public static final int BITRATE_MODE=MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR; //Variable Bit Rate
    public  static final int FRAME_RATE = 24;                // 24 fps
    /**
     * At FRAME_RATE 24, a 60-second interval puts 1440 frames between key frames.
     */
    public static final int I_FRAME_INTERVAL = 60; // 关键帧间隔（秒）
    //编码的分辨率
    public static final int DECODE_WIDTH=720;
    public static final int DECODE_HEIGHT=1280;

    //编码的比特率设置
    public static final int BIT_RATE = 88473600;
}
