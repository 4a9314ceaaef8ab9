/*
 * Resolves and creates the app's storage folders and builds file paths inside them. InitBasePath
 * must run first: it records the internal files directory, then InitCheckSdCardDir uses external
 * storage when it is mounted and its package folder can be created, and falls back to the internal
 * directory otherwise. Either way it sets the shared static paths for temp, user and log data.
 * GetModelFullDir maps a MediaModel and FileType to one of those paths, and CreateMediaFilePath
 * builds on it. SdCardStatus re-runs the selection when the storage state changes.
 */
package com.calleren.myapp.tools;

import android.os.Environment;

import com.platform.codes.libs.MediaManagerBase;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.appBase.AppSetting;

import java.util.UUID;

public class MediaManager extends MediaManagerBase {



    /**
     * Storage groups; Temp, Logs and USER also serve as folder names through toString, as in
     * "Temp/".
     */
    public enum MediaModel {
        AppAssetFile,
        AppPathFile,
        Temp,
        Logs,
        USER,
        SdCard ,BindFile;
    }

    /**
     * True while the temp, user and log folders live under the external storage root rather than
     * under AppRunPath.
     */
    private static boolean ThisDataStorseIsSd;
    /*app 获取文件系统基础目录，在没有sdcard时存储系统目录*/
    protected static String AppRunPath;
    /*系统文件存储路径,目录*/
    private static String SystemFilePath;
    /*系统SdCard存储根路径*/
    private static String SdCardPath;
    /*用户数据存放地址*/
    private  static String CustomizePath;
    /*系统临时文件存放地址*/
    private  static String SystemTemp;
    /*系统日志存放地址*/
    private  static String SystemLog;

    /**
     * AppRunPath is set before the directory check because the internal fallback paths are built
     * from it; SystemTemp is handed to DelAllFile only after InitCheckSdCardDir has set it.
     */
    public  static boolean InitBasePath()
    {
        AppRunPath=AppSetting.ThisApplication.getFilesDir().toString() + "/";
        SystemFilePath = "";

        InitCheckSdCardDir(true);

        DelAllFile(SystemTemp);
        return true;
    }

    /**
     * The package name is the folder under the external storage root, so the root becomes external
     * dir + "/" + package + "/".
     */
    static String getSdCardBasePath()
    {
        return AppSetting.ThisApplication.getPackageName();
    }
    public static void SdCardStatus(boolean isSdcard)
    {
        // Re-selects the folders only when the reported state differs from the one in use.
        if(ThisDataStorseIsSd==isSdcard) return ;
        //如果状态不一致,重新初始化目录信息
        InitCheckSdCardDir(false);
    }

    /**
     * Uses the Image folder under the user path as the marker that the folders exist, treating a
     * null from GetCheckDirectoryExistsObjext as missing; with isInit it rebuilds everything
     * through InitBasePath, otherwise it reports false.
     */
    private static boolean CheckChildPathOn(boolean isInit)
    {
        if(GetCheckDirectoryExistsObjext(CustomizePath+FileType.Image.toString()+"/")==null)
        {
            if(isInit)
            {
                return  InitBasePath();
            }
            return  false;
        }
        return true;
    }

