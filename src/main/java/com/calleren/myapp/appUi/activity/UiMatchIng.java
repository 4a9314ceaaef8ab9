/*
 * Screen shown while the app asks the server for a match. As soon as the views are built it sends
 * a match-start request on a logic thread, runs a pulsing SeismicView around the user's avatar and
 * loads a tips page into a WebView. The back key is swallowed, so the screen closes only through
 * the stop button, a failed request or a 507 broadcast. The stop button sends one match-stop
 * request and finishes the activity 500 ms later, while any failed request posts message 0, which
 * shows the server text and finishes.
 */
package com.calleren.myapp.appUi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.StringUtil;
import com.platform.codes.network.NetState;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_UserHeader;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.HttpNet;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.TextTagContextListener;
import com.calleren.myapp.widget.SeismicView;

public class UiMatchIng extends ApiBaseActivity {
    SeismicView mSvSearching;
    ImageView mIvMatchStop;
    ImageView mIvUserHeader;
    WebView mWvTips;

    /**
     * Set on the first stop tap, so repeated taps send only one stop request and one delayed
     * finish.
     */
    boolean m_close = false;

    UserCardReceiver mReceiverUserCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_view_matching);
        initView();
        initListener();

        this.mReceiverUserCard = new UserCardReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BRExt.gMainMatchAction);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiverUserCard, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiverUserCard, filter);
        }
        updateUserHeader();
    }

    void initView() {
        this.mIvMatchStop = findViewById(R.id.ui_match_end_btn);
        this.mIvUserHeader = findViewById(R.id.ui_match_user_heade);
        this.mWvTips = findViewById(R.id.ui_match_tip);
        this.mSvSearching = findViewById(R.id.ui_match_match_ing);

        // Settings and clients are in place before loadUrl, so the first page already uses the
        // app's user agent and the error and progress handling.
        setTipView();
        this.mWvTips.loadUrl(HttpInterfaceUri.getMatchingTips());

        setSeismicInfo(mSvSearching, ViewConfig.GetScreenScaleSize(110), Color.parseColor("#00b4ff"));

        DelegateAgent delegateStart = new DelegateAgent();
        // EventArges(true) tells matchListener to start matching; the stop button passes false.
        delegateStart.SetListener_Logic_Thread(matchListener, new EventArges(true));
        delegateStart.executeEvent_Logic_Thread();
    }

    void initListener() {
        View.OnClickListener lis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ui_match_end_btn: {
                        if (!m_close) {
                            m_close = true;
                            DelegateAgent delegateStart = new DelegateAgent();
                            delegateStart.SetListener_Logic_Thread(matchListener, new EventArges(false));
                            delegateStart.executeEvent_Logic_Thread();

                            // finish follows 500 ms later whether or not the stop request has
                            // completed; message 2 only calls finish.
                            m_handler.sendEmptyMessageDelayed(2, 500);
                        }
                        break;
                    }
                }
            }
        };
        this.mIvMatchStop.setOnClickListener(lis);
    }

    /**
     * Starts the pulse animation; onDestroy stops it.
     */
    void setSeismicInfo(SeismicView sv, int circleRadiusOffset, int color) {
        sv.setMinCircleRadius(circleRadiusOffset);
        sv.setColor(color);
        sv.handleDelay(95);
        sv.start();
    }

    void updateUserHeader() {
        // Glide refuses a load for a destroyed activity, so the check skips it then.
        if (!isDestroyed()) {
            String url = DB_UserHeader.getUserHeaderSmallPicUrl(Long.valueOf(LoginUserSession.userId));
            // Small avatar of the logged-in user, cropped to a circle.
            RequestOptions options = RequestOptions.circleCropTransform();
            Glide.with(this).load(url).apply(options).into(this.mIvUserHeader);
        }
    }


    private void setTipView() {
        WebSettings wSet = this.mWvTips.getSettings();
        wSet.setUserAgentString(HttpNet.getUserAgent());
        wSet.setJavaScriptEnabled(true);
        wSet.setSupportZoom(false);
        wSet.setBuiltInZoomControls(false);
        wSet.setCacheMode(WebSettings.LOAD_DEFAULT);
        wSet.setAllowFileAccess(true);
        this.mWvTips.setBackgroundColor(Color.TRANSPARENT);
        Drawable drawable = this.mWvTips.getBackground();
        if (drawable != null) {
            drawable.setAlpha(0);
        }
        this.mWvTips.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        this.mWvTips.getSettings().setSupportMultipleWindows(false);
        this.mWvTips.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mWvTips.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Links the app's tag handler recognizes are consumed first; then, with no
                // network, the user is sent to network settings; otherwise the URL loads in this
                // same view. Returning true in every branch keeps navigation inside this WebView.
                if (TextTagContextListener.ServerTagConvertUrlTag(UiMatchIng.this, url, true, true, null)) {
                    return true;
                }
                if (!NetState.CheckNetConnection(false)) {
                    AppTool.ShowNetMissToSetting(UiMatchIng.this);
                    return true;
                }

                if (!StringUtil.StringEmpty(url)) {
                    try {
                        view.loadUrl(url);
                    } catch (Exception ignored) {
                    }
                }
                return true;
            }
        });
        this.mWvTips.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The view is shown once loading reaches 99 percent.
                if (newProgress >= 99) {
                    mWvTips.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back, so the key neither finishes the activity nor reaches the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Unregistering and stopping the animation share one try; any exception is dropped.
        try {
            if (this.mReceiverUserCard != null) {
                unregisterReceiver(mReceiverUserCard);
                mReceiverUserCard = null;
            }
            this.mSvSearching.stop();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Both messages end the screen; message 0 first shows msg.obj as a tip.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    AppTool.showTip(UiMatchIng.this, msg.obj.toString());
                    finish();
                    break;
                }
                case 2: {
                    finish();
                    break;
                }
            }
        }
    };

    /**
     * Acts only on the logic-thread callback. Success leaves the screen as it is; a transport
     * failure posts ServerCallBackInfo and a refused command posts the server content, both as
     * message 0, which finishes the activity. This holds for the stop request too.
     */
    CallBackListener matchListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges args) {
            if (!args.IsUiDelegateCallBack) {
                boolean isStart = (boolean) args.getSender();
                RequestCallBackInfo result;
                if (isStart) {
                    result = HttpInterfaceUri.matchStart();
                } else {
                    result = HttpInterfaceUri.matchStop();
                }
                if (result.RequestStatus) {
                    if (!result.checkServerCmdStatus()) {
                        m_handler.sendMessage(m_handler.obtainMessage(0, result.getServerContent()));
                        return;
                    }
                } else {
                    m_handler.sendMessage(m_handler.obtainMessage(0, result.ServerCallBackInfo));
                    return;
                }
            }
        }
    };

    /**
     * 506 reloads the avatar, 507 closes the screen, and any other nofince value is ignored.
     */
    class UserCardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BRExt.gMainMatchAction)) {
                int nofince = intent.getIntExtra("nofince", -1);
                switch (nofince) {
                    case 506:
                        updateUserHeader();
                        break;
                    case 507: {
                        finish();
                        break;
                    }
                }
            }
        }
    }
}
