/*
 * Robolectric checks of ViewInstance.StartActivity that capture the intent it starts and assert
 * which activity it targets and whether it sets FLAG_ACTIVITY_NEW_TASK. The first case then builds
 * the host activity from that captured intent to prove it creates the expected main view, and the
 * second starts from a live Activity instead of the Application.
 */
package com.calleren.myapp.appUi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calleren.myapp.appUi.activity.EntityActivity;
import com.calleren.myapp.appUi.activity.UiBlackList;
import com.calleren.myapp.appUi.activity.UiForgetPwd;
import com.calleren.myapp.appUi.view.userCenter.View_User_GetPwd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewInstanceTest {

	/** 从 Application 打开（如登录页的"忘记密码"，intent 为 null）：容器 UiForgetPwd 承载 View_User_GetPwd */
	@Test
	public void opensHostedViewInEntityActivity() {
		Application app = RuntimeEnvironment.getApplication();
		ViewInstance.StartActivity(ViewType.VGetPwd, app, null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(UiForgetPwd.class.getName(), started.getComponent().getClassName());
		// A start from a non-Activity context needs NEW_TASK, so the call must add it even though
		// it was given a null intent.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Building UiForgetPwd from the captured intent shows that what the intent carries is
		// enough for the host to create View_User_GetPwd and inflate its input field.
		EntityActivity host = Robolectric.buildActivity(UiForgetPwd.class, started).setup().get();
		assertTrue(host.GetMainView() instanceof View_User_GetPwd);
		assertNotNull(host.findViewById(com.calleren.myapp.R.id.ui_view_getpwd_input));
	}

	/** 自己有 Activity 的类型直接打开它 */
	@Test
	public void opensOwnActivity() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ViewInstance.StartActivity(ViewType.ABlackList, from, new Intent());
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(UiBlackList.class.getName(), started.getComponent().getClassName());
		// From an Activity context the flag must stay clear, so the new screen joins the caller's
		// task.
		assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		// There is no assertion here, but setup() still fails the test if UiBlackList throws while
		// starting from this intent.
		Robolectric.buildActivity(UiBlackList.class, started).setup();
	}
}
