/*
 * Downloads a URL into a local file over HttpURLConnection, either on a new thread through
 * downFile or on the calling thread through the two _NoThread methods, and fetches one image into
 * a Bitmap through getBitMap. Progress, completion with the saved path, and failure go to the
 * optional Handler as Messages. savePath, resumable and fileLength are instance state that both
 * download methods read. An empty savePath is replaced by a temporary path and kept, so
 * getSavePath afterwards tells where the data went.
 */
package com.platform.codes.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.platform.codes.libs.MediaManagerBase;
import com.platform.codes.libs.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {
	/**
	 * Holds the worker from the latest downFile call; another call replaces the reference without
	 * stopping the earlier thread.
	 */
	Thread downloadThread = null;
	// 保存路径，为空时使用临时文件
	private String savePath = null;
	//是否支持断点续传
	private boolean resumable = false;
	//文件大小
	private long fileLength = 0;

	private Handler handler;
	// 要下载文件的url
	private String downloadUrl;

	//接口超时时间
	public int m_timeOut_Connent = 10000;
	public int m_timeOut_Read = 10000;
	// 下载进度
	public static final int FILE_DOWNLOADING = 506;
	// 下载结束
	public static final int FILE_DOWNLOAD_COMPLETE = 507;
	// 下载出错
	public static final int FILE_DOWNLOAD_FAILED = 508;

	public FileDownloader() {
	}

	public FileDownloader(String downloadUrl, Handler handler) {
		this.downloadUrl = downloadUrl;
		this.handler = handler;
	}

	/**
	 * Does nothing when no Handler was given, so a download can run with no listener.
	 */
	private void sendMessage(int type, Object object) {
		if (handler != null) {
			Message m = new Message();
			m.what = type;
			m.obj = object;
			handler.sendMessage(m);
		}
	}

	/**
	 * Closes whichever resources are non-null and ignores close errors, so finally blocks can pass
	 * partly opened state or streams already closed by the caller.
	 */
	private static void close(InputStream content, FileOutputStream fos, HttpURLConnection connection) {
		if (content != null) {
			try {
				content.close();
			} catch (IOException e) {
			}
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
			}
		}
		if (connection != null) {
			connection.disconnect();
		}
	}

	private void sendProgress(int percent) {
		if (handler != null) {
			Message m = new Message();
			m.what = FILE_DOWNLOADING;
			m.obj = new Integer(percent);
			handler.sendMessage(m);
		}
	}

	/**
	 * Returns at once. The boolean result of the worker is dropped, so the outcome reaches callers
	 * only through Handler messages, which the Handler delivers on its own looper thread.
	 */
	public void downFile() {
		downloadThread = new Thread() {
			public final void run() {
				downFile_NoThread();
			};
		};
		downloadThread.start();
	}

	public boolean downFile_NoThread() {
		InputStream content = null;
		FileOutputStream fos = null;
		HttpURLConnection connection = null;
		try {
			// The generated path is kept in the field, so getSavePath and later calls reuse it.
			if (StringUtil.StringEmpty(savePath)) {
				savePath = MediaManagerBase.createTempFilePath();
			}
			File tempFile = new File(savePath);
			// The second argument is true exactly when resuming is off. A failed create throws, so
			// control reaches the catch and the failure message.
			if (!MediaManagerBase.createNewFile(tempFile, !resumable)) {
				throw new Exception();
			}
			long downloadPos = 0;
			// The length of the file already on disk becomes the resume offset. If the file cannot
			// be opened, the offset stays 0 and the download starts over.
			if (resumable) {
				try {
					RandomAccessFile raFile = new RandomAccessFile(tempFile, "r");
					downloadPos = raFile.length();
					raFile.close();
					raFile = null;
				} catch (Exception ex) {
				}
			}
			// 获取需要下载文件资源的路径
			URL url = new URL(downloadUrl);

			connection = (HttpURLConnection) url.openConnection();// 获得该文件的资源
			connection.setConnectTimeout(m_timeOut_Connent);
			connection.setReadTimeout(m_timeOut_Read);
			if (downloadPos > 0) {
				// Requests only the missing bytes up to fileLength: an offset of 4096 with
				// fileLength 10000 sends bytes=4096-10000.
				connection.setRequestProperty("Range", "bytes=" + downloadPos + "-" + fileLength);
			}
			content = connection.getInputStream();// 从获得该文件的资源得到一个输入流

			byte[] buffer = new byte[1024];// 这是一个容量为1024的数组，暂时用来存文件片段
			int len = -1;
			long totalBytes = 0;
			long fileSize = 0;
			int percent = 0;
			// Percent is based on fileLength when resuming and on the response Content-Length
			// otherwise. With 2500 of 10000 bytes already on disk, 25 is reported before new data
			// arrives.
			if (resumable) {
				fileSize = fileLength;
				if (downloadPos > 0) {
					percent = (int) (downloadPos * 100 / fileSize);
					sendProgress(percent);
				}
			} else {
				fileSize = connection.getContentLength();// 获得该文件的大小
			}

			// 以追加模式打开文件输出流
			fos = new FileOutputStream(savePath, true);
			while (true) {
				len = content.read(buffer);
				if (len == -1)
					break;
				fos.write(buffer, 0, len);
				totalBytes += len;
				// A message goes out only when the whole percent rises. With a size of 100000, 512
				// bytes gives 0 and sends nothing, while 1024 gives 1 and sends one.
				int percent2 = (int) (totalBytes * 100 / fileSize);
				if (percent2 > percent) {
					sendProgress(percent2);
					percent = percent2;
				}
			}
			content.close();// 关闭输入流
			fos.close();// 关闭文件输出流
			sendMessage(FILE_DOWNLOAD_COMPLETE, savePath);// 下载结束
			return true;
		} catch (Exception e) {
			sendMessage(FILE_DOWNLOAD_FAILED, null);
		} finally {
			close(content, fos, connection);
		}
		return false;
	}

	/**
	 * Follows the same flow as downFile_NoThread with two differences. A failed create or a null
	 * stream returns false without any message. The data is flushed and synced before completion
	 * is reported.
	 */
	public boolean downUpdateFile_NoThread() {
		InputStream content = null;
		FileOutputStream fos = null;
		byte[] buffer = null;
		HttpURLConnection connection = null;
		try {
			if (StringUtil.StringEmpty(savePath)) {
				savePath = MediaManagerBase.createTempFilePath();
			}
			File tempFile = new File(savePath);

			if (!MediaManagerBase.createNewFile(tempFile, !resumable)) {
				return false;
			}
			long downloadPos = 0;
			if (resumable) {
				try {
					RandomAccessFile raFile = new RandomAccessFile(tempFile, "r");
					downloadPos = raFile.length();
					raFile.close();
					raFile = null;
				} catch (Exception ex) {
				}
			}

			// 获取需要下载文件资源的路径
			URL url = new URL(downloadUrl);

			connection = (HttpURLConnection) url.openConnection();// 获得该文件的资源
			connection.setConnectTimeout(m_timeOut_Connent);
			connection.setReadTimeout(m_timeOut_Read);
			if (downloadPos > 0) {
				connection.setRequestProperty("Range", "bytes=" + downloadPos + "-" + fileLength);
			}
			content = connection.getInputStream();// 从获得该文件的资源得到一个输入流
			if (content == null) {
				return false;
			}

			buffer = new byte[1024];// 这是一个容量为1024的数组，暂时用来存文件片段
			int len = -1;
			long totalBytes = 0;
			long fileSize = 0;
			int percent = 0;
			if (resumable) {
				fileSize = fileLength;
				if (downloadPos > 0) {
					percent = (int) (downloadPos * 100 / fileSize);
					sendProgress(percent);
				}
			} else {
				fileSize = connection.getContentLength();// 获得该文件的大小
			}

			// 以追加模式打开文件输出流
			fos = new FileOutputStream(savePath, true);
			while (true) {
				len = content.read(buffer);
				if (len == -1)
					break;
				fos.write(buffer, 0, len);
				totalBytes += len;
				int percent2 = (int) (totalBytes * 100 / fileSize);
				if (percent2 > percent) {
					sendProgress(percent2);
					percent = percent2;
				}
			}
			try {
				fos.flush();
			} catch (Exception ex) {
			}
			try {
				// Forces the written bytes to the storage device before the completion message;
				// failures of either step are ignored.
				fos.getFD().sync();
			} catch (Exception ex) {
			}
			sendMessage(FILE_DOWNLOAD_COMPLETE, savePath);// 下载结束
			return true;

		} catch (Exception e) {
		} finally {
			close(content, fos, connection);
		}
		// Reached only after an exception, because each early return inside the try skips this
		// line.
		sendMessage(FILE_DOWNLOAD_FAILED, null);
		return false;
	}

	/**
	 * Reads the whole body into memory and decodes it. Returns null for a malformed URL, an I/O
	 * error, a missing or zero Content-Length, or bytes that do not decode. Calls on one instance
	 * run one at a time.
	 */
	public synchronized Bitmap getBitMap(String urlAddress) {
		InputStream inputStream = null;
		Bitmap bitmap = null;
		URL mUrl = null;
		try {
			mUrl = new URL(urlAddress);
		} catch (MalformedURLException e) {
			return null;
		}

		HttpURLConnection httpConn = null;
		try {
			httpConn = (HttpURLConnection) mUrl.openConnection();
			if (httpConn != null) {
				httpConn.setConnectTimeout(m_timeOut_Connent);
				httpConn.setReadTimeout(m_timeOut_Read);
				httpConn.setDoInput(true);
				httpConn.connect();

				inputStream = httpConn.getInputStream();
				if (inputStream != null) {
					int httplength = httpConn.getContentLength();
					if (httplength > 0) {
						int bytesReadTotal = 0;
						byte[] data = new byte[httplength];
						byte[] buffer = new byte[1024];
						for (;;) {
							// The read size shrinks to the space left in data, so once data is
							// full a zero-length read returns 0 and ends the loop. For a length of
							// 2500, reads ask for 1024, 1024 and 452 bytes.
							int bytesReadStep = inputStream.read(buffer, 0, Math.min(buffer.length, data.length - bytesReadTotal));
							if (bytesReadStep <= 0) {
								break;
							}
							System.arraycopy(buffer, 0, data, bytesReadTotal, bytesReadStep);
							bytesReadTotal = bytesReadTotal + bytesReadStep;
						}
						try {
							bitmap = BitmapFactory.decodeByteArray(data, 0, httplength);
						} catch (OutOfMemoryError error) {
							// After an OutOfMemoryError, garbage collection is requested and
							// decoding is tried once more; an error on that second try is not
							// caught here.
							System.gc();
							bitmap = BitmapFactory.decodeByteArray(data, 0, httplength);
						} catch (Exception error) {
							// 解码失败时返回 null
						}
					}
				}
			}
		} catch (IOException error) {
		} finally {
			close(inputStream, null, httpConn);
		}
		return bitmap;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setDownFileUrl(String url) {
		downloadUrl = url;
	}

	public void setSavePath(String path) {
		savePath = path;
	}
}
