/*
 * Writes 8-byte values at offsets set by row number. Consecutive rows are gathered in a 64 KiB
 * buffer, and each run is written to the file starting at its first row × 8. Subclasses convert
 * typed values to longs and call putLong. save writes the pending run, and clear also closes the
 * file. The file opens lazily in read-write mode, so bytes outside the written rows are kept.
 */
package com.fr.bi.cube.engine.newio.write;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 每行8个字节,第index行在index*8处;按行号顺序写时成块写入
 */
public abstract class EightByteNIOWriter {

	private static final int BUFFER_SIZE = 1 << 16;
	private File baseFile;
	private RandomAccessFile file;
	private FileChannel fc;
	private ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
	// 缓冲区第一个值的行号
	private long bufferStart = -1;

	public EightByteNIOWriter(File baseFile) {
		this.baseFile = baseFile;
	}

	protected void putLong(long index, long value) {
		// A new run starts when nothing is buffered yet, when the row does not follow the last
		// one, or when the buffer is full. Example: after rows 0 to 8191 the buffer holds 65536
		// bytes, so row 8192 flushes them and starts a new run at 8192.
		if (bufferStart < 0 || index != bufferStart + (buffer.position() >> 3) || !buffer.hasRemaining()) {
			flush();
			bufferStart = index;
		}
		buffer.putLong(value);
	}

	private void flush() {
		if (buffer.position() == 0) {
			return;
		}
		try {
			if (fc == null) {
				if (baseFile.getParentFile() != null) {
					baseFile.getParentFile().mkdirs();
				}
				file = new RandomAccessFile(baseFile, "rw");
				fc = file.getChannel();
			}
			buffer.flip();
			// Example: a run starting at row 10 is written from byte 80.
			long pos = bufferStart << 3;
			while (buffer.hasRemaining()) {
				// A positional write may write fewer bytes than asked, so the loop repeats until
				// the whole run is written.
				pos += fc.write(buffer, pos);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// The buffer is cleared even on failure, so a run that failed to write is dropped, not
			// retried.
			buffer.clear();
		}
	}

	public void save() {
		flush();
	}

	public void clear() {
		// clear flushes first so the pending run is written before the channel closes.
		flush();
		try {
			if (file != null) {
				file.close();
			}
		} catch (IOException ignore) {
		}
		file = null;
		fc = null;
	}

	public File getBaseFile() {
		return baseFile;
	}
}
