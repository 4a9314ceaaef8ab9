/*
 * Makes tablet-specific layout choices from screen size, the package name and the login channel
 * id, passing most decisions through checkPadChannelType.
 */
package com.calleren.myapp.tools;

import android.widget.LinearLayout;

import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appUi.view.ViewConfig;

/**
 *  平板适配类
 */
public class PadAdatperContoller {


    static  boolean checkPadType()
    {
        // Screens narrower than 768 never count. Wider ones count when the package name contains
        // "_hd", or when reading the name throws.
        if(ViewConfig.screenWidth<768) return false;
       int a;
       try {
           a= AppSetting.ThisApplication.getPackageName().lastIndexOf("_hd");
       }catch (Exception ex){
           return true;
       }
        return  a!=-1;
    }

    /**
     * 是否显示预览图
     */
    public static boolean showPreview()
    {
        // Channels 2034 and 2031 never show previews; all others show one unless
        // checkPadChannelType is true.
        if(LoginUserSession.getAppChannelId()==2034||LoginUserSession.getAppChannelId()==2031) return false;
        return ! checkPadChannelType();
    }

    static boolean checkPadChannelType()
    {
        int channel_id=LoginUserSession.getAppChannelId();
        // Channel 1023 and every other id return false here.
        switch (channel_id)
        {
            case 1023:
                return false;
        }
        return  false;
    }
    public static boolean diaoPanelAdapter(LinearLayout.LayoutParams loaLayout)
    {
        if(checkPadChannelType())
        {
            try {
                int psize=368; //4:6
                // Scales 368 by screenHeight/1024 and adds 0.9 before truncating, which rounds up
                // most fractions; e.g. height 1000 gives 359.375 + 0.9 = 360.275, so 360.
                loaLayout.height=(int)(psize*(ViewConfig.screenHeight/1024f)+0.9);
                return true;
            }catch (Exception ex){}
        }
        return false;
    }

    public  static int getDialogPublicWidth()
    {
        // Caps the width at 800 only for a pad channel; otherwise the full screen width is
        // returned.
        if(checkPadChannelType()&&ViewConfig.screenWidth>=800) return 800;
        return  ViewConfig.screenWidth;
    }
}
