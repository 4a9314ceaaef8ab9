/*
 * Shows a web page in a WebView, choosing the page and title from the "nofince" intent extra. Mode
 * 0 takes its URL and title from the extras, and other modes map to fixed server addresses. Modes
 * 2, 3, 5 and 6 require a login first. LoadControl binds the views, sets up the WebView once,
 * starts the load and installs the clients, and link taps re-enter the same path. Loads go LoadURL
 * → CheckCanPostNewAppToUrl → LoadUrlToThread → loadUrl, while the flags LoadStatusModel,
 * m_callErrorToBack, IsCallBackResponse and m_LastUrl are shared by the clients, the back key and
 * the reset button.
 */
package com.calleren.myapp.appUi.view.publicUtil;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.platform.codes.events.SimpleCallBack;
import com.platform.codes.libs.StringUtil;
import com.platform.codes.network.NetState;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.HttpNet;
import com.calleren.myapp.appUi.activity.EntityActivity;
import com.calleren.myapp.appUi.view.BaseView;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.TextTagContextListener;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.tools.lib.AppPlatform;
import com.calleren.myapp.widget.ProcessBarExt;

/**
 * 显示网页内容 或者本地html文件内容
 * 显示错误页面以及视图
 */

public class View_ShowData extends BaseView {
    private ImageView imageView = null;

    TextView TitleName;
    /**
     * 当前加载的根url的名称 标题显示
     */
    String m_titleRootName = "";

    private Button m_resetLoad = null;

    String m_webviewTitle = "";
    private int m_model = 1;

    WebView m_wv_webView = null;


    public View_ShowData(EntityActivity activity) {
        super(activity);
        // The layout is set in the constructor, so the views exist before onCreate looks them up.
        setContentView(R.layout.ui_view_show_data);
    }


    @Override
    public void onCreate(Object savedState) {
        if (getIntent() != null) {
            // Without the extra the mode stays 1, the help page.
            m_model = getIntent().getIntExtra("nofince", 1);
        }
        // If the login helper returns false, onCreate stops here and no views are bound or page
        // loaded.
        if ((m_model == 2 || m_model == 3 || m_model == 5 || m_model == 6) && !LoginUserSession.UiFastLogin(getActivity(), true, true)) {//必须登录才能看
            return;
        }
        if (m_model == 0) {
            m_titleRootName = getIntent().getStringExtra("mini_title");
            m_LastUrl = getIntent().getStringExtra("url");
        }
        LoadControl();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pending handler messages are removed before the WebView is destroyed, so a queued what-1
        // message cannot call loadUrl on it afterwards.
        myHandler.removeCallbacksAndMessages(null);
        if (m_wv_webView != null) {
            m_wv_webView.stopLoading();
            m_wv_webView.destroy();
            m_wv_webView = null;
        }
    }

    /**
     * 返回键：网页可后退则后退，否则关闭页面
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After an error the WebView holds the blank error page, so back closes the activity
            // instead of stepping through history. Otherwise IsCallBackResponse marks the step
            // back so that, at full progress, the reached URL is stored in m_LastUrl.
            if (!m_callErrorToBack && m_wv_webView != null && m_wv_webView.canGoBack()) {
                IsCallBackResponse = true;
                m_wv_webView.goBack();
            } else {
                getActivity().finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Callback handed to ServerTagConvertUrlTag; it reacts only to code 0 with a ServerTag
     * message.
     */
    SimpleCallBack m_userOnClickTag = new SimpleCallBack() {
        @Override
        public void callback(int nCode, Object oMessage) {
            if (nCode == 0 && oMessage != null) {
                if (oMessage instanceof TextTagContextListener.ServerTag) {
                    TextTagContextListener.ServerTag tag = (TextTagContextListener.ServerTag) oMessage;
                }
            }
        }
    };

