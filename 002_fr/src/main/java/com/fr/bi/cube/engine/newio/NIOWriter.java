/*
 * Declares row-number writes to a cube column file, a save call, a closing clear, and access to
 * the backing file.
 */
package com.fr.bi.cube.engine.newio;

import java.io.File;

/**
 * 按行号写入cube文件,文件已存在时接着写
 */
public interface NIOWriter<T> {

	public void add(long index, T value);

	public void save();

	/**
	 * 写完并关闭文件
	 */
	public void clear();

	public File getBaseFile();
}
