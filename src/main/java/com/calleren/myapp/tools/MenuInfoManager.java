/*
 * Builds the system menu items shown in DialogSystemMenu and handles their clicks by broadcasting
 * to the main tab screen. createMenu and createPubilicMenu fill the dialog with the exit item and,
 * in debug runs, a test item. Both items share ExitMenuListener, which maps the clicked item's id
 * to a ui_tag extra. GoToDesk separately sends the user to the home screen.
 */
package com.calleren.myapp.tools;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.EventArges;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.model.SystemMenuInfo;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.widget.dialogs.DialogSystemMenu;

import java.util.ArrayList;
import java.util.List;

public class MenuInfoManager {
    /**
     * 视图类型映射表. One slot per ViewType value, so the length follows the enum.
     */
    static final int[] viewTypeMap = new int[ViewType.values().length];

    /**
     * Shared by both items: ignores null args, casts the payload to SystemMenuInfo and broadcasts
     * on BRExt.gMainTabAction with ui_tag 1 for id 1000 and ui_tag 2 for id 1001; any other id
     * sends nothing.
     */
    static CallBackListener ExitMenuListener=new CallBackListener() {
        @Override
        public void EventActivated(EventArges args) {
            if(args==null) return;
            SystemMenuInfo sm=(SystemMenuInfo)args.getEventAges();
            final Intent intent=new Intent(BRExt.gMainTabAction);
            intent.putExtra("nofince",506);
            switch (sm.Menu_Id)
            {
                case 1000:
                    intent.putExtra("ui_tag",1);
                    AppSetting.ThisApplication.sendBroadcast(intent);
                    break;
                case 1001:
                    intent.putExtra("ui_tag",2);
                    AppSetting.ThisApplication.sendBroadcast(intent);
                    break;
            }
        }
    };
    /**
     *  退后桌面
     */
    public static void GoToDesk()
    {
        // Resolves the default home activity, then starts it by explicit component; NEW_TASK is
        // needed when starting from the application context. Any failure, including no resolved
        // home (res null), is swallowed and nothing happens.
        try {
            Intent intent= new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo res=AppSetting.ThisApplication.getPackageManager().resolveActivity(intent, 0);
            ActivityInfo mainInfo=res.activityInfo;
            intent= new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(mainInfo.packageName,mainInfo.name));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppSetting.ThisApplication.startActivity(intent);
        }catch (Exception ex){}
    }

    public static  boolean createMenu(ViewType viewType,DialogSystemMenu lo_sysMenu,CallBackListener callBackListener)
    {
        try{
            //视图类型为空时按异常处理
            viewType.ordinal();
            return  createPubilicMenu(lo_sysMenu,true);
        }
        catch (Exception ex)
        {
            AppLogs.PrintException(ex);
            return  false;
        }
    }
    public static  boolean createPubilicMenu(DialogSystemMenu lo_sysMenu)
    {
        return createPubilicMenu(lo_sysMenu,true);
    }

    public static  boolean createPubilicMenu(DialogSystemMenu lo_sysMenu,boolean IsLoginOut)
    {
        // The exit item is always added, so the list is never empty, setMenu always runs and the
        // result is always true.
        List<SystemMenuInfo> sysmenulist=new ArrayList<SystemMenuInfo>(2);
        //退出当前帐号菜单
        sysmenulist.add(getExitMenuInfi());
        //提示信息
        if(AppSetting.ThisAppRunOnDebug)
            sysmenulist.add(new SystemMenuInfo(1001,"test",ExitMenuListener,R.drawable.widgetview_system_menu_quit_ico_bg));
        if(sysmenulist.size()>0)
        {
            lo_sysMenu.setMenu(sysmenulist);
        }
        return true;
    }
    /**
     * 返回系统默认退出系统的菜单
     */
    static SystemMenuInfo getExitMenuInfi()
    {
      return   new SystemMenuInfo(1000, Function.GetResourcesString(R.string.login_out),ExitMenuListener,R.drawable.widgetview_system_menu_quit_ico_bg);
    }

}
