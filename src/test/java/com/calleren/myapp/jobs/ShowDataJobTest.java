/*
 * Checks the help link in About: the web view must load a help URL that carries a session id, and
 * that URL must answer HTTP 200.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.AppJob;

/** 网页：关于我们里点使用帮助，网页打开后台替身的 help 页，替身给出该页 */
public class ShowDataJobTest extends AppJob {
	@Test
	public void openHelpPage() throws Exception {
		registerFromStart("13900100121", "abc123", "网页");
		host.tap("widgettview_tabbuttombar_bottom_more").tap("关于我们").tap("使用帮助");
		WebView web = (WebView) host.waitFor("view_public_read_webview", 15000);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.contains("/view/help.php?sid="));
		// A real connection is opened, so the served page is checked as well as the shape of the
		// URL.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
	}
}
