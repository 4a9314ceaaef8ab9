/*
 * Base for POST requests. executePost stores the parameters and a time-based multipart boundary,
 * then applies default timeouts unless SetTimerOut was called. It opens and configures a
 * connection through createConnection and openPostConnection, writes the body with writePostBody,
 * and passes the connection to the subclass's explanHttpResponse. Any exception goes to
 * httpException instead. postParams and boundary are fields that executePost sets and the later
 * steps read, so that call comes first.
 */
package com.platform.codes.network;

import android.os.Build;

import com.platform.codes.libs.Logs;
import com.platform.codes.libs.MediaManagerBase;
import com.platform.codes.libs.MyGZip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpHelper {

	/**
	 * Becomes true after any SetTimerOut call, including the default one made by executePost, so
	 * defaults are applied at most once per instance.
	 */
	boolean customTimeout = false;// false=使用默认超时参数 true=自定义
	int connectTimeout = 15 * 1000;
	int readTimeout = 15 * 1000;

	public boolean IsGetResultData = true;
	public boolean m_resultReplayEntry = true;

	public boolean m_downOpenGzip = true; // 下载数据启用 gzip 压缩功能
	public boolean m_uploadOpenGzip = false; // 上传文件并启用Gzip压缩功能
	public int m_autoCheckLastModifide = 0; // 0=不检查服务器最后修改时间 1=自动从本地获取
	public String m_Last_Modified = null; // If-Modified-Since:
											// Mon, 06 Apr 2009
											// 14:18:33 GMT

	PostParameterArray postParams = null;
	String boundary = "";
	String lineEnd = "\r\n";

	/**
	 * true advertises gzip and deflate, which getHttpAccpetEcoding undoes on the response; false
	 * sends an empty Accept-Encoding value.
	 */
	public static HttpURLConnection SetHttpDownOpenGzip(final HttpURLConnection httpConnection, boolean opensip) {
		if (opensip) {
			httpConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
		} else {
			httpConnection.setRequestProperty("Accept-Encoding", "");
		}
		return httpConnection;
		// 客户端可以告诉服务器它可接受的响应编码方式，例如，gzip表示只接受服务器按gzip格式压缩的输出。然后，服务器会告诉客户端它使用了哪一个响应编码方式
		// 客户端并不需要接受服务器选择的那个编码方式，它还可以重新选择一种它可以接受的编码方式，而这个信息会由服务器返回的Transfer-Encoding、Content-Type、或Content-Encoding头指定
		// 注意，Accept-Encoding头一般与Accept-Charset不同，以区别开客户端想要从服务器那里得到的字符编码和文本压缩方式之间的差别
	}

	/**
	 * An empty or null value sends no condition at all.
	 */
	public static HttpURLConnection SetHttpLastModfied(final HttpURLConnection httpConnection, String LastModfidedString) {
		if (LastModfidedString != null && !"".equals(LastModfidedString)) {
			httpConnection.setRequestProperty("If-Modified-Since", LastModfidedString);
		}
		return httpConnection;
	}

	public static HttpURLConnection SetHttpUploadOpenGzip(final HttpURLConnection httpConnection, boolean opensip) {
		return httpConnection;
	}

	@SuppressWarnings("resource")
	private int writePostBody(OutputStream writeStream) {
		int postContentLength = 0;
		try {
			if (postParams == null) {
				return 0;
			}

			boolean bFile = postParams == null ? false : postParams.IsFile;
			StringBuilder normalSendString = new StringBuilder();

			PostParameter param = null;
			for (Iterator<PostParameter> iterator = postParams.getParmesList().iterator(); iterator.hasNext();) {
				param = iterator.next();
				if (param == null)
					continue;

				if (bFile) {
					StringBuilder urlBuilder = new StringBuilder();
					File uploadFile = null;
					if (param.IsFile) {
						String filePath = param.Value.toString();
						uploadFile = MediaManagerBase.GetCheckFileExistsObject(filePath);
						// A missing file is skipped entirely, part header included.
						if (uploadFile == null) {
							continue; // 要发送的文件不存在
						}
						urlBuilder.append("; filename=\"").append(uploadFile.getName()).append("\"").append(lineEnd);
						urlBuilder.append("Content-Type: application/octet-stream").append(lineEnd + lineEnd);

					} else {
						urlBuilder.append(lineEnd + lineEnd);
						urlBuilder.append(param.Value.toString() + lineEnd);
					}
					// The shared header prefix is inserted only now because the tail differs: file
					// parts add filename and Content-Type, and text parts add a blank line and the
					// value.
					urlBuilder.insert(0, "--" + boundary + lineEnd + "Content-Disposition: form-data; name=\"" + param.Key + "\"");

					if (param.IsFile) {
						byte[] buff = urlBuilder.toString().getBytes("UTF-8");
						postContentLength += buff.length;
						writeStream.write(buff);
						byte[] buf = new byte[2048];
						int len = 0;
						if (!m_uploadOpenGzip) {
							RandomAccessFile ra = new RandomAccessFile(uploadFile, "r");
							try {
							// With a positive limit only the tail is sent: a 10000-byte file with
							// a limit of 4000 is read from offset 6000.
							if (param.m_uploadMaxLenght > 0 && ra.length() > param.m_uploadMaxLenght) {
								ra.seek(ra.length() - param.m_uploadMaxLenght);// 从文件结尾开始偏移指定大小的字节，上传文件尾部
							}
							while (true) {
								len = ra.read(buf, 0, 2048);
								if (len <= 0)
									break;
								postContentLength += len;
								writeStream.write(buf, 0, len);
							}
							} finally {
								ra.close();
							}
						} else {
							// 压缩后上传临时文件，发送完毕后删除
							String TempFilePaht = MyGZip.CompressGzipFile(param.Value.toString(), param.m_uploadMaxLenght);
							if (TempFilePaht != null) {
								RandomAccessFile ra = new RandomAccessFile(TempFilePaht, "r");
								try {

								while (true) {
									len = ra.read(buf, 0, 2048);
									if (len <= 0)
										break;
									postContentLength += len;
									writeStream.write(buf, 0, len);
								}

								} finally {
									ra.close();
									MediaManagerBase.DeleteFile(TempFilePaht);
								}
							}

						}
						buff = lineEnd.getBytes();
						postContentLength += buff.length;
						writeStream.write(buff);

					} else {
						normalSendString.append(urlBuilder.toString());
					}
					urlBuilder.setLength(0);

				} else {
					normalSendString.append(param.Key).append("=");
					if (param.Value != null) {
						normalSendString.append(URLEncoder.encode(param.Value.toString(), "UTF-8"));
					}
					normalSendString.append("&");
				}
			}
			// A multipart body with no text parts is ended with a line break and a boundary line.
			if (bFile && normalSendString.length() <= 0) {
				normalSendString.append(lineEnd).append("--").append(boundary).append(lineEnd);
			}

			if (normalSendString.length() > 0) {
				byte[] buff = normalSendString.toString().getBytes("UTF-8");
				postContentLength += buff.length;
				writeStream.write(buff);
				normalSendString.setLength(0);
			}

		} catch (Exception ex) {
			Logs.PrintException(ex);
			postContentLength = -1;
		} finally {
			if (writeStream != null) {
				try {
					writeStream.close();
				} catch (IOException e) {
				}
			}
		}
		return postContentLength;
	}

	/**
	 * Returns null, after disconnecting, if opening or any setting throws.
	 */
	private HttpURLConnection createConnection(String url, final Boolean bFile) {
		HttpURLConnection connection = null;
		try {
			connection = openPostConnection(url, bFile, boundary);
			if (connection != null) {
				// 上传压缩文件时超时时间加长
				connection.setConnectTimeout(m_uploadOpenGzip ? connectTimeout * 2 : connectTimeout);
				connection.setReadTimeout(m_uploadOpenGzip ? readTimeout * 8 : readTimeout);

				if (m_downOpenGzip)
					SetHttpDownOpenGzip(connection, true);

				// 获取最后修改时间
				if (m_autoCheckLastModifide == 1) {
					m_Last_Modified = NetWorkData.getLastModifide(connection.getURL());
				}

				SetHttpLastModfied(connection, m_Last_Modified);

				setCustomHeader(connection);
			}
			return connection;

		} catch (Exception ex) {
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e2) {
					Logs.PrintException(e2);
				}
			}
			return null;
		}
	}

	private static HttpURLConnection openPostConnection(String url, final Boolean isFile, final String boundary) {

		HttpURLConnection connection = null;
		// 调整系统KeepAlive标记
		try {
			// Keep-alive is turned off for the whole process on SDK level 8 and below; a parse
			// failure leaves it unchanged.
			if (Integer.parseInt(Build.VERSION.SDK) <= 8) {
				System.setProperty("http.keepAlive", "false");
			}
		} catch (Exception e1) {
		}

		try {
			URL urls = new URL(url);

			// 4 = WAP 网络，需经代理访问
			if (NetState.PhoneCurrentNetType != 4) {
				if ("https".equals(urls.getProtocol())) {
					connection = (HttpsURLConnection) urls.openConnection();
				} else {
					connection = (HttpURLConnection) urls.openConnection();
				}
			} else {
				// The proxy receives the original path and query, and X-Online-Host carries the
				// original host name.
				String urlstr = NetState.getWapHttpProxyHost() + urls.getFile();

				connection = (HttpURLConnection) new URL(urlstr).openConnection();
				connection.setRequestProperty("X-Online-Host", urls.getHost());
				connection.setRequestProperty("Accept", "*/*");
				connection.setRequestProperty("Cache-Control", "no-cache");
			}

			connection.setDoInput(true);
			connection.setInstanceFollowRedirects(true);
			// HTTP Header
			connection.setRequestProperty("Connection", "Close");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			// The boundary here must match the one writePostBody writes between parts; both come
			// from the value executePost set.
			connection.setRequestProperty("Content-Type", isFile ? "multipart/form-data;boundary=" + boundary : "application/x-www-form-urlencoded");

			return connection;
		} catch (Exception ex) {
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e2) {
					Logs.PrintException(e2);
				}
			}
			return null;
		}

	}

	/**
	 * Undoes gzip or deflate according to Content-Encoding and returns the raw stream otherwise.
	 * Returns null when getting the stream throws, as it does for error status codes.
	 */
	public static InputStream getHttpAccpetEcoding(HttpURLConnection httpURLConnnect) {
		try {
			String content = httpURLConnnect.getContentEncoding();
			if (content != null && "gzip".equals(content)) {
				// 支持gzip
				return new GZIPInputStream(httpURLConnnect.getInputStream());
			} else if (content != null && "deflate".equals(content)) {
				// 支持deflate算压缩算法提供压缩/解压缩服务
				return new InflaterInputStream(httpURLConnnect.getInputStream());
			} else {
				return httpURLConnnect.getInputStream();
			}
		} catch (Exception ex) {
			return null;
		}

	}

	public static String getHttpLastModfied(HttpURLConnection httpURLConnnect) {
		try {
			return httpURLConnnect.getHeaderField("Last-Modified");
		} catch (Exception ex) {
			Logs.PrintException(ex);
			return null;
		}
	}

	/**
	 * Values are milliseconds; marking them custom keeps executePost from replacing them.
	 */
	public void SetTimerOut(int conTimer, int readTimer) {
		connectTimeout = conTimer;
		readTimeout = readTimer;
		customTimeout = true;
	}

	/**
	 * 服务器通讯
	 * 
	 * @param url
	 * @param postParams
	 * @return HttpCallBackInfo
	 */
	public HttpCallBackInfo executePost(String url, PostParameterArray postParams) {


		this.postParams = postParams;
		// Six dashes plus the current time in milliseconds, so each post gets a new boundary.
		this.boundary = "------" + new Date().getTime();

		// 是否使用自定义超时
		if (!customTimeout) {
			setTimerOut(false);
		}

		HttpURLConnection connection = createConnection(url, postParams == null ? false : postParams.IsFile);
		try {
			if (connection != null) {
				// A body is written only when there are parameters; otherwise the connection goes
				// straight to explanHttpResponse.
				if (postParams != null && postParams.getListSize() > 0) {
					if (postParams != null) {
						if (writePostBody(connection.getOutputStream()) < 0) {
							throw new IOException("post body write failed");
						}
					}
					if (NetState.PhoneCurrentNetType == 4) {
						// 判断是否问iwap或者iwhtml返回值？
						String contentType = connection.getHeaderField("Content-Type");
						if (contentType != null) {
							if (contentType.indexOf("text/vnd.wap.wml") != -1 || contentType.indexOf("application/vnd.wap.wmlc") != -1) {
								connection.disconnect();
								connection = createConnection(url, postParams == null ? false : postParams.IsFile);
								if (connection != null && postParams != null) {
									if (writePostBody(connection.getOutputStream()) < 0) {
										throw new IOException("post body write failed");
									}
								}
							}
						}
					}
				}

			}
			// explanHttpResponse also receives null when no connection could be opened.
			return explanHttpResponse(connection);
		} catch (Exception ex) {
			try {
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			} catch (Exception ex1) {
				Logs.PrintException(ex1);
			}
			return httpException(ex);
		}

	}

	public void setTimerOut(boolean post) {
		// Both timeouts are 20000 ms when post is true and 25000 ms otherwise; executePost passes
		// false.
		SetTimerOut(post ? 20 * 1000 : 25 * 1000, !post ? 25 * 1000 : 20 * 1000);
	}

	/**
	 * Removes <br/>, <br /> and line breaks, so a<br/>b followed by CRLF and c becomes abc; a lone
	 * carriage return stays.
	 */
	public String formatNetResultData(String resultString) {
		if (resultString.indexOf("<br/>") >= 0) {
			resultString = resultString.replaceAll("<br/>", "");
		}
		if (resultString.indexOf("<br />") >= 0) {
			resultString = resultString.replaceAll("<br />", "");
		}
		resultString = resultString.replace("\r\n", "");
		resultString = resultString.replace("\n", "");
		return resultString;
	}

	/**
	 * 解析服务器返回的数据
	 * 
	 * @param response
	 * @return HttpCallBackInfo
	 */
	public abstract HttpCallBackInfo explanHttpResponse(final Object response);

	public abstract void setCustomHeader(final HttpURLConnection connection);

	public abstract HttpCallBackInfo httpException(final Exception ex);

}
