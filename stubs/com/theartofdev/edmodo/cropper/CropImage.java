// 替身：代替 com.theartofdev.edmodo.cropper.CropImage（图片裁剪库的入口），只有应用调用的成员：
// activity(uri).start(activity) 打开 CropImageActivity，结果按 CROP_IMAGE_ACTIVITY_REQUEST_CODE 回到调用方，
// getActivityResult(data) 读出结果的 Uri 或错误。不做裁剪：交回的是给它的那张图。
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
	public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
	public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

	static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
	static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
	static final String EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";

	private CropImage() {
	}

	public static ActivityBuilder activity(Uri uri) {
		return new ActivityBuilder(uri);
	}

	/** 没有结果数据（如取消）时返回 null */
	public static ActivityResult getActivityResult(Intent data) {
		if (data == null) {
			return null;
		}
		return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
				(Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
	}

	public static final class ActivityBuilder {
		private final Uri m_source;

		ActivityBuilder(Uri source) {
			m_source = source;
		}

		public void start(Activity activity) {
			Intent intent = new Intent(activity, CropImageActivity.class);
			intent.putExtra(EXTRA_SOURCE, m_source);
			activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	public static final class ActivityResult {
		private final Uri m_uri;
		private final Exception m_error;

		ActivityResult(Uri uri, Exception error) {
			m_uri = uri;
			m_error = error;
		}

		/** 结果图片的 file:// Uri，getPath() 即本地文件路径 */
		public Uri getUri() {
			return m_uri;
		}

		public Exception getError() {
			return m_error;
		}
	}
}
