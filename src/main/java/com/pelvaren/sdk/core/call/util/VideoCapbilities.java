/*
 * Describes video capabilities, with vpx as the only named codec. matching compares the
 * comma-separated local and remote lists case-sensitively, in local order. It returns VPX when
 * either list is empty or nothing matches.
 */
package com.pelvaren.sdk.core.call.util;

import com.pelvaren.sdk.lib.StringUtil;

public class VideoCapbilities
{
	public final static int	Unknown		= 0;
	public final static int	VPX			= 1;

	public final static String getCapbilities()
	{
		return "vpx";
	}

	public final static int getCapbilitieType(String _videoName)
	{
		if ("vpx".equals(_videoName))
		{
			return VPX;
		}
		return Unknown;
	}

	public final static int getCapToRrpType(int _videoCapType)
	{
		// Ignores its argument and returns VPX (1) for every input; getRrpTypeToCap does the same.
		return VPX;
	}

	public final static int getRrpTypeToCap(int _rrpType)
	{
		return VPX;
	}

	/**
	 * 进行能力匹配, 选择主能力
	 * @param _localVideoCapbilities
	 *            本地能力
	 * @param _remoteVideoCapbilities
	 *            远端能力
	 * @return 返回匹配的主能力
	 */
	public final static int matching(String _localVideoCapbilities, String _remoteVideoCapbilities)
	{
		String[] _lacalCaps = StringUtil.StringToArray(_localVideoCapbilities, ",");
		if (_lacalCaps != null && _lacalCaps.length > 0)
		{
			String[] _remoteCaps = StringUtil.StringToArray(_remoteVideoCapbilities, ",");
			if (_remoteCaps != null && _remoteCaps.length > 0)
			{
				for (String _lacalCap : _lacalCaps)
				{
					for (int i = 0; i < _remoteCaps.length; i++)
					{
						// Unlike the audio matching, this comparison is case-sensitive. A matched
						// name other than "vpx" gives Unknown (0).
						if (_lacalCap.equals(_remoteCaps[i]))
						{
							return getCapbilitieType(_lacalCap);
						}
					}
				}
			}
		}

		// This is reached when a list is empty or no name matches.
		return VPX; // 返回默认编码
	}
}
