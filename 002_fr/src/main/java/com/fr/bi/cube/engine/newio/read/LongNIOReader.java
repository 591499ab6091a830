/*
 * Reads long rows from the shared 8-byte layout and returns Long.MIN_VALUE for rows past the end,
 * the same value LongNIOWriter stores for null.
 */
package com.fr.bi.cube.engine.newio.read;

import com.fr.bi.cube.engine.newio.NIOReader;

import java.io.File;

/**
 * 读LongNIOWriter写的文件,Long.MIN_VALUE为空
 */
public class LongNIOReader extends EightByteNIOReader implements NIOReader<Long> {

	public LongNIOReader(File baseFile) {
		super(baseFile);
	}

	public Long get(long index) {
		return getLong(index, Long.MIN_VALUE);
	}
}
