/*
 * Memory-maps a file of 8-byte values in read-only chunks and returns the value at a row number.
 * On first use it splits the file into chunks of 2^24 values (128 MiB each) and maps them. A row
 * picks its chunk from the high bits of its number and its byte offset from the low bits. Rows
 * outside the file return the caller's missing value, and clear drops the mappings so the next
 * read maps the file again.
 */
package com.fr.bi.cube.engine.newio.read;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 读EightByteNIOWriter写的文件,超出文件的行为missing
 */
public abstract class EightByteNIOReader {

	// 每块映射的long个数
	private static final int STEP = 24;
	private File baseFile;
	private MappedByteBuffer[] buffers;
	/**
	 * The count of whole 8-byte values in the file; a trailing partial value is ignored.
	 */
	private long size;

	public EightByteNIOReader(File baseFile) {
		this.baseFile = baseFile;
	}

	private synchronized void init() {
		if (buffers != null) {
			return;
		}
		RandomAccessFile file = null;
		try {
			if (!baseFile.exists()) {
				// A missing file becomes an empty, non-null array, so later calls skip init and
				// read every row as missing, with size left at 0.
				buffers = new MappedByteBuffer[0];
				return;
			}
			file = new RandomAccessFile(baseFile, "r");
			FileChannel fc = file.getChannel();
			size = fc.size() >> 3;
			// Example: 3 values give one chunk; exactly 2^24 values give two, and the second is
			// mapped with length 0.
			int count = (int) ((size >> STEP) + 1);
			MappedByteBuffer[] bs = new MappedByteBuffer[count];
			for (int i = 0; i < count; i++) {
				long start = ((long) i << STEP) << 3;
				bs[i] = fc.map(FileChannel.MapMode.READ_ONLY, start, Math.min(fc.size() - start, 8L << STEP));
			}
			buffers = bs;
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

	protected long getLong(long index, long missing) {
		init();
		if (index < 0 || index >= size) {
			return missing;
		}
		// Example: row 16,777,217 is in chunk 1 at byte offset 8.
		return buffers[(int) (index >> STEP)].getLong((int) (index & ((1 << STEP) - 1)) << 3);
	}

	public long size() {
		init();
		return size;
	}

	/**
	 * After clear, the next read runs init again and maps the file at its current size.
	 */
	public synchronized void clear() {
		buffers = null;
		size = 0;
	}

	public void delete() {
		clear();
		baseFile.delete();
	}
}
