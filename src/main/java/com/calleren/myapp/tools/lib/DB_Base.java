/*
 * Hands out the two SQLite helpers: a shared public database and a private one bound to the
 * logged-in user. Each is built lazily under its own lock, and the private one is rebuilt when the
 * logged-in user changes. closeDbHelper closes and clears both so that the next call builds fresh
 * ones.
 */
package com.calleren.myapp.tools.lib;

import android.database.Cursor;

import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appDb.DataBaseForSQLite;

/**
 * 数据库操作
 *
 */
public class DB_Base {
	public static final String DataMainSplitTag="@@";//数据库索引分隔表示
	public static final String DataChildSplitTag ="~~";//数据库数据分隔标识
        
    //region DB
    static   DataBaseForSQLite   PublicInstance;//公共数据库
    static   DataBaseForSQLite   instance;//私有数据库
    static   Object m_publicLock=new Object();
    static   Object m_privateLock=new Object();
    public static DataBaseForSQLite getPrivateDbHelper(){
        synchronized (m_privateLock) {
            if (instance != null) {
                //检测是否切换用户登录，是否重新创建数据库操作
                if (instance.bindLoginUserName == null || (LoginUserSession.userName != null && instance.bindLoginUserName.equals(LoginUserSession.userName))) {

                } else {
                    DB_Base.instance.CloaseConntent();
                    DB_Base.instance = null;
                }
            }
            if (instance == null) {
                //获取当前登陆用户
                if (StringUtil.StringEmpty(LoginUserSession.userName)) {
                    // When no user is in the session, the last user to log in is restored into the
                    // session before the database is opened for that user.
                    LoginUserSession.userName = DB_MyUsers.getLastLoginUserName();
                }
                instance = new DataBaseForSQLite(AppSetting.ThisApplication, LoginUserSession.userName);
                //解决第一次安装无法创建数据库的问题
                instance.tryDbCreateSuccess();
            }
        }
        // Returned outside the lock, so a concurrent closeDbHelper may already have closed the
        // helper that is handed back.
        return instance;
    }
    //私有数据库数据库
    public static void closeDbHelper(){
        synchronized (m_privateLock) {
            if (DB_Base.instance != null) {
                DB_Base.instance.CloaseConntent();
            }
            // Cleared even when it was already null, so the next get call always builds a new
            // helper.
            DB_Base.instance = null;//清空，防止退出后还有调用导致失败
        }
        //公共数据库
        synchronized (m_publicLock) {
            if (PublicInstance != null) {
                PublicInstance.CloaseConntent();
            }
            PublicInstance = null;//清空，防止退出后还有调用导致失败
        }
    }
    public static DataBaseForSQLite getPublicDbHelper(){
        synchronized (m_publicLock) {
            if (PublicInstance == null) {
                PublicInstance = new DataBaseForSQLite(AppSetting.ThisApplication, true, null);
                //解决第一次安装无法创建数据库的问题
                PublicInstance.tryDbCreateSuccess();
            }
        }
        return PublicInstance;
    }
    /**
     * Null-tolerant and ignores errors from close, so it can be called from cleanup code without
     * extra checks.
     */
    public static void closeCursor(Cursor cursor){
        if(cursor!=null){
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
    }
    //endregion

}
