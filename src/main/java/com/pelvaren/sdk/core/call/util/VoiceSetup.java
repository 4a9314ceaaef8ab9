/*
 * Holds the audio codec settings for a call and drives one of three native transcoders, chosen by
 * the AudioCapbilities type given at construction. The constructor calls initConfig, which sets
 * the sample rate, bit rate and frame size and creates only the matching transcoder. initEncoder
 * and initDecoder must then succeed before encoder and decoder are used, and destroy releases
 * whichever sides were set up. The static getters read the instance held by VoiceCallHelper and
 * fall back to the G729 values of 8000 Hz and 160 samples when it is null.
 */
package com.pelvaren.sdk.core.call.util;

import android.content.Context;
import android.os.Build;

import com.pelvaren.sdk.core.call.VoiceCallHelper;
import com.pelvaren.sdk.natives.VoiceTransCode1;
import com.pelvaren.sdk.natives.VoiceTransCode2;
import com.pelvaren.sdk.natives.VoiceTransCode3;

public class VoiceSetup
{
	/**
	 * Samples per frame: 160 at 8000 Hz and 320 at 16000 Hz, which is 20 ms in both cases.
	 */
	public int g_minSampleSize = 160;

	public int m_sampleSize = 8000; // 需要动态加载

	public int m_bitSize = 8000; // 需要动态加载

	public boolean m_highFidelity = true; // 默认高保真

	public int voiceAudioType;
	public final static int g_voiceMaxEncoderBuffer = 320;

	/**
	 * Boxed Boolean flags, read through casts, that record whether each side was initialized, so
	 * destroy tears down only those sides.
	 */
	public Object g_encoderInitState = false;
	public Object g_decoderInitState = false;

	public Context m_context;
	public VoiceTransCode1 m_code1 = null;
	public VoiceTransCode2 m_code2 = null;
	public VoiceTransCode3 m_code3 = null;

	public int decoder(int _audioCoder, byte[] input_encodeData, byte[] output_pcm, int _encodeLen, int _pcm_len)
	{
		switch (_audioCoder)
		{
			case AudioCapbilities.G729:
				// Calls on m_code1 to m_code3 rely on initConfig having created the transcoder for
				// this type; the other two stay null.
				return m_code1.Decoder(input_encodeData, output_pcm, _encodeLen, _pcm_len);
			case AudioCapbilities.OPUS:
				return m_code2.Decoder(input_encodeData, output_pcm, _encodeLen, _pcm_len);
			case AudioCapbilities.SPEEX:
				return m_code3.Decoder(input_encodeData, output_pcm, _encodeLen, _pcm_len);
			default:
				break;
		}

		// An unknown type decodes nothing and returns 0.
		return 0;
	}

	public void destroy()
	{
		destroy(voiceAudioType);
		// The flags are cleared after teardown so that a later initEncoder or initDecoder runs the
		// native setup again.
		g_decoderInitState = g_encoderInitState = false;
	}

	private void destroy(int _audioCoder)
	{
		switch (_audioCoder)
		{
			case AudioCapbilities.G729:
				if (m_code1 != null && (Boolean) g_encoderInitState)
				{
					m_code1.Destroy(true);
				}
				if (m_code1 != null && (Boolean) g_decoderInitState)
				{
					m_code1.Destroy(false);
				}
				// The transcoder reference is dropped even when neither side was initialized.
				m_code1 = null;
				break;
			case AudioCapbilities.OPUS:
				if (m_code2 != null && (Boolean) g_encoderInitState)
				{
					m_code2.Destroy(true);
				}
				if (m_code2 != null && (Boolean) g_decoderInitState)
				{
					m_code2.Destroy(false);
				}
				m_code2 = null;
				break;
			case AudioCapbilities.SPEEX:
				if (m_code3 != null && (Boolean) g_encoderInitState)
				{
					m_code3.Destroy(true);
				}
				if (m_code3 != null && (Boolean) g_decoderInitState)
				{
					m_code3.Destroy(false);
				}
				m_code3 = null;
				break;
			default:
				break;
		}
	}

	public int decoder(byte[] input_encodeData, byte[] output_pcm, int _encodeLen, int _pcm_len)
	{
		return decoder(voiceAudioType, input_encodeData, output_pcm, _encodeLen, _pcm_len);
	}

	public VoiceSetup(Context _context, int _audioCoder)
	{
		m_context = _context;
		voiceAudioType = _audioCoder;
		initConfig();
	}

	public static int getAudioCodeType()
	{
		VoiceSetup _voiceInstance = getVoiceInstance();
		// With no instance, G729 is reported.
		return _voiceInstance == null ? AudioCapbilities.G729 : _voiceInstance.voiceAudioType;
	}

