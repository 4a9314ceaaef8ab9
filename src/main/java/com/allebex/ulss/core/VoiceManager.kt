/*
 * Forwards microphone and speaker switches to the SoundChannelInterface singleton and keeps no
 * state of its own, so each getter reports whatever that object holds.
 */
package com.allebex.ulss.core

import com.allebex.ulss.natives.SoundChannelInterface

// 声音
class VoiceManager {
    /// 开麦/关麦
    fun setMute(value: Boolean) {
        SoundChannelInterface.instance.setMicOn(value)
    }
    /// 获取麦克风开关状态
    fun getMuteValue(): Boolean {
        return SoundChannelInterface.instance.getMicOn()
    }
    /// 切换听筒/扬声器
    fun setHandfree(value: Boolean) {
        SoundChannelInterface.instance.setSpeakerOn(value)
    }

    /// 获取听筒/扬声器状态
    fun getHandfreeValue(): Boolean {
        return SoundChannelInterface.instance.getSpeakerOn()
    }
}
