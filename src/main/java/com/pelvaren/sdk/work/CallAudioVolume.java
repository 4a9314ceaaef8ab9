/*
 * Controls call audio mode, speakerphone and volume through a lazily fetched AudioManager held in
 * a singleton. VolumeInit records the stream maximums and current levels and switches to in-call
 * or ringtone mode. While CallManager.g_CallState is 2 or 3, CheckKeyVolume then steps the ring or
 * talk volume on the volume keys. VolumeUnInit clears the init flag and can return the device to
 * normal mode. Every method that touches the AudioManager first calls checkAudioServerInit and
 * returns without acting when none is available.
 */
package com.pelvaren.sdk.work;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.view.KeyEvent;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.core.call.CallManager;

public class CallAudioVolume {
	
	public CallAudioVolume()
	{
		am = null;							// 音量管理服务器
		boolIsOpenVolume = false;			// 音量是否单起
		volumeMax_Ring = 0;					// 音量最大值(振铃)
		volumeIndex_Ring = 0;				// 当前音量 (振铃)
		volumeMax_Talk = 0;					// 音量最大值 (话机)
		volumeIndex_Talk = 0;				// 当前音量 (话机
		IsMainCllAudio = false;				// 是否为视频单向音频通话
		m_setVolumeState = false;
		checkAudioServerInit();
	}

	public AudioManager am = null;								// 音量管理服务器
	public boolean boolIsOpenVolume = false;					// 音量是否单起
	public int volumeMax_Ring = 0;								// 音量最大值(振铃)
	public int volumeIndex_Ring = 0;							// 当前音量 (振铃)
	public int volumeMax_Talk = 0;								// 音量最大值 (话机)
	public int volumeIndex_Talk = 0;							// 当前音量 (话机
	public boolean IsMainCllAudio = false;						// 是否为视频单向音频通话
	/**
	 * A Boolean held as Object: true after VolumeInit. VolumeUnInit resets it, so it acts only
	 * once per init.
	 */
	public Object m_setVolumeState = false;
	
	public static CallAudioVolume instance = null;
	
	public static CallAudioVolume Instance()
	{
		if(instance == null)
		{
			instance = new CallAudioVolume();
		}
		return instance;
	}
	
	/**
	 * 设置音频模式（先恢复普通模式再切换）
	 */
	public void SetAudioMode(int mode)
	{	
		if(!checkAudioServerInit())return;
		// Each change starts from normal mode. IN_CALL and RINGTONE go through their helpers, and
		// any other mode is set directly.
		am.setMode(AudioManager.MODE_NORMAL);
		// 状态为当前的手机模式
		if(mode == AudioManager.MODE_IN_CALL)
		{
			setIntoInCallMode();
		}
		else if(mode == AudioManager.MODE_RINGTONE)
		{
			setIntoRingtoneMode();
		}
		else
		{
			am.setMode(mode);
		}
	}
	
	/**
	 * 设置音频输入类型
	 * @return
	 */
	public static int getAudioRecordType()
	{
		return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
	}
	
	public static int getAudioPlayType()
	{
		return AudioManager.STREAM_VOICE_CALL;
	}
	
	/**
	 * 音频格式调节初始化（设置并锁定格式）
	 * @param isMain
	 */
	public void VolumeInit(boolean isMain)
	{
		// 标志初始化
		IsMainCllAudio = isMain;
		boolIsOpenVolume = false;
		if(!checkAudioServerInit())return;
		// Records the max and current levels of the talk and ring streams that CheckKeyVolume
		// steps through.
		setCallMaxVolume();
		am.setMode(AudioManager.MODE_NORMAL);
		if(IsMainCllAudio)
		{
			SetAudioMode(AudioManager.MODE_IN_CALL);
		}
		else
		{
			SetAudioMode(AudioManager.MODE_RINGTONE);
		}
		m_setVolumeState = true;
	}
	/**
	 * 退出时解锁音频模式以恢复，同时标注恢复状态
	 * bolIsRecoveyAudio:是否恢复为普通音频模式
	 */
	public void VolumeUnInit(boolean bolIsRecoveyAudio)
	{
		synchronized(m_setVolumeState)
		{
			// Returns early when not initialised, so a second call does nothing.
			if(!(Boolean)m_setVolumeState)
				return;
			m_setVolumeState = false;
		}
		// 初始化标志
		boolIsOpenVolume = false;
		if(bolIsRecoveyAudio && checkAudioServerInit() && am != null)
		{
			am.setMode(AudioManager.MODE_NORMAL);
		}
	}
	