	public static int getBitSize()
	{
		VoiceSetup _voiceInstance = getVoiceInstance();

		return _voiceInstance == null ? 8000 : _voiceInstance.m_bitSize;
	}

	public static int getBufferSize()
	{
		// Twice the sample count: 160 samples give 320 and 320 samples give 640.
		return getMinSamplesSize() * 2;
	}

	/**
	 * 获取录音仪最小采样数
	 */
	public static int getMinSamplesSize()
	{
		VoiceSetup _voiceInstance = getVoiceInstance();
		return _voiceInstance == null ? 160 : _voiceInstance.g_minSampleSize;
	}

	public static int getSampleSize()
	{
		VoiceSetup _voiceInstance = getVoiceInstance();
		return _voiceInstance == null ? 8000 : _voiceInstance.m_sampleSize;
	}

	public static VoiceSetup getVoiceInstance()
	{
		VoiceSetup callService = VoiceCallHelper.getVoiceCoder();
		return callService;
	}

	public void checkDeviceSupper()
	{
		// Opus runs at 16000 Hz with 320-sample frames, except on the one listed model, which
		// stays at 8000 Hz with 160.
		this.m_sampleSize = 16000;
		this.g_minSampleSize = 320;
		if (Build.MODEL.equals("HUAWEI G510-0010"))
		{
			this.m_sampleSize = 8000;
			this.g_minSampleSize = 160;
		}
	}

	public int encoder(byte[] input_pcm, byte[] output_encodeData, int readPCMBufferLen)
	{
		switch (voiceAudioType)
		{
			case AudioCapbilities.G729:
				return m_code1.Encoder(input_pcm, output_encodeData, 0, readPCMBufferLen);
			case AudioCapbilities.OPUS:
				return m_code2.Encoder(input_pcm, output_encodeData, 0, readPCMBufferLen);
			case AudioCapbilities.SPEEX:
				return m_code3.Encoder(input_pcm, output_encodeData, 0, readPCMBufferLen);
			default:
				return 0;
		}

	}

	public void initConfig()
	{
		// 根据参数 做初始配置

		switch (voiceAudioType)
		{
			case AudioCapbilities.OPUS:
				m_bitSize = 32000;
				checkDeviceSupper();
				m_highFidelity = true; // 默认高保真
				m_code2 = new VoiceTransCode2();
				break;
			case AudioCapbilities.G729:
				m_bitSize = 8000;
				m_sampleSize = 8000;
				g_minSampleSize = 160;
				m_code1 = new VoiceTransCode1();
				break;
			case AudioCapbilities.SPEEX:
				m_bitSize = 8000;
				m_sampleSize = 8000;
				g_minSampleSize = 160;
				m_code3 = new VoiceTransCode3();
				break;
		}

	}

	public boolean initDecoder()
	{
		if (!(Boolean) g_decoderInitState)
		{
			boolean _initState = false;
			switch (voiceAudioType)
			{
				case AudioCapbilities.G729:
					_initState = m_code1.InitDecoder(m_context) == 1;
					break;
				case AudioCapbilities.OPUS:
					// Success codes differ by codec: G729 and Speex report 1, while Opus reports
					// 0.
					_initState = m_code2.InitDecoder(m_context, m_sampleSize) == 0; // OPUS 成功时返回 0
					break;
				case AudioCapbilities.SPEEX:
					_initState = m_code3.InitDecoder(m_context) == 1;
					break;
				default:
					_initState = false;
			}

			if (_initState)
			{
				g_decoderInitState = true;
			}
			return _initState;
		}

		// An already initialized decoder returns true without running setup again; initEncoder
		// behaves the same way.
		return true;
	}

	public boolean initEncoder()
	{
		if (!(Boolean) g_encoderInitState)
		{
			boolean _initState = false;
			switch (voiceAudioType)
			{
				case AudioCapbilities.G729:
					_initState = m_code1.InitEncoder(m_context) == 1;
					break;
				case AudioCapbilities.OPUS:
					// Only the Opus encoder takes frame size, sample rate, bit rate and fidelity,
					// so setConfig changes Opus only if it is called before this first
					// initEncoder.
					_initState = m_code2.InitEncoder(m_context, g_minSampleSize, m_sampleSize, m_bitSize, m_highFidelity) == 0; // OPUS 成功时返回 0
					break;
				case AudioCapbilities.SPEEX:
					_initState = m_code3.InitEncoder(m_context) == 1;
					break;
				default:
					_initState = false;
			}

			if (_initState)
			{
				g_encoderInitState = true;
			}
			return _initState;
		}

		return true;
	}

	public void setConfig(int _bitSize, boolean _highFidelity)
	{
		m_bitSize = _bitSize;
		// These values take effect only at the next Opus encoder setup, not on a running encoder.
		m_highFidelity = _highFidelity;
	}
}
