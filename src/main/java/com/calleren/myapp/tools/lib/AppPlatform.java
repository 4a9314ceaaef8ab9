/*
 * Holds platform setup for the app's web views and push notifications behind a lazily created
 * shared instance. WebViewInit turns on DOM storage and the database API for a WebView.
 * Push_BindServer starts the push service only after the user has accepted the privacy terms, and
 * then applies the custom notification style from Push_RestNofinceStyle. Each method catches its
 * own exceptions and reports them through AppLogs.PrintException.
 */
package com.calleren.myapp.tools.lib;

import android.app.Notification;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppData;
import com.calleren.myapp.tools.ShortcutUtil;

/**
 * app平台组件
 */
public class AppPlatform {

    /**
     * Shared instance, created on the first GetInstance call and reused after that.
     */
    static AppPlatform AppContactHelper=null;

    public static AppPlatform GetInstance() {
        if (AppContactHelper!=null){
            return AppContactHelper;
        }else{
            AppContactHelper=new AppPlatform();
            return AppContactHelper;
        }
    }

    //region webview

    public void WebViewInit(WebView webView,Context context){
        try {
            WebSettings webSettings = webView.getSettings();
            // getDir creates the private "cache" directory if it is missing; the returned path is
            // not kept.
            context.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();

            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            // Web database files go in the app's private "database" directory.
            webSettings.setDatabasePath(context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());//设置数据库缓存路径
        } catch (Exception e) {
            AppLogs.PrintException(e);
        }
    }

    //endregion

    //region push

    public boolean Push_BindServer(Context context, boolean isSupportBaiduPlatform, boolean restartWork){

        boolean reS=false;
        try {
            // Nothing is started unless privacy consent is stored as 1 and the key string is
            // non-empty.
            if (AppData.getAgreeToPrivacy()==1 && !StringUtil.StringEmpty("YOUR_BAIDU_PUSH_API_KEY")) {
                // The proxy channels are enabled before startWork so the service can start with
                // them.
                PushManager.enableHuaweiProxy(context.getApplicationContext(), true);
                PushManager.enableMeizuProxy(context.getApplicationContext(), true, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
                PushManager.enableOppoProxy(context.getApplicationContext(), true, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
                PushManager.enableXiaomiProxy(context.getApplicationContext(), true, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
                PushManager.enableVivoProxy(context.getApplicationContext(), true);
                PushManager.startWork(context.getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
                Push_RestNofinceStyle(context);
            }
            // Returns true whenever no exception occurs, including when the consent check skipped
            // the whole binding; false means something threw.
            reS=true;
        } catch (Exception ex) {
            AppLogs.PrintException(ex);
        }
        return reS;
    }

    public boolean Push_Shutdown(Context context){
        boolean reS=false;
        try {
            if (!StringUtil.StringEmpty("YOUR_BAIDU_PUSH_API_KEY")) {
                // stopWork is given the context as passed, while binding uses the application
                // context.
                PushManager.stopWork(context);
            }
            reS = true;
        } catch (Exception e) {
            AppLogs.PrintException(e);
        }
        return reS;
    }

    /**
     * Builds a notification layout from the push widget view and registers it with the push
     * library under builder id 11, so pushes that name that id use this look.
     */
    public boolean Push_RestNofinceStyle(Context context) {
        boolean reS=false;
        try {
            if (!StringUtil.StringEmpty("YOUR_BAIDU_PUSH_API_KEY")) {
                CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                    R.layout.widgetview_push_layout, R.id.push_notification_icon,
                    R.id.push_notification_title, R.id.push_notification_text);
                // 可选，通知栏自定义首选项，比如：点击消除通知，响铃，振动，指定LED灯
                cBuilder.setNotificationFlags(
                    Notification.FLAG_AUTO_CANCEL);
                cBuilder.setNotificationDefaults(
                    Notification.DEFAULT_SOUND
                    | Notification.DEFAULT_VIBRATE);// 使用默认喇叭和默认震动
                // 可选，设置通知栏title部分收缩时的图标
                cBuilder.setStatusbarIcon(ShortcutUtil.GetStartIco());
                // 可选，自定义通知栏的图标
                cBuilder.setLayoutDrawable(ShortcutUtil.GetStartIco());
                PushManager.setNotificationBuilder(context, 11, cBuilder);
            }
            reS=true;

        } catch (Exception e) {
            AppLogs.PrintException(e);
        }
        return reS;
    }

    //endregion
}
