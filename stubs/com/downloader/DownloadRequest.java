// 替身：代替 PRDownloader 库的一次下载请求（调用方只在链式调用里用到它）：在工作线程用 HTTP GET
// 把 URL 写到文件，开始、进度、完成或出错都在主线程回调。不提供暂停与取消，那两个监听不会被调用。
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
	private static final AtomicInteger g_nextId = new AtomicInteger(1);
	private static final int TIMEOUT = 20000;

	private final String m_url;
	private final File m_file;
	private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
	private OnStartOrResumeListener m_startListener;
	private OnPauseListener m_pauseListener;
	private OnCancelListener m_cancelListener;
	private OnProgressListener m_progressListener;

	DownloadRequest(DownloadRequestBuilder builder) {
		m_url = builder.m_url;
		m_file = new File(builder.m_dirPath, builder.m_fileName);
	}

	public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
		m_startListener = listener;
		return this;
	}

	public DownloadRequest setOnPauseListener(OnPauseListener listener) {
		m_pauseListener = listener;
		return this;
	}

	public DownloadRequest setOnCancelListener(OnCancelListener listener) {
		m_cancelListener = listener;
		return this;
	}

	public DownloadRequest setOnProgressListener(OnProgressListener listener) {
		m_progressListener = listener;
		return this;
	}

	/** 开始下载，返回这次下载的编号 */
	public int start(OnDownloadListener listener) {
		int id = g_nextId.getAndIncrement();
		Thread thread = new Thread(() -> run(listener), "PRDownloader-" + id);
		thread.start();
		return id;
	}

	private void run(OnDownloadListener listener) {
		if (m_startListener != null) {
			m_mainHandler.post(m_startListener::onStartOrResume);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(m_url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code >= 400) {
				Error error = new Error("HTTP " + code + " " + conn.getResponseMessage());
				m_mainHandler.post(() -> listener.onError(error));
				return;
			}
			long total = conn.getContentLengthLong();
			File dir = m_file.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			long current = 0;
			long lastPercent = -1;
			// Always writes the target file from byte zero; PRDownloader can resume a partial
			// download with an HTTP Range request.
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(m_file)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					current += n;
					// 只在知道总长且百分比变化时报告，避免塞满主线程
					if (m_progressListener != null && total > 0 && current * 100 / total != lastPercent) {
						lastPercent = current * 100 / total;
						Progress progress = new Progress(current, total);
						m_mainHandler.post(() -> m_progressListener.onProgress(progress));
					}
				}
			}
			m_mainHandler.post(listener::onDownloadComplete);
		} catch (Exception e) {
			Error error = new Error(e.toString());
			m_mainHandler.post(() -> listener.onError(error));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
