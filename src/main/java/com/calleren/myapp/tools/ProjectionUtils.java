/*
 * Asks the user for screen-capture permission and, once it is granted, starts BCService as a
 * foreground service. The service intent carries the result code and the returned data intent.
 * Call start first: it stores the activity and opens the system consent screen. The host activity
 * must pass its own onActivityResult here. start calls stop first, so a service that is still
 * running is stopped before a new request.
 */
package com.calleren.myapp.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.platform.BCService;

@SuppressLint("NewApi")
public class ProjectionUtils {
	/**
	 * Sent with the consent request and checked in onActivityResult to recognise the reply.
	 */
	public static final int REQUEST_CODE = 0x65;
	
	private Activity mActivity;
	private MediaProjectionManager mManager;
	private Intent								mService;

	public void start(Activity activity) {
		mActivity = activity;
		this.stop();
			
		mManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		Intent intent = mManager.createScreenCaptureIntent();
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			mService = new Intent(this.mActivity, BCService.class);
			mService.putExtra("code", resultCode);
			mService.putExtra("data", data);
			
			// On Android 12 and later, a foreground service may be started only while the app is
			// in the foreground; a failed start is ignored.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
				if(PackageUtil.isAppInForeground(AppSetting.ThisApplication.getApplicationContext())){
					try{
						mActivity.startForegroundService(mService);
					}catch(Exception ex) {}
				}
			}else{
				mActivity.startForegroundService(mService);
			}
		}
	}

	public void stop() {
		if (mService != null && this.mActivity != null) {
			this.mActivity.stopService(mService);
			mService = null;
		}
	}
	
}
