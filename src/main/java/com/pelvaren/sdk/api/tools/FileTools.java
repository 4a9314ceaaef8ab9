/*
 * Static helpers for the local file system built on java.io.File. Path strings go through
 * GetFileObject, which turns null or empty into null, and getFile and getDirectory narrow that to
 * an existing regular file or directory. Many methods build on these and report failure as false
 * or null instead of throwing. Stream-based moves copy through saveFile and then delete the
 * source, while the rename methods rely on File.renameTo. A failed save deletes the partly written
 * target.
 */
package com.pelvaren.sdk.api.tools;

import android.content.Context;
import android.os.Environment;

import com.pelvaren.sdk.work.LogInfoSwitch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileTools{

	/**
	 * Keeps every directory, including path itself, and removes only the files beneath it.
	 */
	public static void DelAllFile(String path) {
		DelAllFile(path, false);
	}

	/**
	 * Files are removed level by level. With isDelDir, subdirectories are removed too.
	 */
	public static void DelAllFile(String path, boolean isDelDir) {
		// A null or empty path returns at once without doing anything.
		File thisFile = GetFileObject(path);
		if (thisFile == null) {
			return;
		}

		// listFiles is null for a plain file or a missing path, so the loop is skipped. With
		// isDelDir set, a plain-file path is then deleted itself.
		File[] fileList = thisFile.listFiles();
		if (fileList != null) {
			for (int i = 0; i < fileList.length; i++) {
				try {
					if (fileList[i].isFile()) {
						fileList[i].delete();
					}
				} catch (SecurityException e) {
				}

				// Recursion passes isDelDir down. For example, a/b/c.txt with isDelDir false loses
				// c.txt but keeps a and a/b, now empty.
				if (fileList[i].isDirectory()) {
					DelAllFile(fileList[i].getPath(), isDelDir);
				}
			}
		}

		// File.delete fails on a non-empty directory.
		if (isDelDir) {
			try {
				thisFile.delete();
			} catch (SecurityException e) {
				LogInfoSwitch.printException(e);
			}
		}

		return;
	}

	/**
	 * Copies through a stream and deletes the source afterwards, so it also works where renameTo
	 * cannot, such as across file systems.
	 */
	public static boolean moveFile(String oldPath, String newPath) {
		return FileTools.moveFileStream(oldPath, newPath, true);
	}

	/**
	 * Creates the target directory if missing. Success needs a true rename and a regular file at
	 * dest.
	 */
	public static boolean moveFile(String path, String fileDir, String fileName) {
		File src = getFile(path);
		if (src == null) {
			return false;
		}
		File fileDirObj = new File(fileDir);
		// mkdirs creates every missing level. Its result is not checked, so a failure shows up as
		// a false return from the rename.
		if (!fileDirObj.isFile() && !fileDirObj.exists()) {
			fileDirObj.mkdirs();
		}
		File dest = new File(fileDir, fileName);

		if (src.renameTo(dest) && dest.isFile() && dest.exists()) {
			return true;
		}

		return false;
	}

	public static boolean newFile(String path) {
		return newFile(new File(path), false);
	}

	/**
	 * With isDel false, an existing regular file is left as it is and counts as success; with
	 * isDel true it is deleted and recreated empty. In other cases the parent directories are
	 * created first so that createNewFile can run. Any exception is logged and gives false, but
	 * the boolean from createNewFile is not checked.
	 */
	public static boolean newFile(File file, boolean isDel) {
		if (file == null)
			return false;
		try {
			if (file.exists() && file.isFile()) {
				if (isDel) {
					file.delete();
				} else {
					return true;
				}
			} else {
				File pfile = file.getParentFile();
				if (pfile != null)
					pfile.mkdirs();
			}
			file.createNewFile();
		} catch (Exception e) {
			LogInfoSwitch.printException(e);
			return false;
		}

		return true;
	}

	public static String readFileToString(InputStream source) {

		return readFileToString(source, "UTF-8");
	}

	/**
	 * Reads to the end in 1 KB chunks and decodes the whole buffer at once, so multi-byte
	 * characters split across chunks still decode correctly. The stream is not closed here. An
	 * empty or null encoding means UTF-8, and any read or decode error, including an unknown
	 * charset name, returns null.
	 */
	public static String readFileToString(InputStream source, String encoding) {
		if (source == null) {
			return null;
		}
		if (encoding == null || encoding.equals("")) {
			encoding = "UTF-8";
		}
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int iIndex = 0;
			while ((iIndex = source.read(buff)) != -1) {
				baos.write(buff, 0, iIndex);
			}
			String strContent = new String(baos.toByteArray(), encoding);
			return strContent;
		} catch (Exception e1) {
			return null;
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * A missing source file gives false without any rename attempt. Success needs renameTo to
	 * return true and a regular file to be at newPath afterwards.
	 */
	public static boolean rename(String oldPath, String newPath) {
		File srcSdFile = getFile(oldPath);
		if (srcSdFile != null) {
			File destFile = new File(newPath);

			if (srcSdFile.renameTo(destFile) && destFile.isFile() && destFile.exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The kind check applies only when the source exists, so a missing source goes straight to
	 * renameTo, which then fails. A null or empty path throws at renameTo, and the catch turns
	 * that into false. Afterwards the target must be a file or a directory matching srcIsFile.
	 */
	public static boolean rename(String path, String newName, boolean srcIsFile) {
		try {
			File sdfile = GetFileObject(path);
			if (sdfile != null && sdfile.exists()) {
				if (srcIsFile) {
					if (!sdfile.isFile()) {
						return false;
					}
				} else {
					if (!sdfile.isDirectory()) {
						return false;
					}
				}
			}

			File mvFile = new File(newName);

			if (sdfile.renameTo(mvFile) && mvFile.exists()) {
				if (srcIsFile) {
					if (mvFile.isFile()) {
						return true;
					}
				} else {
					if (mvFile.isDirectory()) {
						return true;
					}
				}
			}

			return false;

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns true for any non-empty path, whether a file was deleted, nothing existed, or the
	 * path is a directory, which is left untouched. Only a null or empty path, or an exception,
	 * gives false.
	 */
	public static boolean delFile(String path) {
		try {
			File delSdFile = GetFileObject(path);
			if (delSdFile != null) {
				if (delSdFile.isFile() == true) {
					delSdFile.delete();
				}
				return true;
			}
		} catch (Exception e) {
			LogInfoSwitch.printException(e);
		}
		return false;
	}

	/**
	 * inRoot becomes isDelDir, so false keeps all directories while true removes the whole tree
	 * including path.
	 */
	public static void delFolder(String path, boolean inRoot) {
		try {
			DelAllFile(path, inRoot);
		} catch (Exception e) {
		}
	}

	/**
	 * True only when the path names an existing entry of the requested kind. For example, an
	 * existing directory checked with srcIsFile true gives false.
	 */
	public static boolean exists(String path, boolean srcIsFile) {
		File f = null;

		f = srcIsFile ? getFile(path) : getDirectory(path);

		if (f == null) {
			return false;
		}

		return true;
	}

	/**
	 * Overwrites any existing file, and the text is encoded with the platform default charset.
	 */
	public static boolean saveFile(String path, String fileData) {
		if (fileData == null) {
			return false;
		}

		FileOutputStream btfilew = null;
		try {
			btfilew = new FileOutputStream(path);
			btfilew.write(fileData.getBytes());
			btfilew.flush();
			btfilew.close();
			return true;
		} catch (Exception e) {
			delFile(path);
		} finally {
			try {
				if (btfilew != null) {
					btfilew.close();
				}
			} catch (IOException e) {
			}
		}

		return false;
	}

	/**
	 * Writing starts at the stream's current position. On any failure the partly written target is
	 * deleted.
	 */
	public static boolean saveFile(String path, InputStream source) {
		if (source == null) {
			return false;
		}
		FileOutputStream btfilew = null;
		try {
			btfilew = new FileOutputStream(path);
			byte[] buff = new byte[1024];
			int iIndex = 0;
			// The loop stops on -1 at end of stream and also on a 0 return.
			while ((iIndex = source.read(buff, 0, 1024)) > 0) {
				btfilew.write(buff, 0, iIndex);
			}
			btfilew.flush();
			return true;
		} catch (Exception e) {
			delFile(path);
		} finally {
			try {
				if (btfilew != null) {
					btfilew.close();
				}
			} catch (IOException e) {
			}
			try {
				// Reset lets a caller with a mark-supporting stream read it again; on streams
				// without mark support the IOException is ignored.
				source.reset();
			} catch (IOException e) {
			}
		}
		return false;
	}

	public static String readFileToString(String path) {
		return readFileToString(path, "UTF-8");
	}

	/**
	 * Returns null for a missing path or a directory. Unlike the stream overload's input, the
	 * stream opened here is also closed here.
	 */
	public static String readFileToString(String path, String encoding) {
		File thisFile = getFile(path);
		if (thisFile != null) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(thisFile);
				return readFileToString(fis, encoding);
			} catch (Exception e) {

			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
				}
			}
		}
		return null;
	}


	public static boolean fileExists(String path) {
		return exists(path, true);
	}

	public static File getFile(String path) {
		File source = GetFileObject(path);
		if (source != null && source.exists()
				&& source.isFile() == true)
			return source;
		return null;
	}

	public static File getDirectory(String path) {

		File source =  GetFileObject(path);
		if (source != null && source.exists()
				&& source.isDirectory() == true)
			return source;
		return null;

	}

	public static File GetFileObject(String path) {
		if (path == null || path.equals("")) {
			return null;
		}
		return new File(path);
	}

	/**
	 * Success is decided by the copy alone. After a good save the source is deleted if requested,
	 * but a failed delete still returns true, which leaves both copies in place.
	 */
	public static boolean moveFileStream(String oldPath,
			String newPath, boolean isDelOldPath) {
		File oldFile = getFile(oldPath);
		if (oldFile != null) {
			FileInputStream input = null;
			try {
				input = new FileInputStream(oldFile);
			} catch (FileNotFoundException e) {
				return false;
			}
			if (FileTools.saveFile(newPath, input)) {
				try {
					input.close();
				} catch (IOException e1) {
				}
				if (isDelOldPath) {
					try {
						oldFile.delete();
					} catch (Exception e) {
					}
				}
				return true;
			} else {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}

		return false;
	}

	/**
	 * Returns null unless external storage is mounted.
	 */
	public static File getSdCardStorageDirectory() {
		if (CheckSdCardState() == true) {
			return Environment.getExternalStorageDirectory();
		} else {
			return null;
		}
	}

	public static boolean CheckSdCardState() {
		String SDSTATE = Environment.getExternalStorageState();
		if (SDSTATE.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Runs chmod as a separate process and does not wait for it, so the mode may not be applied
	 * yet when this returns and a failing command goes unnoticed.
	 */
	public static void chmod(String premission, String path) {
		try {
			String command = "chmod " + premission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
		}
	}



	/**
	 * mkdir creates only the last path level, so a missing parent makes it return false, as does a
	 * regular file already at path.
	 */
	public static boolean mkDir(String path) {
		File sourcePath = GetFileObject(path);
		if (sourcePath.exists()
				&& sourcePath.isDirectory() == true)
			return true;
		return sourcePath.mkdir();
	}

	/**
	 * deleteDatabase returns false for a database that does not exist, and both results are
	 * ignored.
	 */
	public static void RemoveWebViewCacheDataBase(Context context) {
		try {
			context.deleteDatabase("webview.db");
			context.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
		}
	}

	public FileTools() {
	}
}
