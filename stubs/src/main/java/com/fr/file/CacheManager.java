// Stand-in for the host's cache folder: <env>/cache, for files made for a moment (mail attachments).
package com.fr.file;

import com.fr.base.FRContext;

import java.io.File;

public class CacheManager {

    private static CacheManager manager = new CacheManager();

    public static CacheManager getInstance() {
        return manager;
    }

    public File getCacheDirectory() {
        return new File(FRContext.getCurrentEnv().getPath(), "cache");
    }
}