    /**
     * Returns whether external storage ended up selected. The flag starts false so the internal
     * branch below runs whenever the card is unmounted or its package folder could not be created,
     * which makes GetModelFullDir return "".
     */
    private static boolean InitCheckSdCardDir(boolean isInit)
    {
        //首先判断SdCard是否存在,不存在使用data 目录
        ThisDataStorseIsSd=false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        { //检查是否安装外部储存设备
            ThisDataStorseIsSd=true;//sd卡存在
            if(!StringUtil.StringEmpty(GetModelFullDir(MediaModel.SdCard,FileType.None)))
            {
                // On external storage every path is rebuilt unconditionally from the card root,
                // e.g. root + "Temp/".
                SystemTemp=GetModelFullDir(MediaModel.SdCard,FileType.None) +MediaModel.Temp.toString()+"/";
                CreatecCustomDir(SystemTemp);

                CustomizePath=GetModelFullDir(MediaModel.SdCard,FileType.None) +MediaModel.USER.toString()+"/";
                // FileType subfolders are made only when CreatecCustomDir reports success for the
                // user folder.
                if(CreatecCustomDir(CustomizePath))
                {
                    initChildTypeDir(CustomizePath,false);
                }
                SystemLog=GetModelFullDir(MediaModel.SdCard,FileType.None) +MediaModel.Logs.toString()+"/";
                CreatecCustomDir(SystemLog);
            }
            else
            {
                ThisDataStorseIsSd=false;
            }
        }
        // Each internal path is reassigned and created only when it differs from the current
        // value, so a repeat call with the same AppRunPath creates nothing; e.g. AppRunPath
        // "/x/files/" gives "/x/files/Temp/", "/x/files/USER/" and "/x/files/Logs/".
        if(!ThisDataStorseIsSd)
        {
            //保证所有目录初始化
            GetModelFullDir(MediaModel.SdCard,FileType.None);
            String tempDir=AppRunPath+MediaModel.Temp.toString()+"/";
            if(!tempDir.equals(SystemTemp))
            {
                SystemTemp=tempDir;
                 CreatecCustomDir(SystemTemp);
            }
            //更新用户数据存储目录
            tempDir=AppRunPath+MediaModel.USER.toString()+"/";
            if(!tempDir.equals(CustomizePath))
            {
                CustomizePath=tempDir;
                if(CreatecCustomDir(CustomizePath))
                {
                    initChildTypeDir(CustomizePath,false);
                }
            }
            //日志目录
            tempDir=AppRunPath+MediaModel.Logs.toString()+"/";
            if(!tempDir.equals(SystemLog))
            {
                SystemLog=tempDir;
                CreatecCustomDir(SystemLog);
            }
        }

        return  ThisDataStorseIsSd;
    }
    /**
     * Creates one subfolder per FileType value, None included, so the base folder gets "None/",
     * "AppImg/" and so on through "Text/".
     */
    static void initChildTypeDir(String basePath,boolean isgrowUp)
    {
        FileType [] types=FileType.values();
        for (FileType ft:  types) {
            CreatecCustomDir(basePath+ft.toString()+"/");
        }
    }

    /**
     *  文件扩展类型枚举
     */
    public  enum FileType {
       None,
       /**
        * 应用图标或者头像
        */
       AppImg,
       /**
        * APK 文件
        */
       App,
       /**
        * 图片类型
        */
       Image,
       /**
        * 视频类型
        */
       Video,
       /**
        * 音频类型
        */
       Sound,
       /**
        * 系统缓存音频文件
        */
       Media,
       Text
    }
    /**
     * 获取对应模块文件存放目录
     * @param model  模块分组
     * @param extType 文件类型
     * @return 模块对应目录路径
     */
    public  static String GetModelFullDir(MediaModel model,FileType extType)
    {
      return   GetModelFullDir(model,extType,false);
    }
    /**
     * 获取对应模块文件存放目录
     */
    static String GetModelFullDir(MediaModel model,FileType extType,boolean isGrowUp)
    {
        // AppPathFile resolves to AppRunPath itself; Temp resolves to the Temp subfolder held
        // in SystemTemp. For example, USER with Image gives CustomizePath + "Image/".
        switch (model)
        {
           case AppAssetFile:
               return SystemFilePath;
           case AppPathFile:
               return AppRunPath+ (extType.equals(FileType.None)? "": extType.toString()+"/");
           case Temp:
               return SystemTemp+ (extType.equals(FileType.None)? "": extType.toString()+"/");
           case Logs:
              return SystemLog+(extType.equals(FileType.None)? "": extType.toString()+"/");
           case USER:
            return CustomizePath+ (extType.equals(FileType.None)? "":extType.toString()+"/");

           // Ignores extType. The root is built once and cached only after its folder is created;
           // a failed creation returns "" and is retried on the next call.
           case SdCard:

               //系统根路径
               if(ThisDataStorseIsSd)
               {
                   if(SdCardPath==null||"".equals(SdCardPath)) {
                       String sdPath = (Environment.getExternalStorageDirectory()).toString() + "/" + getSdCardBasePath()+"/" ;

                       if ((!CreatecCustomDir(sdPath))) return "";
                       SdCardPath = sdPath;
                   }
                   return SdCardPath;
               }
               else
               {
                   return  "";
               }
            // BindFile has no case and lands here.
            default: return null;
        }
    }
    /**
     * e.g. Temp yields "Temp_" followed by a 36-character random UUID, with no extension.
     */
    public  static String CreateFileName( MediaModel model )
    {
        return model.toString()+"_"+UUID.randomUUID().toString();
    }
    /**
     * Directories from GetModelFullDir end in "/" apart from the "" cases, so fileName is appended
     * directly.
     */
    public  static String  CreateMediaFilePath( MediaModel model,FileType extType,String fileName)
    {
        return GetModelFullDir(model,extType)+fileName;

    }
}
