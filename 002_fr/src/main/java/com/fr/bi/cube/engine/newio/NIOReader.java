/*
 * Declares row-number reads from a cube column file, plus a call to release the file and one to
 * delete it.
 */
package com.fr.bi.cube.engine.newio;

/**
 * 按行号读取cube文件中的值
 */
public interface NIOReader<T> {

	public T get(long index);

	/**
	 * 释放文件
	 */
	public void clear();

	public void delete();
}
