// 替身：代替 com.downloader.OnPauseListener（PRDownloader 库的监听接口）。
package com.downloader;

public interface OnPauseListener {
	/** 暂停时在主线程回调 */
	void onPause();
}
