/*
 * Reads a text file back as a list of lines using UTF-8. This matches the files that ListWriter
 * and GroupWriter write, one value per line. readFromFile is the only way to get an instance.
 */
package com.fr.bi.cube.engine.index.loader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

/**
 * 读ListWriter,GroupWriter写的文件,一行一个值
 */
public class GroupReader {

	private List<String> valueList;

	private GroupReader(List<String> valueList) {
		this.valueList = valueList;
	}

	/**
	 * @return 文件不存在或读不了时为null
	 */
	public static GroupReader readFromFile(File file) {
		// A missing path or a directory gives null instead of an exception.
		if (!file.isFile()) {
			return null;
		}
		try {
			// readAllLines removes the line endings, so each entry is one written value. An
			// IOException, including one for malformed UTF-8, also gives null.
			return new GroupReader(Files.readAllLines(file.toPath(), Charset.forName("UTF-8")));
		} catch (IOException e) {
			return null;
		}
	}

	public List<String> getValueList() {
		return valueList;
	}
}
