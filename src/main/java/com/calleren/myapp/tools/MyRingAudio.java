/*
 * Holds one shared MyRingAudio that gives access to the system AudioManager, vibration and the
 * call ringtone player. The AudioManager is fetched once in the constructor. The Vibrator and
 * PhoneNotificationAudio are created lazily on first use and cached in fields, and p2PStopRing can
 * drop the player so that a later getCallMusicPlayer creates a fresh one.
 */
package com.calleren.myapp.tools;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;

import com.platform.codes.libs.MyRingtone;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.call.PhoneNotificationAudio;

/**
 * 当前类中涉及系统提示
 *1. 系统P2P 通话震动以及铃声
 */

public class MyRingAudio {
    ToneGenerator m_toneGenerator;
    private Object m_toneGeneratorLock = new Object();
    AudioManager m_audiomanage = null;
    Vibrator m_vibrator = null;
    PhoneNotificationAudio m_p2PPlayer = null;
    MyRingtone m_imMessagePlay = null;
    /**
     * Built eagerly at class load; instance() rebuilds it only when the field is null.
     */
    private static MyRingAudio g_instance = new MyRingAudio();;

    private MyRingAudio() {
        m_audiomanage = (AudioManager) AppSetting.ThisApplication.getSystemService(AppSetting.ThisApplication.AUDIO_SERVICE);
    }
   public static Uri  getPlaySoundUri(int id)
    {
         return   Uri.parse("android.resource://"+AppSetting.ThisApplication.getPackageName()+"/"+id);
    }
    public AudioManager getAudioManager() {
        return m_audiomanage;
    }

    public static MyRingAudio instance() {
        if (g_instance == null) {
            g_instance = new MyRingAudio();
        }
        return g_instance;
    }

    int m_systemRingModel = -1;

    /**
     * Falls back to RINGER_MODE_NORMAL when the AudioManager could not be obtained.
     */
    public int getRingModel() {
        if (m_audiomanage != null) {
            return m_audiomanage.getRingerMode();
        }
        return AudioManager.RINGER_MODE_NORMAL;
    }

    public void vibration() {
        // Default pattern: wait 30 ms, vibrate 500 ms, wait 30 ms, vibrate 500 ms, played once
        // because -1 means no repeat.
        vibration(new long[]{30, 500, 30, 500}, -1);
    }

    /**
     * 震动
     * @param pattern 单数为延时时间,双数为震动时间
     * @param repeat 重复开始的索引,-1则只发生一次
     */
    public void vibration(long[] pattern, int repeat) {
        if (m_vibrator == null) {
            m_vibrator = (Vibrator) AppSetting.ThisApplication.getSystemService(AppSetting.ThisApplication.VIBRATOR_SERVICE);
        }
        if (m_vibrator != null) {
            m_vibrator.vibrate(pattern, repeat);
        }
    }

    /**
     * 获取点对点呼叫通话铃声以及振动提示
     */
    public static PhoneNotificationAudio getCallMusicPlayer() {
        if (MyRingAudio.instance().m_p2PPlayer == null)
            MyRingAudio.instance().m_p2PPlayer = new PhoneNotificationAudio(AppSetting.ThisApplication);
        return MyRingAudio.instance().m_p2PPlayer;
    }

    /**
     * With isclose the cached player is also released, so the next getCallMusicPlayer builds a new
     * one.
     */
    public void p2PStopRing(boolean isclose) {
        if (m_p2PPlayer != null) {
            m_p2PPlayer.playRing(0);
            if (isclose) {
                m_p2PPlayer = null;
            }
        }
    }
}
