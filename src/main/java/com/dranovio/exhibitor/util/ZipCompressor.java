package com.dranovio.exhibitor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a list of files into one zip file, each file stored under its own name. Files that do not
 * exist are left out.
 */
public class ZipCompressor {

    private static final String TAG = "ZipCompressor";

    private final String[] srcFiles;
    private final String zipPath;

    public ZipCompressor(String[] srcFiles, String zipPath) {
        this.srcFiles = srcFiles;
        this.zipPath = zipPath;
    }

    public void compress() {
        File zipFile = new File(zipPath);
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (String path : srcFiles) {
                File file = new File(path);
                if (!file.isFile()) {
                    AppLogger.log(TAG, "not found, left out: " + path);
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            AppLogger.error(TAG, "compress failed: " + zipPath, e);
        }
    }
}
