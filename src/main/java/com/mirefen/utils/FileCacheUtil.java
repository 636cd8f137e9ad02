package com.mirefen.utils;

import android.content.Context;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Measures and clears the app's cache directories (internal and, if present, external).
 */
public class FileCacheUtil {

    private static final double KB = 1024d;
    private static final double MB = KB * 1024d;
    private static final double GB = MB * 1024d;

    private final Context context;

    public FileCacheUtil(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    /**
     * Returns the total size of the cache directories, e.g. "0.00B", "12.34KB", "1.20MB".
     */
    public String initCacheSize() {
        long size = getFolderSize(context.getCacheDir());
        size += getFolderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    /**
     * Deletes the contents of the cache directories synchronously (the directories stay).
     */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            //noinspection ResultOfMethodCallIgnored
            child.delete();
        }
    }

    private static String formatSize(long bytes) {
        DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        if (bytes < KB) {
            return format.format(bytes) + "B";
        } else if (bytes < MB) {
            return format.format(bytes / KB) + "KB";
        } else if (bytes < GB) {
            return format.format(bytes / MB) + "MB";
        }
        return format.format(bytes / GB) + "GB";
    }
}
