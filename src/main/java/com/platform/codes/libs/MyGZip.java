/*
 * Gzip-compresses a file (the whole file or only its last bytes) or a UTF-8 string into an output
 * file. It also gunzips a file back to a file or a string, and extracts a zip stream into a
 * directory. Each one-argument wrapper asks MediaManagerBase.createTempFilePath for an output
 * path, calls the two-argument form, and returns that path on success or null on failure. The
 * file-writing methods write only after MediaManagerBase.createNewFile returns true for the
 * target. If an exception occurs, they log it and try to delete the partial output before
 * returning false.
 */
package com.platform.codes.libs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Gzip,解压缩
 * 
 */
public class MyGZip {
	/**
	 * 压缩文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @param packageSize
	 *            大于0时只压缩文件末尾的这么多字节
	 * @return 压缩后文件路径，失败返回null
	 */
	public static String CompressGzipFile(String filePath, long packageSize) {
		String unPackageFilePath = MediaManagerBase.createTempFilePath();
		if (CompressGzipFile(filePath, unPackageFilePath, packageSize))
			return unPackageFilePath;
		return null;
	}

	/**
	 * 压缩文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @param fileback
	 *            压缩后文件路径
	 * @param packageSize
	 *            大于0时只压缩文件末尾的这么多字节
	 * @return
	 */
	public static boolean CompressGzipFile(String filePath, String fileback, long packageSize) {
		// A source path that CheckFileExists rejects, or createNewFile returning false, returns
		// false without touching or deleting the output path.
		if (MediaManagerBase.CheckFileExists(filePath)) {
			try {
				File fileobj = new File(fileback);
				if (MediaManagerBase.createNewFile(fileobj, true)) {
					// Try-with-resources closing the buffered stream also finishes the gzip
					// stream, which writes its trailer; true is returned only after both streams
					// close without error.
					try (BufferedOutputStream bufOuts = new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(fileobj)));
							RandomAccessFile inInput = new RandomAccessFile(filePath, "r")) {
						byte[] buffer = new byte[2048];
						int len = 0;
						// When packageSize is positive and smaller than the file, reading starts
						// packageSize bytes before the end: a 10,000-byte file with packageSize
						// 3,000 seeks to 7,000 and compresses the last 3,000 bytes. With
						// packageSize 0, or with a 2,000-byte file, the whole file is compressed.
						if (packageSize > 0 && inInput.length() > packageSize)
							inInput.seek(inInput.length() - packageSize);
						while ((len = inInput.read(buffer, 0, 2048)) > 0) {
							bufOuts.write(buffer, 0, len);
						}
					}
					return true;
				}
			} catch (Exception e) {
				Logs.PrintException(e);
				try {
					MediaManagerBase.DeleteFile(fileback);
				} catch (Exception e2) {
					Logs.PrintException(e2);
				}
			}
		}
		return false;
	}

	/**
	 * 压缩字符串
	 * 
	 * @param strContent
	 *            字符串
	 * @return 压缩文件路径，失败返回null
	 */
	public static String CompressGzipString(String strContent) {
		String unPackageFilePath = MediaManagerBase.createTempFilePath();
		if (CompressGzipString(strContent, unPackageFilePath))
			return unPackageFilePath;
		return null;
	}

	/**
	 * 压缩字符串
	 * 
	 * @param strContent
	 *            字符串
	 * @param strPath
	 *            指定压缩文件
	 * @return
	 */
	public static boolean CompressGzipString(String strContent, String strPath) {
		// When StringUtil.StringEmpty reports the content empty, no file is created and false is
		// returned; otherwise the whole string is encoded as UTF-8 in memory and written at once.
		if (!StringUtil.StringEmpty(strContent)) {
			try {
				File fileobj = new File(strPath);
				if (MediaManagerBase.createNewFile(fileobj, true)) {
					BufferedOutputStream bufOut = new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(fileobj)));
					bufOut.write(strContent.getBytes("utf-8"));
					bufOut.close();
					return true;
				}
			} catch (Exception e) {
				Logs.PrintException(e);
				try {
					MediaManagerBase.DeleteFile(strPath);
				} catch (Exception e2) {
					Logs.PrintException(e2);
				}
			}
		}
		return false;
	}

	/**
	 * 解压缩文件
	 * 
	 * @param zippedFile
	 *            压缩文件路径
	 * @return 解压文件输出路径
	 */
	public static String UnCompressGzipFile(String zippedFile) {
		String unPackageFilePath = MediaManagerBase.createTempFilePath();
		if (UnCompressGzipFile(zippedFile, unPackageFilePath))
			return unPackageFilePath;
		return null;
	}

	/**
	 * 解压缩文件
	 * 
	 * @param zippedFile
	 *            压缩文件路径
	 * @param fileOut
	 *            解压文件输出路径
	 */
	public static boolean UnCompressGzipFile(String zippedFile, String fileOut) {
		if (MediaManagerBase.CheckFileExists(zippedFile)) {
			try {
				File fileobj = new File(fileOut);
				if (MediaManagerBase.createNewFile(fileobj, true)) {
					// The output stream is opened without append, so any bytes already at fileOut
					// are replaced by the decompressed data.
					try (GZIPInputStream gzin = new GZIPInputStream(new FileInputStream(zippedFile));
							FileOutputStream fout = new FileOutputStream(fileobj, false)) {
						byte[] buffer = new byte[2048];
						int len = 0;
						while ((len = gzin.read(buffer, 0, 2048)) > 0) {
							fout.write(buffer, 0, len);
						}
					}
					return true;
				}
			} catch (Exception e) {
				Logs.PrintException(e);
				try {
					MediaManagerBase.DeleteFile(fileOut);
				} catch (Exception e2) {
					Logs.PrintException(e2);
				}
			}
		}
		return false;
	}

	/**
	 * 把Gzip压缩文件解压为字符串
	 * 
	 * @param str
	 *            压缩文件路径
	 * @return 解压后的字符串，失败返回null
	 */
	public static String UnCompressGzipString(String str) {
		if (MediaManagerBase.CheckFileExists(str)) {
			try {
				GZIPInputStream gzin = new GZIPInputStream(new FileInputStream(str));
				// Reading the decompressed text is left to MediaManagerBase.GetFileDataString; a
				// missing file or an exception reaching this method gives null.
				return MediaManagerBase.GetFileDataString(gzin);
			} catch (Exception e) {
				Logs.PrintException(e);
				return null;
			}
		}
		return null;
	}

	/**
	 * 解压缩zip包
	 * 
	 * @param input
	 *            zip包文件输入流
	 * @param outputDirectory
	 *            解压输出路径
	 * @return
	 */
	public static boolean upZipFile(InputStream input, String outputDirectory) {
		if (input == null) {
			if (input != null)
				try {
					input.close();
				} catch (Exception e) {
				}
			return false;
		}
		// From here on, the method owns the stream: the finally block closes input on every path,
		// so callers must not reuse it.
		try {
			ZipInputStream inZip = new ZipInputStream(input);
			// entries resolving outside this directory are skipped
			String rootPath = new File(outputDirectory + File.separator).getCanonicalPath() + File.separator;
			ZipEntry zipEntry;
			String szName = "";
			// An entry that fails to extract is logged and the rest still run, but the result is false.
			boolean allDone = true;
			while ((zipEntry = inZip.getNextEntry()) != null) {
				szName = zipEntry.getName();
				try {
					if (zipEntry.isDirectory()) {
						File folder = new File(outputDirectory + File.separator + szName);
						if (!folder.getCanonicalPath().startsWith(rootPath))
							continue;
						if (!folder.exists())
							folder.mkdirs();
					} else {
						File file = new File(outputDirectory + File.separator + szName);
						if (!file.getCanonicalPath().startsWith(rootPath))
							continue;
						if (!file.exists()) {
							// Parent folders are made here because a file entry may come before
							// its directory entry, or without one.
							file.getParentFile().mkdirs();
							file.createNewFile();
						}
						// get the output stream of the file
						try (FileOutputStream out = new FileOutputStream(file)) {
							// inZip.read returns -1 at the end of the current entry, so the loop
							// below copies exactly one entry's bytes.
							int len;
							byte[] buffer = new byte[1024];
							// read (len) bytes into buffer
							while ((len = inZip.read(buffer, 0, 1024)) > 0) {
								// write (len) byte from buffer at the position 0
								out.write(buffer, 0, len);
							}
							out.flush();
						}
					}
				} catch (Exception e) {
					Logs.PrintException(e);
					allDone = false;
				}
			}
			inZip.close();
			return allDone;
		} catch (Exception e) {
			Logs.PrintException(e);
			return false;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 解压缩zip包
	 * 
	 * @param zipFilePath
	 *            zip文件路径
	 * @param outputDirectory
	 *            解压输出路径
	 * @return
	 */
	public static boolean upZipFile(String zipFilePath, String outputDirectory) {
		// A path that GetCheckFileExistsObject rejects returns false. The opened stream is closed
		// by the stream overload, and a failure to open it also returns false, without logging.
		File f = MediaManagerBase.GetCheckFileExistsObject(zipFilePath);
		if (f == null)
			return false;
		try {
			return upZipFile(new FileInputStream(f), outputDirectory);
		} catch (Exception e) {
			return false;
		}
	}
}
