// 替身：代替 com.downloader.PRDownloader（文件下载库）的入口，只有应用调用的 initialize 与 download。
package com.downloader;

import android.content.Context;

public final class PRDownloader {
	private PRDownloader() {
	}

	/** 这里不保存断点续传记录，没有要准备的 */
	public static void initialize(Context context) {
	}

	/** 把 url 下载到 dirPath/fileName */
	public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
		return new DownloadRequestBuilder(url, dirPath, fileName);
	}
}
