// 替身：代替 com.hjq.permissions.OnPermissionCallback（XXPermissions 库的申请结果回调）。
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
	/** permissions 为已授予的权限，allGranted 表示申请的权限是否全部授予 */
	void onGranted(List<String> permissions, boolean allGranted);

	/** permissions 为被拒绝的权限，doNotAskAgain 表示其中有被选了“不再询问”的 */
	void onDenied(List<String> permissions, boolean doNotAskAgain);
}
