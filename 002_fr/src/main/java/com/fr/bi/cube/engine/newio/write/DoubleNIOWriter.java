/*
 * Writes each row as the raw bits of its double value into the shared 8-byte layout, and
 * DoubleNIOReader turns them back into doubles.
 */
package com.fr.bi.cube.engine.newio.write;

import com.fr.bi.cube.engine.newio.NIOWriter;

import java.io.File;

/**
 * 每行一个double,null存为NaN
 */
public class DoubleNIOWriter extends EightByteNIOWriter implements NIOWriter<Number> {

	public DoubleNIOWriter(File baseFile) {
		super(baseFile);
	}

	public void add(long index, Number value) {
		// Any Number is converted to double first, so a long above 2^53 may lose precision.
		putLong(index, Double.doubleToRawLongBits(value == null ? Double.NaN : value.doubleValue()));
	}
}
