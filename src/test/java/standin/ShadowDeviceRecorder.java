/*
 * Extends the Robolectric recorder so that stop leaves bytes in the output file, and code that
 * checks or uploads the recording finds a non-empty file.
 */
package standin;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;

/** 设备的录音：停止时录音文件里有内容（Robolectric 的录音机什么也不写），像真机录下了一段声音 */
@Implements(MediaRecorder.class)
public class ShadowDeviceRecorder extends ShadowMediaRecorder {
	@Implementation
	@Override
	protected void stop() {
		super.stop();
		// With no output path there is nothing to write. Write errors are ignored so that stop
		// itself never fails because of them.
		if (getOutputPath() == null)
			return;
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write(new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});// MPEG-4 文件头
		} catch (Exception ignored) {
		}
	}
}
