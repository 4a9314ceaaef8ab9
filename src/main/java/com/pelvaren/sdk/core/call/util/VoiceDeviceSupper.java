/*
 * Returns true when the system info text is empty, when it contains one of the listed substrings,
 * or when Build.MANUFACTURER is "unknown" in any case; otherwise it returns false.
 */
package com.pelvaren.sdk.core.call.util;

import android.os.Build;

import com.pelvaren.sdk.lib.StringUtil;
import com.pelvaren.sdk.work.AppTool;

public class VoiceDeviceSupper
{
	/**
	 * 对列出的机型或未知厂商返回 true
	 */
	public static boolean checkRecordSampleRate()
	{
		String _deviceTag = AppTool.GetSystemInfo().toString();
		if (StringUtil.StringEmpty(_deviceTag))
		{
			return true;
		}
		// Lower-cased so the substring checks ignore case.
		_deviceTag = _deviceTag.toLowerCase();
		if (_deviceTag.indexOf("yulong") > -1 // 宇龙- 酷派
			|| _deviceTag.indexOf("bird") > -1
			|| _deviceTag.indexOf("coolpad") > -1 || _deviceTag.indexOf("gionee") > -1 || _deviceTag.indexOf("dell") > -1
			|| _deviceTag.indexOf("x2011") > -1
			)
		{
			return true;
		}

		if (_deviceTag.indexOf("xt882") > -1)
		{
			return true;
		}

		String mb = Build.MANUFACTURER;
		if (mb == null)
		{
			// A null manufacturer becomes empty and so leads to false.
			mb = "";
		}
		if ("unknown".equals(mb.toLowerCase()))
		{
			return true;
		}
		return false;
	}

}
