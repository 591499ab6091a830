/*
 * Reads back a file of length-prefixed, Java-serialized group indexes written by
 * GroupValueIndexArrayWriter. The first get maps the whole file read-only and records where each
 * record starts. Every get then copies that record's bytes and deserializes a new GroupValueIndex.
 * clear drops the mapping and the offsets, so the next get maps the file again.
 */
package com.fr.bi.cube.engine.io.read;

import com.fr.bi.cube.engine.index.GroupValueIndex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 读GroupValueIndexArrayWriter写的一列分组索引,每次取都重新读出一个索引
 */
public class GroupValueIndexArrayReader {

	private File file;
	private int count;
	private MappedByteBuffer buffer;
	/**
	 * Holds the byte offset of each record's length prefix, indexed by group ordinal. It stays
	 * null until init runs.
	 */
	private int[] positions;

	public GroupValueIndexArrayReader(String path, int count) {
		this.file = new File(path);
		this.count = count;
	}

	private void init() {
		if (positions != null) {
			return;
		}
		positions = new int[count];
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			FileChannel fc = raf.getChannel();
			buffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
			int pos = 0;
			// Each record is a 4-byte length followed by that many bytes, so the next record
			// starts 4 + length further on. The scan stops after count records or when a full
			// prefix no longer fits.
			for (int i = 0; i < count && pos + 4 <= buffer.limit(); i++) {
				positions[i] = pos;
				pos += 4 + buffer.getInt(pos);
			}
		} catch (IOException e) {
			// Resetting to null makes a later call run init again instead of using a half-filled
			// table.
			positions = null;
			throw new RuntimeException(e);
		} finally {
			try {
				if (raf != null) {
					// A mapping stays valid after its channel is closed, so the file does not need
					// to stay open.
					raf.close();
				}
			} catch (IOException ignore) {
			}
		}
	}

	public int size() {
		return count;
	}

	/**
	 * It is synchronized so that lazy init and reads of the buffer cannot interleave with clear.
	 */
	public synchronized GroupValueIndex get(int index) {
		init();
		int pos = positions[index];
		// Example: a record at offset 0 with prefix 120 gives the payload bytes 4 to 123.
		byte[] b = new byte[buffer.getInt(pos)];
		for (int i = 0; i < b.length; i++) {
			b[i] = buffer.get(pos + 4 + i);
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
			return (GroupValueIndex) in.readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized void clear() {
		buffer = null;
		positions = null;
	}
}
