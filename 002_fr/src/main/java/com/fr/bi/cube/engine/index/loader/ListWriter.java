/*
 * Writes a sequence of values as UTF-8 text, each as String.valueOf followed by a newline, and
 * creates parent directories first. GroupWriter reuses the package-private writeLines.
 */
package com.fr.bi.cube.engine.index.loader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

/**
 * 一行一个值写入文本文件(UTF-8),GroupReader按行读回
 */
public class ListWriter {

	public static void writeValueListToFile(List list, File file) {
		writeLines(list.iterator(), file);
	}

	static void writeLines(Iterator it, File file) {
		Writer w = null;
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// The file is opened without append, so each call replaces whatever the file held
			// before.
			w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			while (it.hasNext()) {
				// A null element is written as the text "null".
				w.write(String.valueOf(it.next()));
				w.write('\n');
			}
		} catch (IOException e) {
			// An I/O failure is rethrown unchecked, and the finally block still closes the writer.
			throw new RuntimeException(e);
		} finally {
			try {
				if (w != null) {
					w.close();
				}
			} catch (IOException ignore) {
			}
		}
	}
}
