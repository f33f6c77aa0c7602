/*
 * Creates a missing directory together with its parents and returns the same File; a null argument
 * is returned unchanged.
 */
package com.kwai.chat.components.utils;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * 目录不存在时创建，返回同一个File
     */
    public static File ensureDirsExist(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
