// 替身：代替 com.downloader.OnStartOrResumeListener（PRDownloader 库的监听接口）。
package com.downloader;

public interface OnStartOrResumeListener {
	/** 开始（或继续）下载时在主线程回调 */
	void onStartOrResume();
}
