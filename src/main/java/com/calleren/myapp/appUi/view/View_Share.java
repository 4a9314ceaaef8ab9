/*
 * Shows a share image fetched from the server and offers four share targets for it. onCreate
 * inflates the layout, binds the clicks, then starts the fetch. readShareInfo queries the share
 * content, stores the picture URL and code, then posts message 0 to m_handler. The handler loads
 * the picture into the image view and, in a second load, keeps it as a bitmap in mBtShare for the
 * share buttons.
 */
package com.calleren.myapp.appUi.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.calleren.myapp.R;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appUi.activity.BaseActivity;
import com.calleren.myapp.tools.AndroidShare;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.tools.lib.OperateJson;

import org.json.JSONObject;

public class View_Share extends BaseView {
    public View_Share(BaseActivity context) {
        super(context);
    }
    
    ImageView mIvShareContent;

    /**
     * Stays null until the second image load completes, so a share button pressed earlier passes
     * null.
     */
    Bitmap mBtShare;

    @Override
    public void onCreate(Object params) {
        setContentView(R.layout.ui_view_share);
        initView();
        initListener();
        loadServerData();
    }
    
    @Override
    public void onFinish() {
        // Finishing the view also closes the hosting activity.
        super.onFinish();
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        System.gc();
    }
    
    void initView(){
        mIvShareContent = (ImageView) findViewById(R.id.view_share_iv_content);
    }
    
    void initListener(){
        // One listener serves all five buttons and dispatches on the view id.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.view_title_back_button:
                    onFinish();
                    break;
                case R.id.view_share_iv_weixin:
                    //分享微信好友
                    AndroidShare.shareWeChatFriend(getContext(), "", "", AndroidShare.DRAWABLE, mBtShare);
                    break;
                case R.id.view_share_iv_friends:
                    //分享微信朋友圈
                    AndroidShare.shareWeChatFriendCircle(getContext(), "", "", mBtShare);
                    break;
                case R.id.view_share_iv_qq:
                    //分享QQ好友
                    AndroidShare.shareQQFriend(getContext(), "", "", AndroidShare.DRAWABLE, mBtShare);
                    break;
                case R.id.view_share_iv_space:
                    //分享QQ空间
                    AndroidShare.shareQQZone(getContext(), "", "", AndroidShare.DRAWABLE, mBtShare);
                    break;
                }
            }
        };
        findViewById(R.id.view_share_iv_weixin).setOnClickListener(click);
        findViewById(R.id.view_share_iv_friends).setOnClickListener(click);
        findViewById(R.id.view_share_iv_qq).setOnClickListener(click);
        findViewById(R.id.view_share_iv_space).setOnClickListener(click);
        findViewById(R.id.view_title_back_button).setOnClickListener(click);
    }
    
    /**
     * Written by readShareInfo before the handler message is sent, then read by the handler; both
     * start empty.
     */
    public String picUrl = "", recCode = "";
    
    void loadServerData(){
        DelegateAgent eveAgent = new DelegateAgent();
        eveAgent.SetListener_Logic_Thread(readShareInfo);
        eveAgent.executeEvent_Logic_Thread();
    }
    
    CallBackListener readShareInfo = new CallBackListener() {
        @Override
        public void EventActivated(EventArges e) {
            // The request runs only on the non-UI callback, and the UI callback does nothing.
            if (!e.IsUiDelegateCallBack) {
                try {
                    RequestCallBackInfo info = HttpInterfaceUri.getShareContent();
                    // Needs both a successful request and a good server status. A missing
                    // shareContent object sends no message, so no image is loaded.
                    if (info.RequestStatus && info.checkServerCmdStatus()) {
                        JSONObject json = OperateJson.getJSONObject(info.getServerJsonInfo(), "shareContent");
                        if (json != null){
                            picUrl = OperateJson.getString(json, "pic");
                            recCode = OperateJson.getString(json, "code");
                            m_handler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e2) {
                    AppLogs.PrintException(e2);
                }
            }
        }
    };
    
    /**
     * Created with the no-argument Handler constructor, so it handles messages on the looper of
     * the thread that builds this view, not on the thread that made the request.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Skips loading once the activity is destroyed, since Glide rejects a destroyed
                // activity.
                if(getActivity().isDestroyed()) return;
                Glide.with(getActivity()).load(picUrl).fallback(R.drawable.bg3).fitCenter().into(mIvShareContent);
                // A separate load keeps the decoded bitmap, and the cast assumes the result is a
                // BitmapDrawable.
                Glide.with(getActivity()).load(picUrl).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        BitmapDrawable bd = (BitmapDrawable) resource;
                        mBtShare = bd.getBitmap();
                    }
                });
                break;
            }
        }
    };
}
