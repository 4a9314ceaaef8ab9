/*
 * Builds the settings "about" screen: a rounded list of five entries and a version label. Tapping
 * an entry opens a read page or the assistant, or starts an update check. The update check runs in
 * two passes through one listener. On a background thread it asks the server for upgrade info,
 * then hands the result to the UI thread to compare versions, prompt the user, download the
 * package with PRDownloader and offer to install it. Declining the update raises a "new" tip flag,
 * and setVersion shows that flag on the update entry.
 */
package com.calleren.myapp.appUi.view.property;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.StringUtil;
import com.platform.codes.network.NetState;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appNetwork.server.ActionServerHelper;
import com.calleren.myapp.appUi.activity.UiProperty;
import com.calleren.myapp.appUi.view.BaseView;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.model.RoundListViewItemInfo;
import com.calleren.myapp.model.overt.ClientUpgradeInfo;
import com.calleren.myapp.tools.AppNewSetting;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.PackageUtil;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.widget.dialogs.DialogSelectDialogs;
import com.calleren.myapp.widget.dialogs.DialogToast;
import com.calleren.myapp.widget.layout.RoundListView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class View_Setting_About extends BaseView {
	/**
	 * Holds the five entries keyed 1 to 5; key 5 is the update entry that setVersion refreshes.
	 */
	RoundListView mRlSections=null;
	private TextView mTvVersionCode;
	private TextView mTvCopyright;
	UiProperty mBindActivity;
	public View_Setting_About(UiProperty context) {
		super(context);
		mBindActivity=context;
		setContentView(R.layout.ui_view_about);
		initConView();
		setAboutInfo(null);
	}
	@Override
	public void onCreate(Object obj) {
		// PRDownloader must be initialized here before the update flow calls
		// PRDownloader.download.
		PRDownloader.initialize(this.getContext());
	}
	@Override
	public void onDestroy() {}
	//region  >>>>初始化视图及数据<<<<
	private void initConView(){
		mRlSections=(RoundListView)findViewById(R.id.ui_view_about_list);
		mTvVersionCode=(TextView)findViewById(R.id.view_about_version_code);
		mTvCopyright=mBindActivity.getFloorTextView();
		// The key received here is the id given to each RoundListViewItemInfo below, so the two
		// sets of numbers must stay in step.
		mRlSections.ViewCallBack=(key, keycontext)-> {
            switch(key){
                case 1://本基应用帮助
                    // Without a network connection, the user is offered the network settings and
                    // the help page is not opened.
                    if(!NetState.CheckNetConnection()){
                        AppTool.ShowNetMissToSetting(mBindActivity);
                        break;
                    }
                    Intent intent1=ViewIntent.View_ReadView(1);
                    ViewInstance.StartActivity(ViewType.VReadData,mBindActivity,intent1);
                    break;
                case 2:
                    //系统小助手
                    Intent intent =ViewIntent.openAssistant();
                    ViewInstance.StartActivity(ViewType.AProperty,mBindActivity, intent);
                    break;
                case 3://服务条款
                    // Terms and privacy open the same read view and differ only in the code
                    // passed, 4 and 9.
                    ViewInstance.StartActivity(ViewType.VReadData,mBindActivity, ViewIntent.View_ReadView(4));
                    break;
				case 4://隐私条款
					ViewInstance.StartActivity(ViewType.VReadData,mBindActivity, ViewIntent.View_ReadView(9));
					break;
                case 5://软件更新
                    if(!NetState.CheckNetConnection()){
                        AppTool.ShowNetMissToSetting(mBindActivity);
                        break;
                    }
                    // This loading toast stays up until the UI-thread pass of checkVersionListener
                    // dismisses it.
                    progressShowDialog(Function.GetResourcesString(R.string.checkupload_wait),false);
                    checkVersion();
                    break;
            }
        };
		ArrayList<RoundListViewItemInfo> list=new ArrayList<>(4);
		list.add(new RoundListViewItemInfo(1,	Function.GetResourcesString(R.string.setting_app_help),0, false));
		list.add(new RoundListViewItemInfo(2, 	Function.GetResourcesString(R.string.setting_about_tips), 0, false));
		list.add(new RoundListViewItemInfo(3, 	Function.GetResourcesString(R.string.reg_read_server_info), 0, false));
		list.add(new RoundListViewItemInfo(4, 	Function.GetResourcesString(R.string.reg_privacy), 0, false));
		list.add(new RoundListViewItemInfo(5, 	Function.GetResourcesString(R.string.setting_about_upgrade), 0, false));
		mRlSections.FullSettingList(list,1);
	}
	//endregion
	//region  >>>>更新数据<<<<
	private void setVersion(){
		// Shows the new-tip marker on entry 5 from the stored flag, and sets the entry's text from
		// the stored value, falling back to an empty string.
		mRlSections.setNewTipVisible(5,AppNewSetting.getState(AppNewSetting.AppNewTipType.Set_More_Update));
		mRlSections.setContext(5, AppNewSetting.getStateValue(AppNewSetting.AppNewTipType.Set_More_Update,""));
	}
	private void setAboutInfo(JSONObject jobject) {
		try {
			// Debug builds add the version code, so name 1.2.3 with code 45 shows as "V1.2.3(45)";
			// other builds show "V1.2.3".
			if(AppSetting.ThisAppRunOnDebug) {
				mTvVersionCode.setText("V" + AppTool.getVersionName() + "(" + AppTool.getVersionCode() + ")");
			}else{
				mTvVersionCode.setText("V" + AppTool.getVersionName());
			}
			// Reads the "company" key from the JSON, falling back to the company_name string. Any
			// exception is swallowed so that a label error cannot stop the view from being built.
			if(jobject!=null){
				//版权信息
				mTvCopyright.setText(OperateJson.getString(jobject,"company",Function.GetResourcesString(R.string.company_name)));
			}
		} catch (Exception e) {
		}
    }
    //endregion
    //region  >>>>加载进度<<<<
    public void progressShowDialog(String strMiss, boolean bConnectSuss) {
        // Passing true cancels the shared toast; passing false shows it with the loading icon and
        // the given text.
        DialogToast toastDialog=mBindActivity.GetToast(false);
        if(bConnectSuss) {
            toastDialog.Cancel();
        }else {
            toastDialog.setToastIco(SystemEnum.DialogsIco.LoadIng);
            toastDialog.SetShowText(strMiss);
            toastDialog.Show(0);
        }
    }
    //endregion
    //region  >>>>公用的弹出框显示<<<<
    public void ShowDialog(String text){
        DialogSelectDialogs dialogs=new DialogSelectDialogs(mBindActivity);
        dialogs.setDialogIco(SystemEnum.DialogsIco.Logo);
        dialogs.setTitle(R.string.diao_title_string);
        // A null message is shown as an empty string.
        dialogs.setMessage((text==null) ?"":text);
        dialogs.setButtonProperty(SystemEnum.DialogType.ok, null);
        dialogs.show();
    }
    //endregion
    //region  >>>>版本更新<<<<
    /**
     * 检查更新
     */
    CallBackListener checkVersionListener=new CallBackListener() {
        @Override
        public void EventActivated(EventArges sender) {
            // IsUiDelegateCallBack is false on the first pass, which runs on the logic thread
            // started by checkVersion.
            if(!sender.IsUiDelegateCallBack) {
                // The server call happens off the UI thread. Its result, which may be null, is
                // wrapped in EventArges and this same listener is then run on the UI thread.
                ClientUpgradeInfo info = ActionServerHelper.CheckClientUpgrade();
                sender.getUI_DelegateAgent().SetUI_EventArges(new EventArges(info));

                sender.getUI_DelegateAgent().executeEvent_UI_Thread();
            }else{
                // The loading toast is dismissed before the null check, so a null server result
                // simply ends with nothing shown.
                progressShowDialog(null,true);
                if(sender.getSender()!=null){
                    ClientUpgradeInfo upgradeInfo = (ClientUpgradeInfo)sender.getSender();
                    // The versions are compared numerically by major, minor and patch. For
                    // example, new "1.10.0" against old "1.9.5" has equal majors and 10 > 9, so
                    // bIsVersion is true. Both strings need at least three numeric parts.
                    String[] arrNew = upgradeInfo.m_newVersion.split("\\.");
                    String vCode=AppTool.getVersionName();
                    String[] arrOld =vCode.split("\\.");
                    //判断是否需要更新
                    boolean bIsVersion=(Integer.parseInt(arrNew[0]) > Integer.parseInt(arrOld[0]) ||
                            (Integer.parseInt(arrNew[0]) == Integer.parseInt(arrOld[0]) && Integer.parseInt(arrNew[1]) > Integer.parseInt(arrOld[1])) ||
                            (Integer.parseInt(arrNew[0]) == Integer.parseInt(arrOld[0]) && Integer.parseInt(arrNew[1]) == Integer.parseInt(arrOld[1]) && Integer.parseInt(arrNew[2]) > Integer.parseInt(arrOld[2])));
                    // The prompt appears only when m_updateState is neither 0 nor -1, the URL is
                    // non-empty and the server version is strictly newer. In every other case the
                    // "already latest" message is shown.
                    if (upgradeInfo.m_updateState != 0 && upgradeInfo.m_updateState != -1 && !StringUtil.StringEmpty(upgradeInfo.m_downUrl) && bIsVersion) {
                        DialogSelectDialogs dialogs = new DialogSelectDialogs(mBindActivity);
                        dialogs.setTitle(R.string.checkupload_tip);
                        // The download URL travels on the dialog tag and is read back when OK is
                        // picked.
                        dialogs.setTag(upgradeInfo.m_downUrl);
                        dialogs.setMessage(upgradeInfo.m_desc);
                        dialogs.setButtonProperty(SystemEnum.DialogType.ok_cancel, (type, diaSender2, contextViewArgs2, extra2) -> {
                            if (type.equals(SystemEnum.DialogPick.ok)) {
                                //执行升级
                                mBindActivity.GetToast(false).Cancel();
                                mBindActivity.GetHorizonProgressDialogs().setCancelable(false);
                                mBindActivity.GetHorizonProgressDialogs().setTitle(R.string.checkupload_download_tip);
                                mBindActivity.GetHorizonProgressDialogs().show();
                                String url=diaSender2.getTag().toString();
                                File downLoadPath=AppSetting.ThisApplication.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                                // The file name is the last path segment of the URL, so
                                // ".../files/app-v2.apk" is saved as "app-v2.apk" in the app's
                                // external Downloads directory.
                                String[] filName=url.split("/");
                                // This full path is captured for the install step in
                                // onDownloadComplete.
                                final String objectFileName=downLoadPath.getPath() + "/" + filName[filName.length-1];
                                PRDownloader.download(url, downLoadPath.getPath(), filName[filName.length-1].toString())
                                        .build()
                                        .setOnStartOrResumeListener(() -> {

                                        })
                                        .setOnPauseListener(() -> {

                                        })
                                        .setOnCancelListener(() -> {

                                        })
                                        .setOnProgressListener(progress -> {
                                            // The percentage is computed in long arithmetic and
                                            // then cast; for example, 512 of 2048 bytes gives 25.
                                            mBindActivity.GetHorizonProgressDialogs().setTitle(Function.GetResourcesString(R.string.checkupload_download_process,(int)(progress.currentBytes * 100 / progress.totalBytes)));
                                            mBindActivity.GetHorizonProgressDialogs().setProgress((int) (progress.currentBytes * 100 / progress.totalBytes));
                                        })
                                        .start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                // On completion both dialogs close, and installation
                                                // waits for the user to confirm in a second dialog.
                                                mBindActivity.GetToast(false).Cancel();
                                                mBindActivity.GetHorizonProgressDialogs().cancel();
                                                DialogSelectDialogs dialogs=new DialogSelectDialogs(mBindActivity);
                                                dialogs.setTitle(R.string.checkupload_tip);
                                                dialogs.setMessage(R.string.checkupload_insted_tip);
                                                dialogs.setButtonProperty(SystemEnum.DialogType.ok_cancel,(pick, diaSender, arg2, arg3)->{
                                                    if(pick.equals(SystemEnum.DialogPick.ok)){
                                                        File file=new File(objectFileName);
                                                        //执行升级
                                                        PackageUtil.InstalledApp(mBindActivity, file);
                                                    }
                                                });
                                                dialogs.show();

                                            }
                                            @Override
                                            public void onError(com.downloader.Error error) {
                                                // On a download error both dialogs close and a
                                                // single-button error message is shown.
                                                mBindActivity.GetHorizonProgressDialogs().cancel();
                                                mBindActivity.GetToast(false).Cancel();
                                                ShowDialog(Function.GetResourcesString(R.string.checkupload_download_error));
                                            }
                                        });
                            }else{
                                // Cancelling the prompt marks the update tip as new and refreshes
                                // entry 5 so the marker appears.
                                AppNewSetting.setState(AppNewSetting.AppNewTipType.Set_More_Update,true);
                                setVersion();
                            }
                        });
                        dialogs.show();
                    } else {
                        ShowDialog(Function.GetResourcesString(R.string.checkupload_success));//已是最新版本
                    }
                }
            }

        }
    };
    private void checkVersion() {
        // The tip flag is cleared at the start of each check; only declining the prompt sets it
        // again.
        AppNewSetting.setState(AppNewSetting.AppNewTipType.Set_More_Update,false);
        DelegateAgent mMainDelegate = new DelegateAgent();
        // The same listener serves both the logic thread and the UI thread, and
        // IsUiDelegateCallBack tells the two passes apart.
        mMainDelegate.SetThreadListener(checkVersionListener,checkVersionListener);
        mMainDelegate.executeEvent_Logic_Thread();
    }
	//endregion
}
