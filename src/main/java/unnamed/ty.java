package unnamed;

import java.io.File;

/**
 * 路径工具（SdkLogs 使用）
 */
public class ty {

	/**
	 * 拼接目录与文件名，目录末尾有无 "/" 均可
	 */
	public static String j(String dir, String name) {
		return new File(dir, name).getPath();
	}
}
