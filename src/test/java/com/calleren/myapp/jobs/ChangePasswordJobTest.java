/*
 * Logs in a seeded user, opens change password, checks that both fields use the text input class,
 * and submits the old and new passwords. It then expects a return to MainTabUI, a session token
 * equal to the backend's current one, and a successful login with the new password.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appNetwork.server.ActionServerHelper;
import com.calleren.myapp.appUi.MainTabUI;

import org.junit.Test;

import standin.AppJob;
import standin.backend.BackendServer;

/** 修改密码：“我的”页“修改密码”，填原密码与新密码确定；页面关闭，服务器换成新密码，应用存下新令牌 */
public class ChangePasswordJobTest extends AppJob {
	@Test
	public void passwordChanged() {
		long uid = seedUser("13900000816", "pass816", "小改");
		loginFromStart("13900000816", "pass816");
		assertTrue(host.screen(), loggedIn(60000));
		host.tap("widgettview_tabbuttombar_more").tap("修改密码");
		// 两个密码框都是文字输入，手机才弹出键盘（输入类型在页面打开 200 ms 后设好）
		host.waitMs(300);
		for (String id : new String[]{"user_update_pwd_1", "user_update_pwd_2"})
			assertEquals(id, InputType.TYPE_CLASS_TEXT, ((EditText) host.find(id)).getInputType() & InputType.TYPE_MASK_CLASS);
		host.type("user_update_pwd_1", "pass816").type("user_update_pwd_2", "newpw816").tap("setting_child_ok");
		assertTrue(host.screen(), host.waitUntil(() -> host.current() instanceof MainTabUI, 30000));
		// Equality with the backend's token shows the app stored the token issued after the
		// change.
		assertEquals(BackendServer.UserToken(uid), LoginUserSession.userToken);
		// For this login call getSender carries the Boolean success result.
		assertTrue((Boolean) ActionServerHelper.userLogin("13900000816", "newpw816").getSender());
	}
}
