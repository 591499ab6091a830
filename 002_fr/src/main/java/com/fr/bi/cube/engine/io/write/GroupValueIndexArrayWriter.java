/*
 * Appends Java-serialized GroupValueIndex objects to a file, each preceded by its byte length as a
 * 4-byte int. GroupValueIndexArrayReader walks this layout. The stream opens on the first add,
 * replacing any existing file, and clear closes it.
 */
package com.fr.bi.cube.engine.io.write;

import com.fr.bi.cube.engine.index.GroupValueIndex;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * 一列的分组索引:按分组序号依次写入,每个索引一个int的字节长度加序列化的字节
 */
public class GroupValueIndexArrayWriter {

	private File file;
	private DataOutputStream out;

	public GroupValueIndexArrayWriter(String path) {
		this.file = new File(path);
	}

	/**
	 * Records are stored in call order and the reader finds the nth one by position, so groups
	 * must be added in ordinal order starting at 0.
	 */
	public void add(int index, GroupValueIndex gvi) {
		try {
			if (out == null) {
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file), 1 << 16));
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Each object gets its own ObjectOutputStream, so every record has its own stream
			// header and can be deserialized alone.
			ObjectOutputStream oo = new ObjectOutputStream(bytes);
			oo.writeObject(gvi);
			oo.close();
			// After close, size() is the full serialized length, header included.
			out.writeInt(bytes.size());
			bytes.writeTo(out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void clear() {
		try {
			if (out != null) {
				// Closing flushes the 64 KiB buffer; until then the file may be incomplete.
				out.close();
			}
		} catch (IOException ignore) {
		}
		out = null;
	}
}
