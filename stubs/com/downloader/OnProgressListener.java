// 替身：代替 com.downloader.OnProgressListener（PRDownloader 库的进度监听）。
package com.downloader;

public interface OnProgressListener {
	/** 下载进度，在主线程回调 */
	void onProgress(Progress progress);
}
