// 替身：代替 PRDownloader 库的请求构造器（调用方只在链式调用里用到它，不写它的类名）。
package com.downloader;

/**
 * Only build is offered; PRDownloader's builder also sets tag, priority, timeouts and headers.
 */
public class DownloadRequestBuilder {
	final String m_url;
	final String m_dirPath;
	final String m_fileName;

	DownloadRequestBuilder(String url, String dirPath, String fileName) {
		m_url = url;
		m_dirPath = dirPath;
		m_fileName = fileName;
	}

	public DownloadRequest build() {
		return new DownloadRequest(this);
	}
}
