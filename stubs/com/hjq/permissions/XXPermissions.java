// 替身：代替 com.hjq.permissions.XXPermissions（运行时权限申请库），只有应用调用的成员：
// 通过 Context 检查，通过所在 Activity 申请（一个不显示的 Fragment 接收结果），回调已授予与被拒绝的权限。
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
	private static final String FRAGMENT_TAG = "com.hjq.permissions.request";
	private static final int REQUEST_CODE = 1025;

	private final Context m_context;
	private final List<String> m_permissions = new ArrayList<>();

	private XXPermissions(Context context) {
		m_context = context;
	}

	public static XXPermissions with(Context context) {
		return new XXPermissions(context);
	}

	public XXPermissions permission(String... permissions) {
		m_permissions.addAll(Arrays.asList(permissions));
		return this;
	}

	/** 已全部授予时直接回调；否则由所在 Activity 弹出系统申请，结果到来时回调 */
	public void request(OnPermissionCallback callback) {
		if (isGranted(m_context, m_permissions.toArray(new String[0]))) {
			callback.onGranted(new ArrayList<>(m_permissions), true);
			return;
		}
		Activity activity = findActivity(m_context);
		RequestFragment fragment = new RequestFragment();
		fragment.m_permissions = m_permissions.toArray(new String[0]);
		fragment.m_callback = callback;
		activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
	}

	/**
	 * Checks every name with checkSelfPermission alone; the library handles special permissions
	 * such as SYSTEM_ALERT_WINDOW through their own settings checks, which this stub does not do.
	 */
	public static boolean isGranted(Context context, String... permissions) {
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** 打开本应用的系统设置页，让用户手动开启权限 */
	public static void startPermissionActivity(Context context, String... permissions) {
		// The permissions argument is ignored and the app details page always opens, while the
		// library uses the argument to choose a settings page for special permissions.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static Activity findActivity(Context context) {
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (Activity) context;
	}

	/** 不显示界面的 Fragment：加入后发出申请，收到结果后回调并移除自己 */
	public static class RequestFragment extends Fragment {
		String[] m_permissions;
		OnPermissionCallback m_callback;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (m_permissions == null) {
				// 重建出来的实例没有申请内容
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			requestPermissions(m_permissions, REQUEST_CODE);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			if (requestCode != REQUEST_CODE || m_callback == null) {
				return;
			}
			Activity activity = getActivity();
			List<String> granted = new ArrayList<>();
			List<String> denied = new ArrayList<>();
			boolean doNotAskAgain = false;
			for (String permission : m_permissions) {
				if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
					granted.add(permission);
				} else {
					denied.add(permission);
					if (!activity.shouldShowRequestPermissionRationale(permission)) {
						doNotAskAgain = true;
					}
				}
			}
			OnPermissionCallback callback = m_callback;
			m_callback = null;
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			if (!granted.isEmpty()) {
				callback.onGranted(granted, denied.isEmpty());
			}
			if (!denied.isEmpty()) {
				callback.onDenied(denied, doNotAskAgain);
			}
		}
	}
}
