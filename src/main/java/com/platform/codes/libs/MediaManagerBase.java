/*
 * Static helpers for files and folders built on java.io.File: existence checks, reading whole
 * files as text, writing streams, strings and bitmaps, copying, moving, renaming, recursive
 * deletion and temp path creation. Several methods go through GetFileObject, which turns a null or
 * empty path into null, and many failures are caught and turned into a false or null return. The
 * stream, string, image and WriteDataString writers delete the target file when writing fails, so
 * no partial output is kept.
 */
package com.platform.codes.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.platform.codes.PlatformManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class MediaManagerBase {

    /**
     * 检查文件或者文件夹是否存在，默认检测文件是否存在
     */
    public static Boolean CheckFileExists(String p) {
        // Defaults to checking for a regular file, so an existing folder at p gives false.
        return CheckFileExists(p, true);
    }

    /**
     * 检查文件或者文件夹是否存在
     *
     * @param isFile true:检查文件 false:检测文件夹
     */
    public static Boolean CheckFileExists(String p, boolean isFile) {
        // Both helpers return null for a null or empty path, a missing path, or a path of the
        // other kind, so false covers all of these.
        File f = isFile ? GetCheckFileExistsObject(p) : GetCheckDirectoryExistsObjext(p);
        return f != null;
    }

    /**
     * Returns true when the path is already a directory, otherwise the result of File.mkdir, which
     * creates only the last level and so needs the parent to exist.
     */
    public static Boolean CreatecCustomDir(String dirPath) {
        File f = GetFileObject(dirPath);
        return f.exists() && f.isDirectory() ? true : f.mkdir();
    }

    public static void DelAllFile(String p) {
        DelAllFile(p, false);
    }

    /**
     * 删除所有文件
     */
    public static void DelAllFile(String p, boolean removeFolder) {
        File file = GetFileObject(p);
        if (file == null)
            return;
        // listFiles returns null for a plain file or an unreadable folder, so such a path deletes
        // no children.
        File[] childs = file.listFiles();
        if (childs != null) {
            for (int i = 0; i < childs.length; i++) {
                try {
                    // Files are deleted one by one; a SecurityException skips that file and the
                    // loop goes on.
                    if (childs[i].isFile()) {
                        childs[i].delete();
                    }
                } catch (SecurityException ex) {
                }
                if (childs[i].isDirectory()) {
                    DelAllFile(childs[i].getPath(), removeFolder);
                }
            }
        }
        // File.delete only removes an empty folder, so a child that could not be deleted leaves
        // this folder in place.
        if (removeFolder) {
            try {
                file.delete();
            } catch (SecurityException ex) {
                Logs.PrintException(ex);
            }
        }
    }

    /**
     * 删除此文件
     *
     * @param p
     */
    public static boolean DeleteFile(String p) {
        try {
            File file = GetFileObject(p);
            if (file != null) {
                if (file.isFile()) {
                    file.delete();
                }
                // True only means the path was non-empty; it is returned even when the path is
                // missing, is a folder, or delete fails.
                return true;
            }
        } catch (Exception ex) {
            Logs.PrintException(ex);
        }
        return false;
    }

    public static void DeleteFolder(String p, boolean removeFolder) {
        try {
            DelAllFile(p, removeFolder);
        } catch (Exception ex) {

        }
    }


    /**
     * 检查文件夹是否存在，如果存在则返回文件夹对象
     */
    public static File GetCheckDirectoryExistsObjext(String path) {
        File file = GetFileObject(path);
        if (file != null && file.exists() && file.isDirectory()) {
            return file;
        }
        return null;
    }

    /**
     * 检查文件是否存在，如果存在则返回文件对象
     */
    public static File GetCheckFileExistsObject(String path) {
        File file = GetFileObject(path);
        if (file != null && file.exists() && file.isFile()) {
            return file;
        }
        return null;
    }

    public static String GetFileDataString(InputStream input) {
        return GetFileDataString(input, "UTF-8");
    }

    /**
     * 获得流中的文本
     */
    public static String GetFileDataString(InputStream input, String encoding) {
        // A null stream gives null. The stream is read to its end but not closed here; the caller
        // owns it, and any read or decoding error gives null.
        if (input == null) {
            return null;
        }
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n = 0;
            if (encoding == null || encoding.equals("")) {
                encoding = "UTF-8";
            }
            // Reads 1024 bytes at a time until read returns -1, then decodes all bytes at once, so
            // multi-byte characters split across chunks still decode correctly.
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
            }
            return new String(output.toByteArray(), encoding);
        } catch (Exception ex) {

        } finally {
            if (output != null)
                try {
                    output.close();
                } catch (Exception ex2) {
                }
        }
        return null;
    }

    public static String GetFileDataString(String path) {
        return GetFileDataString(path, "UTF-8");
    }

    /**
     * 获得文件中的文本
     *
     * @param encoding 编码
     */
    public static String GetFileDataString(String path, String encoding) {
        FileInputStream is = null;
        // Returns null unless the path names an existing regular file; the stream opened here is
        // closed in finally after reading.
        File f = GetCheckFileExistsObject(path);
        if (f != null) {
            try {
                is = new FileInputStream(f);
                return GetFileDataString(is, encoding);
            } catch (Exception ex) {
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
        return null;
    }

    /**
     * 获得File对象
     */
    public static File GetFileObject(String path) {
        // Only builds the File object; nothing is checked on disk.
        if (path == null || path.equals("")) {
            return null;
        }
        return new File(path);
    }

    /**
     * 移动文件
     *
     * @param oldpath 来源文件以全路径表示： 例如：sdcard/log.txt
     * @param newpath 要存储的新文件位置以全路径表示： 例如：sdcard/log/123456.txt
     */
    public static boolean MoveFile(String oldpath, String newpath) {
        // Copies the bytes through MoveFileStream with deletion off, so the source file stays in
        // place.
        return MoveFileStream(oldpath, newpath, false);
    }

    /**
     * 移动文件
     *
     * @param filePath 来源文件以全路径表示： 例如：sdcard/log.txt
     * @param newFloder 要存储的文件路径以全路径表示： 例如：sdcard/log/
     * @param newFileName 新文件名
     */
    public static boolean MoveFile(String filePath, String newFloder, String newFileName) {
        File oldFile = GetCheckFileExistsObject(filePath);
        boolean flag = false;
        if (oldFile != null) {
            File newFloderFile = new File(newFloder);
            if (!newFloderFile.isFile() && !newFloderFile.exists()) {
                newFloderFile.mkdirs();
            }

            File newFile = new File(newFloder, newFileName);
            // Success needs renameTo to return true and the new path to be an existing regular
            // file afterwards; missing destination folders were created just above.
            if (oldFile.renameTo(newFile) && newFile.isFile() && newFile.exists()) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 移动文件
     *
     * @param oldpath      来源文件以全路径表示： 例如：sdcard/log.txt
     * @param newpath      要存储的新文件位置以全路径表示： 例如：sdcard/log/123456.txt
     * @param forceDeleteOldFile 在复制文件成功后是否强制删除旧文件 true 删除 false 不删除
     */
    public static boolean MoveFileStream(String oldpath, String newpath, boolean forceDeleteOldFile) {
        // Copies by streaming through SaveFile rather than renaming; the source is deleted only
        // when the copy succeeded and forceDeleteOldFile is true, and true is returned even if
        // that delete fails.
        File oldFile = GetCheckFileExistsObject(oldpath);
        if (oldFile != null) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(oldFile);
                if (SaveFile(newpath, is)) {
                    // The input is closed and nulled before deleting the source so the file is no
                    // longer held open and finally does not close it again.
                    try {
                        is.close();
                        is = null;
                    } catch (IOException e) {
                    }
                    if (forceDeleteOldFile) {
                        try {
                            oldFile.delete();
                        } catch (Exception e) {
                        }
                    }
                    return true;
                }
            } catch (FileNotFoundException e) {

            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
        return false;
    }

    /**
     * 清除WebView缓存
     */
    @SuppressWarnings("deprecation")
    public static void RemoveWebViewCacheDataBase(Context paramContext, boolean IsCache) {
        // Deletes the two named databases from the application's database storage; errors are
        // ignored.
        try {
            paramContext.deleteDatabase("webview.db");
            paramContext.deleteDatabase("webviewCache.db");

        } catch (Exception ex) {

        }
    }

    /**
     * 重命名文件
     *
     * @param oldPath 来源文件以全路径表示： 例如：C:\log.txt
     * @param newPath 要存储的新文件位置以全路径表示： 例如：C:\log\123456.txt
     */
    public static boolean Rename(String oldPath, String newPath) {
        File oldFile = GetCheckFileExistsObject(oldPath);
        boolean isOk = false;
        if (oldFile != null) {
            File newFile = new File(newPath);
            // Like MoveFile with a folder and name, but the destination folder must already exist
            // since none is created.
            if (oldFile.renameTo(newFile)) {
                if (newFile.isFile() && newFile.exists()) {
                    isOk = true;
                }
            }
        }
        return isOk;
    }

    /**
     * 重命名为指定的名字
     *
     * @param isFile 是否是文件， true 文件 ，false 文件夹
     * @param newPath 例如：newPath=C:123.txt
     */
    public static boolean RenameNewName(String oldPath, String newPath, boolean isFile) {
        try {
            File oldFile = GetFileObject(oldPath);
            // A path that exists but is of the other kind gives false at once; a missing path
            // still attempts the rename, which then fails.
            if (oldFile != null && oldFile.exists()) {
                if (isFile) {
                    if (!oldFile.isFile())
                        return false;
                } else {
                    if (!oldFile.isDirectory())
                        return false;
                }
            }
            File newFile = new File(newPath);
            // A null or empty oldPath leaves oldFile null, so this call throws and the catch
            // returns false.
            if (oldFile.renameTo(newFile) && newFile.exists()) {
                if (isFile) {
                    if (newFile.isFile())
                        return true;
                } else {
                    if (newFile.isDirectory())
                        return true;
                }
            }
        } catch (Exception ex) {

        }
        return false;
    }


    /**
     * 把数据流保存到文件
     *
     * @param path 要存储的文件位置以全路径表示： 例如：sdcard/log/123456.txt
     * @param fileStream 文件流对象
     */
    public static boolean SaveFile(String path, InputStream fileStream) {
        if (fileStream == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            try {
                // Opening truncates an existing file or creates a new one; the parent folder must
                // already exist, otherwise opening fails and false is returned.
                fos = new FileOutputStream(path);
            } catch (Exception e) {
                DeleteFile(path);
                return false;
            }
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = fileStream.read(buffer, 0, buffer.length)) > 0) {// 循环先读出流中的数据
                fos.write(buffer, 0, byteCount);// 再将流中的数据写入到文件中
            }
            fos.flush();
            return true;
        } catch (Exception e) {
            // Any read or write error deletes the partly written file so no truncated copy is
            // left.
            DeleteFile(path);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (fileStream != null)
                try {
                    // reset rewinds to the stream's mark when it supports one, letting the caller
                    // read it again; streams without mark support throw here and the error is
                    // ignored.
                    fileStream.reset();
                } catch (IOException e) {
                }
        }
    }

    /**
     * 将文本写入Text文本文件中
     *
     * @param path 要存储的文件位置以全路径表示： 例如：sdcard/log/123456.txt
     * @param fileText 文件流文本
     */
    public static boolean SaveFile(String path, String fileText) {
        if (fileText == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            try {
                fos = new FileOutputStream(path);
            } catch (Exception ex) {
                DeleteFile(path);
                return false;
            }
            // getBytes() encodes with the platform default charset, unlike WriteDataString, which
            // uses UTF-8; an empty string gives an empty file.
            fos.write(fileText.getBytes());
            fos.flush();
            fos.close();
            return true;
        } catch (Exception ex) {
            DeleteFile(path);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 保存图片到SDCard
     *
     * @param bitmap 图片流
     * @param path 例如： mnt/sdcard/678909.jpg
     * @param isClipImage 是否按圆角处理图片并保存为PNG
     */
    public static boolean SaveImage(Bitmap bitmap, String path, boolean isClipImage) {
        return SaveImage(bitmap, path, 0, isClipImage);
    }

    /**
     * 保存图片到SDCard
     *
     * @param bitmap 图片流
     * @param path 例如： mnt/sdcard/678909.jpg
     * @param cornersRadius 圆角弧度
     * @param isClipImage 是否按圆角处理图片并保存为PNG
     */
    public static boolean SaveImage(Bitmap bitmap, String path, int cornersRadius, boolean isClipImage) {
        if (bitmap != null) {
            FileOutputStream fos = null;
            File file = null;
            try {
                try {
                    file = new File(path);
                    fos = new FileOutputStream(file);
                    if (isClipImage) {
                        // The clipped copy is saved as PNG, which ignores the quality argument,
                        // and recycled whether or not compress succeeds; the caller's bitmap is
                        // left as it is.
                        Bitmap clipBitmap = BitmapOperate.getRoundedBitmap(bitmap, cornersRadius, false);
                        if (clipBitmap.compress(Bitmap.CompressFormat.PNG, 85, fos)) {
                            BitmapOperate.BitmapRecycle(clipBitmap);
                            return true;
                        } else {
                            BitmapOperate.BitmapRecycle(clipBitmap);
                            return false;
                        }
                    } else {
                        // Without clipping the bitmap is saved as JPEG at quality 85 out of 100.
                        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos)) {// 85是你要压缩的程度
                            return true;
                        } else {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    // On any error the half-written file is deleted and the method falls through
                    // to return false.
                    try {
                        if (file != null) {
                            if (file.exists() && file.isFile()) {
                                file.delete();
                            }
                        }
                    } catch (Exception ex2) {
                    }
                }
            } finally {
                if (fos != null)
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                fos = null;
                file = null;
            }
        }
        return false;
    }

    /**
     * 将文本写入Text文本文件中
     *
     * @param path 要存储的文件位置以全路径表示： 例如：sdcard/log/123456.txt
     * @param dataText 文件流文本
     */
    public static boolean WriteDataString(String path, String dataText) {
        // Text that StringUtil.StringEmpty reports as empty writes nothing and gives false.
        if (!StringUtil.StringEmpty(dataText)) {

            try {
                File file = new File(path);
                // Creates missing parent folders and replaces any existing file before writing.
                if (createNewFile(file, true)) {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    try {
                        // Written as UTF-8; the inner finally closes the stream even when the
                        // write fails, before the outer catch deletes the file.
                        bos.write(dataText.getBytes("UTF-8"));
                    } finally {
                        bos.close();
                    }
                    return true;
                }
            } catch (Exception ex) {
                Logs.PrintException(ex);
                try {
                    DeleteFile(path);
                } catch (Exception e) {
                    Logs.PrintException(e);
                }
            }
        }
        return false;
    }

    /**
     * 修改linux文件权限
     *
     * @param permission 例如：777
     * @param path <文件>完整路径
     */
    public static void chmod(String permission, String path) {
        // exec starts the process and returns without waiting for it, so the mode may not be
        // applied yet when this method returns, and a failing chmod is not reported.
        try {
            Runtime runtime = Runtime.getRuntime();
            // 以参数数组执行，避免路径中的空格被拆成多个参数
            runtime.exec(new String[]{"chmod", permission, path});
        } catch (IOException e) {
        }
    }

    /**
     * 创建新文件
     *
     * @param overwriteOldFile 遇到同名文件，是否在创建前删除旧文件
     */
    public static Boolean createNewFile(File file, boolean overwriteOldFile) {
        if (file == null)
            return false;
        try {
            // A missing path, or one that exists but is not a regular file, takes this branch;
            // mkdirs creates the parent chain first since createNewFile needs it.
            if (!file.exists() || !file.isFile()) {
                File folder = file.getParentFile();
                if (folder != null)
                    folder.mkdirs();
                file.createNewFile();
            } else if (overwriteOldFile) {
                // With overwrite on, the old file is deleted and an empty one made; with it off
                // the existing file is kept untouched.
                file.delete();
                file.createNewFile();
            }
            return true;
        } catch (Exception ex) {
            Logs.PrintException(ex);
        }
        return false;
    }

    /**
     * 创建新文件
     *
     * @param filePath
     */
    public static Boolean createNewFile(String filePath) {
        return createNewFile(new File(filePath), false);
    }

    /**
     * 创建临时文件
     */
    public static String createTempFilePath() {
        // A random UUID name with a .temp suffix makes clashes between calls unlikely; only the
        // path is built, no file is created.
        return createTempFilePath(UUID.randomUUID().toString() + ".temp");
    }

    /**
     * 创建临时文件
     */
    public static String createTempFilePath(String fileName) {
        String path = "";
        String sdStatus = Environment.getExternalStorageState();
        // When external storage is mounted, files go to a folder named after the application's
        // package under the storage root, created with a single-level mkdir; for "a.temp" the path
        // is storage root/package name/a.temp.
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
            String sdPath = Environment.getExternalStorageDirectory().toString() + "/";
            path = sdPath + PlatformManager.getManager().ThisApplication.getPackageName() + "/";
            MediaManagerBase.CreatecCustomDir(path);
            path += fileName;
        } else {
            // Otherwise the path falls in the application's internal files directory, with no
            // subfolder.
            path = PlatformManager.getManager().ThisApplication.getFilesDir() + "/" + fileName;
        }
        return path;
    }
}
