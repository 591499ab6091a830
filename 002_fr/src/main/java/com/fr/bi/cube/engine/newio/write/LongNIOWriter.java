/*
 * Writes each row as a long into the shared 8-byte layout and stores null as Long.MIN_VALUE, the
 * marker LongNIOReader returns for missing rows.
 */
package com.fr.bi.cube.engine.newio.write;

import com.fr.bi.cube.engine.newio.NIOWriter;

import java.io.File;

/**
 * 每行一个long,null存为Long.MIN_VALUE
 */
public class LongNIOWriter extends EightByteNIOWriter implements NIOWriter<Long> {

	public LongNIOWriter(File baseFile) {
		super(baseFile);
	}

	public void add(long index, Long value) {
		putLong(index, value == null ? Long.MIN_VALUE : value.longValue());
	}
}
