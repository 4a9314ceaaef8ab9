/*
 * Reads a backup file one line at a time and hands each line back whole, as a one-element array,
 * leaving field splitting to the caller.
 */
package com.calleren.myapp.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * 逐行读取备份的 CSV 文件。readNext 返回的数组中第 0 个元素是整行文字，调用者自己按 "," 拆分
 */
public class CSVReader {
	private final BufferedReader m_reader;

	public CSVReader(Reader reader) {
		// A reader that is already a BufferedReader is used as it is, so no second buffer layer is
		// added.
		m_reader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
	}

	/**
	 * 下一行；读完时为 null
	 */
	public String[] readNext() throws IOException {
		String line = m_reader.readLine();
		if (line == null)
			return null;
		return new String[]{line};
	}

	public void close() throws IOException {
		m_reader.close();
	}
}
