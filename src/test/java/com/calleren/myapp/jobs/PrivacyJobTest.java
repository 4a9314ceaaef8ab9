/*
 * Opens login from the preview screen on a fresh install, where consent reads -1. It then shows
 * that back does not dismiss the privacy dialog and declines: consent becomes 0, and the login
 * screen still appears.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calleren.myapp.appBase.AppData;

import org.junit.Test;

import standin.AppJob;

/** 隐私政策：首次进入主界面时的对话框；点“不同意”记为 0，启动照常走到登录页（“同意”记为 1 见 LoginJobTest） */
public class PrivacyJobTest extends AppJob {
	@Test
	public void notAgreeStoredAndLoginShown() {
		start().tap("app_preivew_button_login");
		assertEquals(-1, AppData.getAgreeToPrivacy());
		host.back();// 返回键不关掉对话框，两个选择都还在
		assertNotNull(host.screen(), host.find("不同意"));
		host.tap("不同意");
		assertEquals(0, AppData.getAgreeToPrivacy());
		assertNotNull(host.screen(), host.waitFor("view_user_login_username", 30000));
	}
}
