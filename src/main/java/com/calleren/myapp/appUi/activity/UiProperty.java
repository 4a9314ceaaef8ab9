/*
 * Hosts one of several settings and profile sub-screens inside a shared titled frame, chosen by
 * the integer "type" extra of the launching intent. onCreate finds the frame views and wires the
 * back button. It then calls createChildView, which builds the matching child view and sets the
 * title, the save button's text and listener, and whether the child goes into the scrolling
 * container or the non-scrolling one. A type with no case yields no child, and the activity
 * finishes at once. Child views report back through childCompleteNotify, showTips and
 * showProgressToast, and finishViewList closes open instances of given types.
 */
package com.calleren.myapp.appUi.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calleren.myapp.R;
import com.calleren.myapp.appBase.ScreenManager;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.appUi.view.property.View_Assistant;
import com.calleren.myapp.appUi.view.property.View_Setting_About;
import com.calleren.myapp.appUi.view.property.View_Setting_AppInfo;
import com.calleren.myapp.appUi.view.property.View_User_Feedback;
import com.calleren.myapp.appUi.view.property.View_User_GetMoney;
import com.calleren.myapp.appUi.view.property.View_User_Update_Pwd;
import com.calleren.myapp.appUi.view.userCenter.View_Album_Upload;
import com.calleren.myapp.appUi.view.userCenter.View_User_Signature;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.widget.dialogs.DialogToast;

import java.util.List;

/***
 * 通用资料页面。
 * 节点列表：{1:修改密码，2:签名，3:相册上传，4:助手，5:应用信息，6:反馈，7：关于我们，10：赚钱}
 * 封装指定view操作
 */
public class UiProperty extends ApiBaseActivity {

	ImageView m_btn_Back;
	TextView  m_tv_title,m_tv_floor;
	Button    m_btn_save;
	ScrollView m_scrollView;
	LinearLayout m_lly_mainLayout,m_lly_noScrollLayout;
	/**
	 * onCreate reads this only after createChildView has run, because several types turn it off to
	 * place their child in the non-scrolling layout.
	 */
	boolean     m_openScrollModel=true;
    /**
     * Unregistered in finish once something has assigned it; otherwise left null.
     */
    public BroadcastReceiver m_receiver=null;

