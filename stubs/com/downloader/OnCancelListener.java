// 替身：代替 com.downloader.OnCancelListener（PRDownloader 库的监听接口）。
package com.downloader;

public interface OnCancelListener {
	/** 取消时在主线程回调 */
	void onCancel();
}
