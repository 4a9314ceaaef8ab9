/*
 * Reads and writes big-endian fields in place in a caller-supplied byte array: a 4-byte key at
 * bytes 0 to 3, a 1-byte flag at 4, a 4-byte IP at 5 to 8 and a 2-byte port at 9 and 10. The array
 * must hold at least 11 bytes. The getters call the address fields WAN and the setters call them
 * LAN, but both use the same bytes.
 */
package com.pelvaren.sdk.core.call.util;

public class NatPacket
{
	public NatPacket(byte apacket[], int aLen)
	{
		packet = apacket;
		packet_len = aLen;
	}

	public long getFlag()
	{
		return getLong(packet, 4, 5);
	}

	public long getKeyValue()
	{
		return getLong(packet, 0, 4);
	}

	public long getWanIP()
	{
		return getLong(packet, 5, 9);
	}

	public int getWanPort()
	{
		return getShort(packet, 9, 11);
	}

	public void setFlag(long flag)
	{
		setLong(flag, packet, 4, 5);
	}

	public void setKeyValue(long keyval)
	{
		setLong(keyval, packet, 0, 4);
	}

	public void setLanIP(long ip)
	{
		setLong(ip, packet, 5, 9);
	}

	public void setLanPort(int port)
	{
		setShort(port, packet, 9, 11);
	}

	public byte packet[];
	public int packet_len;

	/**
	 * The third argument is an end index, not a length. Bytes from _offset up to _len-1 are
	 * combined most significant first, so bytes {0x0A,0x00,0x00,0x01} over 0..4 give 0x0A000001.
	 */
	public static long getLong(byte _data[], int _offset, int _len)
	{
		long res = 0;
		for (int i = _offset; i < _len; i++)
			res = res << 8 | (long) (_data[i] & 0xFF);

		return res;
	}

	public static int getShort(byte _data[], int _offset, int _len)
	{
		int res = 0;
		for (int i = _offset; i < _len; i++)
		{
			res = res << 8 | _data[i] & 0xFF;
		}

		return res;
	}

	public static void setLong(long _value, byte _data[], int _offset, int _len)
	{
		// Fills from the end index backwards, putting the lowest byte last; bits wider than the
		// field are dropped.
		while ( --_len >= _offset)
		{
			_data[_len] = (byte) (int) (_value & 255L);
			_value >>= 8;
		}

	}

	public static void setShort(int _value, byte _data[], int _offset, int _len)
	{
		while ( --_len >= _offset)
		{
			_data[_len] = (byte) (_value & 255);
			_value >>= 8;
		}
	}

}
