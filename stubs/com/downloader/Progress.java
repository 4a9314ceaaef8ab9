// 替身：代替 com.downloader.Progress（PRDownloader 库的进度值）。
package com.downloader;

public class Progress {
	public long currentBytes;
	public long totalBytes;

	public Progress(long currentBytes, long totalBytes) {
		this.currentBytes = currentBytes;
		this.totalBytes = totalBytes;
	}
}
