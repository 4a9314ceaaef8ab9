/*
 * Checks that SdkServiceReceiver accepts only a broadcast sent through BRExt.
 */
package com.pelvaren.sdk.lib;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.pelvaren.sdk.core.SdkServiceReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BRExtTest {

	// 登入广播经 BRExt 发出才被 SdkServiceReceiver 接受，未经验证的同名广播被忽略
	@Test
	public void receiverTakesOnlyAttestedBroadcast() {
		Intent sent = SdkServiceReceiver.createIntent(1002);
		BRExt.sendBroadcast(RuntimeEnvironment.getApplication(), sent);
		SdkServiceReceiver receiver = new SdkServiceReceiver();
		// The intent sent through BRExt.sendBroadcast checks to its code 1002, but a fresh intent
		// with the same code checks to -1, so the code alone is not enough.
		assertEquals(1002, receiver.check(sent));
		assertEquals(-1, receiver.check(SdkServiceReceiver.createIntent(1002)));
	}
}
