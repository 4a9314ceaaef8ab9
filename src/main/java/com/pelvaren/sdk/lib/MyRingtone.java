package com.pelvaren.sdk.lib;

import android.content.Context;
import android.net.Uri;

import com.pelvaren.sdk.work.LogInfoSwitch;

/**
 * SDK 的铃声播放：沿用基础库 com.platform.codes.libs.MyRingtone
 */
public class MyRingtone extends com.platform.codes.libs.MyRingtone {

	public MyRingtone(Context context) {
		super(context);
	}

	/**
	 * 打开失败返回 null；streamType 小于 0 时用默认的铃声流
	 */
	public static MyRingtone getRingtone(Context context, Uri ringtoneUri, int streamType) {
		MyRingtone ringtone = null;
		try {
			ringtone = new MyRingtone(context);
			if (streamType >= 0)
				ringtone.setStreamType(streamType);
			ringtone.open(ringtoneUri);
		} catch (Exception e) {
			LogInfoSwitch.printException(e);
			return null;
		}
		return ringtone;
	}
}
