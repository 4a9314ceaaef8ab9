/*
 * Builds bare Intents that carry only extras. None of them sets a target component or action, so
 * callers must add one before starting an activity. Several screens reuse the same keys with
 * different meanings: "type" picks a sub-screen by a fixed integer, "name" holds a signature in
 * one method and a mobile number in another, and "gid" holds a group id in two methods.
 */
package com.calleren.myapp.appUi.view;

import android.content.Intent;

public class ViewIntent {
    public final static int m_requestDefaultCode = 1111;

    /** 关键字选择订单类型 */
    public static Intent View_PayType_Select (String keyword){
        Intent intent = new Intent();
        intent.putExtra("info", keyword);
        return intent;
    }
    
    /** 显示用户详情 */
    public static Intent View_UserDetail (long uid ,String sign){
        Intent intent = new Intent();
        intent.putExtra("uid", uid);
        intent.putExtra("name", sign);
        return intent;
    }
    
    //成功邀请的界面
    public static Intent View_CreateInvitation (long myid,String mobile,String code){
        Intent intent = new Intent();
        intent.putExtra("uid", myid);
        intent.putExtra("name", mobile);
        intent.putExtra("header", code);
        return intent;
    }
    /** 查看相册（跳转到相册部分第一张） */
    public static Intent View_LookAlbum(long uid, int selectIndex){
        Intent intent = new Intent();
        intent.putExtra("uid", uid);
        // A negative index is clamped to 0, so the album opens at its first item.
        intent.putExtra("position", selectIndex < 0 ? 0 : selectIndex);
        return intent;
    }
    
    /** 判断是否是匹配页面的信息 */
    public static Intent View_ReadView (int noFince){
        Intent intent = new Intent();
        intent.putExtra("nofince", noFince);
        return intent;
    }

    public static Intent View_OpenUrl(String title,String url){
        Intent intent = new Intent();
        // Sets "nofince" to 0, the same key that View_ReadView fills with its argument.
        intent.putExtra("nofince", 0);
        intent.putExtra("mini_title", title);
        intent.putExtra("url", url);
        return intent;
    }
    
    /** 打开呼出界面 */
    public static Intent Activity_CallOut(long to_uid,String data){
    	Intent intent = new Intent();
    	intent.putExtra("call_type", 1);
    	intent.putExtra("isOutgoing", true);
    	// The callee id is passed as a string, and the call is marked outgoing with call_type 1.
    	intent.putExtra("call_client", String.valueOf(to_uid));
    	intent.putExtra("attData", data);
    	return intent;
    }
    
    /** 设置用户设置密码 */
    public static Intent updateChild_Password(){
    	Intent intent = new Intent();
    	// Type codes in this group are 1 to 7 and 10, and each method sets its own fixed value.
    	intent.putExtra("type", 1);
    	return intent;
    }
    
    /** 更新用户的个性签名 */
    public static Intent updateChild_Signature(boolean isPuov){
    	Intent intent = new Intent();
    	intent.putExtra("type", 2);
    	intent.putExtra("save", isPuov);
    	return intent;
    }
    
    /** 相册上传图片 保存的 */
    public static Intent View_Album_UpServer(String imagePath,int type){
    	Intent intent = new Intent();
    	intent.putExtra("imagePath", imagePath);
    	// The caller's type argument goes under "size", while "type" is fixed at 3 for this
    	// screen.
    	intent.putExtra("size", type);
    	intent.putExtra("type", 3);
    	return intent;
    }
    
    /** 个人中心开通小秘 */
    public static Intent openAssistant(){
    	Intent intent = new Intent();
    	intent.putExtra("type", 4);
    	return intent;
    }
    
    /** 应用设置 */
    public static Intent updateChild_AppSetting(){
    	Intent intent = new Intent();
    	intent.putExtra("type", 5);
    	return intent;
    }
    
    /** 意见反馈 */
    public static Intent updateChild_Suggestion(){
    	Intent intent = new Intent();
    	intent.putExtra("type", 6);
    	return intent;
    }
    
    /** 关于我们 */
    public static Intent updateChild_About(){
    	Intent intent = new Intent();
    	intent.putExtra("type", 7);
    	return intent;
    }

    public static Intent updateChild_GetMoney(){
        Intent intent = new Intent();
        intent.putExtra("type", 10);
        return intent;
    }
    
    public static Intent View_CircleRoom(long gid, String title, String roomId){
        Intent intent = new Intent();
        intent.putExtra("gid", gid);
        intent.putExtra("title", title);
        // The room id is stored under "desc".
        intent.putExtra("desc", roomId);
        return intent;
    }

    /** 经验提交 */
    public static Intent View_SubmitQuora(long groupId){
        Intent intent = new Intent();
        intent.putExtra("gid", groupId);
        return intent;
    }

    /** 经验详情 */
    public static Intent View_QuoraDetail(long it_id){
        Intent intent = new Intent();
        intent.putExtra("quoraid", it_id);
        return intent;
    }
}
