/*
 * Runs as a foreground service so that a screen-capture grant can be turned into a
 * MediaProjection. Each start shows an ongoing low-importance notification and becomes foreground.
 * It then reads the result code and data intent from the start intent, replaces any projection it
 * already holds and passes the new one to ProjectionObservable. The projection lasts until the
 * service is destroyed; at that point it is stopped and the notification is removed.
 */
package com.calleren.myapp.platform;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

import com.calleren.myapp.R;
import com.calleren.myapp.tools.ProjectionObservable;

/**
 * 屏幕共享的前台服务（mediaProjection 类型）：由 ProjectionUtils 带着录屏授权（"code"、"data"）启动，
 * 取得 MediaProjection 后交给 ProjectionObservable（UiCallMain.onChange 开始编码）
 */
public class BCService extends Service {
	static final String ChannelId = "com.calleren.bcservice";
	static final int NotificationId = 101;
	private MediaProjection m_projection = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Creating a channel that already exists leaves it unchanged, so doing this on every start
		// has no extra effect.
		NotificationChannel channel = new NotificationChannel(ChannelId, "屏幕共享", NotificationManager.IMPORTANCE_LOW);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		Notification notification = new Notification.Builder(this, ChannelId)
				.setOngoing(true)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle("正在共享屏幕")
				.build();
		// 须先成为前台服务，才能取得 MediaProjection
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// From Q on, the media-projection service type is passed explicitly; earlier versions
			// take no type.
			startForeground(NotificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
		} else {
			startForeground(NotificationId, notification);
		}
		if (intent != null) {
			int code = intent.getIntExtra("code", Activity.RESULT_CANCELED);
			Intent data = intent.getParcelableExtra("data");
			MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			// The previous projection is stopped before a new one replaces it, so a second start
			// does not leave two captures running.
			if (m_projection != null)
				m_projection.stop();
			// getMediaProjection gives null when the code is not RESULT_OK, and a missing data
			// intent also leaves the field null. In both cases ProjectionObservable is not told.
			m_projection = data == null ? null : manager.getMediaProjection(code, data);
			if (m_projection != null)
				ProjectionObservable.getInstance().onChange(m_projection);
		}
		// START_NOT_STICKY: the system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (m_projection != null) {
			m_projection.stop();
			m_projection = null;
		}
		stopForeground(STOP_FOREGROUND_REMOVE);
		super.onDestroy();
	}
}
