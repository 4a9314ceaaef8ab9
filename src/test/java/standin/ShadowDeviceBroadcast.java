/*
 * Replaces ContextImpl.sendBroadcast so receivers get a copy of the Intent; changes the sender
 * makes afterwards do not reach a broadcast already sent.
 */
package standin;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * 宿主：像真机一样，sendBroadcast 发出的是 Intent 的副本（Robolectric 默认把同一个对象交给接收者，
 * 发送后再改这个 Intent 会改到已发出的广播）。
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowDeviceBroadcast extends ShadowContextImpl {
	@Implementation
	protected void sendBroadcast(Intent intent) {
		super.sendBroadcast(new Intent(intent));
	}
}
