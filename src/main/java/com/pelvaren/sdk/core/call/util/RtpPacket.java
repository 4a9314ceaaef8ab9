/*
 * Wraps one RTP packet in a fixed byte buffer: a 12-byte header followed by the payload. To send,
 * setType and setData fill in the payload, then create has the native RtpPacketParse write the
 * header with the payload type, sequence number and current time. To receive, decode reads the
 * codec and sequence number from the header and records the payload length. getRtpType turns the
 * payload number back into a codec type.
 */
package com.pelvaren.sdk.core.call.util;

import com.pelvaren.sdk.natives.RtpPacketParse;

public class RtpPacket
{
	public int	sequenceNumber;
	public int	payloadType;

	public int getSequenceNumber()
	{
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	public byte[]	m_packet		= null;
	public int		m_playLength	= 0;

	public int		m_packetLength	= 0;

	public RtpPacket(int _packetLength)
	{
		// A length of zero or less falls back to a 320-byte buffer.
		if (_packetLength <= 0)
		{
			_packetLength = 320;
		}
		m_packetLength = _packetLength;
		m_packet = new byte[_packetLength];
		// marker starts at 0 and nothing here changes it afterwards.
		setCrypt(0);
	}

	public static int getHeaderSize()
	{
		return 12;
	}

	private void setCrypt(int _noCrypt)
	{
		marker = _noCrypt;
	}

	private void setDataLength(int _pcm_len)
	{
		m_playLength = _pcm_len;
	}

	public int marker;

	/**
	 * 通过步长和编码类型创建RTP
	 * @param _sampleSize 步长
	 */
	public void create(int _sampleSize)
	{
		RtpPacketParse.create(_sampleSize, getPayloadType(), getSequenceNumber(), System.currentTimeMillis(), m_packet);
	}

	private int getPayloadType()
	{
		return payloadType;
	}

	public void getData(byte[] newdata)
	{
		int _dataLen = getDataLength();
		// Copies only the payload bytes after the 12-byte header, so newdata must hold at least
		// getDataLength() bytes.
		System.arraycopy(this.m_packet, getHeaderSize(), newdata, 0, _dataLen);
	}

	public byte[] getData()
	{
		// Returns the whole buffer, header included, not just the payload.
		return this.m_packet;
	}

	public boolean decode(int _packetLen)
	{
		// Lengths shorter than the header or longer than the buffer are rejected and leave the
		// payload length at 0. A 172-byte packet is accepted and gives 160 payload bytes.
		if (_packetLen < getHeaderSize() || _packetLen > m_packet.length)
		{
			setDataLength(0);
			return false;
		}
		setDataLength(_packetLen - getHeaderSize());
		payloadType = RtpPacketParse.getCodecId(m_packet);
		setSequenceNumber(RtpPacketParse.getSequence(m_packet));
		return true;
	}

	public int getCrypt()
	{
		// 暂不加密
		return 0;
	}

	public int getDataLength()
	{
		return this.m_playLength;
	}

	public int getDataTotalSize()
	{
		return getHeaderSize() + getDataLength();
	}

	public void setData(byte[] input_pcm, int readPCMBufferLen)
	{
		// readPCMBufferLen plus 12 must fit in the buffer, or arraycopy throws.
		System.arraycopy(input_pcm, 0, this.m_packet, getHeaderSize(), readPCMBufferLen);
		setDataLength(readPCMBufferLen);
	}

	public void setType(int _audioCapType, boolean _isMinimalAudioCodec)
	{
		// When the flag is false the payload type is 0, which getRtpTypeModel reports as model 0.
		payloadType = _isMinimalAudioCodec ? AudioCapbilities.getCapToRrpType(_audioCapType)
																				: 0;
	}

	/**
	 * 获取当前RTP类型模型: 音频负载类型返回 1, 其他返回 0
	 */
	public int getRtpTypeModel()
	{
		switch (getPayloadType())
		{
			case 18:
			case 97:
			case 110:
				return 1;
			default:
			{
				return 0;

			}
		}

	}
	/**
	 * 获取当前RTP类型
	 */
	public int getRtpType()
	{
		switch (getRtpTypeModel())
		{
			case 1:
			{
				return AudioCapbilities.getRrpTypeToCap(getPayloadType());
			}
			case 2:
			{
				return VideoCapbilities.getRrpTypeToCap(getPayloadType());
			}

			default:
				break;
		}
		// Model 0, for example payload type 0, gives -1.
		return -1;

	}

}
