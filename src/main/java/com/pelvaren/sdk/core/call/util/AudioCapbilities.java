/*
 * Maps audio codec names, numeric codec types and RTP payload numbers to one another, and picks a
 * codec from a peer's comma-separated capability list. The local offer comes from getCapbilities,
 * which lists only G729 for one call type. getCalledCapbiliteType follows the local preference
 * order and getMainMatching follows the peer's order. Both return Unknown when either list is
 * empty or nothing matches.
 */
package com.pelvaren.sdk.core.call.util;

import com.pelvaren.sdk.api.sub.ULSCallType;
import com.pelvaren.sdk.lib.StringUtil;

public class AudioCapbilities
{
	public final static int	G729			= 0;
	public final static int	OPUS			= 1;
	public final static int	SPEEX			= 2;
	public final static int	Unknown			= -1;

	public final static String getCapbilities(ULSCallType _callType) // 获取音频能力
	{
		// Only the call type whose ordinal is 2 limits the offer to G729; every other type gets
		// the full list.
		return getCapbilities(_callType.ordinal() == 2 ? true : false);
	}

	public final static String getCapbilities(boolean _isOnlyG729)
	{
		// The order in this string is the local preference order that getCalledCapbiliteType
		// walks.
		return !_isOnlyG729 ? "Opus,G729,Speex" : "G729";
	}

	public final static int getCalledCapbiliteType(ULSCallType _callType, String _calledAudioCap)
	{
		String[] _localAudionCapList = StringUtil.StringToArray(getCapbilities(_callType), ",");
		if (_localAudionCapList == null || _localAudionCapList.length <= 0)
		{
			return Unknown;
		}
		String[] _calledAudionCapList = StringUtil.StringToArray(_calledAudioCap, ",");
		if (_calledAudionCapList == null || _calledAudionCapList.length <= 0)
		{
			return Unknown;
		}
		// The outer loop runs over local codecs, so local order wins: local "Opus,G729,Speex"
		// against peer "Speex,G729" returns G729.
		for (String _lacalCap : _localAudionCapList)
		{
			for (int i = 0; i < _calledAudionCapList.length; i++)
			{
				// The comparison ignores case, so a peer's "opus" matches "Opus".
				if (_lacalCap.equalsIgnoreCase(_calledAudionCapList[i]))
				{
					return getCapbilitieType(_lacalCap);
				}
			}
		}

		return Unknown;
	}

	// 音频能力转 RTP 负载类型
	public final static int getCapToRrpType(int _audioCapType)
	{
		// Unrecognized types, including Unknown (-1), map to 18, the same payload number as G729.
		switch (_audioCapType)
		{
			case G729:
				return 18;
			case OPUS:
				return 110;
			case SPEEX:
				return 97;
			default:
				return 18;
		}

	}

	public final static String getCapbilitieStr(int _cap)
	{
		switch (_cap)
		{
			case G729:
				return "G729";
			case OPUS:
				return "Opus";
			case SPEEX:
				return "Speex";
			default:
				// Unknown types give an empty string, not null.
				return "";
		}
	}

	public final static int getCapbilitieType(String _audioName)
	{
		if ("G729".equalsIgnoreCase(_audioName))
		{
			return G729;
		}
		if ("Opus".equalsIgnoreCase(_audioName))
		{
			return OPUS;
		}
		if ("Speex".equalsIgnoreCase(_audioName))
		{
			return SPEEX;
		}
		// This is the same value as Unknown.
		return -1;
	}

	public final static int getMainMatching(ULSCallType _callType, String _calledAudioCap)
	{
		String[] _calledAudionCapList = StringUtil.StringToArray(_calledAudioCap, ",");
		if (_calledAudionCapList == null || _calledAudionCapList.length <= 0)
		{
			return Unknown;
		}
		String[] _localAudionCapList = StringUtil.StringToArray(getCapbilities(_callType), ",");
		if (_localAudionCapList == null || _localAudionCapList.length <= 0)
		{
			return Unknown;
		}

		// Here the outer loop is the peer's list, so the peer's order wins: peer "Speex,G729"
		// against local "Opus,G729,Speex" returns SPEEX.
		for (String _lacalCap : _calledAudionCapList)
		{
			for (int i = 0; i < _localAudionCapList.length; i++)
			{
				if (_lacalCap.equalsIgnoreCase(_localAudionCapList[i]))
				{
					return getCapbilitieType(_lacalCap);
				}
			}
		}
		return Unknown;
	}

	// RTP 负载类型转音频能力
	public final static int getRrpTypeToCap(int _rrpType)
	{
		// Any other payload number is treated as G729, so an unknown type taken through
		// getCapToRrpType and back comes out as G729.
		switch (_rrpType)
		{
			case 18:
				return G729;
			case 110:
				return OPUS;
			case 97:
				return SPEEX;
			default:
				return G729;
		}
	}
}
