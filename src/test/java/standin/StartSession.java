package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 启动命令的会话：启动替身服务器，在 Robolectric 中从启动 Activity 运行应用，
 * 从标准输入逐行读命令并在每条命令后打印界面。由 Start 运行。
 */
@RunWith(RobolectricTestRunner.class)
public class StartSession {
	@Test
	public void run() throws Exception {
		System.out.println("替身服务器：" + StandIns.start(Integer.getInteger("port", 0)));
		AppHost host = new AppHost().launch();
		System.out.print(host.screen());
		System.out.println("命令：show | type ID 文字 | tap ID | item ID 序号 | back | wait [毫秒] | quit");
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
