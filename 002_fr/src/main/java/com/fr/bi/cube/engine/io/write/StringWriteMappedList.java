/*
 * Appends strings to a file as a 4-byte big-endian length followed by the UTF-8 bytes, with -1
 * standing for null. StringReadMappedList scans this layout back. The stream opens on the first
 * add, in append mode and through a 64 KiB buffer. save flushes it and clear closes it.
 */
package com.fr.bi.cube.engine.io.write;

import com.fr.bi.cube.engine.newio.NIOWriter;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 字符串按行号顺序接在文件后面:每行一个int的字节长度(空为-1)加UTF-8字节。
 * 文件已存在时接着写,所以增量更新从旧的行数往后加。
 */
public class StringWriteMappedList implements NIOWriter<String> {

	private File baseFile;
	private DataOutputStream out;

	public StringWriteMappedList(File baseFile, int colSize) {
		this.baseFile = baseFile;
	}

	/**
	 * Records go in call order, and the reader numbers rows by position, so adds must follow row
	 * order.
	 */
	public void add(long index, String value) {
		try {
			if (out == null) {
				if (baseFile.getParentFile() != null) {
					baseFile.getParentFile().mkdirs();
				}
				// Append mode keeps the records already in the file, so new rows continue after
				// them.
				out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(baseFile, true), 1 << 16));
			}
			if (value == null) {
				out.writeInt(-1);
			} else {
				// The prefix counts bytes, not characters: two 3-byte characters give a prefix of
				// 6.
				byte[] b = value.getBytes("UTF-8");
				out.writeInt(b.length);
				out.write(b);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void save() {
		try {
			if (out != null) {
				out.flush();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void clear() {
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException ignore) {
		}
		// Resetting to null makes a later add reopen the file, again in append mode.
		out = null;
	}

	public File getBaseFile() {
		return baseFile;
	}
}