    private void LoadControl() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.view_title_back_button:
                        getActivity().finish();
                        break;
                    case R.id.view_title_btn_reset:
                        // Reset only acts once the load is past half (status 1) or the error page
                        // is shown; taps during an early load (status 0) are ignored.
                        if (LoadStatusModel == 1 || m_callErrorToBack) {
                            try {
                                if (m_wv_webView != null) {
                                    if (!NetState.CheckNetConnection(false)) {
                                        AppTool.ShowNetMissToSetting(getActivity());
                                        return;
                                    }
                                    // After an error the WebView's URL is the blank data page, so
                                    // reload would only reload that page; instead m_LastUrl is
                                    // loaded again behind the progress bar.
                                    if (m_callErrorToBack || StringUtil.StringEmpty(m_wv_webView.getUrl())) {
                                        showNet(true);
                                        CheckCanPostNewAppToUrl(Uri.parse(m_LastUrl));
                                    } else {
                                        m_wv_webView.reload();
                                        m_wv_webView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception ex) {
                                AppLogs.PrintException(ex);
                            }
                        }
                        break;
                }
            }
        };

        m_resetLoad = (Button) findViewById(R.id.view_title_btn_reset);

        imageView = (ImageView) findViewById(R.id.view_title_back_button);
        imageView.setOnClickListener(clickListener);
        m_resetLoad.setOnClickListener(clickListener);
        TitleName = (TextView) findViewById(R.id.view_title_search_text);
        m_readload = (ProcessBarExt) findViewById(R.id.view_public_read_load_refre);

        // The WebView is looked up and configured only once.
        if (m_wv_webView == null) {
            m_wv_webView = (WebView) findViewById(R.id.view_public_read_webview);
            WebSettings webSettings = m_wv_webView.getSettings();
            webSettings.setUserAgentString(HttpNet.getUserAgent());
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setAllowFileAccess(true);//设置可以访问文件
            // File access is allowed, but pages loaded from file URLs cannot read other files or
            // other origins.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);

            AppPlatform.GetInstance().WebViewInit(m_wv_webView, getActivity());
            m_wv_webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);//滚动条在WebView外侧显示
            m_wv_webView.getSettings().setSupportMultipleWindows(false);//设置新的连接是否在当前WebView中显示
            m_wv_webView.requestFocus(View.FOCUS_DOWN);//使页面获得焦点，防止点击无响应
        }

        // Each case loads first and then sets the title, so the explicit setText replaces whatever
        // SetBrowerTitle wrote from the still-empty root name. A URL with no mini_title parameter
        // is an example of this. A mode with no case loads nothing.
        switch (m_model) {
            case 0:
                LoadURL(m_LastUrl);
                // In mode 0 a missing mini_title extra falls back to the default title resource.
                if (StringUtil.StringEmpty(m_titleRootName)) {
                    m_titleRootName = Function.GetResourcesString(R.string.open_url_default_title); //网页版
                }
                TitleName.setText(m_titleRootName);
                break;
            case 1:
                LoadURL(HttpInterfaceUri.SystemHelp());  //帮助
                m_titleRootName = Function.GetResourcesString(R.string.setting_app_help);
                TitleName.setText(m_titleRootName);
                break;
            case 2://我的分享
                LoadURL(HttpInterfaceUri.getShare());
                m_titleRootName = Function.GetResourcesString(R.string.setting_market_share);
                TitleName.setText(m_titleRootName);
                break;
            case 3://系统消息
                LoadURL(HttpInterfaceUri.SystemNewMessage());
                m_titleRootName = Function.GetResourcesString(R.string.setting_system_nofince);
                TitleName.setText(m_titleRootName);
                break;
            case 4://网络服务协议
                LoadURL(HttpInterfaceUri.UserServerInfo());
                m_titleRootName = Function.GetResourcesString(R.string.reg_read_server_info);
                TitleName.setText(m_titleRootName);
                break;
            case 6://蜜果全部记录
                LoadURL(HttpInterfaceUri.getMoneyRecord());
                m_titleRootName = Function.GetResourcesString(R.string.money_record_list);
                TitleName.setText(m_titleRootName);
                break;
            case 7://蜜果收入说明
                LoadURL(HttpInterfaceUri.getIncomeDescription());
                m_titleRootName = Function.GetResourcesString(R.string.money_record_income);
                TitleName.setText(m_titleRootName);
                break;
            case 9: //隐私政策
                LoadURL(HttpInterfaceUri.UserPrivacy());
                m_titleRootName = Function.GetResourcesString(R.string.reg_privacy);
                TitleName.setText(m_titleRootName);
                break;
            case 8: //蜜果赠送须知
                LoadURL(HttpInterfaceUri.getMoneyTip());
                m_titleRootName = Function.GetResourcesString(R.string.money_gift_tip);
                TitleName.setText(m_titleRootName);
                break;
        }
        m_wv_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int nNum) {
                // Progress above 50 already counts as shown, setting status 1 and swapping the
                // progress bar for the page. At 100 the title is refreshed from the URL. A pending
                // back step then stores the URL and calls the hidden overload, which only resets
                // the status and title without reloading.
                if (nNum > 50) {
                    LoadStatusModel = 1;
                    dussNet();
                }
                if (nNum >= 100) {
                    Uri uri = null;
                    String url = view.getUrl();
                    if (!StringUtil.StringEmpty(url)) {
                        uri = Uri.parse(view.getUrl());
                        SetBrowerTitle(uri);
                    }
                    if (IsCallBackResponse && uri != null) {
                        m_LastUrl = url;
                        IsCallBackResponse = false;
                        CheckCanPostNewAppToUrl(uri, true);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Kept for SetBrowerTitle, which uses it in mode 0 when the URL has no mini_title.
                m_webviewTitle = title;
                super.onReceivedTitle(view, title);
            }
        });
        m_wv_webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The page is replaced by a blank one and marked as failed. Then the
                // http_network_stable tip is shown if the device is connected, or the settings
                // prompt if it is not.
                dussNet();
                SetErrorUrl();
                checkNetStatus();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs that ServerTagConvertUrlTag handles are consumed in the app and never
                // loaded.
                if (TextTagContextListener.ServerTagConvertUrlTag(getActivity(), url, true, true, m_userOnClickTag)) {
                    return true;
                }
                if (!NetState.CheckNetConnection(false)) {
                    AppTool.ShowNetMissToSetting(getActivity());
                    return true;
                }
                IsCallBackResponse = false; //return true时视图不会跳到浏览器来
                if (!StringUtil.StringEmpty(url)) {
                    Uri uri;
                    try {
                        uri = Uri.parse(url);
                        // Every other URL goes through the app's own load path with the progress
                        // bar shown. Returning true keeps the WebView from loading the URL by
                        // itself, and a URL that fails to parse is dropped silently.
                        CheckCanPostNewAppToUrl(uri, false);
                    } catch (Exception ex) {
                    }
                }
                return true;
            }
        });
    }

    /***
     * 检查网络状态并提示
     */
    void checkNetStatus() {
        if (NetState.CheckNetConnection()) {
            AppTool.showTip(getActivity(), R.string.http_network_stable);
        } else {
            AppTool.ShowNetMissToSetting(getActivity());
        }
    }

    /**
     * 设置异常url
     * 1.设置动画可见 2.禁止加载资源
     */
    private void SetErrorUrl() {
        // Status -1 plus the error flag make the back key close the page and the reset button
        // reload m_LastUrl. The blank HTML hides the WebView's own error content.
        LoadStatusModel = -1;
        m_callErrorToBack = true;

        if (m_wv_webView != null) {
            m_wv_webView.loadData("<html><head><body></body></head></html>", "text/html", "utf-8");
        }
    }

    ProcessBarExt m_readload;

    /**
     * 显示进度条加载中
     */
    public void showNet(boolean IsShow) {
        // showNet(false) does nothing; hiding the progress bar is done only by dussNet.
        if (IsShow) {
            try {
                m_wv_webView.setVisibility(View.GONE);
                m_readload.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                AppLogs.PrintException(ex);
            }
        }
    }


    /**
     * 关闭加载动画
     */
    void dussNet() {
        // Shows the page and hides the progress bar; it is called on progress above 50, on errors
        // and when offline.
        m_wv_webView.setVisibility(View.VISIBLE);
        m_readload.setVisibility(View.GONE);
    }

    /**
     * 0 while a load starts, 1 once progress passes 50, -1 after an error.
     */
    int LoadStatusModel = 0;
    /***
     * 是否已经准备好了回调接口
     */
    boolean IsCallBackResponse = false;

    /***
     * 是否执行了 返回手机自带的按钮 关闭本页面到Error_404页面的返回操作
     */
    boolean m_callErrorToBack = false;

    /****
     * 当前显示的页面URL
     */
    String m_LastUrl = null;

    /***
     * 加载指定url
     * @param r_sfile
     */
    private void LoadURL(String r_sfile) {
        // The URL is stored before the network check, so the reset button can retry it after an
        // offline failure.
        m_LastUrl = r_sfile;
        if (!NetState.CheckNetConnection(false)) {
            dussNet();
            SetErrorUrl();
            AppTool.ShowNetMissToSetting(getActivity());
            return;
        }
        CheckCanPostNewAppToUrl(Uri.parse(r_sfile));
    }

    /**
     * 无html script分析
     *
     * @param uri
     */
    private void CheckCanPostNewAppToUrl(Uri uri) {
        // Overload for first loads and retries, which always loads with isHiiden false. The caller
        // decides whether the progress bar is shown.
        LoadStatusModel = 0;
        if (uri == null) {
            return;
        }
        SetBrowerTitle(uri);
        IsCloseRootDialog = true;
        LoadUrlToThread(uri, false, true);
    }

    /**
     * 由web自行调用
     *
     * @param uri
     */
    private void CheckCanPostNewAppToUrl(Uri uri, boolean isHiiden) {
        // Overload for loads driven by the page. With isHiiden true it only resets the status and
        // updates the title; with false it shows the progress bar and loads the URL.
        LoadStatusModel = 0;
        if (uri == null) {
            return;
        }
        SetBrowerTitle(uri);
        IsCloseRootDialog = false;
        if (!isHiiden) {
            showNet(true);
        }
        LoadUrlToThread(uri, isHiiden, false);
    }

    boolean IsCloseRootDialog = false;

    /**
     * 加载url
     *
     * @param uri
     * @param isHiiden
     * @param isForce
     */
    private void LoadUrlToThread(Uri uri, boolean isHiiden, boolean isForce) {
        // Only non-hidden calls load. Clearing the error flag lets the back key use the WebView
        // history again.
        if (!isHiiden) {
            m_callErrorToBack = false;
            m_wv_webView.loadUrl(uri.toString());
            IsCloseRootDialog = true;
            if (LoadStatusModel == 1) {
                dussNet();
            }
        }
    }

    private void SetBrowerTitle(Uri uri) {
        String title = null;
        // getQueryParameter throws on opaque URIs such as mailto:, hence the isHierarchical check.
        // The title comes from the URL's mini_title parameter first, e.g. "…/p?mini_title=Help"
        // gives "Help". Failing that, mode 0 uses the page's own title, and otherwise the root
        // name.
        if (uri != null && uri.isHierarchical()) {
            title = uri.getQueryParameter("mini_title");
        }
        if (StringUtil.StringEmpty(title)) {
            if (m_model == 0 && !StringUtil.StringEmpty(m_webviewTitle)) {
                TitleName.setText(m_webviewTitle);
            } else {
                TitleName.setText(m_titleRootName);
            }
        } else {
            TitleName.setText(title);
        }
    }

    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Message 1 loads msg.obj as a URL. Message 3 hides the progress bar once the status
            // is 1.
            switch (msg.what) {
                case 1:
                    m_wv_webView.loadUrl(msg.obj.toString());
                    break;
                case 3:
                    IsCloseRootDialog = true;
                    if (LoadStatusModel == 1) {
                        dussNet();
                    }
                    break;
            }
        }
    };
}
