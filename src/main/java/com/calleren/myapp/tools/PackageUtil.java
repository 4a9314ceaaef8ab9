/*
 * Queries the package manager and activity manager about installed packages, running processes,
 * foreground state and signing certificates, and launches the installer for a local APK. Every
 * method is static and reads either a passed Context or the shared application object. Several
 * lookups turn failures into null, false or "" instead of throwing. Both process-name checks
 * compare names with any ":suffix" removed, so secondary processes of a package count.
 */
package com.calleren.myapp.tools;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.tools.lib.YlCrypt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageUtil {
    /**
     * 获取当前应用的包名
     *
     * @param context 上下文
     * @return 返回包名
     */
    public static String getPackName(Context context) {
        // Returns "" rather than null when the context throws.
        try {
            return context.getPackageName();
        } catch (Exception e) {
            // do nothing
        }
        return "";
    }

    /**
     * 获取当前进程名
     *
     * @param context 上下文
     * @param pid     进程ID
     * @return 进程名
     */
    public static String getProcessName(Context context, int pid) {
        // Returns the name of the running process with this pid, or null when none matches or the
        // lookup throws.
        try {
            ActivityManager manager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return null;
    }

    /**
     * 检测制定包是否存在
     *
     * @return 回以知安装的包名列表
     */
    public static ArrayList<String> CheckAppIsInstalled(String[] in_ApkName) {
        // Null or empty input gives null. Otherwise the list holds only the names that resolve, in
        // input order, and may be empty; duplicates in the input stay duplicated.
        if (in_ApkName != null && in_ApkName.length > 0) {

            ArrayList<String> in_InstallList = new ArrayList<String>();
            for (String in_PacktName : in_ApkName) {
                try {
                    // getPackageInfo throws NameNotFoundException for a missing package, which
                    // simply leaves that name out.
                    AppSetting.ThisApplication.getPackageManager().getPackageInfo(in_PacktName, 0);
                    in_InstallList.add(in_PacktName);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            return in_InstallList;
        }
        return null;

    }

    /**
     * 安装应用
     */
    public static void InstalledApp(Context in_Context, File mLocalFile) {
        // Hands the APK to the system installer as a content URI from FileProvider, and the read
        // grant lets the installer open it. The file must lie under a path configured for that
        // provider, or getUriForFile throws IllegalArgumentException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri contentUri = FileProvider.getUriForFile(in_Context, "com.calleren.stg.rouge.activity.fileprovider", mLocalFile);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(contentUri,
                "application/vnd.android.package-archive");
        in_Context.startActivity(intent);

    }

    /**
     * 获取已安装的应用
     */
    public static List<ApplicationInfo> getInstalledApps() {
        // Returns null, not an empty list, when the query throws.
        List<ApplicationInfo> applist = null;
        try {
            applist = AppSetting.ThisApplication.getPackageManager().getInstalledApplications(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applist;
    }

    /**
     * 获取安装包文件信息
     */
    public static PackageInfo GetApkFileInfo(String fileName) {
        // getPackageArchiveInfo parses the APK at this path and returns null when it cannot.
        PackageManager pm     = AppSetting.ThisApplication.getPackageManager();
       PackageInfo packageInfo= pm.getPackageArchiveInfo(fileName,
                PackageManager.GET_ACTIVITIES);
        return packageInfo;
    }

    /**
     * Returns null when the package is not installed.
     */
    public static PackageInfo GetAppInfo(String packageName)
    {
        try {
            return AppSetting.ThisApplication.getPackageManager().getPackageInfo(packageName, 0);
        }catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }
    /**
     * 检测包名是否存在
     */
    public static boolean CheckPacketNameOnProcess(String isPackName) {
        ActivityManager am
                = (ActivityManager) AppSetting.ThisApplication.getSystemService(Context.ACTIVITY_SERVICE);

        boolean ret = false;
        String in_Process_PackeName;
        // Matches either the whole process name or the part before ":", so "com.a.b:push" counts
        // for "com.a.b", and stops at the first match.
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
            String process = appProcess.processName;
            int currentInt = process.indexOf(":");
            if (currentInt > -1) {
                in_Process_PackeName = process.substring(0, currentInt);
                if (in_Process_PackeName != null && in_Process_PackeName.equals(isPackName)) {
                    ret = true;
                    break;
                }
            } else {
                if (process.equals(isPackName)) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Uses the same name matching as CheckPacketNameOnProcess, but a process counts only when its
     * importance equals IMPORTANCE_FOREGROUND exactly, so visible or service processes give false.
     */
    public static boolean AppOnForeground(String isPackName) {
        ActivityManager am
                = (ActivityManager) AppSetting.ThisApplication.getSystemService(Context.ACTIVITY_SERVICE);

        boolean ret = false;
        String in_Process_PackeName;
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
            String process = appProcess.processName;
            int currentInt = process.indexOf(":");
            if (currentInt > -1) {
                in_Process_PackeName = process.substring(0, currentInt);
// 一般数值:IMPORTANCE_FOREGROUND(100) <IMPORTANCE_VISIBLE(200) < IMPORTANCE_SERVICE(300) <IMPORTANCE_BACKGROUND(400)
                if (in_Process_PackeName != null && in_Process_PackeName.equals(isPackName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    ret = true;
                    break;
                }
            } else {
                if (process.equals(isPackName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * @param context
     * @description: 判断当前应用软件是否处于前台状态
     * @return: boolean false在后台 true 处于前台
     */
    public static boolean isAppInForeground(Context context) {
        // 获得ActivityManager
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
// 获得系统正在运行的最新的一个任务栈
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
// 当前栈不为空
        if (!taskList.isEmpty()) {
// 获取栈顶的ComponentName
            ComponentName cn = taskList.get(0).topActivity;
// 判断栈顶的packageName是否跟当的应用的packageName相符
            if (cn.getPackageName().equals(context.getPackageName()))
// packageName相符，则说明当前应用处于前台状态
                return true;
            return false;
        } else {
            return false;
        }
    }

    /**
     * 获取当前运行的进程
     *
     * @return 正在运行的进程
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningProcess() {
        // Filters the list returned by getRunningAppProcesses in place and returns that same list.
        ActivityManager mActivityManager = (ActivityManager) AppSetting.ThisApplication.getSystemService(AppSetting.ThisApplication.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> apps = mActivityManager.getRunningAppProcesses();
        int len = apps.size();
        for (int i = 0; i < len; i++) {
            // 排除系统进程与电话进程
            if ((apps.get(i).processName.equals("system")) || (apps.get(i).processName.equals("com.android.phone")))
            {
                // Stepping i back and shrinking len keeps the loop on the element that slid into
                // slot i; e.g. for ["system", "com.android.phone", "x"] both removals happen at
                // index 0 and "x" is kept.
                apps.remove(i--);
                len--;
            }
        }
        return apps;

    }

    /**
     * Digests this app's own signatures, one per line.
     */
    public static String getSingInfo() {
        return getSingInfo(AppSetting.ThisApplication.getPackageName(), true);
    }

    /**
     * Returns null when the package has no signatures or any step throws, including an unknown
     * package. With isSha, each signature's raw bytes go to YlCrypt.MD5 and every digest is
     * followed by "\n". Otherwise only the first signature's hex text from toCharsString is
     * digested, as UTF-8 bytes.
     */
    private static String getSingInfo(String pkgName, boolean isSha) {
        try {
            // 指定了获取签名标志位
            @SuppressLint("PackageManagerGetSignatures")
            PackageInfo pis = AppSetting.ThisApplication.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            if (pis != null) {
                if (pis.signatures == null || pis.signatures.length <= 0) {
                    return null;
                }
                if (isSha) {
// 获取签名数字指纹
                    StringBuilder builder = new StringBuilder();
                    for (Signature signature : pis.signatures) {
                        builder.append(YlCrypt.MD5(signature.toByteArray()) + "\n");
                    }
                    return builder.toString().toString();
                } else {
                    return YlCrypt.MD5(pis.signatures[0].toCharsString().getBytes("UTF-8"));
                }
            }
        } catch (Exception e) {
            AppLogs.PrintException(e);
        }
        return null;
    }

}
