// 替身：代替 com.downloader.OnDownloadListener（PRDownloader 库的完成/出错监听）。
package com.downloader;

public interface OnDownloadListener {
	/** 文件已完整写入，在主线程回调 */
	void onDownloadComplete();

	/** 下载失败，在主线程回调 */
	void onError(Error error);
}
