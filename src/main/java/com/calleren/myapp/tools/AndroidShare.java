/*
 * Shares text or an image through an ACTION_SEND intent. Each public wrapper supplies a package
 * name, an activity class and a display name; shareMsg checks that the package is installed,
 * writes any image to MediaStore to get a content Uri, then starts that exact activity. An empty
 * package name would skip the check and open the system chooser instead. The constructor does
 * nothing, since every member is static.
 */
package com.calleren.myapp.tools;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.util.List;

public class AndroidShare {

    /**
     * TEXT and DRAWABLE select the MIME type in shareMsg; any other type sends the intent with no
     * type and no stream.
     */
    public static int TEXT = 0;

    public static int DRAWABLE = 1;


    public AndroidShare(Context cxt) {
    }


    public static void shareQQFriend(Context cxt, String title, String msg, int type, Bitmap image) {
        shareMsg(cxt, "com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity" ,"QQ", title, msg, type, image);
    }

    public static void shareQQZone(Context cxt, String title, String msg, int type, Bitmap image) {
        shareMsg(cxt, "com.qzone","com.qzonex.module.operation.ui.QZonePublishMoodActivity" ,"QQ空间", title, msg, type, image);
    }


    public static void shareWeChatFriend(Context cxt, String title, String msg, int type, Bitmap image) {
       shareMsg(cxt, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI","微信", title, msg, type, image);
    }

    public static void shareWeChatFriendCircle(Context cxt, String title, String msg, Bitmap image) {
        // Always passes DRAWABLE, so this share always writes the image to MediaStore.
        shareMsg(cxt, "com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信", title, msg, DRAWABLE, image);
    }

    /**
     * activityName is used as the package name and activityName2 as the class within it.
     */
    private static void shareMsg(Context cxt,String activityName,String activityName2, String appName, String title, String msg, int type, Bitmap image) {
        if (!activityName.isEmpty()&&!isAvailable(cxt, activityName)) {
            Toast.makeText(cxt, "请先安装" + appName, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (type == TEXT) {
            //文本分享
            intent.setType("text/plain");
        } else if (type == DRAWABLE) {
            //图片分享
            intent.setType("image/*");
            try{
                // Writes the bitmap into MediaStore. Any failure here shows a message and the share
                // is not sent.
                Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(cxt.getContentResolver(),
                        image, title, msg));

                intent.putExtra(Intent.EXTRA_STREAM,uri);
            }catch (Exception ex){
                Toast.makeText(cxt, "图片分享失败", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        // Repeats msg under the "Kdescription" key for receivers that read that extra.
        intent.putExtra("Kdescription", msg);
        // FLAG_ACTIVITY_NEW_TASK is needed because startActivity may be called from a non-Activity
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!activityName.isEmpty()) {
            // An explicit target. If that class is absent, a message is shown instead.
            intent.setComponent(new ComponentName(activityName, activityName2));
            try {
                cxt.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(cxt, "请先安装" + appName, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Unlike the explicit branch, a missing handler here is not caught.
            cxt.startActivity(Intent.createChooser(intent, title));
        }
    }


    /**
     * Linear scan of installed packages, comparing package names case-insensitively; the empty
     * string never matches.
     */
    public static boolean isAvailable(Context cxt, String activityName) {
        PackageManager pm = cxt.getPackageManager();

        List<PackageInfo> mPackageList = pm.getInstalledPackages(0);

        for (int i = 0; i < mPackageList.size(); i++) {
            if (mPackageList.get(i).packageName.equalsIgnoreCase(activityName)) {
                return true;
            }
        }
        return false;
    }


}
