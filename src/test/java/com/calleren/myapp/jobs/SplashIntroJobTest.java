/*
 * Checks the first launch. A fresh host starts on MainTab and must reach AppPreview within 30 s
 * with all four intro pages shown. The login button must lead to MainTabUI, and afterwards the
 * intro must no longer be due.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calleren.myapp.appBase.AppData;
import com.calleren.myapp.appUi.MainTab;
import com.calleren.myapp.appUi.MainTabUI;
import com.calleren.myapp.appUi.activity.util.AppPreview;

import org.junit.Test;

import standin.AppHost;
import standin.AppJob;

/** 首次启动：闪屏，然后介绍页（4 页），点“登录”进入主界面；介绍页不再出现 */
public class SplashIntroJobTest extends AppJob {
	@Test
	public void splashThenIntroThenMain() {
		// Launches a new AppHost directly instead of registering, so the run begins at the
		// launcher screen.
		host = new AppHost().launch();
		assertTrue(host.screen(), host.current() instanceof MainTab);
		assertTrue(host.screen(), host.waitUntil(() -> host.current() instanceof AppPreview, 30000));
		for (String page : new String[]{"app_preivew_r1", "app_preivew_r2", "app_preivew_r3", "app_preivew_r4"})
			assertNotNull(page + "\n" + host.screen(), host.find(page));
		host.tap("app_preivew_button_login");
		assertTrue(host.screen(), host.current() instanceof MainTabUI);
		assertFalse(AppData.CheckShowIntroduce());
	}
}
