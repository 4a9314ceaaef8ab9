package com.allebex.ulss.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YLYServiceTest
{
	// 空的 devId/appId/clientId 依次得到 701/702/703，且什么都不存
	@Test
	public void setDevIdRejectsEmptyIds()
	{
		YLYService ulss = new YLYService(RuntimeEnvironment.getApplication(), false);
		YLYService.Companion.setInstance(ulss);
		assertEquals(701, ulss.setDevID("", "app1", "u1"));
		assertEquals(702, ulss.setDevID("dev1", "", "u1"));
		assertEquals(703, ulss.setDevID("dev1", "app1", ""));
		assertEquals("", ulss.getULClientId());
		assertEquals(0, ulss.setDevID("dev1", "app1", "u1"));
		assertEquals("u1", ulss.getULClientId());
	}
}