	public Boolean CheckKeyVolume(final int keyId)
	{
		Boolean isDown = false;
		// 振铃与通话时候才能调整音量
		if(CallManager.g_CallState == 2 || CallManager.g_CallState == 3)
		{
			if(!checkAudioServerInit())
				return false;
			//音量加是 24 音量减是 25
			if(keyId == KeyEvent.KEYCODE_VOLUME_DOWN)
			{
				if(CallManager.g_CallState != 3)
				{
					int intVolumeValue = volumeIndex_Ring;
					// The level is clamped at 0: a ring index of 0 stays 0. It comes from the
					// cached index, not from the stream, so changes made elsewhere are not seen
					// until setCallMaxVolume runs again.
					intVolumeValue -= 1;
					if(intVolumeValue < 0)
					{
						intVolumeValue = 0;
					}
					volumeIndex_Ring = intVolumeValue;
					am.setStreamVolume(AudioManager.STREAM_RING, intVolumeValue, 1);
				}
				else
				{
					int intVolumeValue = volumeIndex_Talk;
					intVolumeValue -= 1;
					if(intVolumeValue < 0)
					{
						intVolumeValue = 0;
					}
					volumeIndex_Talk = intVolumeValue;
					am.setStreamVolume(getAudioPlayType(), intVolumeValue, 1);
				}
				isDown = true;
			}
			else if(keyId == KeyEvent.KEYCODE_VOLUME_UP)
			{
				if(CallManager.g_CallState != 3)
				{
					int intVolumeValue = volumeIndex_Ring;
					intVolumeValue += 1;
					// The level is clamped at the recorded maximum: index 7 with max 7 stays 7.
					if(intVolumeValue >= volumeMax_Ring)
					{
						intVolumeValue = volumeMax_Ring;
					}
					volumeIndex_Ring = intVolumeValue;
					am.setStreamVolume(AudioManager.STREAM_RING, intVolumeValue, 1);
				}
				else
				{
					int intVolumeValue = volumeIndex_Talk;
					intVolumeValue += 1;
					if(intVolumeValue >= volumeMax_Talk)
					{
						intVolumeValue = volumeMax_Talk;
					}
					volumeIndex_Talk = intVolumeValue;
					am.setStreamVolume(getAudioPlayType(), intVolumeValue, 1);
				}
				isDown = true;
			}
		}
		return isDown;
	}
	
	
	/**
	 * 检测音频对象
	 * @return
	 */
	public Boolean checkAudioServerInit()
	{
		// Fetched on first use. A null application context throws, which is caught and reported as
		// false.
		if(am == null)
		{
			try
			{
				am = (AudioManager)ULSService.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			}
			catch (Exception e)
			{
				am = null;
			}
		}
		if(am == null)
			return false;
		return true;
	}
	
	private void setSpeaker(final boolean boolIsOpen)
	{
		try
		{
			if(!checkAudioServerInit())
				return;
			// Saves the mode and switches to normal while toggling the speaker, then restores it.
			// The talk volume is re-applied only when the speaker state actually changes.
			int oldMode = am.getMode();
			am.setMode(AudioManager.MODE_NORMAL);
			if(boolIsOpen)
			{
				// 尚未开启时调整音量
				if (!am.isSpeakerphoneOn())
				{
					am.setStreamVolume(getAudioPlayType(), volumeIndex_Talk, 0);
				}
			}
			else
			{
				// 已经开启时调整音量
				if (am.isSpeakerphoneOn())
				{
					am.setStreamVolume(getAudioPlayType(), volumeIndex_Talk, 0);
				}
			}
			am.setSpeakerphoneOn(boolIsOpen);
			am.setMode(oldMode);
		}
		catch(Exception e)
		{
			LogInfoSwitch.printException(e);
		}
	}
	
	/**
	 * 设定话机模式下的全音频固定调节
	 */
	public void setCallMaxVolume()
	{
		if(!checkAudioServerInit())
			return;
		volumeMax_Talk = am.getStreamMaxVolume(getAudioPlayType());	// 最大值
		volumeIndex_Talk = am.getStreamVolume(getAudioPlayType());		// 当前值
		// 重复调节
		am.setStreamVolume(getAudioPlayType(), volumeIndex_Talk, 0);
		// 设定振铃音频
		volumeMax_Ring = am.getStreamMaxVolume(AudioManager.STREAM_RING);			// 最大值
		volumeIndex_Ring = am.getStreamVolume(AudioManager.STREAM_RING);			// 当前值
	}
	
	
	/**
	 * 呼出时，没接听之前设定
	 * 呼入没接听之前设定
	 */
	public void setIntoRingtoneMode()
	{
		if(!checkAudioServerInit())
			return;
		am.setMode(AudioManager.MODE_RINGTONE);
	}
	
	/**
	 * 接听,或者已经接通时的设定
	 * @return
	 */
	public boolean setIntoInCallMode()
	{
		// Returns true even when no AudioManager is available.
		if(!checkAudioServerInit())
			return true;
		am.setMode(AudioManager.MODE_IN_CALL);
		// 设定当前状态音量为当前默认的扬声器音量
		am.setStreamVolume(getAudioPlayType(), am.getStreamVolume(getAudioPlayType()), 0);
		am.setSpeakerphoneOn(false);
		return true;
	}
	
	public void setSpeakerPhone(final boolean isOpenVoice)
	{
		// Acts only on a change. VolumeInit and VolumeUnInit reset boolIsOpenVolume to false, so
		// the next call with true applies again.
		if(isOpenVoice != boolIsOpenVolume)
		{
			boolIsOpenVolume = isOpenVoice;
			setSpeaker(boolIsOpenVolume);
		}
	}
}
