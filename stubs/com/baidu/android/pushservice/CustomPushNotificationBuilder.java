// 替身：代替 com.baidu.android.pushservice.CustomPushNotificationBuilder（百度推送的自定义通知样式），
// 只保存应用设置的布局、控件 id、标志与图标。
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {
	private final int m_layoutId;
	private final int m_iconId;
	private final int m_titleId;
	private final int m_textId;
	private int m_flags;
	private int m_defaults;
	private int m_statusbarIcon;
	private int m_layoutDrawable;

	public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
		m_layoutId = layoutId;
		m_iconId = iconId;
		m_titleId = titleId;
		m_textId = textId;
	}

	public void setNotificationFlags(int flags) {
		m_flags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		m_defaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		m_statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		m_layoutDrawable = drawable;
	}
}
