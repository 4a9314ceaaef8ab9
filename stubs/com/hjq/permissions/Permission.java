// 替身：代替 com.hjq.permissions.Permission（XXPermissions 库的权限名常量），只有应用用到的两个。
package com.hjq.permissions;

import android.Manifest;

public final class Permission {
	private Permission() {
	}

	public static final String CAMERA = Manifest.permission.CAMERA;
	public static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
}
