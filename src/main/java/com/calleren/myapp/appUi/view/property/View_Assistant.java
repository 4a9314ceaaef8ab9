/*
 * Shows a WebView loaded from HttpInterfaceUri.getAssistantContent(), with a button that only
 * shows a "not yet available" tip. The constructor inflates the layout and sets up the WebView
 * before loading, so the custom user agent, JavaScript, file access, platform init and both
 * clients are in place for the first request. A load error hides the WebView, and progress of 99
 * or more shows it again. Clicked links go first to TextTagContextListener, and other links load
 * in the same view only when the network is up. getSaveListener supplies a listener that opens
 * read view 1.
 */
package com.calleren.myapp.appUi.view.property;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.platform.codes.libs.StringUtil;
import com.platform.codes.network.NetState;
import com.platform.codes.ui.SuperView;
import com.calleren.myapp.R;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.HttpNet;
import com.calleren.myapp.appUi.activity.UiProperty;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.TextTagContextListener;
import com.calleren.myapp.tools.lib.AppPlatform;

public class View_Assistant extends SuperView
{
	WebView m_adView;
	private Button m_goFreeback;
	UiProperty m_bindEntityActivity = null;

	public View_Assistant(UiProperty bindEntityActivity)
	{
		// All setup runs here in the constructor; onCreate and onDestroy do nothing.
		super((Context) bindEntityActivity);
		m_bindEntityActivity = bindEntityActivity;
		setContentView(R.layout.ui_view_assistant);
		initConView();
	}

	private void initConView()
	{
		m_goFreeback = (Button) findViewById(R.id.ui_view_assistant_freeback);
		m_goFreeback.setText(R.string.assistant_call);

		m_adView = (WebView) findViewById(R.id.ui_view_assistant_webview);

		m_goFreeback.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AppTool.showTip(m_bindEntityActivity, "暂未开通，敬请期待");
			}
		});

		// Settings and clients must be in place before loadUrl, or the first request would go out
		// without them.
		SetAdViewInfo();

		m_adView.loadUrl(HttpInterfaceUri.getAssistantContent());
	}

	private View.OnClickListener m_clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = ViewIntent.View_ReadView(1);
			ViewInstance.StartActivity(ViewType.VReadData, m_bindEntityActivity, intent);
		}
	};

	public View.OnClickListener getSaveListener()
	{
		return m_clickListener;
	}

	private void SetAdViewInfo()
	{
		WebSettings webSettings = m_adView.getSettings();
		webSettings.setUserAgentString(HttpNet.getUserAgent());
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAllowFileAccess(true);

		AppPlatform.GetInstance().WebViewInit(m_adView, m_bindEntityActivity);

		m_adView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		m_adView.getSettings().setSupportMultipleWindows(false);

		m_adView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				m_adView.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Every path returns true, so the WebView never handles a navigation by itself;
				// links the tag handler consumes stop here.
				if (TextTagContextListener.ServerTagConvertUrlTag(m_bindEntityActivity, url, true, true, null))
				{
					return true;
				}

				// With no connection, the user is sent toward network settings and the link is
				// dropped.
				if (!NetState.CheckNetConnection(false))
				{
					AppTool.ShowNetMissToSetting(m_bindEntityActivity);
					return true;
				}
				if (StringUtil.StringEmpty(url))
				{
					return true;
				}

				try
				{
					// Ordinary links are reloaded into this same view, and any exception from
					// loadUrl is ignored.
					view.loadUrl(url);
				}
				catch (Exception e)
				{
				}
				return true;
			}
		});
		m_adView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				// Setting the view visible here also brings a page back after an earlier error had
				// hidden the view.
				if (progress >= 99)
				{
					m_adView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onCreate(Object obj)
	{

	}

	@Override
	public void onDestroy()
	{
		
	}

}
