/*
 * Creates the target directory if needed and writes one string to dir/fileName as UTF-8,
 * truncating any existing file.
 */
package com.calleren.myapp.tools;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * 把打包好的备份文字写成 CSV 文件（UTF-8，覆盖已有的同名文件）；由调用者同步调用 run()
 */
public class WriteData2CSV implements Runnable {
	private final String m_text;
	private final String m_dir;
	private final String m_fileName;

	public WriteData2CSV(String text, String dir, String fileName) {
		m_text = text;
		m_dir = dir;
		m_fileName = fileName;
	}

	@Override
	public void run() {
		File dir = new File(m_dir);
		if (!dir.exists())
			dir.mkdirs();
		// If the directory could not be made or the file cannot be opened, the IOException is only
		// logged and nothing is written.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, m_fileName), false), StandardCharsets.UTF_8)) {
			writer.write(m_text);
		} catch (IOException e) {
			Log.e("WriteData2CSV", e.toString());
		}
	}
}
