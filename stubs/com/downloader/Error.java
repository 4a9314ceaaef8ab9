// 替身：代替 com.downloader.Error（PRDownloader 库的下载错误）：服务器的错误状态或连接、读写异常。
package com.downloader;

/**
 * Holds only a message, unlike PRDownloader's Error with its isServerError and isConnectionError
 * flags.
 */
public class Error {
	private final String m_message;

	public Error(String message) {
		m_message = message;
	}

	@Override
	public String toString() {
		return "下载错误: " + m_message;
	}
}
