// 替身：libULinkMediaEngine 中 SoundChannelInterface 的 native 音频通道（Robolectric 影子类，在 robolectric.properties 中登记）。
// 没有真实的声音设备：只保存媒体链路参数、输出设备、麦克风开关和音频流的状态。
package com.allebex.ulss.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(SoundChannelInterface.class)
public class ShadowSoundChannelInterface extends ShadowBroadcastReceiver
{
	private int m_codec = -1;
	private String m_host = "";
	private int m_port = 0;
	private int m_audioDeviceId = -1;
	private boolean m_micOn = true;
	private boolean m_calling = false;
	private boolean m_streaming = false;

	// 建立媒体链路：记下 RTP 负载类型、中继地址与输出设备
	@Implementation
	protected void createLink(int codec, String host, int port, int curAudioDeviceId)
	{
		m_codec = codec;
		m_host = host;
		m_port = port;
		m_audioDeviceId = curAudioDeviceId;
	}

	@Implementation
	protected void setAudioDeviceId(int value)
	{
		m_audioDeviceId = value;
	}

	@Implementation
	protected void startCall()
	{
		m_calling = true;
		m_streaming = true;
	}

	@Implementation
	protected void stopCall()
	{
		m_calling = false;
		m_streaming = false;
	}

	@Implementation
	protected boolean getMicOn()
	{
		return m_micOn;
	}

	@Implementation
	protected void setMicOn(boolean value)
	{
		m_micOn = value;
	}

	// 恢复音频流（通话中才有流）
	@Implementation
	protected void startStream()
	{
		m_streaming = m_calling;
	}

	// 暂停音频流：通话中暂停即为被中断
	@Implementation
	protected void stopStream()
	{
		m_streaming = false;
	}

	@Implementation
	protected void reStartStream()
	{
		m_streaming = m_calling;
	}

	@Implementation
	protected boolean isInterrupted()
	{
		return m_calling && !m_streaming;
	}
}
