/*
 * Resolves per-task result folders against a fixed root directory.
 */
package com.fr.schedule.output;

import java.io.File;

/**
 * 调度结果的根目录<env>/schedule
 */
public class FileRepository {

    private File root;

    public FileRepository(File root) {
        this.root = root;
    }

    /**
     * Example: relative "a/b" gives root/a/b. The directory is only named here, not created.
     */
    public File getTaskDirFile(String relative) {
        return new File(root, relative);
    }
}
