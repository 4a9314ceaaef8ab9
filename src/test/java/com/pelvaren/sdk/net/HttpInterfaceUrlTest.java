/*
 * Checks that the callback Authorization value is one-line Base64 of the device id, a colon and
 * the timestamp.
 */
package com.pelvaren.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpInterfaceUrlTest {

	// 回拨请求的 Authorization 头：一行 Base64，不能带换行
	@Test
	public void authorizationIsOneLine() {
		String devId = "a1b2c3d4e5f6a7b8c9d0e1f2a3b4c5d6e7f8a9b0c1d2e3f4a5b6c7d8";
		// The 56-character id, a colon and a 14-digit timestamp make 71 bytes, or 96 Base64
		// characters. That is past the 76 at which DEFAULT encoding wraps, so any wrapping would
		// show.
		String value = HttpInterfaceUrl.getAuthorization(devId, "20240101120000");
		assertFalse(value.contains("\n"));
		assertEquals(devId + ":20240101120000", new String(Base64.decode(value, Base64.DEFAULT)));
	}
}
