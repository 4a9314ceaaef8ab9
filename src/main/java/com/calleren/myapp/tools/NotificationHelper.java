/*
 * Posts and cancels system notifications through the app's NotificationManager. The gift and
 * invitation methods follow the same path: build a PendingIntent to the matching list screen, fill
 * a Notification.Builder with localized text, make sure a channel exists, then post. Each posts
 * under a fixed id, so a new notice of the same kind replaces the previous one.
 */
package com.calleren.myapp.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appContacts.GiftManager;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.model.GiftInfo;

public class NotificationHelper {

    public static final int gNotifyMessageOfGift = 9;//收到礼物通知 ID--9
    public static final int gNotifyMessageOfPush = 11;//推送通知 ID--11
    public static final int gNotifyMessageOfInvitation = 12;//聘请主播/私密视频 --12

    /**
     * 通知管理器.
     */
    public static NotificationManager getInstance() {
        return (NotificationManager) AppSetting.ThisApplication.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void cancelAll() {
        getInstance().cancelAll();
    }

    public static void cancel(int nId) {
        getInstance().cancel(nId);
    }

    /**
     * Resolves the manager from the given context instead of the shared application object and
     * swallows any failure.
     */
    public static void cancel(Context context,int nId)
    {
        try{
            NotificationManager nm = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(nId);
            }
        }catch (Exception e){}
    }

    /**
     * 礼物提示.
     *
     * @param sendName  送出者用户名
     * @param giftId 礼物ID
     */
    public static void giftReceivedNotify(String sendName, int giftId) {
        // An unknown gift id yields null, and then no notification is posted.
        final GiftInfo giftInfo = GiftManager.getInstance().get(giftId, false);
        if (giftInfo == null) {
            return;
        }
        final Intent showIntent = ViewInstance.getStartIntent(ViewType.AShouxinList,AppSetting.ThisApplication, new Intent());
        // Android 12 and later require PendingIntent mutability to be declared, so FLAG_IMMUTABLE
        // is added there; FLAG_UPDATE_CURRENT refreshes the extras of an existing matching
        // PendingIntent.
        PendingIntent pi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getActivity(AppSetting.ThisApplication, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getActivity(AppSetting.ThisApplication, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(AppSetting.ThisApplication);

        builder.setContentIntent(pi);
        builder.setContentTitle(Function.GetResourcesString(R.string.gift_reciver_tile));
        builder.setContentText(Function.GetResourcesString(R.string.gift_reciver_notice,sendName,giftInfo.mTitle));
        builder.setSmallIcon(R.drawable.icon);
        // Auto-cancel dismisses the notice when it is tapped.
        builder.setAutoCancel(true);

        // Creating the channel on every call is harmless because an existing channel with the same
        // id keeps its settings.
        NotificationChannel channel=new NotificationChannel("YLNotificationGift","语聊", NotificationManager.IMPORTANCE_DEFAULT);
        getInstance().createNotificationChannel(channel);
        builder.setChannelId("YLNotificationGift");

        // The fixed id 9 means each gift notice replaces the previous one.
        getInstance().notify(gNotifyMessageOfGift, builder.build());
    }

    /**
     * 聘请主播/私密视频提示.
     *
     * @param uessName 用户名
     * @param text  内容
     */
    public static void invitationReceivedNotify(String uessName, String text) {
        // Built the same way as the gift notice, but it opens the invitation list instead.
        final Intent showIntent = ViewInstance.getStartIntent(ViewType.AInvitationList,AppSetting.ThisApplication, new Intent());
        PendingIntent pi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getActivity(AppSetting.ThisApplication, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getActivity(AppSetting.ThisApplication, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(AppSetting.ThisApplication);

        builder.setContentIntent(pi);
        builder.setContentTitle(Function.GetResourcesString(R.string.invitation_receiver_title));
        builder.setContentText(Function.GetResourcesString(R.string.invitation_receiver_notice,uessName,text));
        builder.setSmallIcon(R.drawable.icon);
        builder.setAutoCancel(true);

        NotificationChannel channel=new NotificationChannel("YLNotificationInvitation","语聊", NotificationManager.IMPORTANCE_DEFAULT);
        getInstance().createNotificationChannel(channel);
        builder.setChannelId("YLNotificationInvitation");

        // Posted under id 12, which replaces any earlier invitation notice.
        getInstance().notify(gNotifyMessageOfInvitation, builder.build());
    }
}
