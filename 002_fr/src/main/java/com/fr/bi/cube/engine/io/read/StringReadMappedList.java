/*
 * Reads strings stored by StringWriteMappedList as a 4-byte length followed by UTF-8 bytes, where
 * -1 marks null. The first call to get or size maps the file and scans it once, recording each
 * record's offset in a LongList. Later lookups jump straight to that offset. clear discards the
 * mapping and offsets so the next call scans again, and delete also removes the file.
 */
package com.fr.bi.cube.engine.io.read;

import com.fr.bi.cube.engine.index.LongList;
import com.fr.bi.cube.engine.newio.NIOReader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 读StringWriteMappedList写的文件。第一次读时扫一遍文件记下每行的位置。
 */
public class StringReadMappedList implements NIOReader<String> {

	private File baseFile;
	private MappedByteBuffer buffer;
	private LongList positions;

	public StringReadMappedList(File baseFile, int colSize) {
		this.baseFile = baseFile;
	}

	private void init() {
		if (positions != null) {
			return;
		}
		positions = new LongList();
		// A missing file reads as an empty list: size is 0 and every get returns null.
		if (!baseFile.exists()) {
			return;
		}
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(baseFile, "r");
			FileChannel fc = file.getChannel();
			buffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
			int pos = 0;
			int limit = buffer.limit();
			while (pos + 4 <= limit) {
				positions.add(pos);
				int len = buffer.getInt(pos);
				// A negative length (the null marker) takes up only the 4-byte prefix. Example:
				// records of lengths 3, -1 and 2 start at offsets 0, 7 and 11.
				pos += 4 + Math.max(len, 0);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (file != null) {
					file.close();
				}
			} catch (IOException ignore) {
			}
		}
	}

	public synchronized String get(long index) {
		init();
		// An out-of-range index, including a row beyond what was written, returns null instead of
		// throwing.
		if (index < 0 || index >= positions.size()) {
			return null;
		}
		int pos = (int) positions.get((int) index);
		int len = buffer.getInt(pos);
		// The -1 prefix written for a null value reads back as null.
		if (len < 0) {
			return null;
		}
		byte[] b = new byte[len];
		for (int i = 0; i < len; i++) {
			b[i] = buffer.get(pos + 4 + i);
		}
		try {
			return new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized int size() {
		init();
		return positions.size();
	}

	public synchronized void clear() {
		buffer = null;
		positions = null;
	}

	/**
	 * The mapping is dropped before the file is removed.
	 */
	public void delete() {
		clear();
		baseFile.delete();
	}
}
