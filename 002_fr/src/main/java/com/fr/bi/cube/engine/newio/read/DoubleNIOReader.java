/*
 * Reads double rows from the shared 8-byte layout by turning each stored long's bits back into a
 * double.
 */
package com.fr.bi.cube.engine.newio.read;

import com.fr.bi.cube.engine.newio.NIOReader;

import java.io.File;

/**
 * 读DoubleNIOWriter写的文件,NaN为空
 */
public class DoubleNIOReader extends EightByteNIOReader implements NIOReader<Double> {

	/**
	 * This is the bit pattern of canonical NaN, so rows past the end read as NaN, the same value
	 * stored for null.
	 */
	private static final long NAN = Double.doubleToRawLongBits(Double.NaN);

	public DoubleNIOReader(File baseFile) {
		super(baseFile);
	}

	public Double get(long index) {
		return Double.longBitsToDouble(getLong(index, NAN));
	}
}
