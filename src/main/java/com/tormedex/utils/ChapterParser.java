/*
 * Turns a downloaded chapter package into a list of chapter file names. A plain file is reported
 * as it is. A zip archive, recognised by its four-byte local header signature, is extracted entry
 * by entry into its own folder and then deleted.
 */
package com.tormedex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载的章节包: 一个章节文件(已按 catelogId.扩展名 命名), 或 zip 包(其中每章一个 catelogId.扩展名 文件,
 * 解到包所在的目录, 包随后删除). 返回章节文件名.
 */
public class ChapterParser {
    public static ArrayList parse(File file, String encryptCode) throws Exception {
        ArrayList names = new ArrayList();
        // isZip reads only the first four bytes, so an empty or shorter file fails the check and
        // is treated as a single chapter.
        if (!isZip(file)) {
            names.add(file.getName());
            return names;
        }
        ZipInputStream in = new ZipInputStream(new FileInputStream(file));
        try {
            byte[] buf = new byte[8192];
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                // Only the entry's last path segment is kept, so folders inside the archive are
                // flattened into the package's folder. Two entries with the same base name write
                // the same file, and that name is listed twice.
                String name = new File(e.getName()).getName();
                if (e.isDirectory() || name.length() == 0) {
                    continue;
                }
                OutputStream out = new FileOutputStream(new File(file.getParentFile(), name));
                try {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
                names.add(name);
            }
        } finally {
            in.close();
        }
        // Reached only when every entry was written; if an exception is thrown, the archive stays
        // on disk.
        file.delete();
        return names;
    }

    private static boolean isZip(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return in.read() == 'P' && in.read() == 'K' && in.read() == 3 && in.read() == 4;
        } finally {
            in.close();
        }
    }
}
