/*
 * Project stand-in for the TakePhoto photo-picking library (com.jph.takephoto), which cannot be
 * fetched for this build. Written from this app's own calls; not the original library.
 */
package com.jph.takephoto.model;

/** One picked image: where it came from and the compressed JPEG written for the app. */
public class TImage {
    private final String originalPath;
    private final String compressPath;

    public TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    /** The camera's file path, or the gallery item's content Uri as a string; may be null. */
    public String getOriginalPath() {
        return originalPath;
    }

    /** Absolute path of the compressed JPEG (in the activity's cache dir); null on failure. */
    public String getCompressPath() {
        return compressPath;
    }
}
