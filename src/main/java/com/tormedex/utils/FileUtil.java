package com.tormedex.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;

/**
 * Files; text files are UTF-8.
 */
public class FileUtil {

    /** Makes a folder below the external storage root. */
    public boolean createDir(String relativePath) {
        File dir = new File(StorageUtil.getSdcardPath(), relativePath);
        // An existing folder counts as success. An existing plain file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Makes an empty file below the external storage root, with its folders. */
    public boolean createFile(String relativePath) {
        File file = new File(StorageUtil.getSdcardPath(), relativePath);
        try {
            file.getParentFile().mkdirs();
            // An existing file is left as it is and counts as success.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            LogUtil.printStackTrace(e);
            return false;
        }
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(File file) {
        // listFiles is null for a plain file. A folder is emptied first because only an empty
        // folder can be deleted. Failures are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void delete(String path) {
        delete(new File(path));
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /** The last segment of a path or URL, without its query. */
    public static String getFileName(String url) {
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String formatFileSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        // 1536 gives "1.50KB", with the decimal separator of the default locale. The limits stay
        // within int, but a further step of 1024 would overflow.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** Writes the text, making the folders; false on failure. */
    public static boolean writeFile(String content, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Writer out = null;
        try {
            // Replaces any existing file. UTF-8, to match readFileText and readFirstLine.
            out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            out.write(content);
            return true;
        } catch (IOException e) {
            LogUtil.printStackTrace(e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** The whole text, or "" when it cannot be read. */
    public static String readFileText(String path) {
        // A failure part way returns the text read so far, not "".
        StringBuilder text = new StringBuilder();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            char[] buf = new char[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                text.append(buf, 0, n);
            }
        } catch (IOException e) {
            LogUtil.printStackTrace(e);
        } finally {
            closeQuietly(in);
        }
        return text.toString();
    }

    /** The first line, or null. */
    public static String readFirstLine(File file) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            // An empty file also gives null.
            return in.readLine();
        } catch (IOException e) {
            LogUtil.printStackTrace(e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** A saved chapter starts with its name; one that does not is written again. */
    public static boolean needOverwrite(String chapterName, String firstLine) {
        // A null name or line always overwrites. Otherwise containing the trimmed name is enough,
        // and a blank name matches any line.
        return firstLine == null || chapterName == null || !firstLine.contains(chapterName.trim());
    }

    public static void closeQuietly(Closeable... closeables) {
        // Each one is closed even if an earlier one fails. Failures are only logged.
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    LogUtil.printStackTrace(e);
                }
            }
        }
    }
}
