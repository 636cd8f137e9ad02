package com.mirefen.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Encodes images for upload as JSON strings.
 */
public final class Base64Utils {

    private static final int JPEG_QUALITY = 80;

    private Base64Utils() {
    }

    /**
     * Compresses the bitmap as JPEG and returns it as a Base64 string (no line breaks).
     *
     * @return null when the bitmap is null
     */
    public static String bitmaptoString(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
