/*
 * Routes call audio among earpiece, speaker, wired headset and Bluetooth outputs for the native
 * ULinkMediaEngine call. startCallAudio scans the outputs, picks one by preference, raises the
 * voice-call volume to its maximum, then passes the chosen id to createLink before startCall.
 * setSpeakerOn and onReceive later switch devices by saving curAudioDeviceId into preAudioDeviceId
 * and sending the new id through setAudioDeviceId. The ids live in the companion object and are
 * shared by every instance; only startCallAudio fills earPieceId and speakerId.
 */
package com.allebex.ulss.natives

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.Log
import com.allebex.ulss.api.YLYService

@SuppressLint("MissingPermission")
class SoundChannelInterface : BroadcastReceiver() {

    init {
        System.loadLibrary("ULinkMediaEngine")
    }

    private external fun createLink(codec: Int, host: String, port: Int, curAudioDeviceId: Int)
    private external fun setAudioDeviceId(value: Int)
    external fun startCall()
    external fun stopCall()
    external fun getMicOn() : Boolean
    external fun setMicOn(value: Boolean)
    external fun startStream()
    external fun stopStream()
    external fun reStartStream()
    external fun isInterrupted() : Boolean

    companion object {
        lateinit var instance: SoundChannelInterface

        /**
         * -1 means no device, and stopCallAudio resets it to that.
         */
        var curAudioDeviceId: Int = -1
        var preAudioDeviceId: Int = -1
        var earPieceId: Int = -1
        /**
         * Starts at -2, and a scan only overwrites it when a speaker is listed.
         */
        var speakerId: Int = -2
    }

    /**
     * Takes the first output the system lists whose isSink is true, or null if there is none.
     */
    fun getCurrentOutputDeviceInfo(context: Context): Pair<Int, String>? {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)

        val activeOutputDevice = devices.firstOrNull { it.isSink }

