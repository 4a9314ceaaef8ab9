// 替身：一起启动应用后台、呼叫服务与屏幕共享中转三个服务器替身（只在本机回环上），并设置 calleren.server，
// 让应用的后台、上传文件与 SDK 的分配地址都指向这台机器。
package standin;

import standin.backend.BackendServer;
import standin.callsvc.CallServer;
import standin.ssrelay.SSRelay;

public class StandIns {
	/** 启动三个替身（已在运行则沿用）；port 为后台端口，0 为任选空闲端口；返回设置后的地址 */
	public static synchronized String start(int port) throws Exception {
		CallServer.start(0, -1);
		SSRelay.Start(0);
		String server = "http://127.0.0.1:" + BackendServer.Start(port);
		System.setProperty("calleren.server", server);
		return server;
	}
}
