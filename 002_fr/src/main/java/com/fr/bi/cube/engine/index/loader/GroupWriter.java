/*
 * Writes each key of the map on its own line through ListWriter. The values are not written, and
 * the line order follows the map's key iteration order.
 */
package com.fr.bi.cube.engine.index.loader;

import java.io.File;
import java.util.Map;

/**
 * 把一个映射的键一行一个写入文件
 */
public class GroupWriter {

	public static void writeValueListToFile(Map map, File file) {
		ListWriter.writeLines(map.keySet().iterator(), file);
	}
}
