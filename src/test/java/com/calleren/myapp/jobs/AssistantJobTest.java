/*
 * Opens the usage notes from the about page and checks that the WebView requested the backend
 * assistant page with a session id parameter.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

import standin.AppJob;

/** 小助手：关于我们里点使用须知，网页打开后台的 assistant 页 */
public class AssistantJobTest extends AppJob {
	@Test
	public void openAssistant() throws Exception {
		registerFromStart("13900100111", "abc123", "助手");
		host.tap("widgettview_tabbuttombar_bottom_more").tap("关于我们").tap("使用须知");
		WebView web = (WebView) host.waitFor("ui_view_assistant_webview", 15000);
		// The shadow records the last URL passed to the WebView, so only the requested address is
		// checked, not the page content.
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.contains("/view/assistant.php?sid="));
	}
}
