package com.allebex.ulss.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.allebex.ulss.api.listener.ULSServiceListener;
import com.allebex.ulss.api.sub.StateCode;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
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

	// 每次连上服务器，重连次数重新算起：连上三次后再连不上，仍自动重连，不把错误交给应用
	@Test
	public void connectErrorAfterThreeConnectsStillReconnects()
	{
		YLYService ulss = new YLYService(RuntimeEnvironment.getApplication(), false);
		List<Integer> errors = new ArrayList<>();
		ulss.addULSServiceListener((ULSServiceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{ULSServiceListener.class}, (proxy, method, args) -> {
					if (method.getName().equals("tcpNetworkError"))
						errors.add((Integer) args[0]);
					return null;
				}));
		for (int i = 0; i < 3; i++)
			ulss.didConnectToHost(StateCode.Companion.getOK());
		ulss.tcpNetworkError(StateCode.Companion.getTCP_CONNECT_ERROR());
		assertTrue("重连次数没有重新算起：" + errors, errors.isEmpty());
	}
}
