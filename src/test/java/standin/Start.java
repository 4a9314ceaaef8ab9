package standin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * 启动：运行 StartSession（替身服务器 + Robolectric 中的应用）。见 README 的启动命令。
 */
public class Start {
	public static void main(String[] args) {
		Result r = new JUnitCore().run(StartSession.class);
		for (Failure f : r.getFailures())
			System.err.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
