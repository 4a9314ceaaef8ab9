package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * 启动命令的会话：启动替身服务器，在 Robolectric 中从启动 Activity 运行应用，
 * 从标准输入逐行读命令并在每条命令后打印界面。由 Start 运行。
 */
@RunWith(RobolectricTestRunner.class)
public class StartSession {
	@Test
	public void run() throws Exception {
		if (Boolean.getBoolean("log"))// -Dlog=true：把应用的 Log 输出到标准错误
			ShadowLog.stream = System.err;
		System.out.println("替身服务器：" + StandIns.start(Integer.getInteger("port", 0)));
		AppHost host = new AppHost().launch();
		System.out.print(host.screen());
		System.out.print(host.command("help"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			if (line.isBlank())
				continue;
			try {
				System.out.print(host.command(line));
			} catch (RuntimeException e) {
				System.out.println("错误：" + e);
			}
			System.out.flush();
		}
	}
}