        return activeOutputDevice?.let { Pair(it.id, it.productName.toString()) }
    }

    fun getCurrentOutputDeviceId(context: Context): Int? {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)

        val activeOutputDevice = devices.firstOrNull { it.isSink }

        return activeOutputDevice?.id
    }

    fun startCallAudio(codec: Int, serverIp: String, serverPort: Int) {
        val audioManager = YLYService.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        // -1 means the device was not found in this scan, while earPieceId and speakerId keep the
        // ids from earlier scans.
        var bluetoothId = -1
        var wiredHeadsetId = -1
        var earPieceDevice: AudioDeviceInfo? = null
        for (device in devices) {
            if (device.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                earPieceId = device.id
                earPieceDevice = device
            } else if (device.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                speakerId = device.id
            } else if (device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                // A Bluetooth output counts only while A2DP is reported on; among several, the
                // last one listed wins.
                if (audioManager.isBluetoothA2dpOn) {
                    bluetoothId = device.id
                }
            } else if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                wiredHeadsetId = device.id
            }
        }

        // Preference order: wired headset, bluetooth, earpiece, speaker, current output
        val currentOutputDeviceId = getCurrentOutputDeviceId(YLYService.context)
        // With no sink found, curAudioDeviceId is left as it is, so createLink gets -1 on a first
        // call or after stopCallAudio.
        if (currentOutputDeviceId != null) {
            Log.d("SoundChannelInterface", "startCallAudio 当前输出设备 ID: $currentOutputDeviceId 蓝牙耳机ID：$bluetoothId 有线耳机ID: $wiredHeadsetId 听筒ID: $earPieceId 扬声器ID: $speakerId")
            // Example: headset 12, earpiece 2 and speaker 3 give 12; with no headset and no
            // Bluetooth the choice is 2.
            if (wiredHeadsetId != -1) {
                curAudioDeviceId = wiredHeadsetId
            } else if (bluetoothId != -1) {
                curAudioDeviceId = bluetoothId
            } else if (earPieceId != -1) {
                curAudioDeviceId = earPieceId
                // setCommunicationDevice exists from API 31; older releases only get the earpiece
                // id through createLink.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (earPieceDevice != null) {
                        audioManager.setCommunicationDevice(earPieceDevice)
                    }
                }
            } else if (speakerId != -1) {
                curAudioDeviceId = speakerId
            } else {
                curAudioDeviceId = currentOutputDeviceId
            }

        } else {
            Log.e("SoundChannelInterface", "startCallAudio 未检测到活动输出设备")
        }

        // Flags 0 changes the volume without showing any volume UI.
        audioManager.setStreamVolume(
            AudioManager.STREAM_VOICE_CALL,
            audioManager.getStreamMaxVolume(
                AudioManager.STREAM_VOICE_CALL
            ),
            0
        )

        // The engine must receive the device id through createLink before startCall begins the
        // call.
        createLink(codec, serverIp, serverPort, curAudioDeviceId)
        startCall()
    }

    fun stopCallAudio() {
        stopCall()
        // Clearing preAudioDeviceId means a later setSpeakerOn(false) restores nothing.
        preAudioDeviceId = -1
        curAudioDeviceId = -1
    }

    /**
     * Example: with cur 12 and speaker 3, turning on gives pre 12 and cur 3; turning off gives cur
     * 12 and pre -1. When speakerId is -1, turning on only records pre.
     */
    fun setSpeakerOn(value: Boolean) {
        if (value) {
            Log.d("SoundChannelInterface", "setSpeakerOn 当前输出设备 ID: $curAudioDeviceId 听筒ID: $earPieceId 扬声器ID: $speakerId")
            preAudioDeviceId = curAudioDeviceId
            if (speakerId != -1) {
                curAudioDeviceId = speakerId
                setAudioDeviceId(speakerId)
            }
        } else {
            Log.d("SoundChannelInterface", "setSpeakerOn 当前输出设备 ID: $curAudioDeviceId 之前输出设备ID: $preAudioDeviceId")
            if (preAudioDeviceId != -1) {
                curAudioDeviceId = preAudioDeviceId
                setAudioDeviceId(preAudioDeviceId)
            }
            // Nothing is left to return to, so a second off call without an on in between keeps
            // the device.
            preAudioDeviceId = -1
        }
    }

    /**
     * Compares ids only, so the result reflects the last switch made here, not the system routing.
     */
    fun getSpeakerOn(): Boolean {
        return curAudioDeviceId == speakerId
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            AudioManager.ACTION_HEADSET_PLUG -> {
                // The old device is saved before the switch so setSpeakerOn(false) can return to
                // it, even when the state extra is missing.
                preAudioDeviceId = curAudioDeviceId
                // Unplugging falls back to the earpiece; any state other than 0 or 1 keeps the
                // current id, which is still resent below.
                when (intent.getIntExtra("state", -1)) {
                    0 -> {
                        Log.d("SoundChannelInterface", "Headset unplugged")
                        curAudioDeviceId = earPieceId
                    }
                    1 -> {
                        Log.d("SoundChannelInterface", "Headset plugged in")
                        val audioManager = YLYService.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        val wiredHeadset = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).firstOrNull { it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET }
                        // When the headset is not yet listed, the previous device stays current.
                        if (wiredHeadset != null) {
                            curAudioDeviceId = wiredHeadset.id
                        }
                    }
                }
                setAudioDeviceId(curAudioDeviceId)
            }
            AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED -> {
                preAudioDeviceId = curAudioDeviceId
                // Same pattern as the headset branch: connecting picks the first SCO or A2DP
                // output, and disconnecting falls back to the earpiece.
                when (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1)) {
                    AudioManager.SCO_AUDIO_STATE_CONNECTED -> {
                        Log.d("SoundChannelInterface", "Bluetooth headset connected")
                        val audioManager = YLYService.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        val bluetoothDevice = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).firstOrNull { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP }
                        if (bluetoothDevice != null) {
                            curAudioDeviceId = bluetoothDevice.id
                        }
                    }
                    AudioManager.SCO_AUDIO_STATE_DISCONNECTED -> {
                        Log.d("SoundChannelInterface", "Bluetooth headset disconnected")
                        curAudioDeviceId = earPieceId
                    }
                }
                setAudioDeviceId(curAudioDeviceId)
            }
            // This case is only logged, and routing is left unchanged.
            AudioManager.ACTION_AUDIO_BECOMING_NOISY -> {
                Log.d("SoundChannelInterface", "Audio device disconnected")
            }
        }
    }
}
