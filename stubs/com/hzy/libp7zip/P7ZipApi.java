// 替身：代替 com.hzy.libp7zip.P7ZipApi（p7zip 命令行的安卓封装），只有应用调用的 executeCommand。
// 它认应用拼出的两种命令行，交给 commons-compress 去做：
//   7z a <压缩包> <文件或通配符...> [-r]   加入（或替换同名）条目；压缩包按扩展名定格式：.zip 为 zip，其余为 7z
//   7z x <压缩包> -o<目录>                  按条目路径解压到目录（格式按文件头识别）
// 返回 7-Zip 的退出码：0 成功，1 警告（有文件找不到），2 出错，7 命令行不对。
package com.hzy.libp7zip;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class P7ZipApi {
	private static final int EXIT_OK = 0;
	private static final int EXIT_WARNING = 1;
	private static final int EXIT_FATAL = 2;
	private static final int EXIT_CMD_ERROR = 7;

	/** 压缩包里的一个文件条目 */
	private static class Item {
		final String name;
		final long time;
		final byte[] data;

		Item(String name, long time, byte[] data) {
			this.name = name;
			this.time = time;
			this.data = data;
		}
	}

	public static int executeCommand(String command) {
		// 应用拼出的命令行里没有引号，按空白切分
		List<String> args = Arrays.asList(command.trim().split("\\s+"));
		if (args.size() < 3 || !args.get(0).equals("7z")) {
			return EXIT_CMD_ERROR;
		}
		boolean recurse = false;
		String outDir = ".";
		List<String> names = new ArrayList<>();
		for (String arg : args.subList(2, args.size())) {
			if (arg.equals("-r")) {
				recurse = true;
			} else if (arg.startsWith("-o")) {
				outDir = arg.substring(2);
			} else if (arg.startsWith("-")) {
				// Any other switch gives exit code 7 here, while 7-Zip accepts many more, such as
				// -y or -aoa.
				return EXIT_CMD_ERROR;
			} else {
				names.add(arg);
			}
		}
		if (names.isEmpty()) {
			return EXIT_CMD_ERROR;
		}
		File archive = new File(names.get(0));
		try {
			switch (args.get(1)) {
				case "a":
					return add(archive, names.subList(1, names.size()), recurse);
				case "x":
					return extract(archive, new File(outDir));
				// Other commands, such as l, t, e or d, give exit code 7 here; 7-Zip carries them
				// out.
				default:
					return EXIT_CMD_ERROR;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return EXIT_FATAL;
		}
	}

	private static int add(File archive, List<String> specs, boolean recurse) throws IOException {
		int code = EXIT_OK;
		Map<String, Item> items = new LinkedHashMap<>();
		if (archive.exists()) {
			for (Item item : read(archive)) {
				items.put(item.name, item);
			}
		}
		for (String spec : specs) {
			File f = new File(spec);
			String name = f.getName();
			if (name.contains("*") || name.contains("?")) {
				File base = f.getParentFile() != null ? f.getParentFile() : new File(".");
				collect(base, "", toRegex(name), recurse, archive, items);
			} else if (f.isDirectory()) {
				// Only the files under the folder become entries, so empty subfolders are lost;
				// 7-Zip also stores the folders themselves.
				collect(f, name + "/", Pattern.compile(".*"), true, archive, items);
			} else if (f.isFile()) {
				items.put(name, new Item(name, f.lastModified(), Files.readAllBytes(f.toPath())));
			} else {
				// 7-Zip 对找不到的文件给出警告，其余照常加入
				code = EXIT_WARNING;
			}
		}
		write(archive, new ArrayList<>(items.values()));
		return code;
	}

	/** 把 dir 下名字合 pattern 的文件以 prefix + 相对路径为条目名收进 items；recurse 时也找子目录 */
	private static void collect(File dir, String prefix, Pattern pattern, boolean recurse, File archive, Map<String, Item> items) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				if (recurse) {
					collect(f, prefix + f.getName() + "/", pattern, true, archive, items);
				}
			} else if (pattern.matcher(f.getName()).matches() && !f.getCanonicalFile().equals(archive.getCanonicalFile())) {
				String name = prefix + f.getName();
				items.put(name, new Item(name, f.lastModified(), Files.readAllBytes(f.toPath())));
			}
		}
	}

	private static Pattern toRegex(String wildcard) {
		StringBuilder sb = new StringBuilder();
		for (char c : wildcard.toCharArray()) {
			if (c == '*') {
				sb.append(".*");
			} else if (c == '?') {
				sb.append('.');
			} else {
				sb.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(sb.toString());
	}

	private static int extract(File archive, File outDir) throws IOException {
		if (!archive.isFile()) {
			return EXIT_FATAL;
		}
		for (Item item : read(archive)) {
			File out = new File(outDir, item.name);
			if (item.data == null) {
				out.mkdirs();
				continue;
			}
			out.getParentFile().mkdirs();
			try (OutputStream os = new FileOutputStream(out)) {
				os.write(item.data);
			}
			if (item.time > 0) {
				out.setLastModified(item.time);
			}
		}
		return EXIT_OK;
	}

	/** 读出压缩包的全部条目（目录条目的 data 为 null） */
	private static List<Item> read(File archive) throws IOException {
		List<Item> items = new ArrayList<>();
		byte[] head = new byte[6];
		int n;
		try (InputStream in = new FileInputStream(archive)) {
			n = in.read(head);
		}
		if (SevenZFile.matches(head, Math.max(n, 0))) {
			try (SevenZFile sz = SevenZFile.builder().setFile(archive).get()) {
				SevenZArchiveEntry entry;
				while ((entry = sz.getNextEntry()) != null) {
					long time = entry.getHasLastModifiedDate() ? entry.getLastModifiedDate().getTime() : 0;
					if (entry.isDirectory()) {
						items.add(new Item(entry.getName(), time, null));
						continue;
					}
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					int r;
					while ((r = sz.read(buf)) > 0) {
						bos.write(buf, 0, r);
					}
					items.add(new Item(entry.getName(), time, bos.toByteArray()));
				}
			}
		} else {
			try (ZipArchiveInputStream zin = new ZipArchiveInputStream(new FileInputStream(archive))) {
				ZipArchiveEntry entry;
				while ((entry = zin.getNextEntry()) != null) {
					items.add(new Item(entry.getName(), entry.getTime(), entry.isDirectory() ? null : zin.readAllBytes()));
				}
			}
		}
		return items;
	}

	/** 写到临时文件再换掉原压缩包 */
	private static void write(File archive, List<Item> items) throws IOException {
		File parent = archive.getAbsoluteFile().getParentFile();
		parent.mkdirs();
		File tmp = File.createTempFile("p7zip", ".tmp", parent);
		try {
			if (archive.getName().toLowerCase().endsWith(".zip")) {
				try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(tmp)) {
					for (Item item : items) {
						ZipArchiveEntry entry = new ZipArchiveEntry(item.data == null && !item.name.endsWith("/") ? item.name + "/" : item.name);
						if (item.time > 0) {
							entry.setTime(item.time);
						}
						out.putArchiveEntry(entry);
						if (item.data != null) {
							out.write(item.data);
						}
						out.closeArchiveEntry();
					}
				}
			} else {
				try (SevenZOutputFile out = new SevenZOutputFile(tmp)) {
					for (Item item : items) {
						SevenZArchiveEntry entry = new SevenZArchiveEntry();
						entry.setName(item.name);
						entry.setDirectory(item.data == null);
						if (item.time > 0) {
							entry.setLastModifiedDate(new Date(item.time));
						}
						out.putArchiveEntry(entry);
						if (item.data != null) {
							out.write(item.data);
						}
						out.closeArchiveEntry();
					}
				}
			}
			Files.move(tmp.toPath(), archive.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} finally {
			tmp.delete();
		}
	}
}
