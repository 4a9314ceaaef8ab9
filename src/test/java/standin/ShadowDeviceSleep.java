/*
 * Makes SystemClock.sleep block for real on background threads, while the main thread keeps
 * advancing the paused Robolectric clock. Time-based loops in worker threads therefore actually
 * wait.
 */
package standin;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * 宿主：像真机一样，后台线程里的 SystemClock.sleep 真的等待（Robolectric 默认只拨快模拟时钟、立即返回，
 * 应用里按时间等待的循环就会空转）；主线程仍拨快模拟时钟。
 */
@Implements(SystemClock.class)
public class ShadowDeviceSleep extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long ms) {
		if (Looper.getMainLooper().isCurrentThread()) {
			ShadowPausedSystemClock.sleep(ms);
			return;
		}
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}
}