	/**
	 * Holds the "type" extra. A missing extra gives 0, which matches no case, so such a launch
	 * finishes immediately; finishViewList also compares against this value.
	 */
	int m_ChildType=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetActivityBackBound(null);
		setContentView(R.layout.ui_activity_property);
	     m_ChildType=getIntent().getIntExtra("type",0);
		 // setView must run before createChildView, which writes to the title, floor and save
		 // views that setView looks up.
		 setView();
		 // The default back listener is set before createChildView so that types 2 and 3 can
		 // replace it with their child's own listener.
		 setListener();
		 View childView=createChildView();
		// Types 0, 8, 9 and any other value with no case in createChildView return null, so
		// nothing is shown.
		if(childView==null){
			finish();
			return;
		}
		if(m_openScrollModel){
			m_lly_mainLayout.addView(childView, ViewConfig.g_publicFillLayoutParms);
		}else{
			m_scrollView.setVisibility(View.GONE);
			m_lly_noScrollLayout.setVisibility(View.VISIBLE);
			m_lly_noScrollLayout.addView(childView,ViewConfig.g_publicFillLayoutParms);
		}
	}

	@Override
    public void finish() {
    	// Any exception from unregistering, such as for a receiver that was never registered, is
    	// ignored so the activity still finishes.
    	try {
			if(m_receiver!=null){
				unregisterReceiver(m_receiver);
			}
		} catch (Exception e) {
		}
		super.finish();
	}

	void setView(){
	    m_btn_Back=(ImageView)findViewById(R.id.view_title_back_button);
	    m_lly_mainLayout=(LinearLayout)findViewById(R.id.setting_child_layout);
	    m_tv_title=(TextView)findViewById(R.id.setting_child_title);
	    m_tv_floor=(TextView)findViewById(R.id.setting_child_floor);
	    m_btn_save=(Button)findViewById(R.id.setting_child_ok);
		m_scrollView=(ScrollView)findViewById(R.id.setting_child_scroll);
		m_lly_noScrollLayout=(LinearLayout)findViewById(R.id.setting_child_list_layout);
	}

	void setListener(){
		m_btn_Back.setOnClickListener(viewListener);
	}

	View.OnClickListener viewListener=new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.view_title_back_button:
				finish();
				break;
			default:
				break;
			}
		}
	};
    /**
     * 对子类创建子view
     */
    View createChildView() {
    	// Each case sets the title and builds its child, and most also show the save button with
    	// their own text and the child's save listener. Types 5 and 7 leave the save button
    	// untouched, and types 1, 5, 6 and 7 keep the scroll model. For example, type 2 copies the
    	// boolean "save" extra (default false) into the child and hooks the back button to the
    	// child.
    	View childView=null;
        switch (m_ChildType) {
			case 1:
				m_tv_title.setText(R.string.setting_user_manager_update_pwd);
				View_User_Update_Pwd viewPwd=new View_User_Update_Pwd(this);
				m_btn_save.setVisibility(View.VISIBLE);
				m_btn_save.setText(R.string.dialog_ok);
				m_btn_save.setOnClickListener(viewPwd.getSaveListener());
				childView=viewPwd.getView();
				break;
			 case 2:
				m_tv_title.setText(R.string.friend_look_lab_sign);
				View_User_Signature viewSignate=new View_User_Signature(this);
				m_btn_save.setVisibility(View.VISIBLE);
				viewSignate.m_postHttpServer=getIntent().getBooleanExtra("save",false);
				m_btn_Back.setOnClickListener(viewSignate.getCallBackListener());
				m_openScrollModel=false;
				m_btn_save.setText(R.string.dialog_ok);
				m_btn_save.setOnClickListener(viewSignate.getSaveListener());
				childView=viewSignate.getView();
				break;
			case 3:
				m_tv_title.setText(R.string.album_manager_update_title);
				View_Album_Upload viewAlbum=new View_Album_Upload(this);
				m_btn_Back.setOnClickListener(viewAlbum.getCallBackListener());
				m_btn_save.setOnClickListener(viewAlbum.getSaveListener());
				m_btn_save.setText(R.string.title_save);
				m_openScrollModel=false;
				m_btn_save.setVisibility(View.VISIBLE);
				childView=viewAlbum.getView();
				break;
			case 4:
				m_tv_title.setText(R.string.assistant_title);
				View_Assistant viewAss=new View_Assistant(this);
				m_btn_save.setOnClickListener(viewAss.getSaveListener());
				m_btn_save.setText(R.string.assistant_help);
				m_openScrollModel=false;
				m_btn_save.setVisibility(View.VISIBLE);
			    childView=viewAss.getView();
				break;
			case 5:
				m_tv_title.setText(R.string.setting_app_info);
				View_Setting_AppInfo sai=new View_Setting_AppInfo(this);
				childView=sai.getView();
				break;
		    case 6:
                m_tv_title.setText(R.string.setting_user_feedback);
                View_User_Feedback fb=new View_User_Feedback(this);
                m_btn_save.setVisibility(View.VISIBLE);
                m_btn_save.setText(R.string.user_feedback_submit);
                m_btn_save.setOnClickListener(fb.getSaveListener());
                childView=fb.getView();
                break;
			case 7:
				// Only the about page shows the footer text.
				m_tv_floor.setVisibility(View.VISIBLE);
				m_tv_floor.setText(R.string.setting_aboutus_company);
				m_tv_title.setText(R.string.setting_aboutus);
				View_Setting_About about=new View_Setting_About(this);
				m_openScrollModel=true;
				childView=about.getView();
				break;
			case 10:
                m_tv_title.setText(R.string.money_title);
                View_User_GetMoney user_getmoney=new View_User_GetMoney(this);
                m_btn_save.setVisibility(View.VISIBLE);
                m_btn_save.setText(R.string.money_record_list);
                m_openScrollModel=false;
                m_btn_save.setOnClickListener(user_getmoney.getSaveListener());
                childView=user_getmoney.getView();
				break;
        }
        return childView;
    }

	public TextView getFloorTextView() {
		return m_tv_floor;
	}

	/**
	 * 销毁指定类型的view页面
      * @param types
	 */
	public void finishViewList(int... types){
    	// Null or empty types do nothing. For each requested type, every tracked UiProperty with
    	// that type is finished, this one included; e.g. finishViewList(1, 6) closes all open type
    	// 1 and type 6 screens.
    	if(types!=null&&types.length>0){
    		List<UiProperty> list=ScreenManager.getScreenManager().getSpecifyActivityList(UiProperty.class);
    		if(list!=null&&list.size()>0){
    			for (int i : types) {
    				for (Activity activity : list) {
    					if(activity instanceof UiProperty){
    						if(((UiProperty) activity).m_ChildType==i){
    							activity.finish();
    						}
    					}
    				}
    			}
        		// Clears the list returned by ScreenManager once every type has been checked.
        		list.clear();
    		}
    	}
    }

	public void childCompleteNotify() {
		finish();
	}

	public void childCompleteNotify(int resultCode,Intent data) {
		// The result is set before finishing so the launching activity receives it.
		setResult(resultCode, data);
		finish();
	}

	public void showTips(int resId){
		showTips(Function.GetResourcesString(resId));
	}

	public void showTips(String text){
		// Plain tips use a show time of 2.
		showTips(text,2);
	}

	public void showTips(String text,int showtime) {
		GetToast(false).SetShowText(text).setToastIco(SystemEnum.DialogsIco.General).Show(showtime);
	}

	/**
	 * @param cancel true为取消提示
	 */
	public void showProgressToast(String text,boolean cancel){
		DialogToast dt=GetToast(false);
		// With cancel true, this calls Cancel on the toast from GetToast(false). Otherwise it
		// shows the text with the loading icon and a show time of 0.
		if(cancel){
			dt.Cancel();
		}else{
			dt.SetShowText(text);
			dt.setToastIco(SystemEnum.DialogsIco.LoadIng);
			dt.Show(0);
		}
	}

	public void showProgressToast_Save(boolean caner) {
		// Uses the submitting string as text and passes the flag straight through as cancel.
		showProgressToast(Function.GetResourcesString(R.string.process_submiting), caner);
	}
}
