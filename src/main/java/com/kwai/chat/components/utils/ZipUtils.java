/*
 * Writes a single file, or a whole directory tree, into one zip archive. A directory's contents
 * are stored with paths relative to it, built by a recursion that appends each subdirectory name
 * plus '/'. A lone file is stored under its own name. Any IOException ends in false.
 */
package com.kwai.chat.components.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
    private ZipUtils() {
    }

    /**
     * 把目录（递归）或单个文件压缩到zipFile，出错返回false
     */
    public static boolean zip(File source, File zipFile) {
        if (source == null || zipFile == null || !source.exists()) {
            return false;
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            if (source.isDirectory()) {
                // The root directory adds no path segment, so dir/a/b.txt is stored as a/b.txt;
                // directories that hold no files produce no entries.
                addDirectory(out, source, "", zipFile);
            } else {
                addFile(out, source, source.getName());
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void addDirectory(ZipOutputStream out, File dir, String prefix, File zipFile) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null when the directory cannot be read; that directory is then skipped
        // silently.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Skips the archive being written when it lies inside the tree being zipped.
            if (file.equals(zipFile)) {
                continue;
            }
            if (file.isDirectory()) {
                addDirectory(out, file, prefix + file.getName() + "/", zipFile);
            } else {
                addFile(out, file, prefix + file.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String entryName) throws IOException {
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        out.closeEntry();
    }
}
